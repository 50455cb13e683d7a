package com.bytedance.sdk.open.aweme.openticket;

import android.util.Pair;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;

import java.util.List;

import org.json.JSONException;

/**
 * 对外暴露的接口
 */
public final class DouYinTicketApiImpl implements DouYinTicketApi {

    public DouYinTicketApiImpl() {
    }

    @Override
    public void fetchClientCode(String str, OpenCallback<String> openCallback) {
        // The result arrives later through openCallback, not as a return value.
        TicketManager.getInstance().getClientTicket(str, openCallback);
    }

    @Override
    public List<Pair<String, String>> getAuthHeaders(String str, String str2) throws JSONException {
        List<Pair<String, String>> headerForCTK = TicketManager.getInstance().getHeaderForCTK(str, str2);
        return headerForCTK;
    }

    @Override
    public OpenResult<List<Pair<String, String>>> getAuthHeadersResult(String str, String str2) {
        // Uses the refreshing lookup, the same one TicketInterceptor calls for client-ticket
        // requests.
        OpenResult<List<Pair<String, String>>> headerForCTKWithRefresh = TicketManager.getInstance().getHeaderForCTKWithRefresh(str, str2);
        return headerForCTKWithRefresh;
    }

    @Override
    public List<Pair<String, String>> getSignedHeaders(String str, String str2) throws JSONException {
        // The fixed value 3 is passed to TicketManager unchanged.
        List<Pair<String, String>> queryConsumerHeaders = TicketManager.getInstance().queryConsumerHeaders(str, str2, 3);
        return queryConsumerHeaders;
    }

    @Override
    public OpenResult<List<Pair<String, String>>> getSignedHeadersResult(String str, String str2, String str3) {
        OpenResult<List<Pair<String, String>>> headerForAct = TicketManager.getInstance().getHeaderForAct(str, str2, str3);
        return headerForAct;
    }

    @Override
    public void fetchAccessTicket(String str, String str2, OpenCallback<AccessTicketData> openCallback) {
        TicketManager.getInstance().getAccessTicket(str, str2, openCallback);
    }

    @Override
    public AccessTicketData getAccessTicket(String str, String str2) {
        // Reads the stored ticket directly. fetchAccessTicket delivers through a callback instead.
        return TicketManager.getInstance().loadAccessTicket(str, str2);
    }

    @Override
    public String getClientTicket(String str) {
        return TicketManager.getInstance().getLocalClientTicket(str);
    }

    @Override
    public void removeAccessTicket(String str, String str2) {
        TicketManager.getInstance().removeAccessTicket(str, str2);
    }

    @Override
    public void removeClientTicket(String str) {
        TicketManager.getInstance().removeClientTicket(str);
    }
}

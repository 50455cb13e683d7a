/*
 * Public ticket API in which every method hands its arguments straight to the TicketManager
 * singleton. This class holds no fields, so any state lives in TicketManager and is shared by all
 * instances. The fetch methods deliver their result through OpenCallback, while the other methods
 * return header lists, tickets or nothing directly. The ...Result variants report failure in an
 * OpenResult instead of throwing JSONException.
 */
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
    public void fetchClientCode(String clientKey, OpenCallback<String> openCallback) {
        TicketManager.getInstance().getClientTicket(clientKey, openCallback);
    }

    @Override
    public List<Pair<String, String>> getAuthHeaders(String clientKey, String url) throws JSONException {
        return TicketManager.getInstance().getHeaderForCTK(clientKey, url);
    }

    @Override
    public OpenResult<List<Pair<String, String>>> getAuthHeadersResult(String clientKey, String url) {
        // Takes the same inputs as getAuthHeaders, but goes through getHeaderForCTKWithRefresh and
        // returns an OpenResult rather than throwing.
        return TicketManager.getInstance().getHeaderForCTKWithRefresh(clientKey, url);
    }

    @Override
    public List<Pair<String, String>> getSignedHeaders(String ticket, String path) throws JSONException {
        // Signs with a ticket the caller already holds and passes the fixed value 3 as the third
        // argument. getSignedHeadersResult instead works from clientKey and openId.
        return TicketManager.getInstance().queryConsumerHeaders(ticket, path, 3);
    }

    @Override
    public OpenResult<List<Pair<String, String>>> getSignedHeadersResult(String clientKey, String openId, String path) {
        return TicketManager.getInstance().getHeaderForAct(clientKey, openId, path);
    }

    @Override
    public void fetchAccessTicket(String clientKey, String openId, OpenCallback<AccessTicketData> openCallback) {
        TicketManager.getInstance().getAccessTicket(clientKey, openId, openCallback);
    }

    @Override
    public AccessTicketData getAccessTicket(String clientKey, String openId) {
        // Returns whatever loadAccessTicket finds, with no callback, unlike fetchAccessTicket.
        return TicketManager.getInstance().loadAccessTicket(clientKey, openId);
    }

    @Override
    public String getClientTicket(String clientKey) {
        return TicketManager.getInstance().getLocalClientTicket(clientKey);
    }

    @Override
    public void removeAccessTicket(String clientKey, String openId) {
        TicketManager.getInstance().removeAccessTicket(clientKey, openId);
    }

    @Override
    public void removeClientTicket(String clientKey) {
        TicketManager.getInstance().removeClientTicket(clientKey);
    }
}

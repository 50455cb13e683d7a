package com.bytedance.sdk.open.aweme.openticket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Public interface implementation class that provides the capability of getting Ticket
 *
 */
@Keep
public class OpenSdkTicketServiceImpl implements OpenSdkTicketService {

    private static final String TAG = "OpenSdkTicketServiceImp";

    /**
     * 初始化 TicketGuard 和登录态 Ticket 功能
     *
     * @param context context
     */
    @Override
    public void initTicketGuard(Context context) {
        // Registers the ticket API factory and network handler and starts TicketGuard with the
        // application context of this context.
        TicketManager.getInstance().init(context);
    }

    /**
     * 开启默认 Flavor
     */
    @Override
    public void enableDefaultTicketGuard() {
        TicketFlavor.enableDefault();
    }

    /**
     * 返回本地保存的凭证 Ticket。凭证存在且有效则返回凭证 Ticket，否则返回 null
     * <br/>
     *
     * @param clientKey 应用对应的 ClientKey
     * @param openId    对应的 Open ID
     * @return Ticket
     */
    @Override
    public String getAccessTicket(String clientKey, String openId) {
        // Reads storage only and never refreshes. An expired or empty ticket gives null, so a
        // caller that needs a usable ticket must go through TicketManager.getAccessTicket.
        AccessTicketData accessTicketData = TicketManager.getInstance().loadAccessTicket(clientKey, openId);
        if (accessTicketData == null) {
            return null;
        }
        if (!TextUtils.isEmpty(accessTicketData.getTicket()) && accessTicketData.isValid()) {
            return accessTicketData.getTicket();
        }
        return null;
    }

    /**
     * 返回本地保存的 ClientTicket。不存在时返回空字符串，clientKey 为空时返回 null
     * <br/>
     *
     * @param clientKey 应用对应的 ClientKey
     * @return Ticket
     */
    @Override
    public String getClientTicket(String clientKey) {
        // An empty clientKey gives null and a missing entry gives an empty string. Stored client
        // tickets have no expiry check.
        return TicketManager.getInstance().getLocalClientTicket(clientKey);
    }

    /**
     * 清空本地保存的 AccessTicket
     *
     * @param clientKey 应用对应的 ClientKey
     * @param openId    对应的 Open ID
     */
    @Override
    public void removeAccessTicket(String clientKey, String openId) {
        TicketManager.getInstance().removeAccessTicket(clientKey, openId);
    }

    /**
     * 清空本地保存的 ClientTicket
     *
     * @param clientKey 对应的 ClientKey
     */
    @Override
    public void removeClientTicket(String clientKey) {
        TicketManager.getInstance().removeClientTicket(clientKey);
    }

    /**
     * 根据传入的参数获取请求时对应的加签和设置 Header，
     * 成功则返回对应的加签和该Ticket对应的Header，
     * 失败返回错误码和错误信息
     * @param clientKey 对应的 ClientKey
     * @param openId    对应的 Open ID
     * @param path      请求路径
     */
    @Override
    public OpenResult<List<Pair<String, String>>> getHeaderForAct(String clientKey, String openId, String path) {
        try {
            // Any exception from the refresh path becomes error code 40001 with the exception
            // message, so callers only ever see an OpenResult.
            return TicketManager.getInstance().getHeaderForAct(clientKey, openId, path);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return new OpenResult<>(40001, e.getMessage());
        }
    }

    /**
     * 获取对应的加签和该 Ticket 对应的 Header
     *
     * @param clientKey 对应的 ClientKey
     * @param path      请求路径
     * @return 成功返回对应的加签和该 Ticket 对应的 Header
     *
     */
    @Override
    public List<Pair<String, String>> getHeaderForCTK(String clientKey, String path) throws JSONException {
        // No refresh and no reporting here. A JSONException reaches the caller, and null means an
        // empty clientKey or no headers after three attempts.
        return TicketManager.getInstance().getHeaderForCTK(clientKey, path);
    }

    /**
     * 根据传入的参数获取请求时对应的加签和设置 Header
     *
     * @param clientKey 对应的 ClientKey
     * @param path      请求路径
     * @return
     *      成功则返回对应的加签和该Ticket对应的Header，
     *      失败返回错误码和错误信息
     */
    @Override
    public OpenResult<List<Pair<String, String>>> getHeaderForCTKWithRefresh(String clientKey, String path) {
    	try {
        	// Goes through the reporting variant, so every call sends a
        	// dysdk_client_ticket_header_event, whether or not it succeeds.
        	return TicketManager.getInstance().getHeaderForCTKWithReport(clientKey, path);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
			return new OpenResult<>(40001, e.getMessage());
        }

    }

}

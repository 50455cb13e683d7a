/*
 * Turns a contact-share Bundle into a request or response and delivers it to the app's event
 * handler only when checkArgs passes; handleIntent creates one of these for each incoming Intent
 * of type 5 or 6.
 */
package com.bytedance.sdk.open.tt;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.douyin.ShareToContact;

public class ShareToContactDataHandler implements IDataHandler {

    public ShareToContactDataHandler() {
    }

    @Override
    public boolean handle(int type, Bundle bundle, IApiEventHandler handler) {
        if (bundle == null || handler == null) {
            return false;
        }
        // Type 5 builds a request and 6 a response; any other type returns false.
        if (type == 5) {
            BaseReq req = new ShareToContact.Request(bundle);
            if (req.checkArgs()) {
                handler.onReq(req);
                return true;
            }
        } else if (type == 6) {
            BaseResp resp = new ShareToContact.Response(bundle);
            // The response is marked complete before checkArgs runs, whatever the check's outcome.
            OpenExtraUtils.markComplete(resp);
            if (resp.checkArgs()) {
                handler.onResp(resp);
                return true;
            }
        }
        return false;
    }
}

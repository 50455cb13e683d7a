/*
 * Turns a record Bundle that came back in an Intent into a request or response and passes it to
 * the app's event handler when its arguments check out.
 */
package com.bytedance.sdk.open.tt;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class OpenRecordDataHandler implements IDataHandler {

    public OpenRecordDataHandler() {
    }

    @Override
    public boolean handle(int type, Bundle bundle, IApiEventHandler handler) {
        if (bundle == null || handler == null) {
            return false;
        }

        // Type 7 is a request and 8 a response; any other type, or a failed checkArgs, returns
        // false without calling the handler.
        if (type == 7) {
            OpenRecord.Request req = new OpenRecord.Request(bundle);
            if (req.checkArgs()) {
                handler.onReq(req);
                return true;
            }
        } else if (type == 8) {
            BaseResp resp = new OpenRecord.Response(bundle);
            // Marked complete before validation, so even a response that fails checkArgs is
            // marked.
            OpenExtraUtils.markComplete(resp);
            if (resp.checkArgs()) {
                handler.onResp(resp);
                return true;
            }
        }

        return false;
    }
}

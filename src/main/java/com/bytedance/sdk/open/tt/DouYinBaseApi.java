/*
 * Declares the calls an app uses to reach a host app: one to decode a returned Intent and one per
 * capability. Each capability call takes an InvokeStrategy that decides which host apps are tried,
 * and returns whether the call was dispatched.
 */
package com.bytedance.sdk.open.tt;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public interface DouYinBaseApi {

    boolean handleIntent(Intent intent, IApiEventHandler handler);

    /**
     * kind uses the ability codes 1 to 5, not the Intent parameter type codes read by
     * handleIntent.
     */
    boolean isApiSupported(int kind, int apiVersion, CommonConstants.InvokeStrategy strategy);

    boolean share(Share.Request req, CommonConstants.InvokeStrategy strategy);

    boolean commonAbility(CommonAbility.Request req, CommonConstants.InvokeStrategy strategy);

    boolean shareToContact(ShareToContact.Request req, CommonConstants.InvokeStrategy strategy);

    boolean authorize(Authorization.Request req, CommonConstants.InvokeStrategy strategy);

    boolean openRecord(OpenRecord.Request req, CommonConstants.InvokeStrategy strategy);
}

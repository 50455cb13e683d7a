/*
 * Sends open-platform calls to an installed host app and decodes replies that come back in
 * Intents. Each outgoing call reports the API name and builds a RequestContext tagged with that
 * name. It then asks HostAppChecker for candidate hosts under the chosen strategy and passes the
 * first host that supports the ability to the matching Impl object, with that host's package,
 * entry activity and support name filled into the context. Only authorization falls back when no
 * host qualifies, first to an overridable hook and then to a web page. Incoming Intents are routed
 * by a numeric type to per-capability data handlers.
 */
package com.bytedance.sdk.open.tt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.authorize.AuthImpl;
import com.bytedance.sdk.open.aweme.authorize.handler.SendAuthDataHandler;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.commonability.CommonAbilityDataHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbilityImpl;
import com.bytedance.sdk.open.aweme.commonbase.RequestContext;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.aweme.helper.OpenEventHelper;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.share.ShareDataHandler;
import com.bytedance.sdk.open.aweme.share.ShareImpl;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.douyin.DouYinContactImpl;
import com.bytedance.sdk.open.douyin.DouYinRecordImpl;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.sdk.open.douyin.ui.DouYinWebAuthorizeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DouYinOpenBaseApiImpl implements DouYinBaseApi {

    public static final String TAG = "DouYinOpenBaseApiImpl";

    public static final String ENTRY_ACTIVITY = "douyinapi.DouYinEntryActivity";

    public static final int KEY_AUTH = 1;
    public static final int KEY_SHARE = 2;
    public static final int KEY_COMMON_ABILITY = 3;

    /**
     * Shared handlers keyed by KEY_AUTH, KEY_SHARE and KEY_COMMON_ABILITY; handleIntent expects
     * the constructor to have filled all three keys.
     */
    public Map<Integer, IDataHandler> handlers = new HashMap<>(4);

    /**
     * Held weakly so this object does not keep the activity alive; once it is cleared,
     * createHelpers receives null and returns no hosts, and every host-based call returns false.
     */
    public final WeakReference<Activity> activityRef;
    public final String clientKey;
    public final AuthImpl authImpl;
    public final ShareImpl shareImpl;
    public final DouYinContactImpl shareToContactImpl;
    public final DouYinRecordImpl openRecordImpl;
    public final CommonAbilityImpl commonAbilityImpl;

    /**
     * The share and common-ability implementations get the application context, while the activity
     * itself is kept only through activityRef.
     */
    public DouYinOpenBaseApiImpl(Activity activity, String clientKey) {
        activityRef = new WeakReference<>(activity);
        this.clientKey = clientKey;

        authImpl = new AuthImpl(clientKey);
        shareImpl = new ShareImpl(activity.getApplicationContext(), clientKey);
        shareToContactImpl = new DouYinContactImpl(clientKey);
        openRecordImpl = new DouYinRecordImpl(clientKey);
        commonAbilityImpl = new CommonAbilityImpl(activity.getApplicationContext(), clientKey);

        handlers.put(KEY_AUTH, new SendAuthDataHandler());
        handlers.put(KEY_SHARE, new ShareDataHandler());
        handlers.put(KEY_COMMON_ABILITY, new CommonAbilityDataHandler());
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        // Without a handler there is nowhere to report, so this returns false without calling
        // anything.
        if (handler == null) {
            return false;
        }

        if (intent == null) {
            handler.onErrorIntent(intent);
            return false;
        }

        Bundle data = intent.getExtras();
        if (data == null) {
            handler.onErrorIntent(intent);
            return false;
        }

        // The newer key is read first and 0 means absent, so the second key is tried; if both are
        // missing getInt yields 0 and the default branch runs.
        int type = data.getInt("_bytedance_params_type", 0);
        if (type == 0) {
            // fall back to the aweme params type
            type = data.getInt("_aweme_open_sdk_params_type");
        }

        // Types come in pairs, one for a request and one for a response; for example 7 and 8 both
        // go to OpenRecordDataHandler, which tells them apart. These codes differ from the ability
        // codes 1 to 5 that HostAppChecker uses.
        switch (type) {
            case 1:
            case 2:
                return handlers.get(KEY_AUTH).handle(type, data, handler);
            case 3:
            case 4:
                return handlers.get(KEY_SHARE).handle(type, data, handler);
            case 5:
            case 6:
                // The contact-share and record handlers are created per call rather than stored in
                // handlers.
                return new ShareToContactDataHandler().handle(type, data, handler);
            case 7:
            case 8:
                return new OpenRecordDataHandler().handle(type, data, handler);
            case 9:
            case 10:
                return handlers.get(KEY_COMMON_ABILITY).handle(type, data, handler);
            default:
                LogUtils.warn(TAG, "handleIntent: unknown type " + type);
                // 默认是走授权的回调
                return handlers.get(KEY_AUTH).handle(type, data, handler);
        }
    }

    /**
     * Only ability codes 1 to 5 can be supported; any other code returns false before any host is
     * checked. The result is true when at least one candidate host reports the ability at
     * apiVersion.
     */
    @Override
    public boolean isApiSupported(int type, int apiVersion,
                                  CommonConstants.InvokeStrategy strategy) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                break;
            }
            default: {
                return false;
            }
        }

        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            if (helper.isAvailable(type, apiVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries candidate hosts in strategy order and launches share through the first that supports
     * ability 2 at req.requireApi; returns false if req is null or no host qualifies.
     */
    @Override
    public boolean share(Share.Request req, CommonConstants.InvokeStrategy strategy) {
        OpenEventHelper.reportApiCall("share");

        if (req == null) {
            return false;
        }

        RequestContext context = new RequestContext(
                clientKey, "opensdk-china-external",
                "0.2.0.9", ENTRY_ACTIVITY);
        OpenExtraUtils.markApiCall(context.getExtraData(), "share");
        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            if (helper.isAvailable(2, req.requireApi)) {
                // This must come after isAvailable: on the Lite legacy path isAvailable may have
                // stored a resolved entry, which getActivity(2) now returns.
                context.pageTitle = helper.getActivity(2);
                context.pageName = helper.getPackageName();
                context.getExtraData().putStringParam(
                        "call_host_name", helper.getSupportName());
                return shareImpl.share(activityRef.get(), req, context);
            }
        }
        return false;
    }

    /**
     * The version checked is the larger of the ability's own minimum from CommonAbility and
     * req.requireApi, so 3 and 1 give 3; hosts are checked under ability code 5.
     */
    @Override
    public boolean commonAbility(CommonAbility.Request req,
                                 CommonConstants.InvokeStrategy strategy) {
        OpenEventHelper.reportApiCall("common");

        if (req == null) {
            return false;
        }

        RequestContext context = new RequestContext(
                clientKey, "opensdk-china-external",
                "0.2.0.9", ENTRY_ACTIVITY);
        OpenExtraUtils.markApiCall(context.getExtraData(), "common");
        int abilityType = req.abilityType;
        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(this.activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            int minRequiredApi = CommonAbility.getMinRequiredApi(abilityType);
            minRequiredApi = Math.max(minRequiredApi, req.requireApi);
            if (helper.isAvailable(5, minRequiredApi)) {
                context.pageTitle = helper.getActivity(5);
                context.pageName = helper.getPackageName();
                context.getExtraData().putStringParam(
                        "call_host_name", helper.getSupportName());
                return commonAbilityImpl.invoke(this.activityRef.get(), req, context);
            }
        }
        return false;
    }

    /**
     * Checks ability 3 at version 1 only; req gets no null check and is passed through as given.
     */
    @Override
    public boolean shareToContact(ShareToContact.Request req,
                                  CommonConstants.InvokeStrategy strategy) {
        OpenEventHelper.reportApiCall("im");

        // 目前这里 req 可以是 null
        RequestContext context = new RequestContext(
                clientKey, "opensdk-china-external",
                "0.2.0.9", ENTRY_ACTIVITY);
        OpenExtraUtils.markApiCall(context.getExtraData(), "im");
        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(this.activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            if (helper.isAvailable(3, 1)) {
                context.pageTitle = helper.getActivity(3);
                context.pageName = helper.getPackageName();
                context.getExtraData().putStringParam(
                        "call_host_name", helper.getSupportName());
                return shareToContactImpl.shareToContact(activityRef.get(), req, context);
            }
        }
        return false;
    }

    /**
     * Tries a host app first, then the tryAuthFallback hook, and finally web authorization, so
     * once req is non-null the result depends on the last step reached.
     */
    @Override
    public boolean authorize(Authorization.Request req,
                             CommonConstants.InvokeStrategy strategy) {
        OpenEventHelper.reportApiCall("auth");

        if (req == null) {
            return false;
        }

        RequestContext requestContext = new RequestContext(
                clientKey, "opensdk-china-external",
                "0.2.0.9", ENTRY_ACTIVITY);
        OpenExtraUtils.markApiCall(requestContext.getExtraData(), "auth");

        if (authorizeByApp(requestContext, req, strategy)) {
            return true;
        }

        // 以下渠道无需打开抖音，打来源字段为 sdk
        requestContext.getExtraData().putStringParam("call_host_name", "sdk");
        if (tryAuthFallback(req, requestContext)) {
            return true;
        }

        return authorizeByWeb(req, requestContext);
    }

    /**
     * Reads req.requireApi before any host check, so req must be non-null; hosts are checked under
     * ability code 4.
     */
    @Override
    public boolean openRecord(OpenRecord.Request req,
                              CommonConstants.InvokeStrategy strategy) {
        OpenEventHelper.reportApiCall("open_record");

        RequestContext context = new RequestContext(
                clientKey, "opensdk-china-external",
                "0.2.0.9", ENTRY_ACTIVITY);
        OpenExtraUtils.markApiCall(context.getExtraData(), "open_record");
        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(this.activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            if (helper.isAvailable(4, req.requireApi)) {
                context.pageName = helper.getPackageName();
                context.pageTitle = helper.getActivity(4);
                context.getExtraData().putStringParam(
                        "call_host_name", helper.getSupportName());
                return openRecordImpl.openRecord(activityRef.get(), req, context);
            }
        }
        return false;
    }

    /**
     * Sits between native and web authorization, and returning true stops authorize before the web
     * page. Here it always returns false, so web authorization follows. Because it is public and
     * not final, a subclass can override it.
     */
    public boolean tryAuthFallback(Authorization.Request req,
                                   RequestContext sourceRequestContext) {
        // 是否其他进行授权的渠道
        return false;
    }

    /**
     * Walks candidate hosts in strategy order and sends native authorization to the first host
     * available for ability 1 at version 1, a check that also requires a matching signature.
     */
    public boolean authorizeByApp(RequestContext requestContext,
                                  Authorization.Request req,
                                  CommonConstants.InvokeStrategy strategy) {
        ArrayList<HostAppChecker> helpers =
                HostAppChecker.createHelpers(activityRef.get(), strategy);
        for (HostAppChecker helper : helpers) {
            // Availability is computed before the Lite check, so a host that is then skipped still
            // goes through the package and signature checks.
            boolean available = helper.isAvailable(1, 1);

            // 请求不支持 Lite 时跳过极速版
            if (TextUtils.equals(helper.getSupportName(), "douyinLite") &&
                    !req.isSupportLite) {
                continue;
            }

            // The native result is returned directly, so a later host is not tried if this one
            // fails to launch.
            if (available) {
                requestContext.pageTitle = helper.getActivity(1);
                requestContext.pageName = helper.getPackageName();
                requestContext.getExtraData().putStringParam(
                        "call_host_name", helper.getSupportName());
                return authImpl.authorizeNative(activityRef.get(), req, requestContext);
            }
        }
        return false;
    }

    /**
     * Attaches the context's extra data, already tagged "sdk" by authorize, to the request before
     * starting DouYinWebAuthorizeActivity through authImpl.
     */
    public boolean authorizeByWeb(Authorization.Request req,
                                  RequestContext sourceRequestContext) {
        req.openExtraData = sourceRequestContext.getExtraData();
        return authImpl.authorizeWeb(activityRef.get(), DouYinWebAuthorizeActivity.class, req);
    }
}

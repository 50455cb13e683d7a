/*
 * Defines the fields common to every outgoing request and moves them to and from a Bundle under
 * fixed keys; subclasses add their own keys and type. startHostActivity fills in the caller's
 * identity and extra data from a RequestContext, writes everything into a Bundle and launches the
 * named host activity. Any values the caller set for clientKey, callerPackage, callerLocalEntry
 * and openExtraData are overwritten at that point.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.commonbase.RequestContext;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

/**
 * A request that travels to a host app in an Intent's extras, with the caller's identity and
 * the call's timeline.
 */
public abstract class BaseReq {
    /**
     * KEY_TYPE, KEY_EXTRA and KEY_STATE are also used by BaseResp, so both sides read type, extra
     * data and state from the same extras.
     */
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_EXTRA = "_bytedance_params_extra";
    public static final String KEY_CLIENT_KEY = "_bytedance_params_client_key";
    public static final String KEY_CALLER_PACKAGE = "_bytedance_params_caller_package";
    public static final String KEY_CALLER_ENTRY = "_bytedance_params_caller_entry";
    public static final String KEY_STATE = "_bytedance_params_state";

    public OpenExtraData openExtraData;
    public String clientKey;
    public String callerPackage;
    /** The caller's activity that takes the host's answer. */
    public String callerLocalEntry;
    public String state;

    public BaseReq() {
    }

    /** Subclass fields get no initializers: they would overwrite what fromBundle read. */
    public BaseReq(Bundle bundle) {
        fromBundle(bundle);
    }

    /** The intent type of this request: 1 auth, 3 share, 5 share to contact, 7 record, 9 ability. */
    public abstract int getType();

    /**
     * Accepts everything by default; startHostActivity and IDataHandler.handlePair refuse any
     * model for which this returns false.
     */
    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_EXTRA, openExtraData == null ? null : openExtraData.toJson());
        bundle.putString(KEY_CLIENT_KEY, clientKey);
        bundle.putString(KEY_CALLER_PACKAGE, callerPackage);
        bundle.putString(KEY_CALLER_ENTRY, callerLocalEntry);
        bundle.putString(KEY_STATE, state);
    }

    public void fromBundle(Bundle bundle) {
        String extra = bundle.getString(KEY_EXTRA);
        // Extra data travels as JSON text. A missing key leaves openExtraData null, the same
        // result as a null value written by toBundle.
        openExtraData = extra == null ? null : OpenExtraData.fromJson(extra);
        clientKey = bundle.getString(KEY_CLIENT_KEY);
        callerPackage = bundle.getString(KEY_CALLER_PACKAGE);
        callerLocalEntry = bundle.getString(KEY_CALLER_ENTRY);
        state = bundle.getString(KEY_STATE);
    }

    /**
     * Starts the host activity that context names (pageName is its package, pageTitle its class)
     * with this request, from activity; false when it can't be started.
     */
    public boolean startHostActivity(Activity activity, RequestContext context) {
        // Checked before any field is filled in, so a refused request stays as the caller built
        // it.
        if (activity == null || !checkArgs()) {
            return false;
        }
        clientKey = context.getClientKey();
        callerPackage = activity.getPackageName();
        // The entry is the caller's package, a dot, then the context's getCallerPackage value.
        callerLocalEntry = activity.getPackageName() + "." + context.getCallerPackage();
        openExtraData = context.getExtraData();
        // Marking happens before toBundle, so whatever the mark changes is serialized with the
        // request.
        OpenExtraUtils.markCallHostApp(openExtraData);
        Bundle bundle = new Bundle();
        toBundle(bundle);
        Intent intent = new Intent().setComponent(new ComponentName(context.pageName, context.pageTitle)).putExtras(bundle);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.error("BaseReq", "start host failed ", e);
            return false;
        }
    }
}

/*
 * Finds the content-provider authority this app declares for TicketGuardProvider by scanning its
 * own package's provider entries. When no entry is found or the lookup fails, it falls back to the
 * package name plus a fixed suffix. A null context gives "".
 */
package com.bytedance.android.sdk.bdticketguard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

public final class ProviderAuthority {
    public static final String getProviderAuthority(Context context) {
        if (context == null) {
            return "";
        }
        String authority = null;
        try {
            PackageManager pm = context.getPackageManager();
            // With GET_PROVIDERS, an app that declares no providers has a null providers array.
            // Iterating it then throws, the exception is logged, and the fallback is used.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo info : providers) {
                // The match is on the fully qualified class name, and the first match wins. The
                // authority string is returned exactly as declared.
                if (TextUtils.equals("com.bytedance.android.sdk.bdticketguard.TicketGuardProvider", info.name)) {
                    authority = info.authority;
                    break;
                }
            }
        } catch (Exception e) {
            TicketGuard.INSTANCE.log("get authority failed, e=" + Log.getStackTraceString(e));
        }

        if (authority == null || authority.length() == 0) {
            // Example: package "com.example.app" gives
            // "com.example.app.auth_token.SHARE_PROVIDER_AUTHORITY".
            authority = context.getPackageName() + ".auth_token.SHARE_PROVIDER_AUTHORITY";
        }
        TicketGuard.INSTANCE.log("getProviderAuthority, authority=" + authority);
        return authority;
    }
}

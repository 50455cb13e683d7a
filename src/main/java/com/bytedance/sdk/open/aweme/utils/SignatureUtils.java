/*
 * Compares a package's signing certificates with an expected MD5 hex string.
 */
package com.bytedance.sdk.open.aweme.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public final class SignatureUtils {
    private SignatureUtils() {
    }

    /**
     * True when the MD5 of one of the package's signing certificates is md5Hex, in any case.
     */
    public static boolean checkSignature(Context context, String packageName, String md5Hex) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // Each certificate's bytes are digested and hex-encoded in lower case, and the
                // case-insensitive compare lets an upper-case md5Hex match too.
                String md5 = Md5Utils.hex(MessageDigest.getInstance("MD5").digest(signature.toByteArray()));
                if (md5.equalsIgnoreCase(md5Hex)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.warn("SignatureUtils", e);
        }
        return false;
    }
}

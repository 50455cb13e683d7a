/*
 * Hex-encoded MD5; hex is shared with SignatureUtils.
 */
package com.bytedance.sdk.open.aweme.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Md5Utils {
    private Md5Utils() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes in lower-case hex, or null when it can't be made.
     */
    public static String md5(String text) {
        try {
            // A null text throws inside the try, so it also yields null.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02x gives exactly two digits per byte, negative bytes included: 10 becomes 0a and
            // -1 becomes ff, so a 16-byte digest makes 32 characters.
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}

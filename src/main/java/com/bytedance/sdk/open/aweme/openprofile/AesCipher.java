/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, where one caller-supplied byte array
 * serves as the key and as the source of the IV. encrypt and decrypt each call initKey first,
 * which replaces the key and cipher fields, so those fields always hold the state of the most
 * recent call. Any exception inside their try block is logged with its message, and the method
 * returns null.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public Key key;
    public Cipher cipher;

    public static final String KEY_ALGORITHM = "AES";
    public static final String ALGORITHM = "AES";
    public final String transformation = "AES/CBC/PKCS7Padding";
    public AesCipher(){
    }
    // pads the key to a multiple of 16 bytes with zeros
    public void initKey(byte[] keyIvByte) {
        if (keyIvByte.length % 16 != 0) {
            // Rounds the length up to the next multiple of 16. For example, a 20-byte input gives
            // (20/16+1)*16 = 32 bytes, and the last 12 are zero.
            byte[] n = new byte[((keyIvByte.length / 16 + 1) * 16)];
            Arrays.fill(n, (byte) (0));
            System.arraycopy(keyIvByte, 0, n, 0, keyIvByte.length);
            keyIvByte = n;
        }
        key = new SecretKeySpec(keyIvByte, ALGORITHM);
        try {
            cipher = Cipher.getInstance(transformation);
        } catch (Exception ignored) {}
    }

    public byte[] decrypt(byte[] input, byte[] keyIvByte) {
        initKey(keyIvByte);
        try {
            byte[] iv = new byte[16];
            // The IV is the first 16 bytes of the padded key, so encrypt and decrypt given the
            // same keyIvByte use identical IVs.
            System.arraycopy(key.getEncoded(), 0, iv, 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (Exception e) {
            LogUtils.info(ALGORITHM, e.getMessage());
        }
        return null;
    }

    public byte[] encrypt(byte[] input, byte[] keyIvByte) {
        initKey(keyIvByte);
        try {
            byte[] iv = new byte[16];
            System.arraycopy(key.getEncoded(), 0, iv, 0, 16);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (Exception e) {
            LogUtils.info(ALGORITHM, e.getMessage());
        }
        return null;
    }
}

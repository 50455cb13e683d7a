/*
 * Manages one Android Keystore alias: it checks whether the alias exists, loads or generates an EC
 * signing pair under it, builds a PEM-encoded PKCS#10 CSR, checks whether a certificate belongs to
 * the private key, and reports the key's security level. The pair is held in the volatile keyPair
 * field. Callers such as InitTask fill it through KeyPairUtils before calling generateCsr,
 * isKeyMatch or reportKeyLevel, which all read it. Preferences come from the private
 * "sp_TicketGuardHelper" file, with key names derived from the alias. Most failures are logged and
 * reported through TicketGuardReporter instead of being thrown.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import androidx.annotation.NonNull;

import org.bouncycastle.operator.OperatorCreationException;
import org.json.JSONException;
import org.json.JSONObject;

import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * 基于 {@link KeyStore} 实现加载/创建密钥对并生成 csr
 * 密钥通过别名区分，生成密钥对时，flag 写死为 {@link KeyProperties#PURPOSE_SIGN}、digest 写死为 {@link KeyProperties#DIGEST_SHA256}
 */
public class KeyStoreHelper {

    /**
     * These static helpers get all their inputs as parameters and touch no instance state.
     */
    public static class KeyPairUtils {


        /**
         * Returns null when the alias has no entry or the entry is not a private-key entry, for
         * example a secret key. The public key is taken from the certificate stored with the
         * entry.
         */
        public static KeyPair loadKeyPair(String alias,
                                          SharedPreferences preferences,
                                          String publicKeyPref,
                                          String privateKeyPref) throws IOException,
                KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry key = keyStore.getEntry(alias, null);
            PublicKey publicKey = null;
            PrivateKey privateKey = null;
            if (key instanceof KeyStore.PrivateKeyEntry) {
                publicKey = ((KeyStore.PrivateKeyEntry) key).getCertificate().getPublicKey();
                privateKey = ((KeyStore.PrivateKeyEntry) key).getPrivateKey();
            }
            return (publicKey != null && privateKey != null) ? new KeyPair(publicKey, privateKey) : null;
        }


        /**
         * 在 AndroidKeyStore 中生成 EC 密钥对，digest 写死为 SHA-256
         */
        public static KeyPair generateKeyPair(String alias,
                                              SharedPreferences.Editor editor,
                                              String publicKeyPref,
                                              String privateKeyPref) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
            // Uses the EC algorithm through the AndroidKeyStore provider. No key size is set, so
            // the provider default applies.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            // The key is restricted to signing with SHA-256, which matches the SHA256withECDSA
            // used for the CSR and the certificate check.
            keyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .build());
            return keyPairGenerator.generateKeyPair();
        }

        /**
         * Signs the fixed bytes "test" with privateKey and verifies the signature with the
         * certificate's public key. This returns true only when the certificate holds the public
         * half of that private key. A mismatch also emits a report event, and a certificate that
         * cannot be parsed throws CertificateException.
         */
        public static boolean verifyCertificate(byte[] encodedCert, PrivateKey privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException, JSONException {
            byte[] testBytes = "test".getBytes();

            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(testBytes);
            byte[] signatureBytes = signature.sign();
            ByteArrayInputStream certificateStream = new ByteArrayInputStream(encodedCert);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(certificateStream);
            certificateStream.close();

            // A fresh Signature instance is needed here because the first one was initialized for
            // signing.
            signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(certificate);
            signature.update(testBytes);
            boolean verify = signature.verify(signatureBytes);
            if (!verify) {
                TicketGuardReporter.reportEvent("bd_ticket_guard_key_cert_not_match", new JSONObject());
            }
            return verify;
        }

        /**
         * 生成 PEM 格式的 CSR
         *
         * @param subject X500 格式的主题，如 <code>CN=...</code>
         * @throws IOException               IO
         * @throws OperatorCreationException ContentSigner
         */
        public static String buildCsr(@NonNull KeyPair keyPair, String subject) throws IOException, OperatorCreationException {
            // The subject is parsed as an X.500 name. A malformed subject throws, and generateCsr
            // catches it as a failed attempt.
            ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withECDSA")
                    .build(keyPair.getPrivate());
            X500Name dn = new X500Name(subject);
            PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder
                    (dn, keyPair.getPublic());

            ExtensionsGenerator extensions = new ExtensionsGenerator();
            // The CA flag is requested through a critical basicConstraints extension, which is
            // carried in the PKCS#9 extensionRequest attribute.
            BasicConstraints basicConstraints = new BasicConstraints(true);
            extensions.addExtension(Extension.basicConstraints, true, basicConstraints);
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());

            PKCS10CertificationRequest csrData = builder.build(contentSigner);

            // The label produces BEGIN/END CERTIFICATE REQUEST lines around the Base64 DER body.
            PemObject csrObject =
                    new PemObject("CERTIFICATE REQUEST",
                            csrData.getEncoded());
            StringWriter stringWriter = new StringWriter();

            PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(csrObject);

            // PemWriter buffers its output, so it must be closed before toString, or the string
            // may come out incomplete.
            pemWriter.close();
            stringWriter.close();

            return stringWriter.toString();
        }

    }

    /**
     * The alias names the keystore entry and is also the suffix of both preference keys.
     */
    public final String alias;
    public final SharedPreferences preferences;
    public final String subject;
    /**
     * volatile makes a pair assigned on the init thread visible to methods called on other
     * threads.
     */
    public volatile KeyPair keyPair;


    public KeyStoreHelper(Context context, String alias, String subject) {
        this.preferences = context.getSharedPreferences("sp_TicketGuardHelper", Context.MODE_PRIVATE);
        this.alias = alias;
        this.subject = subject;
    }


    /**
     * 检查 {@link KeyStore} 中是否存在该别名的数据
     */
    public boolean hasKey() {
        // Any keystore error counts as no key, so InitTask then takes the generate path.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore.containsAlias(alias);
        } catch (Exception e) {
            TicketGuard.INSTANCE.log("containsAlias failed, e=" + Log.getStackTraceString(e));
            return false;
        }
    }


    /**
     * 检查私钥和证书是否匹配
     */
    public boolean isKeyMatch(byte[] certificate) {
        boolean result = false;
        try {
            // A null keyPair throws inside the try and yields false.
            result = KeyPairUtils.verifyCertificate(certificate, keyPair.getPrivate());
        } catch (Throwable e) {
            TicketGuard.INSTANCE.log("isKeyMatch failed, e=" + Log.getStackTraceString(e));
        }
        return result;
    }


    /**
     * 生成 CSR，最多尝试 3 次
     * 日志+上报
     */
    public String generateCsr() throws JSONException {
        // With no key pair, code 3000 is reported with an attempt count of 0.
        if (keyPair == null) {
            TicketGuard.INSTANCE.log("生成 csr 失败, key pair为空");
            TicketGuardReporter.reportCsrEvent(3000, null, 0);
            return null;
        }

        String csr = null;
        int tryCount = 0;
        // The count is checked before it is incremented, so there are at most three attempts,
        // reported as 1 to 3. Example: attempt 1 fails (3001, 1) and attempt 2 succeeds (0, 2), so
        // the loop ends because csr is set.
        while (tryCount++ < 3 && csr == null) {
            try {
                csr = KeyPairUtils.buildCsr(keyPair, subject);
                TicketGuard.INSTANCE.log("生成 csr 成功");
                TicketGuardReporter.reportCsrEvent(0, null, tryCount);
            } catch (Throwable e) {
                TicketGuard.INSTANCE.log("生成 csr 失败, exception=" + Log.getStackTraceString(e));
                TicketGuardReporter.reportCsrEvent(3001, e, tryCount);
            }

        }
        return csr;
    }

    public final String privateKeyPref() {
        // Example: alias "a" gives "sp_key_private_key_a".
        return "sp_key_private_key_" + alias;
    }

    public final String publicKeyPref() {
        return "sp_key_public_key_" + alias;
    }

    /**
     * On Android 12 and later, the level comes from KeyInfo.getSecurityLevel. Earlier versions map
     * isInsideSecureHardware to 1 or 0. Any failure, including a null keyPair, leaves the level at
     * 0 and reports error_code -1 with the stack trace. The level is returned in every case.
     */
    public final int reportKeyLevel() throws JSONException {
        int level = 0;
        Throwable exception = null;
        try {
            Key keyStorePrivateKey = keyPair.getPrivate();
            KeyFactory factory = KeyFactory.getInstance(keyStorePrivateKey.getAlgorithm());
            KeyInfo keyInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                keyInfo = factory.getKeySpec(keyStorePrivateKey, KeyInfo.class);
                level = keyInfo.getSecurityLevel();
            } else {
                keyInfo = factory.getKeySpec(keyStorePrivateKey, KeyInfo.class);
                level = keyInfo.isInsideSecureHardware() ? 1 : 0;
            }
        } catch (Throwable t) {
            exception = t;
        }
        int code = (exception == null) ? 0 : -1;
        JSONObject body = new JSONObject();
        body.put("level", level);
        body.put("error_code", code);
        body.put("error_desc", TicketGuardReporter.INSTANCE.stackTraceToString(exception));
        TicketGuardReporter.reportEvent("bd_ticket_guard_get_key_level", body);
        return level;
    }

}

/*
 * Runs the one-time setup of the signing key and publishes the outcome through TicketGuard's
 * static fields, then passes the result to each callback in TicketGuard.callbacks. When the key
 * store is enabled, it loads the key pair if the alias already exists and generates one otherwise,
 * with up to three attempts either way. It then builds a CSR, and on the load path it clears a
 * cached certificate that does not match the key. When the key store is disabled, it polls a
 * status provider through StatusClient every 500 ms until the status says finished or the query
 * fails. Any throwable leaves run unchanged through sneakyThrow.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import java.security.KeyPair;

/**
 * 初始化入口
 * 加载或生成 key pair，并生成 csr。<br>
 */
public final class InitTask implements Runnable {
    /**
     * The shared instance holds no fields, so repeated runs differ only through TicketGuard's
     * static state.
     */
    public static final InitTask instance = new InitTask();

    @Override
    public void run() {
        // The outer try lets checked throwables, such as the InterruptedException from the sleep
        // below, leave run without being declared.
        try {
            // 反射调用 TicketGuardInjectManager.tryInit，失败时只记录日志
            try {
                // Calls the static tryInit with a null receiver. A missing class or method, or an
                // exception thrown inside it, is only logged, with "" when it has no message, and
                // setup continues.
                Class.forName("com.bytedance.android.sdk.bdticketguard.TicketGuardInjectManager")
                        .getMethod("tryInit").invoke(null);
            } catch (Exception e) {
                String message = e.getMessage();
                TicketGuard.INSTANCE.log(message == null ? "" : message);
            }


            // On the key store path both flags are set after the key work. On the provider path
            // they come from the cursor.
            boolean initFinished = false, initResult = false;

            if (TicketGuard.INSTANCE.isKeyStoreEnabled()) {
                boolean hasKey = TicketGuard.INSTANCE.keyStoreHelper().hasKey();
                TicketGuard.INSTANCE.log("containsAlias=" + hasKey);

                if (hasKey) {
                    // 加载已有的 key pair，最多尝试 3 次
                    KeyStoreHelper helper = TicketGuard.INSTANCE.keyStoreHelper();
                    // Loading happens only while keyPair is null, so a pair set before run skips
                    // every load and report. Example: attempt 1 throws and attempt 2 returns a
                    // pair, so the reports carry tryCount 1 and 2 and the loop stops. If
                    // loadKeyPair returns null without throwing, the success log and report still
                    // run and the next attempt follows.
                    for (int tryCount = 1; tryCount <= 3; tryCount++) {
                        if (helper.keyPair == null) {
                            long startTime = System.currentTimeMillis();
                            try {
                                helper.keyPair = KeyStoreHelper.KeyPairUtils.loadKeyPair(helper.alias, helper.preferences,
                                        helper.publicKeyPref(), helper.privateKeyPref());
                                TicketGuard.INSTANCE.log("加载 Key pair 成功");
                                // reportKeyLevel reads the security level of the pair just loaded.
                                // The elapsed time is measured from startTime, and false marks a
                                // load rather than a generation.
                                TicketGuardReporter.reportKeyGeneration(helper.reportKeyLevel(), 0, null,
                                        System.currentTimeMillis() - startTime, false, tryCount);
                            } catch (Exception e) {
                                TicketGuard.INSTANCE.log("加载 Key pair 失败, exception=" + Log.getStackTraceString(e));
                                // A failure is reported with level 0 and code -1 along with the
                                // exception.
                                TicketGuardReporter.reportKeyGeneration(0, -1, e,
                                        System.currentTimeMillis() - startTime, false, tryCount);
                            }
                        }
                        if (helper.keyPair != null) {
                            break;
                        }
                    }
                    // 生成 CSR
                    TicketGuard.csr = TicketGuard.INSTANCE.keyStoreHelper().generateCsr();
                    TicketGuard.certificate = TicketGuard.INSTANCE.preferences().getString("sp_key_cert", null);
                    //若是本地证书有效检验本地证书是否与密钥匹配，不匹配则清除本地证书
                    if (TicketGuard.certificate != null && TicketGuard.certificate.length() != 0) {
                        // The stored certificate is Base64 text. isKeyMatch signs test bytes with
                        // the private key and verifies them against the decoded certificate. It
                        // also returns false when the check throws, so a certificate that cannot
                        // be checked is cleared too.
                        if (!TicketGuard.INSTANCE.keyStoreHelper().isKeyMatch(Base64.decode(TicketGuard.certificate, Base64.DEFAULT))) {
                            TicketGuard.INSTANCE.log("init, cert not match keypair, clear cert");
                            // Locking TicketGuard.INSTANCE keeps the static field and the stored
                            // preference cleared together for other code that locks the same
                            // object. A null putString removes the key.
                            synchronized (TicketGuard.INSTANCE) {
                                TicketGuard.certificate = null;
                                TicketGuard.INSTANCE.preferences().edit().putString("sp_key_cert", null).apply();
                            }
                        }
                    }
                } else {
                    // 生成新的 key pair，最多尝试 3 次
                    KeyStoreHelper helper = TicketGuard.INSTANCE.keyStoreHelper();
                    // keyPair is assigned inside the try, and generated copies it so that a null
                    // result leads to another attempt. Throwable is caught, so errors are retried
                    // too. This path never reads a stored certificate.
                    for (int tryCount = 1; tryCount <= 3; tryCount++) {
                        long startTime = System.currentTimeMillis();
                        KeyPair generated;
                        try {
                            helper.keyPair = KeyStoreHelper.KeyPairUtils.generateKeyPair(helper.alias, helper.preferences.edit(),
                                    helper.publicKeyPref(), helper.privateKeyPref());
                            TicketGuard.INSTANCE.log("生成 Key pair 成功");
                            TicketGuardReporter.reportKeyGeneration(helper.reportKeyLevel(), 0, null,
                                    System.currentTimeMillis() - startTime, true, tryCount);
                            generated = helper.keyPair;
                        } catch (Throwable e) {
                            TicketGuard.INSTANCE.log("生成 Key pair 失败, exception=" + Log.getStackTraceString(e));
                            TicketGuardReporter.reportKeyGeneration(0, -1, e,
                                    System.currentTimeMillis() - startTime, true, tryCount);
                            generated = null;
                        }
                        if (generated != null) {
                            helper.keyPair = generated;
                            break;
                        }
                    }
                    // 生成 CSR
                    TicketGuard.csr = TicketGuard.INSTANCE.keyStoreHelper().generateCsr();
                }
                // Set to finished even when no key pair was obtained. initResult alone carries
                // success.
                initFinished = true;
                // 标记初始化是否成功：加载或者生成 key pair 成功，且 CSR 或证书其中之一不为空
                boolean hasKeyPair = TicketGuard.INSTANCE.keyStoreHelper().keyPair != null &&
                        TicketGuard.INSTANCE.keyStoreHelper().keyPair.getPublic() != null &&
                        TicketGuard.INSTANCE.keyStoreHelper().keyPair.getPrivate() != null;
                // Example: a key pair with a null CSR and no certificate gives false. On the
                // generate path the certificate counts only if something else has already set it.
                if (hasKeyPair && ((TicketGuard.csr != null && TicketGuard.csr.length() != 0) || (TicketGuard.certificate != null && TicketGuard.certificate.length() != 0))) {
                    initResult = true;
                }
                TicketGuard.initResult = initResult;
                TicketGuard.initFinished = initFinished;
            } else {
                // 通过 provider 查询初始化状态，未完成时每 500ms 重试
                StatusClient statusClient = TicketGuard.INSTANCE.statusClient();
                // Polls until the provider reports init_finish == 1 or a query fails.
                while (!initFinished) {
                    Uri uri = statusClient.buildUri("init_status", null);
                    Cursor cursor = null;
                    try {
                        cursor = statusClient.query(uri);
                        // A null cursor ends polling with initResult still false.
                        if (cursor == null) {
                            TicketGuard.INSTANCE.log("get initStatus from provider failed, cursor==null");
                            initFinished = true;
                        } else if (cursor.moveToFirst()) {
                            initFinished = cursor.getInt(cursor.getColumnIndexOrThrow("init_finish")) == 1;
                            initResult = cursor.getInt(cursor.getColumnIndexOrThrow("init_result")) == 1;
                        }
                    } catch (Exception e) {
                        TicketGuard.INSTANCE.log("get initStatus from provider failed, e=" + Log.getStackTraceString(e));
                        // Any exception ends polling, and initResult keeps the last value read, or
                        // false if none was read.
                        initFinished = true;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!initFinished) {
                        Thread.sleep(500L);
                    }
                }
                TicketGuard.initFinished = initFinished;
                TicketGuard.initResult = initResult;
            }

            TicketGuard.INSTANCE.log("init callback, initResult=" + TicketGuard.initResult);
            // Callbacks run on the thread executing this task, after both static flags are set.
            for (Function1<Boolean, Unit> callback : TicketGuard.callbacks) {
                callback.invoke(TicketGuard.initResult);
            }
        } catch (Throwable t) {
            // The throw never completes normally, because sneakyThrow always throws. Writing it as
            // a throw lets run end without a return value.
            throw sneakyThrow(t);
        }
    }

    /**
     * 在 {@link Runnable#run()} 中原样抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast a no-op, so the original throwable propagates unchanged
        // while T is inferred as an unchecked type.
        throw (T) thrown;
    }
}

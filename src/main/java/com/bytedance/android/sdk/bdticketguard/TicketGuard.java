/*
 * A single TicketGuard instance serves TicketGuardService, with its shared state in static
 * volatile fields that init fills and the ticket calls read. getProviderContent picks the headers
 * for a ticket request: the certificate if one is held, else the CSR. generateTicketData stores
 * any new certificate and the ticket's ts_sign in preferences under a key built from the ticket.
 * getConsumerHeaders later reads that ts_sign back and signs the ticket, a path and a timestamp
 * with the key pair. initParam must be set before keyStoreHelper, statusClient or
 * isKeyStoreEnabled run, because they dereference it, while log quietly does nothing without it.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;

/**
 * The ticket guard service: InitTask fills the key pair, CSR and certificate; the ticket calls
 * then ask for ticket headers, keep what the server answers and sign requests with the key.
 */
public final class TicketGuard implements TicketGuardService {
    /**
     * Also used as the lock when a new certificate is stored.
     */
    public static final TicketGuard INSTANCE = new TicketGuard();

    public static final String KEY_ALIAS = "bd_ticket_guard_key";
    public static final String KEY_SUBJECT = "CN=bd_ticket_guard";
    /** Keeps a ticket's ts_sign under this prefix plus the ticket, for signing after a restart. */
    public static final String TS_SIGN_PREF = "sp_ts_sign_";

    public static volatile TicketGuardInitParam initParam;
    /** Raw element type: callbacks come in as Function1<? super Boolean, Unit>. */
    @SuppressWarnings("rawtypes")
    public static final List<Function1> callbacks = new CopyOnWriteArrayList<>();
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static volatile String csr;
    /** The issued certificate, DER in Base64, as sp_key_cert keeps it. */
    public static volatile String certificate;
    public static volatile boolean initResult;
    public static volatile boolean initFinished;

    private KeyStoreHelper keyStoreHelper;

    private TicketGuard() {
    }

    public TicketGuardInitParam getInitParam() {
        return initParam;
    }

    /**
     * Messages are dropped when initParam is not yet set.
     */
    public void log(String msg) {
        TicketGuardInitParam param = initParam;
        if (param != null) {
            param.getLogger().log("TicketGuard", msg);
        }
    }

    /** Only the app's main process keeps keys; the others ask it through TicketGuardProvider. */
    public boolean isKeyStoreEnabled() {
        Context context = initParam.getContext();
        // On API levels below 28, processName gives null when no running process matches this pid,
        // and then the check is false.
        return context.getPackageName().equals(processName(context));
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Synchronized so only one KeyStoreHelper is ever created; it is built from the application
     * context with the fixed alias and subject.
     */
    public synchronized KeyStoreHelper keyStoreHelper() {
        if (keyStoreHelper == null) {
            keyStoreHelper = new KeyStoreHelper(initParam.getContext().getApplicationContext(), KEY_ALIAS, KEY_SUBJECT);
        }
        return keyStoreHelper;
    }

    public SharedPreferences preferences() {
        return keyStoreHelper().preferences;
    }

    /**
     * A new client is made on each call, over the application context.
     */
    public StatusClient statusClient() {
        return new StatusClient(initParam.getContext().getApplicationContext());
    }

    /**
     * The headers that ask for a ticket: the certificate once one is held (requestCert "cert"),
     * else the CSR (requestCert "csr"); neither gives null headers.
     */
    @Override
    public ProviderContent getProviderContent() {
        // The volatile field is read once into a local, so the check and the header use the same
        // value even if another thread stores a new certificate.
        String cert = certificate;
        if (cert != null && cert.length() != 0) {
            return new ProviderContent("cert", List.of(new Pair<>(TicketGuardHeaders.CLIENT_CERT, cert)));
        }
        String request = csr;
        if (request == null || request.length() == 0) {
            log("getProviderContent, no csr and no cert");
            return new ProviderContent(null, null);
        }
        // The CSR is Base64-encoded from its bytes in the platform's default charset. NO_WRAP
        // keeps line breaks out of the header value.
        String encoded = Base64.encodeToString(request.getBytes(), Base64.NO_WRAP);
        return new ProviderContent("csr", List.of(new Pair<>(TicketGuardHeaders.CLIENT_CSR, encoded)));
    }

    /**
     * Keeps a newly issued certificate and the ticket's ts_sign from the server's answer; null
     * when it holds no ticket.
     */
    @Override
    public TicketData generateTicketData(ProviderRequest providerRequest, List<? extends Pair<String, String>> list) {
        String ticket = TicketGuardHeaders.find(list, TicketGuardHeaders.SERVER_TICKET);
        String tsSign = TicketGuardHeaders.find(list, TicketGuardHeaders.SERVER_TS_SIGN);
        // A ticket and a ts_sign are both required; without either, nothing is stored and no
        // certificate is kept.
        if (ticket == null || ticket.length() == 0 || tsSign == null || tsSign.length() == 0) {
            log("generateTicketData, no ticket for " + providerRequest.getUri());
            return null;
        }
        String cert = TicketGuardHeaders.find(list, TicketGuardHeaders.SERVER_CERT);
        // For ticket "t1" the key is "sp_ts_sign_t1", the same key that getConsumerHeaders reads
        // back.
        SharedPreferences.Editor editor = preferences().edit().putString(TS_SIGN_PREF + ticket, tsSign);
        if (cert != null && cert.length() != 0) {
            synchronized (INSTANCE) {
                certificate = cert;
                editor.putString("sp_key_cert", cert);
            }
        }
        // apply writes to disk in the background, but the preferences object returns the new
        // values at once, so a sign call right after finds the ts_sign.
        editor.apply();
        return new TicketData(providerRequest.getType(), ticket, tsSign, cert);
    }

    /**
     * Signs the ticket, the client data (a request path) and the time with the key pair.
     */
    @Override
    public List<Pair<String, String>> getConsumerHeaders(ConsumerRequest consumerRequest) throws JSONException {
        long start = System.currentTimeMillis();
        String path = consumerRequest.getClientData();
        KeyPair keyPair = keyStoreHelper().keyPair;
        // A ticket that was never stored through generateTicketData gives null here, which is
        // reported as "unknown ticket".
        String tsSign = preferences().getString(TS_SIGN_PREF + consumerRequest.getTicketKey(), null);
        if (keyPair == null || tsSign == null) {
            TicketGuardReporter.reportSignEvent(-1, keyPair == null ? "no key pair" : "unknown ticket",
                    System.currentTimeMillis() - start, 1, path);
            return null;
        }
        try {
            // The timestamp is in seconds. The same string is both signed and sent as a header, so
            // the receiver can rebuild the signed content.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            // signedContent combines the ticket, the path and the timestamp; the bytes are taken
            // in the platform's default charset.
            signature.update(TicketGuardHeaders.signedContent(consumerRequest.getTicketKey(), path, timestamp).getBytes());
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<>(TicketGuardHeaders.TS_SIGN, tsSign));
            headers.add(new Pair<>(TicketGuardHeaders.TIMESTAMP, timestamp));
            headers.add(new Pair<>(TicketGuardHeaders.SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
            TicketGuardReporter.reportSignEvent(0, null, System.currentTimeMillis() - start, 1, path);
            return headers;
        } catch (Exception e) {
            log("sign failed, e=" + Log.getStackTraceString(e));
            TicketGuardReporter.reportSignEvent(-1, TicketGuardReporter.INSTANCE.stackTraceToString(e),
                    System.currentTimeMillis() - start, 1, path);
            return null;
        }
    }
}

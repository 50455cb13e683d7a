package com.bytedance.sdk.open.aweme.openticket;

import android.app.Application;

import com.bytedance.android.sdk.bdticketguard.TicketGuard;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.tordarel.fmate.stubs.AndroidKeyStoreProvider;
import com.tordarel.fmate.stubs.OpenPlatformServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK the way an app does: the device key store and the server stand-ins, the SDK
 * context, the app's host ticket service and the SDK's ticket service, then the ticket guard.
 */
public final class SdkFixture {
    public static final String CLIENT_KEY = "ck_test";
    public static final String HOST_OPEN_ID = "open_host";

    public static OpenPlatformServer server;

    /** The app's side: it asks the platform (here, its stand-in) for codes. */
    public static final OpenHostTicketService HOST = new OpenHostTicketService() {
        public void requestClientCode(String clientKey, OpenCallback<String> callback) {
            callback.onSuccess(server.issueClientCode(clientKey));
        }

        public void requestAccessCode(String clientKey, String openId, OpenCallback<String> callback) {
            callback.onSuccess(server.issueAccessCode(clientKey, openId));
        }
    };

    private SdkFixture() {
    }

    public static synchronized Application start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            AndroidKeyStoreProvider.install();
            server = OpenPlatformServer.start();
            DouYinSdkContext.inst().init(app, CLIENT_KEY);
            OpenSdkTicketServiceImpl sdk = new OpenSdkTicketServiceImpl();
            OpenServiceManager.getInst().registerService(OpenSdkTicketService.class, sdk);
            sdk.initTicketGuard(app);
            for (int i = 0; i < 200 && !TicketGuard.initFinished; i++) {
                Thread.sleep(50);
            }
        }
        OpenServiceManager.getInst().registerService(OpenHostTicketService.class, HOST);
        return app;
    }

    /** Collects what an OpenCallback gets: the data, or "fail code msg". */
    public static final class Result<T> implements OpenCallback<T> {
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        public void onSuccess(T data) {
            answers.add(new Object[]{data});
        }

        public void onFail(int errCode, String errMsg) {
            answers.add("fail " + errCode + " " + errMsg);
        }

        /** The data of a success; fails the test otherwise. */
        @SuppressWarnings("unchecked")
        public T data() throws InterruptedException {
            Object answer = answers.poll(30, TimeUnit.SECONDS);
            if (!(answer instanceof Object[])) {
                throw new AssertionError("expected success, got " + answer);
            }
            return (T) ((Object[]) answer)[0];
        }

        /** The "fail code msg" of a failure, or what came instead. */
        public String failure() throws InterruptedException {
            return String.valueOf(answers.poll(30, TimeUnit.SECONDS));
        }
    }

    public static Map<String, String> lowerCase(List<Pair<String, String>> headers) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> header : headers) {
            map.put(header.first.toLowerCase(), header.second);
        }
        return map;
    }
}

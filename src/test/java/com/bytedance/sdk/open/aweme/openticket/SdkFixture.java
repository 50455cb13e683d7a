package com.bytedance.sdk.open.aweme.openticket;

import android.app.Application;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.tordarel.fmate.example.Example;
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
 * Starts the SDK the way the example's host app does, for the ticket and profile tests.
 */
public final class SdkFixture {
    public static final String CLIENT_KEY = Example.CLIENT_KEY;
    public static final String HOST_OPEN_ID = Example.HOST_OPEN_ID;

    public static OpenPlatformServer server;

    private SdkFixture() {
    }

    /** Starts the SDK as the example's host app does; the host ticket service is handed in anew. */
    public static synchronized Application start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = OpenPlatformServer.start();
            Example.startSdk(app, server);
        }
        OpenServiceManager.getInst().registerService(OpenHostTicketService.class, Example.hostTicketService(server));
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

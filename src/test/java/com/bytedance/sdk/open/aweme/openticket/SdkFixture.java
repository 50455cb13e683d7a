/*
 * Shared setup for the ticket and profile tests: it starts the stub server and the SDK once per
 * process, then registers the host ticket service again on every call. Because start is
 * synchronized and server is static, later calls reuse the same server and SDK state.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.app.Application;

import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.tordarel.fmate.example.Example;
import com.tordarel.fmate.stubs.OpenPlatformServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // Registered again on every call, because TicketJobsTest registers null for this service
        // and later tests need it back.
        OpenServiceManager.getInst().registerService(OpenHostTicketService.class, Example.hostTicketService(server));
        return app;
    }

    public static Map<String, String> lowerCase(List<Pair<String, String>> headers) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> header : headers) {
            // Names are lowered; a later duplicate header overwrites an earlier one.
            map.put(header.first.toLowerCase(), header.second);
        }
        return map;
    }
}

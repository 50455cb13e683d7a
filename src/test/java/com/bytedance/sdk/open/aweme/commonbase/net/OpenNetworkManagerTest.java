/*
 * Tests OpenNetworkManager's interceptor chain and the fallback of OpenSettingsManager.getConfig.
 * Two interceptors are registered once in a static block and stay for the whole process. Both act
 * only on requests carrying MARK and pass all others on unchanged. The first copies the request
 * with an added header. The second records what it saw, then either answers 200 itself, so no
 * network call is made, or throws OpenException. execute turns that exception into an unsuccessful
 * response carrying its code and message.
 */
package com.bytedance.sdk.open.aweme.commonbase.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenException;
import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;
import com.bytedance.sdk.open.aweme.core.net.OpenNetHeaders;
import com.bytedance.sdk.open.aweme.core.net.OpenResponseBody;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenNetworkManagerTest {

    /** Interceptors stay registered for the whole run, so these act only on requests marked for them. */
    static final String MARK = "x-base-test";
    /**
     * Records the order in which the marked request reached the interceptors; the first test
     * clears it before use.
     */
    static final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    static {
        OpenNetworkManager.registerHandler(chain -> {
            OpenHostRequest request = chain.request();
            if (request.getHeaders().containsKey(MARK)) {
                seen.add("first");
                // Builder(request) copies the request, so the added header travels on to the next
                // interceptor.
                request = new OpenHostRequest.Builder(request).addHeader("added-by-first", "yes").build();
            }
            return chain.proceed(request);
        });
        OpenNetworkManager.registerHandler(chain -> {
            OpenHostRequest request = chain.request();
            String mark = request.getHeaders().get(MARK);
            if (mark == null) {
                return chain.proceed(request);
            }
            seen.add("second saw " + request.getHeaders().get("added-by-first"));
            if (mark.equals("fail")) {
                throw new OpenException(40004, "refused");
            }
            // Returning without calling proceed ends the chain here, so the request never reaches
            // the network.
            return new OpenHostResponse(200, "OK", null, new OpenNetHeaders(new ArrayList<>()), new OpenResponseBody("{}"));
        });
    }

    @Test
    public void interceptorsRunInRegistrationOrderAndAnOpenExceptionFailsTheCall() {
        Context context = RuntimeEnvironment.getApplication();
        OpenNetworkManager manager = OpenNetworkManager.getInstance(context);
        seen.clear();
        OpenHostResponse ok = manager.execute(new OpenHostRequest.Builder("https://open.example/x").addHeader(MARK, "pass").build());
        assertTrue(ok.isSuccessful());
        // The entry second saw yes proves the first interceptor ran before the second and that its
        // header was kept.
        assertEquals(List.of("first", "second saw yes"), seen);

        OpenHostResponse failed = manager.execute(new OpenHostRequest.Builder("https://open.example/x").addHeader(MARK, "fail").build());
        assertFalse(failed.isSuccessful());
        assertEquals(40004, failed.code);
        assertEquals("refused", failed.message);
        assertTrue(failed.throwable instanceof OpenException);
        assertNull(failed.body);
    }

    @Test
    public void settingsFallBackToTheDefaultWhenAbsentOrUnreadable() {
        Context context = RuntimeEnvironment.getApplication();
        // Settings are read after the SDK context is set up with client key ck.
        DouYinSdkContext.inst().init(context, "ck");
        OpenSettingsManager settings = OpenSettingsManager.getInstance();
        Integer fallback = 7;
        // assertSame shows that the very fallback object is returned.
        assertSame(fallback, settings.getConfig("no_such_setting", Integer.class, fallback));
        // Values are written straight into the settings preferences: one that is not JSON and one
        // that parses as an Integer.
        context.getSharedPreferences(OpenSettingsManager.SP_NAME, 0).edit()
                .putString("bad_setting", "{not json").putString("good_setting", "42").commit();
        // An unreadable value falls back instead of throwing.
        assertSame(fallback, settings.getConfig("bad_setting", Integer.class, fallback));
        assertEquals(Integer.valueOf(42), settings.getConfig("good_setting", Integer.class, fallback));
    }
}

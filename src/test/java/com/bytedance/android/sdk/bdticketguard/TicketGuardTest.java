/*
 * Runs TicketGuard's init through TicketGuardFramework.initWithCallback under Robolectric, with a
 * stub keystore provider and a monitor that records every event with its params. It then checks
 * keys, certificates and tickets against a stub server. init() resets the started flag, waits for
 * the callback and clears stored callbacks, so one test can init more than once. Events stay in
 * static lists shared by all tests, and event() returns the params of the first event with a given
 * name. Tests therefore clear the lists before a run they want to inspect alone. They also write
 * TicketGuard's static fields directly to set up or check state.
 */
package com.bytedance.android.sdk.bdticketguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.tordarel.fmate.stubs.AndroidKeyStoreProvider;
import com.tordarel.fmate.stubs.TicketGuardServerSide;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TicketGuardTest {
    // Static: the reporter keeps the first monitor it is given for the life of the process.
    static final List<String> events = new ArrayList<>();
    /**
     * Parallel to events: index i holds the params of event i, and both lists are written under
     * the events lock.
     */
    static final List<JSONObject> eventParams = new ArrayList<>();
    /**
     * The init callback may run on another thread, so its result is handed over through this
     * queue.
     */
    final BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
    Application app;

    final TicketGuardInitParam param = new TicketGuardInitParam() {
        public ILogger getLogger() {
            return (tag, message) -> { };
        }

        public IMonitor getMonitor() {
            return (event, params) -> {
                // Locking on events keeps the two lists the same length when events arrive from
                // several threads.
                synchronized (events) {
                    events.add(event);
                    eventParams.add(params);
                }
            };
        }

        public Context getContext() {
            // Returns the app that setUp stored, because the field is read at call time rather
            // than when param is built.
            return app;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        // Every test starts with no stored keys, so the first init generates one.
        AndroidKeyStoreProvider.forgetAll();
    }

    boolean init() throws InterruptedException {
        // Resetting started lets initWithCallback run init again, which the key test does twice.
        TicketGuard.started.set(false);
        TicketGuardFramework.initWithCallback(param, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        // Waits up to 20 seconds; a null result means no callback came.
        Boolean result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("init never called back", result);
        // Cleared so that the next init starts with no callback left over from this one.
        TicketGuard.callbacks.clear();
        return result;
    }

    JSONObject event(String name) {
        synchronized (events) {
            // indexOf finds the first event of that name, so an earlier run's event hides a later
            // one until the lists are cleared.
            int i = events.indexOf(name);
            return i < 0 ? null : eventParams.get(i);
        }
    }

    @Test
    public void mainProcessGeneratesThenLoadsTheKeyAndDropsAForeignCertificate() throws Exception {
        assertTrue(init());
        assertTrue(TicketGuard.csr.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
        // is_first_generate is 1 because setUp removed all keys before this first init.
        assertEquals(1, event("bd_ticket_guard_get_private_key").getInt("is_first_generate"));
        assertNotNull(event("bd_ticket_guard_get_public_key"));
        assertEquals(0, event("bd_ticket_guard_get_csr").getInt("error_code"));
        assertEquals(0, event("bd_ticket_guard_get_key_level").getInt("error_code"));
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        assertTrue(store.containsAlias(TicketGuard.KEY_ALIAS));

        // A certificate of another key is kept from before: the second run must clear it.
        KeyPairGenerator other = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        // A second EC key under the alias other gives a valid certificate that does not belong to
        // the guard's key.
        other.initialize(new KeyGenParameterSpec.Builder("other", KeyProperties.PURPOSE_SIGN).build());
        other.generateKeyPair();
        String foreign = Base64.encodeToString(store.getCertificate("other").getEncoded(), Base64.NO_WRAP);
        TicketGuard.INSTANCE.preferences().edit().putString("sp_key_cert", foreign).commit();
        // Dropping the cached pair makes the next init load the key from the keystore, which leads
        // to the 0 below.
        TicketGuard.INSTANCE.keyStoreHelper().keyPair = null;
        // Cleared so that event() below sees only the second init.
        events.clear();
        eventParams.clear();

        assertTrue(init());
        // The second run loads the existing key and reports no public key event. It flags the
        // mismatch and removes the stored certificate from memory and preferences.
        assertEquals(0, event("bd_ticket_guard_get_private_key").getInt("is_first_generate"));
        assertNull(event("bd_ticket_guard_get_public_key"));
        assertNotNull(event("bd_ticket_guard_key_cert_not_match"));
        assertNull(TicketGuard.certificate);
        assertNull(TicketGuard.INSTANCE.preferences().getString("sp_key_cert", null));
    }

    @Test
    public void anotherProcessPollsTheProviderForTheMainProcessResult() throws Exception {
        // A process name with a suffix after the package name marks this as a secondary process.
        ShadowApplication.setProcessName(app.getPackageName() + ":remote");
        TicketGuard.initFinished = false;
        TicketGuard.initResult = false;
        TicketGuard.csr = null;
        // Plays the main process: after 700 ms it writes initResult and then initFinished, so init
        // has to keep waiting until then.
        new Thread(() -> {
            try {
                Thread.sleep(700);
            } catch (InterruptedException ignored) {
            }
            // The main process finishes its own init.
            TicketGuard.initResult = true;
            TicketGuard.initFinished = true;
        }).start();
        assertTrue(init());
        // csr stays as reset above, since a secondary process does no key work.
        assertNull("no key work outside the main process", TicketGuard.csr);
    }

    static Map<String, String> lowerCase(List<? extends Pair<String, String>> headers) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> header : headers) {
            // Names are lowered so lookups ignore case; a later header with the same name
            // overwrites an earlier one.
            map.put(header.first.toLowerCase(), header.second);
        }
        return map;
    }

    static List<Pair<String, String>> pairs(Map<String, String> headers) {
        List<Pair<String, String>> list = new ArrayList<>();
        // The order follows the map's iteration order, which a HashMap does not fix.
        headers.forEach((name, value) -> list.add(new Pair<>(name, value)));
        return list;
    }

    @Test
    public void aTicketRoundSignsHeadersTheServerVerifies() throws Exception {
        assertTrue(init());
        TicketGuardServerSide server = new TicketGuardServerSide();
        TicketGuard guard = TicketGuard.INSTANCE;
        // With no certificate held, the provider content asks for one with request cert csr.
        ProviderContent content = guard.getProviderContent();
        assertEquals("csr", content.getRequestCert());
        Map<String, String> answer = server.issueTicket(lowerCase(content.getHeaders()));

        ProviderRequest request = new ProviderRequest() {
            public long getDuration() { return 0; }
            public String getExtra() { return content.getRequestCert(); }
            public String getType() { return "open_sdk_get_client_ticket"; }
            public String getUri() { return "/passport/open/get_client_ticket/"; }
        };
        // The answer headers are passed as pairs, and the cert that comes back is also stored in
        // TicketGuard.certificate and in preferences.
        TicketData data = guard.generateTicketData(request, pairs(answer));
        assertEquals("open_sdk_get_client_ticket", data.getType());
        assertNotNull(data.getCert());
        assertEquals(data.getCert(), TicketGuard.certificate);
        assertEquals(data.getCert(), guard.preferences().getString("sp_key_cert", null));

        // The signature is bound to the path passed as client data. The server accepts it for that
        // path only, and an unknown ticket key gives null headers.
        List<Pair<String, String>> signed = guard.getConsumerHeaders(consumer(data.getTicket(), "/api/thing/"));
        assertEquals(data.getTicket(), server.verify(lowerCase(signed), "/api/thing/"));
        assertNull(server.verify(lowerCase(signed), "/api/other/"));
        assertNull(guard.getConsumerHeaders(consumer("tk_unknown", "/api/thing/")));
        assertEquals(0, event("bd_ticket_guard_sign_client_data").getInt("error_code"));

        // With a certificate held, the next request sends it and gets no new one.
        ProviderContent again = guard.getProviderContent();
        assertEquals("cert", again.getRequestCert());
        Map<String, String> second = server.issueTicket(lowerCase(again.getHeaders()));
        assertFalse(second.containsKey(TicketGuardHeaders.SERVER_CERT));
        // An empty answer list gives no ticket data.
        assertNull(guard.generateTicketData(request, new ArrayList<>()));
    }

    /**
     * The client data is the request path, which is what the server checks the signature against.
     */
    static ConsumerRequest consumer(String ticket, String path) {
        return new ConsumerRequest() {
            public String getClientData() { return path; }
            public String getTicketKey() { return ticket; }
        };
    }
}

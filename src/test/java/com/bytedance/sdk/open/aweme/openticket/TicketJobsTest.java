/*
 * Tests DouYinTicketApi and the ticket interceptor against the stub server from SdkFixture. That
 * server is shared with the other tests, so each test removes the tickets it needs fresh. Client
 * tickets are keyed by client key, and access tickets by client key and open id. The tests cover
 * fetching, storing, reuse while valid, renewal after expiry, removal and error codes. They also
 * cover nested requests made from a callback, signed headers the server verifies per path, and
 * requests the interceptor signs, with one retry after a ticket error.
 */
package com.bytedance.sdk.open.aweme.openticket;

import static com.bytedance.sdk.open.aweme.openticket.SdkFixture.CLIENT_KEY;
import static com.bytedance.sdk.open.aweme.openticket.SdkFixture.lowerCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.bytedance.sdk.open.aweme.commonbase.net.OpenNetworkManager;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.tordarel.fmate.example.Example;
import com.tordarel.fmate.stubs.OpenPlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {
    static final String OPEN_ID = "open_user_1";
    static final String PATH = "/api/douyin/v1/some/call/";
    Application app;
    DouYinTicketApi api;

    @Before
    public void setUp() throws Exception {
        app = SdkFixture.start();
        api = OpenApiFactoryManager.getInst().getApi(DouYinTicketApi.class);
    }

    String clientTicket() throws Exception {
        Example.Answer<String> result = new Example.Answer<>();
        api.fetchClientCode(CLIENT_KEY, result);
        return result.get();
    }

    AccessTicketData accessTicket() throws Exception {
        Example.Answer<AccessTicketData> result = new Example.Answer<>();
        api.fetchAccessTicket(CLIENT_KEY, OPEN_ID, result);
        return result.get();
    }

    @Test
    public void clientTicketIsFetchedStoredAndDropped() throws Exception {
        // Removed first so that the next call really fetches.
        api.removeClientTicket(CLIENT_KEY);
        String ticket = clientTicket();
        assertTrue(ticket.startsWith("tk_"));
        assertEquals(ticket, api.getClientTicket(CLIENT_KEY));
        // Getting the same ticket back means the stored one was used.
        assertEquals("a stored ticket is served without a new fetch", ticket, clientTicket());
        api.removeClientTicket(CLIENT_KEY);
        // After removal the client ticket reads as an empty string, while a removed access ticket
        // reads as null.
        assertEquals("", api.getClientTicket(CLIENT_KEY));

        Example.Answer<String> empty = new Example.Answer<>();
        api.fetchClientCode("", empty);
        assertTrue(empty.failure().startsWith("40004"));

        // With no host ticket service the fetch fails with 40003; SdkFixture.start registers it
        // again before the next test.
        OpenServiceManager.getInst().registerService(OpenHostTicketService.class, null);
        Example.Answer<String> noHost = new Example.Answer<>();
        api.fetchClientCode(CLIENT_KEY, noHost);
        assertTrue(noHost.failure().startsWith("40003"));
    }

    @Test
    public void accessTicketIsFetchedStoredRenewedAndDropped() throws Exception {
        AccessTicketData data = accessTicket();
        // getExpireTime holds the lifetime in seconds as the server sent it.
        assertEquals(OpenPlatformServer.ACCESS_TICKET_SECONDS, data.getExpireTime());
        assertTrue(data.isValid());
        assertEquals(data.getTicket(), api.getAccessTicket(CLIENT_KEY, OPEN_ID).getTicket());
        assertEquals("a valid stored ticket is served", data.getTicket(), accessTicket().getTicket());

        // A ticket fetched two hours and a minute ago has expired: the next call fetches anew.
        long longAgo = System.currentTimeMillis() / 1000 - OpenPlatformServer.ACCESS_TICKET_SECONDS - 60;
        // Overwrites the stored entry with the same ticket and lifetime, so only the old fetch
        // time makes it expired.
        TicketManager.getInstance().saveAccessTicket(
                new AccessTicketData(CLIENT_KEY, OPEN_ID, data.getTicket(), data.getExpireTime(), longAgo));
        AccessTicketData renewed = accessTicket();
        assertNotEquals(data.getTicket(), renewed.getTicket());

        api.removeAccessTicket(CLIENT_KEY, OPEN_ID);
        assertNull(api.getAccessTicket(CLIENT_KEY, OPEN_ID));

        Example.Answer<AccessTicketData> empty = new Example.Answer<>();
        api.fetchAccessTicket(CLIENT_KEY, "", empty);
        assertTrue(empty.failure().startsWith("40004"));
    }

    /** Records what it is answered; the first answer runs then. */
    static <T> OpenCallback<T> recording(List<Object> answers, Runnable onFirstAnswer) {
        return new OpenCallback<T>() {
            public void onSuccess(T data) {
                answers.add(data);
                if (answers.size() == 1 && onFirstAnswer != null) {
                    onFirstAnswer.run();
                }
            }

            public void onFail(int code, String message) {
                answers.add(code + " " + message);
            }
        };
    }

    @Test
    public void aCallerArrivingWhileAnswersAreDeliveredIsAnsweredOnce() {
        // The first caller's answer makes a second request for the same key: each gets one answer.
        List<Object> client = new ArrayList<>();
        // The inner request starts inside the first caller's success callback. Exactly two answers
        // show that neither caller was answered twice or dropped.
        ClientTicketRequestTask.Companion.fetchClientTicket(CLIENT_KEY, recording(client,
                () -> ClientTicketRequestTask.Companion.fetchClientTicket(CLIENT_KEY, recording(client, null))));
        assertEquals(2, client.size());
        assertTrue(String.valueOf(client.get(1)).startsWith("tk_"));

        List<Object> access = new ArrayList<>();
        AccessTicketFetcher.Companion.request(CLIENT_KEY, OPEN_ID, recording(access,
                () -> AccessTicketFetcher.Companion.request(CLIENT_KEY, OPEN_ID, recording(access, null))));
        assertEquals(2, access.size());
        assertTrue(access.get(1) instanceof AccessTicketData);
    }

    String verifiedTicket(List<Pair<String, String>> headers, String path) {
        // Returns the ticket the server recovers from the signed headers for that path, or null if
        // they do not verify.
        return SdkFixture.server.ticketGuard.verify(lowerCase(headers), path);
    }

    @Test
    public void signedHeadersVerifyAtTheServer() throws Exception {
        // Both tickets are removed so that the header calls have to fetch them first.
        api.removeClientTicket(CLIENT_KEY);
        api.removeAccessTicket(CLIENT_KEY, OPEN_ID);

        OpenResult<List<Pair<String, String>>> auth = api.getAuthHeadersResult(CLIENT_KEY, PATH);
        // getMsg gives the failure text shown if this assert fails.
        assertTrue(auth.getMsg(), auth.isSuccess());
        String clientTicket = api.getClientTicket(CLIENT_KEY);
        assertEquals(clientTicket, verifiedTicket(auth.getData(), PATH));
        assertEquals(clientTicket, verifiedTicket(api.getAuthHeaders(CLIENT_KEY, PATH), PATH));
        // Headers signed for one path do not verify for another.
        assertNull(verifiedTicket(auth.getData(), "/api/another/path/"));

        OpenResult<List<Pair<String, String>>> signed = api.getSignedHeadersResult(CLIENT_KEY, OPEN_ID, PATH);
        assertTrue(signed.getMsg(), signed.isSuccess());
        String accessTicket = api.getAccessTicket(CLIENT_KEY, OPEN_ID).getTicket();
        assertEquals(accessTicket, verifiedTicket(signed.getData(), PATH));
        // getSignedHeaders signs with a ticket passed in directly, without looking it up by open
        // id.
        assertEquals(accessTicket, verifiedTicket(api.getSignedHeaders(accessTicket, PATH), PATH));
        // An empty open id fails with 40004.
        assertEquals(40004, api.getSignedHeadersResult(CLIENT_KEY, "", PATH).getErrCode());
    }

    /**
     * Builds a request to the server's ticket check path. The interceptor picks a ticket from
     * useTicketType and signs with it; the owner asserts show that type 4 uses the client ticket
     * and type 2 the access ticket for openId.
     */
    JSONObject check(int useTicketType, String openId) {
        OpenHostRequest request = new OpenHostRequest.Builder("https://open-client.douyin.com" + OpenPlatformServer.TICKET_CHECK_PATH)
                .setClientKey(CLIENT_KEY).setOpenId(openId).setUseTicketType(useTicketType).build();
        OpenHostResponse response = OpenNetworkManager.getInstance(app).execute(request);
        assertTrue(String.valueOf(response), response.isSuccessful());
        return response.body.jsonBody();
    }

    @Test
    public void interceptorSignsRequestsAndRetriesOnceWithANewTicket() throws Exception {
        JSONObject client = check(4, null);
        assertEquals(0, client.getInt("err_no"));
        assertEquals(CLIENT_KEY, client.getJSONObject("data").getString("owner"));
        JSONObject user = check(2, OPEN_ID);
        assertEquals(0, user.getInt("err_no"));
        assertEquals(CLIENT_KEY + "|" + OPEN_ID, user.getJSONObject("data").getString("owner"));

        String oldClient = api.getClientTicket(CLIENT_KEY);
        int before = SdkFixture.server.ticketChecks();
        // The server fails its next check once with this code. ticketChecks rising by two shows
        // one failed check plus one retry, for which a new client ticket was fetched.
        SdkFixture.server.failNextTicketCheck(28001003);
        assertEquals(0, check(4, null).getInt("err_no"));
        assertEquals(before + 2, SdkFixture.server.ticketChecks());
        assertNotEquals(oldClient, api.getClientTicket(CLIENT_KEY));

        String oldAccess = api.getAccessTicket(CLIENT_KEY, OPEN_ID).getTicket();
        // The same happens for the access ticket with 28001008; the count is now four above
        // before.
        SdkFixture.server.failNextTicketCheck(28001008);
        assertEquals(0, check(2, OPEN_ID).getInt("err_no"));
        assertEquals(before + 4, SdkFixture.server.ticketChecks());
        assertNotEquals(oldAccess, api.getAccessTicket(CLIENT_KEY, OPEN_ID).getTicket());

        // Without a ticket to sign with, the request is not sent.
        OpenHostResponse refused = OpenNetworkManager.getInstance(app).execute(
                new OpenHostRequest.Builder("https://open-client.douyin.com" + OpenPlatformServer.TICKET_CHECK_PATH)
                        .setClientKey(CLIENT_KEY).setUseTicketType(2).build());
        assertEquals(40004, refused.code);
    }
}

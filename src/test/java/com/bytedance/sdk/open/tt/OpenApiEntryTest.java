/*
 * Drives DouYinOpenBaseApiImpl under Robolectric against host apps that the test installs, and
 * checks which host activity each call starts, what extras it carries, how answers are read back
 * and which timeline events get logged. setUp registers a host config and a timeline config
 * through Example.setting, installs the main and Lite hosts, and builds a fresh activity and API
 * object for each test. Calls launch host activities on that activity, and started pops them in
 * launch order. handleIntent turns an Intent back into a request or response and hands it to a
 * Recorder. Timeline events are read back from Robolectric's log under the OpenEvent tag.
 */
package com.bytedance.sdk.open.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.tordarel.fmate.example.Example.hostConfig;
import static com.tordarel.fmate.example.Example.installHostApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.sdk.open.aweme.CommonConstants.InvokeStrategy;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenTimePoint;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.sdk.open.douyin.ui.DouYinWebAuthorizeActivity;
import com.tordarel.fmate.example.Example;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OpenApiEntryTest {
    /**
     * All three configured hosts name MAIN_CERT, so a host matches only when it is installed with
     * the same bytes.
     */
    static final byte[] MAIN_CERT = "main host signing certificate".getBytes();
    static final byte[] LITE_CERT = "lite host signing certificate".getBytes();

    Application app;
    Activity activity;
    DouYinOpenBaseApiImpl api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the same client key the API object is built with, and started asserts that it
        // arrives as the client-key extra.
        DouYinSdkContext.inst().init(app, "ck_test");
        // Three hosts are configured but only two are installed below; com.host.hotsoon never is,
        // and the hotsoon-only cases rely on that.
        JSONObject config = new JSONObject().put("open_app_config_list", new JSONArray()
                .put(hostConfig("douyin", "com.host.main", 1, MAIN_CERT, 0))
                .put(hostConfig("douyinLite", "com.host.lite", 2, MAIN_CERT, 3))
                .put(hostConfig("dyhts", "com.host.hotsoon", 3, MAIN_CERT, 0)));
        // Asks for one custom duration, develop_to_host, measured from stage sdk_develop_call_api
        // to sdk_call_host_app; the timeline test checks that it shows up on the host-call event.
        JSONObject timeline = new JSONObject().put("custom_duration_stage", new JSONArray().put(new JSONObject()
                .put("param_key", "develop_to_host").put("start", "sdk_develop_call_api").put("end", "sdk_call_host_app")));
        Example.setting(app, "open_douyin_config", config);
        Example.setting(app, "open_timeline_config", timeline);
        installHostApp(app, "com.host.main", 5, MAIN_CERT);
        installHostApp(app, "com.host.lite", 2, LITE_CERT);
        // Calls are launched from this activity, so its shadow holds the started intents that
        // started and the tests read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new DouYinOpenBaseApiImpl(activity, "ck_test");
    }

    /** The host activity the last call started, with the request's extras. */
    Intent started(String pkg, String activityName) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch
        // and must come in the order the API launched them; if no launch is left, the null intent
        // throws NullPointerException on getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The expected component is the package plus the activity name: com.host.main and
        // AuthActivity give com.host.main.AuthActivity.
        assertEquals(new ComponentName(pkg, pkg + "." + activityName), intent.getComponent());
        assertEquals("ck_test", intent.getStringExtra(BaseReq.KEY_CLIENT_KEY));
        // The caller-entry extra names this app's own entry activity, and the web page's redirect
        // in the authorize test goes to the same class.
        assertEquals(app.getPackageName() + ".douyinapi.DouYinEntryActivity", intent.getStringExtra(BaseReq.KEY_CALLER_ENTRY));
        return intent;
    }

    @Test
    public void authorizeGoesToAQualifyingHostElseToTheWebPage() throws Exception {
        Authorization.Request req = new Authorization.Request();
        req.scope = "user_info";
        req.state = "s1";
        // With AUTO the main host is chosen, because it is installed and its certificate matches
        // the configured one.
        assertTrue(api.authorize(req, InvokeStrategy.AUTO));
        Intent toHost = started("com.host.main", "AuthActivity");
        assertEquals(1, toHost.getIntExtra(BaseReq.KEY_TYPE, 0));
        assertEquals("user_info", toHost.getStringExtra(Authorization.Request.KEY_SCOPE));

        // The Lite host is signed with another certificate than configured, and hotsoon is not installed.
        assertTrue(api.authorize(req, InvokeStrategy.LITE_AND_HOTSOON));
        Intent toWeb = shadowOf(activity).getNextStartedActivity();
        assertEquals(DouYinWebAuthorizeActivity.class.getName(), toWeb.getComponent().getClassName());
        DouYinWebAuthorizeActivity page = Robolectric.buildActivity(DouYinWebAuthorizeActivity.class, toWeb).setup().get();
        // The page's WebView is read as the first child of the content view, and the URL it loaded
        // carries the client key as a query parameter.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("client_key=ck_test"));
        // The sign-in page itself is not run: play its redirect.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                DouYinWebAuthorizeActivity.REDIRECT_URL + "?code=code123&state=s1");
        // Handing the redirect URL to the page's WebViewClient makes the page start this app's
        // entry activity with the result.
        Intent toEntry = shadowOf(page).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".douyinapi.DouYinEntryActivity", toEntry.getComponent().getClassName());
        Recorder recorder = new Recorder();
        // handleIntent reads the entry intent as an Authorization.Response and passes it to the
        // recorder's onResp; the code and state come from the redirect's query string.
        assertTrue(api.handleIntent(toEntry, recorder));
        Authorization.Response answer = (Authorization.Response) recorder.responses.get(0);
        assertEquals("code123", answer.authCode);
        assertEquals("s1", answer.state);
    }

    @Test
    public void shareContactRecordAndAbilityGoToTheHostTheStrategyPicks() {
        Share.Request share = new Share.Request();
        assertTrue(api.share(share, InvokeStrategy.AUTO));
        // A share carries type extra 3, where authorization carried 1.
        assertEquals(3, started("com.host.main", "ShareActivity").getIntExtra(BaseReq.KEY_TYPE, 0));
        share.requireApi = 9;
        // The same request object is reused after raising requireApi, so only the API requirement
        // differs between the two calls.
        assertFalse("no host serves API 9", api.share(share, InvokeStrategy.AUTO));

        assertTrue(api.shareToContact(new ShareToContact.Request(), InvokeStrategy.DOUYIN_ONLY));
        started("com.host.main", "ContactActivity");
        assertFalse("the Lite host has contact sharing closed", api.shareToContact(null, InvokeStrategy.LITE_ONLY));

        assertTrue(api.openRecord(new OpenRecord.Request(), InvokeStrategy.LITE_ONLY));
        started("com.host.lite", "CameraActivity");
        assertFalse("hotsoon is not installed", api.openRecord(new OpenRecord.Request(), InvokeStrategy.HOTSOON_ONLY));

        CommonAbility.Request ability = new CommonAbility.Request();
        ability.abilityType = 3;
        assertFalse("ability 3 needs API 3, the Lite host has 2", api.commonAbility(ability, InvokeStrategy.LITE_ONLY));
        assertTrue(api.commonAbility(ability, InvokeStrategy.DOUYIN_ONLY));
        assertEquals(3, started("com.host.main", "AbilityActivity").getIntExtra(CommonAbility.KEY_ABILITY_TYPE, 0));
        // Every accepted call above was consumed by started, so nothing should be left; a refused
        // call that still launched something would fail here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apiSupportFollowsKindVersionStrategyAndSignature() {
        // The arguments are kind, API version and strategy, as the test name and the failure
        // messages give them.
        assertTrue(api.isApiSupported(1, 1, InvokeStrategy.DOUYIN_ONLY));
        assertFalse("wrong signature", api.isApiSupported(1, 1, InvokeStrategy.LITE_ONLY));
        assertTrue(api.isApiSupported(2, 2, InvokeStrategy.LITE_ONLY));
        assertFalse("ability closed", api.isApiSupported(3, 1, InvokeStrategy.LITE_ONLY));
        assertTrue(api.isApiSupported(4, 5, InvokeStrategy.AUTO));
        assertFalse("API too new", api.isApiSupported(5, 6, InvokeStrategy.AUTO));
        assertFalse("not installed", api.isApiSupported(2, 1, InvokeStrategy.HOTSOON_ONLY));
        assertFalse("no such kind", api.isApiSupported(6, 1, InvokeStrategy.AUTO));
    }

    /**
     * Keeps every callback that handleIntent makes, each list in arrival order, so tests can index
     * requests and responses separately.
     */
    static final class Recorder implements IApiEventHandler {
        final List<BaseReq> requests = new ArrayList<>();
        final List<BaseResp> responses = new ArrayList<>();
        final List<Intent> errors = new ArrayList<>();

        public void onReq(BaseReq req) {
            requests.add(req);
        }

        public void onResp(BaseResp resp) {
            responses.add(resp);
        }

        public void onErrorIntent(Intent intent) {
            errors.add(intent);
        }
    }

    /**
     * Serialises a request as a host would receive it, through toBundle into Intent extras, so
     * handleIntent can be tested without a host app.
     */
    static Intent intentOf(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return new Intent().putExtras(bundle);
    }

    static Intent intentOf(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent().putExtras(bundle);
    }

    @Test
    public void handleIntentReadsEachKindBack() {
        Recorder recorder = new Recorder();
        Authorization.Request auth = new Authorization.Request();
        auth.scope = "user_info";
        Share.Response shared = new Share.Response();
        shared.shareErrorCode = 20013;
        ShareToContact.Response contact = new ShareToContact.Response();
        contact.errorCode = -2;
        contact.errorMsg = "cancel";
        OpenRecord.Request record = new OpenRecord.Request();
        record.requireApi = 4;
        CommonAbility.Request ability = new CommonAbility.Request();
        ability.abilityType = 7;

        // Requests and responses go to separate lists: auth, record and ability land in requests
        // at 0, 1 and 2, while shared, contact and the aweme bundle land in responses at 0, 1 and
        // 2.
        assertTrue(api.handleIntent(intentOf(auth), recorder));
        assertTrue(api.handleIntent(intentOf(shared), recorder));
        assertTrue(api.handleIntent(intentOf(contact), recorder));
        assertTrue(api.handleIntent(intentOf(record), recorder));
        assertTrue(api.handleIntent(intentOf(ability), recorder));
        // Older hosts name the type under the aweme key.
        Bundle aweme = new Bundle();
        // Type 10 given only under the legacy key is read back as a CommonAbility.Response, the
        // third response asserted below.
        aweme.putInt("_aweme_open_sdk_params_type", 10);
        assertTrue(api.handleIntent(new Intent().putExtras(aweme), recorder));

        assertEquals("user_info", ((Authorization.Request) recorder.requests.get(0)).scope);
        assertEquals(4, ((OpenRecord.Request) recorder.requests.get(1)).requireApi);
        assertEquals(7, ((CommonAbility.Request) recorder.requests.get(2)).abilityType);
        assertEquals(20013, ((Share.Response) recorder.responses.get(0)).shareErrorCode);
        assertEquals("cancel", recorder.responses.get(1).errorMsg);
        assertTrue(recorder.responses.get(2) instanceof CommonAbility.Response);

        // An intent with no type extra makes handleIntent return false and pass that same Intent
        // object to onErrorIntent.
        Intent bare = new Intent();
        assertFalse(api.handleIntent(bare, recorder));
        assertSame(bare, recorder.errors.get(0));
    }

    /** The dysdk_call_timeline events logged so far, as their params. */
    static List<JSONObject> timeline() throws Exception {
        // Each matching message is the event name, a space, then the params as JSON; the prefix is
        // cut off and the rest parsed, and other messages under the tag are skipped.
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenEvent")) {
            if (item.msg.startsWith("dysdk_call_timeline ")) {
                events.add(new JSONObject(item.msg.substring("dysdk_call_timeline ".length())));
            }
        }
        return events;
    }

    @Test
    public void callsReportTheirTimelineAndCompleteOnce() throws Exception {
        // Clearing the log first makes the counts below cover only what this test triggers.
        ShadowLog.clear();
        assertTrue(api.share(new Share.Request(), InvokeStrategy.AUTO));
        List<JSONObject> events = timeline();
        // One share call logs two events: one at the SDK entry stage and one when the host is
        // called.
        assertEquals(2, events.size());
        assertEquals("sdk_develop_call_api", events.get(0).getString("current_stage"));
        JSONObject called = events.get(1);
        assertEquals("sdk_call_host_app", called.getString("current_stage"));
        assertEquals("sdk_develop_call_api,sdk_call_host_app", called.getString("stages"));
        assertEquals("share", called.getString("api_name"));
        assertEquals("douyin", called.getString("call_host_name"));
        assertTrue(called.has("sdk_duration"));
        // Only the two stages that bound develop_to_host have been reached, so it equals
        // sdk_duration.
        assertEquals(called.getLong("sdk_duration"), called.getLong("develop_to_host"));

        // The host answers with the request's timeline; completing it twice reports once.
        Share.Request sent = new Share.Request(started("com.host.main", "ShareActivity").getExtras());
        Share.Response answer = new Share.Response();
        answer.openExtraData = sent.openExtraData;
        // handleIntent completes the response's timeline and logs the third event.
        assertTrue(api.handleIntent(intentOf(answer), new Recorder()));
        // A copy rebuilt from the same extras is completed on its own: its first markComplete logs
        // the fourth event and the second adds nothing, giving 2 + 1 + 1 = 4.
        Share.Response again = new Share.Response(intentOf(answer).getExtras());
        OpenExtraUtils.markComplete(again);
        OpenExtraUtils.markComplete(again);
        events = timeline();
        assertEquals(4, events.size());
        JSONObject complete = events.get(2);
        assertEquals("sdk_ability_complete", complete.getString("current_stage"));
        assertTrue(complete.has("total_duration"));
        assertEquals("sdk_ability_complete", events.get(3).getString("current_stage"));

        // A launch point given as a small duration sorts before a wall-clock point.
        Share.Request launched = new Share.Request();
        launched.openExtraData = new OpenExtraData();
        launched.openExtraData.addTimePoint(new OpenTimePoint("sdk_develop_call_api", 1_700_000_000_000L));
        OpenExtraUtils.markAbilityLaunch(launched, 1200);
        events = timeline();
        // The stages come from the newest logged event, which markAbilityLaunch adds; the earlier
        // sdk_develop_call_api point keeps its name and follows the launch point.
        assertEquals("douyin_ability_launch,sdk_develop_call_api", events.get(events.size() - 1).getString("stages"));
    }
}

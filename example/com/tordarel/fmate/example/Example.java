/*
 * Runs one JUnit test under Robolectric from main, and exits with a status built from the jobs'
 * failures and the test's own result. Host.jobs creates an OpenPlatformServer and starts the SDK
 * and ticket guard against it. It then runs named jobs in a fixed order: ticket fetches, signed
 * headers checked by the server, profile calls, authorize and share through an installed host
 * package, the Flutter plug-in, and Glide header parsing. Every job goes through job(), which
 * prints its result or its failure and bumps the shared failures counter, so one failing job does
 * not stop the rest. Answer turns the SDK's asynchronous callbacks into blocking reads for the
 * jobs.
 */
package com.tordarel.fmate.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bytedance.android.sdk.bdticketguard.TicketGuard;
import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback;
import com.bytedance.sdk.open.aweme.openprofile.init.ProfileOpenApiInitializer;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.openticket.OpenSdkTicketServiceImpl;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.utils.AppUtil;
import com.bytedance.sdk.open.tt.DouYinOpenBaseApiImpl;
import com.example.flutter_volc_live_interpretation.SystemAudioPlugin;
import com.tordarel.fmate.stubs.AndroidKeyStoreProvider;
import com.tordarel.fmate.stubs.OpenPlatformServer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host app's part, once: under Robolectric as the Android host it installs the stand-ins,
 * starts the SDK through its own classes, runs each job on its own input and prints what came
 * back. Exits non-zero when a job failed.
 */
public final class Example {
    public static final String CLIENT_KEY = "ck_example";
    public static final String HOST_OPEN_ID = "open_host";

    /**
     * Counts the jobs that threw. job() increments it inside the test run, and main reads it
     * afterwards in the same JVM.
     */
    private static int failures;

    public static void main(String[] args) {
        // wasSuccessful is false when jobs() itself throws outside a job, for example in
        // installHostApp or in the plug-in binding, so main needs both checks to report success.
        boolean ran = JUnitCore.runClasses(Host.class).wasSuccessful();
        System.out.println(failures == 0 && ran ? "all jobs done" : "jobs failed: " + failures);
        System.exit(failures == 0 && ran ? 0 : 1);
    }

    interface Job {
        Object run() throws Exception;
    }

    /**
     * Catches Throwable, not only Exception, so assertion errors and runtime errors are also
     * counted and printed rather than ending the run. The result is printed through string
     * concatenation, so a null result shows as "null".
     */
    static void job(String name, Job job) {
        try {
            System.out.println(name + ": " + job.run());
        } catch (Throwable e) {
            failures++;
            System.out.println(name + ": FAILED " + e);
        }
    }

    /** The app's host ticket service: it gets codes from the platform (here, its stand-in). */
    public static OpenHostTicketService hostTicketService(OpenPlatformServer server) {
        // Both methods call back on the caller's thread before returning, and only ever call
        // onSuccess; an exception from the server goes up to the SDK's caller instead of arriving
        // as onFail.
        return new OpenHostTicketService() {
            public void requestClientCode(String clientKey, OpenCallback<String> callback) {
                callback.onSuccess(server.issueClientCode(clientKey));
            }

            public void requestAccessCode(String clientKey, String openId, OpenCallback<String> callback) {
                callback.onSuccess(server.issueAccessCode(clientKey, openId));
            }
        };
    }

    /** Starts the SDK as the app does and waits for the ticket guard; gives its init result. */
    public static boolean startSdk(Application app, OpenPlatformServer server) throws InterruptedException {
        // Runs before the SDK context is initialised, so every later step already has it
        // installed.
        AndroidKeyStoreProvider.install();
        DouYinSdkContext.inst().init(app, CLIENT_KEY);
        // Both ticket services are registered before initTicketGuard, so ticket guard init already
        // has them when it runs.
        OpenServiceManager.getInst().registerService(OpenHostTicketService.class, hostTicketService(server));
        OpenSdkTicketServiceImpl sdk = new OpenSdkTicketServiceImpl();
        OpenServiceManager.getInst().registerService(OpenSdkTicketService.class, sdk);
        sdk.initTicketGuard(app);
        ProfileOpenApiInitializer.register();
        // Polls for up to 200 × 50 ms = 10 s. If init never finishes, the method returns whatever
        // initResult holds at that point, which is false unless init set it, rather than throwing.
        for (int i = 0; i < 200 && !TicketGuard.initFinished; i++) {
            Thread.sleep(50);
        }
        return TicketGuard.initResult;
    }

    /** Waits for what an OpenCallback or ProfileCallback gets: its data, or "code message". */
    public static final class Answer<T> implements OpenCallback<T>, ProfileCallback<T> {
        /**
         * Each entry is an array of length 1 for a success, with data at index 0 that may be null,
         * or length 2 for a failure with "code message" at index 1. get and failure tell them
         * apart by length, so a null success is still a success.
         */
        final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        public void onSuccess(T data) {
            answers.add(new Object[]{data});
        }

        public void onFail(int code, String message) {
            answers.add(new Object[]{null, code + " " + message});
        }

        /** The data of a success; throws on a failure or when none came. */
        @SuppressWarnings("unchecked")
        public T get() throws Exception {
            // Waits up to 30 s and removes the answer it returns, so each answer is read by only
            // one call to get or failure.
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            if (answer == null || answer.length != 1) {
                throw new IllegalStateException(answer == null ? "no answer" : "failed " + answer[1]);
            }
            return (T) answer[0];
        }

        /** The "code message" of a failure, "success" or "no answer". */
        public String failure() throws Exception {
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            // A success is reported as "success", so callers that expect a failure can see that
            // none happened.
            return answer == null ? "no answer" : answer.length == 1 ? "success" : (String) answer[1];
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Host {
        @Test
        public void jobs() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            OpenPlatformServer server = OpenPlatformServer.start();
            job("ticket guard init", () -> startSdk(app, server));

            // The API is looked up only after the init job has run startSdk, which registers the
            // services and the profile initializer.
            DouYinTicketApi tickets = OpenApiFactoryManager.getInst().getApi(DouYinTicketApi.class);
            job("client ticket", () -> {
                Answer<String> answer = new Answer<>();
                tickets.fetchClientCode(CLIENT_KEY, answer);
                return answer.get();
            });
            job("access ticket", () -> {
                Answer<AccessTicketData> answer = new Answer<>();
                tickets.fetchAccessTicket(CLIENT_KEY, HOST_OPEN_ID, answer);
                AccessTicketData data = answer.get();
                return data.getTicket() + " (expires in " + data.getExpireTime() + " s)";
            });
            job("signed headers for /api/example/", () -> {
                Map<String, String> headers = new HashMap<>();
                for (Pair<String, String> header : tickets.getSignedHeadersResult(CLIENT_KEY, HOST_OPEN_ID, "/api/example/").getData()) {
                    // Names are lower-cased so the map keys don't depend on the case the SDK used.
                    // A later header with the same name replaces an earlier one.
                    headers.put(header.first.toLowerCase(), header.second);
                }
                // The headers are checked by the server's ticketGuard for the same path they were
                // signed for, and its answer is printed as the ticket.
                return headers.keySet() + ", verified by the server for ticket " + server.ticketGuard.verify(headers, "/api/example/");
            });

            DouYinProfileApi profile = OpenApiFactoryManager.getInst().getApi(DouYinProfileApi.class);
            // The shown open id differs from the host's, so this asks for another user's card; the
            // request built below uses the host's own id for both.
            RequestModel other = new RequestModel.Builder().setHostOpenId(HOST_OPEN_ID).setShowOpenId("open_other").build();
            job("profile card of open_other", () -> {
                Answer<OpenProfileModel> answer = new Answer<>();
                profile.fetchDouYinCardModel(app, other, answer);
                OpenProfileModel card = answer.get();
                return card.baseInfo.nickName + ", " + card.baseInfo.fanCount + " fans, " + card.openVideoInfos.size() + " playable videos";
            });
            RequestModel mine = new RequestModel.Builder().setHostOpenId(HOST_OPEN_ID).setShowOpenId(HOST_OPEN_ID).build();
            job("video list v1, v2", () -> {
                Answer<List<OpenVideoInfo>> answer = new Answer<>();
                profile.getVideoUrlList(app, mine, Arrays.asList("v1", "v2"), answer);
                StringBuilder out = new StringBuilder();
                for (OpenVideoInfo video : answer.get()) {
                    out.append(video.videoId).append(' ').append(video.videoUrlList).append(' ');
                }
                return out.toString().trim();
            });

            // setup() takes the activity through create, start and resume, so it can start other
            // activities.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The same bytes sign the installed package and, hashed with MD5 in hostConfig, fill
            // the config's signature, so the two agree.
            byte[] cert = "example host certificate".getBytes();
            installHostApp(app, "com.host.main", 5, cert);
            // One host entry with priority 1 and closedAbility 0, so all five abilities are open.
            setting(app, "open_douyin_config", new JSONObject().put("open_app_config_list",
                    new JSONArray().put(hostConfig("douyin", "com.host.main", 1, cert, 0))));
            DouYinOpenBaseApiImpl openApi = new DouYinOpenBaseApiImpl(activity, CLIENT_KEY);
            job("authorize", () -> {
                Authorization.Request request = new Authorization.Request();
                request.scope = "user_info";
                // getNextStartedActivity removes the intent it returns, so share below reads its
                // own intent and not authorize's. If nothing was started it gives null,
                // getComponent throws, and the job counts as failed.
                return openApi.authorize(request, CommonConstants.InvokeStrategy.AUTO) + " -> "
                        + shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString();
            });
            job("share", () -> openApi.share(new Share.Request(), CommonConstants.InvokeStrategy.AUTO) + " -> "
                    + shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());

            // Runs its own jobs, which are counted in the same failures total.
            runPlugin(app, activity);

            job("image orientation and type", () -> {
                List<ImageHeaderParser> parsers = List.of(new DefaultImageHeaderParser());
                // A ByteArrayInputStream supports mark, so getOrientation uses it as is without
                // wrapping it.
                byte[] jpeg = jpegWithOrientation6();
                return "orientation " + ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(jpeg), new LruArrayPool())
                        + ", type " + ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(jpeg));
            });
        }
    }

    /**
     * The order sets each ability's number in hostConfig: index + 1, so AuthActivity is ability 1
     * and AbilityActivity is ability 5.
     */
    public static final String[] HOST_ACTIVITIES = {"AuthActivity", "ShareActivity", "ContactActivity", "CameraActivity", "AbilityActivity"};

    /** A host app on the device: it serves platformApi, signed with cert, with the five host activities. */
    public static void installHostApp(Application app, String pkg, int platformApi, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // The platform API level is put in the application's metadata under
        // AppUtil.PLATFORM_API_KEY.
        info.applicationInfo.metaData.putInt(AppUtil.PLATFORM_API_KEY, platformApi);
        info.signatures = new Signature[]{new Signature(cert)};
        info.activities = new ActivityInfo[HOST_ACTIVITIES.length];
        for (int i = 0; i < HOST_ACTIVITIES.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].packageName = pkg;
            info.activities[i].name = pkg + "." + HOST_ACTIVITIES[i];
            // Each activity is exported and shares the package's applicationInfo, so the metadata
            // can be reached from any of them.
            info.activities[i].exported = true;
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        // Registered with Robolectric's shadow package manager, so later package queries in this
        // process see it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A host app's entry of the open_douyin_config setting: its signature is the MD5 of cert and
     * the ability closedAbility (0 for none) is switched off.
     */
    public static JSONObject hostConfig(String supportName, String pkg, int priority, byte[] cert, int closedAbility) throws Exception {
        JSONArray abilities = new JSONArray();
        // Types run from 1 to 5. A closedAbility of 0 matches none of them, while 2, for example,
        // sets "open" to 0 for ShareActivity only.
        for (int type = 1; type <= HOST_ACTIVITIES.length; type++) {
            abilities.put(new JSONObject().put("ability", type).put("open", type == closedAbility ? 0 : 1)
                    .put("min_required_api", 1).put("remote_activity", pkg + "." + HOST_ACTIVITIES[type - 1]));
        }
        // BigInteger drops leading zero bytes, and signum 1 keeps the value positive. %032x pads
        // back to 32 hex digits, so a digest starting with 0x0a still gives 32 characters instead
        // of 31.
        String signature = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
        return new JSONObject().put("open", 1).put("name", supportName).put("support_name", supportName)
                .put("package", pkg).put("auto_priority", priority).put("signature", signature).put("ability_list", abilities);
    }

    /** Writes a setting as the settings service would have delivered it. */
    public static void setting(Application app, String key, JSONObject value) {
        // commit writes synchronously, so the value is stored before the next step reads it. Mode
        // 0 is a private preferences file.
        app.getSharedPreferences(OpenSettingsManager.SP_NAME, 0).edit().putString(key, value.toString()).commit();
    }

    /** Drives the plug-in as the Flutter engine would, with the device's consent given. */
    static void runPlugin(Application app, Activity activity) {
        BinaryMessenger messenger = new BinaryMessenger();
        SystemAudioPlugin plugin = new SystemAudioPlugin();
        // The messenger given at attach is the one that call() and listen() use below to reach the
        // plug-in.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        ActivityPluginBinding binding = new ActivityPluginBinding(activity);
        // The binding is kept so the consent result can be delivered to the plug-in later through
        // onActivityResult.
        plugin.onAttachedToActivity(binding);
        job("plug-in platform version", () -> call(messenger, "getPlatformVersion"));
        job("plug-in audio config", () -> call(messenger, "getSystemAudioConfig"));
        job("plug-in PCM chunks after consent", () -> {
            // Every read fills the whole requested size with a sine wave of amplitude 64 and
            // returns sizeInBytes, so reads are never short. For example, i = 12 gives 64·sin(1.5)
            // ≈ 63.8, stored as the byte 63.
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    for (int i = 0; i < sizeInBytes; i++) {
                        audioData[offsetInBytes + i] = (byte) (64 * Math.sin(i / 8.0));
                    }
                    return sizeInBytes;
                }
            });
            BlockingQueue<Object> events = new LinkedBlockingQueue<>();
            // An error puts its code, a String, on the same queue, so the byte[] cast below throws
            // and the job fails.
            messenger.listen("system_audio_stream", null, new EventChannel.EventSink() {
                public void success(Object event) {
                    events.add(event);
                }

                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    events.add(errorCode);
                }

                public void endOfStream() {
                }
            });
            Object started = call(messenger, "startScreenCapture");
            // Advancing the main looper by 1.5 s runs the tasks that startScreenCapture posted,
            // including the one that asks for consent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Null if the plug-in started no activity for a result, in which case
            // consent.getComponent() throws and the job fails.
            Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // RESULT_OK with an empty Intent acts as the user's consent under the plug-in's own
            // request code.
            binding.onActivityResult(SystemAudioPlugin.REQUEST_CODE_PROJECTION, Activity.RESULT_OK, new Intent());
            StringBuilder out = new StringBuilder("start " + started + ", consent " + consent.getComponent().getShortClassName());
            // Expects three chunks. A null from nextEvent after its wait makes chunk.length throw,
            // which fails the job.
            for (int i = 0; i < 3; i++) {
                byte[] chunk = (byte[]) nextEvent(events);
                out.append(", chunk of ").append(chunk.length).append(" bytes");
            }
            return out.append(", stop ").append(call(messenger, "stopScreenCapture"));
        });
        // Detached after all plug-in jobs, whether or not they passed, since job() does not let
        // exceptions out.
        plugin.onDetachedFromActivity();
    }

    /** The next event the plug-in posted to the main thread, running it while waiting; null if none came. */
    public static Object nextEvent(BlockingQueue<Object> events) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s. The main looper is idled on every round because
        // the plug-in delivers events through tasks posted there.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    static Object call(BinaryMessenger messenger, String method) {
        // A one-element array holds the reply, since the anonymous Result cannot assign a local
        // variable. It is filled only if success runs before invokeMethod returns; otherwise call
        // returns null.
        Object[] reply = new Object[1];
        messenger.invokeMethod("flutter_volc_live_interpretation", new MethodCall(method, null), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // The exception is thrown inside the callback, so it reaches call's caller only
                // when the callback runs synchronously.
                throw new IllegalStateException(errorCode + " " + errorMessage);
            }

            public void notImplemented() {
                throw new IllegalStateException("not implemented");
            }
        });
        return reply[0];
    }

    /** A JPEG whose EXIF block says orientation 6. */
    public static byte[] jpegWithOrientation6() {
        return new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
    }
}

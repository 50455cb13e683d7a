/*
 * Exercises SystemAudioPlugin through a Flutter method channel and event stream under Robolectric.
 * Method calls go through the BinaryMessenger to the plugin and their answers land in a Reply,
 * while captured audio reaches an Events sink. setUp attaches the plugin to the engine and then to
 * an activity, and feeds AudioRecord a fixed byte pattern. Screen-capture consent is answered by
 * calling the binding's onActivityResult by hand, and MediaProjectionService is started by hand
 * from the intent the plugin sent.
 */
package com.example.flutter_volc_live_interpretation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.tordarel.fmate.example.Example;
import com.tordarel.fmate.stubs.ShadowMediaProjection;
import com.tordarel.fmate.stubs.ShadowMediaProjectionManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SystemAudioPluginTest {
    static final String METHODS = "flutter_volc_live_interpretation";
    static final String STREAM = "system_audio_stream";

    Application app;
    Activity activity;
    BinaryMessenger messenger;
    ActivityPluginBinding binding;
    SystemAudioPlugin plugin;

    /** What Dart would get back from a method call. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Only the last outcome is kept, and error keeps just the code, which is what the tests
         * compare.
         */
        Object value;
        String error;
        boolean notImplemented;

        public void success(Object result) {
            value = result;
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        public void notImplemented() {
            notImplemented = true;
        }
    }

    /** What Dart's stream listener gets: byte[] chunks, or "error CODE"; Flutter takes them on the main thread only. */
    static final class Events implements EventChannel.EventSink {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void success(Object event) {
            // An event sent from any other thread is replaced by a marker string, so the byte[]
            // check in the streaming test fails and prints that string.
            events.add(Looper.getMainLooper().isCurrentThread() ? event : "off the main thread");
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            events.add(Looper.getMainLooper().isCurrentThread() ? "error " + errorCode : "off the main thread");
        }

        public void endOfStream() {
        }

        Object next() throws InterruptedException {
            // The queue is filled from whichever thread the plugin sends on, and Example.nextEvent
            // takes the next event from it.
            return Example.nextEvent(events);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        messenger = new BinaryMessenger();
        plugin = new SystemAudioPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        // The binding is kept so that tests can deliver activity results to the plugin through it.
        binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        // What the phone plays: a rising byte pattern.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        // The activity side is detached before the engine side, the reverse of the attach order in
        // setUp.
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(null);
    }

    Reply call(String method) {
        Reply reply = new Reply();
        messenger.invokeMethod(METHODS, new MethodCall(method, null), reply);
        return reply;
    }

    @Test
    public void methodChannelAnswersVersionConfigAndPermission() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion").value);
        Map<?, ?> config = (Map<?, ?>) call("getSystemAudioConfig").value;
        assertEquals(16000, config.get("sampleRate"));
        assertEquals(1, config.get("channels"));
        assertEquals("PCM_16BIT", config.get("encoding"));
        assertEquals(Boolean.FALSE, call("hasScreenCapturePermission").value);
        assertTrue(binding.onActivityResult(SystemAudioPlugin.REQUEST_CODE_PROJECTION, Activity.RESULT_OK, new Intent()));
        assertEquals(Boolean.TRUE, call("hasScreenCapturePermission").value);
        assertTrue(call("noSuchMethod").notImplemented);
    }

    @Test
    public void consentStartsTheServiceAndStreamsCapturedAudio() throws Exception {
        // Without a stream listener, startScreenCapture fails with NO_LISTENER, so the listener is
        // attached before the second call.
        assertEquals("NO_LISTENER", call("startScreenCapture").error);

        Events events = new Events();
        messenger.listen(STREAM, null, events);
        assertEquals(Boolean.TRUE, call("startScreenCapture").value);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and its start command
        // run by hand from the plugin's intent; it must go foreground with NOTIFICATION_ID.
        ServiceController<MediaProjectionService> service =
                Robolectric.buildService(MediaProjectionService.class, serviceIntent).create().startCommand(0, 1);
        assertEquals(MediaProjectionService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        // Consent is asked for about 1.5 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The consent intent names ShadowMediaProjectionManager's consent-dialog component and is
        // started for the plugin's own request code.
        assertEquals(ShadowMediaProjectionManager.CONSENT_DIALOG, consent.intent.getComponent());
        assertEquals(SystemAudioPlugin.REQUEST_CODE_PROJECTION, consent.requestCode);

        assertTrue(binding.onActivityResult(consent.requestCode, Activity.RESULT_OK, new Intent()));
        assertNotNull(plugin.mediaProjection);
        // The plugin and the service hold the same projection, the service through a static field.
        assertSame(plugin.mediaProjection, MediaProjectionService.mediaProjection);
        // Three chunks are read, and each is checked to be a byte[] sent on the main thread that
        // carries the source's pattern.
        for (int i = 0; i < 3; i++) {
            Object event = events.next();
            assertTrue(String.valueOf(event), event instanceof byte[]);
            byte[] chunk = (byte[]) event;
            assertTrue(chunk.length > 2);
            assertEquals(2, chunk[2]);
        }

        // The shadow is taken before stopping, because stopScreenCapture clears
        // plugin.mediaProjection.
        ShadowMediaProjection projection = Shadow.extract(plugin.mediaProjection);
        assertEquals(Boolean.TRUE, call("stopScreenCapture").value);
        assertTrue(projection.stopped);
        assertEquals(MediaProjectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(plugin.mediaProjection);
        assertNull(MediaProjectionService.mediaProjection);
        assertFalse(plugin.capturing);
    }

    @Test
    public void denialReachesTheListener() throws Exception {
        Events events = new Events();
        messenger.listen(STREAM, null, events);
        // A cancelled answer with null data returns false, yet the listener still gets
        // PERMISSION_DENIED and the permission stays false.
        assertFalse(binding.onActivityResult(SystemAudioPlugin.REQUEST_CODE_PROJECTION, Activity.RESULT_CANCELED, null));
        assertEquals("error PERMISSION_DENIED", events.next());
        assertEquals(Boolean.FALSE, call("hasScreenCapturePermission").value);
    }
}

/*
 * Captures audio that other apps play on Android 10+ and streams it to Dart as 16-bit stereo PCM
 * byte chunks over the system_audio_stream event channel, driven by a method channel. Dart must
 * listen first, since startScreenCapture needs the sink; it starts MediaProjectionService and asks
 * for capture consent 1.5 s later. onActivityResult turns the grant into a MediaProjection, hands
 * it to the service and starts a worker thread that reads an AudioRecord and posts chunks to the
 * main thread. The main thread and that worker share the capturing flag, record, thread and
 * projection; stopScreenCapture and full detaches tear them down together.
 */
package com.example.flutter_volc_live_interpretation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.annotation.RequiresApi;

public final class SystemAudioPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public MethodChannel channel;
    public EventChannel audioStreamChannel;
    /**
     * Set by the stream channel's onListen and cleared by onCancel and engine detach; while it is
     * null, a granted consent starts no capture and consent errors are only logged.
     */
    public EventChannel.EventSink eventSink;
    public AudioRecord audioRecord;
    public Thread captureThread;
    /**
     * Written on the main thread by start and stop and read by the capture loop on the worker
     * thread; the loop also checks the record's state, so stopAudioCapture stopping the record
     * ends the loop too.
     */
    public boolean capturing;
    public Activity activity;
    public Context appContext;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public int resultCode;
    public Intent projectionIntent;
    /**
     * Marks the consent request, so onActivityResult can return false for results that belong to
     * other requests.
     */
    public static final int REQUEST_CODE_PROJECTION = 9911;
    /**
     * Only replyAudioConfig reads this; runAudioCapture builds its record with its own 44100 Hz
     * stereo format.
     */
    public static final int SAMPLE_RATE_HZ = 16000;
    public static final int BITS_PER_SAMPLE = 16;
    public static final int CHANNEL_COUNT = 2;
    public static final Companion Companion = new Companion();

    public SystemAudioPlugin() {
    }

    /**
     * Called from the stream handler set up in onAttachedToEngine, with the listener's sink on
     * listen and null on cancel.
     */
    public static final void setEventSink(SystemAudioPlugin plugin, EventChannel.EventSink sink) {
        plugin.eventSink = sink;
    }

    /**
     * Returns true only when it has consumed a granted projection result; other request codes
     * return false so the result passes on, and a denial or a failure goes to the sink and also
     * returns false.
     */
    public static final boolean onActivityResult(SystemAudioPlugin plugin, int requestCode, int resultCode,
            Intent data) {
        if (requestCode != REQUEST_CODE_PROJECTION) {
            return false;
        }
        // A RESULT_OK carrying a null intent is handled as a denial below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                plugin.resultCode = resultCode;
                plugin.projectionIntent = data;
                Log.d("FlutterVolcLive", "Creating MediaProjection with foreground service running");
                MediaProjectionManager manager = plugin.projectionManager;
                // With no manager the projection stays null, and the capture started below then
                // reports NO_ACTIVITY from its worker thread.
                plugin.mediaProjection = manager != null ? manager.getMediaProjection(resultCode, data) : null;
                if (Build.VERSION.SDK_INT >= 29) {
                    // Hands the new projection to MediaProjectionService, which startScreenCapture
                    // started before asking for consent.
                    plugin.attachProjectionToService();
                }
                Log.d("FlutterVolcLive", "Media projection permission granted and service updated");
                // With consent given, capture starts streaming to the listening sink.
                if (plugin.eventSink != null) {
                    // startAudioCapture returns at once while a capture is running, so a repeated
                    // grant does not start a second thread.
                    plugin.startAudioCapture(plugin.eventSink);
                }
                return true;
            } catch (SecurityException e) {
                Log.e("FlutterVolcLive", "SecurityException when creating MediaProjection", e);
                EventChannel.EventSink sink = plugin.eventSink;
                if (sink != null) {
                    sink.error("PERMISSION_DENIED", "Media projection requires foreground service: " + e.getMessage(),
                            null);
                }
            } catch (Exception e) {
                Log.e("FlutterVolcLive", "Exception when creating MediaProjection", e);
                EventChannel.EventSink sink = plugin.eventSink;
                if (sink != null) {
                    sink.error("PROJECTION_ERROR", "Failed to create media projection: " + e.getMessage(), null);
                }
            }
            return false;
        }
        Log.w("FlutterVolcLive", "Media projection permission denied");
        EventChannel.EventSink sink = plugin.eventSink;
        if (sink != null) {
            sink.error("PERMISSION_DENIED", "User denied media projection permission", null);
        }
        return false;
    }

    /**
     * Runs on the capture thread; what it sends to the sink is posted to the main thread, as
     * Flutter requires. Every exit path, including errors, ends with capturing cleared.
     */
    public static final void runAudioCapture(SystemAudioPlugin plugin, EventChannel.EventSink sink) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // A projection from onActivityResult is used directly; otherwise this thread asks for
            // consent itself and polls for the result.
            if (plugin.mediaProjection == null) {
                Activity activity = plugin.activity;
                MediaProjectionManager manager = plugin.projectionManager;
                if (activity == null || manager == null) {
                    main.post(() -> sink.error("NO_ACTIVITY", "No activity available for MediaProjection", null));
                    plugin.capturing = false;
                    return;
                }
                Intent intent = manager.createScreenCaptureIntent();
                // The consent screen is launched from the main thread; its result reaches
                // onActivityResult, which sets the mediaProjection polled below, and that method's
                // own startAudioCapture call returns because capturing is already true.
                main.post(() -> launchScreenCaptureIntent(activity, intent));
                // Wait up to 100 x 100 ms for the activity result to deliver the projection
                int attempts = 0;
                // About 10 s in all; if the user declines, onActivityResult sends
                // PERMISSION_DENIED at once, and this loop still runs the full time before sending
                // PROJECTION_DENIED.
                while (plugin.mediaProjection == null && attempts < 100) {
                    Thread.sleep(100L);
                    attempts++;
                }
                if (plugin.mediaProjection == null) {
                    main.post(() -> sink.error("PROJECTION_DENIED", "User denied screen capture permission", null));
                    plugin.capturing = false;
                    return;
                }
            }
            // Only playback tagged as media or game audio is captured; other usages are left out.
            AudioPlaybackCaptureConfiguration configuration =
                    new AudioPlaybackCaptureConfiguration.Builder(plugin.mediaProjection)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .build();
            // The record's buffer size and the size of each read both use the platform minimum for
            // 44.1 kHz stereo 16-bit.
            int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord.Builder()
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(44100)
                            .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                            .build())
                    .setBufferSizeInBytes(minBufferSize)
                    .setAudioPlaybackCaptureConfig(configuration)
                    .build();
            plugin.audioRecord = record;
            if (record != null) {
                record.startRecording();
            }
            // Each read returns at most minBufferSize bytes; at 4 bytes per stereo 16-bit frame, a
            // 3528-byte read holds 882 frames, which is 20 ms at 44100 Hz.
            byte[] buffer = new byte[minBufferSize];
            while (plugin.capturing) {
                // The field is read again on each pass because stopAudioCapture, on another
                // thread, may have stopped the record or set the field to null.
                AudioRecord current = plugin.audioRecord;
                if (current == null || current.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    break;
                }
                AudioRecord reader = plugin.audioRecord;
                int read;
                if (reader != null) {
                    // Blocks until data arrives; a zero or negative result sends nothing, and the
                    // loop tries again while capturing is set and the record is still recording.
                    read = reader.read(buffer, 0, minBufferSize);
                } else {
                    read = -1;
                }
                if (read > 0) {
                    // A copy is posted because the next read reuses buffer before the main thread
                    // has sent this chunk.
                    byte[] chunk = Arrays.copyOf(buffer, read);
                    main.post(() -> sink.success(chunk));
                }
            }
        } catch (Exception e) {
            Log.e("FlutterVolcLive", "Audio capture error", e);
            // Failures building the record and the InterruptedException that stopAudioCapture
            // causes during the consent wait both end up here and reach Dart as
            // AUDIO_CAPTURE_ERROR.
            main.post(() -> reportCaptureError(sink, e));
        } finally {
            // The record is always stopped and released and capturing is cleared, so a later
            // startAudioCapture can start a new thread. A thread that a later start has replaced
            // leaves the new capture's fields alone. stopAudioCapture may have released the record
            // already, so a failed stop is ignored as it is there.
            Thread current = plugin.captureThread;
            if (current == null || current == Thread.currentThread()) {
                AudioRecord record = plugin.audioRecord;
                if (record != null) {
                    try {
                        record.stop();
                    } catch (Exception ignored) {
                    }
                }
                AudioRecord toRelease = plugin.audioRecord;
                if (toRelease != null) {
                    toRelease.release();
                }
                plugin.audioRecord = null;
                plugin.capturing = false;
            }
        }
    }

    /**
     * Posted from the capture thread so the consent screen is started on the main thread.
     */
    public static final void launchScreenCaptureIntent(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE_PROJECTION);
    }

    /**
     * The message is null when the exception carries none.
     */
    public static final void reportCaptureError(EventChannel.EventSink sink, Exception e) {
        sink.error("AUDIO_CAPTURE_ERROR", e.getMessage(), null);
    }

    /**
     * The user's answer arrives through onActivityResult. The method call was answered already,
     * so a failure to ask goes to the sink.
     */
    public static final void requestProjectionPermission(MediaProjectionManager manager, Activity activity,
            EventChannel.EventSink sink) {
        try {
            Log.d("FlutterVolcLive", "Requesting MediaProjection permission");
            Intent intent = manager.createScreenCaptureIntent();
            activity.startActivityForResult(intent, REQUEST_CODE_PROJECTION);
        } catch (Exception e) {
            Log.e("FlutterVolcLive", "Failed to start screen capture intent", e);
            sink.error("SCREEN_CAPTURE_ERROR", "Failed to start screen capture: " + e.getMessage(), null);
        }
    }

    /**
     * Answers getSystemAudioConfig with a fixed map whose values are constants, not read from the
     * running AudioRecord.
     */
    public final void replyAudioConfig(MethodChannel.Result result) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("sampleRate", SAMPLE_RATE_HZ);
        config.put("channels", 1);
        config.put("encoding", "PCM_16BIT");
        config.put("channelConfig", "MONO");
        result.success(config);
    }

    /**
     * capturing is set before the thread starts, so a second call made before the worker runs
     * still returns early; below API 29 the error goes to the sink, not to a method result.
     */
    public final void startAudioCapture(EventChannel.EventSink sink) {
        if (capturing) {
            return;
        }
        if (Build.VERSION.SDK_INT < 29) {
            sink.error("UNSUPPORTED", "AudioPlaybackCapture requires Android 10+", null);
            return;
        }
        capturing = true;
        (captureThread = new Thread(() -> runAudioCapture(this, sink))).start();
    }

    @RequiresApi(29)
    public final void attachProjectionToService() {
        // Prefers the application context and falls back to the activity; with neither, or with no
        // projection, it only logs the missing values.
        Context context = appContext;
        if (context == null) {
            context = activity;
        }
        if (context != null) {
            MediaProjection projection = mediaProjection;
            if (projection != null) {
                // Passed through the service's Companion; releaseProjection later sets it back to
                // null there.
                MediaProjectionService.Companion.setMediaProjection(projection);
                Log.d("FlutterVolcLive", "MediaProjection set to service");
                return;
            }
        }
        MediaProjection projection = mediaProjection;
        Log.e("FlutterVolcLive", "Cannot set MediaProjection to service: context=" + context + ", projection="
                + projection);
    }

    @RequiresApi(29)
    public final void startProjectionService(EventChannel.EventSink sink) {
        // Same context choice as attachProjectionToService; when neither is set, NO_CONTEXT goes
        // to the sink instead of throwing.
        Context context = appContext;
        if (context == null) {
            context = activity;
        }
        if (context != null) {
            try {
                MediaProjectionService.Companion.setEventSink(sink);
                Intent intent = new Intent(context, MediaProjectionService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    // startForegroundService obliges the started service to call startForeground
                    // shortly after it starts.
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                Log.d("FlutterVolcLive", "MediaProjectionService started before permission request");
            } catch (Exception e) {
                Log.e("FlutterVolcLive", "Failed to start MediaProjectionService", e);
                sink.error("SERVICE_START_FAILED", "Failed to start foreground service: " + e.getMessage(), null);
            }
            return;
        }
        Log.e("FlutterVolcLive", "Cannot start MediaProjectionService: context is null");
        sink.error("NO_CONTEXT", "Cannot start service: context is null", null);
    }

    /**
     * Dart must have a listener on the audio stream first, because the user's answer and any later
     * errors arrive only through that sink.
     */
    public final void startScreenCapture(MethodChannel.Result result) {
        if (Build.VERSION.SDK_INT < 29) {
            result.error("UNSUPPORTED", "AudioPlaybackCapture requires Android 10+", null);
            return;
        }
        EventChannel.EventSink sink = eventSink;
        if (sink == null) {
            result.error("NO_LISTENER", "No audio stream listener attached", null);
            return;
        }
        Activity currentActivity = activity;
        MediaProjectionManager manager = projectionManager;
        if (currentActivity != null && manager != null) {
            try {
                Log.d("FlutterVolcLive", "Starting MediaProjection foreground service before permission request");
                // startProjectionService catches its own errors and sends them to the sink, so the
                // success reply below is still sent when the service fails to start.
                startProjectionService(sink);
                // The permission request waits for the foreground service to come up
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> requestProjectionPermission(manager, currentActivity, sink), 1500L);
                // This reply comes before the 1.5 s delay ends, so true means the consent request
                // was scheduled, not granted.
                result.success(Boolean.TRUE);
            } catch (Exception e) {
                Log.e("FlutterVolcLive", "Failed to start screen capture", e);
                result.error("START_ERROR", "Failed to start screen capture: " + e.getMessage(), null);
            }
            return;
        }
        result.error("NO_ACTIVITY", "Activity not available", null);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        (channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_volc_live_interpretation"))
                .setMethodCallHandler(this);
        // Preferred over the activity when starting and stopping MediaProjectionService, because
        // activity detaches leave it set.
        appContext = flutterPluginBinding.getApplicationContext();
        (audioStreamChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "system_audio_stream"))
                .setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink sink) {
                // A new listener replaces the sink, but a capture already running keeps posting to
                // the sink it was started with.
                SystemAudioPlugin.setEventSink(SystemAudioPlugin.this, sink);
            }

            @Override
            public void onCancel(Object arguments) {
                // Clearing the sink does not stop a capture that is already running.
                SystemAudioPlugin.setEventSink(SystemAudioPlugin.this, null);
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null or unknown method name falls through to notImplemented.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getSystemAudioConfig":
                    replyAudioConfig(result);
                    return;
                case "stopScreenCapture":
                    stopScreenCapture(result);
                    return;
                case "startScreenCapture":
                    startScreenCapture(result);
                    return;
                case "getPlatformVersion":
                    result.success("Android " + Build.VERSION.RELEASE);
                    return;
                case "hasScreenCapturePermission":
                    // True only while a projection is held; stopScreenCapture and every activity
                    // detach clear it, so after a rotation this reports false.
                    result.success(mediaProjection != null);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        EventChannel streamChannel = audioStreamChannel;
        if (streamChannel != null) {
            streamChannel.setStreamHandler(null);
        }
        eventSink = null;
        // Stops the service, the projection and any capture, as stopScreenCapture does.
        releaseProjection();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Activity currentActivity = binding.getActivity();
        activity = currentActivity;
        Object systemService;
        if (currentActivity != null) {
            systemService = currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } else {
            systemService = null;
        }
        // A missing or unexpected service leaves the manager null, which startScreenCapture
        // reports as NO_ACTIVITY.
        projectionManager = systemService instanceof MediaProjectionManager
                ? (MediaProjectionManager) systemService
                : null;
        // Consent results come back through this listener; onActivityResult returns false for
        // other request codes so other listeners still see them.
        binding.addActivityResultListener(
                (requestCode, resultCode, data) -> onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Drops the projection reference without stopping it, the service or a running capture,
        // unlike onDetachedFromActivity.
        activity = null;
        projectionManager = null;
        mediaProjection = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Runs while the activity is still set, so the service can be stopped even when appContext
        // is null.
        releaseProjection();
        activity = null;
        projectionManager = null;
        mediaProjection = null;
    }

    /**
     * The capture thread is interrupted but not joined, so its finally block can run after this
     * returns; because captureThread is now null, that block still clears the fields.
     */
    public final void stopAudioCapture() {
        capturing = false;
        Thread thread = captureThread;
        if (thread != null) {
            thread.interrupt();
        }
        captureThread = null;
        AudioRecord record = audioRecord;
        if (record != null) {
            try {
                record.stop();
            } catch (Exception ignored) {
            }
            try {
                record.release();
            } catch (Exception ignored) {
            }
        }
        audioRecord = null;
    }

    /**
     * Stops the service and clears its Companion, then stops the projection, then the capture;
     * with no context the service step is skipped and the rest still runs.
     */
    public final void releaseProjection() {
        Context context = appContext;
        if (context == null) {
            context = activity;
        }
        if (context != null) {
            context.stopService(new Intent(context, MediaProjectionService.class));
            MediaProjectionService.Companion service = MediaProjectionService.Companion;
            service.setEventSink(null);
            service.setMediaProjection(null);
            Log.d("FlutterVolcLive", "MediaProjectionService stopped");
        }
        MediaProjection projection = mediaProjection;
        if (projection != null) {
            projection.stop();
        }
        mediaProjection = null;
        stopAudioCapture();
    }

    /**
     * Replies true once releaseProjection returns, whether or not anything was running.
     */
    public final void stopScreenCapture(MethodChannel.Result result) {
        releaseProjection();
        result.success(Boolean.TRUE);
    }

    public static final class Companion {

        public Companion() {
        }
    }
}

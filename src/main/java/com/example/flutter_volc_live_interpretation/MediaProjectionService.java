/*
 * Runs as a started, unbound service whose only work is to post an ongoing low-importance
 * notification and enter the foreground. On API 29 and above it declares the media projection
 * type. The event sink and the projection live in static volatile fields written through
 * Companion, so the plugin can set them before or after the service starts. If entering the
 * foreground throws, the error goes to the sink when one is set, and the service stops itself.
 */
package com.example.flutter_volc_live_interpretation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

/**
 * The foreground service that system audio capture runs under: a media projection may only be
 * made and used while it runs. SystemAudioPlugin starts it before asking for consent and hands it
 * the event sink and, once granted, the projection.
 */
public final class MediaProjectionService extends Service {
    public static final String CHANNEL_ID = "system_audio_capture";
    public static final int NOTIFICATION_ID = 9912;
    public static final Companion Companion = new Companion();

    /**
     * onStartCommand reads this only to report a failed start; when it is null the failure is just
     * logged.
     */
    static volatile EventChannel.EventSink eventSink;
    static volatile MediaProjection mediaProjection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Notification channels exist from API 26; below that the builder takes no channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "System audio capture", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("Capturing system audio")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now).setOngoing(true).build();
        try {
            // The three-argument startForeground with a service type exists from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            Log.e("FlutterVolcLive", "MediaProjectionService could not go to the foreground", e);
            // Copied to a local so that a sink cleared on another thread between the check and the
            // call cannot cause a null dereference.
            EventChannel.EventSink sink = eventSink;
            if (sink != null) {
                sink.error("SERVICE_START_FAILED", "Failed to start foreground service: " + e.getMessage(), null);
            }
            stopSelf();
        }
        // The system does not restart the service on its own after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds no state; its single static instance only writes the two static fields.
     */
    public static final class Companion {
        private Companion() {
        }

        public void setEventSink(EventChannel.EventSink sink) {
            eventSink = sink;
        }

        public void setMediaProjection(MediaProjection projection) {
            mediaProjection = projection;
        }
    }
}

/*
 * STAND-IN for the device's screen-capture consent (Robolectric has no shadow for it): the
 * consent intent names the system's dialog, and a granted answer (RESULT_OK with the dialog's
 * data) gives a media projection. Registered in robolectric.properties.
 */
package com.tordarel.fmate.stubs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    public static final ComponentName CONSENT_DIALOG =
            new ComponentName("com.android.systemui", "com.android.systemui.mediaprojection.MediaProjectionPermissionActivity");

    private Context context;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected Intent createScreenCaptureIntent() {
        return new Intent().setComponent(CONSENT_DIALOG);
    }

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return new MediaProjection(context, null);
    }
}

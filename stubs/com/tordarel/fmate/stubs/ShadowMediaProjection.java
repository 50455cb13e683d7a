/*
 * STAND-IN for the device's media projection (Robolectric has no shadow for it): it is made
 * without the system service, may project audio, and remembers whether it was stopped. Registered in
 * robolectric.properties.
 */
package com.tordarel.fmate.stubs;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    public volatile boolean stopped;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl) {
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    /** The system's side of the projection: it allows audio, and answers nothing else. */
    @Implementation
    protected IMediaProjection getProjection() {
        return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return method.getName().equals("canProjectAudio");
                    }
                    return type == int.class ? 0 : null;
                });
    }

    @Implementation
    protected void stop() {
        stopped = true;
    }
}

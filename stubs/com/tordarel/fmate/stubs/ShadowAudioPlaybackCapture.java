/*
 * STAND-IN for the device's playback capture (Robolectric has no shadow for it): a record built
 * with an AudioPlaybackCaptureConfiguration is a plain AudioRecord of the same format and buffer
 * (whole frames, as a device's minimum buffer always is), so Robolectric's ShadowAudioRecord
 * serves its reads (its source stands in for what the phone plays). Registered in robolectric.properties.
 */
package com.tordarel.fmate.stubs;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.Builder.class)
public class ShadowAudioPlaybackCapture {
    @RealObject
    private AudioRecord.Builder builder;

    @Implementation
    protected AudioRecord buildAudioPlaybackCaptureRecord() throws ReflectiveOperationException {
        AudioFormat format = (AudioFormat) field("mFormat").get(builder);
        int size = field("mBufferSizeInBytes").getInt(builder);
        return new AudioRecord.Builder()
                .setAudioFormat(format)
                .setBufferSizeInBytes(size - size % format.getFrameSizeInBytes())
                .build();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = AudioRecord.Builder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

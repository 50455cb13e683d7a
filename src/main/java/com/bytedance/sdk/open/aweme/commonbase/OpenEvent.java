/*
 * Builds an event from a name plus JSON parameters and writes it to the log. The Builder collects
 * parameters into one JSONObject, which build() passes to the event.
 */
package com.bytedance.sdk.open.aweme.commonbase;

import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event with its params; report() writes it to the log under the tag "OpenEvent".
 */
public final class OpenEvent {
    public static final String TAG = "OpenEvent";

    public final String name;
    public final JSONObject params;

    private OpenEvent(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public void report() {
        LogUtils.info(TAG, name, " ", params);
    }

    public static final class Builder {
        private final String name;
        private final JSONObject params = new JSONObject();

        public Builder(String name) {
            this.name = name;
        }

        public Builder addParam(String key, Object value) {
            try {
                // With org.json, a null value removes the key instead of storing it, and a later
                // put of the same key replaces the earlier value.
                params.put(key, value);
            } catch (JSONException e) {
                LogUtils.warn(TAG, e);
            }
            return this;
        }

        public Builder addStringParam(String key, String value) {
            return addParam(key, value);
        }

        public Builder addLongParam(String key, long value) {
            return addParam(key, value);
        }

        public Builder addParams(JSONObject values) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                addParam(key, values.opt(key));
            }
            return this;
        }

        public OpenEvent build() {
            // The event holds the builder's own JSONObject, so parameters added after build() also
            // appear in it.
            return new OpenEvent(name, params);
        }
    }
}

/*
 * Wraps a response body's text. jsonBody parses the text again on each call and returns null
 * instead of throwing when the text isn't a JSON object, for example a JSON array.
 */
package com.bytedance.sdk.open.aweme.core.net;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenResponseBody {
    private final String content;

    public OpenResponseBody(String content) {
        this.content = content;
    }

    public String stringBody() {
        return content;
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    public JSONObject jsonBody() {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Serializes the JSON once, in the constructor, as UTF-8 bytes, so later changes to the object do
 * not reach the body.
 */
package com.bytedance.sdk.open.aweme.commonbase.net.mime;

import com.bytedance.sdk.open.aweme.core.net.OpenRequestBody;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonRequestBody extends OpenRequestBody {
    public JsonRequestBody(JSONObject json) {
        super("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}

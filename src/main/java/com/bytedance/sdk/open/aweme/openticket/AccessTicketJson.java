/*
 * Converts AccessTicketData to and from a flat JSON object with five keys: client key, open id,
 * ticket, expire time and update timestamp. It is used only through the single INSTANCE, because
 * the constructor is private. toJson and fromJson share the same key constants, so a string
 * written by one reads back through the other.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;

import org.json.JSONObject;

/**
 * AccessTicket 的 JSON 格式定义
 */
public final class AccessTicketJson {

    public static final AccessTicketJson INSTANCE = new AccessTicketJson();

    public static final String JSON_KEY_EXPIRE_TIME = "expire_time";
    public static final String JSON_KEY_CLIENT_KEY = "client_key";
    public static final String JSON_KEY_OPEN_ID = "open_id";
    public static final String JSON_KEY_TICKET = "ticket";
    public static final String JSON_KEY_UPDATE_TIME_STAMP = "update_time_stamp";

    private AccessTicketJson() {
    }

    /**
     * Any exception while reading the fields is swallowed, including the one a null argument
     * causes, and the JSON built so far is returned; for null that is "{}".
     */
    public final String toJson(AccessTicketData accessTicketData) {
        JSONObject data = new JSONObject();

        try {
            data.put(JSON_KEY_CLIENT_KEY, accessTicketData.getClientKey());
            data.put(JSON_KEY_OPEN_ID, accessTicketData.getOpenId());
            data.put(JSON_KEY_TICKET, accessTicketData.getTicket());
            data.put(JSON_KEY_EXPIRE_TIME, accessTicketData.getExpireTime());
            data.put(JSON_KEY_UPDATE_TIME_STAMP, accessTicketData.getUpdateTimeStamp());
        } catch (Exception e) {
            // do nothing
        }
        return data.toString();
    }

    public final AccessTicketData fromJson(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            // do nothing
        }
        // A null or malformed string makes the JSONObject constructor throw, so the result is null
        // rather than an empty ticket.
        if (jsonObject == null) {
            return null;
        }
        String clientKey = jsonObject.optString(JSON_KEY_CLIENT_KEY, "");
        String openId = jsonObject.optString(JSON_KEY_OPEN_ID);
        String ticket = jsonObject.optString(JSON_KEY_TICKET);
        // Missing times read as 0 and missing strings read as empty.
        long expireTime = jsonObject.optLong(JSON_KEY_EXPIRE_TIME);
        long updateTimestamp = jsonObject.optLong(JSON_KEY_UPDATE_TIME_STAMP);
        return new AccessTicketData(clientKey, openId, ticket, expireTime, updateTimestamp);
    }
}

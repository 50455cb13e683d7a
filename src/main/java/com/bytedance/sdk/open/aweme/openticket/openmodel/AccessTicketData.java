/*
 * Record of one stored access ticket with its lifetime. isValid compares the current time, in
 * whole seconds, with the end of that lifetime.
 */
package com.bytedance.sdk.open.aweme.openticket.openmodel;

/**
 * A user's access ticket as stored: expireTime is its lifetime in seconds, counted from
 * updateTimeStamp, the time in seconds when it was fetched.
 */
public class AccessTicketData {
    private final String clientKey;
    private final String openId;
    private final String ticket;
    private final long expireTime;
    private final long updateTimeStamp;

    public AccessTicketData(String clientKey, String openId, String ticket, long expireTime, long updateTimeStamp) {
        this.clientKey = clientKey;
        this.openId = openId;
        this.ticket = ticket;
        this.expireTime = expireTime;
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getOpenId() {
        return openId;
    }

    public String getTicket() {
        return ticket;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    /**
     * True until updateTimeStamp + expireTime seconds have passed.
     */
    public boolean isValid() {
        // Milliseconds are divided down to seconds first. With updateTimeStamp 1000 and expireTime
        // 600, the ticket is valid through second 1599 and invalid from 1600 on.
        return System.currentTimeMillis() / 1000 < updateTimeStamp + expireTime;
    }
}

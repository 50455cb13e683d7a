/*
 * Request parameters for a profile card, built only through the nested Builder. Its build step
 * derives whether the shown user is the host and computes a key from the shown id and card style.
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.openprofile.ProfileCardStyle;

import androidx.annotation.NonNull;

/**
 * 请求参数
 */
public class RequestModel {
    private RequestModel() {
    }

    private String hostOpenId = "";
    private boolean isHost = false;
    @NonNull
    private ProfileCardStyle cardType = ProfileCardStyle.NONE;
    private String key;

    @NonNull
    private String showCardOpenId = "";

    private Bundle extra = new Bundle();

    public boolean isHost() {
        return isHost;
    }

    public String getHostOpenId() {
        return hostOpenId;
    }

    public Bundle getExtra() {
        return extra;
    }

    private static String key(String userOpenId, ProfileCardStyle cardStyle) {
        return userOpenId + "_" + cardStyle.styleName;
    }

    public String getKey() {
        return key;
    }

    @NonNull
    public String getShowCardOpenId() {
        return showCardOpenId;
    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Each Builder fills one model and build returns that same instance, so setter calls after
         * build change the returned object.
         */
        private RequestModel model = new RequestModel();

        public Builder setHostOpenId(String hostOpenId) {
            model.hostOpenId = hostOpenId;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            model.extra = extra;
            return this;
        }

        public Builder setShowOpenId(String showCardOpenId) {
            model.showCardOpenId = showCardOpenId;
            return this;
        }

        public RequestModel build() {
            // Computed from the final ids. Two null ids or the two empty defaults compare equal,
            // which makes isHost true.
            model.isHost = TextUtils.equals(model.showCardOpenId, model.hostOpenId);
            // The Builder never sets cardType, so it stays NONE. For example, "abc" yields "abc_"
            // plus NONE's styleName, and a null id yields "null_…".
            model.key = key(model.showCardOpenId, model.cardType);
            return model;
        }
    }
}

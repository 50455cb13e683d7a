/*
 * Holds the identity of one SDK request (client key, SDK name and version, calling package) with
 * an OpenExtraData whose params are seeded from the same values, so every timeline event reported
 * from that extra data carries them.
 */
package com.bytedance.sdk.open.aweme.commonbase;

import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData;

public class RequestContext {
    public OpenExtraData extraData = new OpenExtraData();
    public String clientKey;
    public String sdkName;
    public String sdkVersion;
    public String pageName;
    public String pageTitle;
    public String callerPackage;

    public RequestContext(String clientKey, String sdkName, String sdkVersion, String callerPackage) {
        this.clientKey = clientKey;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.callerPackage = callerPackage;

        // Copied into the extra data's params under client_key, sdk_name and sdk_version; the
        // calling package, pageName and pageTitle are not copied there.
        extraData.putStringParam("client_key", clientKey);
        extraData.putStringParam("sdk_name", sdkName);
        extraData.putStringParam("sdk_version", sdkVersion);
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getCallerPackage() {
        return callerPackage;
    }

    public OpenExtraData getExtraData() {
        return extraData;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}

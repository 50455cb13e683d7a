/*
 * Plain holder of the user details an OpenProfileModel shows, with public fields and no logic.
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

public class OpenBaseInfo {
    public String nickName;
    public String avatar;
    public long fanCount;
    public long videoDiggCount;
    public boolean isSecret;
    public boolean hasSetCustomVideo;
    public String showType;
    public int customVideoCount;
    public boolean authCardVideo;
    public boolean isViewMore;
    public String signature;
    public String uniqueId;
}

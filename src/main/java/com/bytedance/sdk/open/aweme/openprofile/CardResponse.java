/*
 * Plain holder with public mutable fields and no logic. The first four fields carry the answer's
 * error code and message, plus a sub-code and sub-message. The rest carry the user's profile
 * details, counts and card flags, with videoList holding the card's videos as VideoItem.
 * followingCount, fanCount and videoDiggCount are long, while videoCount and customVideoCount are
 * int.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import java.util.List;

/**
 * A profile card as ProfileRequesterHelper reads it from the server: the answer's codes, the
 * user's details and videos.
 */
public class CardResponse {
    public int errCode;
    public String errMsg;
    public int subErrCode;
    public String subErrMsg;

    public String nickName;
    public String clientName;
    public String avatarUrl;
    public List<String> avatarUrls;
    public int gender;
    public String birthday;
    public int age;
    public String signature;
    public String schoolName;
    public String location;
    public String district;
    public String city;
    public String province;
    public String country;
    public String uniqueId;
    public int numericId;
    public long followingCount;
    public long fanCount;
    public long videoDiggCount;
    public int videoCount;
    public boolean isSecret;
    public boolean hasSetCustomVideo;
    public String showType;
    public int customVideoCount;
    public int followTarget;
    public boolean authFollowStatus;
    public boolean targetAuthFollowStatus;
    public boolean authCardVideo;
    public boolean isViewMore;
    public List<VideoItem> videoList;
}

/*
 * Plain holder of a card for the caller: the error codes, the base info and the video list.
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.List;

/**
 * A profile card as the caller gets it.
 */
public class OpenProfileModel {
    public int errCode;
    public String errMsg;
    public int subErrCode;
    public String subErrMsg;
    public OpenBaseInfo baseInfo;
    public List<OpenVideoInfo> openVideoInfos;
}

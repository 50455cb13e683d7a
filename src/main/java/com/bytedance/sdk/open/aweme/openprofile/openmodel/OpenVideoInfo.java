/*
 * Plain holder of one video: its id, title, diggCount, width and height, cover and video URL
 * lists, and isClientTop.
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.List;

public class OpenVideoInfo {
    public String videoId;
    public String title;
    public long diggCount;
    public int videoWidth;
    public int videoHeight;
    public List<String> coverUrlList;
    public List<String> videoUrlList;
    public boolean isClientTop;
}

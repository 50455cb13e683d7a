/*
 * Gson model for one video: id, description, counters, dimensions, top flags, music, and video and
 * cover URL lists. It is Serializable, including the inner MusicInfo. Fields without
 * SerializedName, such as name and tip, are matched by their Java field names under Gson's default
 * naming.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoItem implements Serializable {
    @SerializedName("aweme_id")
    public String videoId;

    @SerializedName("desc")
    public String description;

    public String name;

    @SerializedName("digg_count")
    public long diggCount;

    @SerializedName("collect_count")
    public long collectCount;

    @SerializedName("comment_count")
    public long commentCount;

    @SerializedName("video_width")
    public int videoWidth;

    @SerializedName("video_height")
    public int videoHeight;

    @SerializedName("music")
    public MusicInfo music;

    @SerializedName("is_client_key_top_item")
    public boolean isClientTop;

    @SerializedName("is_top")
    public boolean isTop;

    /**
     * visible, position and tip keep these initial values when the source JSON does not set them.
     */
    public boolean visible = true;

    public int position = 0;

    @SerializedName("video_url_list")
    public List<String> videoUrlList;

    @SerializedName("cover_url_list")
    public List<String> coverUrlList;

    public String tip = "";

    public class MusicInfo implements Serializable {
        @SerializedName("id")
        public String musicId;
        @SerializedName("title")
        public String musicTitle;
    }
}

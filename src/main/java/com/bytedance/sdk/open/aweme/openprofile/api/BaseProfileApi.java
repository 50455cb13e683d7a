/*
 * The profile card operations: fetching the card as an OpenProfileModel, fetching the videos for a
 * list of ids as OpenVideoInfo, switching the card's show mode and setting its cover video. The
 * last two report a Boolean. Every parameter, including the callback, is nullable, so an
 * implementation must accept null for each one.
 */
package com.bytedance.sdk.open.aweme.openprofile.api;

import android.content.Context;

import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The profile card calls; each answers through its callback, off the caller's thread.
 */
public interface BaseProfileApi {
    void fetchDouYinCardModel(@Nullable Context context, @Nullable RequestModel requestModel,
                              @Nullable ProfileCallback<OpenProfileModel> callback);

    void getVideoUrlList(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable List<String> videoIds,
                         @Nullable ProfileCallback<List<OpenVideoInfo>> callback);

    void switchCardShowMode(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable String mode,
                            @Nullable ProfileCallback<Boolean> callback);

    void updateCoverVideo(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable String videoId,
                          @Nullable ProfileCallback<Boolean> callback);
}

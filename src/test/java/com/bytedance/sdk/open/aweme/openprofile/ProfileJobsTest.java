package com.bytedance.sdk.open.aweme.openprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback;
import com.bytedance.sdk.open.aweme.openprofile.init.ProfileOpenApiInitializer;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenBaseInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.openticket.SdkFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    static final String HOST = "open_host";
    Application app;
    DouYinProfileApi api;

    @Before
    public void setUp() throws Exception {
        app = SdkFixture.start();
        ProfileOpenApiInitializer.register();
        api = OpenApiFactoryManager.getInst().getApi(DouYinProfileApi.class);
    }

    static RequestModel model(String showOpenId) {
        return new RequestModel.Builder().setHostOpenId(HOST).setShowOpenId(showOpenId).build();
    }

    /** Collects a ProfileCallback's answer: the data, or "fail code message". */
    static final class Answer<T> implements ProfileCallback<T> {
        final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        public void onSuccess(T data) {
            answers.add(new Object[]{data});
        }

        public void onFail(int code, String message) {
            answers.add(new Object[]{null, "fail " + code + " " + message});
        }

        @SuppressWarnings("unchecked")
        T data() throws InterruptedException {
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            if (answer == null || answer.length != 1) {
                throw new AssertionError("expected success, got " + (answer == null ? "nothing" : answer[1]));
            }
            return (T) answer[0];
        }

        String failure() throws InterruptedException {
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            return answer == null ? "nothing" : String.valueOf(answer[answer.length - 1]);
        }
    }

    static List<String> ids(List<OpenVideoInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (OpenVideoInfo info : infos) {
            ids.add(info.videoId);
            assertTrue(info.videoUrlList.get(0).startsWith("https://video.example/"));
        }
        return ids;
    }

    @Test
    public void cardOfTheHostAndOfAnotherUser() throws Exception {
        Answer<OpenProfileModel> mine = new Answer<>();
        api.fetchDouYinCardModel(app, model(HOST), mine);
        OpenProfileModel card = mine.data();
        OpenBaseInfo info = card.baseInfo;
        assertEquals("Host User", info.nickName);
        assertEquals("https://avatar.example/open_host.jpg", info.avatar);
        assertEquals(1500, info.fanCount);
        assertEquals(165, info.videoDiggCount);
        assertEquals("Hello from the host", info.signature);
        assertEquals("host_id", info.uniqueId);
        assertEquals("videos without a play URL are left out", Arrays.asList("v1", "v2"), ids(card.openVideoInfos));

        Answer<OpenProfileModel> theirs = new Answer<>();
        api.fetchDouYinCardModel(app, model("open_other"), theirs);
        OpenProfileModel other = theirs.data();
        assertEquals("Other User", other.baseInfo.nickName);
        assertEquals("no unique id: the short id stands in", "2002", other.baseInfo.uniqueId);
        assertEquals(Collections.singletonList("v2"), ids(other.openVideoInfos));

        Answer<OpenProfileModel> empty = new Answer<>();
        api.fetchDouYinCardModel(app, model(""), empty);
        assertTrue(empty.failure().startsWith("fail 20002"));
        Answer<OpenProfileModel> unknown = new Answer<>();
        api.fetchDouYinCardModel(app, model("open_nobody"), unknown);
        assertEquals("fail 2190004 user not found", unknown.failure());
    }

    @Test
    public void videoListByIds() throws Exception {
        Answer<List<OpenVideoInfo>> videos = new Answer<>();
        api.getVideoUrlList(app, model(HOST), Arrays.asList("v1", "v2"), videos);
        assertEquals(Arrays.asList("v1", "v2"), ids(videos.data()));

        Answer<List<OpenVideoInfo>> none = new Answer<>();
        api.getVideoUrlList(app, model(HOST), Collections.emptyList(), none);
        assertTrue(none.failure().startsWith("fail 20002"));
    }

    @Test
    public void showModeIsSwitchedByTheHostOnly() throws Exception {
        Answer<Boolean> switched = new Answer<>();
        api.switchCardShowMode(app, model(HOST), "custom", switched);
        assertEquals(Boolean.TRUE, switched.data());
        assertEquals("custom", SdkFixture.server.profile(HOST).getString("show_type"));

        Answer<Boolean> notHost = new Answer<>();
        api.switchCardShowMode(app, model("open_other"), "custom", notHost);
        assertEquals("fail 20002 only host support", notHost.failure());
    }

    @Test
    public void coverVideoIsKeptByTheServer() throws Exception {
        Answer<Boolean> updated = new Answer<>();
        api.updateCoverVideo(app, model(HOST), "v2", updated);
        assertEquals(Boolean.TRUE, updated.data());
        assertEquals("v2", SdkFixture.server.profile(HOST).getString("cover_item_id"));

        Answer<Boolean> missing = new Answer<>();
        api.updateCoverVideo(app, model(HOST), "v404", missing);
        assertEquals("fail 2190008 video not found", missing.failure());
    }
}

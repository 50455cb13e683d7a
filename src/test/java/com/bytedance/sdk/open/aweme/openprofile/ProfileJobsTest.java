/*
 * Tests DouYinProfileApi against the stub open platform server that SdkFixture starts. Each call
 * hands over an Example.Answer as its callback; the asserts read a success value through get() and
 * a "code message" string through failure(). model() fixes the host open id to HOST and varies the
 * shown user. That choice decides whether the host's card or another user's is returned, and
 * whether a host-only call is allowed. Some tests read the server's stored profile after a call to
 * show the change was kept.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.init.ProfileOpenApiInitializer;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenBaseInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.openticket.SdkFixture;
import com.tordarel.fmate.example.Example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        // The profile API is registered before the factory is asked for DouYinProfileApi.
        ProfileOpenApiInitializer.register();
        api = OpenApiFactoryManager.getInst().getApi(DouYinProfileApi.class);
    }

    static RequestModel model(String showOpenId) {
        return new RequestModel.Builder().setHostOpenId(HOST).setShowOpenId(showOpenId).build();
    }

    /**
     * Also asserts that every returned video has a first play URL with the stub server's video
     * prefix, so an entry without a URL fails here.
     */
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
        Example.Answer<OpenProfileModel> mine = new Example.Answer<>();
        api.fetchDouYinCardModel(app, model(HOST), mine);
        OpenProfileModel card = mine.get();
        OpenBaseInfo info = card.baseInfo;
        assertEquals("Host User", info.nickName);
        assertEquals("https://avatar.example/open_host.jpg", info.avatar);
        assertEquals(1500, info.fanCount);
        assertEquals(165, info.videoDiggCount);
        assertEquals("Hello from the host", info.signature);
        assertEquals("host_id", info.uniqueId);
        assertEquals("videos without a play URL are left out", Arrays.asList("v1", "v2"), ids(card.openVideoInfos));

        Example.Answer<OpenProfileModel> theirs = new Example.Answer<>();
        // The same call with another shown user returns that user's card, with its own video list.
        api.fetchDouYinCardModel(app, model("open_other"), theirs);
        OpenProfileModel other = theirs.get();
        assertEquals("Other User", other.baseInfo.nickName);
        assertEquals("no unique id: the short id stands in", "2002", other.baseInfo.uniqueId);
        assertEquals(Collections.singletonList("v2"), ids(other.openVideoInfos));

        Example.Answer<OpenProfileModel> empty = new Example.Answer<>();
        // An empty shown id fails with code 20002; an unknown one fails with 2190004.
        api.fetchDouYinCardModel(app, model(""), empty);
        assertTrue(empty.failure().startsWith("20002"));
        Example.Answer<OpenProfileModel> unknown = new Example.Answer<>();
        api.fetchDouYinCardModel(app, model("open_nobody"), unknown);
        assertEquals("2190004 user not found", unknown.failure());
    }

    @Test
    public void videoListByIds() throws Exception {
        Example.Answer<List<OpenVideoInfo>> videos = new Example.Answer<>();
        api.getVideoUrlList(app, model(HOST), Arrays.asList("v1", "v2"), videos);
        assertEquals(Arrays.asList("v1", "v2"), ids(videos.get()));

        Example.Answer<List<OpenVideoInfo>> none = new Example.Answer<>();
        // An empty id list fails with code 20002 instead of returning an empty list.
        api.getVideoUrlList(app, model(HOST), Collections.emptyList(), none);
        assertTrue(none.failure().startsWith("20002"));
    }

    @Test
    public void showModeIsSwitchedByTheHostOnly() throws Exception {
        Example.Answer<Boolean> switched = new Example.Answer<>();
        // The server stores show_type only when the shown user is the host; for another user the
        // call fails with 20002.
        api.switchCardShowMode(app, model(HOST), "custom", switched);
        assertEquals(Boolean.TRUE, switched.get());
        assertEquals("custom", SdkFixture.server.profile(HOST).getString("show_type"));

        Example.Answer<Boolean> notHost = new Example.Answer<>();
        api.switchCardShowMode(app, model("open_other"), "custom", notHost);
        assertEquals("20002 only host support", notHost.failure());
    }

    @Test
    public void coverVideoIsKeptByTheServer() throws Exception {
        Example.Answer<Boolean> updated = new Example.Answer<>();
        // The server keeps the cover as cover_item_id; an id the server does not know fails with
        // 2190008.
        api.updateCoverVideo(app, model(HOST), "v2", updated);
        assertEquals(Boolean.TRUE, updated.get());
        assertEquals("v2", SdkFixture.server.profile(HOST).getString("cover_item_id"));

        Example.Answer<Boolean> missing = new Example.Answer<>();
        api.updateCoverVideo(app, model(HOST), "v404", missing);
        assertEquals("2190008 video not found", missing.failure());
    }
}

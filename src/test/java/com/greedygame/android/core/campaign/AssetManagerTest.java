/*
 * Exercises the asset cache against a stub server in three parts: a session download of two
 * creatives, a download that hits a missing file, and a download of an empty list. The first part
 * checks the order of listener events, and where and how each file lands on disk. The later parts
 * reuse the same manager and the same event list. The list is cleared between parts so each check
 * sees only its own events.
 */
package com.greedygame.android.core.campaign;

import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetManagerTest {

    @Test
    public void downloadsCountEachFileReportTheFailedUrlAndAnEmptyListSucceedsAtOnce() throws Exception {
        StubAdServer server = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        Context context = RuntimeEnvironment.getApplication();
        // VolleyMan and SDKHelper are initialised with the test application before the manager is
        // built from that same VolleyMan instance.
        VolleyMan.getInstance().init(context);
        new SDKHelper.Builder(context).build();
        AssetManager assetManager = new AssetManager.Builder().volleyMan(VolleyMan.getInstance()).assetPath("greedygame/").build();
        String floatUrl = server.getBaseUrl() + "/files/float.png";
        String nativeUrl = server.getBaseUrl() + "/files/native.png";
        final List<String> events = new ArrayList<>();

        assetManager.downloadAssets(List.of(floatUrl, nativeUrl), "c1/", "s1", new AssetManager.SessionCacheListener() {
            @Override
            public void assetCount(String sessionId, int downloadedCount, int totalCount) {
                events.add(sessionId + " " + downloadedCount + "/" + totalCount);
            }

            @Override
            public void onAssetsCacheSuccess(String sessionId) {
                events.add(sessionId + " success");
            }

            @Override
            public void onAssetsCacheFailed(String sessionId, String assetUrl, String error) {
                events.add(sessionId + " failed " + assetUrl);
            }
        });
        assertTrue(waitFor(() -> events.contains("s1 success")));
        // Counts arrive one per finished file as downloaded/total, and success comes only after
        // the last one. Two files give 1/2, then 2/2, then success, with no failure event in
        // between.
        assertEquals(List.of("s1 1/2", "s1 2/2", "s1 success"), events);
        // The cached file lives under the app's files directory. Its path is the asset path, then
        // the campaign folder, then the MD5 hash of the URL with the URL's extension.
        File cached = new File(context.getFilesDir(), "greedygame/c1/" + StringUtils.getMd5Hash(floatUrl) + ".png");
        assertEquals(cached.getAbsolutePath(), assetManager.getCachedPath(floatUrl).toString());
        assertArrayEquals(Files.readAllBytes(new File(StubAdServer.SAMPLE_FILES, "float.png").toPath()), Files.readAllBytes(cached.toPath()));
        assertTrue(assetManager.isCached(nativeUrl));
        // frame.html was never part of a download here. It is not cached, and its cached path is
        // an empty path rather than null.
        assertFalse(assetManager.isCached(server.getBaseUrl() + "/files/frame.html"));
        assertEquals("", assetManager.getCachedPath(server.getBaseUrl() + "/files/frame.html").toString());

        events.clear();
        final String missingUrl = server.getBaseUrl() + "/files/missing.png";
        AssetManager.CacheListener listener = new AssetManager.CacheListener() {
            @Override
            public void onAssetsCacheSuccess() {
                events.add("success");
            }

            @Override
            public void onAssetsCacheFailed(String error) {
                events.add("failed " + error);
            }
        };
        assetManager.downloadAssets(List.of(floatUrl, missingUrl), "c2/", listener);
        assertTrue(waitFor(() -> !events.isEmpty()));
        // When the first event arrives it is the only one, and it is a failure whose message
        // begins with the missing URL. float.png is served, yet no success comes first.
        assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("failed " + missingUrl));
        assertFalse(assetManager.isCached(missingUrl));

        events.clear();
        // No waitFor here: for an empty list the listener has already reported success by the time
        // downloadAssets returns.
        assetManager.downloadAssets(Collections.<String>emptyList(), "c3/", listener);
        assertEquals(List.of("success"), events);
        server.stop();
    }
}

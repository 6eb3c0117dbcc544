/*
 * Downloads lists of creative URLs through VolleyMan into one folder per call and reports
 * progress, then a single success or failure, to a listener. The CacheListener variant adapts the
 * session listener by dropping the counts and folding the URL into the error text. Lookups search
 * recursively under the asset path and the campaign folder for the hashed file name. A URL
 * therefore counts as cached if a file with that name exists in any subfolder there. The storage
 * base is read from SDKHelper on each call rather than kept.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.VolleyMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Downloads creatives into storage base / asset path / dir, each under md5(url).extension, the name
 * that UnitData.getFileName gives, and finds them again by URL.
 */
public class AssetManager {

    private static final String TAG = "AsetMgr";

    private VolleyMan mVolleyMan;
    private String mAssetPath;
    /**
     * Cached files are looked up in this folder of the asset path only, the campaign's own, since
     * the folders of its older versions are deleted on a background thread. Empty: the whole path.
     */
    private String mCampaignDir = "";

    private AssetManager(Builder builder) {
        mVolleyMan = builder.mVolleyMan;
        mAssetPath = builder.mAssetPath;
    }

    public interface SessionCacheListener {
        void assetCount(String sessionId, int downloadedCount, int totalCount);

        void onAssetsCacheSuccess(String sessionId);

        void onAssetsCacheFailed(String sessionId, String assetUrl, @NonNull String error);
    }

    public interface CacheListener {
        void onAssetsCacheSuccess();

        void onAssetsCacheFailed(@NonNull String error);
    }

    /**
     * The session id is passed back unchanged in every callback, so a listener can tell concurrent
     * downloads apart.
     */
    public void downloadAssets(List<String> urls, String dir, final String sessionId, final SessionCacheListener listener) {
        download(urls, dir, sessionId, listener);
    }

    public void downloadAssets(List<String> urls, String dir, final CacheListener listener) {
        // A null session id is used, since the plain listener never sees it.
        download(urls, dir, null, new SessionCacheListener() {
            @Override
            public void assetCount(String sessionId, int downloadedCount, int totalCount) {
            }

            @Override
            public void onAssetsCacheSuccess(String sessionId) {
                listener.onAssetsCacheSuccess();
            }

            @Override
            public void onAssetsCacheFailed(String sessionId, String assetUrl, @NonNull String error) {
                // The message becomes the URL, a space, then the error, so the caller learns which
                // asset failed.
                listener.onAssetsCacheFailed(assetUrl + " " + error);
            }
        });
    }

    /**
     * Each file is written as it lands and counted; success follows the last one, at once for an
     * empty list. The first failure is reported and later ones are dropped.
     */
    private void download(final List<String> urls, String dir, final String sessionId, final SessionCacheListener listener) {
        // An empty list succeeds at once on the caller's thread, before any folder is created.
        if (urls.isEmpty()) {
            listener.onAssetsCacheSuccess(sessionId);
            return;
        }
        // Resolved once per call; every file of this list lands directly in this folder.
        final File folder = new File(new File(getBaseDir(), mAssetPath), dir);
        // One-element arrays give the anonymous request classes mutable counters shared by all
        // requests of this call; they are changed only in the delivery callbacks.
        final int[] downloaded = {0};
        final boolean[] failed = {false};
        for (final String url : urls) {
            Request<String> request = new Request<String>(Request.Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d(TAG, "[ERROR] Download failed for " + url);
                    // Only the first failure is reported; the flag also stops later successes from
                    // being counted, so success can never follow a failure.
                    if (!failed[0]) {
                        failed[0] = true;
                        // Falls back to the error's own string form when it has no message.
                        listener.onAssetsCacheFailed(sessionId, url, String.valueOf(error.getMessage() != null ? error.getMessage() : error));
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on a Volley network thread, so the file is written before delivery; a
                    // URL listed twice writes the same file twice.
                    File file = new File(folder, getFileName(url));
                    try {
                        // The mkdirs result is ignored; if the folder cannot be made,
                        // FileOutputStream throws and the request fails below.
                        folder.mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(response.data);
                        out.close();
                    } catch (IOException e) {
                        // A write failure becomes a ParseError, which Volley hands to the error
                        // listener above.
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(file.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(String path) {
                    Logger.d(TAG, "Downloaded " + url + " to " + path);
                    // After a failure, files that still arrive are left on disk but not counted.
                    if (failed[0]) {
                        return;
                    }
                    downloaded[0]++;
                    listener.assetCount(sessionId, downloaded[0], urls.size());
                    // For three URLs the listener sees 1/3, 2/3 and 3/3, then success; the order
                    // follows arrival, not the list.
                    if (downloaded[0] == urls.size()) {
                        listener.onAssetsCacheSuccess(sessionId);
                    }
                }
            };
            // Volley's own HTTP cache is turned off, so bodies are kept only in the folder.
            request.setShouldCache(false);
            mVolleyMan.addToRequestQueue(request);
        }
    }

    public void setCampaignDir(String campaignDir) {
        mCampaignDir = campaignDir;
    }

    public boolean isCached(String url) {
        return findCached(url) != null;
    }

    /**
     * The plain file path of the cached URL, or an empty Uri when it is not cached.
     */
    public Uri getCachedPath(String url) {
        File file = findCached(url);
        // The Uri carries a plain absolute path with no scheme.
        return file == null ? Uri.EMPTY : Uri.parse(file.getAbsolutePath());
    }

    private File getBaseDir() {
        return SDKHelper.getInstance().getStorageBasePath();
    }

    private static String getFileName(String url) {
        // For example, a URL ending in pic.png gives md5(url) plus ".png"; a URL without an
        // extension gives a name ending in a dot.
        return StringUtils.getMd5Hash(url) + "." + FileUtils.getExtension(url);
    }

    private File findCached(String url) {
        if (url == null) {
            return null;
        }
        // Each call lists the folder anew, so files deleted elsewhere stop counting as cached at
        // once.
        return find(new File(new File(getBaseDir(), mAssetPath), mCampaignDir), getFileName(url));
    }

    private static File find(File dir, String name) {
        // listFiles returns null for a missing folder, which reads as not cached.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Depth-first, and the first match in listFiles order wins; that order is not
                // defined, so duplicate names in two subfolders may resolve to either one.
                File found = file.isDirectory() ? find(file, name) : (file.getName().equals(name) ? file : null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private VolleyMan mVolleyMan;
        private String mAssetPath;

        public Builder volleyMan(VolleyMan volleyMan) {
            mVolleyMan = volleyMan;
            return this;
        }

        public Builder assetPath(String assetPath) {
            mAssetPath = assetPath;
            return this;
        }

        public AssetManager build() {
            return new AssetManager(this);
        }
    }
}

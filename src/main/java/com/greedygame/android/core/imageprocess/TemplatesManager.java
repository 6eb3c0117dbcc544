/*
 * Turns an ad's fields into one PNG per unit of the campaign under download. prepareTemplates
 * collects the distinct template URLs of every unit and fails at once if any unit has none. It
 * downloads them through AssetManager, then hands renderUnits to the executor. renderUnits reads
 * each cached template, draws it at the unit's pixel size and writes the PNG. All units succeed
 * together or the whole batch fails, and the outcome is posted through mMainHandler. The Builder
 * must be given all four collaborators before build, because nothing checks them.
 */
package com.greedygame.android.core.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.campaign.Campaign;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.mediation.TemplatePreparationListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Renders a mediated ad into the units of the campaign under download: each unit's template is
 * fetched, drawn off the main thread with the ad's fields into a PNG of the unit's size in the
 * campaign's folder, and that PNG becomes the unit's local path. The result is reported on the
 * main thread.
 */
public class TemplatesManager {

    private static final String TAG = "TmplMgr";

    private Context mContext;
    private AssetManager mAssetManager;
    private CampaignManager mCampaignManager;
    private ExecutorService mExecutorService;
    /**
     * Bound to the main looper so renderUnits, which runs on an executor thread, can post listener
     * callbacks back to the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each field is copied as the Builder holds it, and an unset one stays null.
     */
    private TemplatesManager(Builder builder) {
        mContext = builder.mContext;
        mAssetManager = builder.mAssetManager;
        mCampaignManager = builder.mCampaignManager;
        mExecutorService = builder.mExecutorService;
    }

    /**
     * @param adResponse the ad's fields under the keys that templates read
     */
    public void prepareTemplates(final HashMap<String, String> adResponse, final TemplatePreparationListener listener) {
        // This Campaign object is captured here, and the same object is rendered later in
        // renderUnits.
        final Campaign campaign = mCampaignManager.getCampaignUnderDownload();
        List<String> templateUrls = new ArrayList<>();
        for (Asset asset : campaign.getAssetsList()) {
            String templateUrl = asset.getUnitData().getTemplateUrl();
            // One unit without a template fails the whole preparation before any download. The
            // listener is then called on the caller's thread.
            if (TextUtils.isEmpty(templateUrl)) {
                Logger.d(TAG, "[ERROR] No template for unit " + asset.getUnitData().getId());
                listener.onTemplatePreparationFailed();
                return;
            }
            // Units that share a template download it once. For example, three units using two
            // distinct URLs give a list of two.
            if (!templateUrls.contains(templateUrl)) {
                templateUrls.add(templateUrl);
            }
        }

        // The target is a relative directory made of the campaign id plus a separator.
        mAssetManager.downloadAssets(templateUrls, campaign.getId() + File.separator, new AssetManager.CacheListener() {
            @Override
            public void onAssetsCacheSuccess() {
                // Reading JSON, drawing and writing files happen on the executor, not on the
                // callback's thread.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        renderUnits(campaign, adResponse, listener);
                    }
                });
            }

            @Override
            public void onAssetsCacheFailed(@NonNull String error) {
                // This listener call is made directly, not through mMainHandler, so it runs on
                // whatever thread AssetManager uses for the callback.
                Logger.d(TAG, "[ERROR] Template download failed: " + error);
                listener.onTemplatePreparationFailed();
            }
        });
    }

    private void renderUnits(final Campaign campaign, HashMap<String, String> adResponse,
                             final TemplatePreparationListener listener) {
        // rendered is assigned twice, so it is not effectively final. It is copied into success
        // below so the posted Runnable can capture it.
        boolean rendered;
        try {
            // One renderer, holding the same ad fields, draws every unit.
            TemplateRenderer renderer = new TemplateRenderer(adResponse, mAssetManager);
            File folder = new File(new File(SDKHelper.getInstance().getStorageBasePath(), CampaignManager.UNITS_PATH_PREFIX),
                    campaign.getId());
            // The result of mkdirs is not checked. If the folder is still missing, opening the PNG
            // stream throws and the catch fails the batch.
            folder.mkdirs();
            for (Asset asset : campaign.getAssetsList()) {
                UnitData unitData = asset.getUnitData();
                // Each unit reads its template from AssetManager's cached path for its URL, even
                // when units share a template.
                JSONObject template = new JSONObject(read(mAssetManager.getCachedPath(unitData.getTemplateUrl()).toString()));
                // The unit's width and height are converted by px and rounded. For example, 149.6
                // px becomes 150.
                Bitmap bitmap = renderer.render(template, Math.round(px(unitData.getWidth())), Math.round(px(unitData.getHeight())));
                // The name is the MD5 of the unit id, so rendering the same unit again overwrites
                // its PNG.
                File png = new File(folder, StringUtils.getMd5Hash(unitData.getId()) + ".png");
                FileOutputStream out = new FileOutputStream(png);
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Paths are set one unit at a time. If a later unit throws, the earlier assets
                // keep their new paths even though failure is reported.
                asset.setLocalPath(Uri.parse(png.getAbsolutePath()));
                Logger.d(TAG, "Rendered unit " + unitData.getId() + " to " + png);
            }
            rendered = true;
        } catch (Exception e) {
            Logger.d(TAG, "[ERROR] Template rendering failed", e);
            rendered = false;
        }

        final boolean success = rendered;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // The asset list now carries the rendered PNG paths.
                    listener.onTemplatePreparationSuccess(campaign.getAssetsList());
                } else {
                    listener.onTemplatePreparationFailed();
                }
            }
        });
    }

    /**
     * Reads the whole file in 4096-byte chunks and decodes it as UTF-8.
     */
    private static String read(String path) throws java.io.IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 at end of stream. It may fill less than the buffer, so only count bytes
        // are copied.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private float px(int dp) {
        return DisplayHelper.dpToPxWithThreshold(mContext, dp, 2);
    }

    /**
     * The setters accept any value, including null, and build passes on whatever was set.
     */
    public static class Builder {
        private Context mContext;
        private AssetManager mAssetManager;
        private CampaignManager mCampaignManager;
        private ExecutorService mExecutorService;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            mAssetManager = assetManager;
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}

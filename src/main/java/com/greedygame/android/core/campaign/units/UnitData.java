/*
 * Parses one unit's JSON into an id, template fields, a position given as percentages, a size, one
 * chosen frame and a creative URL. The constructor does all the work; when the id key is missing
 * every field stays at its default, and isValid reports that by checking the id. FloatUnitManager
 * reads the position and size in getFloatParams, and getFileName derives a local name for the
 * creative from its URL.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitData {
    public static final String FRAMES         = "frames";
    public static final String ID             = "id";
    public static final String URL            = "url";
    private static final String TAG             = "UnitDta";
    private static final int    DEFAULT_X       = 0;
    private static final int    DEFAULT_Y       = 0;
    private static final int    MAXIMUM_X       = 100;
    private static final int    MAXIMUM_Y       = 100;
    private static final int    FLOAT_DEFAULT_WIDTH  = 100;
    private static final int    FLOAT_DEFAULT_HEIGHT = 100;
    private static final String DEFAULT_FILENAME   = "untitled";
    private String id;

    private static final String X           = "x";
    private static final String Y           = "y";
    private static final String WIDTH       = "width";
    private static final String HEIGHT      = "height";
    private static final String ENTRY_FRAME = "entry_frame";

    private URL  mCreativeUrl;
    private int x;
    private int y;
    private int mWidth;
    private int mHeight;

    private String                 mEntryFrame;
    private FrameConfiguration mFrameConfiguration;
    private String                 mTemplateId;
    private String                 mTemplateUrl;

    /**
     * unitObj must not be null, since has is called on it before anything else.
     */
    public UnitData(JSONObject unitObj) {
        if (!unitObj.has(ID)) {
            Logger.d(TAG, "[ERROR] Invalid unit data with id: "
                           + unitObj.optString(ID) + " and url: " + unitObj.optString(URL));
        } else {
            id = unitObj.optString(ID);
            mTemplateId = unitObj.optString("template_id");
            mTemplateUrl = unitObj.optString("template_url");
            x = unitObj.optInt(X, DEFAULT_X);
            // x is clamped to 0..100 because it is a percentage of screen width: -5 becomes 0 and
            // 150 becomes 100; y below is handled the same way.
            x = x >= 0 ? x  : DEFAULT_X;
            x = x <= MAXIMUM_X ? x : MAXIMUM_X;

            y = unitObj.optInt(Y, DEFAULT_Y);
            y = y >= 0 ? y  : DEFAULT_Y;
            y = y <= MAXIMUM_Y ? y : MAXIMUM_Y;

            mWidth = unitObj.optInt(WIDTH, FLOAT_DEFAULT_WIDTH);
            // Only negative sizes fall back to 100; zero and any large value are kept.
            mWidth = mWidth >= 0 ? mWidth : FLOAT_DEFAULT_WIDTH;

            mHeight = unitObj.optInt(HEIGHT, FLOAT_DEFAULT_HEIGHT);
            mHeight = mHeight >= 0 ? mHeight : FLOAT_DEFAULT_HEIGHT;

            mEntryFrame = unitObj.optString(ENTRY_FRAME);

            if (unitObj.has(FRAMES)) {
                JSONArray framesArray = unitObj.optJSONArray(FRAMES);
                if (framesArray != null && framesArray.length() > 0) {
                    // Picks the first valid frame whose id matches entry_frame, ignoring case;
                    // when entry_frame is absent it is an empty string, which no valid frame id
                    // can equal.
                    for (int i = 0; i < framesArray.length(); i++) {
                        JSONObject frameObj = framesArray.optJSONObject(i);
                        FrameConfiguration frameConfiguration = new FrameConfiguration(frameObj);
                        if (frameConfiguration.isValid()) {
                            if (frameConfiguration.getId().equalsIgnoreCase(mEntryFrame)) {
                                mFrameConfiguration = frameConfiguration;
                                break;
                            }
                        }
                    }
                    // With no match, element 0 is taken even if it was skipped above; a non-object
                    // entry gives a null JSONObject and so an invalid frame.
                    if (mFrameConfiguration == null) {
                        JSONObject frameObj = framesArray.optJSONObject(0);
                        mFrameConfiguration = new FrameConfiguration(frameObj);
                    }

                    // An invalid fallback is dropped, so getFrameConfiguration returns either a
                    // valid frame or null.
                    if (!mFrameConfiguration.isValid()) {
                        mFrameConfiguration = null;
                    }
                }
            }

            try {
                // A missing url key yields an empty string, which fails to parse, so mCreativeUrl
                // stays null and getFileName falls back to the default name.
                mCreativeUrl = new URL(unitObj.optString(URL));
            } catch (MalformedURLException e) {
                Logger.d(TAG, "[ERROR] Creative url received is malformed " + e.getMessage());
            }
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public FrameConfiguration getFrameConfiguration() {
        return mFrameConfiguration;
    }

    public String getId() {
        return id;
    }

    public URL getCreativeUrl() {
        return mCreativeUrl;
    }
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public String getEntryFrameId() {
        return mEntryFrame;
    }

    public String getTemplateId() { return mTemplateId; }

    public String getTemplateUrl() { return mTemplateUrl; }

    /**
     * Get hashed file name from URL for the creative content if available, if not it returns
     * the name untitledID
     * @return the file name for the creative content
     */
    public String getFileName() {
        // With a URL the name is the MD5 hash of its text plus "." and its extension, so the same
        // URL always maps to the same file; without one it is "untitled" followed by the id, for
        // example "untitled42".
        String fileName;
        if (mCreativeUrl != null) {
            String urlHash = StringUtils.getMd5Hash(mCreativeUrl.toString());
            fileName = urlHash + "." + FileUtils.getExtension(mCreativeUrl.toString());
        } else {
            fileName = DEFAULT_FILENAME + id;
        }
        return fileName;
    }
}

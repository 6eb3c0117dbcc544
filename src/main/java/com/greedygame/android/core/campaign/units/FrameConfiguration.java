/*
 * Parses one frame entry of a unit's JSON into an id, a FrameType, a URL, an optional next-frame
 * id and a Style. The constructor reads id, type and url first, and reads style and next only when
 * isValid passes, so an invalid frame keeps a null style and a null next. UnitData builds these
 * objects from its frames array and keeps one only if isValid holds.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FrameConfiguration implements Serializable {
    public static final String            URL            = "url";
    public static final String            ID             = "id";
    private static final String           STYLE          = "style";
    private static final String           TYPE           = "type";
    private static final String           NEXT           = "next";
    @SuppressWarnings("unused")
    private static final String           TRACKERS       = "trackers";
    private static final String           TAG            = "FramCon";
    public static final  int              DEFAULT_HEIGHT = 100;
    public static final  int              DEFAULT_WIDTH  = 100;
    public static final  int              DEFAULT_MARGIN = 5;
    public static final  int              DEFAULT_CLOSE_SIZE    = 34;

    private String      mId;
    private FrameType   mType;
    private String      mUrl;
    private String      mNext;
    private Style       mStyle;
    private boolean     mClearHistory;

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        this.mStyle = style;
    }

    public boolean isClearHistory() {
        return mClearHistory;
    }

    public String getNext() {
        return mNext;
    }

    public String getId() {
        return mId;
    }

    public FrameType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * A null frameObj leaves every field null or false, so isValid returns false.
     */
    public FrameConfiguration(JSONObject frameObj) {
        if (frameObj != null) {
            mId = frameObj.optString(ID);
            // A missing type defaults to "web"; any type string that is not exactly "video" or
            // "web" maps to null through valueFor, which makes the frame invalid.
            String type = frameObj.optString(TYPE, FrameType.WEB.toString());
            mType = FrameType.valueFor(type);
            mUrl = frameObj.optString(URL);

            if (isValid()) {
                JSONObject styleJson = frameObj.optJSONObject(STYLE);
                setStyle(new Style(styleJson));
                mNext = frameObj.optString(NEXT);
            }
        }
   }

    /**
     * Valid means a non-empty id, a recognised type and a non-empty url; optString returns an
     * empty string for missing keys, so absent keys fail this check.
     */
    boolean isValid() {
        return !(TextUtils.isEmpty(mId) || mType == null || TextUtils.isEmpty(mUrl));
    }

    public void setType(FrameType type) {
        mType = type;
    }

    public enum FrameType {
        VIDEO("video"),
        WEB("web");

        private String value;
        /**
         * Maps each wire string to its constant and is filled once in the static block; the lookup
         * is case-sensitive, so "Video" yields null.
         */
        private static final Map<String, FrameType> map = new HashMap<>();

        static {
            for (FrameType type : FrameType.values()) {
                map.put(type.value, type);
            }
        }

        public static FrameType valueFor(String value) {
            return map.get(value);
        }

        FrameType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}

/*
 * Builds a campaign asset from a JSON object, mapping its "type" string to the Type enum and
 * wrapping its "data" object in UnitData. isValid requires both a recognised type and valid unit
 * data. The local Uri is not read from JSON; it is set separately after construction.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.units.UnitData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Asset {
  private static final String TAG = "AsetObj";
  private static final String DATA = "data";
  private static final String TYPE = "type";

  private Type mType;
  private UnitData mUnitData;

  private Uri mLocalPath;

  Asset(JSONObject assetObj) {
    // A missing or unrecognised type string yields null from the map lookup, which makes isValid
    // return false.
    mType = Type.valueFor(assetObj.optString(TYPE));

    // The unit data of the asset is kept under the "data" key
    JSONObject unitObj = assetObj.optJSONObject(DATA);
    if (unitObj != null) {
      mUnitData = new UnitData(unitObj);
    } else {
      // mUnitData stays null here, so isValid will report the asset as invalid.
      Logger.d(TAG, "[ERROR] No raw data was found in asset. Cannot create unit data");
    }
  }

  public void setLocalPath(Uri localPath) {
    this.mLocalPath = localPath;
  }

  public Uri getLocalPath() {
    return mLocalPath;
  }

  boolean isValid() {
    // The null check on mUnitData must come before its isValid call to avoid a
    // NullPointerException.
    return mUnitData != null && mUnitData.isValid() && mType != null;
  }

  public UnitData getUnitData() {
    return mUnitData;
  }

  public Type getType() {
    return mType;
  }

  enum Type {
    NATIVE("native"),
    FLOAT("float");

    /**
     * Lookup from the JSON type string to its constant, filled once in the static block below.
     */
    private static final Map<String, Type> map;
    private final String value;
    static {
      map = new HashMap<String, Type>();
      for(Type type : values()) {
        map.put(type.value, type);
      }
    }

    public static Type valueFor(String value) {
      return map.get(value);
    }

    Type(String type) {
      this.value = type;
    }

    public String getValue () {
      return value;
    }

    @Override
    public String toString() {
      // Returns the JSON string form rather than the constant name, e.g. "native" for NATIVE.
      return value;
    }
  }
}

/*
 * Defines the string keys used for headers, query parameters and payload fields, plus enums whose
 * toString returns the string sent over the wire for endpoints, signal paths, signal names,
 * mediation partners and fill types. The first four constants are package-private and feed the
 * default headers in NetworkUtilities. MediationPartner and AdFillType also parse incoming strings
 * back to constants through valueFor. valueFor returns INVALID instead of null, so callers can
 * switch on the result without a null check.
 */
package com.greedygame.android.core.network;

import java.util.HashMap;
import java.util.Map;

public final class RequestConstants {
  /**
   * Header name whose value setDefaultHeaders reads from the system property named by PROPERTY;
   * System.getProperty returns null when that property is unset.
   */
  static final String USER_PROPERTY = "http.useragent";
  static final String ACCEPT = "Accept";
  /**
   * Sent as the Accept header value, asking for JSON in UTF-8.
   */
  static final String CONTENT_VALUE = "application/json; charset=utf-8";
  static final String PROPERTY = "http.agent";

  public static final String API_BASE = "https://api.sdkvendor.example/v1.6";

  // External time params
  public static final String TIMESTAMP = "ts";
  public static final String EPOCH = "epoch";
  public static final String EPOCH_MS = "epoch_ms";

  public static final String USER_AGENT = "ua";
  // advertiser_id
  public static final String ADVERTISER_ID = "advid";
  // ai5
  public static final String AI5 = "ai5";
  // android_id
  public static final String ANDROID_ID = "ai";
  // device_id
  public static final String DEVICE_ID = "deviceid";
  // uuid
  public static final String UUID = "uuid";

  /**
   * APP_VERSION, like ADVERTISER_ID, AI5, ANDROID_ID, DEVICE_ID and UUID, is both a header name
   * and the key getParams passes to SDKHelper.
   */
  public static final String APP_VERSION = "appv";
  public static final String APP_NAME = "app_name";
  public static final String BUNDLE = "bundle";
  public static final String APP_VERSION_NAME = "appn";
  public static final String PLAY_VERSION = "play_version";
  /**
   * SDK_N serves as both a header name and an SDKHelper key, but the header value for SDK_V comes
   * from getSDKVersion rather than a key lookup.
   */
  public static final String SDK_N = "sdkn";
  public static final String SDK_V = "sdkv";

  public static final String OPTOUT = "optout";
  public static final String LOCALE = "locale";
  public static final String LATITUDE_LONGITUDE = "ll";
  public static final String LOCATION_ACCURACY = "lla";
  public static final String LOCATION_FRESHNESS = "llf";
  public static final String CARRIER_NAME = "carrier";
  public static final String MCC = "mcc";
  public static final String CONNECTION_NAME = "netn";
  public static final String CONNECTION_TYPE = "ct";
  public static final String CONNECTION_ON_ROAM = "cr";
  public static final String IPV4 = "ipv4";

  public static final String DEVICE_OS = "os";
  public static final String ANDROID_VERSION = "android_v";
  public static final String DEVICE_MANUFACTURER = "manufacturer";
  public static final String DEVICE_MODEL = "model";
  public static final String DEVICE_RES = "screen";
  public static final String SCREEN_DENSITY = "d";
  public static final String DIAGONAL_INCHES = "di";
  /**
   * When no SDKHelper value is stored, getParams resolves this key to the CampaignManager session
   * id.
   */
  public static final String REQUEST_ID = "request_id";

  public static final String GAME_ID = "game_id";
  public static final String LAST_SESSION_ID = "last_session_id";
  public static final String ENGINE_VERSION = "enginev";
  public static final String ROAMING_VALUE = "R";
  public static final String GAME_ENGINE = "game_engine";

  public static final String AD_NETWORK = "ad_network";
  /**
   * For this key, getParams falls back to the string form of the active partner in
   * CampaignManager.
   */
  public static final String MEDIATION_PARTNER = "partner";
  public static final String SESSION_ID = "session_id";
  /**
   * For this key, getParams falls back to the active campaign id.
   */
  public static final String CAMPAIGN_ID = "campaign_id";
  public static final String ADVERTISER = "advertiser";
  public static final String TEMPLATE_ID = "template_id";
  public static final String ISRC = "isrc";
  public static final String ISRC_VALUE = "1";

  public static final String PRIVACY_CLICK_THROUGH_URL = "privacy_ct_url";
  public static final String PRIVACY_URL = "privacy_url";


  // Campaign : UI Model
  public static final String UNIT_ID = "unit_id";
  public static final String TITLE = "title";
  public static final String DESCRIPTION = "description";
  public static final String IMAGE = "image";
  public static final String ICON = "icon";
  public static final String STAR_RATING = "star_rating";
  public static final String STORE = "store";
  public static final String PRICE = "price";
  public static final String REDIRECTION_URL = "redirection_url";
  public static final String TEMPLATE_URL = "template_url";
  public static final String CTA = "cta";
  public static final String TIME_TAKEN_TO_LOAD = "time_to_load";
  public static final String TIME_TO_DOWNLOAD = "time_to_download";
  public static final String URL_LOADED = "url_loaded";
  public static final String TOTAL_UNITS = "total_units";
  public static final String UNITS_DOWNLOADED = "units_downloaded";
  public static final String TIME_SINCE_AVAILABLE = "time_since_available";
  public static final String TIME_SINCE_INIT = "time_since_init";
  public static final String TIME_SINCE_UNIT_SHOWN = "time_since_unit_shown";
  public static final String FRAME_HEIGHT = "frame_height";
  public static final String FRAME_WIDTH = "frame_width";
  public static final String ADMOB_ENABLED = "admob_enabled";
  public static final String FACEBOOK_ENABLED = "facebook enabled";
  public static final String MOPUB_ENABLED = "mopub enabled";
  public static final String MIN_TIME_VIEWED = "min_time_viewed";
  public static final String MIN_PERCENTAGE_VIEWED = "min_per_viewed";

  // Signal Parameters
  public static final String EVENT = "event";
  public static final String LATITUDE = "latitude";
  public static final String LONGITUDE = "longitude";
  public static final String CLICKABLE = "clickable";
  public static final String NON_CLICKABLE = "non_clickable";
  public static final String STATUS = "status";
  public static final String STATUS_CODE = "status_code";
  public static final String TAG = "tag";
  public static final String ACTIVITY = "activity";

  //API Query Prams
  public static final String PARAMS = "param";

  // Errors
  public static final String ERROR = "error";
  public static final String NON_FATAL = "non_fatal";
  public static final String STACKTRACE = "stacktrace";
  public static final String CRASH_TS = "crash_ts";
  public static final String ERROR_STACK_TRACE = "error";
  public static final String SOCIAL_CONTEXT = "social_context";

  /**
   * Blocks instantiation; every member here is static.
   */
  private RequestConstants() {

  }

  /**
   * toString returns the path segment, for example UNIT_CLICK gives "unit/click" and CRASH gives
   * "sdk/crash", so some values span two path levels.
   */
  public enum SignalPath {
    CAMPAIGN("campaign"),
    UNIT_CLICK("unit/click"),
    UII("uii"),
    CRASH("sdk/crash"),
    MEDIATION("mediation");

    private final String mValue;

    SignalPath(String _value) {
      this.mValue = _value;
    }

    @Override
    public String toString() {
      return mValue;
    }
  }

  /**
   * toString gives the endpoint name in lower case, for example SDKEVENTS becomes "sdkevents".
   */
  public enum API {
    INIT("init"),
    EVENTS("events"),
    HIT("hit"),
    BEACON("beacon"),
    DELIVERY("delivery"),
    FLOAT("float"),
    SDKEVENTS("sdkevents"),
    SIGNALS("signals");

    private final String value;

    API(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * Wire values do not always match constant names: UNIT_DOWNLOAD_FAILED sends "unit_download" and
   * GG_CLICK sends "gg_clicked", so compare against toString, not name(). AD_TYPE_KEY and
   * PARTNER_TYPE_KEY carry the key strings "ad" and "partner".
   */
  public enum Signals {

    CAMPAIGN_AVAILABLE("campaign_available"),
    CAMPAIGN_UNAVAILABLE("campaign_unavailable"),
    CAMPAIGN_ERROR("campaign_error"),
    UNIT_CLICK("unit_click"),
    UII_CLICK("uii_click"),
    UII_LOADED("uii_loaded"),
    UII_OPEN("uii_open"),
    UII_INIT("uii_init"),
    UII_CLOSE("uii_close"),
    CAMPAIGN_PROCEED("campaign_proceed"),
    UNIT_DOWNLOAD_FAILED("unit_download"),

    GG_CLICK("gg_clicked"),
    GG_LOADED("gg_loaded"),
    GG_OPENED("gg_opened"),
    GG_CLOSED("gg_closed"),
    GG_LEFTAPP("gg_leftapp"),
    GG_IMPRESSION("gg_impression"),
    GG_FAILED("gg_failed"),
    GG_PREPARED("gg_prepared"),
    AD_TYPE_KEY("ad"),
    PARTNER_TYPE_KEY("partner"),
    GG_UNIT_IMPRESSION("gg_unit_impression");

    private final String mValue;

    Signals(String value) {
      this.mValue = value;
    }


    @Override
    public String toString() {
      return mValue;
    }


  }

  /**
   * Wire names are lower case and not always the constant name: FACEBOOK maps to "fan", so
   * valueFor("facebook") returns INVALID.
   */
  public enum MediationPartner {
    ADMOB("admob"),
    GG("gg"),
    INVALID("invalid"),
    BASIC("basic"),
    MOPUB("mopub"),
    FACEBOOK("fan");


    private final String mValue;
    private static Map<String, MediationPartner> map = new HashMap<>();


    static {
      // Runs after every constant is constructed and indexes each one by its wire string rather
      // than by name().
      for (MediationPartner partner : MediationPartner.values()) {
        map.put(partner.mValue, partner);
      }
    }

    MediationPartner(String _value) {
      this.mValue = _value;
    }

    @Override
    public String toString() {
      return mValue;
    }

    /**
     * Exact, case-sensitive lookup: "admob" gives ADMOB, while "ADMOB", null or an unknown string
     * gives INVALID, since HashMap accepts a null key and simply finds nothing.
     */
    public static MediationPartner valueFor(String type) {
      return (map.get(type) == null) ? INVALID : map.get(type);
    }
  }

  /**
   * BASIC and INVALID here share their wire strings with the MediationPartner constants of the
   * same names, but each enum keeps its own map, so parsing one never yields the other.
   */
  public enum AdFillType {
    S2S("s2s"),
    SDK("sdk"),
    INVALID("invalid"),
    BASIC("basic");

    private final String mValue;
    private static Map<String, AdFillType> map = new HashMap<>();


    static {
      // Same indexing as in MediationPartner: the keys are the lower-case wire strings.
      for (AdFillType fillType : AdFillType.values()) {
        map.put(fillType.mValue, fillType);
      }
    }

    AdFillType(String _value) {
      this.mValue = _value;
    }


    @Override
    public String toString() {
      return mValue;
    }

    /**
     * As in MediationPartner, "s2s" gives S2S, and any other unmatched input, null included, gives
     * INVALID.
     */
    public static AdFillType valueFor(String type) {
      return (map.get(type) == null) ? INVALID : map.get(type);
    }
  }


}

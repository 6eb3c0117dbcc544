/*
 * Fills outgoing requests with device, app and SDK identifiers, either as headers or as URI query
 * parameters. getParams is the shared lookup: it first asks SDKHelper for a stored value. When
 * that value is empty, it falls back to session, campaign or partner data from CampaignManager for
 * a few keys. setDefaultHeaders and appendQuery both draw on it, so a value missing from both
 * sources ends up as an empty header or an omitted query parameter.
 */
package com.greedygame.android.core.network;

import static com.greedygame.android.core.network.RequestConstants.ACCEPT;
import static com.greedygame.android.core.network.RequestConstants.ADVERTISER_ID;
import static com.greedygame.android.core.network.RequestConstants.AI5;
import static com.greedygame.android.core.network.RequestConstants.ANDROID_ID;
import static com.greedygame.android.core.network.RequestConstants.APP_VERSION;
import static com.greedygame.android.core.network.RequestConstants.CAMPAIGN_ID;
import static com.greedygame.android.core.network.RequestConstants.CONTENT_VALUE;
import static com.greedygame.android.core.network.RequestConstants.DEVICE_ID;
import static com.greedygame.android.core.network.RequestConstants.GAME_ENGINE;
import static com.greedygame.android.core.network.RequestConstants.MEDIATION_PARTNER;
import static com.greedygame.android.core.network.RequestConstants.PROPERTY;
import static com.greedygame.android.core.network.RequestConstants.REQUEST_ID;
import static com.greedygame.android.core.network.RequestConstants.SDK_N;
import static com.greedygame.android.core.network.RequestConstants.SDK_V;
import static com.greedygame.android.core.network.RequestConstants.USER_PROPERTY;
import static com.greedygame.android.core.network.RequestConstants.UUID;

import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.SDKHelper;

public class NetworkUtilities {

  private static final String TAG = "NetUtil";

  /**
   * Null headers are ignored. The identifier and app-version headers go through getParams and are
   * written even when empty, while the SDK version and name, the agent string, Accept and game
   * engine are read directly.
   */
  public static void setDefaultHeaders(RequestHeaders headers) {

    if (headers != null) {
      headers.set(ADVERTISER_ID, getParams(ADVERTISER_ID));
      headers.set(AI5, getParams(AI5));
      headers.set(ANDROID_ID, getParams(ANDROID_ID));
      headers.set(DEVICE_ID, getParams(DEVICE_ID));
      headers.set(UUID, getParams(UUID));
      headers.set(APP_VERSION, getParams(APP_VERSION));
      headers.set(SDK_V, SDKHelper.getInstance().getSDKVersion());
      headers.set(SDK_N, SDKHelper.getInstance().getValue(SDK_N));
      headers.set(USER_PROPERTY, System.getProperty(PROPERTY));
      headers.set(ACCEPT, CONTENT_VALUE);
      headers.set(GAME_ENGINE, SDKHelper.gameEngine);
      // Unlike the headers above, "random" is added only when a session id exists.
      if (!TextUtils.isEmpty(CampaignManager.getInstance().getSessionId())) {
        headers.set("random", CampaignManager.getInstance().getSessionId());
      }
    }
  }


  /**
   * Returns "" for a null or empty key. A non-empty SDKHelper value wins; otherwise, for example,
   * "request_id" and "random" both resolve to the session id, and any key outside the switch
   * yields "".
   */
  public static String getParams(String key) {
    if (!TextUtils.isEmpty(key)) {
      String value = SDKHelper.getInstance().getValue(key);
      if (!TextUtils.isEmpty(value)) {
        return value;
      }
      switch (key) {
        case REQUEST_ID:
          return CampaignManager.getInstance().getSessionId();
        case CAMPAIGN_ID:
          return CampaignManager.getInstance().getActiveCampaignId();
        case "random":
          return CampaignManager.getInstance().getSessionId();
        case MEDIATION_PARTNER:
          return CampaignManager.getInstance().getActivePartner().toString();
      }
    }
    return "";
  }

  /**
   * Returns a new Uri with key=value appended, or the given uri unchanged when getParams yields an
   * empty value.
   */
  public static Uri appendQuery(Uri uri, String key) {
    String val = NetworkUtilities.getParams(key);
    if (!TextUtils.isEmpty(val)) {
      uri = uri.buildUpon().appendQueryParameter(key, val).build();
    }

    return uri;
  }

}

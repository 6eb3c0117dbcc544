/*
 * Callback reporting either the available beacon codes as a JSON array, or none.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONArray;

public interface BeaconListener {
  void onBeaconAvailable(JSONArray availableBeaconCodes);
  void onBeaconNotAvailable();
}

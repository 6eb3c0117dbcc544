package com.greedygame.android.core.network;

import java.util.HashMap;

/**
 * Headers of a request; a null value is not set.
 */
public class RequestHeaders {

    private final HashMap<String, String> mValues = new HashMap<>();

    /**
     * A null value leaves any earlier value for that key in place.
     */
    public void set(String key, String value) {
        if (value != null) {
            mValues.put(key, value);
        }
    }

    /**
     * This is the live map, so changes made through it change the headers.
     */
    public HashMap<String, String> getValues() {
        return mValues;
    }
}

/*
 * Keeps one process-wide map of signal properties (timestamps, ids) that callers fill through
 * addProperty, and turns each onSignal call into a submitted SignalsRequest. onSignal derives
 * elapsed times from the stored timestamps and picks the request path and extra fields by signal
 * type. It then copies the caller's SignalData into the params and attaches the campaign id,
 * timestamp, status and identifying headers from the map. A value not yet in the map is skipped
 * with a log line, so properties must be added before the signals that need them. Both public
 * methods synchronize on the single instance.
 */
package com.greedygame.android.core.reporting.signals;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.requests.SignalsRequest;

import java.util.concurrent.ConcurrentHashMap;

public class SignalsManager implements ISignalManager {
    private static final String TAG = "SignMgr";
    /**
     * Holds the latest value per property. It is package-visible so tests can seed or inspect it;
     * elsewhere only this class touches it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    ConcurrentHashMap<Property, SignalValue> mValueMap;

    /**
     * Private so the only instance is the one created by SingletonHelper.
     */
    private SignalsManager() {
        mValueMap = new ConcurrentHashMap<>();
    }

    /**
     * @return the {@code SignalsManager} class object
     */
    public static synchronized SignalsManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class SingletonHelper {
        private static final SignalsManager INSTANCE = new SignalsManager();
    }

    /**
     * Sends a signal with the properties
     *
     * @param signal         Signal to be sent
     * @param properties     variable number of {@code Properties} associated with the signal
     * @return {@code true} if it was sent successfully, {@code false} otherwise
     */
    @Override
    public synchronized boolean onSignal(final RequestConstants.Signals signal, SignalData... properties) {
        // The time is read once, so every elapsed value and the "ts" parameter refer to the same
        // instant.
        final long currentTime = System.currentTimeMillis();
        if (signal == null) {
            Logger.d(TAG, "Cannot send Signal without a valid signal");
            return false;
        } else {
            Logger.d(TAG, "Sending signal: " + signal.toString());
        }

        RequestParams requestParams = new RequestParams();
        RequestHeaders requestHeaders = new RequestHeaders();
        RequestConstants.SignalPath path = null;

        /*
         * Time elapsed since init
         */
        long initSinceTimeStamp = 0;
        // The elapsed time stays 0 when no init timestamp was stored. Example: init stored as 1000
        // and current time 4500 gives time_since_init 3500.
        if (mValueMap.get(Property.INIT_TIMESTAMP) != null) {
            long initTimeStamp = mValueMap.get(Property.INIT_TIMESTAMP).toLong();
            initSinceTimeStamp = currentTime - initTimeStamp;
        }

        /*
         * Time elapsed since the campaign became available
         */
        long availSinceTimeStamp = 0;
        // The same rule applies to the campaign-available timestamp, which feeds
        // "time_since_available" for UNIT_CLICK and the UII init, open and click signals.
        if (mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP) != null) {
            long availTimeStamp = mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP).toLong();
            availSinceTimeStamp = currentTime - availTimeStamp;
        }

        /*
         * Timestamp at which the campaign was found
         */
        long foundTimeStamp = 0;
        // This value is kept absolute, not elapsed. CAMPAIGN_AVAILABLE subtracts it from the
        // current time, so found at 2000 and now 4500 gives time_to_download 2500.
        if (mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP) != null) {
            foundTimeStamp = mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP).toLong();
        }

        /*
         * some signals need some params to be added to request params
         * here we are deciding which signal needs to add which parameters
         */
        switch (signal) {
            case GG_FAILED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_LOADED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_PREPARED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_IMPRESSION:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_OPENED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_CLICK:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_LEFTAPP:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            case GG_CLOSED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            // Among the GG_ signals, only the unit impression adds the time since init and the
            // previous session id header. The others only choose the campaign path.
            case GG_UNIT_IMPRESSION:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", initSinceTimeStamp);
                addHeaderValue(requestHeaders, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            // The one signal sent to the UNIT_CLICK path; it reports the time since the campaign
            // became available.
            case UNIT_CLICK:
                path = RequestConstants.SignalPath.UNIT_CLICK;
                requestParams.set("time_since_available", availSinceTimeStamp);
                break;
            case UNIT_DOWNLOAD_FAILED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                break;
            // The campaign lifecycle signals (available, unavailable, error, proceed) all add
            // time_since_init and the previous session id header. Only available also reports the
            // download time.
            case CAMPAIGN_AVAILABLE:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", initSinceTimeStamp);
                requestParams.set("time_to_download", currentTime - foundTimeStamp);
                addHeaderValue(requestHeaders, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case CAMPAIGN_UNAVAILABLE:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", initSinceTimeStamp);
                addHeaderValue(requestHeaders, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case CAMPAIGN_ERROR:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", initSinceTimeStamp);
                addHeaderValue(requestHeaders, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case CAMPAIGN_PROCEED:
                path = RequestConstants.SignalPath.CAMPAIGN;
                requestParams.set("time_since_init", initSinceTimeStamp);
                addHeaderValue(requestHeaders, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            // The UII signals use the UII path. Init, open and click add time_since_available;
            // loaded and close add nothing extra.
            case UII_INIT:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", availSinceTimeStamp);
                break;
            case UII_LOADED:
                path = RequestConstants.SignalPath.UII;
                break;
            case UII_OPEN:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", availSinceTimeStamp);
                break;
            case UII_CLOSE:
                path = RequestConstants.SignalPath.UII;
                break;
            case UII_CLICK:
                path = RequestConstants.SignalPath.UII;
                requestParams.set("time_since_available", availSinceTimeStamp);
                break;
        }

        // properties is null only when a caller passes null explicitly. Null entries, or entries
        // with a null property or value, are logged and skipped rather than failing the whole
        // signal.
        if (properties != null) {
            for (SignalData property : properties) {
                if (property == null
                        || property.getProperty() == null
                        || property.getSignalValue() == null) {
                    Logger.d(TAG, "Trying to add null property or null Signal value to RequestParams");
                    continue;
                }
                requestParams.set(property.getProperty(), property.getSignalValue().toString());
            }
        }

        //All signals need some params to be added to request params
        addParamValue(requestParams, "campaign_id", Property.CAMPAIGN_ID);
        requestParams.set("ts", currentTime);
        requestParams.set("status", signal.toString());

        /*
         * Here we are adding request header params to Request.
         */
        addHeaderValue(requestHeaders, "session_id", Property.SESSION_ID);
        // Both headers carry the same stored session id value.
        addHeaderValue(requestHeaders, "random", Property.SESSION_ID);
        addHeaderValue(requestHeaders, "advid", Property.ADV_ID);
        addHeaderValue(requestHeaders, "ai5", Property.AI5);
        addHeaderValue(requestHeaders, "game_id", Property.GAME_ID);

        // Returns true once the request has been built and handed to submit. Nothing later in the
        // request's life changes this result.
        new SignalsRequest(path, requestHeaders, requestParams).submit();
        Logger.d(TAG, "Signal sent");
        return true;
    }

    /**
     * Copies a stored property into the params under the given name as its toString. A null
     * property, a missing stored value, an empty name or null params each log and add nothing.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void addParamValue(RequestParams params, String requestParam, Property signalProperty) {

        if (signalProperty == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestParams");
            return;
        }
        SignalValue value = mValueMap.get(signalProperty);
        if (value == null || TextUtils.isEmpty(requestParam)) {
            Logger.d(TAG, "[ERROR] Trying to add empty signal to request params");
            return;
        }
        if (params == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestParams to add");
            return;
        }
        params.set(requestParam, value.toString());
    }

    /**
     * Header counterpart of addParamValue with the same checks. A property absent from the map
     * leaves the header out instead of sending an empty one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void addHeaderValue(RequestHeaders headers, String header, Property signalProperty) {

        if (signalProperty == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestHeaders");
            return;
        }
        SignalValue value = mValueMap.get(signalProperty);

        if (value == null || TextUtils.isEmpty(header)) {
            Logger.d(TAG, "Trying to add empty signal to request params");
            return;
        }
        if (headers == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestHeaders to add");
            return;
        }
        headers.set(header, value.toString());
    }

    /**
     * Adds Property and its value to the internal value map
     * that can be used to to build up signals
     *
     * @param property     Property to be added to the map
     * @param value        value associated with the property
     */
    @Override
    public synchronized void addProperty(Property property, SignalValue value) {
        if (value == null || property == null) {
            Logger.d(TAG, "[ERROR] Cannot add null property or value to ValuesMap");
            return;
        }
        Logger.d(TAG, "Adding " + property.toString() + " with value " + value.toString());
        mValueMap.put(property, value);
    }

    /**
     * All the properties that can be used to add values required to sign on signals.
     * <pre>
     *     {@code toString} returns a string representation
     * </pre>
     */
    public enum Property {
        INIT_TIMESTAMP("init_timestamp"),
        CAMPAIGN_FOUND_TIMESTAMP("campaign_found_timestamp"),
        CAMPAIGN_AVAILABLE_TIMESTAMP("campaign_available_timestamp"),
        CAMPAIGN_ID("campaign_id"),
        SESSION_ID("session_id"),
        PREVIOUS_SESSION_ID("previous_session_id"),
        ADV_ID("adv_id"),
        AI5("ai5"),
        ERROR("error"),
        UNIT_ID("unit_id"),
        GAME_ID("game_id"),
        UII_LOAD_TIMESTAMP("uii_load_timestamp");

        /**
         * Lowercase name returned by toString; addProperty's log message uses it.
         */
        private final String mValue;

        Property(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}

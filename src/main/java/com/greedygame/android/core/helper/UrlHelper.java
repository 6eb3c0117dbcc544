package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.core.network.RequestConstants;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlHelper {

    /**
     * The Java system property that, when set, replaces RequestConstants.API_BASE for every
     * request the SDK makes.
     */
    public static final String API_BASE_PROPERTY = "api.base";

    private static final String PLAY_STORE_HOST = "play.google.com";

    public static String getApiBase() {
        // The property is read on every call, so a change applies to every later request.
        return System.getProperty(API_BASE_PROPERTY, RequestConstants.API_BASE);
    }

    public static Uri getApiUri(RequestConstants.API api) throws MalformedURLException {
        // The base and the API name are joined with a '/'. A base without a known protocol makes
        // new URL throw MalformedURLException.
        return Uri.parse(new URL(getApiBase() + "/" + api).toString());
    }

    /**
     * A URL that is not http or https, or that points at the Play Store, opens outside the app.
     */
    public static boolean isExternal(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || PLAY_STORE_HOST.equalsIgnoreCase(uri.getHost());
    }

    public static String getUrlWithoutFragment(String url) throws URISyntaxException {
        int fragment = url.indexOf('#');
        // Cuts at the first '#': "a/b#c#d" gives "a/b".
        return fragment < 0 ? url : url.substring(0, fragment);
    }

    public static void redirect(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity. When no app handles the URL,
        // startActivity throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Expands brace macros in URLs into encoded parameter values.
 */
package com.greedygame.android.core.network;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroHelper {

    /**
     * Group 1 is the text between braces, so "a/{gid}/b" gives the key "gid"; "{}" and nested
     * braces stay as text.
     */
    private static final Pattern MACRO = Pattern.compile("\\{([^{}]+)\\}");

    /**
     * Replaces each {key} in the URL with the URL-encoded value of NetworkUtilities.getParams(key).
     */
    public static String applyMacros(String url) {
        Matcher matcher = MACRO.matcher(url);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = Uri.encode(NetworkUtilities.getParams(matcher.group(1)));
            // quoteReplacement keeps any $ or backslash in the value literal instead of letting
            // them act as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        // Copies the text after the last macro.
        matcher.appendTail(result);
        return result.toString();
    }
}

package com.greedygame.android.commons.utilities;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // Children go first, since a directory that still has files cannot be deleted. The result
        // is only that of the top file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean checkFileExists(String path) {
        // Null, empty and directory paths give false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The extension of the last segment of a URL's path, without the dot; "" when it has none.
     */
    public static String getExtension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}

/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the two
 * helpers the app calls, after Android's documented naming and place of expansion files.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

public class Helpers {

    /** "main.<versionCode>.<package>.obb" or "patch.<versionCode>.<package>.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The folder Play downloads expansion files to: <external storage>/Android/obb/<package>. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }
}

package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class SmallTools {

    /**
     * The folder where the app keeps downloaded files (skins, the skin list), ending with '/'.
     */
    public static String getFileSavePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Gives "" for null, so callers can compare without a null check.
     */
    public static String readNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Asks the launcher to put a shortcut to the given activity on the home screen.
     */
    public static void addShortcut(Context context, Parcelable icon, String name,
            String packageName, String className) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(packageName, className);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}

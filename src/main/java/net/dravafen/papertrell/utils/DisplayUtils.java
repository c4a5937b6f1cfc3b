package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class DisplayUtils {

    public static int CURRENT_DISPLAY_WIDTH;

    /**
     * Reads the screen into PapyrusConst and creates the shared layout sizes when they are not
     * there yet. A smallest width of 600 dp or more counts as a tablet.
     */
    public static void setScreenConfiguration(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        PapyrusConst.DISPLAY_DENSITY = metrics.density;
        PapyrusConst.SCREEN_WIDTH = metrics.widthPixels;
        PapyrusConst.IS_TABLET = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        PapyrusConst.IS_EXTRA_HIGH_RESOLUTION = metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH;
        if (PapyrusConst.layoutHeights == null) {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }
    }

    public static void setCurrentScreenDimension(Context context) {
        CURRENT_DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

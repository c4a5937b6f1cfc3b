package net.dravafen.papertrell.baselibrary;

/**
 * Values shared by the app's screens. The screen values are set by
 * DisplayUtils.setScreenConfiguration.
 */
public class PapyrusConst {

    public static String CURRENT_BOOK_ID;
    public static String CURRENT_BOOK_NAME;

    public static boolean IS_TABLET;
    public static boolean IS_EXTRA_HIGH_RESOLUTION;
    public static float DISPLAY_DENSITY = 1f;
    public static int SCREEN_WIDTH;
    public static LayoutHeights layoutHeights;
}

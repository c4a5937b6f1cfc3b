package net.dravafen.papertrell.baselibrary;

/**
 * Values shared by the app's screens. The places and the book shelf's id are set by
 * PapyrusBaseLibraryActivity, the screen values by DisplayUtils.setScreenConfiguration.
 */
public class PapyrusConst {

    /**
     * Books live in PAPYRUS_BASE_DIRECTORY/<book id>/.
     */
    public static String PAPYRUS_BASE_DIRECTORY;
    public static String PAPYRUS_BOOKSHELF_BASE_DIRECTORY;
    public static String BOOK_SHELF_ID;

    public static String CURRENT_BOOK_ID;
    public static String CURRENT_BOOK_NAME;
    /**
     * The component that startComponent opened last.
     */
    public static ComponentData CURRENT_COMPONENT_DATA;
    public static boolean ALLOW_SCREEN_ROTATION;
    public static boolean CANCEL_TRACK_DOWNLOAD;

    public static boolean IS_TABLET;
    public static boolean IS_EXTRA_HIGH_RESOLUTION;
    public static float DISPLAY_DENSITY = 1f;
    public static int SCREEN_WIDTH;
    public static LayoutHeights layoutHeights;
}

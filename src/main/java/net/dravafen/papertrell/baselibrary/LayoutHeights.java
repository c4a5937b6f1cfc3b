package net.dravafen.papertrell.baselibrary;

/**
 * Sizes of the shared screen parts in pixels, from the display density and the device kind.
 */
public class LayoutHeights {

    public int getTopBarHeight() {
        return (int) ((PapyrusConst.IS_TABLET ? 64 : 56) * PapyrusConst.DISPLAY_DENSITY);
    }

    public int getMenuComponenentItemHeight() {
        return (int) ((PapyrusConst.IS_TABLET ? 96 : 72) * PapyrusConst.DISPLAY_DENSITY);
    }

    /**
     * In sp.
     */
    public float getBookNameFontSize() {
        return PapyrusConst.IS_TABLET ? 22f : 18f;
    }
}

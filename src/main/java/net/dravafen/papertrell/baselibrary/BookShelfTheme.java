package net.dravafen.papertrell.baselibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * The book shelf's theme, shared by its screens.
 */
public class BookShelfTheme {

    /**
     * The back arrow drawable that suits the current header.
     */
    public static int BTN_BACK;
    public static int BOOKSHELF_THEME_COLOUR = 0xFF1E6FD9;
    public static int HEADER_TEXT_COLOR = Color.WHITE;
    /**
     * "#rrggbb" for a colour, else an image file name under the book shelf's directory; null for
     * none.
     */
    public static String SHELF_BACKGROUND;

    /**
     * Gives the header the theme colour, under headerImage when there is one.
     */
    public static void SetHeader(ImageView ivHeader, Bitmap headerImage) {
        ivHeader.setBackgroundColor(BOOKSHELF_THEME_COLOUR);
        if (headerImage != null)
            ivHeader.setImageBitmap(headerImage);
    }
}

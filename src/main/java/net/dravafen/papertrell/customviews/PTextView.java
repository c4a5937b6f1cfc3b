package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, with its faces chosen by number.
 */
public class PTextView extends AppCompatTextView {

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Faces 7 and above are the bold ones; this build ships no font files, so the faces are the
     * system's.
     */
    public void setTypeFace(int face) {
        setTypeface(Typeface.DEFAULT, face >= 7 ? Typeface.BOLD : Typeface.NORMAL);
    }
}

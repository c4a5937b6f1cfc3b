package net.dravafen.papertrell.utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextUtils {

    /**
     * Shows text on one line, its size lowered a pixel at a time until it fits width pixels.
     */
    public static void setTVValue(TextView textView, String text, int width) {
        textView.setSingleLine(true);
        textView.setText(text);
        Paint paint = new Paint(textView.getPaint());
        float size = paint.getTextSize();
        while (size > 1 && paint.measureText(text) > width) {
            paint.setTextSize(--size);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

package net.dravafen.papertrell.utils;

import android.content.Context;

import com.syrazo.pdf.CircleProgressBar;

/**
 * A download ring: a circle of size pixels with a ring strokeWidth wide. Here setProgress takes
 * the percentage done.
 */
public class LoaderView extends CircleProgressBar {

    public LoaderView(Context context, int strokeWidth, int size, int progressColour, int trackColour, int circleColour) {
        super(context);
        setMinimumWidth(size);
        setMinimumHeight(size);
        progressWidth = strokeWidth;
        progressColor = progressColour;
        preProgressColor = trackColour;
        circleBackground = circleColour;
        textColor = progressColour;
    }

    @Override
    public void setProgress(int percent) {
        setValue(percent);
    }
}

package com.papertrell.pdfutils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup that holds one view on a dark backdrop and drops down under its anchor. A touch
 * outside closes it.
 */
public class PopupView {

    private final LinearLayout rootView;
    private final PopupWindow popupWindow;

    public PopupView(Context context, View content) {
        // A vertical LinearLayout stretches its match_parent content to its own minimum width.
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popupWindow.setOutsideTouchable(true);
    }

    public View getRootView() {
        return rootView;
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}

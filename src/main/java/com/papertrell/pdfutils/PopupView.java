package com.papertrell.pdfutils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that holds one view on a dark backdrop and drops down under its anchor. A touch
 * outside closes it.
 */
public class PopupView {

    private final FrameLayout rootView;
    private final PopupWindow popupWindow;

    public PopupView(Context context, View content) {
        rootView = new FrameLayout(context);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

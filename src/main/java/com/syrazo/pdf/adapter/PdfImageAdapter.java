/*
 * Supplies ViewPager items, one ImageView per PDF page, rendered on the calling thread when the
 * pager asks for the item. In dual mode each item is half the pager wide and its bitmap half the
 * screen wide. The returned view is itself the item's key, which destroyItem and isViewFromObject
 * rely on.
 */
package com.syrazo.pdf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.syrazo.PDFActivity;
import com.syrazo.pdf.PDFManager;

import java.io.IOException;

/**
 * One pager item per page, drawn into a bitmap the width of the screen. In dual mode two pages
 * share the screen side by side. A tap on a page calls the toggle listener.
 */
public class PdfImageAdapter extends PagerAdapter {

    private final Context context;
    private final PDFManager pdfManager;
    private final PDFActivity.ToggleListener toggleListener;
    private final boolean dualMode;

    public PdfImageAdapter(Context context, PDFManager pdfManager, PDFActivity.ToggleListener toggleListener, boolean dualMode) {
        this.context = context;
        this.pdfManager = pdfManager;
        this.toggleListener = toggleListener;
        this.dualMode = dualMode;
    }

    @Override
    public int getCount() {
        return pdfManager.pageCount();
    }

    @Override
    public float getPageWidth(int position) {
        // Half the pager's width per item puts two pages on screen side by side.
        return dualMode ? 0.5f : 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView pageView = new ImageView(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        try {
            // A 1080 px wide screen gives 540 px bitmaps in dual mode. If rendering fails the view
            // stays blank but is still added.
            pageView.setImageBitmap(pdfManager.renderPage(position, dualMode ? width / 2 : width));
        } catch (IOException e) {
            e.printStackTrace();
        }
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListener.onToggle();
            }
        });
        container.addView(pageView);
        // The view doubles as the key object, so the identity check in isViewFromObject matches
        // it.
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

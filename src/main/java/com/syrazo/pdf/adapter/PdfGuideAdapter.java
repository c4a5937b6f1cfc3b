/*
 * Backs a RecyclerView of page rows, with the count taken from the PDFManager. Bookmarks come from
 * a map keyed by zero-based page, and the highlighted row from statePosition. Clicks go to one
 * listener shared by all rows, which finds the page through the row's tag.
 */
package com.syrazo.pdf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.papertrell.pdfutils.BookmarkData;
import com.syrazo.pdf.PDFManager;

import java.util.HashMap;

import net.dravafen.papertrell.components.freeflowcontent.R;

/**
 * The page list: a row "Page N" per page, with the bookmark icon on bookmarked pages and the
 * current page highlighted. Each row's tag is its zero-based page.
 */
public class PdfGuideAdapter extends RecyclerView.Adapter<PdfGuideAdapter.PageHolder> {

    private final Context context;
    private final PDFManager pdfManager;
    /**
     * This is the caller's own map, so changes to it show on the next bind.
     */
    private final HashMap<Integer, BookmarkData> mapBookmark;
    private View.OnClickListener onItemClickListener;
    /**
     * Defaults to 0, the first page.
     */
    private int statePosition;

    public PdfGuideAdapter(Context context, PDFManager pdfManager, HashMap<Integer, BookmarkData> mapBookmark) {
        this.context = context;
        this.pdfManager = pdfManager;
        this.mapBookmark = mapBookmark;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setStatePosition(int position) {
        statePosition = position;
        // Every row is rebound, so the old highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12dp of padding, for example 36 px at density 3.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.WHITE);
        return new PageHolder(row);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        // The label is one-based, while the position and tag stay zero-based.
        row.setText("Page " + (position + 1));
        // A click listener reads the page back from this tag as an Integer.
        row.setTag(position);
        // The icon sits at the end. A resource id of 0 removes it, which a recycled row needs.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, mapBookmark.containsKey(position) ? R.drawable.ic_action_bookmark_after : 0, 0);
        // The transparent colour resets recycled rows that were highlighted before.
        row.setBackgroundColor(position == statePosition ? context.getResources().getColor(R.color.apptheme_color) : Color.TRANSPARENT);
        row.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A manager that failed to open gives 0 rows.
        return pdfManager.pageCount();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(TextView row) {
            super(row);
        }
    }
}

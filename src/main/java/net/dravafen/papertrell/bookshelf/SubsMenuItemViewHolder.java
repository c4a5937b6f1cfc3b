/*
 * Holds the views of one subscription row. They are found once, when the holder is created, so an
 * adapter can fill each row without searching the view tree again.
 */
package net.dravafen.papertrell.bookshelf;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The views of a subscription_listviewitems row.
 */
public class SubsMenuItemViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout flItemContainer;
    public View divider;
    public View aboutSubscriptions;
    public PTextView tvSubsPrice, btnSubscribe, tvFree, tvSubsType, tvDiscount;

    public SubsMenuItemViewHolder(View itemView) {
        super(itemView);
        // Each lookup gives null when the inflated row has no view with that id. A view whose type
        // does not match its field fails at the assignment.
        flItemContainer = itemView.findViewById(R.id.flItemContainer);
        divider = itemView.findViewById(R.id.divider);
        aboutSubscriptions = itemView.findViewById(R.id.aboutSubscriptions);
        tvSubsPrice = itemView.findViewById(R.id.tvSubsPrice);
        btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
        tvFree = itemView.findViewById(R.id.tvFree);
        tvSubsType = itemView.findViewById(R.id.tvSubsType);
        tvDiscount = itemView.findViewById(R.id.tvDiscount);
    }
}

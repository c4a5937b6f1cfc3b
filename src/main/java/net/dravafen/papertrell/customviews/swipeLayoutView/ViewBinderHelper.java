package net.dravafen.papertrell.customviews.swipeLayoutView;

import java.util.HashSet;

/**
 * Keeps each row's open state by its id, so that a row view bound to that id again shows it.
 */
public class ViewBinderHelper {

    private final HashSet<String> openIds = new HashSet<>();

    public void bind(SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.setOnOpenChangedListener(null);
        swipeLayout.setOpen(openIds.contains(id));
        swipeLayout.setOnOpenChangedListener(new SwipeRevealLayout.OnOpenChangedListener() {
            @Override
            public void onOpenChanged(boolean open) {
                if (open)
                    openIds.add(id);
                else
                    openIds.remove(id);
            }
        });
    }
}

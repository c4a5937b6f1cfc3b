/*
 * onInterceptTouchEvent detects a drag and onTouchEvent carries it out; the two share downX,
 * downTranslation and the dragging flag. The main view moves only by translationX, so its layout
 * never changes. setOpen is the one place that settles a drag and notifies the listener.
 */
package net.dravafen.papertrell.customviews.swipeLayoutView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose main view (its last child) slides left to reveal the view behind it (its first
 * child), as far as that view is wide. It ends open when let go past half way, else closed.
 * While the drag is locked it does not move.
 */
public class SwipeRevealLayout extends FrameLayout {

    public interface OnOpenChangedListener {
        void onOpenChanged(boolean open);
    }

    private final int touchSlop;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downTranslation;
    private OnOpenChangedListener onOpenChangedListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lockDrag) {
        this.lockDrag = lockDrag;
    }

    public void setOnOpenChangedListener(OnOpenChangedListener listener) {
        onOpenChangedListener = listener;
    }

    public void setOpen(boolean open) {
        View mainView = getChildAt(getChildCount() - 1);
        // Uses the back view's current width, so before layout an open row stays at 0. The
        // listener hears every call, even one that leaves the state unchanged.
        mainView.setTranslationX(open ? -getChildAt(0).getWidth() : 0);
        if (onOpenChangedListener != null)
            onOpenChangedListener.onOpenChanged(open);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A back view and a main view are both needed. While the drag is locked, touches pass
        // through to the children.
        if (lockDrag || getChildCount() < 2)
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // Starting from the current translation lets a drag on an open row continue from where
            // the row already sits.
            downTranslation = getChildAt(getChildCount() - 1).getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            // Past the touch slop this layout claims the gesture and stops the parent, such as a
            // scrolling list, from taking it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging)
            return super.onTouchEvent(event);
        View mainView = getChildAt(getChildCount() - 1);
        int revealWidth = getChildAt(0).getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The translation is clamped between minus the reveal width and 0. With a 200 px
                // back view, a row open at -200 that is dragged 50 px right sits at -150.
                mainView.setTranslationX(Math.max(-revealWidth, Math.min(0, downTranslation + event.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // -150 is past half of 200, so the row snaps open to -200; -80 would snap closed.
                setOpen(mainView.getTranslationX() < -revealWidth / 2f);
                break;
        }
        return true;
    }
}

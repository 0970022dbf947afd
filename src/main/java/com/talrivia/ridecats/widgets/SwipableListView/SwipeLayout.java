/*
 * Implements one swipeable row as a FrameLayout whose surface child is moved with setTranslationX,
 * between 0 when closed and minus the bottom view's width when open. Both onInterceptTouchEvent
 * and onTouchEvent record the down point. startDragIfNeeded turns the gesture into a drag once it
 * passes the touch slop, moves then follow the finger, and release settles the row Open or Close
 * through setStatus. setStatus is the one place that stores mStatus, clears mDragging, moves the
 * surface and fires onOpen or onClose. Every offset change fires onUpdate, and a GestureDetector
 * fed from dispatchTouchEvent reports double taps separately.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with two children: the first is the bottom (back) view, the last is the surface. A
 * horizontal drag to the left slides the surface away and reveals the bottom view, by at most
 * the bottom view's width. open() and close() take effect at once and are re-applied after each
 * layout, so they may be called before the row is laid out. A tap without a drag is passed to the
 * enclosing AdapterView as an item click.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Middle is never stored in mStatus; getOpenStatus derives it from the surface offset, and
     * only while a drag is in progress.
     */
    public enum Status {
        Middle,
        Open,
        Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    /**
     * Listeners are called in the order they were added; SwipeItemMangerImpl adds its position
     * tracker here from bind.
     */
    private List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private DoubleClickListener mDoubleClickListener;
    private Status mStatus = Status.Close;
    private boolean mDragging = false;
    private float mDownX;
    private float mDownY;
    /**
     * Holds the surface offset at the down event, so a drag that starts from the open position
     * continues from minus the width instead of jumping to closed.
     */
    private float mStartTranslation;
    private int mTouchSlop;
    private GestureDetector mGestureDetector;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    View surface = getSurfaceView();
                    // Only the x coordinate is tested against the surface's translated bounds. A
                    // surface laid out from 0 to 400 and slid by -120 covers -120 to 280, so a tap
                    // at x=300 counts as a tap on the exposed bottom view.
                    boolean onSurface = surface != null
                            && e.getX() >= surface.getLeft() + surface.getTranslationX()
                            && e.getX() <= surface.getRight() + surface.getTranslationX();
                    mDoubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
                }
                return true;
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public Status getOpenStatus() {
        // While dragging, the stored status is stale, so the state is read from the offset: 0 is
        // Close, exactly minus the drag distance is Open, and anything in between is Middle.
        if (mDragging) {
            float offset = getSurfaceOffset();
            if (offset == 0) {
                return Status.Close;
            }
            return offset == -getDragDistance() ? Status.Open : Status.Middle;
        }
        return mStatus;
    }

    public void open() {
        if (mStatus != Status.Open) {
            // onStartOpen fires only when the status will actually change, matching setStatus,
            // which fires onOpen only on a change.
            for (SwipeListener listener : mSwipeListeners) {
                listener.onStartOpen(this);
            }
        }
        setStatus(Status.Open);
    }

    public void close() {
        if (mStatus != Status.Close) {
            for (SwipeListener listener : mSwipeListeners) {
                listener.onStartClose(this);
            }
        }
        setStatus(Status.Close);
    }

    private void setStatus(Status status) {
        boolean changed = mStatus != status;
        mStatus = status;
        // Clearing mDragging here lets onLayout re-apply the status and makes getOpenStatus return
        // the stored value again.
        mDragging = false;
        applyStatus();
        if (changed) {
            for (SwipeListener listener : mSwipeListeners) {
                if (status == Status.Open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    private void applyStatus() {
        // With a bottom view 240 px wide, Open puts the surface at -240. Before layout that width
        // is 0, so open() leaves the surface at 0 until onLayout applies -240.
        setSurfaceOffset(mStatus == Status.Open ? -getDragDistance() : 0);
    }

    private View getSurfaceView() {
        // The surface is the last child because FrameLayout draws later children on top; the
        // bottom view is child 0 and exists only when there are at least two children.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom != null ? bottom.getWidth() : 0;
    }

    private float getSurfaceOffset() {
        View surface = getSurfaceView();
        return surface != null ? surface.getTranslationX() : 0;
    }

    private void setSurfaceOffset(float offset) {
        View surface = getSurfaceView();
        // Skipping unchanged offsets keeps onUpdate from firing on every layout pass; the offset
        // is cast to int for the callback, so fractional positions are truncated.
        if (surface != null && surface.getTranslationX() != offset) {
            surface.setTranslationX(offset);
            for (SwipeListener listener : mSwipeListeners) {
                listener.onUpdate(this, (int) offset, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The drag distance is the bottom view's width, which is 0 until measured, so the status
        // is re-applied after each layout; during a drag the finger owns the offset and it is left
        // alone.
        if (!mDragging) {
            applyStatus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before normal dispatch, including events a child takes,
        // so a double tap anywhere in the row is seen.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the gesture from a clickable child once it turns into a horizontal drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded here as well because a clickable child may consume
                // the down event, and this layout then sees the gesture only through interception.
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once a drag starts takes the rest of the gesture from the child,
                // which receives ACTION_CANCEL; later moves then arrive in onTouchEvent.
                return startDragIfNeeded(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning true on down keeps the following events coming to this view even when
                // no child consumed the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    // Open at -240, with the finger down at x=300 and moved to 380, gives -240 +
                    // 80 = -160. The clamp keeps results between -240 and 0, so dragging right
                    // past closed stays at 0.
                    float offset = mStartTranslation + ev.getX() - mDownX;
                    setSurfaceOffset(Math.max(-getDragDistance(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release();
                } else {
                    // Any up without a drag counts as a tap and is routed as an item click of the
                    // enclosing list.
                    performAdapterViewItemClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartTranslation = getSurfaceOffset();
        mDragging = false;
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        if (!mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // A drag needs a horizontal move larger than both the touch slop and the vertical
            // move, plus a bottom view with width; otherwise a vertical scroll is left to the
            // list.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getDragDistance() > 0) {
                mDragging = true;
                // Keeps the parent list from intercepting the rest of the gesture for scrolling
                // once the row owns it.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (SwipeListener listener : mSwipeListeners) {
                    // The start callback is chosen from the stored status at drag start, so a drag
                    // on a closed row reports onStartOpen even if it ends closed.
                    if (mStatus == Status.Close) {
                        listener.onStartOpen(this);
                    } else {
                        listener.onStartClose(this);
                    }
                }
            }
        }
        return mDragging;
    }

    /**
     * Settles open when the surface was dragged past half of the bottom view, else closed.
     */
    private void release() {
        float offset = getSurfaceOffset();
        for (SwipeListener listener : mSwipeListeners) {
            // Passes the net horizontal move since the down event as the x velocity argument; y is
            // always 0.
            listener.onHandRelease(this, offset - mStartTranslation, 0);
        }
        mDragging = false;
        // With a bottom view 240 wide, a release at -130 opens the row because 130 > 120, while a
        // release at exactly -120 closes it.
        if (-offset > getDragDistance() / 2f) {
            setStatus(Status.Open);
        } else {
            setStatus(Status.Close);
        }
    }

    private void performAdapterViewItemClick() {
        if (getParent() instanceof AdapterView) {
            AdapterView view = (AdapterView) getParent();
            // getPositionForView gives INVALID_POSITION when this row is not a current child of
            // the list, and the tap then falls through to performClick.
            int position = view.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                view.performItemClick(this, position, view.getAdapter().getItemId(position));
                return;
            }
        }
        performClick();
    }
}

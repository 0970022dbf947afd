/*
 * Keeps the open state of swipeable list rows by adapter position rather than by view, because
 * rows are recycled. The adapter calls bind for each row it shows, which attaches a
 * PositionTracker to the row's SwipeLayout. The tracker's onOpen and onClose write into
 * mOpenPosition in single mode or mOpenPositions in multiple mode. openItem and closeItem work the
 * other way: they record the position, move every shown layout bound to it and ask the adapter to
 * redraw. mShownLayouts is the shared registry both paths walk, and it keeps each bound layout
 * until removeShownLayouts drops it.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks which adapter positions are open. In Mode.Single, opening one row closes the others.
 * bind() only follows the rows; it never opens or closes them itself.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public static final int INVALID_POSITION = -1;

    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Only this field counts in single mode and only mOpenPositions in multiple mode; setMode
     * clears both.
     */
    private int mOpenPosition = INVALID_POSITION;
    private Set<Integer> mOpenPositions = new HashSet<>();
    /**
     * Each SwipeLayout instance maps to the one tracker added as its listener, so a reused row
     * keeps a single listener whose position is overwritten.
     */
    private Map<SwipeLayout, PositionTracker> mShownLayouts = new HashMap<>();
    private SwipeAdapterInterface swipeAdapterInterface;

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapterInterface) {
        this.swipeAdapterInterface = swipeAdapterInterface;
    }

    /**
     * Attaches a position tracker to the row's SwipeLayout the first time, and updates its
     * position when the row is reused.
     */
    public void bind(View view, int position) {
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(swipeAdapterInterface.getSwipeLayoutResourceId(position));
        if (swipeLayout == null) {
            return;
        }
        PositionTracker tracker = mShownLayouts.get(swipeLayout);
        // Without this check a recycled row would get a second tracker, and each open of that row
        // would be recorded for both its old and new positions.
        if (tracker == null) {
            tracker = new PositionTracker(position);
            swipeLayout.addSwipeListener(tracker);
            mShownLayouts.put(swipeLayout, tracker);
        } else {
            tracker.position = position;
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Multiple) {
            mOpenPositions.add(position);
        } else {
            mOpenPosition = position;
        }
        // Walks a snapshot of the entries, since open() runs listener callbacks synchronously and
        // those reach back into this manager.
        for (Map.Entry<SwipeLayout, PositionTracker> entry : new ArrayList<>(mShownLayouts.entrySet())) {
            if (entry.getValue().position == position) {
                // open() on a layout that is already open fires no callbacks, which is why the
                // position is recorded above instead of being left to the tracker.
                entry.getKey().open();
            }
        }
        swipeAdapterInterface.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        if (mode == Attributes.Mode.Multiple) {
            mOpenPositions.remove(position);
        } else if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
        for (Map.Entry<SwipeLayout, PositionTracker> entry : new ArrayList<>(mShownLayouts.entrySet())) {
            if (entry.getValue().position == position) {
                entry.getKey().close();
            }
        }
        swipeAdapterInterface.notifyDatasetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // Compares by identity, so only the given layout is spared; close() on a layout that is
        // already closed fires no callbacks.
        for (SwipeLayout s : new ArrayList<>(mShownLayouts.keySet())) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public void closeAllItems() {
        // Both records are cleared first so that positions whose rows are not shown are forgotten
        // too; the tracker callbacks fired by close() then find nothing left to remove.
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
        for (SwipeLayout s : new ArrayList<>(mShownLayouts.keySet())) {
            s.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // Each call returns a new list, so callers may change it without touching the stored
        // state; in single mode it holds zero or one position.
        if (mode == Attributes.Mode.Multiple) {
            return new ArrayList<>(mOpenPositions);
        }
        if (mOpenPosition == INVALID_POSITION) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Collections.singletonList(mOpenPosition));
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        // Reads each layout's live status instead of the position records, so a row being dragged
        // counts only when it is dragged fully open.
        for (SwipeLayout s : mShownLayouts.keySet()) {
            if (s.getOpenStatus() == SwipeLayout.Status.Open) {
                layouts.add(s);
            }
        }
        return layouts;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        // Until this is called, the layout stays in the map and openItem, closeItem and the
        // close-all methods keep reaching it.
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        if (mode == Attributes.Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    /**
     * Changing the mode forgets the open positions.
     */
    @Override
    public void setMode(Attributes.Mode mode) {
        // No row is closed here, so a row drawn open stays open on screen while isOpen reports
        // false for its position.
        this.mode = mode;
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
    }

    /**
     * Records the open state of the position its layout currently shows.
     */
    private class PositionTracker extends SimpleSwipeListener {
        /**
         * bind overwrites this when the row is reused, so callbacks are always recorded against
         * the position the row shows now.
         */
        private int position;

        PositionTracker(int position) {
            this.position = position;
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                // Closing the other layouts first fires their onClose, which clears mOpenPosition
                // only when it equals their own position. For example, with row 2 open and row 5
                // opening, row 2's tracker clears 2 and then 5 is stored.
                closeAllExcept(layout);
                mOpenPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.remove(position);
            } else if (mOpenPosition == position) {
                mOpenPosition = INVALID_POSITION;
            }
        }
    }
}

package com.talrivia.ridecats.receivers;

/**
 * This interface is to auto swipe the view pager works from fragments.
 */
public interface AutoSwipeListener {
    /**
     * Called with the index of the view pager page to move to.
     */
    void onAutoSwipe(int itemPosition);
}

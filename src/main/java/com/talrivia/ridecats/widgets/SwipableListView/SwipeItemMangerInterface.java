/*
 * Operations that open, close and report swipe rows by position or layout, and read or set the
 * Mode; StopLevelAdapter implements each by forwarding to its SwipeItemMangerImpl.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

import java.util.List;

public interface SwipeItemMangerInterface {

       void openItem(int position);

        void closeItem(int position);

        void closeAllExcept(SwipeLayout layout);

        void closeAllItems();

        List<Integer> getOpenItems();

        List<SwipeLayout> getOpenLayouts();

        void removeShownLayouts(SwipeLayout layout);

        boolean isOpen(int position);

        Attributes.Mode getMode();

        void setMode(Attributes.Mode mode);

}

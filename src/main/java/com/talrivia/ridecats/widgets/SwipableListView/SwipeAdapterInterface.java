/*
 * Adapter hooks the swipe list uses: refresh the data and give a row's swipe layout id.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

public interface SwipeAdapterInterface {


    public void notifyDatasetChanged();

    public int getSwipeLayoutResourceId(int position);

}

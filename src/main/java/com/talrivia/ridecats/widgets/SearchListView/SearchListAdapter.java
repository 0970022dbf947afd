/*
 * Binds closest-stop results to search list rows and filters them by typed text. getView inflates
 * search_list_item only when no recycled row is given, caches its three child views in a Holder
 * tag, and sets a transit icon by route type, the stop name and a direction arrow. getFilter
 * lazily builds one SearchFilter that copies the list at that moment. Filtering runs on the
 * Filter's worker thread, and publishResults then refills the adapter's own list on the UI thread,
 * so getCount and getItem, which read that list, follow the current filter.
 */
package com.talrivia.ridecats.widgets.SearchListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for search functionality
 */
public class SearchListAdapter extends ArrayAdapter<ClosestStopsResponse> {

    private Context mContext;
    private Filter searchFilter;
    /**
     * The same list object handed to ArrayAdapter, which keeps it as given, so clear() and add()
     * in the filter change what getCount, getItem and getView read here.
     */
    private ArrayList<ClosestStopsResponse> closestStopsResponses;

    public SearchListAdapter(Context context, int resource, ArrayList<ClosestStopsResponse> closestStopResponseList) {
        super(context, resource, closestStopResponseList);
        this.mContext = context;
        this.closestStopsResponses = closestStopResponseList;
    }

    @Override
    public int getCount() {
        return closestStopsResponses.size();
    }

    @Override
    public ClosestStopsResponse getItem(int position) {
        return closestStopsResponses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift whenever filtering changes the list.
        return position;
    }

    // create a view for each object in the data set
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before the recycle branch because both branches bind the same data; position must
        // be below the current filtered size.
        final ClosestStopsResponse dataToLoad = closestStopsResponses.get(position);
        Holder viewHolder;
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            // Passing the parent with false gives the row layout params from the ListView without
            // attaching it, since the ListView attaches returned rows itself.
            convertView = inflater.inflate(R.layout.search_list_item, parent, false);
            viewHolder = new Holder();
            viewHolder.stopNameTextView = (TextView) convertView.findViewById(R.id.stopNames);
            viewHolder.transitIcon = (ImageView) convertView.findViewById(R.id.search_transit_icon);
            viewHolder.directionIcon = (ImageView) convertView.findViewById(R.id.search_direction_icon);
            // The tag keeps the holder with the row, so a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // route type 2 is rail, 3 is bus
        if (Constants.RAIL_ROUTE_TYPE == dataToLoad.getRouteType()) {
            viewHolder.transitIcon.setImageResource(R.drawable.light_rail_white_grey);
        } else if (Constants.BUS_ROUTE_TYPE == dataToLoad.getRouteType()) {
            viewHolder.transitIcon.setImageResource(R.drawable.bus_white_grey);
        } else {
            // any other type shows no icon, not the one a recycled row had
            viewHolder.transitIcon.setImageDrawable(null);
        }

        viewHolder.stopNameTextView.setText(dataToLoad.getStopName().toString());
        // Set on every bind, because a recycled row still shows the previous stop's arrow.
        viewHolder.directionIcon.setImageResource(getDirectionIcon(dataToLoad.isInbound(), dataToLoad.isOutbound()));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once, so the filter's source is the list as it was on the first call; items
        // added to the adapter later are not searched.
        if (searchFilter == null)
            searchFilter = new SearchFilter<>(closestStopsResponses);
        return searchFilter;
    }

    private int getDirectionIcon(boolean isInbound, boolean isOutbound) {
        // Both flags true gives the double arrow, inbound alone gives the inbound arrow, and
        // anything else, including both false, gives the outbound arrow.
        return (isInbound && isOutbound) ? R.drawable.double_arrow_grey : (isInbound ? R.drawable.inbound_arrow_grey : R.drawable.outbound_arrow_grey);
    }

    // class for holding views to avoid repeated calls to findViewById()
    public class Holder {
        TextView stopNameTextView;
        ImageView transitIcon;
        ImageView directionIcon;
    }

    /**
     * This class is used to provide the custom filter for search functionality
     *
     * @param <T>
     */
    private class SearchFilter<T> extends Filter {
        // Values which we use for comparing
        private ArrayList<T> sourceObjects;

        public SearchFilter(List<T> objects) {
            // Copied rather than shared, so sourceObjects still holds the full set after
            // publishResults clears the adapter's list.
            sourceObjects = new ArrayList<>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // Both sides are lowercased, so the match ignores case: "MAIN" keeps an item whose
            // text contains "Main St".
            String filterSeq = chars.toString().toLowerCase();

            FilterResults result = new FilterResults();

            if (filterSeq != null && filterSeq.length() > 0) {
                final ArrayList<T> newValues = new ArrayList<>();

                for (final T value : sourceObjects) {
                    // Keep every object whose text contains the search text
                    if (value.toString().toLowerCase().contains(filterSeq)) {
                        newValues.add(value);
                    }
                }
                result.count = newValues.size();
                result.values = newValues;
            } else {
                // Empty search text returns the whole snapshot, which restores every item after an
                // earlier narrowing.
                synchronized (this) {
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            ArrayList<T> filtered = (ArrayList<T>) results.values;
            notifyDataSetChanged();
            // Clearing empties the shared list before the matches are added back one by one, so
            // getCount then equals results.count.
            clear();
            int l = filtered.size();
            for (int i = 0; i < l; i++)
                add((ClosestStopsResponse) filtered.get(i));
            notifyDataSetInvalidated();
        }
    }
}

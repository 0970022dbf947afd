/*
 * Shows up to ten nearby stops in a swipeable list, each row using one of three layouts: a rail
 * row with parking counts, a bus row, or a rail row without parking. Callers fill mData through
 * addItem, mark rows with addSeparatorItem (which decides each row's layout in getItemViewType),
 * then call notifyDatasetChanged; clearOldData empties both before a reload. getView inflates and
 * caches child views per layout type, then rebinds text and icons on each call because rows are
 * recycled. Open and close state of swipe rows is handed to a SwipeItemMangerImpl, and rail rows
 * flagged for auto swipe are toggled once while binding.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.receivers.AutoSwipeListener;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * This adapter is used to bind the stop data for the list view
 */

public class StopLevelAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    private static final int TYPE_TRAIN = 0;
    private static final int TYPE_BUS = 1;
    private static final int TYPE_TRAIN_NON_PARKING = 3;
    /**
     * Equals 4 because the type values reach 3 and ListView needs every view type below
     * getViewTypeCount; the value 2 is never returned.
     */
    private static final int TYPE_MAX_COUNT = TYPE_TRAIN_NON_PARKING + 1;
    /**
     * Built with this adapter, which it can call back through SwipeAdapterInterface.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);
    /**
     * Overwritten each time a rail row is inflated, so it refers to the most recent one.
     */
    SwipeLayout swipeLayout = null;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the positions recorded by addSeparatorItem; getItemViewType only tests membership.
     */
    private TreeSet mSeparatorsSet = new TreeSet<>();
    private ArrayList<ClosestStopsResponse> mData = new ArrayList<>();
    private AutoSwipeListener autoSwipeListener;
    /**
     * Maps the position a rail row was inflated for to its SwipeLayout; the auto-swipe step only
     * checks that it is not empty.
     */
    private HashMap<Integer, SwipeLayout> postionWiseSwipeLayouts = new HashMap<>();

    public StopLevelAdapter(Context context, AutoSwipeListener autoSwipeListener) {
        this.mContext = context;
        this.autoSwipeListener = autoSwipeListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The lowercase-s name is the SwipeAdapterInterface member, and it passes straight to
     * BaseAdapter's refresh.
     */
    public void notifyDatasetChanged() {
        // If the dataset changed, call this method
        super.notifyDataSetChanged();
    }

    /**
     * Clears the separator marks together with the data, because the marks are positions that
     * would point at the wrong items after a reload.
     */
    public void clearOldData() {
        mData.clear();
        mSeparatorsSet.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The type is decided before the recycle check because ListView only offers a convertView
        // that was made for the same type, so the cached holder fields match.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_TRAIN:
                    // Inflated with a null root, so the row takes default layout params instead of
                    // the list's.
                    convertView = mInflater.inflate(R.layout.stop_level_rail_list_item, null);
                    // getSwipeLayoutResourceId always returns R.id.swipe, so the position argument
                    // does not change which view is found.
                    swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
                    // The listener is added only when the row is first inflated, so recycled rows
                    // do not gather extra listeners.
                    swipeLayout.addSwipeListener(new SimpleSwipeListener());
                    postionWiseSwipeLayouts.put(position, swipeLayout);
                    holder.railStopName = (TextView) convertView.findViewById(R.id.rail_stop_name_lb);
                    holder.railParkingStopName = (TextView) convertView.findViewById(R.id.rail_parking_stop_name_lb);
                    holder.railRoute = (TextView) convertView.findViewById(R.id.rail_routes_lb);
                    holder.railTime = (TextView) convertView.findViewById(R.id.rail_time_lb);
                    holder.railTimeIndicate = (TextView) convertView.findViewById(R.id.rail_time_indicate_lb);
                    holder.parkingLb = (TextView) convertView.findViewById(R.id.parking_lb);
                    holder.availableParkingCounts = (TextView) convertView.findViewById(R.id.available_parking_count_lb);
                    holder.totalParkingCounts = (TextView) convertView.findViewById(R.id.total_parking_count_lb);
                    holder.parkingIndicator = (TextView) convertView.findViewById(R.id.parking_indicator_lb);
                    holder.busSwipeIndicatorContainer = (FrameLayout) convertView.findViewById(R.id.rail_swipeIndicator_container);
                    holder.railIcon = (ImageView) convertView.findViewById(R.id.rail_icon_img);
                    holder.railDirectionIcon = (ImageView) convertView.findViewById(R.id.stop_rail_direction_icon);
                    break;
                case TYPE_BUS:
                    convertView = mInflater.inflate(R.layout.stop_level_bus_list_item, null);
                    holder.busStopName = (TextView) convertView.findViewById(R.id.bus_stop_name_lb);
                    holder.busRoutes = (TextView) convertView.findViewById(R.id.bus_routes_lb);
                    holder.busTime = (TextView) convertView.findViewById(R.id.bus_time_lb);
                    holder.busTimeIndicate = (TextView) convertView.findViewById(R.id.bus_time_indicate_lb);
                    holder.busIcon = (ImageView) convertView.findViewById(R.id.bus_icon_img);
                    holder.busDirectionIcon = (ImageView) convertView.findViewById(R.id.stop_bus_direction_icon);
                    // The bus icon background is also set at inflation, and binding sets it again
                    // on every call.
                    holder.busIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_white_blue));
                    break;
                case TYPE_TRAIN_NON_PARKING:
                    convertView = mInflater.inflate(R.layout.rail_nonparking_item, null);
                    holder.railNPStopName = (TextView) convertView.findViewById(R.id.rail_nonparking_stop_name_lb);
                    holder.railNPRoute = (TextView) convertView.findViewById(R.id.rail_nonparking_routes_lb);
                    holder.railNPIcon = (ImageView) convertView.findViewById(R.id.rail_nonparking_icon_img);
                    holder.railNoParkingDirectionIcon = (ImageView) convertView.findViewById(R.id.rail_nonparking_direction_icon);
                    holder.railNPTime = (TextView) convertView.findViewById(R.id.rail_nonparking_time_lb);
                    holder.railNPTimeIndicate = (TextView) convertView.findViewById(R.id.rail_nonparking_time_indicate_lb);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_TRAIN_NON_PARKING:
                holder.railNPIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_rail_white_blue));
                holder.railNoParkingDirectionIcon.setImageResource(getDirectionIcon(mData.get(position).isInbound(), mData.get(position).isOutbound()));
                holder.railNPStopName.setText(mData.get(position).getStopName().toUpperCase());
                holder.railNPRoute.setText(mData.get(position).getRoutes());
                if (mData.get(position).getArrivalTime() != null) {
                    // The distance text is split on "-": "5-min" shows "5" as the time and "min"
                    // as the indicator. Text with no hyphen shows "-" and an empty indicator.
                    // Spanish uses the ES text instead. Without an arrival time the labels show "-"
                    // and an empty indicator too, as the row may be recycled.
                    String[] npDistance = mData.get(position).getDistanceToView().split("-");
                    // When the saved language is "es", the Spanish distance text replaces the
                    // default one before splitting.
                    if ("es".equals(Preferences.getCurrentLanguage(mContext))) {
                        npDistance = mData.get(position).getDistanceToViewES().split("-");
                    }
                    if (npDistance.length > 1) {
                        holder.railNPTimeIndicate.setText(npDistance[1]);
                        holder.railNPTime.setText(npDistance[0]);
                    } else {
                        holder.railNPTime.setText("-");
                        holder.railNPTimeIndicate.setText("");
                    }
                } else {
                    holder.railNPTime.setText("-");
                    holder.railNPTimeIndicate.setText("");
                }
                break;
            case TYPE_TRAIN:
                holder.railIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_rail_white_blue));
                holder.railDirectionIcon.setImageResource(getDirectionIcon(mData.get(position).isInbound(), mData.get(position).isOutbound()));
                //Rail train
                holder.railStopName.setText(mData.get(position).getStopName().toUpperCase());
                holder.railParkingStopName.setText(mData.get(position).getStopName().toUpperCase());
                holder.railRoute.setText(mData.get(position).getRoutes());
                // Rail rows only split the distance text when an arrival time exists.
                if (mData.get(position).getArrivalTime() != null) {
                    String[] distance = mData.get(position).getDistanceToView().split("-");
                    if ("es".equals(Preferences.getCurrentLanguage(mContext))) {
                        distance = mData.get(position).getDistanceToViewES().split("-");
                    }
                    // Logs the indicator part, or an empty string when the text has no hyphen.
                    MLog.d("", "outside if distance is     " + (distance.length > 1 ? distance[1] : ""));
                    if (distance.length > 1) {
                        holder.railTimeIndicate.setText(distance[1]);
                        holder.railTime.setText(distance[0]);
                    } else {
                        holder.railTime.setText("-");
                        holder.railTimeIndicate.setText("");
                    }
                } else {
                    // No arrival time: "-", not the time of the stop this recycled row showed.
                    holder.railTime.setText("-");
                    holder.railTimeIndicate.setText("");
                }

                //This if block shows the parking counts only when the rail stop has parking spaces
                if (mData.get(position).getRecords() != null) {
                    if (mData.get(position).getRecords().getMaxSpaceValue() > 0) {
                        // The subtraction runs before the string join, so 200 spaces with a zone
                        // count of 150 shows "50" beside "of 200".
                        String availableSpaces = mData.get(position).getRecords().getMaxSpaceValue() - mData.get(position).getRecords().getZoneCount() + "";
                        String totalSpaces = "of " + mData.get(position).getRecords().getMaxSpaceValue() + "";
                        holder.availableParkingCounts.setText(availableSpaces);
                        holder.totalParkingCounts.setText(totalSpaces);
                        // The parking views are made visible again here because a recycled row may
                        // have hidden them for a stop with no parking.
                        holder.parkingIndicator.setVisibility(View.VISIBLE);
                        holder.availableParkingCounts.setVisibility(View.VISIBLE);
                        holder.totalParkingCounts.setVisibility(View.VISIBLE);
                        holder.busSwipeIndicatorContainer.setVisibility(View.VISIBLE);
                    } else {
                        // A maximum of zero or less hides the counts, the same as having no
                        // parking records.
                        holder.busSwipeIndicatorContainer.setVisibility(View.GONE);
                        holder.parkingIndicator.setVisibility(View.GONE);
                        holder.availableParkingCounts.setVisibility(View.GONE);
                        holder.totalParkingCounts.setVisibility(View.GONE);
                    }
                } else {
                    holder.busSwipeIndicatorContainer.setVisibility(View.GONE);
                    holder.parkingIndicator.setVisibility(View.GONE);
                    holder.availableParkingCounts.setVisibility(View.GONE);
                    holder.totalParkingCounts.setVisibility(View.GONE);
                }
                break;
            case TYPE_BUS:
                holder.busIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_white_blue));
                holder.busDirectionIcon.setImageResource(getDirectionIcon(mData.get(position).isInbound(), mData.get(position).isOutbound()));
                //Bus
                holder.busStopName.setText(mData.get(position).getStopName().toUpperCase());
                // Commas become spaced hyphens, so "10,15" shows as "10 - 15".
                String routes = replaceCommoWithHyphen(mData.get(position).getRoutes());
                holder.busRoutes.setText(routes);
                // Unlike the rail rows, bus rows split the distance text without checking for an
                // arrival time, so getDistanceToView must not be null here.
                String[] busDistance = mData.get(position).getDistanceToView().split("-");
                if ("es".equals(Preferences.getCurrentLanguage(mContext))) {
                    busDistance = mData.get(position).getDistanceToViewES().split("-");
                }
                if (busDistance.length > 1) {
                    holder.busTimeIndicate.setText(busDistance[1]);
                    holder.busTime.setText(busDistance[0]);
                } else {
                    holder.busTimeIndicate.setText("");
                    holder.busTime.setText("-");
                }
                break;
        }
        /*Toggles the swipe layout of a rail row flagged for auto swipe, then clears the flag*/
        if (type == TYPE_TRAIN && mData.get(position).isAutoSwipe() && (postionWiseSwipeLayouts != null && !postionWiseSwipeLayouts.isEmpty())) {
            // The row's own layout: a recycled row is bound to other positions than the one it was inflated for.
            SwipeLayout rowSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // Each flagged bind flips the row: a closed row opens, and an open or partly open row
            // closes.
            if (rowSwipeLayout.getOpenStatus() == SwipeLayout.Status.Close)
                rowSwipeLayout.open();
            else
                rowSwipeLayout.close();

            // Clearing the flag stops the next bind of this position, for example after a scroll,
            // from toggling the row back.
            mData.get(position).setAutoSwipe(false);
        }

        // Only rows whose root view is a SwipeLayout are handed to the item manager for tracking.
        if (convertView instanceof SwipeLayout) {
            mItemManger.bind(convertView, position);
        }
        return convertView;
    }

    private int getDirectionIcon(boolean isInbound, boolean isOutbound) {
        // Same mapping as the search list but with white arrows: both flags give the double arrow,
        // inbound alone the inbound arrow, and otherwise the outbound arrow.
        return (isInbound && isOutbound) ? R.drawable.double_arrow_white : (isInbound ? R.drawable.inbound_arrow_white : R.drawable.outbound_arrow_white);
    }

    private String replaceCommoWithHyphen(String routes) {
        return routes.replace(",", " - ");
    }

    /**
     * This and the following interface methods forward to mItemManger, which holds all open and
     * close state for the swipe rows.
     */
    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    @Override
    public int getCount() {
        if (mData != null) {
            // The list shows at most ten rows: with 15 stops loaded it reports 10, and positions
            // 10 to 14 stay in mData but are never bound.
            return mData.size() < 10 ? mData.size() : 10;

        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the live backing list, so changes the caller makes show up on the next refresh.
     */
    public ArrayList<ClosestStopsResponse> getObject() {
        return mData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(final ClosestStopsResponse item) {
        // Adds without notifying, so callers must call notifyDatasetChanged once they finish
        // adding.
        mData.add(item);
    }

    public void addSeparatorItem(final ClosestStopsResponse item) {
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Unmarked positions are TYPE_TRAIN. Marked rail positions with no records or a maximum
        // space below 1 are TYPE_TRAIN_NON_PARKING, and every other marked position is TYPE_BUS.
        return mSeparatorsSet.contains(position) ? mData.get(position).getRouteType() == Constants.RAIL_ROUTE_TYPE ? mData.get(position).getRecords() == null ? TYPE_TRAIN_NON_PARKING : mData.get(position).getRecords().getMaxSpaceValue() < 1 ? TYPE_TRAIN_NON_PARKING : TYPE_BUS : TYPE_BUS : TYPE_TRAIN;

    }

    @Override
    public int getViewTypeCount() {
        // ListView creates one recycle pool per view type, so this must stay above every value
        // getItemViewType returns.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Holds the cached child views for all three row layouts; each row fills only the fields of
     * its own type and leaves the rest null.
     */
    public static class ViewHolder {
        TextView railRoute;
        TextView railTime;
        TextView availableParkingCounts;
        TextView totalParkingCounts;
        TextView parkingLb;
        TextView parkingIndicator;
        TextView busStopName;
        TextView busRoutes;
        TextView busTime;
        ImageView busDirectionIcon;
        ImageView railDirectionIcon;
        FrameLayout busSwipeIndicatorContainer;
        ImageView busIcon;
        ImageView railIcon;
        TextView railStopName;
        TextView railParkingStopName;
        TextView railTimeIndicate;
        TextView busTimeIndicate;
        TextView railNPStopName;
        TextView railNPRoute;
        ImageView railNPIcon;
        TextView railNPTime;
        TextView railNPTimeIndicate;
        ImageView railNoParkingDirectionIcon;
        ViewFlipper viewFlipper;
    }
}

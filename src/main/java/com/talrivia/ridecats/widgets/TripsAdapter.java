/*
 * Adapter that draws each RoutesItem as a trip row. Its RouteLevelViewProperties supply the icon
 * and colour resource IDs, and its GetNextNArrivalsResponse supplies the route name, number,
 * headsign and arrival times. Rows are recycled through a Holder kept in the view's tag, so each
 * bind resets every label and colour. The first arrival value is split at '-' into a time label
 * and an indicator label.
 */
package com.talrivia.ridecats.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.widgets.ExpandableListview.RouteLevelViewProperties;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;

import java.util.ArrayList;
import java.util.TreeMap;

public class TripsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RoutesItem> routeDetails;

    public TripsAdapter(Context ctx, ArrayList<RoutesItem> routeDetails) {
        this.context = ctx;
        this.routeDetails = routeDetails;
    }

    @Override
    public int getCount() {
        return routeDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole list for any position, not the element at that position.
        return routeDetails;
    }

    public ArrayList<RoutesItem> getData() {
        return routeDetails;
    }

    /**
     * The list is swapped without calling notifyDataSetChanged, so the caller must call it before
     * the rows change.
     */
    public void setData(ArrayList<RoutesItem> data) {
        this.routeDetails = data;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Holder holder;
        // Views are inflated and looked up only for a new row. A recycled convertView already
        // carries its Holder as the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.trips_item, parent, false);
            holder = new Holder();
            holder.transitIcon = (ImageView) convertView.findViewById(R.id.transit_icon_img);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.direction_indicator_img);
            holder.routeNum = (TextView) convertView.findViewById(R.id.routet_num_lb);
            holder.direction = (TextView) convertView.findViewById(R.id.direction_lb);
            holder.routeName = (TextView) convertView.findViewById(R.id.stop_name_lb);
            holder.time = (TextView) convertView.findViewById(R.id.time_lb1);
            holder.timeIndicator = (TextView) convertView.findViewById(R.id.time_indicate_lb1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RouteLevelViewProperties viewProperties = routeDetails.get(position).getViewProperties();
        GetNextNArrivalsResponse data = routeDetails.get(position).getRouteDetails();
        String[] shortTime;
        // Every icon and colour is reapplied on each bind, because a recycled row may still show
        // another route's styling.
        holder.transitIcon.setBackground(ContextCompat.getDrawable(context, viewProperties.getTransitIcon()));
        convertView.setBackgroundColor(ContextCompat.getColor(context, viewProperties.getBackgroundColour()));
        holder.directionIcon.setBackground(ContextCompat.getDrawable(context, viewProperties.getDirectionIcon()));
        holder.time.setTextColor(ContextCompat.getColor(context, viewProperties.getTextColour()));
        holder.timeIndicator.setTextColor(ContextCompat.getColor(context, viewProperties.getTextColour()));
        holder.routeNum.setTextColor(ContextCompat.getColor(context, viewProperties.getTextColour()));
        holder.routeName.setTextColor(ContextCompat.getColor(context, viewProperties.getTextColour()));
        holder.direction.setTextColor(ContextCompat.getColor(context, viewProperties.getTextColour()));
        holder.routeName.setText(data.getStrRouteLName().toUpperCase());
        holder.routeNum.setText(data.getStrRouteID());
        holder.direction.setText(data.getStrTripHeadsign());
        // TreeMap values come out in ascending key order, so index 0 holds the value for the
        // smallest key. An empty map gives the same dash output as an unsplittable time.
        ArrayList timings = convertTreeMapToArrayList(data.getRouteArrivals());
        if (timings != null && timings.size() > 0) {
            // One leading "--" is stripped, then the text is split at each '-'. For example,
            // "5-min" and "--5-min" both give time "5" and indicator "min". "a-b-c" yields three
            // parts, and only the first two are shown.
            shortTime = ((String) timings.get(0)).replaceFirst("^--", "").split("-");
            // Without a '-' the labels show a dash, not the text a recycled row already had.
            if (shortTime.length > 1) {
                holder.time.setText(shortTime[0]);
                holder.timeIndicator.setText(shortTime[1]);
            } else {
                holder.time.setText("-");
                holder.timeIndicator.setText("");
            }
        } else {
            holder.time.setText("-");
            holder.timeIndicator.setText("");
        }
        return convertView;
    }

    /**
     * Builds a new raw ArrayList of the map's values in ascending key order, dropping the keys.
     */
    private ArrayList convertTreeMapToArrayList(TreeMap sourceMap) {
        return new ArrayList(sourceMap.values());
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class Holder {
        ImageView transitIcon;
        ImageView directionIcon;
        TextView routeNum;
        TextView routeName;
        TextView direction;
        TextView time;
        TextView timeIndicator;
    }
}

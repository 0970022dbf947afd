/*
 * Binds arrival rows for the routes serving one stop into a ListView and handles taps on those
 * rows. The constructor and setData supply the RoutesItem list, and getView reuses one Holder per
 * row. Each bind colours the row from its view properties, fills up to three arrival slots and
 * installs a row listener that keeps at most one row expanded. The adapter is also the click
 * listener for the star, preview and trip areas: onClick finds the row's position, then toggles a
 * favourite in the shared key map and the local database, or opens the preview or live tracker
 * screen. setListView must be called before any row is expanded, because expanding scrolls through
 * that list.
 */
package com.talrivia.ridecats.widgets.ExpandableListview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.LiveTrackerFragment;
import com.talrivia.ridecats.view.PreviewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * <h1>RouteLevelAdapter</h1>
 * <p>
 * This class is used to map the response data and provide view for Route Level
 * Expandable list view
 * </p>
 */
public class RouteLevelAdapter extends ArrayAdapter implements
        View.OnClickListener {
    /**
     * Holds the details of whichever row getView bound last. Each bind overwrites it, so it does
     * not follow any particular position.
     */
    public GetNextNArrivalsResponse data=null;
    private int resourceLayout;
    /**
     * stopId is onClick's fallback stop id when a row's own details carry a null or empty one.
     */
    private String stopId, stopName, direction;
    private Context context;
    private FragmentActivity activity;
    /**
     * Rows to show, one RoutesItem each. getCount, getView and both click paths index into it, and
     * each item also carries its own expanded flag, so expansion state lives in the data rather
     * than in the views.
     */
    private ArrayList<RoutesItem> responseList =null;
    /**
     * Closest-stop details. getView uses them as a fallback stop name, and saved favourites take
     * their stop name, coordinates and offline stop id from them.
     */
    private ClosestStopsResponse stopResponse;
    private int lastVisibleItemPosition;
    /**
     * Passed on unchanged to the preview and live tracker screens, and stored with each favourite.
     */
    private int routeType;
    /**
     * Target of the focus and scroll posted after a row expands, so it has to be set through
     * setListView before the first expansion.
     */
    private ListView listView;

    /**
     * Favourite keys of the form stop-route-headsign, trimmed and lower-cased, each mapped to the
     * row position it was added from. getView only checks whether a key is present, and onClick
     * adds or removes keys as the star is toggled. The map reference comes from the caller, so the
     * caller sees those changes.
     */
    private HashMap<String, Integer> stateMaintain;
    private DataManager dataMgr;

    /**
     * Index of the row expanded most recently, or -1 when none has been. The row listener reads it
     * to collapse that row when another one opens.
     */
    private int previousExpandedPosition = -1;

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Counts from responseList rather than ArrayAdapter's own storage, so a list set through
        // setData is what the ListView sees. A null list counts as zero rows.
        return responseList == null ? 0 : responseList.size();
    }

    public void setData(ArrayList<RoutesItem> responseData) {
        // A null argument is ignored and the current rows stay. The ListView redraws only after
        // notifyDataSetChanged is called.
        if (responseData != null)
            this.responseList=responseData;
    }
    /**
     * <h1>setFavData</h1>
     * <p>
     * This class is used to set response data of favourites list to local property
     * </p>
     * @param favData
     * <p>
     * <b>Note:</b> HashMap<String, Integer> is the response data used in this view
     * </p>
     */
    public void setFavData(HashMap<String, Integer> favData) {
        // Replaces the map reference, so later star taps update the caller's map directly. A null
        // map is allowed and is swapped for an empty one when a new row is inflated or a favourite
        // is added.
        this.stateMaintain=favData;
    }
    /**
     * <h1>setStopDetail</h1>
     * <p>
     * This class is used set stop id,stop name and direction to local Property
     * </p>
     */
    public void setStopDetail(String stopId, String stopName, String directionKey) {
        // Only stopId is read elsewhere in this class, as onClick's fallback when a row's details
        // have no stop id.
        this.stopId=stopId;
        this.stopName=stopName;
        this.direction=directionKey;
    }
    /**
     * <h1>RouteLevelAdapter</h1>
     * <p>
     * Constructor for RouteLevelAdapter used to set context,activity,route list data and resource layout
     * </p>
     *  @param context
     * @param navListResLayout
     * @param routeList
     * <p>
     * <b>Note:</b> FragmentActivity is the activity used in this view
     * </p>
     */
    public RouteLevelAdapter(Context context, int navListResLayout,
                             ArrayList<RoutesItem> routeList, FragmentActivity activity, int routeType, ClosestStopsResponse stopResponse, HashMap<String,Integer> favData) {
        // The route list is also handed to ArrayAdapter; rows are counted from responseList.
        super(context, navListResLayout, routeList);
        // Every argument is kept by reference. routeList is the same list that getCount and
        // getView read, and favData becomes the shared favourites map.
        this.activity = activity;
        this.context = context;
        responseList = routeList;
        resourceLayout = navListResLayout;
        this.routeType = routeType;
        this.stopResponse = stopResponse;
        this.stateMaintain=favData;
    }

    /**
     * This class is used to set view properties for each row object
     * @param position
     * @param convertView
     * @param parent
     * <p>
     * <b>Note:</b> It returns the view to be used as a row in list view
     * </p>
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row inflates the layout and looks up each child once into a Holder stored as the
        // row's tag. A recycled convertView reuses that Holder, so scrolling repeats none of the
        // lookups.
        if (rowView == null) {
            rowView = inflater.inflate(resourceLayout, parent, false);
            holder = new Holder();
            // Gives the later containsKey calls a map to check when no favourites map was
            // supplied.
            if(stateMaintain == null){
                stateMaintain = new HashMap<String, Integer>();
            }
                holder.firstTrip = (RelativeLayout) rowView
                        .findViewById(R.id.first_trip);
                holder.secondTrip = (RelativeLayout) rowView
                        .findViewById(R.id.second_trip);
                holder.thirdTrip = (RelativeLayout) rowView
                        .findViewById(R.id.third_trip);
                holder.transitIcon = (ImageView) rowView
                        .findViewById(R.id.transit_icon_img);
                holder.directionIcon = (ImageView) rowView
                        .findViewById(R.id.direction_indicator_img);
                holder.trip1DirectionIcon = (ImageView) rowView
                        .findViewById(R.id.first_trip_direction_indicator_img);
                holder.trip2DirectionIcon = (ImageView) rowView
                        .findViewById(R.id.second_trip_direction_indicator_img);
                holder.trip3DirectionIcon = (ImageView) rowView
                        .findViewById(R.id.third_trip_direction_indicator_img);
                holder.favIcon = (ImageView)rowView
                        .findViewById(R.id.fav_icon);
                holder.favIcon.setTag("un_fav");
                holder.previewIcon = (ImageView) rowView
                        .findViewById(R.id.preview_icon);
                // The preview listener is attached once per inflated row. The star and trip
                // listeners are attached on every bind below, and all of them route to this
                // adapter's onClick.
                holder.previewIcon.setOnClickListener(this);
                holder.routeNum = (TextView) rowView.findViewById(R.id.routet_num_lb);
                holder.trip1RouteNum=(TextView) rowView.findViewById(R.id.first_trip_routet_num_lb);
                holder.trip2RouteNum=(TextView) rowView.findViewById(R.id.second_trip_routet_num_lb);
                holder.trip3RouteNum=(TextView) rowView.findViewById(R.id.third_trip_routet_num_lb);
                holder.direction = (TextView) rowView.findViewById(R.id.direction_lb);
                holder.trip1direction = (TextView) rowView.findViewById(R.id.first_trip_direction_lb);
                holder.trip2direction = (TextView) rowView.findViewById(R.id.second_trip_direction_lb);
                holder.trip3direction = (TextView) rowView.findViewById(R.id.third_trip_direction_lb);
                holder.stopName = (TextView) rowView.findViewById(R.id.stop_name_lb);
                holder.trip1Time = (TextView) rowView.findViewById(R.id.first_trip_time_lb);
                holder.trip2Time = (TextView) rowView.findViewById(R.id.second_trip_time_lb);
                holder.trip3Time = (TextView) rowView.findViewById(R.id.third_trip_time_lb);
                holder.time1 = (TextView) rowView
                        .findViewById(R.id.time_lb1);
                holder.time2 = (TextView) rowView
                        .findViewById(R.id.time_lb2);
                holder.time3 = (TextView) rowView
                        .findViewById(R.id.time_lb3);
                holder.timeIndicator1 = (TextView) rowView
                        .findViewById(R.id.time_indicate_lb1);
                holder.timeIndicator2 = (TextView) rowView
                        .findViewById(R.id.time_indicate_lb2);
                holder.timeIndicator3 = (TextView) rowView
                        .findViewById(R.id.time_indicate_lb3);
                holder.minTimeIndicator1 = (TextView) rowView
                        .findViewById(R.id.min_time_indicate_lb1);
                holder.minTimeIndicator2 = (TextView) rowView
                        .findViewById(R.id.min_time_indicate_lb2);
                holder.minTimeIndicator3 = (TextView) rowView
                        .findViewById(R.id.min_time_indicate_lb3);
                holder.minTime1 = (TextView) rowView
                        .findViewById(R.id.min_time_lb1);
                holder.minTime2 = (TextView) rowView
                        .findViewById(R.id.min_time_lb2);
                holder.minTime3 = (TextView) rowView
                        .findViewById(R.id.min_time_lb3);
                holder.routeStopName1=(TextView) rowView.findViewById(R.id.route_first_trip_stop_name_lb);
                holder.routeStopName2=(TextView) rowView.findViewById(R.id.route_second_trip_stop_name_lb);
                holder.routeStopName3=(TextView) rowView.findViewById(R.id.route_third_trip_stop_name_lb);
                holder.layout = (RelativeLayout) rowView
                        .findViewById(R.id.expand_item_layout);
                holder.optionsContainer = (RelativeLayout) rowView
                        .findViewById(R.id.options_container);
                rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }
        // Records the position this possibly recycled row now shows, so the row listener reads the
        // current index and not one from an earlier binding.
        holder.position = position;
        holder.favIcon.setOnClickListener(this);
        holder.firstTrip.setOnClickListener(this);
        holder.secondTrip.setOnClickListener(this);
        holder.thirdTrip.setOnClickListener(this);
        RoutesItem routesItem = null;
        if (responseList !=null && responseList.size() > position)
            routesItem = responseList.get(position);
        Holder finalViewHolder = holder;
        // A new listener replaces the old one on each bind. Tapping a collapsed row expands it and
        // collapses the previously expanded row. Tapping an expanded row only collapses it and
        // leaves previousExpandedPosition as it was. Example: expand row 2, then tap row 5; row 5
        // expands, row 2 collapses and previousExpandedPosition becomes 5.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Holder viewHolder = (Holder) view.getTag();
                if (responseList != null  && responseList.size() > viewHolder.position) {
                    if (responseList.get(viewHolder.position).isExpanded()){
                        responseList.get(viewHolder.position).setIsExpanded(false);
                        notifyDataSetChanged();
                    }
                    else {
                        responseList.get(viewHolder.position).setIsExpanded(true);
                        // Collapse the previously expanded row so only one stays open
                        // setData may have replaced the list with a shorter one since that row was
                        // expanded, so an index past its end is skipped.
                        if (previousExpandedPosition != -1 && previousExpandedPosition != viewHolder.position) {
                            if(previousExpandedPosition < responseList.size() && responseList.get(previousExpandedPosition) != null)
                                responseList.get(previousExpandedPosition).setIsExpanded(false);
                        }
                        // finalViewHolder and viewHolder are the same Holder, because the row's
                        // tag is the holder set on it, so this records the row just expanded.
                        previousExpandedPosition = finalViewHolder.position;
                        notifyDataSetChanged();
                        // Posting runs the focus and scroll on a later turn of the UI thread's
                        // message queue, after the notifyDataSetChanged call above has returned.
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                // requestFocusFromTouch leaves touch mode if needed before taking
                                // focus. The smooth scroll then brings the tapped row into view.
                                getListView().requestFocusFromTouch();
                                getListView().requestFocus();
                                getListView().smoothScrollToPosition(viewHolder.position);
                            }
                        });
                    }
                }
            }
        });
        // With no item at this position, or no route details on it, binding skips straight to the
        // layout params below.
        if (routesItem != null) {
            RouteLevelViewProperties viewPro = routesItem.getViewProperties();
            // The details come from the item being bound, so the public data field follows the row
            // that was bound last.
            data = routesItem.getRouteDetails();
            if (data != null) {
                ArrayList timeList;
                // An expanded row hides the twelve time fields and shows the options container.
                // The stop-name label then gets room for 25 ems instead of 10.
                if (routesItem.isExpanded()) {
                    setVisibility(holder, View.GONE);
                    holder.optionsContainer.setVisibility(View.VISIBLE);
                    holder.stopName.setMaxEms(25);
                }
                else {
                    setVisibility(holder, View.VISIBLE);
                    holder.optionsContainer.setVisibility(View.GONE);
                    holder.stopName.setMaxEms(10);
                }
                // The key stays empty unless all three parts exist. An empty key matches only if
                // onClick stored an empty key for an earlier row.
                String stopID = "";
                String routeID = "";
                String directionName = "";
                String favDBKey = "";
                // The key is built the same way as in onClick. Example: stop " S12 ", route "7A"
                // and headsign "Downtown" give "s12-7a-downtown".
                if (data.getStrStopID() != null && data.getStrRouteID() != null && data.getStrTripHeadsign() != null) {
                    stopID = data.getStrStopID().trim().toLowerCase();
                    routeID = data.getStrRouteID().trim().toLowerCase();
                    directionName = data.getStrTripHeadsign().trim().toLowerCase();
                    favDBKey = stopID + "-" + routeID + "-" + directionName;
                }
                    // A saved favourite shows a yellow star, or a grey-bordered yellow star on a
                    // yellow row so that it stays visible. Other rows take the unfavourited star
                    // from the view properties.
                    if (stateMaintain != null && stateMaintain.containsKey(favDBKey)) {
                        if (viewPro.getBackgroundColour() != R.color.yellow) {
                            holder.favIcon.setImageResource(R.drawable.fav_yellow_star);
                        } else {
                            holder.favIcon.setImageResource(R.drawable.yellow_star_with_grey_border);
                        }
                    } else {
                        holder.favIcon.setImageResource(viewPro.getStarIcon());
                    }
                    // All icons, the row background and every text colour come from the item's
                    // RouteLevelViewProperties. They are applied on each bind, so a recycled row
                    // takes this route's styling.
                    holder.transitIcon.setBackground(ContextCompat.getDrawable(context, viewPro.getTransitIcon()));
                    rowView.setBackgroundColor(ContextCompat.getColor(context,viewPro.getBackgroundColour()));
                    holder.directionIcon.setBackground(ContextCompat.getDrawable(context, viewPro.getDirectionIcon()));
                    holder.trip1DirectionIcon.setImageResource(viewPro.getDirectionIcon());
                    holder.trip2DirectionIcon.setImageResource(viewPro.getDirectionIcon());
                    holder.trip3DirectionIcon.setImageResource(viewPro.getDirectionIcon());
                    holder.previewIcon.setImageResource(viewPro.getPreviewIcon());
                    holder.routeNum.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip1RouteNum.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip2RouteNum.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip3RouteNum.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.direction.setTextColor(ContextCompat.getColor(context, viewPro.getTextColour()));
                    holder.trip1direction.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip2direction.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip3direction.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.stopName.setTextColor(ContextCompat.getColor(context, viewPro.getTextColour()));
                    holder.trip1Time.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip2Time.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.trip3Time.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.time1.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.time2.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.time3.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.timeIndicator1.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.timeIndicator2.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.timeIndicator3.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTime1.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTime2.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTime3.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTimeIndicator1.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTimeIndicator2.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.minTimeIndicator3.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.routeStopName1.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.routeStopName2.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.routeStopName3.setTextColor(ContextCompat.getColor(context,viewPro.getTextColour()));
                    holder.routeNum.setText(data.getStrRouteID());
                    holder.trip1RouteNum.setText(data.getStrRouteID());
                    holder.trip2RouteNum.setText(data.getStrRouteID());
                    holder.trip3RouteNum.setText(data.getStrRouteID());

                    // The row's own stop name is used when it is non-empty. Otherwise the three
                    // labels fall back to the closest-stop response, if there is one.
                    if (data.getStrStopName() != null && !data.getStrStopName().isEmpty()) {
                        holder.routeStopName1.setText(data.getStrStopName());
                        holder.routeStopName2.setText(data.getStrStopName());
                        holder.routeStopName3.setText(data.getStrStopName());
                    } else if (stopResponse != null) {
                        holder.routeStopName1.setText(stopResponse.getStopName());
                        holder.routeStopName2.setText(stopResponse.getStopName());
                        holder.routeStopName3.setText(stopResponse.getStopName());
                    }
                    String currentLanguage = Preferences.getCurrentLanguage(context);
                    String directionText = "";
                    // Spanish uses the separate Spanish direction field and upper-cases it with a
                    // Spanish locale. Every other language upper-cases the headsign with the
                    // default locale; a null headsign shows no direction.
                    if ("es".equals(currentLanguage))
                        directionText = data.getDirectionES().toUpperCase(new Locale("es"));
                    else if (data.getStrTripHeadsign() != null)
                        directionText = data.getStrTripHeadsign().toUpperCase();
                    holder.direction.setText(directionText);
                    holder.trip1direction.setText(directionText);
                    holder.trip2direction.setText(directionText);
                    holder.trip3direction.setText(directionText);
                    // The long route name is shown upper-cased in the stop-name label.
                    holder.stopName.setText(data.getStrRouteLName().toUpperCase());
                    // A TreeMap yields its values in ascending key order, so the entries with the
                    // three lowest keys fill the first, second and third slots.
                    timeList=convertTreeMapToArrayList(data.getRouteArrivals());
                    // Each arrival string is split on "-" into time, time indicator, minutes and
                    // minutes indicator at indexes 0 to 3. The trip time shows the whole string
                    // with the dashes turned into spaces. Example: "10:15-AM-5-min" gives "10:15",
                    // "AM", "5" and "min", and the trip time "10:15 AM 5 min".
                    try {
                        if (timeList.size()>0){
                            // A slot shows its arrival and takes taps only when its value is
                            // non-null and contains a dash. Otherwise it shows "-" at 0.3 alpha
                            // and is made unclickable.
                            if (timeList.get(0)!=null && ((String)timeList.get(0)).contains("-")){
                                holder.firstTrip.setAlpha(1.0f);
                                holder.firstTrip.setClickable(true);
                                holder.trip1Time.setText(((String) timeList.get(0)).replace("-", " "));
                                holder.minTime1.setText(timeList.get(0).toString().split("-")[2]);
                                holder.minTimeIndicator1.setText(timeList.get(0).toString().split("-")[3]);
                                holder.time1.setText(timeList.get(0).toString().split("-")[0]);
                                holder.timeIndicator1.setText(timeList.get(0).toString().split("-")[1]);
                            }
                            else {
                                holder.time1.setText("-");
                                holder.timeIndicator1.setText("");
                                holder.minTime1.setText("");
                                holder.minTimeIndicator1.setText("");
                                holder.firstTrip.setAlpha(0.3f);
                                holder.firstTrip.setClickable(false);
                                holder.trip1Time.setText("-");
                            }
                            // Each later slot is checked against the list size first. A route with
                            // a single arrival therefore fills slot one and dims slots two and
                            // three.
                            if (timeList.size()>1){
                                if (timeList.get(1)!=null && ((String)timeList.get(1)).contains("-")){
                                    holder.secondTrip.setAlpha(1.0f);
                                    holder.secondTrip.setClickable(true);
                                    holder.trip2Time.setText(((String) timeList.get(1)).replace("-", " "));
                                    holder.minTime2.setText(timeList.get(1).toString().split("-")[2]);
                                    holder.minTimeIndicator2.setText(timeList.get(1).toString().split("-")[3]);
                                    holder.time2.setText(timeList.get(1).toString().split("-")[0]);
                                    holder.timeIndicator2.setText(timeList.get(1).toString().split("-")[1]);
                                }
                                else {
                                    holder.time2.setText("-");
                                    holder.timeIndicator2.setText("");
                                    holder.secondTrip.setClickable(false);
                                    holder.minTime2.setText("");
                                    holder.minTimeIndicator2.setText("");
                                    holder.secondTrip.setAlpha(0.3f);
                                    holder.trip2Time.setText("-");
                                }
                            }
                            else {
                                holder.time2.setText("-");
                                holder.timeIndicator2.setText("");
                                holder.minTime2.setText("");
                                holder.minTimeIndicator2.setText("");
                                holder.secondTrip.setAlpha(0.3f);
                                holder.trip2Time.setText("-");
                                holder.secondTrip.setClickable(false);
                            }
                            if (timeList.size()>2){
                                if (timeList.get(2)!=null && ((String)timeList.get(2)).contains("-")){
                                    holder.thirdTrip.setAlpha(1.0f);
                                    holder.thirdTrip.setClickable(true);
                                    holder.trip3Time.setText(((String) timeList.get(2)).replace("-", " "));
                                    holder.minTime3.setText(timeList.get(2).toString().split("-")[2]);
                                    holder.minTimeIndicator3.setText(timeList.get(2).toString().split("-")[3]);
                                    holder.time3.setText(timeList.get(2).toString().split("-")[0]);
                                    holder.timeIndicator3.setText(timeList.get(2).toString().split("-")[1]);
                                }
                                else {
                                    holder.time3.setText("-");
                                    holder.timeIndicator3.setText("");
                                    holder.minTime3.setText("");
                                    holder.minTimeIndicator3.setText("");
                                    holder.thirdTrip.setAlpha(0.3f);
                                    holder.trip3Time.setText("-");
                                    holder.thirdTrip.setClickable(false);
                                }
                            }
                            else {
                                holder.time3.setText("-");
                                holder.timeIndicator3.setText("");
                                holder.minTime3.setText("");
                                holder.minTimeIndicator3.setText("");
                                holder.thirdTrip.setAlpha(0.3f);
                                holder.trip3Time.setText("-");
                                holder.thirdTrip.setClickable(false);
                            }
                        }
                        else {
                                // With no arrivals, all three slots are dimmed and blanked in one
                                // call.
                                setEmptyValue(holder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
        // Each returned row fills the list's width and wraps its content height, replacing
        // whatever params inflation gave it.
        rowView.setLayoutParams( new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rowView;
    }
    /**
     * Child views of one inflated row, looked up once and kept as the row's tag. position is
     * rewritten on every bind and read by the row listener.
     */
    public class Holder {
        int position;
        ImageView transitIcon, directionIcon,trip1DirectionIcon, trip2DirectionIcon, trip3DirectionIcon, favIcon,previewIcon;
        RelativeLayout firstTrip, secondTrip, thirdTrip,layout,optionsContainer;
        TextView routeNum,trip1RouteNum,trip2RouteNum,trip3RouteNum, direction, stopName,trip1direction, trip2direction,trip3direction,time1,time2,time3,timeIndicator1,timeIndicator2,timeIndicator3,minTime1,minTime2,minTime3,minTimeIndicator1,minTimeIndicator2,minTimeIndicator3,trip1Time,trip2Time,trip3Time,routeStopName1,routeStopName2,routeStopName3;
    }
    /**
     * <h1>setEmptyValue</h1>
     * <p>
     * This class is used to set empty string to the values if the data is not present
     * </p>
     * <p>
     * @param holder
     */
    private void setEmptyValue(Holder holder) {
        // Dims the three trip areas to 0.3 alpha, shows "-" for the main and trip times, and
        // clears the indicator and minute fields.
        if(holder!=null) {
            holder.firstTrip.setAlpha(0.3f);
            holder.secondTrip.setAlpha(0.3f);
            holder.thirdTrip.setAlpha(0.3f);
            holder.time1.setText("-");
            holder.time2.setText("-");
            holder.time3.setText("-");
            holder.timeIndicator1.setText("");
            holder.timeIndicator2.setText("");
            holder.timeIndicator3.setText("");
            holder.minTime1.setText("");
            holder.minTimeIndicator1.setText("");
            holder.minTime2.setText("");
            holder.minTimeIndicator2.setText("");
            holder.minTime3.setText("");
            holder.minTimeIndicator3.setText("");
            holder.trip1Time.setText("-");
            holder.trip2Time.setText("-");
            holder.trip3Time.setText("-");
        }
    }
/**
 * <h1>setVisibility</h1>
 * <p>
 * This class is used to show/hide the values for the expand/collapse options
 * </p>
 */
    private void setVisibility(Holder holder, int visibility){
        // Touches only the twelve time fields that the collapsed state shows. The caller switches
        // the options container itself.
        holder.time1.setVisibility(visibility);
        holder.time2.setVisibility(visibility);
        holder.time3.setVisibility(visibility);
        holder.minTime1.setVisibility(visibility);
        holder.minTime2.setVisibility(visibility);
        holder.minTime3.setVisibility(visibility);
        holder.timeIndicator1.setVisibility(visibility);
        holder.timeIndicator2.setVisibility(visibility);
        holder.timeIndicator3.setVisibility(visibility);
        holder.minTimeIndicator1.setVisibility(visibility);
        holder.minTimeIndicator2.setVisibility(visibility);
        holder.minTimeIndicator3.setVisibility(visibility);
    }
   private void setTime(String hrTime,String minTime) {
    }
    /**
     * <h1>convertTreeMapToArrayList</h1>
     * <p>
     * This class is used to convert treemap to arraylist
     * </p>
     */
    private ArrayList convertTreeMapToArrayList(TreeMap treeMap) {
        // The list holds the map's values in ascending key order; the keys are not kept.
        return new ArrayList(treeMap.values());
    }
    /**
     * <h1>replaceToRouteShapeFragment</h1>
     * <p>
     * This class is used to replace the fragment with PreviewFragment
     * </p>
     */
    private void replaceToRouteShapeFragment() {
        ((ActivityMain) activity).changeFragment(PreviewFragment.class.getName(), true);
    }
    /**
     * <h1>replaceToLiveTrackerFragment</h1>
     * <p>
     * This class is used to replace the fragment with LiveTrackerFragment
     * </p>
     */
    private void replaceToLiveTrackerFragment() {
        ((ActivityMain) activity).changeFragment(LiveTrackerFragment.class.getName(), true);
    }
    /**
     * <h1>onClick</h1>
     * <p>
     * This class is used to handle the click events in the route list item options
     * </p>
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The star, preview and trip views of every row share this listener, so the clicked view's
        // id selects the action.
        int id = view.getId();
        String stopID= "";
        // The tapped view sits three parent levels below the row, and the row two levels below the
        // ListView. Moving these views in the layout means changing both walks.
        View row = (View) view.getParent().getParent().getParent();
        ListView listView = (ListView) row.getParent().getParent();
        // getPositionForView gives the adapter position of that row, which is also its index in
        // responseList.
        int position = listView.getPositionForView(row);
        // A row whose details carry no stop id uses the one given through setStopDetail.
        if (responseList.get(position).getRouteDetails().getStrStopID() !=null && !responseList.get(position).getRouteDetails().getStrStopID().isEmpty()) {
            stopID=responseList.get(position).getRouteDetails().getStrStopID();
        } else {
            stopID = stopId;
        }
        switch (id) {
            case R.id.fav_icon:
                // Must match the key built in getView, or the star state and the stored favourites
                // drift apart: it stays empty when any of the three parts is null.
                String favDBKey = "";
                if (responseList.get(position).getRouteDetails().getStrStopID() != null && responseList.get(position).getRouteDetails().getStrRouteID() != null && responseList.get(position).getRouteDetails().getStrTripHeadsign() != null)
                    favDBKey = responseList.get(position).getRouteDetails().getStrStopID().trim().toLowerCase() + "-" + responseList.get(position).getRouteDetails().getStrRouteID().trim().toLowerCase() + "-" + responseList.get(position).getRouteDetails().getStrTripHeadsign().trim().toLowerCase();
                // The map changes at once, while the database write is handed off to a request.
                // Tapping a favourite removes it; otherwise it is inserted with the row position
                // as the map value.
                if (stateMaintain != null && stateMaintain.containsKey(favDBKey)) {
                    deleteFavouritesFromDB(responseList.get(position).getRouteDetails());
                    stateMaintain.remove(favDBKey);
                    ((ImageView) view.findViewById(R.id.fav_icon)).setImageResource(responseList.get(position).getViewProperties().getStarIcon());
                } else {
                    if (stateMaintain == null)
                        stateMaintain = new HashMap<>();
                    insertFavouritesIntoDB(responseList.get(position).getRouteDetails());
                    stateMaintain.put(favDBKey, position);
                    // Uses the same star choice as getView, so a later redraw keeps the same icon.
                    if (responseList.get(position).getViewProperties().getBackgroundColour() !=R.color.yellow){
                        ((ImageView)view.findViewById(R.id.fav_icon)).setImageResource(R.drawable.fav_yellow_star);
                    }else {
                        ((ImageView)view.findViewById(R.id.fav_icon)).setImageResource(R.drawable.yellow_star_with_grey_border);
                    }

                }
                break;
            case R.id.preview_icon:
                // The fragment swap is requested first, and the route data then reaches
                // PreviewFragment through its static setData.
                replaceToRouteShapeFragment();
                PreviewFragment.setData(routeType,stopID,responseList.get(position).getRouteDetails().getStrTripHeadsign(),responseList.get(position).getRouteDetails().getStrRouteID());
                break;
            case R.id.first_trip:
                String tripId1 = "";
              String busId1 = "";
                // Each trip area reads its own index, 0, 1 or 2, from both the trip list and the
                // bus list. The bus id stays empty when the bus list is shorter.
                if (responseList.get(position).getRouteDetails().getTripDetails().size()>0)
                tripId1=responseList.get(position).getRouteDetails().getTripDetails().get(0);
                if (responseList.get(position).getRouteDetails().getBusList().size()>0)
                    busId1=responseList.get(position).getRouteDetails().getBusList().get(0);
                MLog.d("","First trip id"+tripId1);
                // Only a non-empty trip id opens the live tracker; otherwise the tap does nothing
                // beyond the log line.
                if (tripId1 != null && !tripId1.isEmpty()) {
                    replaceToLiveTrackerFragment();
                    LiveTrackerFragment.sendData(busId1,responseList.get(position).getRouteDetails().getStrRouteLName(),routeType,responseList.get(position).getRouteDetails().getStrRouteID(),responseList.get(position).getRouteDetails().getStrTripHeadsign(),tripId1);
                }
                break;
            case R.id.second_trip:
                String tripId2 = "";
               String busId2 = "";
                // The second trip area follows the same rules as the first, at index 1.
                if (responseList.get(position).getRouteDetails().getTripDetails().size()>1)
                    tripId2=responseList.get(position).getRouteDetails().getTripDetails().get(1);
                if (responseList.get(position).getRouteDetails().getBusList().size()>1)
                    busId2=responseList.get(position).getRouteDetails().getBusList().get(1);
                MLog.d("","Second trip id"+tripId2);
                if (tripId2 != null && !tripId2.isEmpty()) {
                    replaceToLiveTrackerFragment();
                    LiveTrackerFragment.sendData(busId2,responseList.get(position).getRouteDetails().getStrRouteLName(),routeType,responseList.get(position).getRouteDetails().getStrRouteID(),responseList.get(position).getRouteDetails().getStrTripHeadsign(),tripId2);
                }
                break;
            case R.id.third_trip:
                String tripId3 = "";
                String busId3 = "";
                // The third trip area follows the same rules, at index 2.
                if (responseList.get(position).getRouteDetails().getTripDetails().size()>2)
                    tripId3=responseList.get(position).getRouteDetails().getTripDetails().get(2);
                if (responseList.get(position).getRouteDetails().getBusList().size()>2)
                    busId3=responseList.get(position).getRouteDetails().getBusList().get(2);
                MLog.d("","Third trip id"+tripId3);
                if (tripId3 != null && !tripId3.isEmpty()) {
                    replaceToLiveTrackerFragment();
                    LiveTrackerFragment.sendData(busId3,responseList.get(position).getRouteDetails().getStrRouteLName(),routeType,responseList.get(position).getRouteDetails().getStrRouteID(),responseList.get(position).getRouteDetails().getStrTripHeadsign(),tripId3);
                }
                break;
        }
    }
    /**
     * <h1>DBListener</h1>
     * <p>
     * This class is used to handle the database response for the favourites operations
     * </p>
     */
    private DBListener dbListener = new DBListener() {
        @Override
        public void onDBReceived(Object data, int action) {
            // Receives the results of the insert and delete requests built below. They are told
            // apart by the action code set on each RequestInfo.
            switch (action) {
                case DBConstants.USERS_DELETE_FAVOURITES_DATA:
                    if (data != null) {
                        long deletedId = (Long) data;
                    }
                    break;
                case DBConstants.USERS_INSERT_FAVOURITES_DATA:
                    if (data != null) {
                        long insertedId = (Long) data;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * <h1>insertFavouritesIntoDB</h1>
     * <p>
     * This class is used to insert the favourites into local database
     * </p>
     */
    private void insertFavouritesIntoDB(GetNextNArrivalsResponse response) {
        // A null response writes nothing.
        if (response != null) {
            dataMgr = DataManager.getDataManagerInstance(activity);
            FavouritesModel favouritesModel = new FavouritesModel();
            favouritesModel.setStrDirection(response.getStrTripHeadsign());
            favouritesModel.setStrRouteName(response.getStrRouteLName());
            favouritesModel.setStrRouteId(response.getStrRouteID());
            // Online, the stop id comes from the arrival details; offline, it comes from the
            // closest-stop response. The stop name and coordinates come from the closest-stop
            // response in both cases.
            if (Utilities.checkIsOnline(context)) {
                favouritesModel.setStrStopName(stopResponse.getStopName());
                favouritesModel.setStrStopLatitude(String.valueOf(stopResponse.getStopLatitude()));
                favouritesModel.setStrStopLongitude(String.valueOf(stopResponse.getStopLongitude()));
                favouritesModel.setStrStopId(response.getStrStopID());
            } else {
                favouritesModel.setStrStopName(stopResponse.getStopName());
                favouritesModel.setStrStopLatitude(String.valueOf(stopResponse.getStopLatitude()));
                favouritesModel.setStrStopLongitude(String.valueOf(stopResponse.getStopLongitude()));
                favouritesModel.setStrStopId(stopResponse.getStopId());
            }
            favouritesModel.setRouteType(routeType);
            Log.v("RouteListAdapter : ", "Stop ID.." + response.getStrStopID());
            Log.v("RouteListAdapter : ", "Head Sign.." + response.getStrTripHeadsign());
            Log.v("RouteListAdapter : ", "Route Name.." + response.getStrRouteLName());
            Log.v("RouteListAdapter : ", "Route Id.." + response.getStrRouteID());
            // The request carries the insert action code and dbListener.
            // AsynchronousDBSender.execute starts it, and the result is delivered to dbListener.
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_INSERT_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favouritesModel);
            dbSender.execute();
        }
    }
    /**
     * <h1>deleteFavouritesFromDB</h1>
     * <p>
     * This class is used to delete the favourites from local database
     * </p>
     */
    private void deleteFavouritesFromDB(GetNextNArrivalsResponse response) {
        if (response != null) {
            dataMgr = DataManager.getDataManagerInstance(activity);
            FavouritesModel favouritesModel = new FavouritesModel();
            // The stop id is chosen the same way as in insertFavouritesIntoDB, depending on
            // connectivity at the time of the call.
            if (Utilities.checkIsOnline(context)) {
                favouritesModel.setStrStopId(response.getStrStopID());
            } else {
                favouritesModel.setStrStopId(stopResponse.getStopId());
            }
            // No stop name or coordinates are set. The stop id, direction, route name, route id
            // and route type describe the record to delete.
            favouritesModel.setStrDirection(response.getStrTripHeadsign());
            favouritesModel.setStrRouteName(response.getStrRouteLName());
            favouritesModel.setStrRouteId(response.getStrRouteID());
            favouritesModel.setRouteType(routeType);
            Log.v("RouteListAdapter : ", "Stop ID.." + response.getStrStopID());
            Log.v("RouteListAdapter : ", "Head Sign.." + response.getStrTripHeadsign());
            Log.v("RouteListAdapter : ", "Route Name.." + response.getStrRouteLName());
            Log.v("RouteListAdapter : ", "Route Id.." + response.getStrRouteID());
            RequestInfo requestInfo = new RequestInfo();
            // Uses the same request path as insertion, with the delete action code.
            requestInfo.setActionToPerform(DBConstants.USERS_DELETE_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favouritesModel);
            dbSender.execute();
        }
    }
}

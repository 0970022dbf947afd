/*
 * Binds saved favourites to rows of a ListView and handles taps on them. A favourite is a stop,
 * route and direction, and each row shows up to three upcoming trip times. getView reuses rows
 * through a Holder kept as the row's tag, picks colours and icons from Utilities.setViewProperty,
 * and splits each timing string into labels. It also installs a row click listener that expands
 * the tapped row and collapses the one expanded before. The adapter's own onClick serves the star,
 * preview and trip views. Star taps update the shared stateMaintain map and queue an asynchronous
 * database insert or delete; preview and trip taps start ActivityMain and finish the current
 * activity. setListView and setActivity must be called before rows are tapped, because the row
 * listener and the navigation helpers dereference listView and activity.
 */
package com.talrivia.ridecats.widgets.FavouritesListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.widgets.ExpandableListview.RouteLevelViewProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The adapter is also the click listener for the star, preview and trip views of every row.
 * getView registers it on them, and onClick finds the row position again from the tapped view.
 */
public class FavouritesAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Read by the two navigation helpers, which take its intent and finish it. It stays null until
     * setActivity is called, so a preview or trip tap before that fails.
     */
    Activity activity;

    private Context context = null;

    /**
     * Backing list for every row read. ArrayAdapter's own storage keeps the list given to the
     * constructor, so getCount, getView and onClick all read this field instead. That is why
     * setData takes effect here.
     */
    private ArrayList<FavouritesModel> favouriteRoutesData = null;

    private String stopId;

    private String direction;

    private String stopName;

    private int routeType;

    /**
     * Set of favourited entries, keyed as "stopid-routeid-direction" with each part trimmed and
     * lower-cased. For example, stop " 123 ", route "R5" and direction "Inbound" give
     * "123-r5-inbound". Only key presence is tested; star taps store the row position as the
     * value.
     */
    private HashMap<String, Integer> stateMaintain;

    /**
     * Only containsKey is used, with the trimmed route id exactly as stored, not lower-cased.
     */
    private HashMap<String, Integer> routesExceptionList;
    /**
     * Index of the row expanded last, or -1 before any row has been expanded. The row click
     * listener uses it to collapse the previous row when another one opens.
     */
    private int previousExpandedPosition = -1;
    /**
     * Must be set through setListView before any row is tapped, because the row click listener
     * calls getListView() to scroll.
     */
    private ListView listView;
    /**
     * Recomputed for each row bound in getView, so it holds only the values of the row bound most
     * recently.
     */
    private RouteLevelViewProperties properties = null;
    private ClosestStopsResponse response;
    private int positionToDelete = 0;
    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is ignored and the previous data is kept. Rows are then counted from the new
     * list (see getCount); the caller notifies afterwards.
     */
    public void setData(ArrayList<FavouritesModel> list)
    {
        if(list != null)
        {
            favouriteRoutesData = list;
        }
    }

    @Override
    public int getCount() {
        // The count comes from favouriteRoutesData, so a null list gives zero rows and getView is
        // never asked for a position.
        return favouriteRoutesData == null ? 0 : favouriteRoutesData.size();
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }
    /**
     * The map is kept by reference, not copied. Star taps in onClick therefore add and remove keys
     * in the caller's map as well.
     */
    public void setFavData(HashMap<String, Integer> map)
    {
        stateMaintain = map;
    }

    /**
     * The exception list is keyed by route id (routes with no service today). Rows of those routes
     * are drawn faded, with the star and preview taps disabled.
     */
    public FavouritesAdapter(Context context,
                             ArrayList<FavouritesModel> data, HashMap<String, Integer> exceptionList) {
        super(context, R.layout.favourite_level_listitem, data);
        this.context = context;
        this.favouriteRoutesData = data;
        // The exception list may be null or empty; getView treats both as "no route excluded".
        this.routesExceptionList = exceptionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        final Holder capturedHolder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The model is read before the view is prepared, so position must be below getCount().
        FavouritesModel model = favouriteRoutesData.get(position);
        // Views are looked up only when a row is first inflated. Recycled rows get the same Holder
        // back from the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favourite_level_listitem,
                    parent, false);
            holder = new Holder();
            // Gives an empty favourite set when setFavData was never called, so the star-state
            // check below reads "not favourited".
            if(stateMaintain == null)
                stateMaintain = new HashMap<>();
            holder.firstTrip = (RelativeLayout) convertView.findViewById(R.id.fav_first_trip);
            holder.secondTrip = (RelativeLayout) convertView.findViewById(R.id.fav_second_trip);
            holder.thirdTrip = (RelativeLayout) convertView.findViewById(R.id.fav_third_trip);
            holder.transitIcon = (ImageView) convertView.findViewById(R.id.favourite_transit_icon_img);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.favourite_direction_indicator_img);

            holder.trip1DirectionIcon = (ImageView) convertView.findViewById(R.id.fav_first_trip_direction_indicator_img);
            holder.trip2DirectionIcon = (ImageView) convertView.findViewById(R.id.fav_second_trip_direction_indicator_img);
            holder.trip3DirectionIcon = (ImageView) convertView.findViewById(R.id.fav_third_trip_direction_indicator_img);

            holder.favIcon = (ImageView) convertView.findViewById(R.id.favorite_icon);
            holder.favIcon.setTag("un_fav");

            holder.previewIcon = (ImageView) convertView.findViewById(R.id.favourite_preview_icon);
            // The preview listener is set once at inflation. The star and trip listeners are set
            // again on every bind below; both point to this adapter.
            holder.previewIcon.setOnClickListener(this);

            holder.routeNum = (TextView) convertView.findViewById(R.id.favourite_routet_num_lb);
            holder.trip1RouteNum = (TextView) convertView.findViewById(R.id.fav_first_trip_routet_num_lb);
            holder.trip2RouteNum = (TextView) convertView.findViewById(R.id.fav_second_trip_routet_num_lb);
            holder.trip3RouteNum = (TextView) convertView.findViewById(R.id.fav_third_trip_routet_num_lb);
            holder.direction = (TextView) convertView.findViewById(R.id.favourite_direction_lb);

            holder.trip1direction = (TextView) convertView.findViewById(R.id.fav_first_trip_direction_lb);
            holder.trip2direction = (TextView) convertView.findViewById(R.id.fav_second_trip_direction_lb);
            holder.trip3direction = (TextView) convertView.findViewById(R.id.fav_third_trip_direction_lb);

            holder.stopName = (TextView) convertView.findViewById(R.id.favourite_stop_name_lb);

            holder.trip1Time = (TextView) convertView.findViewById(R.id.fav_first_trip_time_lb);
            holder.trip2Time = (TextView) convertView.findViewById(R.id.fav_second_trip_time_lb);
            holder.trip3Time = (TextView) convertView.findViewById(R.id.fav_third_trip_time_lb);

            holder.time1 = (TextView) convertView.findViewById(R.id.favourite_time_lb1);
            holder.time2 = (TextView) convertView.findViewById(R.id.favourite_time_lb2);
            holder.time3 = (TextView) convertView.findViewById(R.id.favourite_time_lb3);

            holder.timeIndicator1 = (TextView) convertView.findViewById(R.id.favourite_time_indicate_lb1);
            holder.timeIndicator2 = (TextView) convertView.findViewById(R.id.favourite_time_indicate_lb2);
            holder.timeIndicator3 = (TextView) convertView.findViewById(R.id.favourite_time_indicate_lb3);

            holder.minTimeIndicator1 = (TextView) convertView.findViewById(R.id.min_favourite_time_indicate_lb1);
            holder.minTimeIndicator2 = (TextView) convertView.findViewById(R.id.min_favourite_time_indicate_lb2);
            holder.minTimeIndicator3 = (TextView) convertView.findViewById(R.id.min_favourite_time_indicate_lb3);

            holder.minTime1 = (TextView) convertView.findViewById(R.id.min_favourite_time_lb1);
            holder.minTime2 = (TextView) convertView.findViewById(R.id.min_favourite_time_lb2);
            holder.minTime3 = (TextView) convertView.findViewById(R.id.min_favourite_time_lb3);

            holder.favStopName1 = (TextView) convertView.findViewById(R.id.fav_first_trip_stop_name_lb);
            holder.favStopName2 = (TextView) convertView.findViewById(R.id.fav_second_trip_stop_name_lb);
            holder.favStopName3 = (TextView) convertView.findViewById(R.id.fav_third_trip_stop_name_lb);

            holder.layout = (RelativeLayout)convertView.findViewById(R.id.fav_expand_item_layout);

            holder.optionsContainer = (RelativeLayout) convertView.findViewById(R.id.favourite_options_container);
            // The row click listener reads the holder back through v.getTag(), so this tag must
            // stay on the row view.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // Refreshed on every bind, because a recycled row may have shown another position. The row
        // click listener and the expand logic read it.
        holder.position = position;
        holder.favIcon.setOnClickListener(this);
        holder.firstTrip.setOnClickListener(this);
        holder.secondTrip.setOnClickListener(this);
        holder.thirdTrip.setOnClickListener(this);
        capturedHolder = holder;
        // A new listener replaces the previous one on each bind. It toggles the model's expanded
        // flag and then rebinds all rows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Holder viewHolder = (Holder) v.getTag();
                if (null != favouriteRoutesData && !favouriteRoutesData.isEmpty()) {

                    // A tap on an expanded row only collapses it. No scrolling happens, and
                    // previousExpandedPosition is left unchanged.
                    if (favouriteRoutesData.get(viewHolder.position).isExpanded()) {
                        favouriteRoutesData.get(viewHolder.position).setIsExpanded(false);
                    } else {

                        // The scroll runs 50 ms later on the list's queue, after this click
                        // handler and its notifyDataSetChanged call have returned.
                        getListView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListView().requestFocusFromTouch();
                                getListView().requestFocus();
                                getListView().smoothScrollToPosition(viewHolder.position);
                            }
                        }, 50);


                        // Example: row 2 is open and row 5 is tapped. Row 5 expands, row 2
                        // collapses, and previousExpandedPosition becomes 5. Tapping row 5 again
                        // only collapses it.
                        favouriteRoutesData.get(viewHolder.position).setIsExpanded(true);
                        // An index past the end of a shorter list given to setData is skipped.
                        if (previousExpandedPosition != -1 && previousExpandedPosition < favouriteRoutesData.size() && previousExpandedPosition != viewHolder.position) {
                            if (null != favouriteRoutesData.get(previousExpandedPosition))
                                favouriteRoutesData.get(previousExpandedPosition).setIsExpanded(false);
                        }
                        // capturedHolder is the same object as viewHolder, so this stores the
                        // tapped position.
                        previousExpandedPosition = capturedHolder.position;
                    }
                }

                // Called on every tap, even when the list is empty. Each row is then rebound, and
                // the expanded or collapsed layout below is applied.
                notifyDataSetChanged();


            }
        });
        // A null model leaves the recycled row's previous content in place; only the layout params
        // below are applied.
        if (model != null) {

            // Colours, icons and the star image for the row are derived from its direction, route
            // name and route id.
            properties = Utilities.setViewProperty(
                    favouriteRoutesData.get(position).getStrDirection(),
                    favouriteRoutesData.get(position).getStrRouteName(),
                    favouriteRoutesData.get(position).getStrRouteId());

            // Expanded rows hide the collapsed time labels, show the options container and let the
            // name take up to 25 ems. Collapsed rows show the labels and cap the name at 10.
            if(model.isExpanded()){

                setVisibility(holder, View.GONE);
                holder.optionsContainer.setVisibility(View.VISIBLE);
                holder.stopName.setMaxEms(25);

            }else {

                setVisibility(holder, View.VISIBLE);
                holder.optionsContainer.setVisibility(View.GONE);
                holder.stopName.setMaxEms(10);
            }

            // Must be built the same way as the key in onClick's star branch, or the star state
            // will not match the map.
            String searchKey = model.getStrStopId().trim().toLowerCase() + "-"
                    + model.getStrRouteId().trim().toLowerCase() + "-"
                    + model.getStrDirection().trim().toLowerCase();

            // Rows whose route is in the exception list are faded to 0.3 alpha, with the star and
            // preview taps disabled. The else branch restores both, because a recycled row may
            // have been faded before.
            if (routesExceptionList != null && !routesExceptionList.isEmpty() &&
                    routesExceptionList.containsKey(model.getStrRouteId().trim())) {
                convertView.setAlpha(0.3f);
                holder.favIcon.setClickable(false);
                holder.previewIcon.setClickable(false);
            }else{
                holder.favIcon.setClickable(true);
                holder.previewIcon.setClickable(true);
                convertView.setAlpha(1.0f);
            }

            // A favourited row shows the yellow star, or the grey-bordered yellow star when the
            // row background colour is R.color.yellow. Rows that are not favourites show the star
            // icon chosen by the view properties.
            if(stateMaintain != null && stateMaintain.containsKey(searchKey))
            {
                if (properties.getBackgroundColour() != R.color.yellow) {
                    holder.favIcon.setImageResource(R.drawable.fav_yellow_star);
                } else {
                    holder.favIcon.setImageResource(R.drawable.yellow_star_with_grey_border);
                }
            }
            else {
                holder.favIcon.setImageResource(properties.getStarIcon());
            }
            holder.transitIcon.setBackground(ContextCompat.getDrawable(context, properties.getTransitIcon()));
            convertView.setBackgroundColor(ContextCompat.getColor(context, properties.getBackgroundColour()));
            holder.directionIcon.setBackground(ContextCompat.getDrawable(context, properties.getDirectionIcon()));

            holder.trip1DirectionIcon.setImageResource(properties.getDirectionIcon());
            holder.trip2DirectionIcon.setImageResource(properties.getDirectionIcon());
            holder.trip3DirectionIcon.setImageResource(properties.getDirectionIcon());

            holder.previewIcon.setImageResource(properties.getPreviewIcon());

            // Every label in the row, collapsed and expanded, gets the same text colour from the
            // properties.
            holder.routeNum.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.trip1RouteNum.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip2RouteNum.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip3RouteNum.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.direction.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.trip1direction.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip2direction.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip3direction.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.stopName.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip1Time.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip2Time.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.trip3Time.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.time1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.time2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.time3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.timeIndicator1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.timeIndicator2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.timeIndicator3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.minTime1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.minTime2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.minTime3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.minTimeIndicator1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.minTimeIndicator2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.minTimeIndicator3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            holder.favStopName1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.favStopName2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
            holder.favStopName3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));

            // The route id is shown as the route number on the header and on all three trip lines.
            holder.routeNum.setText(model.getStrRouteId());

            holder.trip1RouteNum.setText(model.getStrRouteId());
            holder.trip2RouteNum.setText(model.getStrRouteId());
            holder.trip3RouteNum.setText(model.getStrRouteId());

            String tripDirection = null;

            // In Spanish, "inbound" in any case becomes "ENTRANTES" and every other direction
            // becomes "DE IDA", upper-cased with a Spanish locale. For other languages the stored
            // direction is upper-cased as it is, so "Outbound" shows as "OUTBOUND".
            if("es".equals(Preferences.getCurrentLanguage(context))){
                if("inbound".equalsIgnoreCase(model.getStrDirection().toLowerCase()))
                    tripDirection = "Entrantes".toUpperCase(new Locale("es"));
                else tripDirection = "de ida".toUpperCase(new Locale("es"));
            }else tripDirection = model.getStrDirection().toUpperCase();
            holder.direction.setText(tripDirection);

            holder.trip1direction.setText(tripDirection);
            holder.trip2direction.setText(tripDirection);
            holder.trip3direction.setText(tripDirection);

            // The stopName label shows the route name in upper case; the stop name itself goes to
            // the three trip lines.
            holder.stopName.setText(model.getStrRouteName().toUpperCase());
            MLog.d("", "Fav stop name!!!!!!!!!!!!" + model.getStrStopName());

            holder.favStopName1.setText(model.getStrStopName());
            holder.favStopName2.setText(model.getStrStopName());
            holder.favStopName3.setText(model.getStrStopName());
            // Any exception here, such as a null timing list or a timing with fewer than four
            // parts, is caught and printed. Trip slots not reached before the exception keep what
            // they showed before.
            try {

                ArrayList<String> tripList = favouriteRoutesData.get(position).getStrTimings();

                // Each timing is "time-indicator-minutes-minutesIndicator"
                if (tripList.size() > 0) {

                    // Example: "10:15-AM-5-min" gives time "10:15", indicator "AM", minutes "5"
                    // and minutes indicator "min", and the trip line reads "10:15 AM 5 min". A
                    // null entry, or one without "-", shows the placeholder "-".
                    if(tripList.get(0) != null && tripList.get(0).contains("-")){

                        // Full alpha and clickability are restored, because a recycled row may
                        // have had this slot dimmed. The dimmed branch does not turn clickability
                        // off, so onClick decides by checking whether a trip id exists.
                        holder.firstTrip.setAlpha(1.0f);
                        holder.firstTrip.setClickable(true);

                        holder.trip1Time.setText(tripList.get(0).replace("-", " "));

                        holder.minTime1.setText(tripList.get(0).toString()
                                .split("-")[2]);
                        holder.minTimeIndicator1.setText(tripList.get(0).toString()
                                .split("-")[3]);
                        holder.time1.setText(tripList.get(0).toString()
                                .split("-")[0]);
                        holder.timeIndicator1.setText(tripList.get(0).toString()
                                .split("-")[1]);
                    }else{

                        holder.time1.setText("-");
                        holder.timeIndicator1.setText("");
                        holder.minTime1.setText("");
                        holder.minTimeIndicator1.setText("");
                        holder.firstTrip.setAlpha(0.3f);

                        holder.trip1Time.setText("-");
                    }

                    // The second slot is filled only when the list has at least two entries;
                    // otherwise it shows placeholders.
                    if(tripList.size() > 1){
                        if(tripList.get(1) != null && tripList.get(1).contains("-")){

                            holder.secondTrip.setAlpha(1.0f);
                            holder.secondTrip.setClickable(true);

                            holder.trip2Time.setText(tripList.get(1).replace("-", " "));

                            holder.minTime2.setText(tripList.get(1).toString()
                                    .split("-")[2]);
                            holder.minTimeIndicator2.setText(tripList.get(1).toString()
                                    .split("-")[3]);
                            holder.time2.setText(tripList.get(1).toString()
                                    .split("-")[0]);
                            holder.timeIndicator2.setText(tripList.get(1).toString()
                                    .split("-")[1]);
                        }else{

                            holder.time2.setText("-");
                            holder.timeIndicator2.setText("");
                            holder.minTime2.setText("");
                            holder.minTimeIndicator2.setText("");
                            holder.secondTrip.setAlpha(0.3f);

                            holder.trip2Time.setText("-");
                        }

                    }else{
                        holder.time2.setText("-");
                        holder.timeIndicator2.setText("");
                        holder.minTime2.setText("");
                        holder.minTimeIndicator2.setText("");
                        holder.secondTrip.setAlpha(0.3f);

                        holder.trip2Time.setText("-");
                    }
                    // The third slot is filled only when the list has at least three entries.
                    if(tripList.size() > 2) {
                        if(tripList.get(2) != null && tripList.get(2).contains("-")){

                            holder.thirdTrip.setAlpha(1.0f);
                            holder.thirdTrip.setClickable(true);

                            holder.trip3Time.setText(tripList.get(2).replace("-", " "));

                            holder.minTime3.setText(tripList.get(2).toString()
                                    .split("-")[2]);
                            holder.minTimeIndicator3.setText(tripList.get(2).toString()
                                    .split("-")[3]);
                            holder.time3.setText(tripList.get(2).toString()
                                    .split("-")[0]);
                            holder.timeIndicator3.setText(tripList.get(2).toString()
                                    .split("-")[1]);
                        }else{

                            holder.time3.setText("-");
                            holder.timeIndicator3.setText("");
                            holder.minTime3.setText("");
                            holder.minTimeIndicator3.setText("");
                            holder.thirdTrip.setAlpha(0.3f);

                            holder.trip3Time.setText("-");
                        }
                    }else{
                        holder.time3.setText("-");
                        holder.timeIndicator3.setText("");
                        holder.minTime3.setText("");
                        holder.minTimeIndicator3.setText("");
                        holder.thirdTrip.setAlpha(0.3f);

                        holder.trip3Time.setText("-");
                    }

                } else {
                    // An empty timing list dims all three slots and shows placeholders.
                    setEmptyValue(holder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Layout params are reset on every bind to full width and content height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return convertView;
    }

    /**
     * Shows placeholders for all three trips of a row.
     */
    private void setEmptyValue(Holder holder) {
        // A null holder is ignored. Only alpha and text change here, and clickability is left as
        // it was.
        if (holder != null) {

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

    /*
     * Changes the visibility of the collapsed row's time labels
     */
    private void setVisibility(Holder holder,int visibility) {
        // Shows or hides the twelve collapsed-row time labels, four for each of the three trips.
        // The expanded trip lines are not touched.
        if (holder != null) {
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
    }

    /**
     * TreeMap.values() iterates in ascending key order, so the new list holds the values sorted by
     * key.
     */
    private ArrayList convertTreeMapToArrayList(TreeMap map) {
        return new ArrayList<GetNextNArrivalsResponse>(map.values());
    }

    /**
     * Opens the route detail page for the clicked trip.
     * @param model favourite of the clicked row
     * @param tripId of the clicked trip
     * @param busNum of the clicked trip
     */
    private void onClickTripListItem(FavouritesModel model, String tripId, String busNum) {
        // The extras are set on a fresh intent to ActivityMain. Only when the current activity's
        // intent already carries a non-zero staticPageIDKey are the same extras also written onto
        // that intent. The new activity is started before the current one is finished.
        Intent registerIntent = new Intent(context, ActivityMain.class);
        Intent reg = activity.getIntent();

        GetNextNArrivalsResponse res = new GetNextNArrivalsResponse();
        res.setStrRouteID(model.getStrRouteId());

        // An absent or zero staticPageIDKey leaves the current intent untouched.
        if (reg.getIntExtra("staticPageIDKey", 0) != 0) {

            reg.putExtra("staticPageIDKey", IntentPassingConstants.START_LIVETRACKING_KEY);
            reg.putExtra("gna", res);
            reg.putExtra("stopid", model.getStrStopId());
            reg.putExtra("direction", model.getStrDirection());
            reg.putExtra("routeid", model.getStrRouteId());
            reg.putExtra("routeName", model.getStrRouteName());
            Log.v(" TAG ", "Route type from adapater : " + model.getRouteType());
            reg.putExtra("routeType", model.getRouteType());
            reg.putExtra("tripId", tripId);
            reg.putExtra("busNum", busNum);
        }
        MLog.d("", "fav trip idddddddddddddddddddd  " + tripId);
        // The response object carries only the route id.
        registerIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_LIVETRACKING_KEY);
        registerIntent.putExtra("gna", res);
        registerIntent.putExtra("stopid", model.getStrStopId());
        registerIntent.putExtra("direction", model.getStrDirection());
        registerIntent.putExtra("routeid", model.getStrRouteId());
        registerIntent.putExtra("routeName", model.getStrRouteName());
        registerIntent.putExtra("routeType", model.getRouteType());
        registerIntent.putExtra("tripId", tripId);
        registerIntent.putExtra("busNum", busNum);
        context.startActivity(registerIntent);
        activity.finish();
    }
    /**
     * Works like onClickTripListItem but uses START_PREVIEW_KEY and passes no route name, trip id
     * or bus number. The current intent is likewise updated only when its staticPageIDKey is
     * non-zero.
     */
    private void onClickPreview(FavouritesModel model) {
        Intent registerIntent = new Intent(context, ActivityMain.class);
        Intent reg = activity.getIntent();

        GetNextNArrivalsResponse res = new GetNextNArrivalsResponse();
        res.setStrRouteID(model.getStrRouteId());

        if (reg.getIntExtra("staticPageIDKey", 0) != 0) {

            reg.putExtra("staticPageIDKey", IntentPassingConstants.START_PREVIEW_KEY);
            reg.putExtra("gna", res);
            reg.putExtra("stopid", model.getStrStopId());
            reg.putExtra("direction", model.getStrDirection());
            reg.putExtra("routeid", model.getStrRouteId());
            reg.putExtra("routeType", model.getRouteType());
        }
        registerIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_PREVIEW_KEY);
        registerIntent.putExtra("gna", res);
        registerIntent.putExtra("stopid", model.getStrStopId());
        registerIntent.putExtra("direction", model.getStrDirection());
        registerIntent.putExtra("routeid", model.getStrRouteId());
        registerIntent.putExtra("routeType", model.getRouteType());
        context.startActivity(registerIntent);
        activity.finish();
    }

    /**
     * Handles the star, preview and three trip views; any other id falls to the default case and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The row is taken as the third ancestor of the tapped view and the ListView as the row's
        // grandparent. This depends on the nesting in favourite_level_listitem and on how the list
        // is embedded, and any change there breaks the casts.
        View row_layout = (View) view.getParent().getParent().getParent();
        ListView listView = (ListView) (row_layout.getParent().getParent());

        // The position comes from the list, not from the Holder, because the adapter listener is
        // shared by all rows.
        int position = listView.getPositionForView(row_layout);

        // Recomputed here to pick the star image after a toggle.
        RouteLevelViewProperties viewProp = Utilities.setViewProperty(
                favouriteRoutesData.get(position).getStrDirection(),
                favouriteRoutesData.get(position).getStrRouteName(),
                favouriteRoutesData.get(position).getStrRouteId());
        if (null != favouriteRoutesData.get(position).getStrStopId() && !favouriteRoutesData.get(position).getStrStopId().isEmpty()) {
            favouriteRoutesData.get(position).getStrStopId();
        } else {
            stopId=this.stopId;
        }

        // Entries 0, 1 and 2 of the trip id and bus lists belong to the first, second and third
        // trip slots.
        FavouritesModel model = favouriteRoutesData.get(position);
        ArrayList<String> tripIdList = null;
        if (model != null) {
            tripIdList = model.getTripIdList();
        }
        ArrayList<String> busList = null;
        if (model != null) {
            busList = model.getBusList();
        }

        switch (viewId) {

            // The star image and the map are updated at once, without waiting for the database
            // result. A favourite is removed by deleting it and dropping its key; it is added by
            // inserting it and putting the key with this position.
            case R.id.favorite_icon:

                // Same format as the key built in getView; both must agree.
                String searchKey = favouriteRoutesData.get(position).getStrStopId().trim().toLowerCase()+"-"+
                        favouriteRoutesData.get(position).getStrRouteId().trim().toLowerCase()+"-"+
                        favouriteRoutesData.get(position).getStrDirection().trim().toLowerCase();

                if(stateMaintain != null && stateMaintain.containsKey(searchKey)){
                    deleteFavouritesFromDB(favouriteRoutesData.get(position));
                    stateMaintain.remove(searchKey);
                    ((ImageView)view.findViewById(R.id.favorite_icon)).setImageResource(viewProp.getStarIcon());
                }else {
                    if(stateMaintain == null)
                        stateMaintain = new HashMap<>();
                    insertFavouritesIntoDB(favouriteRoutesData.get(position));
                    stateMaintain.put(searchKey,position);

                    // The same image choice as in getView: the bordered star on yellow
                    // backgrounds, the plain yellow star elsewhere.
                    if(viewProp.getBackgroundColour() != R.color.yellow)
                        ((ImageView)view.findViewById(R.id.favorite_icon)).setImageResource(R.drawable.fav_yellow_star);
                    else
                        ((ImageView)view.findViewById(R.id.favorite_icon)).setImageResource(R.drawable.yellow_star_with_grey_border);
                }

                break;
            case R.id.favourite_preview_icon:
                onClickPreview(favouriteRoutesData.get(position));
                break;

            // Navigates only when a non-empty trip id exists at index 0. The bus number falls back
            // to "" when the bus list is shorter. Otherwise the tap does nothing.
            case R.id.fav_first_trip:
                String id = "";
                String busNum = "" ;

                if (busList != null && busList.size() > 0) {
                    busNum = busList.get(0);
                }
                if (tripIdList != null && tripIdList.size() > 0) {
                    id = tripIdList.get(0);
                }

                if (id != null && !id.isEmpty()) {
                    if (model != null) {
                        onClickTripListItem(model, id, busNum);
                    }

                }

                break;

            // Same as the first slot, using index 1 of both lists.
            case R.id.fav_second_trip:
                String secondTripId = "";
                busNum = "" ;

                if (busList != null && busList.size() > 1) {
                    busNum = busList.get(1);
                }
                if (tripIdList != null && tripIdList.size() > 1) {
                    secondTripId = tripIdList.get(1);
                }

                if (secondTripId != null && !secondTripId.isEmpty()) {
                    if (model != null) {
                        onClickTripListItem(model, secondTripId, busNum);
                    }
                }
                break;
            // Same as the first slot, using index 2 of both lists.
            case R.id.fav_third_trip:
                String thirdTripId = "";
                busNum = "" ;

                if (busList != null && busList.size() > 2) {
                    busNum = busList.get(2);
                }

                if (tripIdList != null && tripIdList.size() > 2) {
                    thirdTripId = tripIdList.get(2);
                }

                if (thirdTripId != null && !thirdTripId.isEmpty()) {
                    if (model != null) {
                        onClickTripListItem(model, thirdTripId, busNum);
                    }
                }

                break;
            default:
                break;
        }
    }
    private DataManager dataMgr;


    /**
     * Holds the views of one list row.
     */
    public class Holder {
        int position;
        ImageView transitIcon, directionIcon, favIcon, previewIcon,
                trip1DirectionIcon,trip2DirectionIcon,trip3DirectionIcon;
        TextView routeNum, direction, stopName, time1, time2, time3,
        timeIndicator1, timeIndicator2, timeIndicator3,
        minTime1,minTime2,minTime3,minTimeIndicator1,minTimeIndicator2,minTimeIndicator3,
        trip1RouteNum,trip2RouteNum,trip3RouteNum,trip1direction,
        trip2direction,trip3direction,trip1Time,trip2Time,trip3Time,favStopName1,
                favStopName2,favStopName3;
        RelativeLayout firstTrip,secondTrip,thirdTrip,layout,optionsContainer;
    }
    /**
     * Receives the results of the asynchronous insert and delete. When a result is present it is
     * cast to Long; no other action follows in either case.
     */
    private DBListener dbListener = new DBListener() {

        @Override
        public void onDBReceived(Object viewModel, int taskID) {
            switch (taskID) {
                case DBConstants.USERS_DELETE_FAVOURITES_DATA:
                    long deleteStatus = 0;
                    if(viewModel!=null){
                        deleteStatus = (Long) viewModel;
                    }
                    break;
                case DBConstants.USERS_INSERT_FAVOURITES_DATA:
                    long insertStatus = 0;
                    if(viewModel!=null){
                        insertStatus = (Long) viewModel;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A null favourite is ignored. Otherwise the key fields, stop name, route type and coordinates
     * (turned into strings) are copied into a new model and sent to the user database in the
     * background, with dbListener as the callback.
     */
    private void insertFavouritesIntoDB(FavouritesModel response) {

        if (response != null) {
            dataMgr = DataManager.getDataManagerInstance(context);
            FavouritesModel favModel=new FavouritesModel();
            favModel.setStrStopId(response.getStrStopId());
            favModel.setStrDirection(response.getStrDirection());
            favModel.setStrRouteName(response.getStrRouteName());
            favModel.setStrRouteId(response.getStrRouteId());
            favModel.setStrStopName(response.getStrStopName());
            favModel.setStrStopLatitude(String.valueOf(response.getStrStopLatitude()));
            favModel.setStrStopLongitude(String.valueOf(response.getStrStopLongitude()));
            favModel.setRouteType(response.getRouteType());
            String tag = "RouteListAdapter : ";
            Log.v(tag, "Stop ID.." + response.getStrStopId());
            Log.v(tag, "Head Sign.." + response.getStrRouteId());
            Log.v(tag, "Route Name.." + response.getStrRouteName());
            Log.v(tag, "Route Id.." + response.getStrRouteId());

            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_INSERT_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);

            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favModel);
            dbSender.execute();
        }

    }
    /**
     * Only the key fields, route name and route type are copied before the background delete. Stop
     * name and coordinates are not sent.
     */
    private void deleteFavouritesFromDB(FavouritesModel response) {
        if (response != null) {
            dataMgr = DataManager.getDataManagerInstance(context);
            FavouritesModel favModel=new FavouritesModel();
            favModel.setStrStopId(response.getStrStopId());
            favModel.setStrDirection(response.getStrDirection());
            favModel.setStrRouteName(response.getStrRouteName());
            favModel.setStrRouteId(response.getStrRouteId());
            favModel.setRouteType(response.getRouteType());
            String tag = "RouteListAdapter : ";
            Log.v(tag, "Stop ID.." + response.getStrStopId());
            Log.v(tag, "Head Sign.." + response.getStrDirection());
            Log.v(tag, "Route Name.." + response.getStrRouteName());
            Log.v(tag, "Route Id.." + response.getStrRouteId());

            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_DELETE_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);

            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favModel);
            dbSender.execute();
        }
    }
}

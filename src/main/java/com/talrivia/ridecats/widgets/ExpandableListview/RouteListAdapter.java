/*
 * Shows a stop's routes as ListView rows, each with route number, headsign, route long name and up
 * to three upcoming arrivals, styled from the row's RouteLevelViewProperties. Tapping a row flips
 * its expanded flag, shows or hides its options container and collapses the row expanded before
 * it. The options hold favourite, preview and live-tracker icons, all handled by onClick, which
 * finds the row's position through the ListView. Favourites are tracked in stateMaintain under
 * lowercased "stopid-routeid-headsign" keys and are written to or removed from the user database
 * through AsynchronousDBSender. Call setStopDetail before icon taps so rows without a stop ID of
 * their own have one to fall back on.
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
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.PreviewFragment;
import com.talrivia.ridecats.view.TripsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class RouteListAdapter extends ArrayAdapter implements View.OnClickListener {

    private Context context;
    private int resourceLayout;
    /**
     * Backing rows for getView, getCount and onClick; setData replaces this list, while
     * ArrayAdapter keeps the list the constructor gave it.
     */
    private ArrayList<RoutesItem> responseList;
    private ClosestStopsResponse response;
    /**
     * Details of the row most recently bound in getView; each bind overwrites it.
     */
    public GetNextNArrivalsResponse data;
    /**
     * Index of the row last expanded by a tap, or -1 before any tap; collapsing a row by tapping
     * it leaves this unchanged.
     */
    private int previousExpandedPosition = -1;
    /**
     * Fallback stop ID for icon taps when a row's own stop ID is null or empty; set by
     * setStopDetail.
     */
    private String stopId;
    private String stopName;
    private String direction;
    private FragmentActivity activity;
    /**
     * Passed as given to PreviewFragment.setData and TripsFragment.setData.
     */
    private int routeType;
    private DataManager dataMgr;
    /**
     * Favourite keys in trimmed, lowercased "stopid-routeid-headsign" form; only the presence of a
     * key is tested, and the value is the row position at the time of starring. May be null until
     * getView inflates a row or a star is tapped.
     */
    private HashMap<String, Integer> stateMaintain;


    /*----------------------------------------------------------------------------------
     *
     *	METHOD NAME		:  setData
     *
     *	DESCRIPTION		:Replace the adapter's route list when new data is given, and redraw.
     *
     *	RETURN TYPE		: void
     *
     *	PARAMETERS		: ArrayList<RoutesItem> updatedData
     *----------------------------------------------------------------------------------
     */
    public void setData(ArrayList<RoutesItem> updatedData) {

        // A null list is ignored and the current rows stay. previousExpandedPosition is kept
        // across the swap, so a later tap checks it against the new size.
        if (updatedData != null) {
            responseList = updatedData;
            notifyDataSetChanged();
        }
    }

    /**
     * Rows are counted from responseList, not from the list ArrayAdapter was given, so a list set
     * by setData is counted.
     */
    @Override
    public int getCount() {
        return responseList == null ? 0 : responseList.size();
    }

    /**
     * Replaces the favourite key map; null is allowed and is replaced by an empty map on the next
     * inflate or star tap. Keys must be built the way getView builds them, or no row will match.
     */
    public void setFavData(HashMap<String, Integer> favData) {
        stateMaintain = favData;
    }

    /**
     * stopID becomes the fallback in onClick for rows that have no stop ID of their own.
     */
    public void setStopDetail(String stopID, String stopName, String direction) {
        this.stopId = stopID;
        this.stopName = stopName;
        this.direction = direction;
    }

    /*----------------------------------------------------------------------------------
     *
     *	METHOD NAME		:  RouteListAdapter
     *
     *	DESCRIPTION		:constructor. get all required data from caller object
     *
     *	RETURN TYPE		: none
     *
     *	PARAMETERS		: Context, int, ArrayList, FragmentActivity, int, ClosestStopsResponse, HashMap
     *----------------------------------------------------------------------------------
     */
    public RouteListAdapter(Context context, int resource, ArrayList<RoutesItem> routeList, FragmentActivity activity, int routeType, ClosestStopsResponse stopResponse,
                            HashMap<String, Integer> favListFromDB) {

        // The same list reference is also kept in responseList, so until setData both refer to it;
        // favListFromDB may be null.
        super(context, resource, routeList);
        this.activity = activity;
        this.context = context;
        this.responseList = routeList;
        this.resourceLayout = resource;
        this.routeType = routeType;
        this.response = stopResponse;
        this.stateMaintain = favListFromDB;
    }

	/*----------------------------------------------------------------------------------
     * 
	 *	METHOD NAME		:  getView
	 *
	 *	DESCRIPTION		:called when ListView is calculating the size of each list item.
	 *                   so inflate the required UI  for each item  and present in the appropriate position		
	 *
	 *	RETURN TYPE		: View
	 *
	 *	PARAMETERS		: int, View , View group
	 *----------------------------------------------------------------------------------
	 */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holderView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new row is inflated and searched for child views; a recycled row reuses the
        // Holder stored as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(resourceLayout, parent, false);
            holderView = new Holder();
            if (stateMaintain == null) {
                stateMaintain = new HashMap<String, Integer>();
            }
            holderView.transitIcon = (ImageView) convertView.findViewById(R.id.transit_icon_img);
            holderView.directionIcon = (ImageView) convertView.findViewById(R.id.direction_indicator_img);
            holderView.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            holderView.favIcon.setTag("un_fav");
            holderView.previewIcon = (ImageView) convertView.findViewById(R.id.preview_icon);
            // The preview and live-tracker icons are bound once per inflated row to this adapter's
            // onClick; the favourite icon is bound again on every call below.
            holderView.previewIcon.setOnClickListener(this);
            holderView.liveTrackerIcon = (ImageView) convertView.findViewById(R.id.live_tracker_icon);
            holderView.liveTrackerIcon.setOnClickListener(this);
            holderView.routeNum = (TextView) convertView.findViewById(R.id.routet_num_lb);
            holderView.direction = (TextView) convertView.findViewById(R.id.direction_lb);
            holderView.stopName = (TextView) convertView.findViewById(R.id.stop_name_lb);
            holderView.time1 = (TextView) convertView.findViewById(R.id.time_lb1);
            holderView.time2 = (TextView) convertView.findViewById(R.id.time_lb2);
            holderView.time3 = (TextView) convertView.findViewById(R.id.time_lb3);
            holderView.timeIndicator1 = (TextView) convertView.findViewById(R.id.time_indicate_lb1);
            holderView.timeIndicator2 = (TextView) convertView.findViewById(R.id.time_indicate_lb2);
            holderView.timeIndicator3 = (TextView) convertView.findViewById(R.id.time_indicate_lb3);
            holderView.layout = (RelativeLayout) convertView.findViewById(R.id.expand_item_layout);
            holderView.optionsContainer = (RelativeLayout) convertView.findViewById(R.id.options_container);
            convertView.setTag(holderView);
        } else {
            holderView = (Holder) convertView.getTag();
        }

        // Rewritten on every bind because a recycled view may have shown another position; the row
        // click listener reads it back through the view's tag.
        holderView.position = position;
        holderView.favIcon.setOnClickListener(this);
        final RoutesItem route = responseList.get(position);
        final Holder capturedHolder = holderView;

        // A new listener is set on each bind. Example: row 2 is expanded and row 5 is tapped; row
        // 5 becomes expanded, row 2 is collapsed, previousExpandedPosition becomes 5, and the
        // redraw shows or hides each options container.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row view, whose tag is this row's Holder, the same object as
                // capturedHolder.
                Holder viewHolder = (Holder) v.getTag();

                if (responseList.get(viewHolder.position).isExpanded()) {
                    //If an expanded row item is clicked, then set it not-expanded
                    responseList.get(viewHolder.position).setIsExpanded(false);
                } else {
                    //If a collapsed item is clicked, then set it to expanded
                    responseList.get(viewHolder.position).setIsExpanded(true);

                    //Collapse previously expanded view, unless setData has since given a list
                    //too short to hold it
                    if (previousExpandedPosition != -1 && previousExpandedPosition < responseList.size()
                            && previousExpandedPosition != viewHolder.position) {
                        responseList.get(previousExpandedPosition).setIsExpanded(false);
                    }

                    //Store the current index as previous for next iteration
                    previousExpandedPosition = capturedHolder.position;
                }

                //Reload the data
                notifyDataSetChanged();
            }

        });

        // A null item keeps whatever the recycled view last showed, except for the listeners and
        // layout params set here.
        if (route != null) {
            //We got the data
            RouteLevelViewProperties properties = route.getViewProperties();
            data = route.getRouteDetails();

            // Rows with no route details skip all binding, including the expanded state.
            if (data != null) {
                if (route.isExpanded()) {
                    holderView.optionsContainer.setVisibility(View.VISIBLE);
                } else {
                    holderView.optionsContainer.setVisibility(View.GONE);
                }
                // Must build the key exactly as onClick does, or starred rows will not show as
                // favourites. A null stop ID gives an empty first part.
                String stopId = data.getStrStopID() == null ? "" : data.getStrStopID().trim().toLowerCase();
                String routeNmb = data.getStrRouteID().trim().toLowerCase();
                String headSign = data.getStrTripHeadsign().trim().toLowerCase();
                String requestString = "";
                // Example: stop " 12 ", route "R5" and headsign "North Loop" give the key
                // "12-r5-north loop".
                requestString = stopId + "-" + routeNmb + "-" + headSign;
                if (stateMaintain != null && stateMaintain.containsKey(requestString)) {
                    // Starred rows get a yellow star, or a grey-bordered star when the row's
                    // background resource is R.color.yellow; unstarred rows use the row's own star
                    // icon.
                    if (properties.getBackgroundColour() != R.color.yellow) {
                        holderView.favIcon.setImageResource(R.drawable.fav_yellow_star);
                    } else {
                        holderView.favIcon.setImageResource(R.drawable.yellow_star_with_grey_border);
                    }
                } else {
                    holderView.favIcon.setImageResource(properties.getStarIcon());
                }
                // Each properties getter returns a resource ID, which is resolved through
                // ContextCompat against the adapter's context.
                holderView.transitIcon.setBackground(ContextCompat.getDrawable(context, properties.getTransitIcon()));
                convertView.setBackgroundColor(ContextCompat.getColor(context, properties.getBackgroundColour()));
                holderView.directionIcon.setBackground(ContextCompat.getDrawable(context, properties.getDirectionIcon()));

                holderView.previewIcon.setImageResource(properties.getPreviewIcon());
                holderView.liveTrackerIcon.setImageResource(properties.getLiveTrackerIcon());
                // All nine labels share the row's single text colour.
                holderView.routeNum.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.direction.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.stopName.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.time1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.time2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.time3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.timeIndicator1.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.timeIndicator2.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.timeIndicator3.setTextColor(ContextCompat.getColor(context, properties.getTextColour()));
                holderView.routeNum.setText(data.getStrRouteID());
                // The headsign and route long name are shown uppercased; the route ID is shown as
                // given.
                holderView.direction.setText(data.getStrTripHeadsign().toUpperCase());
                holderView.stopName.setText(data.getStrRouteLName().toUpperCase());

                //Set the first three arrival times and their indicators from the time list
                ArrayList timeList = convertTreeMapToArrayList(data.getRouteArrivals());
                // The labels are cleared first, as the row may be recycled. With fewer than three
                // arrivals, get throws and the rest is skipped; those slots, and entries without
                // "-", show "-".
                holderView.time1.setText("-");
                holderView.timeIndicator1.setText("");
                holderView.time2.setText("-");
                holderView.timeIndicator2.setText("");
                holderView.time3.setText("-");
                holderView.timeIndicator3.setText("");
                try {
                    // Example: "7-min" splits into "7" for the time and "min" for the indicator;
                    // "7-min-x" still shows only "7" and "min".
                    String[] shortTime = ((String) timeList.get(0)).split("-");
                    if (shortTime.length > 1) {
                        holderView.time1.setText(shortTime[0]);
                        holderView.timeIndicator1.setText(shortTime[1]);
                    }

                    String[] mediumTime = ((String) timeList.get(1)).split("-");
                    if (mediumTime.length > 1) {
                        holderView.time2.setText(mediumTime[0]);
                        holderView.timeIndicator2.setText(mediumTime[1]);
                    }

                    String[] longTime = ((String) timeList.get(2)).split("-");
                    if (longTime.length > 1) {
                        holderView.time3.setText(longTime[0]);
                        holderView.timeIndicator3.setText(longTime[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Gives the row AbsListView.LayoutParams, the type ListView uses for its children: full
        // width, with height wrapping the content.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return convertView;
    }

    private void setData(Holder holder, int routeNum, int backroundColour, int transitIcon, int directionIcon) {

    }

    /*----------------------------------------------------------------------------------
     * 
	 *	METHOD NAME		:convertTreeMapToArrayList
	 *
	 *	DESCRIPTION		:Method to convert the given TreeMap to ArrayList
	 *
	 *	RETURN TYPE		: ArrayList
	 *
	 *	PARAMETERS		: TreeMap
	 *----------------------------------------------------------------------------------
	 */
    private ArrayList convertTreeMapToArrayList(TreeMap sourceMap) {
        return new ArrayList<String>(sourceMap.values());
    }

    /**
     * Child views are looked up once per inflated row and stored as the row's tag; position is the
     * only field that changes on each bind.
     */
    public class Holder {
        ImageView transitIcon;
        ImageView favIcon;
        ImageView previewIcon;
        ImageView liveTrackerIcon;
        ImageView directionIcon;
        TextView routeNum;
        TextView direction;
        TextView stopName;
        TextView time1;
        TextView time2;
        TextView time3;
        TextView timeIndicator1;
        TextView timeIndicator2;
        TextView timeIndicator3;
        RelativeLayout layout;
        int position;
        RelativeLayout optionsContainer;
    }

    /**
     * activity must be an ActivityMain, or the cast throws.
     */
    private void replaceToRouteShapeFragment() {
        ((ActivityMain) activity).changeFragment(PreviewFragment.class.getName(), true);
    }

    private void replaceToTripsFragment() {
        ((ActivityMain) activity).changeFragment(TripsFragment.class.getName(), true);
    }

    /**
     * Handles taps on the favourite, preview and live-tracker icons by switching on the tapped
     * view's ID.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each icon sits three levels below the row view, whose parent is the ListView;
        // getPositionForView then gives that row's adapter position.
        View listItemView = (View) v.getParent().getParent().getParent();
        ListView listView = (ListView) listItemView.getParent();
        int pos = listView.getPositionForView(listItemView);
        String stopId = "";

        // Prefers the row's own stop ID. When it is null or empty, the ID from setStopDetail is
        // used instead, which stays null if setStopDetail was never called.
        if (responseList.get(pos).getRouteDetails().getStrStopID() != null && !responseList.get(pos).getRouteDetails().getStrStopID().isEmpty()) {
            stopId = responseList.get(pos).getRouteDetails().getStrStopID();
        } else {
            stopId = this.stopId;
        }
        switch (id) {
            case R.id.fav_icon:
                // Built the same way as in getView, so the toggle tests the same key the row was
                // drawn with.
                String stopid = responseList.get(pos).getRouteDetails().getStrStopID() == null ? "" : responseList.get(pos).getRouteDetails().getStrStopID().trim().toLowerCase();
                String routeNum = responseList.get(pos).getRouteDetails().getStrRouteID().trim().toLowerCase();
                String headSign = responseList.get(pos).getRouteDetails().getStrTripHeadsign().trim().toLowerCase();
                String requestString = "";
                requestString = stopid + "-" + routeNum + "-" + headSign;

                // If the key is known, the favourite is deleted from the database, the key is
                // removed and the star goes back to the row's default icon. Otherwise the
                // favourite is inserted and the key is stored with the row position. The map
                // changes at once, without waiting for the asynchronous database write.
                if (stateMaintain != null && stateMaintain.containsKey(requestString)) {
                    deleteFavouritesFromDB(responseList.get(pos).getRouteDetails());
                    stateMaintain.remove(requestString);
                    // v is the favourite icon itself, so findViewById returns v.
                    ImageView favIcon = (ImageView) v.findViewById(R.id.fav_icon);
                    favIcon.setImageResource(responseList.get(pos).getViewProperties().getStarIcon());
                } else {
                    if (stateMaintain == null) {
                        stateMaintain = new HashMap<String, Integer>();
                    }
                    insertFavouritesIntoDB(responseList.get(pos).getRouteDetails());
                    stateMaintain.put(requestString, pos);
                    if (responseList.get(pos).getViewProperties().getBackgroundColour() != R.color.yellow) {
                        ImageView favIcon = (ImageView) v.findViewById(R.id.fav_icon);
                        favIcon.setImageResource(R.drawable.fav_yellow_star);
                    } else {
                        ImageView favIcon = (ImageView) v.findViewById(R.id.fav_icon);
                        favIcon.setImageResource(R.drawable.yellow_star_with_grey_border);
                    }
                }
                break;
            // Switches fragments first, then passes the route type, stop ID, headsign and route ID
            // through the fragment class's static setter.
            case R.id.preview_icon:
                replaceToRouteShapeFragment();
                PreviewFragment.setData(routeType, stopId,
                        responseList.get(pos).getRouteDetails().getStrTripHeadsign(), responseList.get(pos).getRouteDetails().getStrRouteID());
                break;
            case R.id.live_tracker_icon:
                replaceToTripsFragment();
                TripsFragment.setData(routeType, stopId,
                        responseList.get(pos).getRouteDetails().getStrTripHeadsign(), responseList.get(pos).getRouteDetails().getStrRouteID());
                break;
            default:
                break;
        }
    }

    /**
     * Called with the result of each favourite insert or delete; both cases expect a Long when the
     * response is non-null.
     */
    private DBListener dbListener = new DBListener() {
        @Override
        public void onDBReceived(Object response, int actionToPerform) {
            switch (actionToPerform) {
                // delete favourites request
                case DBConstants.USERS_DELETE_FAVOURITES_DATA:
                    if (response != null) {
                        long objId = (Long) response;
                    }
                    break;
                // insert favourites request
                case DBConstants.USERS_INSERT_FAVOURITES_DATA:
                    if (response != null) {
                        long objId = (Long) response;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the stop ID, headsign as direction, route long name, route ID, stop name, and
     * latitude and longitude as strings. The write runs asynchronously and reports to dbListener.
     * Null input does nothing.
     */
    private void insertFavouritesIntoDB(GetNextNArrivalsResponse stops) {
        if (stops != null) {
            dataMgr = DataManager.getDataManagerInstance(activity);
            FavouritesModel favModel = new FavouritesModel();
            favModel.setStrStopId(stops.getStrStopID());
            favModel.setStrDirection(stops.getStrTripHeadsign());
            favModel.setStrRouteName(stops.getStrRouteLName());
            favModel.setStrRouteId(stops.getStrRouteID());
            favModel.setStrStopName(stops.getStrStopName());
            favModel.setStrStopLatitude(String.valueOf(stops.getFBusLat()));
            favModel.setStrStopLongitude(String.valueOf(stops.getFBusLon()));
            Log.v("RouteListAdapter : ", "Stop ID.." + stops.getStrStopID());
            Log.v("RouteListAdapter : ", "Head Sign.." + stops.getStrTripHeadsign());
            Log.v("RouteListAdapter : ", "Route Name.." + stops.getStrRouteLName());
            Log.v("RouteListAdapter : ", "Route Id.." + stops.getStrRouteID());
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_INSERT_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favModel);
            dbSender.execute();
        }
    }

    /**
     * Sends only the stop ID, headsign, route long name and route ID, without stop name or
     * position; null input does nothing.
     */
    private void deleteFavouritesFromDB(GetNextNArrivalsResponse requestData) {
        if (requestData != null) {
            dataMgr = DataManager.getDataManagerInstance(activity);
            FavouritesModel favModel = new FavouritesModel();
            favModel.setStrStopId(requestData.getStrStopID());
            favModel.setStrDirection(requestData.getStrTripHeadsign());
            favModel.setStrRouteName(requestData.getStrRouteLName());
            favModel.setStrRouteId(requestData.getStrRouteID());
            Log.v("RouteListAdapter : ", "Stop ID.." + requestData.getStrStopID());
            Log.v("RouteListAdapter : ", "Head Sign.." + requestData.getStrTripHeadsign());
            Log.v("RouteListAdapter : ", "Route Name.." + requestData.getStrRouteLName());
            Log.v("RouteListAdapter : ", "Route Id.." + requestData.getStrRouteID());
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setActionToPerform(DBConstants.USERS_DELETE_FAVOURITES_DATA);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.setCommonReqObjectForUserDB(favModel);
            dbSender.execute();
        }
    }

}

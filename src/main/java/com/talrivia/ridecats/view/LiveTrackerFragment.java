/*
 * Shows the live progress of one trip: a list of the trip's stops from the local database, a map
 * marker at the stop the vehicle is next arriving at, and a popup for picking a stop. Trip
 * parameters sit in static fields set by sendData before the fragment is shown. onResume calls
 * fetchLiveDataIfNecessary, which loads the stop list from the database and then asks for live
 * data from the web service (bus routes online) or the database. Web answers arrive in
 * onResponseReceived and database answers in dbListener; both hand the live map to
 * LiveTrackingAsync, which copies the live fields into the stored stops and calls onRefresh on the
 * UI thread. A follow-up alarm is set 25 or 30 seconds ahead, and the two broadcast receivers
 * start a new fetch round when their actions arrive.
 */
package com.talrivia.ridecats.view;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.ListPopupWindow;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.GetBusesOnRouteResponse;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.LiveTrackingAdapter.LiveTrackPopUpAdapter;
import com.talrivia.ridecats.widgets.LiveTrackingAdapter.LiveTrackingAdapter;
import com.talrivia.ridecats.widgets.RefreshData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The fragment is its own map callback, its own web-service listener and the RefreshData target
 * that LiveTrackingAsync reports to, so every result path ends in methods of this class.
 */
public class LiveTrackerFragment extends Fragment implements OnMapReadyCallback, ResponseListener,LanguageController,BackPressHandling,RefreshData{

    private int screenIdentifier;
    public static String TAG = LiveTrackerFragment.class.getName();
    private ListPopupWindow popupWindow;
    private RelativeLayout popupHolder;
    private TextView selectedStopName, directionLb, arrivingLB, routeNumbLB;
    /**
     * Static, so the values are shared by every instance and survive the fragment being recreated;
     * a new sendData call changes what any live instance asks for on its next round.
     */
    private static String routeID, tripId, direction, busNumFromRoute, routName;
    private ImageView directionIcon,liveTransitIcon;
    private GoogleMap mMap;
    private Context context;
    /**
     * Compared with Constants.BUS_ROUTE_TYPE and Constants.RAIL_ROUTE_TYPE; any other value takes
     * the database path in every fetch decision.
     */
    private static int routeType;
    /**
     * Starts true so the first bus round asks by bus number; tripNotAvailable sets it false so the
     * next bus round in greyoutReceiver or fetchLiveDataIfNecessary finds the bus through
     * getBusesOnRoute, and a bus found there sets it true again.
     */
    private boolean isTripAvailable = true;
    /**
     * Bus number found by getBusesOnRoute for this trip, kept apart from the busNumFromRoute given
     * through sendData.
     */
    private String busNum;
    private ArrayList<GetNextStopByBusNumResponse> stopList;
    private LiveTrackingAdapter liveTrackingAdapter;
    private ListView listView;
    private RelativeLayout emptyView;
    private CommonDialogs dialogs;
    private LiveTrackPopUpAdapter liveTrackPopUpAdapter;
    /**
     * Latest live map read from the database live-data queries; SyncDataFromServiceAsync also
     * syncs into this map.
     */
    LinkedHashMap<String, GetNextStopByBusNumResponse> fromService;
    /**
     * The trip's stored stops keyed as the database returns them; stopList holds the same objects,
     * so merges that update these entries change what the list rows show.
     */
    LinkedHashMap<String, GetNextStopByBusNumResponse> fromLocalDb;
    /**
     * Maps a stop key to its row index, used to turn the next-arriving stop into a list position
     * to scroll to.
     */
    LinkedHashMap<String, Integer> positionMap;
    /**
     * Raw stops result: a map holding the stop map under "live_data_key" and the position map
     * under "live_data_position".
     */
    private LinkedHashMap<String, LinkedHashMap> liveDbData;
    public static String getTripId() {
        return tripId;
    }

     /**
      * Has to run before onCreateView, which reads routeID, direction, routName and routeType into
      * the header labels and icons; every later fetch also reads these static values.
      */
     public static void sendData(String busNum, String routename, int routetype, String routid, String direct, String tripID) {
         busNumFromRoute = busNum;
        routeID = routid;
        direction = direct;
        tripId = tripID;
        routeType = routetype;
         routName = routename;
         MLog.d("", "live data %%%%%  " + busNum + " " + routename + " " + routetype + " " + routid + " " + direct + " " + tripID);
    }

    /**
     * Case-insensitive match against the current trip; false whenever either id is null, so "T7"
     * and "t7" match but two nulls do not.
     */
    public boolean isSameTrip(String newTripId) {
        return newTripId != null && tripId != null && newTripId.equalsIgnoreCase(tripId);
    }

    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
        // These action strings must match the ones each receiver checks in onReceive, which
        // ignores any other action.
        IntentFilter greyountFilter = new IntentFilter("GREYOUT_RECEIVER_IDENTIFIER");
        getActivity().registerReceiver(greyoutReceiver, greyountFilter);
        IntentFilter liveDataFromDBFilter = new IntentFilter("LIVE_DATA_FROM_DB");
        getActivity().registerReceiver(liveDatafromDBReceiver, liveDataFromDBFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_tracker, container, false);
        // The activity is kept as context for database requests, dialogs, preferences and receiver
        // registration; onPause unregisters through this same object.
        context = getActivity();
        dialogs = new CommonDialogs(context, null);

        ((ActivityMain)getActivity()).showProgressDialog("");
        ((ActivityMain)getActivity()).setLanguageController(this);
        // The map is a child fragment made anew for each view; mMap stays null until getMapAsync
        // calls onMapReady.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);
        popupHolder = (RelativeLayout) view.findViewById(R.id.popup_holder);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        arrivingLB = (TextView) view.findViewById(R.id.arrival_lb);
        selectedStopName = (TextView) view.findViewById(R.id.selected_stop_name);
        routeNumbLB = (TextView) view.findViewById(R.id.live_routet_num_lb);
        routeNumbLB.setText(routeID);
        directionLb = (TextView) view.findViewById(R.id.live_direction_lb);
        // Only the label is translated: the shared direction keeps the value the trip was given,
        // which the arrow and the route-wide bus lookup read. In Spanish any value other than
        // "inbound", including null, shows "de ida".
        String directionLabel = direction;
        if ("es".equals(Preferences.getCurrentLanguage(context))) {
            if (direction != null && "inbound".equalsIgnoreCase(direction)) {
                directionLabel = "Entrantes";
            } else {
                directionLabel = "de ida";
            }
        }
        // Label, two spaces, then the route name; in English the label is the direction exactly as
        // given, e.g. "Inbound" and route "12" show "Inbound  12".
        directionLb.setText(directionLabel + "  " + routName);
        liveTransitIcon = (ImageView) view.findViewById(R.id.live_transit_icon);
        // Route types other than bus or rail keep the icon set by the layout.
        if (routeType == Constants.BUS_ROUTE_TYPE) {
            liveTransitIcon.setImageResource(R.drawable.bus_white);
        } else if (routeType == Constants.RAIL_ROUTE_TYPE) {
            liveTransitIcon.setImageResource(R.drawable.train_white);
        }
        directionIcon = (ImageView) view.findViewById(R.id.live_direction_indicator_img);
        // Only "inbound", ignoring case, gives the inbound arrow; null or any other value shows
        // the outbound arrow.
        if (direction != null && direction.equalsIgnoreCase("inbound")) {
            directionIcon.setImageResource(R.drawable.inbound_arrow_white);
        } else {
            directionIcon.setImageResource(R.drawable.outbound_arrow_white);
        }
        listView = (ListView) view.findViewById(R.id.live_tracker_listview);
        listView.setDivider(null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The underline flag is ORed into the current flags so any flags already set stay on.
        arrivingLB.setPaintFlags(arrivingLB.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        arrivingLB.setMovementMethod(LinkMovementMethod.getInstance());
        // popupWindow is null until the stop list has loaded and popupInit has run, so taps before
        // that do nothing.
        popupHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.setPromptPosition(80);
                    popupWindow.show();
                }
            }
        });
        return view;
    }

    /**
     * Asks the web service for the next stops of one bus; the answer is handled in
     * onResponseReceived under GET_NEXT_STOP_BY_BUS_NUM.
     */
    private void getNextStopByBusNum(String busNum){
        WebServiceRequest.getNextStopByBusNum(this,busNum,"9999");
    }

    /**
     * Asks for all buses on the route in one direction; onResponseReceived picks the one running
     * this trip.
     */
    private void getBusesOnRoute(String routeID,String direction){
        WebServiceRequest.getBusesOnRoute(this,routeID,direction);
    }

    /**
     * A new popup is anchored to the holder on every call, while the adapter is built once and
     * reused with the list, name view, trip id and list adapter it was first given.
     */
    private void popupInit(ArrayList<GetNextStopByBusNumResponse> list) {
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(popupHolder);
        if (liveTrackPopUpAdapter == null) {
            liveTrackPopUpAdapter = new LiveTrackPopUpAdapter(context, list, selectedStopName, tripId,liveTrackingAdapter);
        }
        popupWindow.setAdapter(liveTrackPopUpAdapter);
    }

    /**
     * Goes back only while the activity exists and is not finishing, so late callbacks after the
     * screen closes do nothing.
     */
    private void replaceToPrevious() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ActivityMain) getActivity()).onBackClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActivityMain) getActivity()).setBackPressHandling(this);
        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
        // A fetch round starts before the receivers are registered, so each resume begins with a
        // request of its own rather than waiting for a broadcast.
        fetchLiveDataIfNecessary();
        IntentFilter greyountFilter = new IntentFilter("GREYOUT_RECEIVER_IDENTIFIER");
        context.registerReceiver(greyoutReceiver, greyountFilter);
        IntentFilter liveDataFromDBFilter = new IntentFilter("LIVE_DATA_FROM_DB");
        context.registerReceiver(liveDatafromDBReceiver, liveDataFromDBFilter);
    }

    /**
     * The root view must take focus in touch mode to receive key events; back closes an open popup
     * first and only otherwise leaves the screen.
     */
    private void init(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is reported as handled in both branches; other keys return false and pass
                // on to the default handling.
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        replaceToPrevious();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both refresh receivers are detached here, the pair of onResume, so broadcasts stop
        // reaching the fragment while it is not in front.
        context.unregisterReceiver(greyoutReceiver);
        context.unregisterReceiver(liveDatafromDBReceiver);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Starts at the saved current location at zoom 15; a stored value that does not parse as a
        // number makes parseDouble throw.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Preferences.getCurrentLatitude(context)), Double.parseDouble(Preferences.getCurrentLongitude(context))), (float) 15.0));
    }
    /**
     * Draws a line through the stops in list order and centres the camera on the middle stop:
     * index size/2, so five stops centre on the third and four stops also on the third.
     */
    private void addPolyLine(ArrayList<GetNextStopByBusNumResponse> data) {
        if (data != null && data.size() > 0) {
            ArrayList<LatLng> latLng = new ArrayList<LatLng>();
            for (int i = 0; i < data.size(); i++) {
                latLng.add(new LatLng(Double.parseDouble(data.get(i).getStopLat()), Double.parseDouble(data.get(i).getStopLon())));
            }
            PolylineOptions polylineOptions = new PolylineOptions().addAll(latLng).color(getResources().getColor(R.color.blue)).geodesic(false);
            mMap.addPolyline(polylineOptions);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(data.get(data.size() / 2).getStopLat()), Double.parseDouble(data.get(data.size() / 2).getStopLon())), (float) 15.0));
        }
    }
    private void addMarkersForStops(ArrayList<GetNextStopByBusNumResponse> data) {
        if (data != null && data.size() != 0) {
            double lat = Double.parseDouble(data.get(0).getStopLat()), lng = Double.parseDouble(data.get(0).getStopLon());
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getIsNextArriving() || data.get(i).getState().toString().equals("ARRIVING") || data.get(i).getState().toString().equals("DEPARTING")) {
                    lat = Double.parseDouble(data.get(i).getStopLat());
                    lng = Double.parseDouble(data.get(i).getStopLon());
                }
                MarkerOptions markerOptions = new MarkerOptions().title(data.get(i).getStopName()).position(new LatLng(lat, lng));
                // With a single stop, i == 0 gives it the source icon and the last-stop branch
                // never runs; stops between first and last keep the default marker.
                if (i == 0) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.source_marker));
                } else if (i == data.size() - 1) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_marker));
                }
                mMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Clears every marker and line on the map first, so after a refresh only the bus marker is
     * left; the camera animates to it at zoom 15.
     */
    private void addMarkerForBus(MarkerOptions mkr) {
        mMap.clear();
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mkr.getPosition().latitude, mkr.getPosition().longitude)).zoom(15).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        Marker marker = mMap.addMarker(mkr);
        // Bus routes get the bus icon; rail and any other type get a red default pin.
        if (Constants.BUS_ROUTE_TYPE == routeType) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.live_bus_tracker_icon));
        } else {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
        marker.showInfoWindow();
        manageMarker(mMap, marker);
    }

    /**
     * Returning true from the marker click handler makes the map skip its default click handling
     * and just open the info window; a tap on empty map reopens the bus marker's window, so it
     * stays visible. Each call replaces both listeners, so they follow the newest bus marker.
     */
    private void manageMarker(GoogleMap map, Marker marker) {
        if (map != null) {
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return true;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    marker.showInfoWindow();
                }
            });
        }
    }


   /**
    * Picks where the next live data comes from: rail routes read the database; online bus routes
    * ask by bus number while the trip is available and a number is known, fall back to the
    * database without a number, and look the bus up by route once the trip was marked unavailable;
    * offline or other routes read the database.
    */
   BroadcastReceiver  greyoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("GREYOUT_RECEIVER_IDENTIFIER")) {
                if (Constants.RAIL_ROUTE_TYPE == routeType) {
                    retriveDataForLiveTracking();
                } else if (routeType == Constants.BUS_ROUTE_TYPE && Utilities.checkIsOnline(getActivity())) {
                    if (isTripAvailable) {
                        // null is tested first so the string calls cannot throw; "0" and "" both
                        // count as no bus number.
                        if (busNumFromRoute != null && !busNumFromRoute.equalsIgnoreCase("0") && !busNumFromRoute.isEmpty()) {
                            getNextStopByBusNum(busNumFromRoute);
                        } else {
                            retriveDataForLiveTracking();
                        }
                    } else {
                        getBusesOnRoute(routeID, direction);
                    }
                } else {
                    retriveDataForLiveTracking();
                }
            }
        }
    };

    /**
     * Same choice as greyoutReceiver except that isTripAvailable is not consulted, so this path
     * never calls getBusesOnRoute; rail and all other cases read the database.
     */
    BroadcastReceiver  liveDatafromDBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("LIVE_DATA_FROM_DB")) {
                if (routeType == Constants.BUS_ROUTE_TYPE && Utilities.checkIsOnline(getActivity())) {
                    if (busNumFromRoute != null && !busNumFromRoute.equalsIgnoreCase("0") && !busNumFromRoute.isEmpty()) {
                        getNextStopByBusNum(busNumFromRoute);
                    } else {
                        retriveDataForLiveTracking();
                    }
                } else if (routeType == Constants.RAIL_ROUTE_TYPE) {
                    retriveDataForLiveTracking();
                } else {
                    retriveDataForLiveTracking();
                }
            }
        }
    };

    /**
     * Loads the trip's stops from the database in the background by trip_id; the result comes back
     * to dbListener as GET_LIVE_TRACKING_STOPS.
     */
    private void retriveStopsForLiveTracking() {
        RequestInfo reqInfo = new RequestInfo();
        HashMap<String, String> reqValues = new HashMap<String, String>();
        reqValues.put("trip_id", tripId);
        reqInfo.setWhereClauseValues(reqValues);
        reqInfo.setCtxt(context);
        reqInfo.setActionToPerform(DBConstants.GET_LIVE_TRACKING_STOPS);
        reqInfo.setResponseListener(dbListener);
        AsynchronousDBSender asyncMgr = new AsynchronousDBSender(reqInfo);
        asyncMgr.execute();

    }

    /**
     * Loads live data for the trip from the database instead of the web service; dbListener then
     * merges it like a web answer.
     */
    private void retriveDataForLiveTracking() {
        MLog.d("", "DB Requestttttttttttttttttttttttttttttttttttttttt");
        RequestInfo reqInfo = new RequestInfo();
        HashMap<String, String> reqValues = new HashMap<String, String>();
        reqValues.put("trip_id", tripId);
        reqInfo.setWhereClauseValues(reqValues);
        reqInfo.setCtxt(context);
        // 15: train live data, 16: bus live data
        reqInfo.setActionToPerform(Constants.RAIL_ROUTE_TYPE == routeType ? DBConstants.GET_LIVE_TRACKING_DATA_FOR_RAIL : DBConstants.GET_LIVE_TRACKING_DATA_FOR_BUS);
        reqInfo.setResponseListener(dbListener);
        AsynchronousDBSender asyncMgr = new AsynchronousDBSender(reqInfo);
        asyncMgr.execute();
    }

    @Override
    public void onResponseReceived(Object response, int reqCode) {
        switch (reqCode) {
            case Constants.GET_BUSES_ON_ROUTE:
                if (response != null && response instanceof GetBusesOnRouteResponse[]) {
                    GetBusesOnRouteResponse[] busesOnRoute = (GetBusesOnRouteResponse[]) response;
                    // The first bus with a non-null number whose trip id matches ours, ignoring
                    // case, is taken and the search stops there.
                    for (int i = 0; i < busesOnRoute.length; i++) {
                        if (busesOnRoute[i].getBus() != null && busesOnRoute[i].getTripID().equalsIgnoreCase(tripId)) {
                            busNum = busesOnRoute[i].getBus();
                            break;
                        }
                    }
                    // A bus number means the trip is running, so the flag is restored and the next
                    // stops are requested for it; otherwise the database is used.
                    if(busNum!=null && !busNum.isEmpty()){
                        isTripAvailable = true;
                        getNextStopByBusNum(busNum);
                    }else{
                        tripNotAvailable();
                    }
                } else {
                    tripNotAvailable();
                }
                break;

            case Constants.GET_NEXT_STOP_BY_BUS_NUM:
                if (response != null && response instanceof LinkedHashMap) {
                    LinkedHashMap<String, GetNextStopByBusNumResponse> liveDataFromService = (LinkedHashMap<String, GetNextStopByBusNumResponse>) response;
                    if (liveDataFromService != null && !liveDataFromService.isEmpty() && liveDataFromService.size() > 0) {
                        // Only the first entry is checked, since both branches break: if its trip
                        // id matches ours, ignoring case, the whole map is merged; if not, the
                        // trip is treated as unavailable even when later entries match.
                        Iterator<GetNextStopByBusNumResponse> iterator = liveDataFromService.values().iterator();
                        while (iterator.hasNext()) {
                            GetNextStopByBusNumResponse nextStop = iterator.next();
                            if (tripId.equalsIgnoreCase(nextStop.getTripID())) {
                                LiveTrackingAsync liveTrackingAsync = new LiveTrackingAsync(this, fromLocalDb, positionMap, liveDataFromService);
                                liveTrackingAsync.execute();
                                // Sets a follow-up alarm 30 * 1000 = 30000 ms from now under
                                // LIVE_TRACKING_UPDATE_ALARM.
                                Utilities.setAlarmForGreyout(context, System.currentTimeMillis() + (30 * 1000), Constants.LIVE_TRACKING_UPDATE_ALARM);
                                break;
                            } else {
                                tripNotAvailable();
                                break;
                            }
                        }
                    } else {
                        tripNotAvailable();
                    }

                } else {
                    tripNotAvailable();
                }
                // Hidden here for the next-stop answer only; the bus-lookup case leaves the dialog
                // to the request it starts next.
                if(getActivity() != null) {
                    ((ActivityMain) getActivity()).hideProgress();
                }
                break;
        }

    }

    /**
     * Receives all three database requests and hides the progress dialog after each, whatever the
     * outcome.
     */
    private DBListener dbListener = new DBListener() {

        @Override
        public void onDBReceived(Object response, int task_id) {
           switch (task_id) {
                case DBConstants.GET_LIVE_TRACKING_STOPS:
                    if (response != null && response instanceof LinkedHashMap) {
                        liveDbData = (LinkedHashMap<String, LinkedHashMap>) response;
                        if (liveDbData != null && liveDbData.size() > 0) {
                            fromLocalDb = liveDbData.get("live_data_key");
                            positionMap = liveDbData.get("live_data_position");
                            // The list holds the map's own entries in insertion order, so later
                            // merges into fromLocalDb change the rows without rebuilding the list.
                            stopList = new ArrayList<GetNextStopByBusNumResponse>(fromLocalDb.values());
                            // The list adapter is made on the first load only and reused
                            // afterwards; it is bound to the list view on every load.
                            if (liveTrackingAdapter == null)
                                liveTrackingAdapter = new LiveTrackingAdapter(context, stopList);
                            liveTrackingAdapter.setListView(listView);
                            listView.setAdapter(liveTrackingAdapter);

                            // The stop popup can only be built once the stop list exists, which is
                            // why the holder tap checks popupWindow for null.
                            popupInit(stopList);
                        }
                    } else {
                        // The empty view is set only when the answer is missing or not a map; an
                        // empty map leaves the list as it was.
                        listView.setEmptyView(emptyView);
                    }
                    break;
                case DBConstants.GET_LIVE_TRACKING_DATA_FOR_BUS:
                    if (response != null && response instanceof LinkedHashMap) {
                        fromService = (LinkedHashMap<String, GetNextStopByBusNumResponse>) response;
                        LiveTrackingAsync liveTrackingAsync = new LiveTrackingAsync(LiveTrackerFragment.this, fromLocalDb, positionMap, fromService);
                        liveTrackingAsync.execute();
                        // Database live data is merged like a web answer, and the next alarm is
                        // set 25 * 1000 = 25000 ms ahead.
                        Utilities.setAlarmForGreyout(context, System.currentTimeMillis() + (25 * 1000), Constants.LIVE_TRACKING_UPDATE_ALARM);
                    }
                    break;

                case DBConstants.GET_LIVE_TRACKING_DATA_FOR_RAIL:
                    if (response != null && response instanceof LinkedHashMap) {
                        fromService = (LinkedHashMap<String, GetNextStopByBusNumResponse>) response;
                        LiveTrackingAsync liveTrackingAsync = new LiveTrackingAsync(LiveTrackerFragment.this, fromLocalDb, positionMap, fromService);
                        liveTrackingAsync.execute();
                        Utilities.setAlarmForGreyout(context, System.currentTimeMillis() + (25 * 1000), Constants.LIVE_TRACKING_UPDATE_ALARM);
                    }
                    break;

            }
            if(getActivity() != null) {
                ((ActivityMain) getActivity()).hideProgress();
            }
        }
    };

    /**
     * Marks the trip as not found so the next bus round looks the bus up by route, and reads live
     * data from the database meanwhile.
     */
    private void tripNotAvailable(){
        isTripAvailable = false;
        retriveDataForLiveTracking();
    }
    /**
     * Passes each result to the superclass and does nothing more with it.
     */
    public static class SyncDataReceiver extends ResultReceiver {
        public SyncDataReceiver(Handler handler) {

            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * A worker whose name comes from SyncDataReceiver's class name; each intent it gets is handled
     * with no action.
     */
    private class SyncData extends IntentService {
        public SyncData() {
            super(SyncDataReceiver.class.getName());

        }

        @Override
        protected void onHandleIntent(Intent intent) {

        }
    }

    /**
     * With no service data, marks the first stored stop in ARRIVING, DEPARTING or UPCOMING state
     * as next arriving and stops there. Otherwise, in service order, stops already stored get the
     * live fields copied in; a stop not stored is appended only from the next-arriving stop
     * onward. E.g. service keys A, B (next arriving), C, none stored: A is dropped, B and C are
     * added. Nothing happens when the stored map is null or empty.
     */
    private void syncDataFromService(LinkedHashMap<String, GetNextStopByBusNumResponse> updatedDbData, LinkedHashMap<String, GetNextStopByBusNumResponse> serviceData) {
            boolean isArrivingReceived = false;
        if (serviceData == null || serviceData.isEmpty()) {
            // No service data: mark the first arriving, departing or upcoming stop as the next arrival
            Iterator<GetNextStopByBusNumResponse> iterator = updatedDbData.values().iterator();
            while (iterator.hasNext()) {
                GetNextStopByBusNumResponse liveDatafromService = iterator.next();
                if (!isArrivingReceived) {
                    if (liveDatafromService != null && liveDatafromService.getState() != null) {
                        if (LiveTrackerState.ARRIVING == liveDatafromService.getState() || LiveTrackerState.DEPARTING == liveDatafromService.getState() || LiveTrackerState.UPCOMING == liveDatafromService.getState()) {
                            liveDatafromService.setIsNextArriving(true);
                            break;
                        }
                    }
                }
            }

        } else {
            for (String key : serviceData.keySet()) {
                if (updatedDbData != null && !updatedDbData.isEmpty()) {
                    if (updatedDbData.containsKey(key)) {
                        GetNextStopByBusNumResponse liveDatafromLocalDb = updatedDbData.get(key);
                        GetNextStopByBusNumResponse liveDatafromService = serviceData.get(key);
                        liveDatafromLocalDb.setDiffTime(liveDatafromService.getDiffTime());
                        liveDatafromLocalDb.setDiffTimeInMilli(liveDatafromService.getDiffTimeInMilli());
                        liveDatafromLocalDb.setIsNextArriving(liveDatafromService.getIsNextArriving());
                        liveDatafromLocalDb.setState(liveDatafromService.getState());
                        liveDatafromLocalDb.setArrivalTimeInMilli(liveDatafromService.getArrivalTimeInMilli());
                        liveDatafromLocalDb.setTripNumber(liveDatafromService.getTripNumber());
                        liveDatafromLocalDb.setTripID(liveDatafromService.getTripID());
                        liveDatafromLocalDb.setAlarmIdentifier(liveDatafromService.getAlarmIdentifier());
                        if (liveDatafromLocalDb.getIsNextArriving()) {
                            isArrivingReceived = true;
                        }

                    } else {
                        GetNextStopByBusNumResponse liveDatafromService = serviceData.get(key);
                        if (liveDatafromService != null) {
                            if (isArrivingReceived || liveDatafromService.getIsNextArriving()) {
                                if (liveDatafromService.getIsNextArriving()) {
                                    isArrivingReceived = true;
                                }
                                updatedDbData.put(key, liveDatafromService);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the merge off the UI thread and posts the result to the RefreshData target on the UI
     * thread.
     */
    private class LiveTrackingAsync extends AsyncTask<Object, Void, Object> {
        private RefreshData refreshData;
        Object object = null;
        /**
         * -1 means this run found no new row for the next-arriving stop.
         */
        private int count = -1;

        private LinkedHashMap<String, GetNextStopByBusNumResponse> datafromLocalDb;
        private LinkedHashMap<String, GetNextStopByBusNumResponse> datafromService;
        MarkerOptions markerOptions;
        private LinkedHashMap<String, Integer> datapositionMap;
        public LiveTrackingAsync(RefreshData refreshData, LinkedHashMap<String, GetNextStopByBusNumResponse> fromLocalDb, LinkedHashMap<String, Integer> positionMap, LinkedHashMap<String, GetNextStopByBusNumResponse> fromService) {
            datafromLocalDb = fromLocalDb;
            datafromService = fromService;
            datapositionMap = positionMap;
            this.refreshData = refreshData;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            mergeLiveData(datafromLocalDb, datafromService);
            object = markerOptions;
            // No service data, null or empty, is read as the trip having ended.
            final boolean isTripEnded =  (datafromService == null || datafromService.isEmpty()) ? true : false;
            // The refresh is posted only while the activity is alive and not finishing, so no UI
            // update runs after the screen closes.
            if(getActivity()!= null && !getActivity().isFinishing()){
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshData != null){
                            refreshData.onRefresh(count,markerOptions,isTripEnded);
                        }
                    }
                });
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {

        }

        /**
         * For each service key also present in the stored map, the live fields are copied into the
         * stored entry; keys not stored are skipped, and a null stored map means nothing is
         * updated, which is the case when live data arrives before the stop list has loaded. The
         * next-arriving entry gives the bus marker at its coordinates, and if several are flagged,
         * the last one wins.
         */
        private void mergeLiveData(LinkedHashMap<String, GetNextStopByBusNumResponse> fromLocalDb, LinkedHashMap<String, GetNextStopByBusNumResponse> fromService) {
            for (String key : fromService.keySet()) {
                if (fromLocalDb != null && fromLocalDb.containsKey(key)) {
                    GetNextStopByBusNumResponse liveDatafromLocalDb = fromLocalDb.get(key);
                    GetNextStopByBusNumResponse liveDatafromService = fromService.get(key);
                    if (liveDatafromService.getIsNextArriving()) {
                        markerOptions = new MarkerOptions().title(liveDatafromService.getStopName()).position(new LatLng(Double.parseDouble(liveDatafromService.getStopLat()), Double.parseDouble(liveDatafromService.getStopLon())));
                    }
                    liveDatafromLocalDb.setDiffTime(liveDatafromService.getDiffTime());
                    liveDatafromLocalDb.setDiffTimeInMilli(liveDatafromService.getDiffTimeInMilli());
                    liveDatafromLocalDb.setIsNextArriving(liveDatafromService.getIsNextArriving());
                    liveDatafromLocalDb.setState(liveDatafromService.getState());
                    liveDatafromLocalDb.setArrivalTimeInMilli(liveDatafromService.getArrivalTimeInMilli());
                    liveDatafromLocalDb.setTripNumber(liveDatafromService.getTripNumber());
                    liveDatafromLocalDb.setTripID(liveDatafromService.getTripID());
                    liveDatafromLocalDb.setAlarmIdentifier(liveDatafromService.getAlarmIdentifier());
                    if (liveDatafromService.getIsNextArriving()) {
                        // The row index is taken only when it differs from the adapter's current
                        // one: with positionMap {K: 4}, an adapter at 2 gives count 4, an adapter
                        // already at 4 leaves count at -1.
                        if (positionMap.containsKey(key) && liveTrackingAdapter.count != positionMap.get(key)) {
                            count = positionMap.get(key);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onLanguageChanged(boolean value) {
        // The arriving label is always relabelled; the stop name is reset to the default text only
        // when no stop has been picked, signalled by position -1.
        arrivingLB.setText(context.getString(R.string.arriving_in));
        if(liveTrackPopUpAdapter!=null){
            if(liveTrackPopUpAdapter.getSelectedPosition()==-1){
                selectedStopName.setText(context.getString(R.string.selected_stop_name));
            }
        }
        // Relabels the direction in the new language; the shared direction itself is left as
        // given. Anything not equal to "Inbound", ignoring case, reads as outbound.
        String directionLabel;
        if ("es".equals(Preferences.getCurrentLanguage(context))) {
            if (direction != null && "inbound".equalsIgnoreCase(direction)) {
                directionLabel = "Entrantes";
            } else {
                directionLabel = "de ida";
            }
        }else{
            if(direction !=null && "Inbound".equalsIgnoreCase(direction)){
                directionLabel = "Inbound";
            }else{
                directionLabel = "Outbound";
            }
        }
        // Same format as onCreateView: label, two spaces, route name.
        directionLb.setText(directionLabel + "  " + routName);
    }

    @Override
    public void onBackPress() {
        // An open popup is closed first; with no popup or a closed one, back leaves the screen.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                replaceToPrevious();
            }
        } else {
            replaceToPrevious();
        }
    }

   /**
    * Syncs the given service data into fromService off the UI thread, then from onPostExecute on
    * the UI thread starts a merge of fromService into the stored stops, so the merge always sees
    * the synced map.
    */
   private class SyncDataFromServiceAsync extends AsyncTask<Object,Void,Object>{

       LinkedHashMap<String, GetNextStopByBusNumResponse> serviceData;
       Object object = null;

       public SyncDataFromServiceAsync(LinkedHashMap<String, GetNextStopByBusNumResponse> serviceData){
           this.serviceData = serviceData;
       }
       @Override
       protected Object doInBackground(Object[] params) {
           syncDataFromService(fromService,serviceData);
           return object;
       }

       @Override
       protected void onPostExecute(Object o) {
           LiveTrackingAsync liveTrackingAsync = new LiveTrackingAsync(LiveTrackerFragment.this, fromLocalDb,positionMap, fromService);
           liveTrackingAsync.execute();
       }
   }

    @Override
    public void onRefresh(int position ,MarkerOptions markerOptions,boolean isTripEnded) {
    refreshingData(position,markerOptions,isTripEnded);
    }

    /**
     * A count of -1 while the trip still runs keeps the adapter's current row, so the list does
     * not lose its place. E.g. live data with no new next stop and the adapter at 3 gives count 3,
     * no marker, map untouched; empty live data with the adapter at 3 keeps -1, so the map is
     * cleared and the adapters are told the trip has ended.
     */
    private void refreshingData(int count,MarkerOptions markerOptions,boolean isTripEnded) {
        if(-1==count && !isTripEnded) {
            if(liveTrackingAdapter!=null && liveTrackingAdapter.count >-1){
               count = liveTrackingAdapter.count;
            }
        }
        if(markerOptions!= null){
            addMarkerForBus(markerOptions);
        }else if(isTripEnded && -1==count){
            if(mMap !=null){
                mMap.clear();
            }
        }
        if(liveTrackingAdapter!=null){
            liveTrackingAdapter.setNextArrivalPosition(count);
            // The trip is shown as ended only when it has ended and no row was found; both
            // adapters get the same position and flag so the list and popup agree.
            liveTrackingAdapter.setIsTripEnded((isTripEnded&& -1==count)?true:false);
            liveTrackingAdapter.notifyDataSetChanged();
            liveTrackingAdapter.setListView(listView);
        }
        if(liveTrackPopUpAdapter!= null){
            liveTrackPopUpAdapter.setNextArrivalPosition(count);
            liveTrackPopUpAdapter.setIsTripEnded((isTripEnded&& -1==count)?true:false);
            liveTrackPopUpAdapter.notifyDataSetChanged();
        }
        // The list takes focus before scrolling so the smooth scroll to the chosen row is applied.
        listView.requestFocusFromTouch();
        listView.requestFocus();
        listView.smoothScrollToPosition(count);
    }

    /**
     * Bus routes set the database alarm 25000 ms ahead; rail routes set the refresh alarm 30000 ms
     * ahead; other route types set none.
     */
    private void startAlarm(){
        if(Constants.BUS_ROUTE_TYPE==routeType){
            Utilities.setAlarmForLiveDataFromDB(context, System.currentTimeMillis() + (25 * 1000), Constants.LIVE_TRACKING_UPDATE_FROM_DB_ALARM);
        }else if(Constants.RAIL_ROUTE_TYPE==routeType){
            Utilities.setAlarmForGreyout(context, System.currentTimeMillis() + (30 * 1000), Constants.LIVE_TRACKING_UPDATE_ALARM);
        }
    }

    /**
     * The stop list is requested only while none is stored, then live data is requested with the
     * same choice as greyoutReceiver. Both database requests run on their own and may return in
     * any order.
     */
    private void fetchLiveDataIfNecessary(){
        if(fromLocalDb == null || fromLocalDb.isEmpty()){
            retriveStopsForLiveTracking();
        }
        // Rail requires online here, but the final else also reads the database, so rail routes
        // read the database either way.
        if(Constants.RAIL_ROUTE_TYPE ==routeType && Utilities.checkIsOnline(context)){
            retriveDataForLiveTracking();
        }else if(Constants.BUS_ROUTE_TYPE== routeType && Utilities.checkIsOnline(context)){
            if(isTripAvailable) {
                if(busNumFromRoute!=null && !busNumFromRoute.equalsIgnoreCase("0") && !busNumFromRoute.isEmpty()) {
                    getNextStopByBusNum(busNumFromRoute);
                }else{
                    retriveDataForLiveTracking();
                }
            }else{
                getBusesOnRoute(routeID,direction);
            }
        }else{
            retriveDataForLiveTracking();
        }
    }

    /**
     * True on API level 23 (Marshmallow) and above.
     */
    private boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M;
    }

    private void syncingData(){
        // Starts SyncData with an explicit ACTION_SYNC intent and no data URI.
        Intent mServiceIntent = new Intent(Intent.ACTION_SYNC, null, context, SyncData.class);
        context.startService(mServiceIntent);
    }
}

package com.talrivia.ridecats.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.receivers.LocalDbReceiver;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.services.LocalDbService;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.ExpandableListview.RouteLevelAdapter;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.UpdateDataReminder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * RouteLevelFragment Class inherits from Fragment class. This Fragment is used to display route details with arrival and
 * departure timings with map view. Route details are fetched and displayed based on stop id. This class shows Google
 * maps with the selected stop.
 */
public class RouteLevelFragment extends Fragment implements OnMapReadyCallback, ResponseListener, View.OnClickListener
        , UpdateDataReminder, LanguageController, BackPressHandling {

    /*Global static variable declaration*/
    public String TAG = RouteLevelFragment.class.getName();
    /**
     * Static, so one selected stop is shared by every instance of this fragment. It is set through
     * sendData() and read by the map, the request methods and the adapter.
     */
    private static ClosestStopsResponse stops;

    /*Global instance variable declaration*/
    private Context context;
    private ListView expandingListView;
    private RouteLevelAdapter detailMainAdapter = null;
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment;
    /**
     * Starts as an empty map in onCreateView. The first non-empty result is adopted as-is, and
     * later results are merged into it by insertOrUpdateRoutes().
     */
    private LinkedHashMap<String, RoutesItem> stopsRoutes = null;
    private TextView noDataLb;
    //Icon that moves the map back to the selected stop
    private ImageView gpsIcon;
    /**
     * Holds the latest non-empty arrivals from the web service or the DB. It is stored before the
     * favourites query so that the favourites callback (case 38) can pass it to the adapter.
     */
    private LinkedHashMap<String, RoutesItem> responseArrivalsFromWSorDB = null;
    private HashMap<String, Integer> favResultList;
    private View emptyView;

    /**
     * DBListener handler is used for listening the Response from SQLite DB (local service execution)
     * Response from the database is referred through response object. This object is updated with expected data and we
     * cast the object to particular reference and then get the data and set the same value to modelClass reference.
     * Based on the different user request, different actions are performed
     */
    private DBListener dbListener = new DBListener() {
        @Override
        public void onDBReceived(Object response, int requestType) {
            LinkedHashMap<String, RoutesItem> responseData;
            LinkedHashMap<String, FavouritesModel> favList;
            MLog.d("", "before Service excecution !!!!!!!!!!!!" + requestType);
            // The codes match the action set by retreiveRouteDetailsBasedOnStopSelected() (12) and
            // retreiveFavouritesListFromDB() (38). Any other code is ignored.
            switch (requestType) {
                //arrival and departure times from the local DB
                case DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA:
                    if (response != null) {
                        responseData = (LinkedHashMap) response;
                        if (responseData != null && responseData.size() > 0) {
                            responseArrivalsFromWSorDB = responseData;
                            //now retreive data from Favourites Table
                            retreiveFavouritesListFromDB();
                        } else {
                            //if there is no data from db
                            expandingListView.setEmptyView(emptyView);
                            Utilities.hideProgress();
                            if (getActivity() != null) {
                                ((ActivityMain) getActivity()).hideProgress();
                            }
                        }
                    } else {
                        //if there is no data from db
                        expandingListView.setEmptyView(emptyView);
                        Utilities.hideProgress();
                        if (getActivity() != null) {
                            ((ActivityMain) getActivity()).hideProgress();
                        }
                    }
                    break;
                //favourite routes for the given stop id
                case DBConstants.USERS_GET_ROUTELEVEL_FAVOURITES_DATA:
                    // An empty or null favourites result becomes a null map in
                    // iterateFavouritesResponseKeys(), and the adapter then receives null
                    // favourites.
                    favList = (LinkedHashMap) response;
                    //now update RouteAdapter with favourites list
                    favResultList = iterateFavouritesResponseKeys(favList);

                    //refresh the adapter and pass the stops response
                    updateRouteListAdapterWithDBOrWSContents(responseArrivalsFromWSorDB, favResultList);
                    if (getActivity() != null) {
                        ((ActivityMain) getActivity()).hideProgress();
                    }
                    break;
            }

        }
    };

    /**
     * Static method used for receiving data from another class and static variable used for storing data
     *
     * @param stops closest stop response model refrence
     */
    public static void sendData(ClosestStopsResponse stops) {
        RouteLevelFragment.stops = stops;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            //start the periodic update process
            ((ActivityMain) getActivity()).startUpdateProcess(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        ((ActivityMain) getActivity()).setLanguageController(this);
        View view = inflater.inflate(R.layout.fragment_route_level, container, false);
        ((ActivityMain) getActivity()).showProgressDialog(getString(R.string.fetching_routes));
        noDataLb = (TextView) view.findViewById(R.id.no_data_lb);
        gpsIcon = (ImageView) view.findViewById(R.id.gps_icon);
        gpsIcon.setOnClickListener(this);

        emptyView = view.findViewById(R.id.empty_view);

        //Initialize google map fragment
        FragmentManager fm = getChildFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        // The map lives in the child fragment manager, so its lifecycle follows this fragment.
        // getMapAsync() delivers the map to onMapReady().
        fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        //views required for Expandablelistview
        expandingListView = (ListView) view.findViewById(R.id.expanding_listView);
        new ArrayList<>();
        stopsRoutes = new LinkedHashMap<>();
        //set adapter to list
        expandingListView.setAdapter(detailMainAdapter);

        return view;
    }

    /**
     * Sending next arrival time request to server. This method sends only when the internet is available, otherwise
     * we fetch details from DB.
     */
    private void senNextArrivalRequest() {
        // With no selected stop nothing is requested; the progress is hidden and the empty view
        // shown.
        if (stops != null) {
            MLog.d("","route level stop id issss  "+stops.getStopId());
            String direction = stops.getDirection();
            // A stop served in both directions sends the literal "EMPTY" in place of its own
            // direction value.
            if (stops.isOutbound() && stops.isInbound()) {
                direction = "EMPTY";
            }
            if (Utilities.checkIsOnline(context)) {
                // Asks for 3 arrivals; the reply comes back through onResponseReceived(), which
                // falls back to the DB when it is null or empty.
                WebServiceRequest.getNextNArrivalRequest(this, stops.getStopId(), direction, Constants.ROUTE_LEVEL_NEXT_ARRIVALS_COUNT);
            } else {
                retreiveRouteDetailsBasedOnStopSelected();
            }
        } else {
            Utilities.hideProgress();
            if (getActivity() != null) {
                ((ActivityMain) getActivity()).hideProgress();
            }
            expandingListView.setEmptyView(emptyView);
        }
    }

    /**
     * Local service request for getting arrival departure list data from DB.
     */
    private void retreiveRouteDetailsBasedOnStopSelected() {
        RequestInfo reqInfo = new RequestInfo();
        HashMap<String, String> reqValues = new HashMap<>();
        if (stops != null) {
            reqValues.put("stop_id", stops.getStopId());
        }
        reqValues.put("arrivalCount", "3");
        reqValues.put("routeType", "2");//RouteType
        reqInfo.setWhereClauseValues(reqValues);
        reqInfo.setCtxt(context);
        reqInfo.setActionToPerform(DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA);
        reqInfo.setResponseListener(dbListener);
        // The result returns through dbListener with request type 12.
        startServiceForLocalQuery(stops.getStopId(), DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA);
    }

    /**
     * Starts the local DB service for the given stop id; the result is delivered to the DB listener.
     */
    private void startServiceForLocalQuery(String stopid, int requestType){

        // The receiver travels inside the intent so the service can hand its result back to
        // dbListener.
        LocalDbReceiver localDbReceiver = new LocalDbReceiver();
        localDbReceiver.setReceiver(dbListener);

        Intent intent = new Intent(getActivity(), LocalDbService.class);
        intent.putExtra("receiver",localDbReceiver);
        intent.putExtra("actionToPerform",requestType);
        intent.putExtra("stop_id",stopid);
        getActivity().startService(intent);
        MLog.d("", "Service started !!!!!!!!!!!!");

    }
    /**
     * Overriding the onMapReady method of OnMapReadyCallback interface. Places a marker on the selected stop and moves
     * the camera to it.
     *
     * @param googleMap google map reference
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            mMap.getUiSettings().setMapToolbarEnabled(false);
            MarkerOptions mkr = new MarkerOptions();
            if (stops != null) {
                double lat = stops.getStopLatitude();
                double lng = stops.getStopLongitude();
                mkr.position(new LatLng(lat, lng)).title(stops.getStopName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                // Zoom 15, the same level the GPS icon uses in onClick().
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                Marker marker = mMap.addMarker(mkr);
                marker.showInfoWindow();
                manageMarker(mMap, marker);
            }
        }
    }

    /**
     * Keeps the info window of the stop's location pin shown when a marker or the map is clicked.
     *
     * @param map    GoogleMap reference
     * @param marker Location pin reference
     */
    private void manageMarker(GoogleMap map, final Marker marker) {
        if (map != null) {
            // Returning true consumes the click so the map's default marker handling does not run;
            // the info window is shown here instead.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // This parameter shadows the outer marker; since only one marker is added,
                    // both refer to the stop's pin.
                    marker.showInfoWindow();
                    return true;
                }
            });
            // A map click would normally close the info window, so it is shown again to keep the
            // stop label visible.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    marker.showInfoWindow();
                }
            });
        }
    }

    /**
     * Overriding the onResponseReceived method of ResponseListener interface. Check the instance and assigning the
     * values for Arraylist and Listview.
     *
     * @param response    Response object reference
     * @param requestType Defines the type of request
     */
    @Override
    public void onResponseReceived(Object response, int requestType) {
        LinkedHashMap<String, RoutesItem> responseArrivals;
        // Anything that is not a LinkedHashMap, including null, goes to the DB fallback.
        if (response != null && response instanceof LinkedHashMap) {
            responseArrivals = (LinkedHashMap<String, RoutesItem>) response;
            if (responseArrivals != null && responseArrivals.size() > 0) {
                responseArrivalsFromWSorDB = responseArrivals;
                //now get the data from favourites table and update the result in UI by passing both results
                retreiveFavouritesListFromDB();
            } else {
                //if Web service also doesn't give the data then, call DB
                // Local db request for getting arrival departure list data from DB.
                retreiveRouteDetailsBasedOnStopSelected();
            }
        } else {
            //In case web service response object is null
            retreiveRouteDetailsBasedOnStopSelected();
        }
    }

    /**
     * This method is used to convert the hash map for displaying expandable list view.
     *
     * @param sourceMap Hash Map reference
     * @return Returns ArrayList of the map's values, or null if the map is null or empty
     */
    private ArrayList convertHashMapToArrayList(LinkedHashMap sourceMap) {
        ArrayList<RoutesItem> convertedResult = null;
        // Null is returned for both a null and an empty map, so callers test only for null or
        // emptiness.
        if (sourceMap != null && sourceMap.size() != 0) {
            convertedResult = new ArrayList<>(sourceMap.values());
        }
        return convertedResult;
    }

    /**
     * This method is used to update the hash map with newly available data.
     *
     * @param stopsRoutes      Hash Map reference for referring exisitng data
     * @param responseArrivals Hash Map reference for refering new data from server
     * @return Updated Hash Map result
     */
    private LinkedHashMap insertOrUpdateRoutes(LinkedHashMap stopsRoutes, LinkedHashMap responseArrivals) {

        // Both maps must be non-null, otherwise null is returned and the caller skips the list
        // update.
        LinkedHashMap<String, RoutesItem> result = null;
        if (stopsRoutes != null && responseArrivals != null) {
            // Keeps a copy of the existing keys that are absent from the new data; these keys are
            // dropped after the merge.
            LinkedHashMap<String, RoutesItem> temp = new LinkedHashMap<>(stopsRoutes);
            temp.keySet().removeAll(responseArrivals.keySet());
            // Existing keys keep their position and take the new value, and new keys are appended.
            // Example: old {A,B,C} and new {B,D} give temp {A,C}, then {A,B,C,D}, then {B,D} after
            // the removal.
            stopsRoutes.putAll(responseArrivals);
            stopsRoutes.keySet().removeAll(temp.keySet());
            // The passed map is changed in place and returned.
            result = stopsRoutes;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
        // Every resume requests fresh arrivals, both on first display and on return to this
        // fragment.
        senNextArrivalRequest();
        ((ActivityMain) getActivity()).setUpdateDataReminder(this);
        ((ActivityMain) getActivity()).setBackPressHandling(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gps_icon:
                if (mMap != null && stops != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stops.getStopLatitude(), stops.getStopLongitude()), 15));
                }
                break;
        }
    }

    /**
     * This method is used to iterate the favourites keys set by converting a hashmap to the another hashmap. In this
     * case every response key will be mapped to zero initially.
     *
     * @param favList Favourites model liknked hash map reference
     * @return Hash map reference
     */
    private HashMap<String, Integer> iterateFavouritesResponseKeys(LinkedHashMap<String, FavouritesModel> favList) {
        // Only the keys are kept, each mapped to 0. Null is returned for a null or empty
        // favourites map.
        HashMap<String, Integer> map = null;
        if (favList != null && !favList.isEmpty()) {
            map = new HashMap<>();
            Set<String> favListKeys = favList.keySet();
            Iterator<String> favListKeysIterator = favListKeys.iterator();

            while (favListKeysIterator.hasNext()) {
                String favListKey = favListKeysIterator.next();
                map.put(favListKey, 0);
            }
        }
        return map;
    }

    /**
     * This method is used to update the UI response with favourites and closest stop contents
     *
     * @param responseArrivals Hash Map reference
     * @param favList          response favourites hash map
     */
    private void updateRouteListAdapterWithDBOrWSContents(LinkedHashMap<String, RoutesItem> responseArrivals, HashMap<String, Integer> favList) {
        // This local list shadows the static field; this.stops below still refers to the selected
        // ClosestStopsResponse.
        ArrayList stops = null;
        //check whether routes stops contains any data, if not update with response contents
        if (stopsRoutes != null && stopsRoutes.size() == 0) {
            stopsRoutes = responseArrivals;
        }
        //convert it to arraylist
        stops = convertHashMapToArrayList(stopsRoutes);
        // The adapter is created only once; later results go through setData() and
        // notifyDataSetChanged().
        if (detailMainAdapter == null) {
            if (stops != null && !stops.isEmpty()) {
                detailMainAdapter = new RouteLevelAdapter(context, R.layout.route_level_list_item, stops, getActivity(), this.stops.getRouteType(), this.stops, favList);
                detailMainAdapter.setListView(expandingListView);
                expandingListView.setAdapter(detailMainAdapter);
                detailMainAdapter.setStopDetail(this.stops.getStopId(), this.stops.getStopName(), this.stops.getDirection());
            } else {
                expandingListView.setEmptyView(emptyView);
                Utilities.hideProgress();
                if (getActivity() != null) {
                    ((ActivityMain) getActivity()).hideProgress();
                }
            }
        }
        LinkedHashMap<String, RoutesItem> updatedMap = insertOrUpdateRoutes(stopsRoutes, responseArrivals);
        if (detailMainAdapter != null && updatedMap != null) {
            stops = convertHashMapToArrayList(updatedMap);
            if (stops != null && !stops.isEmpty()) {
                detailMainAdapter.setData(stops);
                detailMainAdapter.setFavData(favList);
                detailMainAdapter.notifyDataSetChanged();
                detailMainAdapter.setStopDetail(this.stops.getStopId(), this.stops.getStopName(), this.stops.getDirection());
            } else {
                expandingListView.setEmptyView(emptyView);
                Utilities.hideProgress();
                if (getActivity() != null) {
                    ((ActivityMain) getActivity()).hideProgress();
                }
            }
        }
    }

    /**
     * This method is used to retrieve favourites model stored in favourites table
     */
    private void retreiveFavouritesListFromDB() {
        FavouritesModel favModel = new FavouritesModel();
        if (stops != null) {
            favModel.setStrStopId(stops.getStopId());
        }
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setActionToPerform(DBConstants.USERS_GET_ROUTELEVEL_FAVOURITES_DATA);
        requestInfo.setResponseListener(dbListener);
        AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
        dbSender.setCommonReqObjectForUserDB(favModel);
        dbSender.execute();
    }

    /**
     * Overridden method of {@link UpdateDataReminder#updateData(int)} interface
     *
     * @param type define which fragment needs to load
     */
    @Override
    public void updateData(int type) {
        switch (type) {
            //periodic update
            case Constants.ROUTE_LEVEL:
                // Arrivals are only requested while this fragment is attached and the active one.
                // The next periodic run is scheduled either way, so each run schedules the one
                // after it.
                if (getActivity() != null && ((ActivityMain) getActivity()).checkTag(RouteLevelFragment.class.getName())) {
                    //send it to server
                    senNextArrivalRequest();
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    //restart the periodic update process
                    ((ActivityMain) getActivity()).startUpdateProcess(TAG);
                }
                break;
        }

    }

    @Override
    public void onLanguageChanged(boolean isChanged) {
        // The text is re-read from resources so it follows the newly chosen language.
        noDataLb.setText(getString(R.string.no_routes_found));
        if(detailMainAdapter!=null)
            detailMainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPress() {
        ((ActivityMain) getActivity()).onBackClicked();
    }
}

/*
 * Shows one transit route on a Google map, with blue polylines for its shapes and a marker per
 * stop. The chosen stop gets a green pin and its info window opens. The caller sets the route,
 * type, direction and stop through the static setData before the view is built. onCreateView then
 * shows a progress dialog and asks the child SupportMapFragment for its map. onMapReady configures
 * the map and starts an asynchronous database read; its listener draws the shapes, then the stop
 * markers, then hides the progress dialog. Marker ids key the arrival times in infoWindowData,
 * which the info window contents and the full-screen overlay dialog both read.
 */
package com.talrivia.ridecats.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.responsemodel.RouteShapesResponse;
import com.talrivia.ridecats.responsemodel.RouteStopShapeResponse;
import com.talrivia.ridecats.responsemodel.RouteStopsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.ShapesCustomInfoWindowAdapter;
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
import java.util.LinkedHashMap;
import java.util.TreeMap;

public class PreviewFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, BackPressHandling {

    public static final String TAG = PreviewFragment.class.getName();

    // Parameters
    private static String routeID;
    /**
     * These fields and routeID are static, so every instance shares them and they keep their
     * values until setData runs again; isSameRoute compares against whatever route was set last.
     */
    private static int routeType;
    private static String direction;
    private static String stopID;

    private SupportMapFragment mapFragment;
    private ShapesCustomInfoWindowAdapter infoWindowAdapter;
    private int screenIdentifier;
    private GridView infoWindowGridView;

    private Context context;
    //-----Live tracker button----------
    private ImageView liveTracker;
    /**
     * Holds the stop list from the most recent database answer.
     */
    ArrayList<RouteStopsResponse> responseStops;
    private RouteStopShapeResponse responseStopsShapes;
    /**
     * Maps each map marker id to that stop's arrival times, in the key order of the stop's
     * TreeMap. addMarkersForStops rebuilds it on each call, and getInfoContents and
     * showOverLayWindow read it.
     */
    private LinkedHashMap<String, ArrayList> infoWindowData;
    private GoogleMap mMap;

    /**
     * This method is to be used to determine whether new route is clicked or not
     *
     * @return true if same route is selected else false
     */
    public boolean isSameRoute(String newRouteId) {
        if (newRouteId != null && routeID != null && newRouteId.equalsIgnoreCase(routeID)) {
            MLog.d("", " same route%%%%%%%%%%%%%%%%%%" + routeID + "  newRouteId  " + newRouteId);
            return true;
        }
        MLog.d("", " same route%%%%%%%%%%%%%%%%%%" + routeID);
        return false;
    }

    public PreviewFragment() {
        // Required empty public constructor
    }

    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }

    /**
     * Must run before onCreateView, because the database query, the highlighted stop and the live
     * tracker all read these static values.
     */
    public static void setData(int routetype, String stopid, String direct, String routeid) {
        stopID = stopid;
        direction = direct;
        routeID = routeid;
        routeType = routetype;
    }

    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }


    /**
     * Marks this fragment's TAG as the visible one in the host ActivityMain as soon as it is
     * created; onResume repeats this whenever the fragment comes back to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the context for preferences, the database request and the grid
        // adapters.
        context = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_preview, container, false);

        ((ActivityMain) getActivity()).setBackPressHandling(this);

        ((ActivityMain) getActivity()).showProgressDialog(getString(R.string.fetching_data));
        liveTracker = (ImageView) view.findViewById(R.id.shapes_live_tracker);
        // Clicking the live tracker asks the host to show TripsFragment and hands it the same
        // route type, stop, direction and route id.
        liveTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceToTripFragment();
                TripsFragment.setData(routeType,stopID, direction, routeID);
            }
        });

            // The map lives in this fragment's child manager, so it is looked up there rather than
            // in the activity's manager.
            FragmentManager fm = getChildFragmentManager();
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            // A map fragment is created only when the child manager holds none yet; a restored one
            // is asked for its map as well, so every new view gets mMap.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            mapFragment.getMapAsync(this);  //use SupportMapFragment for using in fragment instead of activity  MapFragment = activity   SupportMapFragment = fragment

        return view;
    }

    /**
     * Switches to TripsFragment by class name, passing the flag true through to changeFragment.
     */
    private void replaceToTripFragment() {
        ((ActivityMain) getActivity()).changeFragment(TripsFragment.class.getName(), true);
    }

    private void init() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed and forwarded to onBackClicked; the
                // key press and other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((ActivityMain) getActivity()).onBackClicked();
                    return true;
                } else
                    return false;
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Hides the map toolbar that the map otherwise offers for a tapped marker.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // The adapter is installed before any marker exists, so the first showInfoWindow in
        // addMarkersForStops already uses the custom layout.
        setCustomAdapterToInfoWindow();

        mMap.setOnInfoWindowClickListener(this);

        // Move the camera instantly to the current location with a zoom of 13.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Preferences.getCurrentLatitude(context)),Double.parseDouble(Preferences.getCurrentLongitude(context))), 13));

        // The database read starts once the map is ready, because its listener draws shapes and
        // stops onto mMap.
        retreiveRoutePreviewDetails();
    }

    private void setCustomAdapterToInfoWindow() {


        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame, and only its contents come
                // from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated on every call, and the map draws the returned view as a
                // static image.
                View v = getActivity().getLayoutInflater().inflate(R.layout.custom_marker_window, null);
                TextView moreDetailLink = (TextView) v.findViewById(R.id.more_link);
                moreDetailLink.setPaintFlags(moreDetailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                moreDetailLink.setMovementMethod(LinkMovementMethod.getInstance());
                infoWindowGridView = (GridView) v.findViewById(R.id.info_window_gridview);
                TextView title = (TextView) v.findViewById(R.id.info_window_title);
                title.setText(marker.getTitle());
                // Times are looked up by marker id; if a stop has no times, the grid gets no
                // adapter and only the title shows.
                if (marker.getId() != null && !marker.getId().equalsIgnoreCase("")) {
                    if (infoWindowData.containsKey(marker.getId())) {
                        ArrayList<String> times = infoWindowData.get(marker.getId());

                        if (times != null && times.size() != 0) {
                            infoWindowAdapter = new ShapesCustomInfoWindowAdapter(context, times, Constants.INFO_WINDOW);
                            infoWindowGridView.setAdapter(infoWindowAdapter);
                        }

                    }
                }
                return v;
            }
        });

    }

    /**
     * Draws one polyline through the points in list order, then animates the camera to the middle
     * point at zoom 13. For example, a 9-point shape centres on index 4 (9/2). It adds no marker.
     */
    private void addPolyLineAndMarker(ArrayList<RouteShapesResponse> data) {
        if (data != null && data.size() > 0) {
            ArrayList<LatLng> latLng = new ArrayList<LatLng>();
            for (int i = 0; i < data.size(); i++){
                // Coordinates are stored as strings; they are parsed here, outside the try, so an
                // unparsable value throws out of this method.
                latLng.add(new LatLng(Double.parseDouble(data.get(i).getLat()), Double.parseDouble(data.get(i).getLng()))) ;
            }

            try {
                // draw line on the map according to latLng which is creted above
                PolylineOptions polylineOptions = new PolylineOptions().
                        addAll(latLng).
                        color(getResources().getColor(R.color.blue)).
                        geodesic(false);
                mMap.addPolyline(polylineOptions);

                // set camera for very new line which is drawn on the map
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(data.get(data.size()/2).getLat()), Double.parseDouble(data.get(data.size()/2).getLng()))).zoom(13).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Draws each non-empty shape in the map's iteration order. With several shapes, the animated
     * camera move is issued last for the last shape drawn.
     */
    private void addShapesPolyLines(LinkedHashMap<String, ArrayList<RouteShapesResponse>> shapesData) {
        if (shapesData != null && !shapesData.isEmpty() && shapesData.values() != null) {
            for (ArrayList<RouteShapesResponse> shapesArray : shapesData.values()) {
                if (shapesArray != null && !shapesArray.isEmpty()) {
                    addPolyLineAndMarker(shapesArray);

                }

            }
        }
    }

    /**
     * Rebuilds infoWindowData, adds one marker per stop and finally moves the camera instantly at
     * zoom 13. The target starts at the middle stop (index 2 of 5), then switches to any stop
     * whose id matches stopID, ignoring case; the last match wins. With no stops the map is
     * cleared of nothing and the camera is not moved, but the old ids are still dropped.
     */
    private void addMarkersForStops(ArrayList<RouteStopsResponse> data) {
        infoWindowData = new LinkedHashMap<String, ArrayList>();
        Double lat = new Double(0);
        Double lng = new Double(0);
        if (data != null && data.size() > 0) {
            lat = data.get(data.size()/2).getFStopLat();
            lng = data.get(data.size()/2).getFStopLon();
            for (int i = 0; i < data.size(); i++) {

                MarkerOptions markerOptions = new MarkerOptions().
                        title(data.get(i).getStrStopName()).
                        position(new LatLng(data.get(i).getFStopLat(), data.get(i).getFStopLon()));
                MLog.d("", " preview stop id isssssssssssss"+ stopID +"   "+data.get(i).getStrStopID() );
                if (stopID.equalsIgnoreCase(data.get(i).getStrStopID())) {
                    // Hue 120 gives the default pin in green, marking the chosen stop.
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120));
                    lat = data.get(i).getFStopLat();
                    lng = data.get(i).getFStopLon();
                }
                Marker marker = mMap.addMarker(markerOptions);

                TreeMap arriavalTimes = data.get(i).getRouteArrivals();
                ArrayList timings = convertTreeMapToArrayList(arriavalTimes);
                // The key is the id of the Marker the map returned, which is the same object
                // getInfoContents and onInfoWindowClick later receive.
                infoWindowData.put(marker.getId(), timings);
                if (stopID.equalsIgnoreCase(data.get(i).getStrStopID())) {
                    // showInfoWindow comes after the put, so getInfoContents already finds this
                    // marker's times.
                    marker.showInfoWindow();
                }

            }
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 13));
            }

        }
    }

    /**
     * The values come out in ascending key order and the keys are dropped; a null map throws.
     */
    private ArrayList convertTreeMapToArrayList(TreeMap sourceMap) {
        return new ArrayList<String>(sourceMap.values());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping an open info window opens the overlay dialog for that same marker.
        showOverLayWindow(marker);
    }

    /**
     * Builds a new full-screen dialog with a transparent background on every tap, showing the stop
     * name and its times in the OVERLAY_WINDOW grid layout.
     */
    private void showOverLayWindow(Marker marker) {
        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // requestWindowFeature has to be called before setContentView adds content, which is why
        // it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.preview_overlay_window);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(R.id.overlay_window_title);
        title.setText(marker.getTitle());
        GridView overlayWindowGridView = (GridView) dialog.findViewById(R.id.overlay_window_gridview);
        if (marker.getId() != null && !marker.getId().equalsIgnoreCase("")) {
            if (infoWindowData.containsKey(marker.getId())) {
                ArrayList<String> times = infoWindowData.get(marker.getId());
                if (times != null && times.size() != 0) {
                    // The shared infoWindowAdapter field is replaced, so it then refers to the
                    // overlay's adapter.
                    infoWindowAdapter = new ShapesCustomInfoWindowAdapter(context, times, Constants.OVERLAY_WINDOW);
                    overlayWindowGridView.setAdapter(infoWindowAdapter);
                }
            }
        }
        dialog.show();
    }


    /**
     * Queries local data by route_id, routeType (as a string) and trip_headsign, all taken from
     * the static parameters. The answer comes back to previewShapesdbListener with the same action
     * code.
     */
    private void retreiveRoutePreviewDetails() {
        RequestInfo reqInfo = new RequestInfo();
        HashMap<String, String> reqValues = new HashMap<String, String>();
        reqValues.put("route_id", routeID);
        reqValues.put("routeType", String.valueOf(routeType));
        reqValues.put("trip_headsign", direction);
        reqInfo.setWhereClauseValues(reqValues);
        reqInfo.setCtxt(context);
        reqInfo.setActionToPerform(DBConstants.GET_ROUTE_PREVIEW_STATIC_DATA);
        reqInfo.setResponseListener(previewShapesdbListener);
        AsynchronousDBSender asyncMgr = new AsynchronousDBSender(reqInfo);
        asyncMgr.execute();
    }

    /**
     * Receives the route shapes and stops read from the local database
     */
    private DBListener previewShapesdbListener = new DBListener() {
        @Override
        public void onDBReceived(Object response, int requestType) {
            // Any other request type leaves the progress dialog showing.
            switch (requestType) {
                case DBConstants.GET_ROUTE_PREVIEW_STATIC_DATA:
                    // The callback can arrive after the fragment has left its activity; then
                    // nothing is drawn.
                    if (response != null && getActivity() != null) {
                        RouteStopShapeResponse responseData = (RouteStopShapeResponse) response;
                        if (responseData != null) {
                            LinkedHashMap<String, ArrayList<RouteShapesResponse>> responseShapes = responseData.getRouteShapesResponse();
                            // Shapes are drawn before the stops, so the instant camera move to the
                            // chosen stop is the last camera call issued.
                            addShapesPolyLines(responseShapes);
                            responseStops = responseData.getRouteStopsResponse();
                            addMarkersForStops(responseStops);
                        }
                    }
                    // The dialog is hidden even for a null response, so a failed read does not
                    // leave it on screen.
                    if (getActivity() != null)
                        ((ActivityMain) getActivity()).hideProgress();
                    break;
            }
        }
    };

    /**
     * Takes back the visible tag and the back-press handler each time the fragment returns to the
     * front, since another fragment may have set its own.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
        ((ActivityMain) getActivity()).setBackPressHandling(this);
    }

    /**
     * The host calls this through BackPressHandling; it forwards to onBackClicked unless the
     * activity is gone or finishing.
     */
    @Override
    public void onBackPress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ActivityMain) getActivity()).onBackClicked();
        }
    }
}

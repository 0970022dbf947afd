/*
 * Lists upcoming trips for one stop beside a map and lets the user open live tracking for a chosen
 * trip. setData stores the stop, route, direction and route type in static fields. onCreateView
 * shows a progress dialog, places a map fragment and wires the list click, and onResume requests
 * trip-level arrivals with those fields. onResponseReceived fills the list, marks the stop on the
 * map and closes the progress dialog. A click saves the trip's route and trip details, then opens
 * LiveTrackerFragment at once for rail; for bus it first requests the buses on the route and opens
 * the tracker once that answer names a bus number.
 */
package com.talrivia.ridecats.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.GetBusesOnRouteResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;
import com.talrivia.ridecats.widgets.TripsAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class TripsFragment extends Fragment implements
		OnMapReadyCallback, ResponseListener {

	public static final String TAG = TripsFragment.class.getName();
	/**
	 * Static, so every instance shares the values given to setData. setData must run before
	 * onResume, which sends them in the trip request. routeType also picks the branch taken on a
	 * click.
	 */
	private static String stopID, routeID;
	private static String direction;
	private static int routeType;
	private TripsAdapter tripsAdapter;
	private Context context;
	private GoogleMap mMap;
	private View emptyView;
	private CommonDialogs dialogs;
	/**
	 * Filled on an item click and read again when the buses-on-route answer arrives, so the bus
	 * branch uses whatever the latest click stored here.
	 */
	private String selectedRouteLname, selectedRouteId ,selectedDirection ,selectedTripId;
	private ListView listView;
	private ArrayList<RoutesItem> tripDetails;
	private int screenIdentifier;

	public static void setData(int routetype, String stopid, String direct,
			String routeid) {
		stopID = stopid;
		direction = direct;
		routeID = routeid;
		routeType = routetype;
	}

	public void setDataIdentifier(int Page) {
		screenIdentifier = Page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		final View view = inflater.inflate(R.layout.fragment_trips, container,
				false);
		((ActivityMain) getActivity()).showProgressDialog("");

		// Initialize EmptyView for ListView
		emptyView = view.findViewById(R.id.empty_view);

		dialogs = new CommonDialogs(context, null);
		
		FragmentManager fm = getChildFragmentManager();
	    SupportMapFragment mapFragment = SupportMapFragment.newInstance();
	    // The map fragment goes into the map container through the child manager. getMapAsync
	    // calls onMapReady later, so mMap can still be null when the trip answer arrives;
	    // addMarkerForStop then draws no marker.
	    fm.beginTransaction().replace(R.id.map, mapFragment).commit();
	    mapFragment.getMapAsync(this);
		
	    listView=(ListView)view.findViewById(R.id.live_tracking_listView);
	    handlingListViewClick();
		return view;
	}
	
	private void handlingListViewClick()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The no-trip dialog shows when there is no adapter yet or no item at the tapped
				// row. It is skipped while the activity is finishing.
				if (tripsAdapter == null || tripsAdapter.getItem(position) == null){
					if (!getActivity().isFinishing()) {
						dialogs.show(DialogConstants.NO_TRIP_DIALOG);
					}
				} else {
					((ActivityMain) getActivity())
					.showProgressDialog("");
					ArrayList<RoutesItem> arrivalsResponse = (ArrayList<RoutesItem>) tripsAdapter
							.getItem(position);
					GetNextNArrivalsResponse nArrivals = arrivalsResponse
							.get(position).getRouteDetails();
					if (nArrivals != null) {
						selectedRouteLname = nArrivals.getStrRouteLName();
						selectedRouteId = nArrivals.getStrRouteID();
						selectedTripId=nArrivals.getStrTripID();
						selectedDirection=nArrivals.getStrTripHeadsign();
						// Rail trips open the tracker straight away with an empty bus number. Bus
						// trips first ask for the buses on the route, and onResponseReceived
						// navigates once it finds a bus number.
						if (Constants.RAIL_ROUTE_TYPE == routeType) {
							replaceToLiveTrackingFragment();
							LiveTrackerFragment.sendData("", selectedRouteLname, routeType,selectedRouteId,selectedDirection,selectedTripId);
						} else if (Constants.BUS_ROUTE_TYPE == routeType) {
							WebServiceRequest.getBusesOnRoute(TripsFragment.this,	nArrivals.getStrRouteID(),nArrivals.getStrTripHeadsign());
						}
					}
				}
		
				
			}
		});
	}
	
	private void replaceToPrevious() {
		((ActivityMain) getActivity()).onBackClicked();
	}
	
	private void replaceToLiveTrackingFragment() {
		((ActivityMain) getActivity()).changeFragment(
				LiveTrackerFragment.class.getName(), true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ActivityMain) getActivity()).setVisibleFragmentTag(TAG, false);
		init();
		// Sent on every resume, so coming back to this screen fetches arrivals again. The answer
		// comes back to onResponseReceived as GET_TRIP_LEVEL_ARRIVALS.
		WebServiceRequest.getTripsRequest(this, stopID, direction, routeID,
					Constants.GET_TRIP_LEVEL_ARRIVALS);

	}

	private void init() {
		// The root view must be focusable and focused to receive key events. The listener consumes
		// only the release of Back and returns false for every other event, so normal handling
		// continues.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isClicked = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						isClicked = true;
						replaceToPrevious();
					}
				}
				return isClicked;
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setMapToolbarEnabled(false);
		// Centers the map on the stored current position at zoom 15. Double.parseDouble throws if
		// a stored value is null or not a number.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(Double.parseDouble(Preferences.getCurrentLatitude(context)),
						Double.parseDouble(Preferences.getCurrentLongitude(context))),
				15.0F));
	}
	
	/**
	 * Uses only the first trip's stop. It moves the camera there at zoom 15, replacing the initial
	 * centering, and adds a red marker titled with the stop name. A null map, or a null or empty
	 * list, does nothing.
	 */
	private void addMarkerForStop(GoogleMap map,
			ArrayList<RoutesItem> tripsDetail) {
		// CREATE MARKER for stop on direction
		if (map != null && tripsDetail != null && !tripsDetail.isEmpty()) {
			MarkerOptions mkr = new MarkerOptions();
			double lat = tripsDetail.get(0).getRouteDetails().getFStopLat();
			double lng = tripsDetail.get(0).getRouteDetails().getFStopLon();
			mkr.position(
					new LatLng(tripsDetail.get(0).getRouteDetails()
							.getFStopLat(), lng))
					.title(tripsDetail.get(0).getRouteDetails().getStrStopName())
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 15.0F));
			map.addMarker(mkr);
		}
	}

	@Override
	public void onResponseReceived(Object response, int requestType) {
		
		// Every answer, including one of any other type, reaches hideProgress after the switch.
		// That closes the dialog opened in onCreateView or on a click.
		switch(requestType){
		case Constants.GET_TRIP_LEVEL_ARRIVALS:
			// A null or non-list answer leaves the list empty and shows the empty view.
			if (response == null || !(response instanceof ArrayList)) {
				listView.setEmptyView(emptyView);
				
			} else{
				tripDetails = ((ArrayList<RoutesItem>) response);
				
				if (tripDetails != null) {
					addMarkerForStop(mMap, tripDetails);
					// The first answer creates the adapter. If an adapter exists but the ListView
					// has none, as after onCreateView builds a new ListView, the new data goes
					// into the adapter and it is reattached. Otherwise data is replaced only when
					// the adapter holds none, so rows already shown stay as they are.
					if (tripsAdapter == null) {
						tripsAdapter = new TripsAdapter(context, tripDetails);
						listView.setAdapter(tripsAdapter);
					} else if(listView.getAdapter() == null){
						tripsAdapter.setData(tripDetails);
						listView.setAdapter(tripsAdapter);
						tripsAdapter.notifyDataSetChanged();
					}else {
						tripsAdapter = (TripsAdapter)listView.getAdapter();
						if (tripsAdapter.getData() == null || tripsAdapter.getData().isEmpty()) {
							tripsAdapter.setData(tripDetails);
							tripsAdapter.notifyDataSetChanged();
						}
					}
				} else {
					listView.setEmptyView(emptyView);
				}
			}
			break;
		case Constants.GET_BUSES_ON_ROUTE :
			// Anything but an array of bus records shows the no-trip dialog.
			if (response == null || !(response instanceof GetBusesOnRouteResponse[])) {
				dialogs.show(DialogConstants.NO_TRIP_DIALOG);
	        }else {
	        	GetBusesOnRouteResponse[] busesOnRoute = (GetBusesOnRouteResponse[])response;
	        	String busNum=null;
	        	// The first bus with a bus number on the selected trip wins.
	        	for (int i = 0; i < busesOnRoute.length; i++) {
	        		// Trip ids are compared, ignoring case, with the trip id saved at the click.
	        		if(busesOnRoute[i].getBus()!=null &&
	        				 busesOnRoute[i].getTripID().equalsIgnoreCase(selectedTripId))
	        		{
	        			busNum=  busesOnRoute[i].getBus();
	        			break;
	        		}
				}
	        	// An empty bus number counts as none and shows the no-trip dialog instead of
	        	// opening the tracker.
	        	if(busNum!=null && !busNum.isEmpty())
	        		{
	        			replaceToLiveTrackingFragment();
	        			LiveTrackerFragment.sendData(busNum, selectedRouteLname, routeType,selectedRouteId,selectedDirection,selectedTripId);
	        		}
	        	else dialogs.show(DialogConstants.NO_TRIP_DIALOG);
	        }
			break;
		}

        ((ActivityMain) getActivity()).hideProgress();
		
	}
	
}

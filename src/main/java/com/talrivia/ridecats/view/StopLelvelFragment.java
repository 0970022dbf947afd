package com.talrivia.ridecats.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.receivers.AutoSwipeListener;
import com.talrivia.ridecats.receivers.LocalDbReceiver;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.responsemodel.ParkingGroupsResponse;
import com.talrivia.ridecats.responsemodel.V1ParkingGroups;
import com.talrivia.ridecats.responsemodel.VlRecord;
import com.talrivia.ridecats.services.LocalDbService;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.SwipableListView.Attributes;
import com.talrivia.ridecats.widgets.SwipableListView.StopLevelAdapter;
import com.talrivia.ridecats.widgets.UpdateDataReminder;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The home screen of ActivityMain: the stops closest to the stored position, from the server (the local DB when
 * offline or when the server gives nothing), each with its next arrival and, for rail stops with a lot, the
 * parking counts on the swipe face. Refreshed every 30 s; the parking rows swipe by themselves every 5 s. It
 * registers itself with ActivityMain on every resume, because nothing restores the callbacks after a back-stack pop.
 */
public class StopLelvelFragment extends Fragment implements ResponseListener, UpdateDataReminder,
        AutoSwipeListener, LanguageController, BackPressHandling {

    public static final String TAG = StopLelvelFragment.class.getName();

    private Context context;
    private ListView stopsListView;
    private TextView emptyLb;
    private StopLevelAdapter stopLevelAdapter;
    /*The stops shown; arrivals and parking records are written into these objects*/
    private ClosestStopsResponse[] closestStops;
    /*Parking records keyed "station name-direction", as the parking counts reply gives them*/
    private HashMap<String, VlRecord> parkingRecords = new HashMap<>();

    /**
     * Offline path: the closest stops from the local DB (action 11).
     */
    private DBListener dbListener = new DBListener() {
        @Override
        public void onDBReceived(Object response, int requestType) {
            if (requestType == DBConstants.GET_STOP_LEVEL_RAIL_STATIC_DATA && isAdded()) {
                showStops((ClosestStopsResponse[]) response);
            }
        }
    };

    public StopLelvelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_stop_level, container, false);
        emptyLb = (TextView) view.findViewById(R.id.stop_level_empty_lb);
        stopsListView = (ListView) view.findViewById(R.id.stop_level_listview);
        if (stopLevelAdapter == null) {
            stopLevelAdapter = new StopLevelAdapter(getActivity(), this);
            // Every parking row swipes by itself, so opening one must not close the others.
            stopLevelAdapter.setMode(Attributes.Mode.Multiple);
        }
        stopsListView.setAdapter(stopLevelAdapter);
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClosestStopsResponse stop = (ClosestStopsResponse) stopLevelAdapter.getItem(position);
                Preferences.setStopIdKey(context, stop.getStopId());
                ((ActivityMain) getActivity()).changeFragment(RouteLevelFragment.class.getName(), true);
                RouteLevelFragment.sendData(stop);
            }
        });
        // The search bar lives over the list; the child manager keeps it across back-stack pops.
        if (getChildFragmentManager().findFragmentById(R.id.search_container) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.search_container, new SearchFragment()).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        activityMain.setVisibleFragmentTag(TAG, false);
        activityMain.toolbarFav.setVisibility(View.VISIBLE);
        activityMain.setLanguageController(this);
        activityMain.setBackPressHandling(this);
        activityMain.setUpdateDataReminder(this);
        activityMain.setAutoSwipeListerner(this);
        loadClosestStops();
        activityMain.startUpdateProcess(TAG);
        activityMain.startAutoSwipeProcess(TAG);
    }

    /**
     * Refreshes the stored position, then asks the server for the stops near it, or the local DB when offline.
     */
    private void loadClosestStops() {
        ((ActivityMain) getActivity()).isLocationServicesReady();
        if (Utilities.checkIsOnline(context)) {
            WebServiceRequest.stopsRequest(this, Preferences.getCurrentLatitude(context),
                    Preferences.getCurrentLongitude(context));
        } else {
            startServiceForLocalQuery();
        }
    }

    private void startServiceForLocalQuery() {
        LocalDbReceiver localDbReceiver = new LocalDbReceiver();
        localDbReceiver.setReceiver(dbListener);

        Intent intent = new Intent(getActivity(), LocalDbService.class);
        intent.putExtra("receiver", localDbReceiver);
        intent.putExtra("actionToPerform", DBConstants.GET_STOP_LEVEL_RAIL_STATIC_DATA);
        getActivity().startService(intent);
    }

    /**
     * Types 1, 7 and 8 arrive even when home is not shown, so a detached home drops them.
     */
    @Override
    public void onResponseReceived(Object response, int requestType) {
        if (!isAdded()) {
            return;
        }
        switch (requestType) {
            //closest stops
            case Constants.CLOSEST_STOPS:
                ClosestStopsResponse[] stops = (ClosestStopsResponse[]) response;
                if (stops != null && stops.length > 0) {
                    showStops(stops);
                    requestArrivalsAndParking();
                } else {
                    //nothing from the server: the local DB
                    startServiceForLocalQuery();
                }
                break;
            //next arrival, outbound and inbound
            case Constants.STOP_LEVEL_OUTBOUND_ARRIVALS:
            case Constants.STOP_LEVEL_INBOUND_ARRIVALS:
                GetNextNArrivalsResponse[] arrivals = (GetNextNArrivalsResponse[]) response;
                if (arrivals != null && arrivals[0] != null) {
                    updateArrival(arrivals[0]);
                }
                break;
            //parking groups
            case Constants.GET_PARKING_GROUP:
                ParkingGroupsResponse groups = (ParkingGroupsResponse) response;
                if (groups != null && groups.getV1ParkingGroups() != null) {
                    for (V1ParkingGroups group : groups.getV1ParkingGroups()) {
                        WebServiceRequest.getParkingCountsForGroup(this, group.getGroupID(), Constants.LOTTYPE_ALL);
                    }
                }
                break;
            //parking counts of a group
            case Constants.GET_PARKING_COUNTS:
                if (response != null) {
                    parkingRecords.putAll((LinkedHashMap<String, VlRecord>) response);
                    fillAdapter();
                }
                break;
        }
    }

    private void showStops(ClosestStopsResponse[] stops) {
        closestStops = stops;
        fillAdapter();
    }

    /**
     * One next-arrival request per stop and direction served, then the parking groups.
     */
    private void requestArrivalsAndParking() {
        for (ClosestStopsResponse stop : closestStops) {
            if (stop.isInbound()) {
                WebServiceRequest.getNextNArrivalRequest(this, stop.getStopId(), "inbound", Constants.STOP_LEVEL_NEXT_ARRIVALS);
            }
            if (stop.isOutbound()) {
                WebServiceRequest.getNextNArrivalRequest(this, stop.getStopId(), "outbound", Constants.STOP_LEVEL_NEXT_ARRIVALS);
            }
        }
        WebServiceRequest.getParkingGroups(false, context, this);
    }

    /**
     * The row's number/unit slot shows the distance until an arrival comes; then the earliest arrival of the
     * stop's directions, e.g. "5-min".
     */
    private void updateArrival(GetNextNArrivalsResponse arrival) {
        if (closestStops == null || arrival.getArrivalTime().isEmpty() || arrival.getRouteArrivals().isEmpty()) {
            return;
        }
        String arrivalText = arrival.getArrivalTime().get(0);
        long remainingMillis = (Long) arrival.getRouteArrivals().firstKey() * 1000;
        for (ClosestStopsResponse stop : closestStops) {
            if (stop.getStopId().equals(arrival.getStrStopID()) && !arrivalText.isEmpty()
                    && (stop.getArrivalTime().isEmpty() || remainingMillis < stop.getArrivalTimeInMills())) {
                stop.setArrivalTime(arrivalText);
                stop.setArrivalTimeInMills(remainingMillis);
                stop.setDistanceToView(arrivalText);
                stop.setDistanceToViewES(arrivalText);
            }
        }
        stopLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows by the adapter's contract: a rail stop with parking spaces is a swipe row, every other
     * stop is marked as a separator (plain rail or bus row).
     */
    private void fillAdapter() {
        stopLevelAdapter.clearOldData();
        if (closestStops != null) {
            for (ClosestStopsResponse stop : closestStops) {
                if (stop.getRouteType() == Constants.RAIL_ROUTE_TYPE) {
                    stop.setRecords(parkingRecords.get(stop.getStopName().toLowerCase() + "-" + stop.getDirection().toLowerCase()));
                }
                stopLevelAdapter.addItem(stop);
                if (!(stop.getRouteType() == Constants.RAIL_ROUTE_TYPE && stop.getRecords() != null && stop.getRecords().getMaxSpaceValue() > 0)) {
                    stopLevelAdapter.addSeparatorItem(stop);
                }
            }
        }
        stopLevelAdapter.notifyDataSetChanged();
        emptyLb.setVisibility(stopLevelAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Periodic update (key 51): reloads while home is shown and re-arms the 30 s alarm.
     */
    @Override
    public void updateData(int type) {
        switch (type) {
            case Constants.STOP_LEVEL:
                if (isAdded() && ((ActivityMain) getActivity()).checkTag(TAG)) {
                    MLog.d(TAG, "periodic update of the closest stops");
                    loadClosestStops();
                    ((ActivityMain) getActivity()).startUpdateProcess(TAG);
                }
                break;
        }
    }

    /**
     * The key is the alarm code (51). Flags every parking row to toggle on its next bind and re-arms the 5 s
     * alarm.
     */
    @Override
    public void onAutoSwipe(int itemPosition) {
        if (isAdded() && stopLevelAdapter != null && ((ActivityMain) getActivity()).checkTag(TAG)) {
            for (ClosestStopsResponse stop : stopLevelAdapter.getObject()) {
                if (stop.getRouteType() == Constants.RAIL_ROUTE_TYPE && stop.getRecords() != null && stop.getRecords().getMaxSpaceValue() > 0) {
                    stop.setAutoSwipe(true);
                }
            }
            stopLevelAdapter.notifyDataSetChanged();
            ((ActivityMain) getActivity()).startAutoSwipeProcess(TAG);
        }
    }

    @Override
    public void onLanguageChanged(boolean status) {
        if (emptyLb != null) {
            emptyLb.setText(getString(R.string.no_stops_found));
        }
        TextView searchInput = getView() == null ? null : (TextView) getView().findViewById(R.id.searchInput);
        if (searchInput != null) {
            searchInput.setHint(getString(R.string.search_hint));
        }
        if (stopLevelAdapter != null) {
            stopLevelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Home is the first entry of the back stack, so popping it would leave an empty container;
     * back from home leaves the app instead.
     */
    @Override
    public void onBackPress() {
        getActivity().finish();
    }
}

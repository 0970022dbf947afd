/*
 * Shows the user's saved favourites together with their upcoming arrival times. A chain of
 * callbacks drives the load: a local DB read of the favourites, then a DB query for routes invalid
 * today, then arrival requests and adapter creation. Arrivals come from the web service when the
 * device is online, or from LocalDbService otherwise. Both paths end in favArrivalData, which
 * writes timings into the matching FavouritesModel entries and refreshes the list. After the first
 * arrivals arrive, onResume and updateData repeat the arrival requests to keep the times current.
 */
package com.talrivia.ridecats.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.common.sqlite.AsynchronousDBSender;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.DBListener;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.receivers.LocalDbReceiver;
import com.talrivia.ridecats.requestmodel.WebServiceRequest;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.services.LocalDbService;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.ResponseListener;
import com.talrivia.ridecats.widgets.FavouritesListView.FavouritesAdapter;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.UpdateDataReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class provides to maintain user favourite list.
 */
public class FavouritesFragment extends Fragment implements ResponseListener, View.OnClickListener, UpdateDataReminder, LanguageController {

    public static final String TAG = FavouritesFragment.class.getName();
    private ListView mFavouritesListview;
    private FavouritesAdapter mFavouritesListAdapter = null;
    private View emptyView;
    /**
     * Favourites keyed by the DB's key; arrival maps use the same keys, and favArrivalData ignores
     * any key missing from this map.
     */
    private LinkedHashMap<String, FavouritesModel> favorites = null;
    private int screenIdentifier;
    /**
     * The same favourites as a list, in the order the adapter shows them; it is built from
     * favorites once the DB read returns.
     */
    private ArrayList favModelList = null;
    private TextView noDataLb;
    private String selectedStopId;
    /**
     * Becomes true once any arrival data has been applied; from then on onResume asks for fresh
     * arrivals.
     */
    private boolean canSend = false;

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    public void setDataIdentifier(int page) {
        screenIdentifier = page;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).setLanguageController(this);
        View view = inflater.inflate(R.layout.fragment_route_favourites, container, false);
        getChildFragmentManager();
        mFavouritesListview = (ListView) view.findViewById(R.id.favourites_listview);
        emptyView = view.findViewById(R.id.empty_view);
        noDataLb = (TextView) view.findViewById(R.id.no_data_lb);
        // The stop id saved in Preferences filters the favourites read that starts on the next
        // line.
        selectedStopId = getSelectedStopId();
        retreiveFavouritesListFromDB();
        mFavouritesListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    private String getSelectedStopId() {
        return Preferences.getStopIdKey(getActivity());
    }

    /**
     * This method used to retrieve  favourites row from DB.
     */
    private void retreiveFavouritesListFromDB() {
        ((BaseActivity) getActivity()).showProgressDialog("");
        FavouritesModel favModel = new FavouritesModel();
        favModel.setStrStopId(selectedStopId);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setActionToPerform(DBConstants.USERS_GET_FAVOURITES_DATA);
        requestInfo.setResponseListener(dbListener);
        AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
        dbSender.setCommonReqObjectForUserDB(favModel);
        dbSender.execute();
    }

    /**
     * Receives every asynchronous DB and local-service reply, and dispatches on the request code.
     * The USERS_GET_FAVOURITES_DATA case leads to the GET_INVALID_ROUTES_OF_THE_DAY case, which
     * starts the arrival requests.
     */
    private DBListener dbListener = new DBListener() {

        @Override
        public void onDBReceived(Object response, int requestType) {

            switch (requestType) {

                case DBConstants.USERS_GET_FAVOURITES_DATA:
                    if (response != null) {
                        // favResultList and favModelList are both derived from this map here,
                        // before the invalid-routes query that uses the list.
                        favorites = (LinkedHashMap<String, FavouritesModel>) response;
                        favResultList = iterateFavouritesResponseKeys(favorites);
                        favModelList = Utilities.convertHashMapToArrayList(favorites);
                        getInvalidRoutesOfTheDayFromDB(favModelList);
                    } else {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).hideProgress();
                        }
                        // With no favourites the progress dialog is closed and the empty view
                        // takes over the list.
                        mFavouritesListview.setEmptyView(emptyView);
                    }
                    break;

                case DBConstants.GET_INVALID_ROUTES_OF_THE_DAY:
                    HashMap<String, Integer> resultList;
                    if (response != null) {
                        resultList = (HashMap<String, Integer>) response;
                    } else {
                        // A null reply is treated as "no invalid routes", so the adapter is still
                        // built.
                        resultList = new HashMap<String, Integer>();
                    }
                    // The arrival requests are issued before the adapter exists, but their replies
                    // come back through later callbacks, and favArrivalData relies on the adapter
                    // created on the next line.
                    retreiveNextArrivals(favModelList);
                    updateRouteListAdapterWithDBContents(favModelList, resultList);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((BaseActivity) getActivity()).hideProgress();
                    }
                    break;

                case DBConstants.GET_FAV_ARRIVAL:
                    if (response != null) {
                        LinkedHashMap<String, GetNextNArrivalsResponse> responseArrivals = (LinkedHashMap<String, GetNextNArrivalsResponse>) response;
                        favArrivalData(responseArrivals);
                    } else {
                        // A null local result leaves the current timings unchanged.
                        MLog.d("", "null");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * retrieve arrivals list of the selected favourites route item .
     */
    private void retreiveNextArrivals(ArrayList<FavouritesModel> favModel) {
        // Connectivity is checked on each pass. Online, one web request is made per favourite, and
        // each reply reaches onResponseReceived. Offline, each pass calls sendFavArrivalQuery with
        // the whole list.
        if (favModel != null && favModel.size() > 0) {
            for (int i = 0; i < favModel.size(); i++) {
                if (Utilities.checkIsOnline(getActivity())) {
                    WebServiceRequest.getFavouritesNextArrivals(this, favModel.get(i).getStrStopId(), favModel.get(i).getStrDirection(), favModel.get(i)
                            .getStrRouteId(), Constants.GET_FAVOURITES_NEXT_ARRIVALS);
                } else {
                    sendFavArrivalQuery(favModel);
                }
            }
        }
    }

    /**
     * Maps each favourite key to 0, as built by iterateFavouritesResponseKeys, and is handed to
     * the adapter through setFavData.
     */
    private HashMap<String, Integer> favResultList;

    private void sendFavArrivalQuery(ArrayList<FavouritesModel> favModel) {
        if (favModel != null && favModel.size() > 0) {
            for (int i = 0; i < favModel.size(); i++) {
                // Starts one local lookup per favourite, keyed by its route, stop and direction.
                retriveFavArrivalFromLocalDB(favModel.get(i).getStrRouteId(), favModel.get(i).getStrStopId(), favModel.get(i).getStrDirection());
            }
        }
    }

    /**
     * This method used to query records from DB.
     *
     * @param routeId route of the favourite.
     */
    private void retriveFavArrivalFromLocalDB(String routeId, String stopId, String direction) {
        RequestInfo reqInfo = new RequestInfo();
        HashMap<String, String> reqValues = new HashMap<>();
        reqValues.put("stop_id", stopId);
        reqValues.put("trip_headsign", direction);
        reqValues.put("route_id", routeId);
        reqInfo.setWhereClauseValues(reqValues);
        reqInfo.setCtxt(getActivity());
        reqInfo.setActionToPerform(DBConstants.GET_FAV_ARRIVAL);
        reqInfo.setResponseListener(dbListener);
        // The lookup goes through LocalDbService; the reply is meant for dbListener under
        // GET_FAV_ARRIVAL.
        startServiceForLocalQuery(stopId, routeId, direction, DBConstants.GET_FAV_ARRIVAL);
    }

    /**
     * This method used to query records from DB.
     *
     * @param requestType action the local DB service performs.
     */
    private void startServiceForLocalQuery(String stopid, String routeId, String direction, int requestType) {
        LocalDbReceiver locaklDbReceiver = new LocalDbReceiver();
        // The receiver carries dbListener inside the intent, so a reply delivered through it can
        // reach the GET_FAV_ARRIVAL case.
        locaklDbReceiver.setReceiver(dbListener);
        Intent i = new Intent(getActivity(), LocalDbService.class);
        i.putExtra("receiver", locaklDbReceiver);
        i.putExtra("actionToPerform", requestType);
        i.putExtra("stop_id", stopid);
        i.putExtra("route_id", routeId);
        i.putExtra("trip_headsign", direction);
        // getActivity() must be non-null here; this runs from callbacks, which can come after the
        // fragment detaches.
        getActivity().startService(i);

        MLog.d("", "Service started !!!!!!!!!!!!");

    }


    /**
     * Get the routes list which is available/not available for particular day.
     */
    private void getInvalidRoutesOfTheDayFromDB(ArrayList<FavouritesModel> favModel) {

        // With no favourites nothing is queried, so the invalid-routes reply never comes and
        // arrivals and the adapter are not set up from here.
        if (favModel != null && !favModel.isEmpty()) {
            HashMap<String, String> details = new HashMap<>();
            // Route ids are joined with commas into one where-clause value; for example, routes
            // 10, 22 and 7 give "10,22,7".
            StringBuffer routeIds = new StringBuffer();
            for (int i = 0; i < favModel.size(); i++) {
                if (i > 0) {
                    routeIds.append(",");
                }
                routeIds.append(favModel.get(i).getStrRouteId());
            }
            details.put("route_id", routeIds.toString());
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setWhereClauseValues(details);
            requestInfo.setActionToPerform(DBConstants.GET_INVALID_ROUTES_OF_THE_DAY);
            requestInfo.setResponseListener(dbListener);
            AsynchronousDBSender dbSender = new AsynchronousDBSender(requestInfo);
            dbSender.execute();
        }

    }

    @Override
    public void onResponseReceived(Object obj, int code) {

        // A reply that is a non-empty LinkedHashMap is applied directly. An empty map, or any
        // other reply including null, falls back to the local DB lookup for every favourite.
        if (obj != null && obj instanceof LinkedHashMap) {
            if (favorites == null || favorites.isEmpty()) {
                // Returning here also skips the progress hide at the end of this method.
                return;
            }
            LinkedHashMap<String, GetNextNArrivalsResponse> responseArrivals = (LinkedHashMap<String, GetNextNArrivalsResponse>) obj;
            if (responseArrivals != null && responseArrivals.size() > 0) {
                favArrivalData(responseArrivals);
            } else {
                sendFavArrivalQuery(favModelList);
            }

        } else {
            sendFavArrivalQuery(favModelList);
        }

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    private void favArrivalData(LinkedHashMap<String, GetNextNArrivalsResponse> responseArrivals) {
        // Set before the loop so onResume keeps polling even if none of the keys match.
        canSend = true;
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).startUpdateProcess(FavouritesFragment.class.getName());
        }
        GetNextNArrivalsResponse arrival = null;
        FavouritesModel selectedFav = null;
        Set<String> favIds = responseArrivals.keySet();
        for (String favKey : favIds) {
            // Keys that are empty or not in favorites are skipped, and a favourite with no
            // arrivals keeps its previous timings.
            if (favKey == null || favKey.isEmpty() || !favorites.containsKey(favKey)) {
                continue;
            }

            selectedFav = favorites.get(favKey);
            arrival = responseArrivals.get(favKey);

            if (arrival != null && arrival.getRouteArrivals() != null && !arrival.getRouteArrivals().isEmpty()) {
                // The arrival map is flattened to a list of display strings by
                // Utilities.convertTreeMapToArrayList.
                ArrayList<String> timingsList = Utilities.convertTreeMapToArrayList(arrival.getRouteArrivals());
                selectedFav.setStrTimings(timingsList);
                selectedFav.setTripIdList(arrival.getTripDetails());
                selectedFav.setBusList(arrival.getBusList());
            }
        }
        // The favourites were changed in place, so only a redraw is needed.
        mFavouritesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mFavouritesListAdapter != null) {
            mFavouritesListAdapter.notifyDataSetChanged();
        }
        if (canSend) {
            MLog.d("", "can send arrival request " + canSend);
            retreiveNextArrivals(favModelList);
        }
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setUpdateDataReminder(this);
        }
    }


    /**
     * Builds a map with each favourite key set to 0; for keys "a" and "b" it gives {a=0, b=0}.
     * Null or empty input returns null.
     */
    private HashMap<String, Integer> iterateFavouritesResponseKeys(LinkedHashMap<String, FavouritesModel> favList) {

        HashMap<String, Integer> result = null;
        if (favList != null && !favList.isEmpty()) {
            result = new HashMap<String, Integer>();
            Set<String> favListKeys = favList.keySet();
            Iterator<String> iterateFavListKeys = favListKeys.iterator();
            while (iterateFavListKeys.hasNext()) {
                String keyArr = iterateFavListKeys.next();
                result.put(keyArr, 0);
            }
        }

        return result;
    }

    private void updateRouteListAdapterWithDBContents(ArrayList<FavouritesModel> routeResults, HashMap<String, Integer> mRoutesExceptionList) {

        // The adapter is created only once; later calls leave the existing adapter and its
        // invalid-route map untouched. Creation also needs the fragment to be attached.
        if (mFavouritesListAdapter == null && routeResults != null) {
            if (getActivity() != null) {
                mFavouritesListAdapter = new FavouritesAdapter(getActivity(), routeResults, mRoutesExceptionList);
            }
            if (mFavouritesListAdapter != null) {
                mFavouritesListAdapter.setActivity(getActivity());
                mFavouritesListAdapter.setFavData(favResultList);
                mFavouritesListAdapter.setListView(mFavouritesListview);
                mFavouritesListview.setAdapter(mFavouritesListAdapter);
            }
        }

    }

    @Override
    public void updateData(int code) {
        if (Constants.FAVOURITE_LEVEL == code) {
            // Arrivals are re-requested only when checkTag accepts this fragment's class name. The
            // update process is restarted for any FAVOURITE_LEVEL code while attached.
            if (getActivity() != null && ((MenuActivity) getActivity()).checkTag(FavouritesFragment.class.getName())) {
                retreiveNextArrivals(favModelList);
            }

            if (getActivity() != null) {
                ((MenuActivity) getActivity()).startUpdateProcess(FavouritesFragment.class.getName());
            }
        }
    }

    @Override
    public void onLanguageChanged(boolean languageChanged) {
        // Refreshes the empty-state text in the current locale, and redraws the rows so the
        // adapter can re-read its strings.
        noDataLb.setText(getString(R.string.no_fav_found));
        if (mFavouritesListAdapter != null) {
            mFavouritesListAdapter.notifyDataSetChanged();
        }
    }
}

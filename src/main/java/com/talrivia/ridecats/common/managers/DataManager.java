/*
 * Acts as one shared entry point between the screens and three SQLite helpers: the main transit
 * database, a temporary copy used while a new database is swapped in, and a user database for
 * favourites, audit versions and feedback. Each public method gets the helper it needs lazily,
 * passes on values from a RequestInfo where-clause map or a model, and turns returned cursors into
 * model lists or maps. Some results are also serialized to JSON with Jackson and written to
 * Preferences. Later readers can then use the stops, feedback routes and feedback criteria without
 * a query. Location methods keep a GPSTracker and store either its coordinates or fixed defaults
 * in Preferences. Swapping databases runs through the temp helper: the temp file is created and
 * checked, the main file is deleted and the temp file renamed, and the result is checked through
 * the main helper.
 */
package com.talrivia.ridecats.common.managers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.sqlite.ExistingDBHelper;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.TempDBHelper;
import com.talrivia.ridecats.common.sqlite.UserDBHelper;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.responsemodel.FeedbackCriteriaData;
import com.talrivia.ridecats.responsemodel.FeedbackResponse;
import com.talrivia.ridecats.responsemodel.FeedbackRouteResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.responsemodel.RouteStopShapeResponse;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;
import com.talrivia.ridecats.widgets.GPSTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class DataManager {

    /**
     * Helper for the main transit database, filled lazily by getAppDBHelper and kept even after
     * its file is deleted and replaced.
     */
    private ExistingDBHelper mExistingOpenHelper = null;
    /**
     * Helper for the temporary database, filled lazily by getTempDBHelper.
     */
    private TempDBHelper mTempOpenHelper = null;
    /**
     * Shared instance created by the first getDataManagerInstance call.
     */
    private static DataManager mDataMgr = null;
    private UserDBHelper mUserDBHelper = null;
    /**
     * Scratch list reused by the two database checks; only whether it is null or empty matters to
     * them.
     */
    private ArrayList<String> mResultData = new ArrayList<String>();
    /**
     * Stays null until the first location request; once set, setUserCurrentLatLng no longer
     * rebuilds it.
     */
    private GPSTracker gpsTracker;
    /**
     * Context recorded by the private constructor and used for the Preferences writes and the
     * database import check.
     */
    private Context ctxt;
    /**
     * Fallback coordinate pair stored when GPS gives "0.0" for both axes or location permission is
     * denied.
     */
    private static final String defaultLat = "35.2239809";
    private static final String defaultLng = "-80.8459132";
    /**
     * Cache replaced by getAllRoutesForFeedback; it starts as an empty list, so
     * getAllRoutesDataFromDM returns an empty list until the first fetch.
     */
    private ArrayList<FeedbackRouteResponse> feedbackRoutesList = new ArrayList<FeedbackRouteResponse>();

    /**
     * Leaves ctxt unset; only the private constructor records a context.
     */
    public DataManager(){

    }

    private DataManager(Context mContext){
        this.ctxt = mContext;
    }


    /**
     * Builds the shared instance on the first call with the given context. Later calls ignore
     * their argument and return the same object, so ctxt keeps the first caller's context.
     */
    public static DataManager getDataManagerInstance(Context ctxt){
        if(mDataMgr == null){
            mDataMgr = new DataManager(ctxt);
        }
        return mDataMgr ;
    }

    /**
     * Returns the cached list without a query; it holds whatever the last getAllRoutesForFeedback
     * call stored.
     */
    public ArrayList<FeedbackRouteResponse> getAllRoutesDataFromDM(){
        return feedbackRoutesList;
    }

    /**
     * Built from the application context rather than a caller's, and cached in the field so every
     * method reuses the same helper.
     */
    private ExistingDBHelper getAppDBHelper(){
        if(mExistingOpenHelper == null)
            mExistingOpenHelper = ExistingDBHelper.getInstance(RideCatsApplication.getAppCtxt());
        return mExistingOpenHelper;
    }

    private TempDBHelper getTempDBHelper(){
        if(mTempOpenHelper == null)
            mTempOpenHelper = TempDBHelper.getInstance(RideCatsApplication.getAppCtxt());
        return mTempOpenHelper;
    }


    /**
     * Reports whether the main database file is already present, using the lazily created helper.
     */
    public boolean isDBExists(){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.checkIfDBAlreadyExists();
    }

    /**
     * Creates the main database under this file name and then opens it, so later queries through
     * the helper find it open.
     */
    public void createRideCATSDB(){
        mExistingOpenHelper = getAppDBHelper();
        mExistingOpenHelper.createDataBase("RideCATS.db");
        mExistingOpenHelper.openDataBase();
    }

    /**
     * Same create-then-open sequence as createRideCATSDB, but for the temporary database file.
     */
    public void createRideCATSTempDB(){
        Log.v("Tag "," createRideCATSTempDB ");
        mTempOpenHelper = getTempDBHelper();
        mTempOpenHelper.createDataBase("RideCATS_temp.db");
        mTempOpenHelper.openDataBase();
    }

    /**
     * Treats the temp database as usable only when reading route details returns at least one
     * entry; null or empty gives false.
     */
    public boolean checkTempDBWorkingOrNot(){
        mTempOpenHelper = getTempDBHelper();
        mResultData = mTempOpenHelper.retreiveRouteDetails();

        return  (mResultData != null && mResultData.size() > 0);
    }

    //Return closest stops list
    public ClosestStopsResponse[] retreiveClosestStopsList(){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.calculateDistanceOfTheStops();
    }

    /**
     * Reads three where-clause values and parses arrivalCount and routeType with Integer.parseInt,
     * so a missing or non-numeric value throws NumberFormatException before any query. For
     * example, stop_id "S1", arrivalCount "3" and routeType "1" become getStopRoutes("S1", 3, 1).
     */
    public LinkedHashMap<String, RoutesItem> retreiveRoutesForSelectedStop(RequestInfo reqInfo){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.getStopRoutes(reqInfo.getWhereClauseValues().get("stop_id"),
                Integer.parseInt(reqInfo.getWhereClauseValues().get("arrivalCount")),
                Integer.parseInt(reqInfo.getWhereClauseValues().get("routeType")));
    }

    /**
     * Calls a different getStopRoutes overload, with route_id, the parsed routeType and
     * trip_headsign, which returns a stop-and-shape response rather than a routes map.
     */
    public RouteStopShapeResponse fetchPreviewStopsForRoute(RequestInfo reqInfo){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.getStopRoutes(reqInfo.getWhereClauseValues().get("route_id"),
                Integer.parseInt(reqInfo.getWhereClauseValues().get("routeType")),
                reqInfo.getWhereClauseValues().get("trip_headsign"));
    }

    /**
     * Only trip_id is taken from the where-clause map.
     */
    public LinkedHashMap<String,LinkedHashMap> fetchStopsForLiveTracking(RequestInfo reqInfo){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.getStopsForLiveTracking(reqInfo.getWhereClauseValues().get("trip_id"));
    }

    /**
     * trip_id comes from the map, but routeType is passed in as a separate argument rather than
     * read from it.
     */
    public LinkedHashMap<String,GetNextStopByBusNumResponse> fetchDataForLiveTracking(RequestInfo reqInfo,int routeType){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.getDataForLiveTracking(reqInfo.getWhereClauseValues().get("trip_id"),routeType);
    }

    /**
     * Favourite arrivals are selected by three string keys from the map (route, stop and
     * headsign), passed unparsed.
     */
    public LinkedHashMap<String,GetNextNArrivalsResponse> fetchFavArrivals(RequestInfo requestInfo){
        mExistingOpenHelper = getAppDBHelper();
        return mExistingOpenHelper.getFavouritesArrivals(requestInfo.getWhereClauseValues().get("route_id"),
                requestInfo.getWhereClauseValues().get("stop_id"),
                requestInfo.getWhereClauseValues().get("trip_headsign"));
    }

    /**
     * Order matters here. The main database is closed and deleted before the temp helper renames
     * its file, and the temp helper is closed last. The existing helper object is kept and its
     * next query opens the renamed file.
     */
    public void deleteRideCATSdbAndRenameTempDB(){
        Log.v("Tag "," deleteRideCATSdbAndRenameTempDB ");
        mExistingOpenHelper = getAppDBHelper();
        // The main helper is closed before its file is deleted, and only after that is the temp
        // file renamed.
        mExistingOpenHelper.close();
        mExistingOpenHelper.deleteDB();
        Log.v("Tag "," deleteRideCATSdbAndRenameTempDB 1");
        mTempOpenHelper = getTempDBHelper();
        Log.v("Tag "," deleteRideCATSdbAndRenameTempDB 2");
        mTempOpenHelper.renameDatabase();
        Log.v("Tag "," deleteRideCATSdbAndRenameTempDB 3");
        mTempOpenHelper.close();
    }

    /**
     * Opens the main helper again after the swap and reads stop info from it; returns true only
     * when at least one entry comes back.
     */
    public boolean checkIfRenamedDBisworking(){
        Log.v("Tag "," checkIfRenamedDBisworking ");
        mExistingOpenHelper = getAppDBHelper();
        mExistingOpenHelper.openDataBase();
        mResultData = mExistingOpenHelper.retreiveStopInfo();
        return  (mResultData != null && mResultData.size() > 0);
    }

    /**
     * Opens the user database once, when the helper is first created; later calls return the
     * cached helper without reopening.
     */
    private UserDBHelper getUsersDBHelper(){
        if(mUserDBHelper == null) {
            mUserDBHelper = UserDBHelper.getInstance(RideCatsApplication.getAppCtxt());
            mUserDBHelper.getReadableDatabase();
        }
        return  mUserDBHelper;
    }

    /**
     * Maps each cursor row by column position: 0 stop id, 1 route id, 2 direction, 3 route name, 4
     * stop name, 5 and 6 latitude and longitude, 7 route type as int. A null cursor or no rows
     * gives an empty list rather than null. The cursor is closed once its rows are read.
     */
    public  ArrayList<FavouritesModel> retreiveFavouritesList(FavouritesModel favModel){
        mUserDBHelper = getUsersDBHelper();
        Cursor favCursor = mUserDBHelper.retreiveFavouritesList(favModel);
        FavouritesModel favouriteResponse;
        ArrayList<FavouritesModel> favouriteResponseList = new ArrayList<FavouritesModel>();
        if(favCursor!= null){
            if (favCursor.moveToFirst()) {
                do {
                    favouriteResponse = new FavouritesModel();
                    favouriteResponse.setStrStopId(favCursor.getString(0));
                    favouriteResponse.setStrRouteId(favCursor.getString(1));
                    favouriteResponse.setStrDirection(favCursor.getString(2));
                    favouriteResponse.setStrRouteName(favCursor.getString(3));
                    favouriteResponse.setStrStopName(favCursor.getString(4));
                    favouriteResponse.setStrStopLatitude(favCursor.getString(5));
                    favouriteResponse.setStrStopLongitude(favCursor.getString(6));
                    favouriteResponse.setRouteType(favCursor.getInt(7));
                    favouriteResponseList.add(favouriteResponse);

                } while(favCursor.moveToNext());
            }
            favCursor.close();
        }
        return favouriteResponseList;
    }


    /*
    Fetch list of Favourites using Linkedhashmap, keyed by stop-route-direction
     */
    public LinkedHashMap<String,FavouritesModel> fetchMyFavourites(FavouritesModel favModel){
        // Unlike retreiveFavouritesList, this returns null when the cursor is null or has no rows,
        // because the map is only created on the first row. Callers must check for null.
        mUserDBHelper = getUsersDBHelper();
        Cursor favCursor = mUserDBHelper.retreiveFavouritesList(favModel);
        FavouritesModel favouriteResponse;
        LinkedHashMap<String,FavouritesModel> favourites = null;


        if(favCursor!= null){
            if (favCursor.moveToFirst()) {
                do {
                    favouriteResponse = new FavouritesModel();
                    favouriteResponse.setStrStopId(favCursor.getString(0));
                    favouriteResponse.setStrRouteId(favCursor.getString(1));
                    favouriteResponse.setStrDirection(favCursor.getString(2));
                    favouriteResponse.setStrRouteName(favCursor.getString(3));
                    favouriteResponse.setStrStopName(favCursor.getString(4));
                    favouriteResponse.setStrStopLatitude(favCursor.getString(5));
                    favouriteResponse.setStrStopLongitude(favCursor.getString(6));
                    favouriteResponse.setRouteType(favCursor.getInt(7));
                      if(favourites == null)
                        favourites = new LinkedHashMap<>();//Create New only if its necessary, Not needed always
                    // The key is stop id, route id and direction, each trimmed and lower-cased and
                    // joined by hyphens: " 12 ", "R5", "Inbound" gives "12-r5-inbound". A later
                    // row with the same key replaces the earlier value but keeps the first
                    // insertion position.
                    favourites.put(favCursor.getString(0).trim().toLowerCase()+"-"+favCursor.getString(1).trim().toLowerCase()+"-"+favCursor.getString(2).trim().toLowerCase(),favouriteResponse);
                } while(favCursor.moveToNext());
            }
            favCursor.close();
        }

        return favourites;
    }

    /*
 Fetch route level list of Favourites using Linkedhashmap, keyed by stop-route-direction
  */
    public LinkedHashMap<String,FavouritesModel> fetchMyFavouritesForRoutes(FavouritesModel favModel){
        // Route-level variant built from its own query. It fills only stop id, route id,
        // direction, route name and route type, leaving stop name and coordinates unset, and still
        // reads the type from column 7.
        mUserDBHelper = getUsersDBHelper();
        Cursor favCursor = mUserDBHelper.retreiveFavouritesListForRouteLevel(favModel);
        FavouritesModel favouriteResponse;
        LinkedHashMap<String,FavouritesModel> favourites = null;


        if(favCursor!= null){
            if (favCursor.moveToFirst()) {
                do {
                    favouriteResponse = new FavouritesModel();
                    favouriteResponse.setStrStopId(favCursor.getString(0));
                    favouriteResponse.setStrRouteId(favCursor.getString(1));
                    favouriteResponse.setStrDirection(favCursor.getString(2));
                    favouriteResponse.setStrRouteName(favCursor.getString(3));
                    favouriteResponse.setRouteType(favCursor.getInt(7));
                       if(favourites == null)
                        favourites = new LinkedHashMap<>();//Create New only if its necessary, Not needed always
                    // Same key scheme as fetchMyFavourites; with no rows the method returns null.
                    favourites.put(favCursor.getString(0).trim().toLowerCase()+"-"+favCursor.getString(1).trim().toLowerCase()+"-"+favCursor.getString(2).trim().toLowerCase(),favouriteResponse);
                } while(favCursor.moveToNext());
            }
            favCursor.close();
        }

        return favourites;
    }


    /**
     * Loads every stop from the main database and writes it as JSON to Preferences before
     * returning the same array.
     */
    public ClosestStopsResponse[] fetchAllStopsForAllLocations(RequestInfo reqInfo){
        MLog.v(" ServiceDownload db ", " fetchAllStopsForAllLocations");
        mExistingOpenHelper = getAppDBHelper();
        ClosestStopsResponse[] closestStopsResponses = mExistingOpenHelper.getAllStopsForAllLocations();
        // The stored JSON is replaced only when at least one stop comes back.
        parseAndStoreStopsData(closestStopsResponses);
        return closestStopsResponses;
    }

    public long insertIntoFavourites(FavouritesModel favModel){
        long status = 0;
        mUserDBHelper =  getUsersDBHelper();
        // Returns the helper's insert status unchanged; the 0 set above is always overwritten.
        status = mUserDBHelper.insertIntoFavourite(favModel);
        return status;
    }

    public long deleteFavourites(FavouritesModel favRequest){
        long status = 0;
        mUserDBHelper =  getUsersDBHelper();
        // Returns the helper's delete status unchanged.
        status = mUserDBHelper.deleteFavourite(favRequest);
        return status;
    }


    public HashMap<String,Integer> getInvalidRoutesOfTheDay(RequestInfo reqInfo){
        mExistingOpenHelper = getAppDBHelper();
        // Passes the whole where-clause map to the helper, unlike the other query methods, which
        // pick out single keys.
        return mExistingOpenHelper.getInvalidRoutesOfTheDay(reqInfo.getWhereClauseValues());
    }

    public void initLocationServices(Context context){
        // Builds a new tracker on each call; its coordinates are strings, compared below against
        // "0.0".
        gpsTracker = new GPSTracker(context);
        // Only when both coordinates equal "0.0" (case ignored) is the default pair stored; a
        // single zero axis still stores the tracker's values.
        if((gpsTracker.getLatitude().equalsIgnoreCase("0.0"))&&(gpsTracker.getLongitude().equalsIgnoreCase("0.0"))){
            Preferences.setCurrentLatitude(context.getApplicationContext(), defaultLat);//Given default latitude
            Preferences.setCurrentLongitude(context.getApplicationContext(), defaultLng);//Given default longitude
        }
        else{
            Preferences.setCurrentLatitude(context.getApplicationContext(), gpsTracker.getLatitude());
            Preferences.setCurrentLongitude(context.getApplicationContext(), gpsTracker.getLongitude());
        }
    }

    public void setUserCurrentLatLng(Context mContext){
        // Only the first call builds the tracker and stores a location. Later calls do nothing, so
        // the stored pair stays as first read until isLocationServicesReady or
        // initLocationServices runs again.
        if(gpsTracker==null){
            initLocationServices(mContext);
        }
    }

    //TO be called when permission is Not Granted by the user
    public void locationPermissionDenied(Context mContext){
        // Stores the same default pair as the "0.0" fallback and leaves gpsTracker untouched.
        Preferences.setCurrentLatitude(mContext.getApplicationContext(), defaultLat);//Given default latitude
        Preferences.setCurrentLongitude(mContext.getApplicationContext(), defaultLng);//Given default longitude
    }

    // Stores the current (or default) location and reports whether a location can be obtained
    public boolean isLocationServicesReady(Context mContext) {
        // With no tracker yet, initLocationServices does the storing. Otherwise the existing
        // tracker's coordinates are stored again under the same "0.0" rule.
        if(gpsTracker==null){
            initLocationServices(mContext);
        }
        else if((gpsTracker.getLatitude().equalsIgnoreCase("0.0"))&&(gpsTracker.getLongitude().equalsIgnoreCase("0.0"))){
            Preferences.setCurrentLatitude(mContext.getApplicationContext(), defaultLat);//Given default latitude
            Preferences.setCurrentLongitude(mContext.getApplicationContext(), defaultLng);//Given default longitude
        }
        else{
            Preferences.setCurrentLatitude(mContext.getApplicationContext(), gpsTracker.getLatitude());
            Preferences.setCurrentLongitude(mContext.getApplicationContext(), gpsTracker.getLongitude());
        }

        // The result comes only from canGetLocation, separate from which pair was stored, so it
        // can be false while the defaults are saved.
        return gpsTracker.canGetLocation();
    }

    public void insertIntoAuditTable(VersionInfoResponse versionInfoResponses){
        mUserDBHelper =  getUsersDBHelper();
        mUserDBHelper.insertIntoAuditTable(versionInfoResponses);
    }

    public HashMap<String,String> getLatestVesrionInfoFromDB(){
        //fetch from db if the DB exists
        if(Utilities.isDBFileExist()&&Preferences.getDBImportedStatus(ctxt))
            getAllRoutesForFeedback();

        mUserDBHelper =  getUsersDBHelper();
        // The returned version map comes from the audit table in the user database, not from the
        // main database.
        return mUserDBHelper.fetchLatestVersionInfoFromAuditTable();
    }

    public int insertIntoFeedbackTable(FeedbackResponse feedbackResponse){
        mUserDBHelper =  getUsersDBHelper();
        return mUserDBHelper.insertIntoFeedbackTable(feedbackResponse);
    }


    public ArrayList<FeedbackRouteResponse> getAllRoutesForFeedback(){
        mExistingOpenHelper = getAppDBHelper();
        // The cache is replaced by the helper's result even when that result is empty; only the
        // Preferences copy is skipped in that case.
        feedbackRoutesList = mExistingOpenHelper.fetchAllRoutesForFeedback();
        parseAndStoreRoutesInSP(feedbackRoutesList);
        return feedbackRoutesList;
    }

    public long insertFeedbackLocallyWhenOffline( FeedbackSubmissionRequest feedbackSubmissionRequest){
        mUserDBHelper =  getUsersDBHelper();
        return mUserDBHelper.insertFeedbackLocallyWhenOffline(feedbackSubmissionRequest);
    }

    public ArrayList<FeedbackSubmissionRequest>fetchAllLocallyStoredFeedbackToSubmit(){
        ArrayList<FeedbackSubmissionRequest> feedbackSubmissionRequests = new ArrayList<FeedbackSubmissionRequest>();
        mUserDBHelper =  getUsersDBHelper();
        // A null cursor or no rows gives an empty list.
        Cursor feedbackCursor = mUserDBHelper.fetchFeedbackFromLocalStorage();
        if(feedbackCursor!= null){
            if (feedbackCursor.moveToFirst()) {
                do {
                    FeedbackSubmissionRequest feedbackSubmissionRequest = new FeedbackSubmissionRequest();
                    // Columns are read by name rather than position, so their order in the local
                    // feedback table does not matter; date is read as a long.
                    feedbackSubmissionRequest.setFeedbackReqType(feedbackCursor.getString(feedbackCursor.getColumnIndex("feedbackType")));
                    Log.v(" Datamanager ","fetchAllLocallyStoredFeedbackToSubmit"+feedbackCursor.getString(feedbackCursor.getColumnIndex("feedbackType")));
                    feedbackSubmissionRequest.setSelectedRoute(feedbackCursor.getString(feedbackCursor.getColumnIndex("selectedRoute")));
                    feedbackSubmissionRequest.setComment(feedbackCursor.getString(feedbackCursor.getColumnIndex("comments")));
                    feedbackSubmissionRequest.setCategory(feedbackCursor.getString(feedbackCursor.getColumnIndex("requestType")));
                    feedbackSubmissionRequest.setSubject(feedbackCursor.getString(feedbackCursor.getColumnIndex("subject")));
                    feedbackSubmissionRequest.setDateTime(feedbackCursor.getLong(feedbackCursor.getColumnIndex("date")));
                    feedbackSubmissionRequests.add(feedbackSubmissionRequest);
                } while(feedbackCursor.moveToNext());
            }
            feedbackCursor.close();
        }
        return feedbackSubmissionRequests;
    }


    public void deleteLocallySavedFeedbackAFterSubmission(FeedbackSubmissionRequest feedbackSubmissionRequest){
        mUserDBHelper =  getUsersDBHelper();
        // Passes the whole submitted request to the helper, which decides which stored row it
        // removes.
        mUserDBHelper.deleteFromLocalFeedbackAfterSubmission(feedbackSubmissionRequest);
    }


    /*****************Data Shared Preferences***************************************************************/

    private void saveStopListPreferences(String stopListJson){
        // Logs the full JSON and stores it through ctxt under the all-stops Preferences entry.
        Log.v(" Stoplist json  ", "saveStopListPreferences"+stopListJson);
        Preferences.setJsonAllStopsList(ctxt,stopListJson);
    }
    private void saveRoutesListPreferences(String routesListForFeedback){
        // Stores the routes JSON through ctxt under the feedback routes Preferences entry.
        Preferences.setJsonAllRoutesListForFeedback(ctxt, routesListForFeedback);
    }

    //Parse and store methods to store items as JSON into SharedPreferences

    private String parseAndStoreStopsData(ClosestStopsResponse[] responseArray){

        // Only a non-empty array is converted and saved; with no stops nothing is written and null
        // is returned.
        String stopListJson = null;
        Log.v("Tag "," parseAndStoreStopsData "+responseArray.length);
        if(responseArray.length>0) {
            stopListJson = convertArrayOfObjectToJsonString(responseArray);
            Log.v(" SplashScreen ", "" + stopListJson);
            saveStopListPreferences(stopListJson);
        }
        return stopListJson;
    }

    private String parseAndStoreRoutesInSP(ArrayList<FeedbackRouteResponse> feedbackRouteResponseArrayList){

        String feedbackRouteListJson = null;

        // Skips both null and empty lists, so a stored value from an earlier fetch survives a
        // fetch that finds no routes.
        if(feedbackRouteResponseArrayList!=null&&(!feedbackRouteResponseArrayList.isEmpty())) {
            feedbackRouteListJson = convertArrayListOfObjectToJsonString(feedbackRouteResponseArrayList);
            Log.v(" SplashScreen ", "" + feedbackRouteListJson);
            saveRoutesListPreferences(feedbackRouteListJson);
        }
        return feedbackRouteListJson;
    }


    private String convertArrayOfObjectToJsonString(ClosestStopsResponse[] responseList){
        String output = null;
        // Uses a fresh Jackson ObjectMapper per call; an IOException is caught and the method then
        // returns null instead of throwing.
        ObjectMapper mapper = new ObjectMapper();
        try {
            output =  mapper.writeValueAsString(responseList);
        }catch (IOException e) {
        }
        return output;
    }

    private String convertArrayListOfObjectToJsonString(ArrayList<FeedbackRouteResponse> responseList){
        String output = null;
        // Same serialization as convertArrayOfObjectToJsonString, applied to the feedback route
        // list; on IOException it returns null.
        ObjectMapper mapper = new ObjectMapper();
        try {
            output =  mapper.writeValueAsString(responseList);
        }catch (IOException e) {
        }
        return output;
    }

     /*
    Saves Feedback criteria in SharedPreferences based on Language Level
     */
    public void getFeedbackFromLocalStorageBasedLanguage(final String lanuage) {
        // Builds criteria objects from the code, desc and type columns of this language's rows,
        // then stores them as JSON under that language. Nothing is returned; the Preferences write
        // is the method's only result.
        mUserDBHelper =  getUsersDBHelper();
        FeedbackCriteriaData feedbackCriteriaData;
        ArrayList<FeedbackCriteriaData> feedbackCriteria = new ArrayList<FeedbackCriteriaData>();
        Cursor feedbackOnLanguage = mUserDBHelper.fetchFeedbackFromLocalStorageBasedOnLanguage(lanuage);
        if(feedbackOnLanguage!= null){
            if (feedbackOnLanguage.moveToFirst()) {
                do {
                    feedbackCriteriaData  = new FeedbackCriteriaData();
                    feedbackCriteriaData.setCode(feedbackOnLanguage.getString(feedbackOnLanguage.getColumnIndex("code")));
                    feedbackCriteriaData.setDesc(feedbackOnLanguage.getString(feedbackOnLanguage.getColumnIndex("desc")));
                    feedbackCriteriaData.setType(feedbackOnLanguage.getString(feedbackOnLanguage.getColumnIndex("type")));
                    feedbackCriteria.add(feedbackCriteriaData);
                } while(feedbackOnLanguage.moveToNext());
            }
            feedbackOnLanguage.close();
        }
        parseAndStoreFeedbackInSP(feedbackCriteria,lanuage);
    }


    private String parseAndStoreFeedbackInSP(ArrayList<FeedbackCriteriaData> feedbackCriteriaList,String language){
        String feedbackCriteriaListJson = null;
        // Criteria are stored per language, so languages do not overwrite each other. An empty
        // result writes nothing and keeps any earlier value for that language.
        if(feedbackCriteriaList!=null&&(!feedbackCriteriaList.isEmpty())) {
            feedbackCriteriaListJson = convertArrayListOfFeedbackToJsonString(feedbackCriteriaList);
            Log.v(" SplashScreen ", "" + feedbackCriteriaListJson);
            Preferences.setLanguageLevelFeedback(ctxt, language, feedbackCriteriaListJson);
        }
        return feedbackCriteriaListJson;
    }


    private String convertArrayListOfFeedbackToJsonString(ArrayList<FeedbackCriteriaData> responseList){
        String output = null;
        // Same ObjectMapper pattern as the other converters; a serialization failure yields null.
        ObjectMapper mapper = new ObjectMapper();
        try {
            output =  mapper.writeValueAsString(responseList);
        }catch (IOException e) {
        }
        return output;
    }

}

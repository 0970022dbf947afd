/*
 * Runs one local database request off the main thread and hands its result back on the main
 * thread. The RequestInfo given to the constructor carries an action code, and doInBackground uses
 * that code to pick which DataManager method to call. Actions whose call takes a model read it
 * from a payload set through setCommonReqObjectForUserDB, which must happen before execute. The
 * value returned goes to onPostExecute, which passes it, with the same action code, to the
 * listener in the RequestInfo; the arguments given to execute are never read.
 */
package com.talrivia.ridecats.common.sqlite;

import android.os.AsyncTask;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.responsemodel.FeedbackResponse;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;

/**
 * AsynchronousDBSender is used to handle and de-congest the main thread.
 */
public class AsynchronousDBSender extends AsyncTask<Object, Void, Object> {

    private RequestInfo requestInfo;
    /**
     * Payload for the actions that take a model, cast in doInBackground to
     * FeedbackSubmissionRequest, FavouritesModel, VersionInfoResponse or FeedbackResponse
     * according to the action; a value of another type throws ClassCastException on the background
     * thread, while null passes the cast and goes on to DataManager.
     */
    private Object commonReqObjectForUserDB;

    public AsynchronousDBSender(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void setCommonReqObjectForUserDB(Object commonReqObjectForUserDB) {
        this.commonReqObjectForUserDB = commonReqObjectForUserDB;
    }

    /**
     * @param params The parameters of the task.
     * @return - response object.
     */
    @Override
    protected Object doInBackground(Object... params) {
        // Stays null for an action code with no case, such as the bus and tramp rail static-data
        // codes in DBConstants, and for the audit insert, whose return value is not kept; the
        // listener is still called with null.
        Object dbResObj = null;

        DataManager dataManager = DataManager.getDataManagerInstance(requestInfo.getCtxt());

        switch (requestInfo.getActionToPerform()) {

            case DBConstants.SAVE_FEEDBACK_LOCALLY:
                dbResObj = dataManager.insertFeedbackLocallyWhenOffline((FeedbackSubmissionRequest) commonReqObjectForUserDB);
                break;
            case DBConstants.GET_ALL_ROUTES_FOR_FEEDBACK:
                dbResObj = dataManager.getAllRoutesForFeedback();
                break;
            case DBConstants.GET_ALL_STOPSLIST_FOR_ALL_LOCATIONS_DATA:
                // These calls take the whole RequestInfo rather than the payload field, so for
                // them commonReqObjectForUserDB is not used.
                dbResObj = dataManager.fetchAllStopsForAllLocations(requestInfo);
                break;
            case DBConstants.GET_INVALID_ROUTES_OF_THE_DAY:
                dbResObj = dataManager.getInvalidRoutesOfTheDay(requestInfo);
                break;
            case DBConstants.USERS_GET_ROUTELEVEL_FAVOURITES_DATA:
                dbResObj = dataManager.fetchMyFavouritesForRoutes((FavouritesModel) commonReqObjectForUserDB);
                break;
            case DBConstants.USERS_INSERT_FAVOURITES_DATA:
                dbResObj = dataManager.insertIntoFavourites((FavouritesModel) commonReqObjectForUserDB);
                break;
            case DBConstants.USERS_DELETE_FAVOURITES_DATA:
                dbResObj = dataManager.deleteFavourites((FavouritesModel) commonReqObjectForUserDB);
                break;
            case DBConstants.GET_FAV_ARRIVAL:
                dbResObj = dataManager.fetchFavArrivals(requestInfo);
                break;
            case DBConstants.USERS_GET_FAVOURITES_DATA:
                dbResObj = dataManager.fetchMyFavourites((FavouritesModel) commonReqObjectForUserDB);
                break;
            case DBConstants.GET_LIVE_TRACKING_DATA_FOR_BUS:
                // Bus and rail live tracking share one DataManager method and differ only in the
                // route type passed, 3 for bus and 2 for rail.
                dbResObj = dataManager.fetchDataForLiveTracking(requestInfo, DBConstants.BUS_ROUTE_TYPE);
                break;
            case DBConstants.GET_LIVE_TRACKING_DATA_FOR_RAIL:
                dbResObj = dataManager.fetchDataForLiveTracking(requestInfo, DBConstants.RAIL_ROUTE_TYPE);
                break;
            case DBConstants.GET_LIVE_TRACKING_STOPS:
                dbResObj = dataManager.fetchStopsForLiveTracking(requestInfo);
                break;
            case DBConstants.GET_ROUTE_PREVIEW_STATIC_DATA:
                dbResObj = dataManager.fetchPreviewStopsForRoute(requestInfo);
                break;
            case DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA:
                dbResObj = dataManager.retreiveRoutesForSelectedStop(requestInfo);
                break;
            case DBConstants.GET_STOP_LEVEL_RAIL_STATIC_DATA:
                dbResObj = dataManager.retreiveClosestStopsList();
                break;
            case DBConstants.GET_LATEST_VERSIONIFO:
                dbResObj = dataManager.getLatestVesrionInfoFromDB();
                break;

            case DBConstants.USERS_INSERT_AUDIT_TABLE_DATA:
                dataManager.insertIntoAuditTable((VersionInfoResponse) commonReqObjectForUserDB);
                break;
            case DBConstants.USERS_INSERT_FEEDBACK_TABLE:
                dbResObj = dataManager.insertIntoFeedbackTable((FeedbackResponse) commonReqObjectForUserDB);
                break;
            case DBConstants.GET_ALL_LOCALLY_STORED_FEEDBACK:
                dbResObj = dataManager.fetchAllLocallyStoredFeedbackToSubmit();
                break;
            // Code 7 has no named constant in DBConstants; it calls createRideCATSDB and returns
            // the fixed string "db created", so the listener gets a non-null result for it.
            case 7:
                //create db
                dataManager.createRideCATSDB();
                dbResObj = "db created";
                break;
            default:
                break;
        }
        return dbResObj;
    }

    /**
     * Handles the data after the DB response returns.
     *
     * @param response receives a response object.
     */
    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        // AsyncTask runs this on the main thread; passing the action code back lets one listener
        // serve several requests and tell their results apart. A RequestInfo without a listener
        // makes this call throw NullPointerException.
        requestInfo.getResponseListener().onDBReceived(response, requestInfo.getActionToPerform());
    }
}

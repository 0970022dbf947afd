/*
 * Runs one of three read queries against the local database on the worker thread and returns the
 * result through the caller's ResultReceiver. The "actionToPerform" extra selects closest stops,
 * routes for a stop, or favourite arrivals. The latter two take a RequestInfo built from the stop,
 * route and headsign extras. Every path, whether success or exception, sends
 * SERVICE_ROUTE_DB_QUERY with the action echoed, so the receiver can tell which query answered.
 */
package com.talrivia.ridecats.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.DBConstants;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.StorageContants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 *  */
public class LocalDbService extends IntentService {

	int requestType;
	String stopId;
	String routeId;
	String direction;
	ResultReceiver receiver;
	
	public LocalDbService() {
		super(LocalDbService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MLog.d("", "before Service execution !!!!!!!!!!!!");
		// A receiver extra is required; both the success and error paths call it without a null
		// check.
		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		requestType = intent.getIntExtra("actionToPerform", 0);
		stopId  = intent.getStringExtra("stop_id");
		routeId = intent.getStringExtra("route_id");
		direction = intent.getStringExtra("trip_headsign");

		DataManager dataManager = new DataManager();
		try
		{
			Object resObj = null;
			// An unrecognised type leaves resObj null, and the bundle is still sent with a null
			// object.
			switch(requestType)
			{
			case DBConstants.GET_STOP_LEVEL_RAIL_STATIC_DATA: // closest stops
				resObj = dataManager.retreiveClosestStopsList();
				break;

			case DBConstants.GET_ROUTE_LEVEL_RAIL_STATIC_DATA: // routes for the selected stop
				MLog.d("", "switch Service execution !!!!!!!!!!!!");
				resObj = dataManager.retreiveRoutesForSelectedStop(getRequestInfo(stopId, routeId, direction, requestType));
				break;

			case DBConstants.GET_FAV_ARRIVAL: // favourite arrivals
				MLog.d("", "switch Service execution !!!!!!!!!!!!");
				resObj = dataManager.fetchFavArrivals(getRequestInfo(stopId, routeId, direction, requestType));
				break;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("actionToPerform", requestType);
			// A non-null result must be Serializable; otherwise the cast throws and the catch
			// block sends the object-free bundle.
			bundle.putSerializable("LOCAL_DB_OBJECT", (Serializable)resObj);		
			receiver.send(StorageContants.SERVICE_ROUTE_DB_QUERY, bundle);
			MLog.d("", "after Service execution !!!!!!!!!!!!");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The waiting screen gets an empty result instead of none.
			Bundle bundle = new Bundle();
			bundle.putInt("actionToPerform", requestType);
			// The bundle has no LOCAL_DB_OBJECT, so the receiver must treat a missing object as a
			// failure.
			receiver.send(StorageContants.SERVICE_ROUTE_DB_QUERY, bundle);
		}
	}

	/**
	 * This method will return RequestInfo by creating using stopId, routeId
	 * @param stopId 
	 * @param routeId
	 * @param direction
	 * @param requestType
	 * @return
	 */
	private RequestInfo getRequestInfo(String stopId, String routeId, String direction, int requestType)
	{
		// Packs the extras into the where-clause map under their extra names, together with fixed
		// values of "3" for arrivalCount and "2" for routeType. Null extras are stored as null
		// values, since HashMap allows them.
		RequestInfo reqInfo = new RequestInfo();
		HashMap<String, String> reqValues = new HashMap<String, String>();
		reqValues.put("stop_id", stopId);
		reqValues.put("route_id", routeId);
		reqValues.put("trip_headsign", direction);
		reqValues.put("arrivalCount", "3");
		reqValues.put("routeType", "2");
		reqInfo.setWhereClauseValues(reqValues);
		reqInfo.setActionToPerform(requestType);
		return reqInfo;
	}
}

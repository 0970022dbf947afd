/*
 * Builds request objects for the transit and parking calls and hands each one to a new
 * RequestManager through baseReq, together with the caller's ResponseListener and an integer
 * request type that picks the call. All methods are static, keep no state between calls and return
 * nothing. A free-text direction is reduced to "IN" or "OUT" before sending. Device and tracking
 * keys are read from Preferences, with fixed fallbacks. Only getParkingGroups touches the UI,
 * opening a progress dialog before its request.
 */
package com.talrivia.ridecats.requestmodel;

import android.content.Context;
import android.util.Log;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.RequestManager;
import com.talrivia.ridecats.webservice.ResponseListener;

public class WebServiceRequest {

    /**
     * Fills ClosestStopsRequest with fixed values: imode 0, mode 10 and route "EMPTY". Lat and lng
     * are passed on as strings without checks, and the request type is always CLOSEST_STOPS.
     */
    public static void stopsRequest( ResponseListener responseListener, String lat, String lng) {
        ClosestStopsRequest closestStopsReq = new ClosestStopsRequest();
        closestStopsReq.setImode(0);
        closestStopsReq.setMode(10);
        closestStopsReq.setLat(lat);
        closestStopsReq.setLng(lng);
        closestStopsReq.setStrRoute("EMPTY");
        new RequestManager().baseReq(responseListener, Constants.CLOSEST_STOPS, closestStopsReq);
    }

    /**
     * Picks both the direction code and the request type from direction and apiCountIdentifier.
     * Example: "Outbound" with ROUTE_LEVEL_NEXT_ARRIVALS_COUNT gives "OUT" and
     * ROUTE_LEVEL_OUTBOUND_ARRIVALS. A null direction with STOP_LEVEL_NEXT_ARRIVALS gives "IN" and
     * STOP_LEVEL_INBOUND_ARRIVALS.
     */
    public static void getNextNArrivalRequest(ResponseListener responseListener,String  stopId, String direction ,int  apiCountIdentifier) {
        // This default is kept whenever apiCountIdentifier matches none of the three branches
        // below, on the inbound side as well as the outbound side.
        int requestType=Constants.STOP_LEVEL_OUTBOUND_ARRIVALS;
        String stopDirection = "IN";
        // Null, empty or any text other than "outbound" in any letter case counts as inbound. The
        // null test must come first, or toLowerCase would throw.
        if(direction != null  &&  "outbound".equalsIgnoreCase(direction.toLowerCase())) {
            stopDirection = "OUT";
            if(apiCountIdentifier == Constants.STOP_LEVEL_NEXT_ARRIVALS) {
                requestType = Constants.STOP_LEVEL_OUTBOUND_ARRIVALS;
            }else if(apiCountIdentifier == Constants.ROUTE_LEVEL_NEXT_ARRIVALS_COUNT) {
                requestType = Constants.ROUTE_LEVEL_OUTBOUND_ARRIVALS;
            }else if(apiCountIdentifier == Constants.GET_TRIP_LEVEL_ARRIVALS) {
                // Trip-level requests keep the same request type in both directions; only the
                // direction field differs.
                requestType = Constants.GET_TRIP_LEVEL_ARRIVALS;
            }
        }else {
            if(apiCountIdentifier == Constants.STOP_LEVEL_NEXT_ARRIVALS) {
                requestType = Constants.STOP_LEVEL_INBOUND_ARRIVALS;
            }else if(apiCountIdentifier == Constants.ROUTE_LEVEL_NEXT_ARRIVALS_COUNT) {
                requestType = Constants.ROUTE_LEVEL_INBOUND_ARRIVALS;
            }else if(apiCountIdentifier == Constants.GET_TRIP_LEVEL_ARRIVALS) {
                requestType = Constants.GET_TRIP_LEVEL_ARRIVALS;
            }
        }
        GetNextNArrivalsRequest request = new GetNextNArrivalsRequest();
        request.setStopName("EMPTY");
        request.setStopId(stopId);
        request.setDirection(stopDirection);

        // Stays empty for GET_TRIP_LEVEL_ARRIVALS or any other identifier, so stopsToReturn is
        // then sent as an empty string.
        StringBuffer returnCount = new StringBuffer();

        if(Constants.STOP_LEVEL_NEXT_ARRIVALS == apiCountIdentifier){
            returnCount.append(Constants.STOP_LEVEL_NEXT_ARRIVALS_COUNT);
        }else if(Constants.ROUTE_LEVEL_NEXT_ARRIVALS_COUNT == apiCountIdentifier) {
            // At route level, the identifier constant itself is the count that is sent.
            returnCount.append(Constants.ROUTE_LEVEL_NEXT_ARRIVALS_COUNT);
        }

        request.setStopsToReturn(returnCount.toString());
        // MaxAdherence is fixed at "1" in each of the three arrivals builders in this class.
        request.setMaxAdherence("1");
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, requestType, request);
    }

    /**
     * Unlike getNextNArrivalRequest, the caller chooses requestType directly, a route ID is added
     * and the stop count is fixed at "3".
     */
    public static void getTripsRequest(ResponseListener responseListener,String  stopId, String direction,String  routeID ,int  requestType) {
        String stopDirection = "IN";
        if(direction != null  &&  "outbound".equalsIgnoreCase(direction.toLowerCase())) {
            stopDirection = "OUT";
        }
        GetNextNArrivalsRequest request = new GetNextNArrivalsRequest();
        request.setStopName("EMPTY");
        request.setDirection(stopDirection);
        request.setStopId(stopId);

        request.setRouteID(routeID);
        request.setStopsToReturn("3");
        request.setMaxAdherence("1");
        RequestManager requestManager = new RequestManager();

        requestManager.baseReq(responseListener, requestType, request);
    }

    /**
     * Builds a request that matches getTripsRequest's field for field, with the same direction
     * rule, fixed count and adherence.
     */
    public static void getFavouritesNextArrivals(ResponseListener responseListener,String  stopId, String direction, String  routeID ,int  requestType) {
        String stopDirection = "IN";
        if(direction != null  &&  "outbound".equalsIgnoreCase(direction.toLowerCase())) {
            stopDirection = "OUT";
        }
        GetNextNArrivalsRequest request = new GetNextNArrivalsRequest();
        request.setStopName("EMPTY");
        request.setDirection(stopDirection);
        request.setStopId(stopId);
        request.setRouteID(routeID);
        request.setStopsToReturn("3");
        request.setMaxAdherence("1");
        RequestManager requestManager = new RequestManager();

        requestManager.baseReq(responseListener, requestType, request);
    }

    /**
     * Sends groupId as the group ID and type as the lot type, always with request type
     * GET_PARKING_COUNTS.
     */
    public static void getParkingCountsForGroup(ResponseListener responseListener,int  groupId, int type) {
        ParkingCountRequest parkingCountReq = new ParkingCountRequest();
        parkingCountReq.setGroupId(groupId);
        parkingCountReq.setLotType(type);
        RequestManager requestManager = new RequestManager();

        requestManager.baseReq(responseListener, Constants.GET_PARKING_COUNTS, parkingCountReq);
    }

    /**
     * Context is used only when canShowProgress is true, to read the dialog text. The request
     * itself passes null in place of a request object.
     */
    public static void getParkingGroups(boolean canShowProgress, Context context,ResponseListener responseListener) {
        if (canShowProgress){
            Utilities.showProgressDialog(context, context.getResources().getString(R.string.fetching_data));
        }
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, Constants.GET_PARKING_GROUP, null);
    }

    /**
     * Reduces direction to "IN" or "OUT" by the same rule as the arrivals methods. The route ID
     * goes into the field spelled routId.
     */
    public static void getBusesOnRoute(ResponseListener responseListener,String  routeId, String direction) {
        String stopDirection = "IN";
        if(direction != null  &&  "outbound".equalsIgnoreCase(direction.toLowerCase())) {
            stopDirection = "OUT";
        }
        GetBusesOnRouteRequest getBusesOnRoute = new GetBusesOnRouteRequest();
        getBusesOnRoute.setRoutId(routeId);
        getBusesOnRoute.setDirection(stopDirection);
        new RequestManager().baseReq(responseListener, Constants.GET_BUSES_ON_ROUTE, getBusesOnRoute);
    }

    /**
     * noOfStops is passed through as a string without parsing, so no range check happens here.
     */
    public static void getNextStopByBusNum(ResponseListener responseListener,String busNum, String noOfStops) {
        GetNextStopByBusNumRequest getNextStopByBusNumRequest = new GetNextStopByBusNumRequest();
        getNextStopByBusNumRequest.setBusNum(busNum);
        getNextStopByBusNumRequest.setNoOfStopsToReturn(noOfStops);
        RequestManager requestManager = new RequestManager();

        requestManager.baseReq(responseListener, Constants.GET_NEXT_STOP_BY_BUS_NUM, getNextStopByBusNumRequest);
    }

    /**
     * reqType comes from the caller, so the same body can serve more than one call type. Device
     * and tracking keys are read from Preferences at send time rather than passed in.
     */
    public static void sendRegisterRequest(ResponseListener responseListener,Context context ,String  email , String canNotify, int reqType) {
        RegistrationRequest Rreq = new RegistrationRequest();
        Rreq.setEmail(email);
        Rreq.setCanNotify(canNotify);
        Rreq.setDeviceKey(getDeviceId(context));
        Rreq.setTrackingKey(getTrackingKey(context));
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, reqType, Rreq);
    }

    /**
     * Returns the stored device ID unless it is null, empty or only whitespace; in those cases it
     * returns a fixed literal. Example: "  " trims to length 0 and yields the literal.
     */
    private static String getDeviceId(Context context){
        String deviceId = Preferences.getDeviceId(context) ;
        Log.d("DID","#####"+deviceId);
        if(deviceId!=null && deviceId.trim().length()>0){
            return deviceId;
        }else{
            return "1234567890";
        }
    }

    /**
     * Uses the same rule as getDeviceId, with its own fixed literal when the stored tracking key
     * is missing or blank.
     */
    private static String getTrackingKey(Context context){
        String trackingkey = Preferences.getTrackingKey(context);
        if(trackingkey!=null && trackingkey.trim().length()>0){
            return trackingkey;
        }else{
            return "xxxxxxxxxx";
        }
    }

    /**
     * Sends a RegistrationRequest with all four fields left null, so only reqType tells this call
     * apart.
     */
    public static void sendVersionInfoRequest(ResponseListener responseListener, int reqType) {
        RegistrationRequest Rreq = new RegistrationRequest();
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, reqType, Rreq);
    }

    /**
     * Uses a VersionInfoResponse object as the request body for the given reqType.
     */
    public static void sendFeedbackDataRequest(ResponseListener responseListener, int reqType, VersionInfoResponse request) {
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, reqType, request);
    }

    /**
     * Forwards the caller's FeedbackSubmissionRequest unchanged, with the caller's reqType.
     */
    public static void sendFeedbackSubmissionRequest(ResponseListener responseListener, int reqType, FeedbackSubmissionRequest request) {
        RequestManager requestManager = new RequestManager();
        requestManager.baseReq(responseListener, reqType, request);
    }
}

/*
 * Runs one HTTP request off the UI thread, parses the JSON body with Jackson into a shape chosen
 * by the request type, and hands the result to a ResponseListener on the UI thread. doInBackground
 * executes the first request given to execute, then switches on mRequestType. Each branch reads
 * the body only on status 200, deserialises it into response-model arrays or objects, and for
 * several types reshapes it for a screen: closest stops merged per stop, arrivals grouped by route
 * and headsign, trips ordered by remaining time, live-tracker stops ordered by stop sequence. The
 * extraParams map given at construction carries filter values for the trip, favourites and
 * buses-on-route branches. onPostExecute delivers the result, but for fragment listeners of
 * certain types only when the hosting activity's checkTag accepts that fragment's class name.
 */
package com.talrivia.ridecats.webservice;

import android.app.Activity;
import android.os.AsyncTask;

import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.responsemodel.FeedbackResponse;
import com.talrivia.ridecats.responsemodel.GetBusesOnRouteResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.responsemodel.ParkingCountResponse;
import com.talrivia.ridecats.responsemodel.ParkingGroupsResponse;
import com.talrivia.ridecats.responsemodel.RegistrationResponse;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.responsemodel.VlRecord;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.FavouritesFragment;
import com.talrivia.ridecats.view.LiveTrackerFragment;
import com.talrivia.ridecats.view.MenuActivity;
import com.talrivia.ridecats.view.RouteLevelFragment;
import com.talrivia.ridecats.view.StopLelvelFragment;
import com.talrivia.ridecats.view.TripsFragment;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * This class AsynchronousSender is called to send the HTTP POST and GET requests to the server.
 * According to the request type this will send data to the server and get response from the server
 * and sends to the Activity or Fragment.
 * 
 */
public class AsynchronousSender extends AsyncTask<HttpRequest, Void, Object> {
	/**
	 * Receives the result in onPostExecute. It may be an Activity or a fragment, and that decides
	 * whether delivery is gated by checkTag.
	 */
	private ResponseListener mResponseListener;
	/**
	 * Obtained from WebServiceUtil.getThreadSafeClient in both constructors. doInBackground
	 * replaces its parameters with fresh timeouts before each execute.
	 */
	private DefaultHttpClient mHttpClient;

	/**
	 * A Constants request code. It picks both the parsing branch in doInBackground and the
	 * delivery gate in onPostExecute.
	 */
	private int mRequestType;

	/**
	 * Null when the two-argument constructor is used. Keys read from it are "routeIDForTrip",
	 * "directionForTrip", "favRouteId", "directionForFav", "stopIdForFav" and "DIRECTION".
	 */
	private HashMap<String, String> extraParams;

	/**
	 * fillCommonParams This method add the common parameters like content type
	 * to the HTTP header.
	 * 
	 * @param client
	 *            The client whose HTTP header gets the common parameters.
	 */
	public void fillCommonParams(RestClient client) {
		// Sets a single header on the given client, declaring the body as JSON.
		client.addHeader("Content-Type",
				"application/json");
	}

	/**
	 * AsynchronousSender Constructor. It takes three parameters.
	 * 
	 * @param responseListener
	 *            The ResponseListener is an interface it is used to notify the
	 *            response.
	 * @param requestType
	 *            The type of the request, which decides how the response is
	 *            parsed.
	 * @param extraParams
	 *            Additional values used while preparing the response.
	 */
	public AsynchronousSender(ResponseListener responseListener,
			int requestType, HashMap<String, String> extraParams) {
		mResponseListener = responseListener;
		mRequestType = requestType;
		// The timeouts set in doInBackground are applied to this client instance.
		mHttpClient = WebServiceUtil.getThreadSafeClient();
		this.extraParams = extraParams;
	}

	/**
	 * AsynchronousSender Constructor. It takes two parameters.
	 * 
	 * @param responseListener
	 *            The ResponseListener is an interface it is used to notify the
	 *            response.
	 * @param requestType
	 *            The type of the request, which decides how the response is
	 *            parsed.
	 */
	public AsynchronousSender(ResponseListener responseListener, int requestType) {
		mResponseListener = responseListener;
		mRequestType = requestType;
		// extraParams stays null here. Trip and favourites results therefore stay null, and
		// buses-on-route returns the parsed array unfiltered.
		mHttpClient = WebServiceUtil.getThreadSafeClient();
	}

	/**
	 * doInBackground This method call in the background to send a HTTP POST or
	 * GET request. Here post the data to the server and get response form
	 * server.
	 * 
	 * @return This will return the response from the server.
	 */
	@Override
	protected Object doInBackground(HttpRequest... params) {
		// Stays null unless a branch both sees status 200 and produces a value. Null is also the
		// result for an unknown request type, an empty arrivals array or any exception.
		Object finalResponse = null;
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// 180000 ms is three minutes to establish the connection. The socket timeout below is
			// 90000 ms, that is 90 seconds of waiting for data.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 90000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Replaces the client's whole parameter set with just these two timeouts.
			mHttpClient.setParams(httpParameters);
			// Only params[0] is executed, and it must be an HttpUriRequest such as HttpGet or
			// HttpPost. Any other type makes the cast throw, which the catch below turns into a
			// null result.
			HttpResponse response = mHttpClient
					.execute((HttpUriRequest) params[0]);

			HttpEntity resEntity = response.getEntity();

			ObjectMapper mapper = new ObjectMapper();
			JsonNode actualObj;
			// Each branch repeats the same steps: check the status, read the body into a string,
			// build a tree with readTree, then bind it with readValue. A parse failure at any step
			// falls through to the catch.
			switch (mRequestType) {

			case Constants.CLOSEST_STOPS: // closest stops
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);

					actualObj = mapper.readTree(jsonString);

					TypeReference<ClosestStopsResponse[]> typeRef = new TypeReference<ClosestStopsResponse[]>() {
					};
					// Binds the JSON array to ClosestStopsResponse objects. getClosestStops then
					// merges rows that share a stop ID.
					ClosestStopsResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);
					finalResponse = getClosestStops(cRes);
				}

				break;

			// Both stop-level codes share this branch. The code only decides which headsign value,
			// "inbound" or "outbound", is searched for.
			case Constants.STOP_LEVEL_OUTBOUND_ARRIVALS: // stop level, outbound

			case Constants.STOP_LEVEL_INBOUND_ARRIVALS: // stop level, inbound
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);

					actualObj = mapper.readTree(jsonString);
					TypeReference<GetNextNArrivalsResponse[]> typeRef = new TypeReference<GetNextNArrivalsResponse[]>() {
					};
					GetNextNArrivalsResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);

					// An empty array leaves the result null rather than an empty array.
					if (cRes.length != 0) {
						String direction;
						if (mRequestType == Constants.STOP_LEVEL_INBOUND_ARRIVALS) {
							direction = "inbound";
						} else {
							direction = "outbound";
						}

						// A countIdentifier of 1 makes arrivalTimeUpdater return an array of
						// length one holding the first matching arrival, or null if none matches.
						finalResponse = arrivalTimeUpdater(1, cRes, direction);
					}
				}
				break;

			case Constants.ROUTE_LEVEL_OUTBOUND_ARRIVALS: // route level
			case Constants.ROUTE_LEVEL_INBOUND_ARRIVALS:
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<GetNextNArrivalsResponse[]> typeRef = new TypeReference<GetNextNArrivalsResponse[]>() {
					};
					GetNextNArrivalsResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);
					if (cRes.length != 0) {
						// Groups the arrivals into one RoutesItem per route and headsign pair.
						finalResponse = arrivalUpdater(cRes);
					}

				}
				break;
			case Constants.GET_PARKING_GROUP: // parking groups
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					// Parking groups are returned as the bound ParkingGroupsResponse with no
					// further processing. The raw body is logged first.
					MLog.d("", "GET_PARKING_GROUP json string " + jsonString);
					actualObj = mapper.readTree(jsonString);

					finalResponse = mapper.readValue(
							actualObj.traverse(), ParkingGroupsResponse.class);

				}
				break;

			case Constants.GET_PARKING_COUNTS: // parking counts
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					MLog.d("", "GET_PARKING_COUNTS json string " + jsonString);
					actualObj = mapper.readTree(jsonString);

					ParkingCountResponse pRes = mapper.readValue(
							actualObj.traverse(), ParkingCountResponse.class);

					// Reduces the counts response to a map of parking-lot records keyed by station
					// and direction.
					finalResponse = getParking(pRes);
				}
				break;

			case Constants.GET_TRIP_LEVEL_ARRIVALS: // trips
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<GetNextNArrivalsResponse[]> typeRef = new TypeReference<GetNextNArrivalsResponse[]>() {
					};
					GetNextNArrivalsResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);
					// Both the arrivals and extraParams must be non-empty. A missing
					// "routeIDForTrip" or "directionForTrip" key passes null, and getTripsForRoute
					// then returns null.
					if (cRes.length != 0 && extraParams != null
							&& extraParams.size() > 0) {
						finalResponse = getTripsForRoute(cRes,
								extraParams.get("routeIDForTrip"),
								extraParams.get("directionForTrip"));
					}

				}
				break;

			case Constants.GET_FAVOURITES_NEXT_ARRIVALS: // favourites
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<GetNextNArrivalsResponse[]> typeRef = new TypeReference<GetNextNArrivalsResponse[]>() {
					};
					GetNextNArrivalsResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);
					if (cRes.length != 0 && extraParams != null
							&& extraParams.size() > 0) {
						// favArrivalUpdater filters by the "favRouteId", "directionForFav" and
						// "stopIdForFav" values in extraParams.
						finalResponse = favArrivalUpdater(cRes);
					}

				}
				break;

			case Constants.GET_BUSES_ON_ROUTE: // buses on route
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<GetBusesOnRouteResponse[]> typeRef = new TypeReference<GetBusesOnRouteResponse[]>() {
					};
					GetBusesOnRouteResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);

					// The result is filtered by the "DIRECTION" extra when that key is present.
					finalResponse = getBusesOnRoute(cRes);
				}
				break;

			case Constants.GET_NEXT_STOP_BY_BUS_NUM: // next stop by bus number
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<GetNextStopByBusNumResponse[]> typeRef = new TypeReference<GetNextStopByBusNumResponse[]>() {
					};
					GetNextStopByBusNumResponse[] cRes = mapper.readValue(
							actualObj.traverse(), typeRef);
					// Turns the stops of one bus into live-tracker entries keyed by stop ID.
					finalResponse = getLiveData(cRes);

				}
				break;

			// Registration and unregistration share this branch and both bind to
			// RegistrationResponse.
			case Constants.REGISTERATION: // registration
			case Constants.UNREGISTER: // unregistration
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					TypeReference<RegistrationResponse> typeRef = new TypeReference<RegistrationResponse>() {
					};
					finalResponse = mapper.readValue(
							actualObj.traverse(), typeRef);

				}
				break;

			case Constants.GET_VERSION_INFO: // version info
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);
					actualObj = mapper.readTree(jsonString);
					// Version info arrives as a JSON array and is returned as an ArrayList.
					TypeReference<ArrayList<VersionInfoResponse>> typeRef = new TypeReference<ArrayList<VersionInfoResponse>>() {
					};
					finalResponse = mapper.readValue(
							actualObj.traverse(), typeRef);

				}
				break;

			case Constants.GET_FEEDBACK_INFO: // feedback list
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					@SuppressWarnings("deprecation")
					String jsonString = getResponseString(resEntity);

					// The raw body is stored before parsing, so it is saved even if readTree or
					// readValue then throws.
					Preferences.setFeedbackJson(
							RideCatsApplication.getAppCtxt(), jsonString);

					actualObj = mapper.readTree(jsonString);
					TypeReference<FeedbackResponse> typeRef = new TypeReference<FeedbackResponse>() {
					};

					finalResponse = mapper.readValue(
							actualObj.traverse(), typeRef);

				}
				break;

			case Constants.SUBMIT_FEEDBACK_INFO: // new feedback
				if (200 == response.getStatusLine().getStatusCode()
						&& response.getEntity() != null) {

					String jsonString = getResponseString(resEntity);
					// A feedback submission returns the raw body text without parsing it.
					finalResponse = jsonString;
				}
				break;

			}
			// Releases the shared client's connection when no case above read the body.
			if (resEntity != null) {
				resEntity.consumeContent();
			}

		} catch (Exception e) {

			// The exception is printed, and the result is forced to null, so the listener receives
			// null for every kind of failure.
			System.out
					.println("catch from server is @@@@@@@@@@@ "
							+ e.toString() + " :" + e.fillInStackTrace());
			finalResponse = null;

		}
		return finalResponse;

	}

	/**This method prepares data for closest stops fragment for both routes and stops and returns it
	 * 
	 * @param cRes
	 * @return array of closest stops response object
	 */
	private ClosestStopsResponse[] getClosestStops(ClosestStopsResponse[] cRes) {

		// A LinkedHashMap keeps stops in first-seen order while it merges rows that repeat a stop
		// ID.
		LinkedHashMap<String, ClosestStopsResponse> stopsData = new LinkedHashMap<String, ClosestStopsResponse>();

		int routeType;
		String routes;
		Double distanceInMiles;

		if (cRes != null && cRes.length > 0) {
			for (int i = 0; i < cRes.length; i++) {
				// A repeated stop only adds a direction flag to the first entry, whose route type
				// and distance text come from the first row. For example, rows (stop 12, inbound)
				// and (stop 12, outbound) become one entry with both flags set.
				if (stopsData.containsKey(cRes[i].getStopId())) {

					// Any direction other than "inbound", ignoring case, counts as outbound.
					if ("inbound".equalsIgnoreCase(cRes[i]
							.getDirection().toLowerCase())) {
						stopsData.get(cRes[i].getStopId()).setInbound(true);
					} else {
						stopsData.get(cRes[i].getStopId()).setOutbound(true);
					}

				} else {

					routes = cRes[i].getRoutes();

					// The route type is derived from the routes text by getRouteType.
					routeType = getRouteType(routes);
					cRes[i].setRouteType(routeType);

					// Calling the conversion class methods to get the distance
					// and units
					distanceInMiles = cRes[i].getDistanceM();

					// The same getDistanceM value is formatted twice through Utilities: once for
					// the default display and once with the language "es" for the Spanish text.
					String distanceInUS = Utilities
							.distanceMetricConveter(distanceInMiles);
					cRes[i].setDistanceToView(distanceInUS);

					String distanceInES = Utilities
							.distanceMetricConerterLanguage(distanceInMiles,
									"es");
					cRes[i].setDistanceToViewES(distanceInES);
					if ("inbound".equalsIgnoreCase(cRes[i]
							.getDirection().toLowerCase())) {

						cRes[i].setInbound(true);
					} else {
						cRes[i].setOutbound(true);
					}

					stopsData.put(cRes[i].getStopId(), cRes[i]);

				}
			}
		}
		// Null or empty input yields an empty array, not null.
		return stopsData
				.values()
				.toArray(new ClosestStopsResponse[stopsData.size()]);

	}

	/**This method prepares data for parking stops and returns it
	 * 
	 * @param pRes
	 * @return
	 */
	private LinkedHashMap<String, VlRecord> getParking(ParkingCountResponse pRes) {

		// Insertion-ordered map from "station-direction" to record.
		LinkedHashMap<String, VlRecord> parkingData = new LinkedHashMap<String, VlRecord>();
		if (pRes != null && pRes.getVlRecords() != null
				&& !pRes.getVlRecords().isEmpty()) {
			List<VlRecord> vlRecords = pRes.getVlRecords();

			for (VlRecord record : vlRecords) {
				if (record != null) {
					// Only parking-lot records are kept. Each one is stored twice, under its
					// lower-cased station name plus "-inbound" and plus "-outbound", so a lookup
					// from either direction finds the same record. For example, "Main St" gives
					// "main st-inbound" and "main st-outbound". A later record with the same
					// station name replaces the earlier one.
					if (record.getIsParkingLot()) {
						parkingData.put(
								record.getStationName().toLowerCase()
										+ "-inbound",
								record);
						parkingData.put(
								record.getStationName().toLowerCase()
										+ "-outbound",
								record);
					}
				}
			}
		}

		// Null input or an empty record list gives an empty map.
		return parkingData;

	}

	/**This method checks the type of route and returns that
	 * 
	 * @param routes
	 * @return
	 */
	private int getRouteType(String routes) {

		int routeType;
		// The match is on a substring, so any routes text containing "501" or "510" counts as
		// rail, including longer numbers that contain them. Null or any other text counts as bus.
		if (routes == null
				|| !(routes.toLowerCase().contains("501") || routes
						.toLowerCase().contains("510"))) {

			routeType = Constants.BUS_ROUTE_TYPE;
		} else {
			routeType = Constants.RAIL_ROUTE_TYPE;
		}
		return routeType;
	}

	/**
	 * Finds the first arrival whose headsign equals direction, ignoring case, and stamps its
	 * remaining time. The loop stops at that first match, so at most slot 0 is filled. The array
	 * has length 1 when countIdentifier is 1 and length 3 otherwise, with slots 1 and 2 left null.
	 * With no match the method returns null.
	 */
	private GetNextNArrivalsResponse[] arrivalTimeUpdater(int countIdentifier,
			GetNextNArrivalsResponse[] data, String direction) {
		GetNextNArrivalsResponse getNextArrivalsData;
		String remainigDateStr;

		int maxlength = countIdentifier == 1 ? 1 : 3;
		GetNextNArrivalsResponse selectedArrivals[] = null;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			getNextArrivalsData = data[i];
			if (getNextArrivalsData.getStrTripHeadsign() != null
					&& direction.equalsIgnoreCase(getNextArrivalsData
							.getStrTripHeadsign().toLowerCase())) {

				// remaining time calculation and update for the first matching arrival
				long longRemainingTime = Utilities.timeDiff(
						Utilities.getMilliSecond(data[i].getDtStopArrival()), 0);
				// This path uses the scheduled arrival time only and the toMinOrHour formatter,
				// while the route and favourites paths use toMinOrHours.
				remainigDateStr = Utilities.toMinOrHour(longRemainingTime);
				getNextArrivalsData.setRouteArrivals(longRemainingTime,
						remainigDateStr);
				getNextArrivalsData.setArrivalTime(remainigDateStr);
				if (count < maxlength) {

					selectedArrivals = new GetNextNArrivalsResponse[maxlength];
					selectedArrivals[count++] = getNextArrivalsData;

				}
				break;
			}

		}

		return selectedArrivals;
	}

	/**
	 * Keeps arrivals whose route ID and stop ID equal the favourite's, ignoring case, and whose
	 * upper-cased headsign contains directionForFav. That value must therefore be upper case to
	 * match; for example, "IN" matches a headsign of "Inbound". Rows are keyed by
	 * "stop-route-headsign" in lower case. The object stored under each key is the first matching
	 * row, and every matching row, including the first, is applied to it through its setters.
	 */
	private LinkedHashMap<String, GetNextNArrivalsResponse> favArrivalUpdater(
			GetNextNArrivalsResponse[] data) {

		GetNextNArrivalsResponse getNextArrivalsData;
		GetNextNArrivalsResponse searchedData;
		LinkedHashMap<String, GetNextNArrivalsResponse> arrivalsMap = new LinkedHashMap<String, GetNextNArrivalsResponse>();
		String searchString;

		for (int i = 0; i < data.length; i++) {
			getNextArrivalsData = data[i];
			if (getNextArrivalsData != null
					&& getNextArrivalsData.getStrRouteID() != null
					&& getNextArrivalsData.getStrTripHeadsign() != null
					&& !getNextArrivalsData.getStrTripHeadsign().isEmpty()
					&& !getNextArrivalsData.getStrRouteID().isEmpty()
					&& getNextArrivalsData.getStrRouteID().equalsIgnoreCase(
							extraParams.get("favRouteId"))
					&& getNextArrivalsData.getStrTripHeadsign().toUpperCase()
							.contains(extraParams.get("directionForFav"))
					&& getNextArrivalsData.getStrStopID().equalsIgnoreCase(
							extraParams.get("stopIdForFav"))) {

				// Each part is trimmed and lower-cased, so "  S1 " with route "10" and headsign
				// "Inbound" gives the key "s1-10-inbound".
				searchString = getNextArrivalsData.getStrStopID().trim()
						.toLowerCase()
						+ "-"
						+ data[i].getStrRouteID().trim().toLowerCase()
						+ "-"
						+ data[i].getStrTripHeadsign().trim().toLowerCase();
				if (!arrivalsMap.containsKey(searchString)) {
					arrivalsMap.put(searchString.toLowerCase(),
							getNextArrivalsData);

				}

				searchedData = arrivalsMap.get(searchString);

				searchedData.setTripIdForLive(getNextArrivalsData
						.getStrTripID());

				searchedData
						.setBusList(String.valueOf(getNextArrivalsData
								.getIBusNum()));

				long etaInMillis;

				// An adherence of 0 uses the scheduled arrival time, and any other value uses the
				// adjusted one. If timeDiff then gives a negative value, the scheduled time is
				// used instead.
				if (data[i].getIBusAdherence() == 0) {

					etaInMillis = Utilities.getMilliSecond(data[i]
							.getDtStopArrival());

				} else {

					etaInMillis = Utilities.getMilliSecond(data[i]
							.getDtStopArrivalAdj());
				}

				long longRemainingTime = Utilities.timeDiff(etaInMillis, 0);

				if (longRemainingTime < 0) {
					longRemainingTime = Utilities.timeDiff(
							Utilities.getMilliSecond(data[i].getDtStopArrival()),
							0);
				}

				// remaining time calculation and update
				String remainigDateStr = Utilities
						.toMinOrHours(longRemainingTime);

				searchedData.setRouteArrivals(longRemainingTime,
						remainigDateStr);

				// Sets the Spanish direction label: "Entrantes" for an inbound headsign and "de
				// ida" for anything else.
				if ("inbound".equalsIgnoreCase(searchedData
						.getStrTripHeadsign().toLowerCase())) {
					searchedData.setDirectionES("Entrantes");

				} else {
					searchedData.setDirectionES("de ida");
				}
			}

		}

		// Empty input returns null. Non-empty input with no match returns an empty map.
		if (data.length == 0) {
			arrivalsMap = null;
		}

		return arrivalsMap;
	}

	/**
	 * Groups arrivals by route ID and headsign, lower-cased as "route-headsign", into RoutesItem
	 * entries in first-seen order. The first row for a key creates the item through
	 * genarateNewItem. Every row with that key, the first included, is then passed to updateETA on
	 * that one item. The item's route details, and so its headsign and direction label, stay those
	 * of the first row.
	 */
	private LinkedHashMap<String, RoutesItem> arrivalUpdater(
			GetNextNArrivalsResponse[] data) {
		GetNextNArrivalsResponse getNextArrivalsData;
		RoutesItem searchedData;
		LinkedHashMap<String, RoutesItem> arrivalsMap = new LinkedHashMap<String, RoutesItem>();
		String searchString;

		for (int i = 0; i < data.length; i++) {
			getNextArrivalsData = data[i];
			if (getNextArrivalsData.getStrTripHeadsign() != null
					&& getNextArrivalsData.getStrRouteID() != null
					&& getNextArrivalsData.getStrTripHeadsign() != null) {

				searchString = (data[i].getStrRouteID() + "-" + data[i]
						.getStrTripHeadsign()).toLowerCase();

				if (!arrivalsMap.containsKey(searchString)) {

					RoutesItem routeData = genarateNewItem(data[i]);

					arrivalsMap.put(searchString.toLowerCase(),
							routeData);
				}

				searchedData = arrivalsMap.get(searchString);

				updateETA(null, searchedData, getNextArrivalsData);

			}

		}
		if (data.length == 0) {
			arrivalsMap = null;
		}
		return arrivalsMap;
	}

	/**
	 * Unlike arrivalUpdater, each matching row becomes its own RoutesItem, ordered in a TreeMap by
	 * remaining time. Null or empty data, route ID or direction returns null at once.
	 */
	private ArrayList<RoutesItem> getTripsForRoute(
			GetNextNArrivalsResponse[] data, String designatedRouteId,
			String designatedDirection) {

		ArrayList<RoutesItem> tripsDetails = null;

		TreeMap<Long, RoutesItem> tripsData = null;

		if (data == null || data.length <= 0 || designatedRouteId == null
				|| designatedRouteId.isEmpty() || designatedDirection == null
				|| designatedDirection.isEmpty()) {
			return tripsDetails;
		}

		// "OUT" (any value starting with "o", in any case) means outbound; any other non-empty
		// value is treated as inbound.
		String tripDirection = designatedDirection.toLowerCase().startsWith("o") ? "outbound"
				: "inbound";

		RoutesItem searchedData;

		for (int i = 0; i < data.length; i++) {

			// A row matches only if its route ID equals the designated one and its headsign equals
			// the derived "outbound" or "inbound", ignoring case in both.
			if (data[i].getStrRouteID() != null
					&& data[i].getStrTripHeadsign() != null

					&& data[i].getStrRouteID().toLowerCase()
							.equalsIgnoreCase(designatedRouteId.toLowerCase())
					&& data[i]
							.getStrTripHeadsign()
							.toLowerCase()
							.equalsIgnoreCase(
									tripDirection
											.toString()
											.toLowerCase())) {

				// If no row matches, tripsData stays null, and that null is what is passed to
				// convertTreeMapToArrayList.
				searchedData = genarateNewItem(data[i]);

				if (tripsData == null) {

					tripsData = new TreeMap<Long, RoutesItem>();

				}

				// The key is the remaining time. Two trips with the same value share one key, and
				// the later one replaces the earlier.
				updateETA(tripsData, searchedData, data[i]);
			}
		}

		tripsDetails = Utilities.convertTreeMapToArrayList(tripsData);

		return tripsDetails;
	}

	/**
	 * Computes the remaining time for one arrival and writes it, the trip ID and the bus number
	 * into the item's route details, creating the item if it is null. When tripDetails is given,
	 * the item is also added to it under the remaining time. The returned item is the one that was
	 * updated.
	 */
	private RoutesItem updateETA(TreeMap<Long, RoutesItem> tripDetails,
			RoutesItem searchedData, GetNextNArrivalsResponse arrivalItem) {

		String timeToDis;

		if (searchedData == null) {

			searchedData = genarateNewItem(arrivalItem);
		}

		long etaInMillis;
		// An adherence of 0 uses the scheduled arrival time, and any other value uses the adjusted
		// one. A negative result from timeDiff falls back to the scheduled time.
		if (arrivalItem.getIBusAdherence() == 0) {

			etaInMillis = Utilities.getMilliSecond(arrivalItem
					.getDtStopArrival());

		} else {

			etaInMillis = Utilities.getMilliSecond(arrivalItem
					.getDtStopArrivalAdj());
		}

		long longRemainingTime = Utilities.timeDiff(etaInMillis, 0);

		if (longRemainingTime < 0) {
			longRemainingTime = Utilities.timeDiff(
					Utilities.getMilliSecond(arrivalItem.getDtStopArrival()), 0);
		}

		// remaining time calculation and update
		timeToDis = Utilities.toMinOrHours(longRemainingTime);

		searchedData.getRouteDetails().setRouteArrivals(longRemainingTime,
				timeToDis);

		// The Spanish label follows the headsign already in the item's route details, not the
		// headsign of arrivalItem.
		if ("inbound".equalsIgnoreCase(searchedData
				.getRouteDetails().getStrTripHeadsign().toLowerCase())) {
			searchedData.getRouteDetails().setDirectionES("Entrantes");

		} else {
			searchedData.getRouteDetails().setDirectionES("de ida");
		}

		searchedData.getRouteDetails().setTripIdForLive(
				arrivalItem.getStrTripID());

		searchedData.getRouteDetails().setBusList(
				String.valueOf(arrivalItem.getIBusNum()));

		if (tripDetails != null) {
			tripDetails.put(longRemainingTime,
					searchedData);
		}

		return searchedData;
	}

	/**
	 * Wraps one arrival as the item's route details. The view properties are computed from its
	 * headsign, long route name and route ID by Utilities.setViewProperty.
	 */
	private RoutesItem genarateNewItem(GetNextNArrivalsResponse arrivalItem) {
		RoutesItem routeData = new RoutesItem();
		routeData.setRouteDetails(arrivalItem);
		routeData.setViewProperties(Utilities.setViewProperty(
				arrivalItem.getStrTripHeadsign(),
				arrivalItem.getStrRouteLName(), arrivalItem.getStrRouteID()));
		return routeData;
	}

	/**
	 * Rows with a withAdherence of 0 are skipped. For the rest, the time left is arrive minus now
	 * in milliseconds. For example, now 10:00:00 and arrival 10:04:30 give 270000 ms, which is
	 * passed to toMinOrHour as 270 seconds. Stops are then ordered by stop sequence, departed ones
	 * are dropped, and the first upcoming one is flagged.
	 */
	private LinkedHashMap<String, GetNextStopByBusNumResponse> getLiveData(
			GetNextStopByBusNumResponse[] cRes) {
		GetNextStopByBusNumResponse liveResponse;

		long nowMilliSecond;
		long arrivalMilliSecond;
		long diffTimeInMill;
		String timeToDisplay;

		TreeMap<Integer, GetNextStopByBusNumResponse> sortedResponse = new TreeMap<Integer, GetNextStopByBusNumResponse>();

		for (int i = 0; i < cRes.length; i++) {
			liveResponse = cRes[i];
			if (liveResponse.getWithAdherence() != 0) {

				nowMilliSecond = Utilities.getMilliSecond(liveResponse
						.getNowTime());
				arrivalMilliSecond = Utilities.getMilliSecond(liveResponse
						.getArriveTime());
				diffTimeInMill = (arrivalMilliSecond - nowMilliSecond);
				timeToDisplay = Utilities.toMinOrHour((diffTimeInMill / 1000));
				// Hyphens and commas in the formatted time become spaces. updateLiveData may then
				// replace this text with a state label.
				liveResponse.setDiffTime(liveTimeDisplayFormat(timeToDisplay));
				liveResponse.setArrivalTimeInMilli(arrivalMilliSecond);
				String tripId = liveResponse.getTripID();
				if (tripId != null && !tripId.isEmpty()) {
					// The alarm ID is the integer before the first "-" in the trip ID; for
					// example, "4521-A" gives 4521. A non-numeric prefix throws
					// NumberFormatException, which doInBackground catches, so the whole result
					// becomes null.
					liveResponse.setAlarmIdentifier(Integer.parseInt(tripId
							.split("-")[0]));
				}

				updateLiveData(liveResponse, diffTimeInMill);

				// Stops in the DEPARTED state are left out. The TreeMap orders the rest by stop
				// sequence, and a repeated sequence number keeps the last row.
				if (LiveTrackerState.DEPARTED != liveResponse.getState()) {
					sortedResponse.put(cRes[i].getStopSequence(),
							liveResponse);
				}
			}
		}

		LinkedHashMap<String, GetNextStopByBusNumResponse> liveData = new LinkedHashMap<String, GetNextStopByBusNumResponse>();
		boolean isNextArrivalAssigned = false;
		// Walks the stops in sequence order and flags only the first one in the ARRIVING,
		// DEPARTING or UPCOMING state as next arriving. The output is keyed by stop ID and keeps
		// sequence order.
		for (GetNextStopByBusNumResponse live : sortedResponse.values()) {
			if (isNextArrivalAssigned == false
					&& live != null
					&& live.getState() != null
					&& (LiveTrackerState.ARRIVING == live.getState()
							|| LiveTrackerState.DEPARTING == live.getState() || LiveTrackerState.UPCOMING == live
								.getState())) {

				isNextArrivalAssigned = true;

				live.setIsNextArriving(true);

			}

			liveData.put(live.getStopID(), live);
		}

		return liveData;
	}

	/**
	 * Sets the state that Utilities.getLiveTrackerState derives from diffTime, along with the raw
	 * difference in milliseconds. The display text is replaced only when UpdateState returns a
	 * label.
	 */
	public static void updateLiveData(GetNextStopByBusNumResponse liveStop,
			long diffTime) {
		LiveTrackerState liveState = Utilities.getLiveTrackerState(diffTime);

		liveStop.setState(liveState);
		String diffTimeState = UpdateState(liveState);

		if (diffTimeState != null) {

			liveStop.setDiffTime(diffTimeState);
		}

		liveStop.setDiffTimeInMilli(diffTime);
	}

	/**
	 * ARRIVING and DEPARTING map to their names, and DEPARTED maps to an empty string. Every other
	 * state returns null, which tells updateLiveData to keep the existing time text.
	 */
	public static String UpdateState(LiveTrackerState liveState) {
		String diffTimeState = null;
		if (liveState == LiveTrackerState.ARRIVING) {
			diffTimeState = "ARRIVING";
		} else if (liveState == LiveTrackerState.DEPARTING) {
			diffTimeState = "DEPARTING";
		} else if (liveState == LiveTrackerState.DEPARTED) {
			diffTimeState = "";
		}
		return diffTimeState;
	}

	/**
	 * Null or empty input gives "". Otherwise each "-" and "," becomes a space; for example,
	 * "5-min," becomes "5 min ".
	 */
	public static String liveTimeDisplayFormat(String timeToDisplay) {
		String afterConvert = "";
		if (timeToDisplay != null && !timeToDisplay.isEmpty()) {

			afterConvert = timeToDisplay.replace("-", " ").replace(",", " ");
		}
		return afterConvert;
	}

	/**
	 * When extraParams has a "DIRECTION" key, only buses whose direction equals its value,
	 * ignoring case, are kept, and a null value for that key keeps none. Without the key, the
	 * input array is returned as is.
	 */
	private GetBusesOnRouteResponse[] getBusesOnRoute(
			GetBusesOnRouteResponse[] data) {
		GetBusesOnRouteResponse[] busesOnRoute = null;

		ArrayList<GetBusesOnRouteResponse> onerouteData = new ArrayList<GetBusesOnRouteResponse>();

		if (extraParams != null
				&& extraParams.containsKey("DIRECTION")) {

			GetBusesOnRouteResponse buses;

			for (int i = 0; i < data.length; i++) {

				buses = data[i];
				if (buses != null && buses.getDirection() != null
						&& !buses.getDirection().isEmpty()
						&& buses.getDirection().equalsIgnoreCase(
								extraParams.get("DIRECTION"))) {

					onerouteData.add(buses);
				}

			}

			busesOnRoute = onerouteData
					.toArray(new GetBusesOnRouteResponse[onerouteData.size()]);
		} else {
			busesOnRoute = data;
		}
		return busesOnRoute;
	}

	private String getResponseString(HttpEntity resEntity) {
		BufferedReader reader;
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));

			// readLine drops line breaks, so lines are joined without them, and text is decoded
			// with the platform default charset. On IOException null is returned.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

		} catch (IOException e) {

			e.printStackTrace();
			return null;

		}
		return builder.toString();
	}

	/**
	 * onPostExecute This method will call after the server respond for our
	 * request call. And send the response back to the Activity or Fragment from
	 * where request has been sent.
	 * 
	 * @param result
	 *            the response from server.
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Activity listeners receive every result directly. For fragment listeners, the five
		// screen-specific types are delivered only when the host activity's checkTag accepts the
		// fragment's class name.
		if (mResponseListener != null
				&& mResponseListener instanceof Activity) {
			MLog.e("", "Request type in activity response:" + mRequestType);
			mResponseListener.onResponseReceived(result, mRequestType);

		} else if (mResponseListener != null
				&& !(mResponseListener instanceof Activity)) {
			try {
				MLog.e("", "Request type in non activity response:"
						+ mRequestType);
				switch (mRequestType) {

				case Constants.STOP_LEVEL_OUTBOUND_ARRIVALS:

				case Constants.STOP_LEVEL_INBOUND_ARRIVALS:

					// The casts require the listener to be this fragment class, hosted by
					// ActivityMain (MenuActivity for favourites). A failed cast, or a detached
					// fragment whose getActivity returns null, throws, and the catch below drops
					// the result.
					if (((ActivityMain) ((StopLelvelFragment) mResponseListener)
							.getActivity()).checkTag(StopLelvelFragment.class
							.getName())) {

						if (mResponseListener != null) {
							mResponseListener
									.onResponseReceived(result, mRequestType);
						}
					}
					break;

				case Constants.ROUTE_LEVEL_OUTBOUND_ARRIVALS:
				case Constants.ROUTE_LEVEL_INBOUND_ARRIVALS:

					if (((ActivityMain) ((RouteLevelFragment) mResponseListener)
							.getActivity()).checkTag(RouteLevelFragment.class
							.getName())) {

						if (mResponseListener != null) {
							mResponseListener
									.onResponseReceived(result, mRequestType);
						}
					}

					break;

				case Constants.GET_TRIP_LEVEL_ARRIVALS:

					if (((ActivityMain) ((TripsFragment) mResponseListener)
							.getActivity()).checkTag(TripsFragment.class
							.getName())) {

						if (mResponseListener != null) {
							mResponseListener
									.onResponseReceived(result, mRequestType);
						}
					}
					break;

				case Constants.GET_FAVOURITES_NEXT_ARRIVALS:

					if (((MenuActivity) ((FavouritesFragment) mResponseListener)
							.getActivity()).checkTag(FavouritesFragment.class
							.getName())) {

						if (mResponseListener != null) {
							mResponseListener
									.onResponseReceived(result, mRequestType);
						}
					}
					break;
				case Constants.GET_NEXT_STOP_BY_BUS_NUM:

					if (((ActivityMain) ((LiveTrackerFragment) mResponseListener)
							.getActivity()).checkTag(LiveTrackerFragment.class
							.getName())) {

						if (mResponseListener != null) {
							mResponseListener
									.onResponseReceived(result, mRequestType);
						}
					}
					break;

				// Other request types, such as parking, registration and feedback, go to fragment
				// listeners without any tag check.
				default:
					mResponseListener.onResponseReceived(result, mRequestType);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no listener, the result is discarded after this log line.
			MLog.e("", "mResponse Listner null");
		}
	}

}

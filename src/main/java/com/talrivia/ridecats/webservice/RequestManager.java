/*
 * Turns a request type and its request object into a GET URL. It appends the object's fields as
 * slash-separated path segments to a base API constant and, for some types, fills a map of extra
 * values. baseReq then builds a RestClient with the URL and type, adds a JSON content-type header,
 * attaches the map and executes a GET that reports to the given listener. Any exception while
 * building or sending is caught and logged, so a failure before execute leaves the listener
 * without a callback. getFeedabackSubmissionURL builds the feedback URL with encoded query values.
 */
package com.talrivia.ridecats.webservice;

import android.util.Log;

import com.talrivia.ridecats.requestmodel.ClosestStopsRequest;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.requestmodel.GetBusesOnRouteRequest;
import com.talrivia.ridecats.requestmodel.GetNextNArrivalsRequest;
import com.talrivia.ridecats.requestmodel.GetNextStopByBusNumRequest;
import com.talrivia.ridecats.requestmodel.ParkingCountRequest;
import com.talrivia.ridecats.requestmodel.RegistrationRequest;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.MLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RequestManager {

	public void fillCommonParams(RestClient client) {
		client.addHeader("Content-Type", "application/json");
	}
	
	/**
	 * Req must be the class that matches reqType, or the cast throws and the catch drops the
	 * request. An unmatched reqType, or a null request in the null-checked cases, leaves url null,
	 * and it is still passed to RestClient.
	 */
	public void baseReq(ResponseListener responseListener, int reqType, Object Req) {

		String url = null;
		HashMap<String, String> extraParams = null;
		try {
			StringBuffer urlParams = new StringBuffer();
			switch (reqType) {

			// Path segments are appended unencoded. For example, lat 40.5, lng -74.2, mode 1,
			// imode 2 and route 10 give CLOSEST_STOPS_API + "/40.5/-74.2/1/2/10".
			case Constants.CLOSEST_STOPS:
				ClosestStopsRequest cstops = (ClosestStopsRequest) Req;
				if (cstops != null) {
					url = Constants.CLOSEST_STOPS_API + "/" + cstops.getLat() + "/"
							+ cstops.getLng() + "/" + cstops.getMode() + "/"
							+ cstops.getImode() + "/" + cstops.getStrRoute();
				}
				break;

			// The four stop-level and route-level cases build the same URL shape: stop name,
			// direction, stop id, count and max adherence. For example, "Elm", "N", "12", 3 and 5
			// give GET_NEXT_N_ARRIVELS_API + "/Elm/N/12/3/5".
			case Constants.STOP_LEVEL_OUTBOUND_ARRIVALS:
				GetNextNArrivalsRequest outboundRequest = (GetNextNArrivalsRequest) Req;
				if (outboundRequest != null) {
					url = Constants.GET_NEXT_N_ARRIVELS_API + "/" 
							+ outboundRequest.getStopName() + "/"
							+ outboundRequest.getDirection() + "/"
							+ outboundRequest.getStopId() + "/"
							+ outboundRequest.getStopsToReturn() + "/"
							+ outboundRequest.getMaxAdherence();
				}
				break;

			case Constants.STOP_LEVEL_INBOUND_ARRIVALS:
				GetNextNArrivalsRequest inboundRequest = (GetNextNArrivalsRequest) Req;
				if (inboundRequest != null) {
					url = Constants.GET_NEXT_N_ARRIVELS_API + "/"
							+ inboundRequest.getStopName() + "/"
							+ inboundRequest.getDirection() + "/"
							+ inboundRequest.getStopId() + "/"
							+ inboundRequest.getStopsToReturn() + "/"
							+ inboundRequest.getMaxAdherence();
				}
				break;

			case Constants.ROUTE_LEVEL_OUTBOUND_ARRIVALS:
				GetNextNArrivalsRequest routeOutboundRequest = (GetNextNArrivalsRequest) Req;
				if (routeOutboundRequest != null) {
					url = Constants.GET_NEXT_N_ARRIVELS_API + "/"
							+ routeOutboundRequest.getStopName() + "/"
							+ routeOutboundRequest.getDirection() + "/"
							+ routeOutboundRequest.getStopId() + "/"
							+ routeOutboundRequest.getStopsToReturn() + "/"
							+ routeOutboundRequest.getMaxAdherence();
				}
				break;

			case Constants.ROUTE_LEVEL_INBOUND_ARRIVALS:
				GetNextNArrivalsRequest routeInboundRequest = (GetNextNArrivalsRequest) Req;
				if (routeInboundRequest != null) {
					url = Constants.GET_NEXT_N_ARRIVELS_API + "/"
							+ routeInboundRequest.getStopName() + "/"
							+ routeInboundRequest.getDirection() + "/"
							+ routeInboundRequest.getStopId() + "/"
							+ routeInboundRequest.getStopsToReturn() + "/"
							+ routeInboundRequest.getMaxAdherence();
				}
				break;

			case Constants.GET_PARKING_GROUP:
				url = Constants.GET_PARKING_GROUP_API;
				break;

			case Constants.GET_PARKING_COUNTS:
				urlParams.append(Constants.GET_PARKING_COUNTS_API);

				ParkingCountRequest parkingCountReq = (ParkingCountRequest) Req;
				if (parkingCountReq != null) {
					url = Constants.GET_PARKING_COUNTS_API + "/"
							+ parkingCountReq.getGroupId() + "/"
							+ parkingCountReq.getLotType();
				}
				break;

			case Constants.GET_TRIP_LEVEL_ARRIVALS:

				// Same URL shape as the arrival cases above. The route id and direction also go
				// into extraParams, which RestClient passes to its AsynchronousSender for this
				// type.
				GetNextNArrivalsRequest tripRequest = (GetNextNArrivalsRequest) Req;
				url = Constants.GET_NEXT_N_ARRIVELS_API + "/"
						+ tripRequest.getStopName() + "/"
						+ tripRequest.getDirection() + "/"
						+ tripRequest.getStopId() + "/"
						+ tripRequest.getStopsToReturn() + "/"
						+ tripRequest.getMaxAdherence();

				extraParams = new HashMap<String, String>();
				extraParams
						.put("routeIDForTrip", tripRequest.getRouteID());
				extraParams.put("directionForTrip",
						tripRequest.getDirection());
				break;

			// Works like the trip case, but the extra map carries the route id, direction and stop
			// id under favourite keys.
			case Constants.GET_FAVOURITES_NEXT_ARRIVALS:
				GetNextNArrivalsRequest favArrivalReq = (GetNextNArrivalsRequest) Req;
				extraParams = new HashMap<String, String>();
				extraParams.put("favRouteId",
						favArrivalReq.getRouteID());
				extraParams.put("directionForFav",
						favArrivalReq.getDirection());
				extraParams.put("stopIdForFav",
						favArrivalReq.getStopId());

				url = Constants.GET_NEXT_N_ARRIVELS_API + "/"
						+ favArrivalReq.getStopName() + "/"
						+ favArrivalReq.getDirection() + "/"
						+ favArrivalReq.getStopId() + "/"
						+ favArrivalReq.getStopsToReturn() + "/"
						+ favArrivalReq.getMaxAdherence();
				break;

			case Constants.GET_BUSES_ON_ROUTE:
				extraParams = new HashMap<String, String>();
				GetBusesOnRouteRequest getBusesOnRoute = (GetBusesOnRouteRequest) Req;
				extraParams.put("DIRECTION", getBusesOnRoute.getDirection());
				// The URL ends in the route id, then the direction. For example, route 7 heading
				// "North" gives GET_BUSES_ON_ROUTE_API + "/7/North".
				url = Constants.GET_BUSES_ON_ROUTE_API + "/"
						+ getBusesOnRoute.getRoutId() + "/"
						+ getBusesOnRoute.getDirection();

				break;
			case Constants.GET_NEXT_STOP_BY_BUS_NUM:

				GetNextStopByBusNumRequest getNextStopByBusNumRequest = (GetNextStopByBusNumRequest) Req;
				// The URL ends in the bus number, then the stop count. For example, bus 1203 and 4
				// give GET_NEXT_STOP_BY_BUS_NUM_API + "/1203/4".
				url = Constants.GET_NEXT_STOP_BY_BUS_NUM_API + "/"
						+ getNextStopByBusNumRequest.getBusNum() + "/"
						+ getNextStopByBusNumRequest.getNoOfStopsToReturn();
				break;

			// Registration uses one URL for both 14 and 15. Email, notify flag and keys are path
			// segments; only the email is encoded.
			case Constants.REGISTERATION:
			case Constants.UNREGISTER:
				RegistrationRequest Rreq = (RegistrationRequest) Req;
				// URLEncoder turns characters such as '@' in the email into "%40". The notify flag
				// and both keys are appended as they are.
				url = Constants.REGISTRATION_API + "/" + URLEncoder.encode(Rreq.getEmail(), "UTF-8") + "/"
						+ Rreq.getCanNotify() + "/" + Rreq.getDeviceKey() + "/"
						+ Rreq.getTrackingKey();
				break;

			case Constants.GET_VERSION_INFO:
				url = Constants.GET_VERSIONINFO_API;
				break;

			case Constants.GET_FEEDBACK_INFO:
				// The URL is taken whole from the response object's getURL, with no base constant.
				VersionInfoResponse feedbackReq = (VersionInfoResponse) Req;
				url = feedbackReq.getURL();
				break;
							 
			case Constants.SUBMIT_FEEDBACK_INFO:
				
				FeedbackSubmissionRequest feedbackSubmitReq = (FeedbackSubmissionRequest) Req;
				// Builds the same URL twice, once to log it and once to use it.
				Log.v(" Request Manager ", " URL " + getFeedabackSubmissionURL(
						feedbackSubmitReq));
				url = getFeedabackSubmissionURL(
						feedbackSubmitReq);
				break;
								
			case Constants.ALERTS: //Alerts
				url = Constants.ALERTS_API;
				break;
			}

			// Every type is sent as GET. extraParams stays null for types that never create it.
			RestClient client = new RestClient(url, reqType);
			fillCommonParams(client);
			client.setExtraParams(extraParams);
			client.execute(RestClient.RequestMethod.GET, responseListener);
			

		} catch (Exception e) {
			MLog.e("", "Exception in RequestManager and error is "
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Both branches build a query on SUBMIT_FEEDBACK_API with URL-encoded mimetype, sender and
	 * body. The body joins labelled fields with " <br>" before it is encoded. A type equal to
	 * "Compliment" in any case leaves the category label empty and adds the subject; any other
	 * type includes the category and no subject.
	 */
	public String getFeedabackSubmissionURL(
			FeedbackSubmissionRequest submissionRequest) {
		try {
			String stringURL = "";
			if (submissionRequest != null) {	
				if (submissionRequest.getFeedbackReqType().equalsIgnoreCase(
						"Compliment")) {
					stringURL = Constants.SUBMIT_FEEDBACK_API
							+ "/AbbyEmail?action=usedefaultemailsettings&mimetype="
							+ URLEncoder.encode("text/plain", "UTF-8")
							+ "&from="
							+ URLEncoder.encode(
									submissionRequest.getFromEmailId(), "UTF-8")
							+ "&body="
							+ URLEncoder.encode("Type: "
									+ submissionRequest.getFeedbackReqType()
									+ " <br>Issue/Category:  "
									+ "<br>Date/Time: "
									+ submissionRequest.getDateTime()
									+ " <br>Comment: "
									+ submissionRequest.getComment()
									+ " <br>subject: "
									+ submissionRequest.getSubject()
									+ " <br>Route: "
									+ submissionRequest.getSelectedRoute(),

							"UTF-8") + "&overrideet_id=true"
							+ "&et_id=2545&cmn_id=1481&c_id=8";
				} else {
					stringURL = Constants.SUBMIT_FEEDBACK_API
							+ "/AbbyEmail?action=usedefaultemailsettings&mimetype="
							+ URLEncoder.encode("text/plain", "UTF-8")
							+ "&from="
							+ URLEncoder.encode(
									submissionRequest.getFromEmailId(), "UTF-8")
							+ "&body="
							+ URLEncoder.encode("Type: "
									+ submissionRequest.getFeedbackReqType()
									+ " <br>Issue/Category: "
									+ submissionRequest.getCategory()
									+ " <br>Date/Time: "
									+ submissionRequest.getDateTime()
									+ " <br>Comment: "
									+ submissionRequest.getComment()
									+ " <br>Route: "
									+ submissionRequest.getSelectedRoute(),"UTF-8")
							+ "&overrideet_id=true"
							+ "&et_id=2545&cmn_id=1481&c_id=8";
				}
				return stringURL;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		// Returned for a null request, or when encoding throws.
		return "";
	}
}

package com.talrivia.ridecats.requestmodel;

/**
 * Path segments of the next-arrivals call, built by WebServiceRequest. direction is IN or OUT.
 * routeID is not sent; it travels beside the request to match the reply.
 */
public class GetNextNArrivalsRequest {

	private String stopName;
	private String direction;
	private String stopId;
	private String stopsToReturn;
	private String maxAdherence;
	private String routeID;

	/**
	 * @return The stopName
	 */
	public String getStopName() {
		return stopName;
	}

	/**
	 * @param stopName The stopName
	 */
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	/**
	 * @return The direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @param direction The direction
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * @return The stopId
	 */
	public String getStopId() {
		return stopId;
	}

	/**
	 * @param stopId The stopId
	 */
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	/**
	 * @return The stopsToReturn
	 */
	public String getStopsToReturn() {
		return stopsToReturn;
	}

	/**
	 * @param stopsToReturn The stopsToReturn
	 */
	public void setStopsToReturn(String stopsToReturn) {
		this.stopsToReturn = stopsToReturn;
	}

	/**
	 * @return The maxAdherence
	 */
	public String getMaxAdherence() {
		return maxAdherence;
	}

	/**
	 * @param maxAdherence The maxAdherence
	 */
	public void setMaxAdherence(String maxAdherence) {
		this.maxAdherence = maxAdherence;
	}

	/**
	 * @return The routeID
	 */
	public String getRouteID() {
		return routeID;
	}

	/**
	 * @param routeID The routeID
	 */
	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}

}

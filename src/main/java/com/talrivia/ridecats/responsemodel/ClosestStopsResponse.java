/*
 * Holds one nearby stop as read from the closest-stops JSON, plus fields without JsonProperty that
 * hold display values and flags. Server keys are capitalized, so each mapped field and its
 * accessors carry a JsonProperty with the exact key. The other fields get their defaults here and
 * have plain accessors. Boxed Double and Integer fields stay null when a key is absent. The
 * primitive fields start at false, 0 or the bus route type.
 */
package com.talrivia.ridecats.responsemodel;

import com.talrivia.ridecats.utilities.Constants;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Serializable lets instances travel through Java serialization; a non-null records value must
 * itself be serializable for that to succeed.
 */
public class ClosestStopsResponse implements Serializable{

	/**
	 * Without the annotation, Jackson would derive the lowercase name direction from getDirection,
	 * which would not match the capitalized key. The same holds for each annotated field below.
	 */
	@JsonProperty("Direction")
	private String Direction;
	/**
	 * Kilometre and metre distances are both kept as sent; nothing here converts one into the
	 * other.
	 */
	@JsonProperty("DistanceKM")
	private Double DistanceKM;
	@JsonProperty("DistanceM")
	private Double DistanceM;
	@JsonProperty("Routes")
	private String Routes;
	/**
	 * Integer rather than int, so a missing Status reads as null and must be checked before
	 * unboxing.
	 */
	@JsonProperty("Status")
	private Integer Status;
	@JsonProperty("StopId")
	private String StopId;
	@JsonProperty("StopLatitude")
	private Double StopLatitude;
	@JsonProperty("StopLocation")
	private String StopLocation;
	@JsonProperty("StopLongitude")
	private Double StopLongitude;
	@JsonProperty("StopName")
	private String StopName;
	@JsonProperty("YourLocation")
	private String YourLocation;

	/**
	 * Has no JSON mapping and is separate from DistanceM; nothing in this class copies one into
	 * the other.
	 */
	private Double distanceInMetre;
	private boolean inbound = false;
	private boolean outbound = false;
	/**
	 * Starts as an empty string, not null. setArrivalTime stores whatever it is given, null
	 * included.
	 */
	private String arrivalTime = "";

	/**
	 * directionES and distanceToViewES start as null, unlike arrivalTime and distanceToView, which
	 * start empty.
	 */
	private String directionES;
	private int directionIcon;

	private boolean autoSwipe = false;

	/**
	 * Zero until it is set. It sits beside arrivalTime, and nothing here keeps the two in step.
	 */
	private long arrivalTimeInMills = 0;

	/**
	 * Every stop counts as the bus route type until setRouteType changes it.
	 */
	private int routeType = Constants.BUS_ROUTE_TYPE;

	public Double getDistanceInMetre() {
		return distanceInMetre;
	}

	public void setDistanceInMetre(Double distanceInMetre) {
		this.distanceInMetre = distanceInMetre;
	}

	public boolean isInbound() {
		return inbound;
	}

	public void setInbound(boolean inbound) {
		this.inbound = inbound;
	}

	public boolean isOutbound() {
		return outbound;
	}

	public void setOutbound(boolean outbound) {
		this.outbound = outbound;
	}

	public String getDirectionES() {
		return directionES;
	}

	public void setDirectionES(String directionES) {
		this.directionES = directionES;
	}

	public int getDirectionIcon() {
		return directionIcon;
	}

	public void setDirectionIcon(int directionIcon) {
		this.directionIcon = directionIcon;
	}

	public boolean isAutoSwipe() {
		return autoSwipe;
	}

	public void setAutoSwipe(boolean autoSwipe) {
		this.autoSwipe = autoSwipe;
	}

	public long getArrivalTimeInMills() {
		return arrivalTimeInMills;
	}

	public void setArrivalTimeInMills(long arrivalTimeInMills) {
		this.arrivalTimeInMills = arrivalTimeInMills;
	}

	private  String distanceToViewES;

	public String getDistanceToViewES() {
		return distanceToViewES;
	}

	public void setDistanceToViewES(String distanceToViewES) {
		this.distanceToViewES = distanceToViewES;
	}

	public VlRecord getRecords() {
		return records;
	}

	public void setRecords(VlRecord records) {
		this.records = records;
	}

	/**
	 * Declared after its accessors and has no JsonProperty, so it is not one of the capitalized
	 * server keys.
	 */
	private VlRecord records;

	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public void setArrivalTime(String arrival) {
		arrivalTime = arrival;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * 
	 * @return
	 * The Direction
	 */
	@JsonProperty("Direction")
	public String getDirection() {
		return Direction;
	}

	/**
	 * 
	 * @param Direction
	 * The Direction
	 */
	@JsonProperty("Direction")
	public void setDirection(String Direction) {
		this.Direction = Direction;
	}

	/**
	 * 
	 * @return
	 * The DistanceKM
	 */
	@JsonProperty("DistanceKM")
	public Double getDistanceKM() {
		return DistanceKM;
	}

	/**
	 * 
	 * @param DistanceKM
	 * The DistanceKM
	 */
	@JsonProperty("DistanceKM")
	public void setDistanceKM(Double DistanceKM) {
		this.DistanceKM = DistanceKM;
	}

	/**
	 * 
	 * @return
	 * The DistanceM
	 */
	@JsonProperty("DistanceM")
	public Double getDistanceM() {
		return DistanceM;
	}

	/**
	 * 
	 * @param DistanceM
	 * The DistanceM
	 */
	@JsonProperty("DistanceM")
	public void setDistanceM(Double DistanceM) {
		this.DistanceM = DistanceM;
	}

	/**
	 * 
	 * @return
	 * The Routes
	 */
	@JsonProperty("Routes")
	public String getRoutes() {
		return Routes;
	}

	/**
	 * 
	 * @param Routes
	 * The Routes
	 */
	@JsonProperty("Routes")
	public void setRoutes(String Routes) {
		this.Routes = Routes;
	}

	/**
	 * 
	 * @return
	 * The Status
	 */
	@JsonProperty("Status")
	public Integer getStatus() {
		return Status;
	}

	/**
	 * 
	 * @param Status
	 * The Status
	 */
	@JsonProperty("Status")
	public void setStatus(Integer Status) {
		this.Status = Status;
	}

	/**
	 * 
	 * @return
	 * The StopId
	 */
	@JsonProperty("StopId")
	public String getStopId() {
		return StopId;
	}

	/**
	 * 
	 * @param StopId
	 * The StopId
	 */
	@JsonProperty("StopId")
	public void setStopId(String StopId) {
		this.StopId = StopId;
	}

	/**
	 * 
	 * @return
	 * The StopLatitude
	 */
	@JsonProperty("StopLatitude")
	public Double getStopLatitude() {
		return StopLatitude;
	}

	/**
	 * 
	 * @param StopLatitude
	 * The StopLatitude
	 */
	@JsonProperty("StopLatitude")
	public void setStopLatitude(Double StopLatitude) {
		this.StopLatitude = StopLatitude;
	}

	/**
	 * 
	 * @return
	 * The StopLocation
	 */
	@JsonProperty("StopLocation")
	public String getStopLocation() {
		return StopLocation;
	}

	/**
	 * 
	 * @param StopLocation
	 * The StopLocation
	 */
	@JsonProperty("StopLocation")
	public void setStopLocation(String StopLocation) {
		this.StopLocation = StopLocation;
	}

	/**
	 * 
	 * @return
	 * The StopLongitude
	 */
	@JsonProperty("StopLongitude")
	public Double getStopLongitude() {
		return StopLongitude;
	}

	/**
	 * 
	 * @param StopLongitude
	 * The StopLongitude
	 */
	@JsonProperty("StopLongitude")
	public void setStopLongitude(Double StopLongitude) {
		this.StopLongitude = StopLongitude;
	}

	/**
	 * 
	 * @return
	 * The StopName
	 */
	@JsonProperty("StopName")
	public String getStopName() {
		return StopName;
	}

	/**
	 * 
	 * @param StopName
	 * The StopName
	 */
	@JsonProperty("StopName")
	public void setStopName(String StopName) {
		this.StopName = StopName;
	}

	/**
	 * 
	 * @return
	 * The YourLocation
	 */
	@JsonProperty("YourLocation")
	public String getYourLocation() {
		return YourLocation;
	}

	/**
	 * 
	 * @param YourLocation
	 * The YourLocation
	 */
	@JsonProperty("YourLocation")
	public void setYourLocation(String YourLocation) {
		this.YourLocation = YourLocation;
	}

	/**
	 * Returns the stop name, so any string conversion of a stop shows its name. A null StopName
	 * makes this throw NullPointerException.
	 */
	@Override
	public String toString() {
		return getStopName().toString();
	}

	/**
	 * Defaults to an empty string and has no JSON mapping, like arrivalTime.
	 */
	private String distanceToView = "";

	public String getDistanceToView() {
		return distanceToView;
	}

	public void setDistanceToView(String distanceToView) {
		this.distanceToView = distanceToView;
	}
}

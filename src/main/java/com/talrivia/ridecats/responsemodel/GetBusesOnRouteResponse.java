package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One bus from the buses-on-route reply. Every value, coordinates included, is a String, so BusLat
 * and BusLon must be parsed by the reader. It is Serializable with no ignoreUnknown, so an extra
 * key fails parsing under default Jackson settings.
 */
public class GetBusesOnRouteResponse implements Serializable {

	/**
	 * Field and accessor annotations must carry the same key. Otherwise Jackson sees the
	 * capitalised key and the getter's bean name as two properties.
	 */
	@JsonProperty("Adherence")
	private String Adherence;
	@JsonProperty("Bus")
	private String Bus;
	@JsonProperty("BusLat")
	private String BusLat;
	@JsonProperty("BusLatLon")
	private String BusLatLon;
	@JsonProperty("BusLon")
	private String BusLon;
	/**
	 * Taken as the server sends it; nothing here maps it to the IN or OUT used in requests.
	 */
	@JsonProperty("Direction")
	private String Direction;
	@JsonProperty("RouteName")
	private String RouteName;
	@JsonProperty("RouteVariant")
	private String RouteVariant;
	@JsonProperty("ShapeID")
	private String ShapeID;
	/**
	 * A String here, but an Integer in ClosestStopsResponse.
	 */
	@JsonProperty("Status")
	private String Status;
	@JsonProperty("TripID")
	private String TripID;
	@JsonProperty("WhereIsBus")
	private String WhereIsBus;
	/**
	 * The only snake_case key. Because the Java name differs, the field and both accessors must
	 * keep the block_id annotation.
	 */
	@JsonProperty("block_id")
	private String blockId;

	/**
	 * @return The Adherence
	 */
	@JsonProperty("Adherence")
	public String getAdherence() {
		return Adherence;
	}

	/**
	 * @param Adherence The Adherence
	 */
	@JsonProperty("Adherence")
	public void setAdherence(String Adherence) {
		this.Adherence = Adherence;
	}

	/**
	 * @return The Bus
	 */
	@JsonProperty("Bus")
	public String getBus() {
		return Bus;
	}

	/**
	 * @param Bus The Bus
	 */
	@JsonProperty("Bus")
	public void setBus(String Bus) {
		this.Bus = Bus;
	}

	/**
	 * @return The BusLat
	 */
	@JsonProperty("BusLat")
	public String getBusLat() {
		return BusLat;
	}

	/**
	 * @param BusLat The BusLat
	 */
	@JsonProperty("BusLat")
	public void setBusLat(String BusLat) {
		this.BusLat = BusLat;
	}

	/**
	 * @return The BusLatLon
	 */
	@JsonProperty("BusLatLon")
	public String getBusLatLon() {
		return BusLatLon;
	}

	/**
	 * @param BusLatLon The BusLatLon
	 */
	@JsonProperty("BusLatLon")
	public void setBusLatLon(String BusLatLon) {
		this.BusLatLon = BusLatLon;
	}

	/**
	 * @return The BusLon
	 */
	@JsonProperty("BusLon")
	public String getBusLon() {
		return BusLon;
	}

	/**
	 * @param BusLon The BusLon
	 */
	@JsonProperty("BusLon")
	public void setBusLon(String BusLon) {
		this.BusLon = BusLon;
	}

	/**
	 * @return The Direction
	 */
	@JsonProperty("Direction")
	public String getDirection() {
		return Direction;
	}

	/**
	 * @param Direction The Direction
	 */
	@JsonProperty("Direction")
	public void setDirection(String Direction) {
		this.Direction = Direction;
	}

	/**
	 * @return The RouteName
	 */
	@JsonProperty("RouteName")
	public String getRouteName() {
		return RouteName;
	}

	/**
	 * @param RouteName The RouteName
	 */
	@JsonProperty("RouteName")
	public void setRouteName(String RouteName) {
		this.RouteName = RouteName;
	}

	/**
	 * @return The RouteVariant
	 */
	@JsonProperty("RouteVariant")
	public String getRouteVariant() {
		return RouteVariant;
	}

	/**
	 * @param RouteVariant The RouteVariant
	 */
	@JsonProperty("RouteVariant")
	public void setRouteVariant(String RouteVariant) {
		this.RouteVariant = RouteVariant;
	}

	/**
	 * @return The ShapeID
	 */
	@JsonProperty("ShapeID")
	public String getShapeID() {
		return ShapeID;
	}

	/**
	 * @param ShapeID The ShapeID
	 */
	@JsonProperty("ShapeID")
	public void setShapeID(String ShapeID) {
		this.ShapeID = ShapeID;
	}

	/**
	 * @return The Status
	 */
	@JsonProperty("Status")
	public String getStatus() {
		return Status;
	}

	/**
	 * @param Status The Status
	 */
	@JsonProperty("Status")
	public void setStatus(String Status) {
		this.Status = Status;
	}

	/**
	 * @return The TripID
	 */
	@JsonProperty("TripID")
	public String getTripID() {
		return TripID;
	}

	/**
	 * @param TripID The TripID
	 */
	@JsonProperty("TripID")
	public void setTripID(String TripID) {
		this.TripID = TripID;
	}

	/**
	 * @return The WhereIsBus
	 */
	@JsonProperty("WhereIsBus")
	public String getWhereIsBus() {
		return WhereIsBus;
	}

	/**
	 * @param WhereIsBus The WhereIsBus
	 */
	@JsonProperty("WhereIsBus")
	public void setWhereIsBus(String WhereIsBus) {
		this.WhereIsBus = WhereIsBus;
	}

	/**
	 * @return The blockId
	 */
	@JsonProperty("block_id")
	public String getBlockId() {
		return blockId;
	}

	/**
	 * @param blockId The block_id
	 */
	@JsonProperty("block_id")
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

}

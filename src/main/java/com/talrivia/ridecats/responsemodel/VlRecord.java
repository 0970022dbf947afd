/*
 * Holds one record of station, zone and capacity values read from JSON through Jackson annotations
 * that keep each key's exact spelling. Most keys are capitalized; the two coordinate keys are
 * lowercase. Numbers and the flag use primitives, so an absent key yields 0 or false, while text
 * and coordinates are references that stay null. Two count fields sit outside the annotated
 * mapping and are set as Strings by callers after the record is read.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Every field is a primitive, a String or a Double, so Java serialization can write the record as
 * it stands.
 */
public class VlRecord implements Serializable {

    /**
     * Both timestamps are kept as raw Strings; nothing here parses or compares them.
     */
    @JsonProperty("DateLastUpdated")
    private String DateLastUpdated;
    @JsonProperty("DateRecordWasAdded")
    private String DateRecordWasAdded;
    /**
     * The threshold, capacity and ID values are primitive ints, so an absent key leaves 0, and a
     * zero cannot distinguish missing data from a real zero.
     */
    @JsonProperty("FullThreshold")
    private int FullThreshold;
    @JsonProperty("GroupingID")
    private int GroupingID;
    /**
     * A primitive boolean, so it reads false when the key is absent.
     */
    @JsonProperty("IsParkingLot")
    private boolean IsParkingLot;
    @JsonProperty("MaxSpaceValue")
    private int MaxSpaceValue;
    @JsonProperty("RailStopID")
    private String RailStopID;
    /**
     * Stored only; nothing in this class sorts records by this value.
     */
    @JsonProperty("SortOrder")
    private int SortOrder;
    @JsonProperty("StationAddress")
    private String StationAddress;
    @JsonProperty("StationCity")
    private String StationCity;
    @JsonProperty("StationName")
    private String StationName;
    @JsonProperty("StationState")
    private String StationState;
    /**
     * Kept as a String, so leading zeros in the value survive.
     */
    @JsonProperty("StationZip")
    private String StationZip;
    @JsonProperty("ZoneCount")
    private int ZoneCount;
    @JsonProperty("ZoneGroupID")
    private int ZoneGroupID;
    @JsonProperty("ZoneGroupSubID")
    private int ZoneGroupSubID;
    @JsonProperty("ZoneName")
    private String ZoneName;
    /**
     * These keys are lowercase, unlike the rest. Double is used so a missing coordinate stays
     * null.
     */
    @JsonProperty("latitude")
    private Double latitude;
    @JsonProperty("longitude")
    private Double longitude;
    /**
     * Has no JSON annotation and holds its value as a String, so a caller doing arithmetic must
     * parse it and handle null or non-numeric text.
     */
    private String totalParkingCount;
    /**
     * Set the same way as the total; no code here checks that the available count is at most the
     * total.
     */
    private String availableParkingCount;

    public String getTotalParkingCount() {
        // Returns null until setTotalParkingCount has been called.
        return totalParkingCount;
    }

    public void setTotalParkingCount(String totalParkingCount) {
        this.totalParkingCount = totalParkingCount;
    }

    public String getAvailableParkingCount() {
        return availableParkingCount;
    }

    public void setAvailableParkingCount(String availableParkingCount) {
        this.availableParkingCount = availableParkingCount;
    }

    /**
     * @return The DateLastUpdated
     */
    @JsonProperty("DateLastUpdated")
    public String getDateLastUpdated() {
        return DateLastUpdated;
    }

    /**
     * @param DateLastUpdated The DateLastUpdated
     */
    @JsonProperty("DateLastUpdated")
    public void setDateLastUpdated(String DateLastUpdated) {
        this.DateLastUpdated = DateLastUpdated;
    }

    /**
     * @return The DateRecordWasAdded
     */
    @JsonProperty("DateRecordWasAdded")
    public String getDateRecordWasAdded() {
        return DateRecordWasAdded;
    }

    /**
     * @param DateRecordWasAdded The DateRecordWasAdded
     */
    @JsonProperty("DateRecordWasAdded")
    public void setDateRecordWasAdded(String DateRecordWasAdded) {
        this.DateRecordWasAdded = DateRecordWasAdded;
    }

    /**
     * @return The FullThreshold
     */
    @JsonProperty("FullThreshold")
    public int getFullThreshold() {
        return FullThreshold;
    }

    /**
     * @param FullThreshold The FullThreshold
     */
    @JsonProperty("FullThreshold")
    public void setFullThreshold(int FullThreshold) {
        this.FullThreshold = FullThreshold;
    }

    /**
     * @return The GroupingID
     */
    @JsonProperty("GroupingID")
    public int getGroupingID() {
        return GroupingID;
    }

    /**
     * @param GroupingID The GroupingID
     */
    @JsonProperty("GroupingID")
    public void setGroupingID(int GroupingID) {
        this.GroupingID = GroupingID;
    }

    /**
     * @return The IsParkingLot
     */
    @JsonProperty("IsParkingLot")
    public boolean getIsParkingLot() {
        // The explicit key matters most here. From the method name alone, Jackson 1.x would derive
        // isParkingLot with a lowercase i, which would not match the IsParkingLot key.
        return IsParkingLot;
    }

    /**
     * @param IsParkingLot The IsParkingLot
     */
    @JsonProperty("IsParkingLot")
    public void setIsParkingLot(boolean IsParkingLot) {
        // Carries the same key as the getter, so reading and writing agree on IsParkingLot.
        this.IsParkingLot = IsParkingLot;
    }

    /**
     * @return The MaxSpaceValue
     */
    @JsonProperty("MaxSpaceValue")
    public int getMaxSpaceValue() {
        // Returns the value as received; no bounds are enforced against FullThreshold or the
        // parking counts.
        return MaxSpaceValue;
    }

    /**
     * @param MaxSpaceValue The MaxSpaceValue
     */
    @JsonProperty("MaxSpaceValue")
    public void setMaxSpaceValue(int MaxSpaceValue) {
        this.MaxSpaceValue = MaxSpaceValue;
    }

    /**
     * @return The RailStopID
     */
    @JsonProperty("RailStopID")
    public String getRailStopID() {
        return RailStopID;
    }

    /**
     * @param RailStopID The RailStopID
     */
    @JsonProperty("RailStopID")
    public void setRailStopID(String RailStopID) {
        this.RailStopID = RailStopID;
    }

    /**
     * @return The SortOrder
     */
    @JsonProperty("SortOrder")
    public int getSortOrder() {
        return SortOrder;
    }

    /**
     * @param SortOrder The SortOrder
     */
    @JsonProperty("SortOrder")
    public void setSortOrder(int SortOrder) {
        this.SortOrder = SortOrder;
    }

    /**
     * @return The StationAddress
     */
    @JsonProperty("StationAddress")
    public String getStationAddress() {
        return StationAddress;
    }

    /**
     * @param StationAddress The StationAddress
     */
    @JsonProperty("StationAddress")
    public void setStationAddress(String StationAddress) {
        this.StationAddress = StationAddress;
    }

    /**
     * @return The StationCity
     */
    @JsonProperty("StationCity")
    public String getStationCity() {
        return StationCity;
    }

    /**
     * @param StationCity The StationCity
     */
    @JsonProperty("StationCity")
    public void setStationCity(String StationCity) {
        this.StationCity = StationCity;
    }

    /**
     * @return The StationName
     */
    @JsonProperty("StationName")
    public String getStationName() {
        return StationName;
    }

    /**
     * @param StationName The StationName
     */
    @JsonProperty("StationName")
    public void setStationName(String StationName) {
        this.StationName = StationName;
    }

    /**
     * @return The StationState
     */
    @JsonProperty("StationState")
    public String getStationState() {
        return StationState;
    }

    /**
     * @param StationState The StationState
     */
    @JsonProperty("StationState")
    public void setStationState(String StationState) {
        this.StationState = StationState;
    }

    /**
     * @return The StationZip
     */
    @JsonProperty("StationZip")
    public String getStationZip() {
        // May return null when the input lacked the key.
        return StationZip;
    }

    /**
     * @param StationZip The StationZip
     */
    @JsonProperty("StationZip")
    public void setStationZip(String StationZip) {
        this.StationZip = StationZip;
    }

    /**
     * @return The ZoneCount
     */
    @JsonProperty("ZoneCount")
    public int getZoneCount() {
        // Returns 0 when the key was absent; nothing checks this count against the actual zone
        // records.
        return ZoneCount;
    }

    /**
     * @param ZoneCount The ZoneCount
     */
    @JsonProperty("ZoneCount")
    public void setZoneCount(int ZoneCount) {
        this.ZoneCount = ZoneCount;
    }

    /**
     * @return The ZoneGroupID
     */
    @JsonProperty("ZoneGroupID")
    public int getZoneGroupID() {
        return ZoneGroupID;
    }

    /**
     * @param ZoneGroupID The ZoneGroupID
     */
    @JsonProperty("ZoneGroupID")
    public void setZoneGroupID(int ZoneGroupID) {
        this.ZoneGroupID = ZoneGroupID;
    }

    /**
     * @return The ZoneGroupSubID
     */
    @JsonProperty("ZoneGroupSubID")
    public int getZoneGroupSubID() {
        return ZoneGroupSubID;
    }

    /**
     * @param ZoneGroupSubID The ZoneGroupSubID
     */
    @JsonProperty("ZoneGroupSubID")
    public void setZoneGroupSubID(int ZoneGroupSubID) {
        this.ZoneGroupSubID = ZoneGroupSubID;
    }

    /**
     * @return The ZoneName
     */
    @JsonProperty("ZoneName")
    public String getZoneName() {
        return ZoneName;
    }

    /**
     * @param ZoneName The ZoneName
     */
    @JsonProperty("ZoneName")
    public void setZoneName(String ZoneName) {
        this.ZoneName = ZoneName;
    }

    /**
     * @return The latitude
     */
    @JsonProperty("latitude")
    public Double getLatitude() {
        // May return null; unboxing it into a double without a check throws NullPointerException.
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    @JsonProperty("latitude")
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude
     */
    @JsonProperty("longitude")
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    @JsonProperty("longitude")
    public void setLongitude(Double longitude) {
        // Accepts null, which clears a previously set coordinate.
        this.longitude = longitude;
    }

}

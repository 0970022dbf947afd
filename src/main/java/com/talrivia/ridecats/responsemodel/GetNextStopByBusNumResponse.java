/*
 * Holds one next-stop record for a bus as mapped from JSON by the Jackson @JsonProperty
 * annotations, plus unannotated fields that other code fills in afterwards for live tracking and
 * alarms. Most mapped fields are text, including the stop coordinates and Status, while
 * StopSequence, TripNumber and withAdherence are int. The extra fields carry an alarm id and flag,
 * an arrival time in milliseconds, a time difference in both milliseconds and text, a tracker
 * state and a next-arriving flag. No setter derives or checks anything, so whatever code fills the
 * extra fields must keep the related values in step.
 */
package com.talrivia.ridecats.responsemodel;

import com.talrivia.ridecats.common.LiveTrackerState;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetNextStopByBusNumResponse implements Serializable {

    /**
     * alarmIdentifier is a primitive int that starts at 0, so this class alone cannot tell a
     * record with no alarm id from one whose id was set to 0.
     */
    public int getAlarmIdentifier() {
        return alarmIdentifier;
    }

    public void setAlarmIdentifier(int alarmIdentifier) {
        this.alarmIdentifier = alarmIdentifier;
    }

    private int alarmIdentifier;

    public long getArrivalTimeInMilli() {
        return arrivalTimeInMilli;
    }

    public void setArrivalTimeInMilli(long arrivalTimeInMilli) {
        this.arrivalTimeInMilli = arrivalTimeInMilli;
    }

    /**
     * arrivalTimeInMilli starts at 0 and changes only through its setter; nothing here computes it
     * from ArriveTime.
     */
    private long arrivalTimeInMilli;

    /**
     * The getter is isAlarmSet while the setter is setIsAlarmSet; both work on the same field,
     * which starts false.
     */
    public boolean isAlarmSet() {
        return isAlarmSet;
    }

    public void setIsAlarmSet(boolean isAlarmSet) {
        this.isAlarmSet = isAlarmSet;
    }

    private boolean isAlarmSet;

    /**
     * diffTimeInMilli and diffTime hold the same difference as a number and as text, but each has
     * its own setter and neither updates the other, so they agree only if the caller sets both.
     */
    public long getDiffTimeInMilli() {
        return diffTimeInMilli;
    }

    public void setDiffTimeInMilli(long diffTimeInMilli) {
        this.diffTimeInMilli = diffTimeInMilli;
    }

    private long diffTimeInMilli;

    public LiveTrackerState getState() {
        return state;
    }

    public void setState(LiveTrackerState state) {
        this.state = state;
    }

    /**
     * Each new instance starts in LiveTrackerState.ARRIVING until setState replaces it; setState
     * stores whatever it is given, null included.
     */
    private LiveTrackerState state = LiveTrackerState.ARRIVING;

    public boolean getIsNextArriving() {
        return isNextArriving;
    }

    public void setIsNextArriving(boolean isNextArriving) {
        this.isNextArriving = isNextArriving;
    }

    /**
     * Starts false, so a record reads as not next-arriving until setIsNextArriving(true) is
     * called.
     */
    private boolean isNextArriving = false;

    public String getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }

    private String diffTime;
    /**
     * ArriveTime and NowTime are the raw strings from the JSON; comparing them, or deriving
     * arrivalTimeInMilli from them, needs parsing outside this class.
     */
    @JsonProperty("ArriveTime")
    private String ArriveTime;
    @JsonProperty("Block")
    private String Block;
    @JsonProperty("BlockID")
    private String BlockID;
    @JsonProperty("BusLocation")
    private String BusLocation;
    @JsonProperty("Direction")
    private String Direction;
    /**
     * DistanceFromBus arrives as text, so numeric use needs parsing, and handling a value that
     * does not parse is left to the caller.
     */
    @JsonProperty("DistanceFromBus")
    private String DistanceFromBus;
    @JsonProperty("NowTime")
    private String NowTime;
    @JsonProperty("RouteID")
    private String RouteID;
    @JsonProperty("RouteLName")
    private String RouteLName;
    @JsonProperty("ServiceID")
    private String ServiceID;
    /**
     * Status is a String in this record, so compare it as text with equals rather than as a
     * number.
     */
    @JsonProperty("Status")
    private String Status;
    @JsonProperty("StopID")
    private String StopID;
    /**
     * StopLat and StopLon are strings here, so map or distance code must parse them before use,
     * and a missing key leaves them null.
     */
    @JsonProperty("StopLat")
    private String StopLat;
    @JsonProperty("StopLocation")
    private String StopLocation;
    @JsonProperty("StopLon")
    private String StopLon;
    @JsonProperty("StopName")
    private String StopName;
    /**
     * StopSequence is a primitive int, so an absent key leaves it at 0 rather than null;
     * TripNumber and withAdherence behave the same way.
     */
    @JsonProperty("StopSequence")
    private int StopSequence;
    @JsonProperty("TripID")
    private String TripID;
    @JsonProperty("TripNumber")
    private int TripNumber;
    @JsonProperty("TripType")
    private String TripType;
    /**
     * actualAdherence is text while withAdherence is an int, so comparing the two means converting
     * one of them first.
     */
    @JsonProperty("actualAdherence")
    private String actualAdherence;
    @JsonProperty("theTimeCalled")
    private String theTimeCalled;
    @JsonProperty("withAdherence")
    private int withAdherence;

    /**
     * @return The ArriveTime
     */
    @JsonProperty("ArriveTime")
    public String getArriveTime() {
        return ArriveTime;
    }

    /**
     * @param ArriveTime The ArriveTime
     */
    @JsonProperty("ArriveTime")
    public void setArriveTime(String ArriveTime) {
        this.ArriveTime = ArriveTime;
    }

    /**
     * @return The Block
     */
    @JsonProperty("Block")
    public String getBlock() {
        return Block;
    }

    /**
     * @param Block The Block
     */
    @JsonProperty("Block")
    public void setBlock(String Block) {
        this.Block = Block;
    }

    /**
     * @return The BlockID
     */
    @JsonProperty("BlockID")
    public String getBlockID() {
        return BlockID;
    }

    /**
     * @param BlockID The BlockID
     */
    @JsonProperty("BlockID")
    public void setBlockID(String BlockID) {
        this.BlockID = BlockID;
    }

    /**
     * @return The BusLocation
     */
    @JsonProperty("BusLocation")
    public String getBusLocation() {
        return BusLocation;
    }

    /**
     * @param BusLocation The BusLocation
     */
    @JsonProperty("BusLocation")
    public void setBusLocation(String BusLocation) {
        this.BusLocation = BusLocation;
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
     * @return The DistanceFromBus
     */
    @JsonProperty("DistanceFromBus")
    public String getDistanceFromBus() {
        return DistanceFromBus;
    }

    /**
     * @param DistanceFromBus The DistanceFromBus
     */
    @JsonProperty("DistanceFromBus")
    public void setDistanceFromBus(String DistanceFromBus) {
        this.DistanceFromBus = DistanceFromBus;
    }

    /**
     * @return The NowTime
     */
    @JsonProperty("NowTime")
    public String getNowTime() {
        return NowTime;
    }

    /**
     * @param NowTime The NowTime
     */
    @JsonProperty("NowTime")
    public void setNowTime(String NowTime) {
        this.NowTime = NowTime;
    }

    /**
     * @return The RouteID
     */
    @JsonProperty("RouteID")
    public String getRouteID() {
        return RouteID;
    }

    /**
     * @param RouteID The RouteID
     */
    @JsonProperty("RouteID")
    public void setRouteID(String RouteID) {
        this.RouteID = RouteID;
    }

    /**
     * @return The RouteLName
     */
    @JsonProperty("RouteLName")
    public String getRouteLName() {
        return RouteLName;
    }

    /**
     * @param RouteLName The RouteLName
     */
    @JsonProperty("RouteLName")
    public void setRouteLName(String RouteLName) {
        this.RouteLName = RouteLName;
    }

    /**
     * @return The ServiceID
     */
    @JsonProperty("ServiceID")
    public String getServiceID() {
        return ServiceID;
    }

    /**
     * @param ServiceID The ServiceID
     */
    @JsonProperty("ServiceID")
    public void setServiceID(String ServiceID) {
        this.ServiceID = ServiceID;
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
     * @return The StopID
     */
    @JsonProperty("StopID")
    public String getStopID() {
        return StopID;
    }

    /**
     * @param StopID The StopID
     */
    @JsonProperty("StopID")
    public void setStopID(String StopID) {
        this.StopID = StopID;
    }

    /**
     * @return The StopLat
     */
    @JsonProperty("StopLat")
    public String getStopLat() {
        return StopLat;
    }

    /**
     * @param StopLat The StopLat
     */
    @JsonProperty("StopLat")
    public void setStopLat(String StopLat) {
        this.StopLat = StopLat;
    }

    /**
     * @return The StopLocation
     */
    @JsonProperty("StopLocation")
    public String getStopLocation() {
        return StopLocation;
    }

    /**
     * @param StopLocation The StopLocation
     */
    @JsonProperty("StopLocation")
    public void setStopLocation(String StopLocation) {
        this.StopLocation = StopLocation;
    }

    /**
     * @return The StopLon
     */
    @JsonProperty("StopLon")
    public String getStopLon() {
        return StopLon;
    }

    /**
     * @param StopLon The StopLon
     */
    @JsonProperty("StopLon")
    public void setStopLon(String StopLon) {
        this.StopLon = StopLon;
    }

    /**
     * @return The StopName
     */
    @JsonProperty("StopName")
    public String getStopName() {
        return StopName;
    }

    /**
     * @param StopName The StopName
     */
    @JsonProperty("StopName")
    public void setStopName(String StopName) {
        this.StopName = StopName;
    }

    /**
     * @return The StopSequence
     */
    @JsonProperty("StopSequence")
    public int getStopSequence() {
        return StopSequence;
    }

    /**
     * @param StopSequence The StopSequence
     */
    @JsonProperty("StopSequence")
    public void setStopSequence(int StopSequence) {
        this.StopSequence = StopSequence;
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
     * @return The TripNumber
     */
    @JsonProperty("TripNumber")
    public int getTripNumber() {
        return TripNumber;
    }

    /**
     * @param TripNumber The TripNumber
     */
    @JsonProperty("TripNumber")
    public void setTripNumber(int TripNumber) {
        this.TripNumber = TripNumber;
    }

    /**
     * @return The TripType
     */
    @JsonProperty("TripType")
    public String getTripType() {
        return TripType;
    }

    /**
     * @param TripType The TripType
     */
    @JsonProperty("TripType")
    public void setTripType(String TripType) {
        this.TripType = TripType;
    }

    /**
     * @return The actualAdherence
     */
    @JsonProperty("actualAdherence")
    public String getActualAdherence() {
        return actualAdherence;
    }

    /**
     * @param actualAdherence The actualAdherence
     */
    @JsonProperty("actualAdherence")
    public void setActualAdherence(String actualAdherence) {
        this.actualAdherence = actualAdherence;
    }

    /**
     * @return The theTimeCalled
     */
    @JsonProperty("theTimeCalled")
    public String getTheTimeCalled() {
        return theTimeCalled;
    }

    /**
     * @param theTimeCalled The theTimeCalled
     */
    @JsonProperty("theTimeCalled")
    public void setTheTimeCalled(String theTimeCalled) {
        this.theTimeCalled = theTimeCalled;
    }

    /**
     * @return The withAdherence
     */
    @JsonProperty("withAdherence")
    public int getWithAdherence() {
        return withAdherence;
    }

    /**
     * @param withAdherence The withAdherence
     */
    @JsonProperty("withAdherence")
    public void setWithAdherence(int withAdherence) {
        this.withAdherence = withAdherence;
    }

}

/*
 * Carries one arrival record parsed from JSON through the Jackson @JsonProperty mappings, and also
 * lets the caller collect derived values on the same object. The mapped fields hold bus and stop
 * positions, times as text, adherence numbers, and route, stop and trip identifiers, each read and
 * written through a plain getter and setter pair. Separately, setBusList, setArrivalTime and
 * setTripIdForLive append to growing lists, and setRouteArrivals files display text under a
 * millisecond key in a sorted map, so one instance can gather many buses, times and trips. Because
 * those setters add rather than replace, the number and order of calls decide what the matching
 * getters return.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetNextNArrivalsResponse implements Serializable {

    /**
     * Status is a boxed Integer, so it stays null when the key is missing from the JSON, and
     * unboxing it to int would then throw a NullPointerException.
     */
    @JsonProperty("Status")
    private Integer Status;
    /**
     * dtBusLocTime, dtStopArrival and dtStopArrivalAdj are kept as the raw strings from the JSON;
     * nothing in this class parses them, so any date or time handling falls to the caller.
     */
    @JsonProperty("dtBusLocTime")
    private String dtBusLocTime;
    @JsonProperty("dtStopArrival")
    private String dtStopArrival;
    @JsonProperty("dtStopArrivalAdj")
    private String dtStopArrivalAdj;
    /**
     * The four coordinates are boxed Double values stored as received; nothing here checks their
     * range or relates bus position to stop position.
     */
    @JsonProperty("fBusLat")
    private Double fBusLat;
    @JsonProperty("fBusLon")
    private Double fBusLon;
    @JsonProperty("fStopLat")
    private Double fStopLat;
    @JsonProperty("fStopLon")
    private Double fStopLon;
    /**
     * iBusAdherence, iBusNum and iGoodAdherence are boxed Integer, so an absent key leaves null
     * rather than zero.
     */
    @JsonProperty("iBusAdherence")
    private Integer iBusAdherence;
    @JsonProperty("iBusNum")
    private Integer iBusNum;
    @JsonProperty("iGoodAdherence")
    private Integer iGoodAdherence;
    @JsonProperty("strBusLocation")
    private String strBusLocation;
    @JsonProperty("strForWhereBus")
    private String strForWhereBus;
    @JsonProperty("strRouteID")
    private String strRouteID;
    @JsonProperty("strRouteLName")
    private String strRouteLName;
    @JsonProperty("strStopID")
    private String strStopID;
    @JsonProperty("strStopLocation")
    private String strStopLocation;
    @JsonProperty("strStopName")
    private String strStopName;
    @JsonProperty("strTripBlockID")
    private String strTripBlockID;
    @JsonProperty("strTripHeadsign")
    private String strTripHeadsign;
    @JsonProperty("strTripID")
    private String strTripID;

    private ArrayList<String> busList = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this object's
     * state too.
     */
    public ArrayList<String> getBusList() {
        return busList;
    }

    /**
     * Despite the set prefix, this appends: setBusList("12") followed by setBusList("7") leaves
     * the list as ["12", "7"].
     */
    public void setBusList(String busNum) {
        this.busList.add(busNum);
    }

    public String getDirectionES() {
        return directionES;
    }

    public void setDirectionES(String directionES) {
        this.directionES = directionES;
    }

    /**
     * directionES has no JSON mapping and, unlike the list fields, each setDirectionES call
     * overwrites the previous value.
     */
    private String directionES;

    /**
     * Returns the live tripDetails list, which setTripIdForLive fills, so it holds every id passed
     * to that method in call order.
     */
    public ArrayList<String> getTripDetails() {
        return tripDetails;
    }

    /**
     * Appends the id to tripDetails rather than storing a single value, so calls with "A" and then
     * "B" make getTripDetails() return ["A", "B"].
     */
    public void setTripIdForLive(String tripIdForLive) {
        tripDetails.add(tripIdForLive);
    }

    private String tripIdForLive;

    public ArrayList<String> getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Adds one more arrival time string; the parameter shadows the list field, which is why the
     * list is reached through this.arrivalTime.
     */
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime.add(arrivalTime);
    }

    /**
     * Although it is declared after its accessors, this initializer runs during construction,
     * before any method can be called, so the list is never null on a new object.
     */
    private ArrayList<String> arrivalTime = new ArrayList<>();

    /**
     * routeLevelArrivals has package access and maps an arrival time in milliseconds to its
     * display text; as a TreeMap it iterates in ascending key order, so entries come out earliest
     * first whatever order they were added in.
     */
    TreeMap<Long, String> routeLevelArrivals = new TreeMap<>();
    private ArrayList<String> tripDetails = new ArrayList<>();

    /**
     * put replaces the value for an equal key: setRouteArrivals(5000, "b") then
     * setRouteArrivals(3000, "a") iterates as 3000 with "a", then 5000 with "b", and a later call
     * with 3000 overwrites "a"; the primitive long parameter means a null key cannot reach the
     * map.
     */
    public void setRouteArrivals(long timeInMilli, String timeToDisplay) {
        routeLevelArrivals.put(timeInMilli, timeToDisplay);
    }

    /**
     * Returns the live map itself, so callers see later additions; the return type has no generic
     * parameters, so reads need casts to Long and String.
     */
    public TreeMap getRouteArrivals() {
        return routeLevelArrivals;
    }

    /**
     * @return The Status
     */
    @JsonProperty("Status")
    public Integer getStatus() {
        return Status;
    }

    /**
     * @param Status The Status
     */
    @JsonProperty("Status")
    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    /**
     * @return The dtBusLocTime
     */
    @JsonProperty("dtBusLocTime")
    public String getDtBusLocTime() {
        return dtBusLocTime;
    }

    /**
     * @param dtBusLocTime The dtBusLocTime
     */
    @JsonProperty("dtBusLocTime")
    public void setDtBusLocTime(String dtBusLocTime) {
        this.dtBusLocTime = dtBusLocTime;
    }

    /**
     * @return The dtStopArrival
     */
    @JsonProperty("dtStopArrival")
    public String getDtStopArrival() {
        return dtStopArrival;
    }

    /**
     * @param dtStopArrival The dtStopArrival
     */
    @JsonProperty("dtStopArrival")
    public void setDtStopArrival(String dtStopArrival) {
        this.dtStopArrival = dtStopArrival;
    }

    /**
     * @return The dtStopArrivalAdj
     */
    @JsonProperty("dtStopArrivalAdj")
    public String getDtStopArrivalAdj() {
        return dtStopArrivalAdj;
    }

    /**
     * @param dtStopArrivalAdj The dtStopArrivalAdj
     */
    @JsonProperty("dtStopArrivalAdj")
    public void setDtStopArrivalAdj(String dtStopArrivalAdj) {
        this.dtStopArrivalAdj = dtStopArrivalAdj;
    }

    /**
     * @return The fBusLat
     */
    @JsonProperty("fBusLat")
    public Double getFBusLat() {
        return fBusLat;
    }

    /**
     * @param fBusLat The fBusLat
     */
    @JsonProperty("fBusLat")
    public void setFBusLat(Double fBusLat) {
        this.fBusLat = fBusLat;
    }

    /**
     * @return The fBusLon
     */
    @JsonProperty("fBusLon")
    public Double getFBusLon() {
        return fBusLon;
    }

    /**
     * @param fBusLon The fBusLon
     */
    @JsonProperty("fBusLon")
    public void setFBusLon(Double fBusLon) {
        this.fBusLon = fBusLon;
    }

    /**
     * @return The fStopLat
     */
    @JsonProperty("fStopLat")
    public Double getFStopLat() {
        return fStopLat;
    }

    /**
     * @param fStopLat The fStopLat
     */
    @JsonProperty("fStopLat")
    public void setFStopLat(Double fStopLat) {
        this.fStopLat = fStopLat;
    }

    /**
     * @return The fStopLon
     */
    @JsonProperty("fStopLon")
    public Double getFStopLon() {
        return fStopLon;
    }

    /**
     * @param fStopLon The fStopLon
     */
    @JsonProperty("fStopLon")
    public void setFStopLon(Double fStopLon) {
        this.fStopLon = fStopLon;
    }

    /**
     * @return The iBusAdherence
     */
    @JsonProperty("iBusAdherence")
    public Integer getIBusAdherence() {
        return iBusAdherence;
    }

    /**
     * @param iBusAdherence The iBusAdherence
     */
    @JsonProperty("iBusAdherence")
    public void setIBusAdherence(Integer iBusAdherence) {
        this.iBusAdherence = iBusAdherence;
    }

    /**
     * @return The iBusNum
     */
    @JsonProperty("iBusNum")
    public Integer getIBusNum() {
        // iBusNum is numeric while busList holds bus numbers as strings, so moving a value between
        // them needs a conversion.
        return iBusNum;
    }

    /**
     * @param iBusNum The iBusNum
     */
    @JsonProperty("iBusNum")
    public void setIBusNum(Integer iBusNum) {
        this.iBusNum = iBusNum;
    }

    /**
     * @return The iGoodAdherence
     */
    @JsonProperty("iGoodAdherence")
    public Integer getIGoodAdherence() {
        return iGoodAdherence;
    }

    /**
     * @param iGoodAdherence The iGoodAdherence
     */
    @JsonProperty("iGoodAdherence")
    public void setIGoodAdherence(Integer iGoodAdherence) {
        this.iGoodAdherence = iGoodAdherence;
    }

    /**
     * @return The strBusLocation
     */
    @JsonProperty("strBusLocation")
    public String getStrBusLocation() {
        return strBusLocation;
    }

    /**
     * @param strBusLocation The strBusLocation
     */
    @JsonProperty("strBusLocation")
    public void setStrBusLocation(String strBusLocation) {
        this.strBusLocation = strBusLocation;
    }

    /**
     * @return The strForWhereBus
     */
    @JsonProperty("strForWhereBus")
    public String getStrForWhereBus() {
        return strForWhereBus;
    }

    /**
     * @param strForWhereBus The strForWhereBus
     */
    @JsonProperty("strForWhereBus")
    public void setStrForWhereBus(String strForWhereBus) {
        this.strForWhereBus = strForWhereBus;
    }

    /**
     * @return The strRouteID
     */
    @JsonProperty("strRouteID")
    public String getStrRouteID() {
        return strRouteID;
    }

    /**
     * @param strRouteID The strRouteID
     */
    @JsonProperty("strRouteID")
    public void setStrRouteID(String strRouteID) {
        this.strRouteID = strRouteID;
    }

    /**
     * @return The strRouteLName
     */
    @JsonProperty("strRouteLName")
    public String getStrRouteLName() {
        return strRouteLName;
    }

    /**
     * @param strRouteLName The strRouteLName
     */
    @JsonProperty("strRouteLName")
    public void setStrRouteLName(String strRouteLName) {
        this.strRouteLName = strRouteLName;
    }

    /**
     * @return The strStopID
     */
    @JsonProperty("strStopID")
    public String getStrStopID() {
        return strStopID;
    }

    /**
     * @param strStopID The strStopID
     */
    @JsonProperty("strStopID")
    public void setStrStopID(String strStopID) {
        this.strStopID = strStopID;
    }

    /**
     * @return The strStopLocation
     */
    @JsonProperty("strStopLocation")
    public String getStrStopLocation() {
        return strStopLocation;
    }

    /**
     * @param strStopLocation The strStopLocation
     */
    @JsonProperty("strStopLocation")
    public void setStrStopLocation(String strStopLocation) {
        this.strStopLocation = strStopLocation;
    }

    /**
     * @return The strStopName
     */
    @JsonProperty("strStopName")
    public String getStrStopName() {
        return strStopName;
    }

    /**
     * @param strStopName The strStopName
     */
    @JsonProperty("strStopName")
    public void setStrStopName(String strStopName) {
        this.strStopName = strStopName;
    }

    /**
     * @return The strTripBlockID
     */
    @JsonProperty("strTripBlockID")
    public String getStrTripBlockID() {
        return strTripBlockID;
    }

    /**
     * @param strTripBlockID The strTripBlockID
     */
    @JsonProperty("strTripBlockID")
    public void setStrTripBlockID(String strTripBlockID) {
        this.strTripBlockID = strTripBlockID;
    }

    /**
     * @return The strTripHeadsign
     */
    @JsonProperty("strTripHeadsign")
    public String getStrTripHeadsign() {
        return strTripHeadsign;
    }

    /**
     * @param strTripHeadsign The strTripHeadsign
     */
    @JsonProperty("strTripHeadsign")
    public void setStrTripHeadsign(String strTripHeadsign) {
        this.strTripHeadsign = strTripHeadsign;
    }

    /**
     * @return The strTripID
     */
    @JsonProperty("strTripID")
    public String getStrTripID() {
        return strTripID;
    }

    /**
     * @param strTripID The strTripID
     */
    @JsonProperty("strTripID")
    public void setStrTripID(String strTripID) {
        this.strTripID = strTripID;
    }

}

/*
 * Holds one route-stop record read from JSON through Jackson 1.x annotations. Each annotated field
 * has a getter and a setter bound to the same key, so the key keeps its exact spelling, including
 * a leading capital or a lowercase type prefix. Two collections sit outside that mapping: a map of
 * arrivals keyed by a long millisecond value, and a plain list of arrival strings. Callers fill
 * both one entry at a time after the object exists. Every scalar field is a boxed type, so a key
 * missing from the input leaves the field null rather than zero or false.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Every field type here (String, Integer, Double, TreeMap, ArrayList) is itself serializable, so
 * Java serialization can write the whole object, including both collections.
 */
public class RouteStopsResponse implements Serializable {

    /**
     * The key is named explicitly because Jackson 1.x otherwise derives a name from the getter
     * with its leading capitals lowercased. For example, getStatus would give status, not Status.
     * Repeating the same key on the field, getter and setter keeps all three bound to one
     * property.
     */
    @JsonProperty("Status")
    private Integer Status;
    /**
     * The dt-prefixed values are held as raw Strings exactly as received; nothing in this class
     * parses or validates them.
     */
    @JsonProperty("dtBusLocTime")
    private String dtBusLocTime;
    @JsonProperty("dtStopArrival")
    private String dtStopArrival;
    @JsonProperty("dtStopArrivalAdj")
    private String dtStopArrivalAdj;
    /**
     * Without the annotation, getFBusLat would map to fbusLat, because Jackson 1.x lowercases the
     * whole run of leading capitals (F and B), and that would not match the fBusLat key. Declared
     * Double rather than double, so a missing coordinate stays null; a caller unboxing it must
     * check for null first.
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
     * The Integer fields behave like the Double ones: an absent key stays null, and unboxing a
     * null into int throws NullPointerException.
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
    /**
     * IDs are kept as Strings, so comparing them needs equals rather than ==, and numeric-looking
     * IDs are never parsed here.
     */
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

    /**
     * This map is package-private and carries no JSON annotation. TreeMap keeps its keys in
     * ascending numeric order, and putting an existing key replaces that key's display string
     * rather than adding a second entry. For example, put(9000,"b") then put(5000,"a") iterates as
     * "a", "b".
     */
    TreeMap<Long, String> routeLevelArrivals = new TreeMap<Long, String>();
    /**
     * Initialized at construction, so setArrivalTime and getArrivalTime never meet a null list;
     * entries keep insertion order.
     */
    private ArrayList<String> arrivalTime = new ArrayList<String>();

    // Method to get arrival time array list
    public ArrayList<String> getArrivalTime(){
        // Returns the internal list itself, so a caller that adds to or clears it changes this
        // object's state.
        return this.arrivalTime;
    }

    // Method to set values to arrival time array list
    public void setArrivalTime(String time){
        // Appends rather than replaces, despite the setter name. Two calls with "10:05" leave two
        // equal entries in call order. A null argument is stored as an element.
        arrivalTime.add(time);

    }

    public void setRouteArrivals(long timeInMilli, String timeToDisplay){
        // Order for later reads comes from the map's keys, not from call order, so arrivals may be
        // added in any sequence.
        routeLevelArrivals.put(timeInMilli,timeToDisplay);
    }

    public TreeMap getRouteArrivals(){
        // Returns the live map under a raw TreeMap type, so callers read unchecked Long/String
        // entries, and any change they make is seen here.
        return routeLevelArrivals;
    }

    /**
     *
     * @return
     * The Status
     */
    @JsonProperty("Status")
    public Integer getStatus() {
        // Null when the input had no Status key or an explicit null.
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
     * The dtBusLocTime
     */
    @JsonProperty("dtBusLocTime")
    public String getDtBusLocTime() {
        return dtBusLocTime;
    }

    /**
     *
     * @param dtBusLocTime
     * The dtBusLocTime
     */
    @JsonProperty("dtBusLocTime")
    public void setDtBusLocTime(String dtBusLocTime) {
        this.dtBusLocTime = dtBusLocTime;
    }

    /**
     *
     * @return
     * The dtStopArrival
     */
    @JsonProperty("dtStopArrival")
    public String getDtStopArrival() {
        return dtStopArrival;
    }

    /**
     *
     * @param dtStopArrival
     * The dtStopArrival
     */
    @JsonProperty("dtStopArrival")
    public void setDtStopArrival(String dtStopArrival) {
        this.dtStopArrival = dtStopArrival;
    }

    /**
     *
     * @return
     * The dtStopArrivalAdj
     */
    @JsonProperty("dtStopArrivalAdj")
    public String getDtStopArrivalAdj() {
        return dtStopArrivalAdj;
    }

    /**
     *
     * @param dtStopArrivalAdj
     * The dtStopArrivalAdj
     */
    @JsonProperty("dtStopArrivalAdj")
    public void setDtStopArrivalAdj(String dtStopArrivalAdj) {
        this.dtStopArrivalAdj = dtStopArrivalAdj;
    }

    /**
     *
     * @return
     * The fBusLat
     */
    @JsonProperty("fBusLat")
    public Double getFBusLat() {
        return fBusLat;
    }

    /**
     *
     * @param fBusLat
     * The fBusLat
     */
    @JsonProperty("fBusLat")
    public void setFBusLat(Double fBusLat) {
        this.fBusLat = fBusLat;
    }

    /**
     *
     * @return
     * The fBusLon
     */
    @JsonProperty("fBusLon")
    public Double getFBusLon() {
        return fBusLon;
    }

    /**
     *
     * @param fBusLon
     * The fBusLon
     */
    @JsonProperty("fBusLon")
    public void setFBusLon(Double fBusLon) {
        this.fBusLon = fBusLon;
    }

    /**
     *
     * @return
     * The fStopLat
     */
    @JsonProperty("fStopLat")
    public Double getFStopLat() {
        return fStopLat;
    }

    /**
     *
     * @param fStopLat
     * The fStopLat
     */
    @JsonProperty("fStopLat")
    public void setFStopLat(Double fStopLat) {
        this.fStopLat = fStopLat;
    }

    /**
     *
     * @return
     * The fStopLon
     */
    @JsonProperty("fStopLon")
    public Double getFStopLon() {
        return fStopLon;
    }

    /**
     *
     * @param fStopLon
     * The fStopLon
     */
    @JsonProperty("fStopLon")
    public void setFStopLon(Double fStopLon) {
        this.fStopLon = fStopLon;
    }

    /**
     *
     * @return
     * The iBusAdherence
     */
    @JsonProperty("iBusAdherence")
    public Integer getIBusAdherence() {
        return iBusAdherence;
    }

    /**
     *
     * @param iBusAdherence
     * The iBusAdherence
     */
    @JsonProperty("iBusAdherence")
    public void setIBusAdherence(Integer iBusAdherence) {
        this.iBusAdherence = iBusAdherence;
    }

    /**
     *
     * @return
     * The iBusNum
     */
    @JsonProperty("iBusNum")
    public Integer getIBusNum() {
        return iBusNum;
    }

    /**
     *
     * @param iBusNum
     * The iBusNum
     */
    @JsonProperty("iBusNum")
    public void setIBusNum(Integer iBusNum) {
        this.iBusNum = iBusNum;
    }

    /**
     *
     * @return
     * The iGoodAdherence
     */
    @JsonProperty("iGoodAdherence")
    public Integer getIGoodAdherence() {
        return iGoodAdherence;
    }

    /**
     *
     * @param iGoodAdherence
     * The iGoodAdherence
     */
    @JsonProperty("iGoodAdherence")
    public void setIGoodAdherence(Integer iGoodAdherence) {
        this.iGoodAdherence = iGoodAdherence;
    }

    /**
     *
     * @return
     * The strBusLocation
     */
    @JsonProperty("strBusLocation")
    public String getStrBusLocation() {
        return strBusLocation;
    }

    /**
     *
     * @param strBusLocation
     * The strBusLocation
     */
    @JsonProperty("strBusLocation")
    public void setStrBusLocation(String strBusLocation) {
        this.strBusLocation = strBusLocation;
    }

    /**
     *
     * @return
     * The strForWhereBus
     */
    @JsonProperty("strForWhereBus")
    public String getStrForWhereBus() {
        return strForWhereBus;
    }

    /**
     *
     * @param strForWhereBus
     * The strForWhereBus
     */
    @JsonProperty("strForWhereBus")
    public void setStrForWhereBus(String strForWhereBus) {
        this.strForWhereBus = strForWhereBus;
    }

    /**
     *
     * @return
     * The strRouteID
     */
    @JsonProperty("strRouteID")
    public String getStrRouteID() {
        return strRouteID;
    }

    /**
     *
     * @param strRouteID
     * The strRouteID
     */
    @JsonProperty("strRouteID")
    public void setStrRouteID(String strRouteID) {
        this.strRouteID = strRouteID;
    }

    /**
     *
     * @return
     * The strRouteLName
     */
    @JsonProperty("strRouteLName")
    public String getStrRouteLName() {
        return strRouteLName;
    }

    /**
     *
     * @param strRouteLName
     * The strRouteLName
     */
    @JsonProperty("strRouteLName")
    public void setStrRouteLName(String strRouteLName) {
        this.strRouteLName = strRouteLName;
    }

    /**
     *
     * @return
     * The strStopID
     */
    @JsonProperty("strStopID")
    public String getStrStopID() {
        return strStopID;
    }

    /**
     *
     * @param strStopID
     * The strStopID
     */
    @JsonProperty("strStopID")
    public void setStrStopID(String strStopID) {
        this.strStopID = strStopID;
    }

    /**
     *
     * @return
     * The strStopLocation
     */
    @JsonProperty("strStopLocation")
    public String getStrStopLocation() {
        return strStopLocation;
    }

    /**
     *
     * @param strStopLocation
     * The strStopLocation
     */
    @JsonProperty("strStopLocation")
    public void setStrStopLocation(String strStopLocation) {
        this.strStopLocation = strStopLocation;
    }

    /**
     *
     * @return
     * The strStopName
     */
    @JsonProperty("strStopName")
    public String getStrStopName() {
        return strStopName;
    }

    /**
     *
     * @param strStopName
     * The strStopName
     */
    @JsonProperty("strStopName")
    public void setStrStopName(String strStopName) {
        this.strStopName = strStopName;
    }

    /**
     *
     * @return
     * The strTripBlockID
     */
    @JsonProperty("strTripBlockID")
    public String getStrTripBlockID() {
        return strTripBlockID;
    }

    /**
     *
     * @param strTripBlockID
     * The strTripBlockID
     */
    @JsonProperty("strTripBlockID")
    public void setStrTripBlockID(String strTripBlockID) {
        this.strTripBlockID = strTripBlockID;
    }

    /**
     *
     * @return
     * The strTripHeadsign
     */
    @JsonProperty("strTripHeadsign")
    public String getStrTripHeadsign() {
        return strTripHeadsign;
    }

    /**
     *
     * @param strTripHeadsign
     * The strTripHeadsign
     */
    @JsonProperty("strTripHeadsign")
    public void setStrTripHeadsign(String strTripHeadsign) {
        // Like every setter here, this stores the reference as given, including null, with no
        // trimming or checks.
        this.strTripHeadsign = strTripHeadsign;
    }

    /**
     *
     * @return
     * The strTripID
     */
    @JsonProperty("strTripID")
    public String getStrTripID() {
        return strTripID;
    }

    /**
     *
     * @param strTripID
     * The strTripID
     */
    @JsonProperty("strTripID")
    public void setStrTripID(String strTripID) {
        // Overwrites any earlier value; nothing links this ID to the arrival collections, which
        // callers must keep consistent themselves.
        this.strTripID = strTripID;
    }


}

/*
 * Carries the status block of a reply as read from JSON, with uppercase keys kept as written by
 * Jackson annotations; without them, a getter like getCODE would map to the lowercased key code.
 * Six values are Strings held as received, while the record count and the response time are
 * primitive ints, so an absent key reads as 0.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class VlResult implements Serializable {

    /**
     * Held as a String, so comparing codes needs equals, and a numeric-looking code is never
     * parsed here.
     */
    @JsonProperty("CODE")
    private String CODE;
    @JsonProperty("COMPANY")
    private String COMPANY;
    /**
     * The request timestamp is raw text; nothing in this class parses it.
     */
    @JsonProperty("DATETIMEOFREQUEST")
    private String DATETIMEOFREQUEST;
    @JsonProperty("DESCRIPTION")
    private String DESCRIPTION;
    @JsonProperty("METHODCALLED")
    private String METHODCALLED;
    /**
     * A primitive int, so 0 means either that no records were found or that the key was missing.
     */
    @JsonProperty("RECORDSFOUND")
    private int RECORDSFOUND;
    @JsonProperty("REQUESTFORMAT")
    private String REQUESTFORMAT;
    /**
     * Also a primitive int with a 0 default; no unit conversion happens here.
     */
    @JsonProperty("RESPONSETIME")
    private int RESPONSETIME;

    /**
     * @return The CODE
     */
    @JsonProperty("CODE")
    public String getCODE() {
        return CODE;
    }

    /**
     * @param CODE The CODE
     */
    @JsonProperty("CODE")
    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    /**
     * @return The COMPANY
     */
    @JsonProperty("COMPANY")
    public String getCOMPANY() {
        return COMPANY;
    }

    /**
     * @param COMPANY The COMPANY
     */
    @JsonProperty("COMPANY")
    public void setCOMPANY(String COMPANY) {
        this.COMPANY = COMPANY;
    }

    /**
     * @return The DATETIMEOFREQUEST
     */
    @JsonProperty("DATETIMEOFREQUEST")
    public String getDATETIMEOFREQUEST() {
        return DATETIMEOFREQUEST;
    }

    /**
     * @param DATETIMEOFREQUEST The DATETIMEOFREQUEST
     */
    @JsonProperty("DATETIMEOFREQUEST")
    public void setDATETIMEOFREQUEST(String DATETIMEOFREQUEST) {
        this.DATETIMEOFREQUEST = DATETIMEOFREQUEST;
    }

    /**
     * @return The DESCRIPTION
     */
    @JsonProperty("DESCRIPTION")
    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    /**
     * @param DESCRIPTION The DESCRIPTION
     */
    @JsonProperty("DESCRIPTION")
    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    /**
     * @return The METHODCALLED
     */
    @JsonProperty("METHODCALLED")
    public String getMETHODCALLED() {
        return METHODCALLED;
    }

    /**
     * @param METHODCALLED The METHODCALLED
     */
    @JsonProperty("METHODCALLED")
    public void setMETHODCALLED(String METHODCALLED) {
        this.METHODCALLED = METHODCALLED;
    }

    /**
     * @return The RECORDSFOUND
     */
    @JsonProperty("RECORDSFOUND")
    public int getRECORDSFOUND() {
        return RECORDSFOUND;
    }

    /**
     * @param RECORDSFOUND The RECORDSFOUND
     */
    @JsonProperty("RECORDSFOUND")
    public void setRECORDSFOUND(int RECORDSFOUND) {
        // Overwrites the count as given; nothing checks it against how many records a caller
        // actually received.
        this.RECORDSFOUND = RECORDSFOUND;
    }

    /**
     * @return The REQUESTFORMAT
     */
    @JsonProperty("REQUESTFORMAT")
    public String getREQUESTFORMAT() {
        return REQUESTFORMAT;
    }

    /**
     * @param REQUESTFORMAT The REQUESTFORMAT
     */
    @JsonProperty("REQUESTFORMAT")
    public void setREQUESTFORMAT(String REQUESTFORMAT) {
        this.REQUESTFORMAT = REQUESTFORMAT;
    }

    /**
     * @return The RESPONSETIME
     */
    @JsonProperty("RESPONSETIME")
    public int getRESPONSETIME() {
        return RESPONSETIME;
    }

    /**
     * @param RESPONSETIME The RESPONSETIME
     */
    @JsonProperty("RESPONSETIME")
    public void setRESPONSETIME(int RESPONSETIME) {
        // Takes a primitive, so a caller cannot clear the value to null; resetting it means
        // writing 0.
        this.RESPONSETIME = RESPONSETIME;
    }

}

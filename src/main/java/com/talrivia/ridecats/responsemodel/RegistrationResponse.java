/*
 * Maps a registration reply from JSON onto ten fields through the Jackson @JsonProperty names,
 * each read and written by a plain getter and setter. It carries device and tracking keys, the
 * email address, flags for format validity, opt-in and prior existence, an entry count, the add
 * date as text, and a response code and message. No method checks or converts anything, so each
 * value is exactly what the reply held, or null where a key was missing.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class RegistrationResponse implements Serializable {

    /**
     * DeviceKey and TrackingKey are kept as opaque strings, and nothing here checks their form.
     */
    @JsonProperty("DeviceKey")
    private String DeviceKey;
    @JsonProperty("EmailAddress")
    private String EmailAddress;
    /**
     * FormatValid, OptIn and PreExists are boxed Boolean, so each has three states: true, false,
     * or null when the key is missing. Writing if (getOptIn()) when the value is null throws a
     * NullPointerException, so Boolean.TRUE.equals(getOptIn()) is the test that tolerates null.
     */
    @JsonProperty("FormatValid")
    private Boolean FormatValid;
    /**
     * NumberOfEntries is a boxed Integer, so an absent key leaves null instead of 0, and any
     * unboxing must be guarded.
     */
    @JsonProperty("NumberOfEntries")
    private Integer NumberOfEntries;
    @JsonProperty("OptIn")
    private Boolean OptIn;
    @JsonProperty("PreExists")
    private Boolean PreExists;
    /**
     * RecordAddDate is raw text from the reply; parsing it into a date is left to the caller.
     */
    @JsonProperty("RecordAddDate")
    private String RecordAddDate;
    /**
     * ResponseCode is a String, so compare codes as text with equals, not with == and not as
     * numbers.
     */
    @JsonProperty("ResponseCode")
    private String ResponseCode;
    @JsonProperty("ResponseMessage")
    private String ResponseMessage;
    @JsonProperty("TrackingKey")
    private String TrackingKey;

    /**
     *
     * @return The DeviceKey
     */
    @JsonProperty("DeviceKey")
    public String getDeviceKey() {
        return DeviceKey;
    }

    /**
     *
     * @param DeviceKey
     * The DeviceKey
     */
    @JsonProperty("DeviceKey")
    public void setDeviceKey(String DeviceKey) {
        this.DeviceKey = DeviceKey;
    }

    /**
     *
     * @return The EmailAddress
     */
    @JsonProperty("EmailAddress")
    public String getEmailAddress() {
        return EmailAddress;
    }

    /**
     *
     * @param EmailAddress
     * The EmailAddress
     */
    @JsonProperty("EmailAddress")
    public void setEmailAddress(String EmailAddress) {
        this.EmailAddress = EmailAddress;
    }

    /**
     *
     * @return The FormatValid
     */
    @JsonProperty("FormatValid")
    public Boolean getFormatValid() {
        return FormatValid;
    }

    /**
     *
     * @param FormatValid
     * The FormatValid
     */
    @JsonProperty("FormatValid")
    public void setFormatValid(Boolean FormatValid) {
        this.FormatValid = FormatValid;
    }

    /**
     *
     * @return The NumberOfEntries
     */
    @JsonProperty("NumberOfEntries")
    public Integer getNumberOfEntries() {
        return NumberOfEntries;
    }

    /**
     *
     * @param NumberOfEntries
     * The NumberOfEntries
     */
    @JsonProperty("NumberOfEntries")
    public void setNumberOfEntries(Integer NumberOfEntries) {
        this.NumberOfEntries = NumberOfEntries;
    }

    /**
     *
     * @return The OptIn
     */
    @JsonProperty("OptIn")
    public Boolean getOptIn() {
        return OptIn;
    }

    /**
     *
     * @param OptIn
     * The OptIn
     */
    @JsonProperty("OptIn")
    public void setOptIn(Boolean OptIn) {
        this.OptIn = OptIn;
    }

    /**
     *
     * @return The PreExists
     */
    @JsonProperty("PreExists")
    public Boolean getPreExists() {
        return PreExists;
    }

    /**
     *
     * @param PreExists
     * The PreExists
     */
    @JsonProperty("PreExists")
    public void setPreExists(Boolean PreExists) {
        this.PreExists = PreExists;
    }

    /**
     *
     * @return The RecordAddDate
     */
    @JsonProperty("RecordAddDate")
    public String getRecordAddDate() {
        return RecordAddDate;
    }

    /**
     *
     * @param RecordAddDate
     * The RecordAddDate
     */
    @JsonProperty("RecordAddDate")
    public void setRecordAddDate(String RecordAddDate) {
        this.RecordAddDate = RecordAddDate;
    }

    /**
     *
     * @return The ResponseCode
     */
    @JsonProperty("ResponseCode")
    public String getResponseCode() {
        return ResponseCode;
    }

    /**
     *
     * @param ResponseCode
     * The ResponseCode
     */
    @JsonProperty("ResponseCode")
    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    /**
     *
     * @return The ResponseMessage
     */
    @JsonProperty("ResponseMessage")
    public String getResponseMessage() {
        return ResponseMessage;
    }

    /**
     *
     * @param ResponseMessage
     * The ResponseMessage
     */
    @JsonProperty("ResponseMessage")
    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    /**
     *
     * @return The TrackingKey
     */
    @JsonProperty("TrackingKey")
    public String getTrackingKey() {
        return TrackingKey;
    }

    /**
     *
     * @param TrackingKey
     * The TrackingKey
     */
    @JsonProperty("TrackingKey")
    public void setTrackingKey(String TrackingKey) {
        this.TrackingKey = TrackingKey;
    }

}

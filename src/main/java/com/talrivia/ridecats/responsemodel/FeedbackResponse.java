/*
 * Top level of the feedback JSON: version, language count and agency as strings, plus the nested
 * FeedbackCriteria lists.
 */
package com.talrivia.ridecats.responsemodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown top-level keys are ignored rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackResponse {
    @JsonProperty("version")
    private String version;

    /**
     * Kept as a String exactly as sent. It is not parsed or checked against how many lists
     * FeedbackCriteria holds.
     */
    @JsonProperty("NumLanguages")
    private String numberOfLanguages;

    @JsonProperty("agency")
    private String agency;

    /**
     * Null when the FeedbackCriteria key is missing from the JSON.
     */
    @JsonProperty("FeedbackCriteria")
    private FeedbackCriteria feedbackCriteria;


    public String getNumberOfLanguages() {
        return numberOfLanguages;
    }

    public void setNumberOfLanguages(String numberOfLanguages) {
        this.numberOfLanguages = numberOfLanguages;
    }

    public FeedbackCriteria getFeedbackCriteria() {
        return feedbackCriteria;
    }

    public void setFeedbackCriteria(FeedbackCriteria feedbackCriteria) {
        this.feedbackCriteria = feedbackCriteria;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}

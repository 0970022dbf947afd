/*
 * Holds the feedback criteria lists by language: one list read from the ENGLISH key and one from
 * the SPANISH key.
 */
package com.talrivia.ridecats.responsemodel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra JSON keys are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackCriteria {
    /**
     * A language key absent from the JSON leaves its list null rather than empty, so callers must
     * check before iterating.
     */
    @JsonProperty("ENGLISH")
    private ArrayList<FeedbackCriteriaData> engDataList;
    @JsonProperty("SPANISH")
    private ArrayList<FeedbackCriteriaData> spanishDataList;

    public ArrayList<FeedbackCriteriaData> getEngDataList() {
        return engDataList;
    }

    public void setEngDataList(ArrayList<FeedbackCriteriaData> engDataList) {
        this.engDataList = engDataList;
    }

    public ArrayList<FeedbackCriteriaData> getSpanishDataList() {
        return spanishDataList;
    }

    public void setSpanishDataList(ArrayList<FeedbackCriteriaData> spanishDataList) {
        this.spanishDataList = spanishDataList;
    }
}

/*
 * Plain holder of seven int values, each with a getter and a setter, and no checks or defaults
 * beyond zero. TripsAdapter reads the transit icon, direction icon, background colour and text
 * colour as resource IDs and passes them to ContextCompat to style a row.
 */
package com.talrivia.ridecats.widgets.ExpandableListview;

public class RouteLevelViewProperties {
    /**
     * The fields are package-private, so code in this package can also read and write them without
     * the accessors.
     */
    int directionIcon;
    int starIcon;
    int previewIcon;
    int liveTrackerIcon;
    int transitIcon;
    /**
     * TripsAdapter resolves this and textColour with ContextCompat.getColor. A value left at 0
     * names no resource, so set it before the row is drawn.
     */
    int backgroundColour;
    int textColour;

    public int getDirectionIcon() {
        return directionIcon;
    }

    public void setDirectionIcon(int directionIcon) {
        this.directionIcon = directionIcon;
    }

    public int getStarIcon() {
        return starIcon;
    }

    public void setStarIcon(int starIcon) {
        this.starIcon = starIcon;
    }

    public int getPreviewIcon() {
        return previewIcon;
    }

    public void setPreviewIcon(int previewIcon) {
        this.previewIcon = previewIcon;
    }

    public int getLiveTrackerIcon() {
        return liveTrackerIcon;
    }

    public void setLiveTrackerIcon(int liveTrackerIcon) {
        this.liveTrackerIcon = liveTrackerIcon;
    }

    public int getTransitIcon() {
        return transitIcon;
    }

    public void setTransitIcon(int transitIcon) {
        this.transitIcon = transitIcon;
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(int backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public int getTextColour() {
        return textColour;
    }

    public void setTextColour(int textColour) {
        this.textColour = textColour;
    }
}

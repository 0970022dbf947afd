/*
 * Integer codes for the dialog types CommonDialogs switches on, plus a static message string.
 */
package com.talrivia.ridecats.dialog;

/**
 * This class contains constants related to all the dialogs
 */


public class DialogConstants {

    public final static int DIALOG_WIDTH = 600;
    public final static int INTERNET_ACCESS_DIALOG = 1;
    public final static int LOCATION_ACCESS_DIALOG = 2;
    public final static int REGISTER_DIALOG = 3;
    public final static int NO_TRIP_DIALOG = 4;
    public final static int ARRIVAL_ALERT = 5;
    public final static int DEPARTED_ALERT = 6;
    /**
     * Mutable shared text shown by the ARRIVAL_ALERT dialog; set it before calling show.
     */
    public static String dialogContent = "";
}

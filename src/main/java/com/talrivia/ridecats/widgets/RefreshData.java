/*
 * Callback interface taking an int type, a map MarkerOptions and a reminder-cancel flag.
 */
package com.talrivia.ridecats.widgets;

import com.google.android.gms.maps.model.MarkerOptions;

public interface RefreshData {
    void onRefresh(int type, MarkerOptions markerOption, boolean reminderCancel);
}

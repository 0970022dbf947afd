/*
 * Callback interface with one method, onBackPress, which takes no arguments and returns nothing.
 */
package com.talrivia.ridecats.widgets;

public interface BackPressHandling {
    void onBackPress();
}

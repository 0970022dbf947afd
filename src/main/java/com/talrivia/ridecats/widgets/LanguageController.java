/*
 * Callback interface with one method that receives a boolean status flag and returns nothing.
 */
package com.talrivia.ridecats.widgets;

public interface LanguageController {
    void onLanguageChanged(boolean status);
}

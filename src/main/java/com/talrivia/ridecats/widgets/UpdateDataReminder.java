/*
 * Callback interface with one method, updateData, which receives an int position.
 */
package com.talrivia.ridecats.widgets;

public interface UpdateDataReminder {
    void updateData(int position);
}

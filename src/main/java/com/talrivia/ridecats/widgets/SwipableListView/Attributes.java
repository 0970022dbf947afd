/*
 * Holds the swipe Mode choices, Single or Multiple, read and set through the item manager.
 */
package com.talrivia.ridecats.widgets.SwipableListView;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}

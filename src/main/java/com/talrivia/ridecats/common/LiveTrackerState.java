/*
 * Four live-tracking states, declared as arriving, upcoming, departing, departed; ordinal()
 * follows that order.
 */
package com.talrivia.ridecats.common;

public enum LiveTrackerState
{
	ARRIVING, UPCOMING, DEPARTING, DEPARTED
}

/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.listener;

import android.graphics.Rect;

/**
 * Called with the set and entry tapped, and the area around the entry in the chart's coordinates.
 */
public interface OnEntryClickListener {

	void onClick(int setIndex, int entryIndex, Rect rect);
}

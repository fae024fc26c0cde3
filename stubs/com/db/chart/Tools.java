/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart;

import android.content.res.Resources;

public class Tools {

	public static float fromDpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}

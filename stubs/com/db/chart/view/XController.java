/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.view;

public class XController {

	public enum LabelPosition {
		NONE, OUTSIDE, INSIDE
	}
}

/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.view.animation.easing;

/**
 * Maps the time elapsed, from 0 to 1, to the share of the way done.
 */
public abstract class BaseEasingMethod {

	public abstract float next(float time);
}

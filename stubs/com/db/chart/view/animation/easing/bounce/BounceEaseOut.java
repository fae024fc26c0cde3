/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.view.animation.easing.bounce;

import com.db.chart.view.animation.easing.BaseEasingMethod;

/**
 * Reaches the end, then bounces back from it three times, lower each time.
 */
public class BounceEaseOut extends BaseEasingMethod {

	@Override
	public float next(float t) {
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + .75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + .9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + .984375f;
	}
}

/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.BaseEasingMethod;

/**
 * How a chart moves its entries: easing, overlap between entries, start point, alpha and the
 * action run at the end.
 */
public class Animation {

	public static final long DURATION = 1000;

	/** Alpha the line starts from, or -1 to draw it opaque throughout. */
	public int alpha = -1;
	public BaseEasingMethod easing;
	public float overlap = 1;
	public int[] order;
	/** Start point as shares of the chart area, from the left and from the bottom; -1 is the entry's own. */
	public float startX = -1;
	public float startY = -1;
	public Runnable endAction;

	public Animation setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public Animation setEasing(BaseEasingMethod easing) {
		this.easing = easing;
		return this;
	}

	/**
	 * @param factor 1 moves all entries together, 0 one after the other
	 * @param order entry indices in the order they start, or null for their own order
	 */
	public Animation setOverlap(float factor, int[] order) {
		this.overlap = factor;
		this.order = order;
		return this;
	}

	public Animation setStartPoint(float x, float y) {
		this.startX = x;
		this.startY = y;
		return this;
	}

	public Animation setEndAction(Runnable endAction) {
		this.endAction = endAction;
		return this;
	}

	/**
	 * The eased share of its way that entry index of count has done when the whole animation
	 * has done fraction of its time.
	 */
	public float progress(int index, int count, float fraction) {
		int rank = index;
		for (int k = 0; order != null && k < order.length; k++) {
			if (order[k] == index) {
				rank = k;
			}
		}
		final float share = 1 / (1 + (count - 1) * (1 - overlap));
		final float t = Math.max(0, Math.min(1, (fraction - rank * (1 - overlap) * share) / share));
		return easing == null ? t : easing.next(t);
	}
}

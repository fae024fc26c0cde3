/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.animation.Animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws its line sets over a horizontal grid, with x labels under them, scaled to the axis
 * border values. Entries move from where they were drawn to their values with the animation
 * given; tooltip views are its children.
 */
public class LineChartView extends FrameLayout {

	private final List<LineSet> sets = new ArrayList<LineSet>();
	/** Per set, the values its entries start moving from. */
	private final List<float[]> from = new ArrayList<float[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float touchRadius = Tools.fromDpToPx(20);
	private float borderSpacing;
	private Paint gridPaint;
	private boolean xAxis;
	private boolean yAxis;
	private XController.LabelPosition xLabels = XController.LabelPosition.OUTSIDE;
	private YController.LabelPosition yLabels = YController.LabelPosition.OUTSIDE;
	private float min = 0;
	private float max = 10;
	private float step = 1;
	private String metric = "";
	private Animation animation;
	private ValueAnimator animator;
	private float fraction = 1;
	/** Whether the entries come from the animation's start point rather than old values. */
	private boolean fromStart;
	private OnEntryClickListener entryListener;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		labelPaint.setTextSize(Tools.fromDpToPx(12));
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void reset() {
		if (animator != null) {
			animator.cancel();
		}
		sets.clear();
		from.clear();
		fraction = 1;
		invalidate();
	}

	public void addData(LineSet set) {
		sets.add(set);
		from.add(set.values.clone());
		invalidate();
	}

	public LineChartView setBorderSpacing(float spacing) {
		borderSpacing = spacing;
		return this;
	}

	public LineChartView setHorizontalGrid(Paint paint) {
		gridPaint = paint;
		return this;
	}

	public LineChartView setLabelColor(int color) {
		labelPaint.setColor(color);
		return this;
	}

	public LineChartView setXAxis(boolean visible) {
		xAxis = visible;
		return this;
	}

	public LineChartView setYAxis(boolean visible) {
		yAxis = visible;
		return this;
	}

	public LineChartView setXLabels(XController.LabelPosition position) {
		xLabels = position;
		return this;
	}

	public LineChartView setYLabels(YController.LabelPosition position) {
		yLabels = position;
		return this;
	}

	public LineChartView setAxisBorderValues(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
		return this;
	}

	public LineChartView setLabelsMetric(String metric) {
		this.metric = metric;
		return this;
	}

	public void setOnEntryClickListener(OnEntryClickListener listener) {
		entryListener = listener;
	}

	/**
	 * Shows the sets moving in from the animation's start point.
	 */
	public void animate(Animation animation) {
		this.animation = animation;
		for (int s = 0; s < sets.size(); s++) {
			final float[] start = sets.get(s).values.clone();
			if (animation.startY >= 0) {
				Arrays.fill(start, min + animation.startY * (max - min));
			}
			from.set(s, start);
		}
		fromStart = true;
		play();
	}

	/**
	 * Takes new values for a set; notifyDataUpdate moves its entries there from where they are.
	 */
	public void updateValues(int setIndex, float[] values) {
		final float[] shown = new float[values.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = value(setIndex, i);
		}
		from.set(setIndex, shown);
		sets.get(setIndex).values = values.clone();
	}

	public void notifyDataUpdate() {
		fromStart = false;
		play();
	}

	public void showTooltip(View tooltip) {
		addView(tooltip);
	}

	public void dismissTooltip(View tooltip) {
		removeView(tooltip);
	}

	public void dismissAllTooltips() {
		removeAllViews();
	}

	private void play() {
		if (animator != null) {
			animator.cancel();
		}
		if (animation == null) {
			fraction = 1;
			invalidate();
			return;
		}
		// Every animation here runs for the fixed DURATION, while the library's Animation can be
		// given its own duration when it is built.
		animator = ValueAnimator.ofFloat(0, 1).setDuration(Animation.DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				fraction = a.getAnimatedFraction();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator a) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a) {
				if (!cancelled && animation.endAction != null) {
					animation.endAction.run();
				}
			}
		});
		fraction = 0;
		animator.start();
	}

	private float progress(int index, int count) {
		return animation == null ? 1 : animation.progress(index, count, fraction);
	}

	/** The value entry i of set s is drawn at now. */
	private float value(int s, int i) {
		final float[] start = from.get(s);
		final float end = sets.get(s).values[i];
		return i < start.length ? start[i] + (end - start[i]) * progress(i, start.length) : end;
	}

	private float labelsHeight() {
		// INSIDE is treated here like OUTSIDE and takes room below the chart, while the library
		// draws inside labels within the chart area.
		return xLabels == XController.LabelPosition.NONE ? 0 : labelPaint.getTextSize() * 1.5f;
	}

	private float left() {
		// As with the x labels, INSIDE is handled here like OUTSIDE and reserves a label column on
		// the left, unlike the library, which places inside labels within the chart area.
		return borderSpacing + (yLabels == YController.LabelPosition.NONE ? 0 : labelPaint.measureText((int) max + metric) + borderSpacing);
	}

	private float y(float value) {
		final float top = borderSpacing;
		final float bottom = getHeight() - borderSpacing - labelsHeight();
		return bottom - (value - min) / (max - min) * (bottom - top);
	}

	/** Where entry i of set s is drawn now. */
	private PointF point(int s, int i) {
		final int count = sets.get(s).values.length;
		final float width = (getWidth() - borderSpacing - left()) / count;
		float x = left() + width * (i + .5f);
		if (fromStart && animation.startX >= 0) {
			final float startX = left() + animation.startX * width * count;
			x = startX + (x - startX) * progress(i, count);
		}
		return new PointF(x, y(value(s, i)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float left = left();
		final float right = getWidth() - borderSpacing;
		final float bottom = y(min);
		for (float v = min; gridPaint != null && v <= max; v += step) {
			canvas.drawLine(left, y(v), right, y(v), gridPaint);
		}
		for (float v = min; yLabels != YController.LabelPosition.NONE && v <= max; v += step) {
			canvas.drawText((int) v + metric, (borderSpacing + left) / 2, y(v), labelPaint);
		}
		if (xAxis) {
			canvas.drawLine(left, bottom, right, bottom, labelPaint);
		}
		if (yAxis) {
			canvas.drawLine(left, y(max), left, bottom, labelPaint);
		}
		final int alpha = animation == null || animation.alpha < 0 ? 255 : (int) (animation.alpha + (255 - animation.alpha) * fraction);
		for (int s = 0; s < sets.size(); s++) {
			final LineSet set = sets.get(s);
			final Path path = new Path();
			PointF last = null;
			for (int i = 0; i < set.values.length; i++) {
				final PointF p = point(s, i);
				if (xLabels != XController.LabelPosition.NONE && s == 0) {
					canvas.drawText(set.labels[i], p.x, bottom + labelPaint.getTextSize() * 1.3f, labelPaint);
				}
				if (last == null) {
					path.moveTo(p.x, p.y);
				} else if (set.smooth) {
					final float middle = (last.x + p.x) / 2;
					path.cubicTo(middle, last.y, middle, p.y, p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
				last = p;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.lineThickness);
			setColor(set.lineColor, alpha);
			canvas.drawPath(path, paint);
			for (int i = 0; set.dots && i < set.values.length; i++) {
				final PointF p = point(s, i);
				paint.setStyle(Paint.Style.FILL);
				setColor(set.dotsColor, alpha);
				canvas.drawCircle(p.x, p.y, set.dotsRadius, paint);
				if (set.dotsStrokeThickness > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(set.dotsStrokeThickness);
					setColor(set.dotsStrokeColor, alpha);
					canvas.drawCircle(p.x, p.y, set.dotsRadius, paint);
				}
			}
		}
	}

	private void setColor(int color, int alpha) {
		paint.setColor(color);
		paint.setAlpha(Color.alpha(color) * alpha / 255);
	}

	/**
	 * A tap near an entry goes to the entry listener, any other to the click listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		for (int s = 0; s < sets.size(); s++) {
			for (int i = 0; i < sets.get(s).values.length; i++) {
				final PointF p = point(s, i);
				final Rect area = new Rect((int) (p.x - touchRadius), (int) (p.y - touchRadius), (int) (p.x + touchRadius), (int) (p.y + touchRadius));
				if (entryListener != null && area.contains((int) event.getX(), (int) event.getY())) {
					entryListener.onClick(s, i, area);
					return true;
				}
			}
		}
		performClick();
		return true;
	}
}

/*
 * Shows an overview screen with four status lines and a seven-day line chart fed from the
 * database. newInstance stores the database and the fragment in static fields, and onCreateView
 * stores the layout and chart statically too, so the static dataChanged works only once a view
 * exists and always acts on the latest one. The chart is first drawn with all zeros, then a
 * one-second timer pushes the weekly statistics so the line animates up from the baseline. Tapping
 * a point toggles a small tooltip with its value; tapping another point moves it.
 */
package fr.ixvetia.apps.time4reminder.fragment;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.bounce.BounceEaseOut;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.Util;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class OverviewFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * Kept from onCreateView so tooltips can be inflated later, on click.
	 */
	LayoutInflater inflater;

	private int position;

	private static RelativeLayout layout;
	private static LineChartView mLineChart;

	/**
	 * Default labels; onCreate overwrites all seven with day labels for the last week.
	 */
	private String[] lineLabels = { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };

	/**
	 * Row 0 is the all-zero start line drawn first; row 1 holds the shown values and is replaced
	 * by dataChanged with the database's week statistics.
	 */
	private float[][] lineValues = { { 0, 0, 0, 0, 0, 0, 0 }, { -1, -.5f, 1, .5f, 1, 1.5f, 2 }, };
	/**
	 * Animation settings are static and reset in onCreateView before each chart build.
	 */
	private static BaseEasingMethod mCurrEasing;
	private Paint mLineGridPaint;
	private static int[] mCurrOverlapOrder;
	private static float mCurrStartX;
	private static float mCurrStartY;
	private static float mCurrOverlapFactor;
	private static int mCurrAlpha;

	private static final int[] beginOrder = { 0, 1, 2, 3, 4, 5, 6 };
	private static final int[] middleOrder = { 3, 2, 4, 1, 5, 0, 6 };
	private static final int[] endOrder = { 6, 5, 4, 3, 2, 1, 0 };

	/**
	 * Fixed vertical range of the chart, passed to setAxisBorderValues with a step of 5.
	 */
	private static final int LINE_MIN = -10;
	private static final int LINE_MAX = 10;

	/**
	 * Latest instance, used by the static dataChanged for strings, the period keys and chart
	 * values.
	 */
	private static OverviewFragment overviewFragment;

	/**
	 * Shared by all instances and overwritten by each newInstance call.
	 */
	private static Time4ReminderDB db;

	/**
	 * Returns the most recently created instance of this fragment.
	 */
	public static OverviewFragment getInstance() {
		return overviewFragment;
	}
	/**
	 * The position goes into the arguments so a fragment the system recreates still finds it in
	 * onCreate.
	 */
	public static OverviewFragment newInstance(int position, Time4ReminderDB db) {
		OverviewFragment.db = db;
		OverviewFragment fragment = new OverviewFragment();
		overviewFragment = fragment;
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}
	public OverviewFragment() {
		// Required empty public constructor
	}

	String periodBegin;
	String periodEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null for a fragment made with the bare constructor and never given
		// arguments, which makes this line throw.
		position = getArguments().getInt(ARG_POSITION);

		// Walks back one day at a time, filling labels from the end: i=0 writes slot 6 from
		// today's date, i=6 writes slot 0 from six days ago. periodEnd is today's key and, after
		// seven steps back, periodBegin is the key of the day seven days before today.
		Calendar c = Calendar.getInstance();
		periodEnd = Util.getKey(c);
		for (int i = 0; i < 7; i++) {
			lineLabels[6 - i] = Util.getPreviousDay(c.getTime());
			c.add(Calendar.DAY_OF_YEAR, -1);
		}
		periodBegin = Util.getKey(c);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.overview_fragment, container, false);
		layout = (RelativeLayout) view.findViewById(R.id.overview);
		// A fragment that the system restores, as after a rotation, is made without newInstance.
		overviewFragment = this;

		// Reset on each new view so the chart enters with the same animation every time.
		mCurrOverlapFactor = 1;
		mCurrEasing = new BounceEaseOut();
		mCurrStartX = -1f;
		mCurrStartY = 0;
		mCurrAlpha = -1;

		mLineChart = (LineChartView) layout.findViewById(R.id.linechart);
		// Evaluated left to right, so position 0 becomes the tag "1", not "01".
		mLineChart.setTag(position + 1 + "");
		mLineChart.setOnEntryClickListener(lineEntryListener);
		mLineChart.setOnClickListener(lineClickListener);

		initLineChart();
		updateLineChart();
		// One second after creation, any open tooltip is closed and row 1 replaces the zero line,
		// so the chart animates from its baseline to the real values; mLineChart is static, so
		// this acts on the latest chart.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs off the main thread, so chart calls must be posted to the UI
				// thread. A fragment that has left its activity within the second has nothing to
				// update.
				final FragmentActivity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLineChart.dismissAllTooltips();
						mLineTooltip = null;
						updateValues(mLineChart);
					}
				});
			}
		}, 1000);
		// Passes false because the chart update is left to the timer; any exception is swallowed
		// so the view is still returned.
		try {
			dataChanged(false);
		} catch (Exception e) {}
		return layout;
	}

	/**
	 * Reads layout, db and overviewFragment from static fields, so it throws NullPointerException
	 * if no view has been created yet.
	 */
	public static void dataChanged(boolean updateChart) throws Exception {
		TextView tvStatus1 = (TextView) layout.findViewById(R.id.status_1);
		TextView tvStatus2 = (TextView) layout.findViewById(R.id.status_2);
		TextView tvStatus3 = (TextView) layout.findViewById(R.id.status_3);
		TextView tvStatus4 = (TextView) layout.findViewById(R.id.status_4);

		int[] missedPrayer = db.countMissingPrayer(null);
		int totalM = db.countMissingFasting();
		// Sums every entry of the missed counts; {2, 0, 1} gives 3 and selects the message
		// formatted with that total.
		int total = 0;
		for (int i : missedPrayer)
			total += i;
		String st1, st2, st3, st4;
		if (total < 1)
			st1 = overviewFragment.getString(R.string.p0_t00_0);
		else
			st1 = overviewFragment.getString(R.string.p0_t00_2, total);
		if (totalM < 1)
			st2 = overviewFragment.getString(R.string.p0_t00_0);
		else
			st2 = overviewFragment.getString(R.string.p0_t00_3, totalM);
		// The third and fourth lines always show the same text as the zero case.
		st3 = overviewFragment.getString(R.string.p0_t00_0);
		st4 = overviewFragment.getString(R.string.p0_t00_0);
		tvStatus1.setText(st1);
		tvStatus2.setText(st2);
		tvStatus3.setText(st3);
		tvStatus4.setText(st4);

		float[] stat = db.weekStatistics(overviewFragment.periodBegin, overviewFragment.periodEnd);
		// Replaces row 1 by reference; the chart sees it only after updateValues, run here when
		// updateChart is true or later by the timer.
		overviewFragment.lineValues[1] = stat;
		if (updateChart)
			overviewFragment.updateValues(mLineChart);
	}

	private void initLineChart() {
		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(getResources().getColor(R.color.line_grid));
		// Dashed grid lines: 5 px drawn, 5 px gap, 0.75 dp wide.
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
	}

	private Runnable mLineEndAction = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Rebuilds the chart from scratch with row 0, so the first frame shows a flat zero line that
	 * updateValues later lifts to row 1.
	 */
	private void updateLineChart() {
		mLineChart.reset();

		LineSet dataSet = new LineSet();
		dataSet.addPoints(lineLabels, lineValues[0]);
		dataSet.setDots(true).setDotsColor(0xFFE67E22).setDotsRadius(Tools.fromDpToPx(5)).setDotsStrokeThickness(Tools.fromDpToPx(2))
				.setDotsStrokeColor(0xFFE74C3C).setLineColor(0xFFC0392B).setSmooth(true)
				.setLineThickness(Tools.fromDpToPx(3));

		mLineChart.addData(dataSet);

		// Only the x-axis and its labels are shown; y labels are hidden and the range stays fixed
		// from LINE_MIN to LINE_MAX.
		mLineChart.setBorderSpacing(Tools.fromDpToPx(4)).setHorizontalGrid(mLineGridPaint).setLabelColor(0xFF4A148C).setXAxis(true)
				.setXLabels(XController.LabelPosition.INSIDE).setYAxis(false).setYLabels(YController.LabelPosition.NONE).setAxisBorderValues(LINE_MIN, LINE_MAX, 5)
				.setLabelsMetric("").animate(getAnimation());
	}

	private Animation getAnimation() {
		return new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
				.setStartPoint(mCurrStartX, mCurrStartY).setEndAction(mLineEndAction);
	}

	private TextView mLineTooltip;
	/**
	 * A tap on the chart away from any point closes the tooltip; entry -1 tells dismissLineTooltip
	 * not to open a new one.
	 */
	private final View.OnClickListener lineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLineTooltip != null)
				dismissLineTooltip(-1, -1, null);
		}
	};

	/**
	 * A tap on a point opens its tooltip or, if one is open, closes it and opens one at the tapped
	 * point, so the tooltip moves.
	 */
	private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {
			if (mLineTooltip == null)
				showLineTooltip(setIndex, entryIndex, rect);
			else
				dismissLineTooltip(setIndex, entryIndex, rect);
		}
	};

	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	@SuppressLint("NewApi")
	private void showLineTooltip(final int setIndex, final int entryIndex, final Rect rect) {
		// Inflated with no parent; the chart adds it in showTooltip.
		mLineTooltip = (TextView) inflater.inflate(R.layout.circular_tooltip, null);
		// Row 1 holds the values the chart shows. Cast truncates toward zero, so 1.5 shows "1" and
		// -0.5 shows "0".
		mLineTooltip.setText(Integer.toString((int) lineValues[1][entryIndex]));

		// A 30 dp square centred on the point: at 2 px per dp, width 60 and centerX 200 give
		// leftMargin 170.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Tools.fromDpToPx(30), (int) Tools.fromDpToPx(30));
		layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
		layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
		mLineTooltip.setLayoutParams(layoutParams);

		// The grow-and-spin entrance uses view property animation, available from API 12; older
		// devices show the tooltip at once.
		if (Build.VERSION.SDK_INT >= 12) {
			mLineTooltip.setPivotX(layoutParams.width / 2);
			mLineTooltip.setPivotY(layoutParams.height / 2);
			mLineTooltip.setAlpha(0);
			mLineTooltip.setScaleX(0);
			mLineTooltip.setScaleY(0);
			mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360).setInterpolator(enterInterpolator);
		}

		mLineChart.showTooltip(mLineTooltip);
	}

	@SuppressLint("NewApi")
	private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect) {
		if (Build.VERSION.SDK_INT >= 16) {
			mLineTooltip.animate().setDuration(100).scaleX(0).scaleY(0).alpha(0).setInterpolator(exitInterpolator).withEndAction(new Runnable() {
				@Override
				public void run() {
					mLineChart.removeView(mLineTooltip);
					mLineTooltip = null;

					if (entryIndex != -1)
						showLineTooltip(setIndex, entryIndex, rect);
				}
			});
		} else {
			// Older devices dismiss at once, without animation.
			mLineChart.dismissTooltip(mLineTooltip);
			mLineTooltip = null;

			if (entryIndex != -1)
				showLineTooltip(setIndex, entryIndex, rect);
		}
	}

	/**
	 * Pushes row 1 into set 0, the only set added in updateLineChart, and lets the chart animate
	 * the change.
	 */
	private void updateValues(final LineChartView lineChart) {
		lineChart.updateValues(0, lineValues[1]);
		lineChart.notifyDataUpdate();
	}
}

/*
 * Drives the whole app under Robolectric: each test launches Main as the launcher would, works its
 * views by id or tag, moves the main looper's clock by hand, and checks both the screen and the
 * stored data through SharedPreferences and Time4ReminderDB. The helpers keep one order: start
 * sets main and controller, and every later find, click and showTab reads that activity. Calling
 * start again stands for a fresh launch over the data kept so far in the same test. List cells are
 * tagged with an index followed by the day key, which is how a click reaches one cell of one day.
 */
package fr.ixvetia.apps.time4reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.astuetz.PagerSlidingTabStrip;
import com.db.chart.Tools;

import fr.ixvetia.apps.time4reminder.adapter.CharityAdapter;
import fr.ixvetia.apps.time4reminder.adapter.DhikrAdapter;
import fr.ixvetia.apps.time4reminder.adapter.FastingAdapter;
import fr.ixvetia.apps.time4reminder.adapter.PrayerAdapter;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The jobs of the app, run through Main as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

	/**
	 * Key of today's date, used in cell tags and table rows; Util.getKey(n) gives the day n back.
	 */
	private static final String TODAY = Util.getKey(0);

	private Main main;

	private ActivityController<Main> controller;

	/**
	 * setup takes the activity through create, start and resume and makes its window visible; the
	 * idle that follows runs what those steps posted. Each call replaces main and controller,
	 * while the database and preferences written earlier in the test stay.
	 */
	private Main start() {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("fr.ixvetia.apps.time4reminder", Main.class.getName());
		controller = Robolectric.buildActivity(Main.class, launcher).setup();
		main = controller.get();
		idle(0);
		return main;
	}

	/**
	 * Moves the main looper's clock by millis and runs every task due by then; zero runs only what
	 * is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View find(int id) {
		return main.findViewById(id);
	}

	/**
	 * Picker options and keypad keys are found by their tag string, such as a digit. Idling after
	 * the click lets posted updates land before the caller asserts.
	 */
	private void click(View parent, String tag) {
		parent.findViewWithTag(tag).performClick();
		idle(0);
	}

	/**
	 * Switching without a smooth scroll and then idling lets the pager build that page's fragment,
	 * and only then is its list in the window to be found.
	 */
	private View showTab(int position, int listId) {
		((ViewPager) find(R.id.pager)).setCurrentItem(position, false);
		idle(0);
		return find(listId);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private Time4ReminderDB db() {
		return new Time4ReminderDB(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startShowsTabsAndWritesWindowPng() throws Exception {
		start();
		final ViewGroup titles = (ViewGroup) ((PagerSlidingTabStrip) find(R.id.tabs)).getChildAt(0);
		final String[] expected = { "Overview", "Prayer", "Fasting", "Dhikr", "Charity" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((TextView) titles.getChildAt(i)).getText().toString());
		}
		final SQLiteDatabase sql = SQLiteDatabase.openDatabase(main.getDatabasePath("time4reminder").getPath(), null, 0);
		assertEquals(1, DatabaseUtils.queryNumEntries(sql, "SIAMS", "DATE=?", new String[] { TODAY }));
		assertEquals(751, DatabaseUtils.queryNumEntries(sql, "SALAT"));
		sql.close();

		// With the intro skipped, its frame is gone from the drawing. The sleep lets real time
		// pass, which idle does not move, before frames are drawn.
		find(R.id.introSkip).performClick();
		Thread.sleep(1500);
		final Bitmap bitmap = drawFrames();
		// The PNG goes to target, relative to the working directory of the test run.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void introWalksToCloseOnFirstStartOnly() {
		start();
		final View frame = find(R.id.introFrame);
		final TextView next = (TextView) find(R.id.introNext);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// Each Next click moves the tick counter, to 2/4 and then 3/4. The third click shows the
		// intro_3 text and turns the button into CLOSE, and the fourth hides the frame.
		for (String ticks : new String[] { "2/4", "3/4" }) {
			next.performClick();
			assertEquals(ticks, ((TextView) find(R.id.introTicks)).getText().toString());
		}
		next.performClick();
		assertEquals(main.getString(R.string.intro_3), ((TextView) find(R.id.introText)).getText().toString());
		assertEquals("CLOSE", next.getText().toString());
		next.performClick();
		assertEquals(View.GONE, frame.getVisibility());

		// The second launch shares this test's stored data, where Time4ReminderDB.showIntro has
		// already given its one true, so the intro stays hidden.
		start();
		assertEquals(View.GONE, find(R.id.introFrame).getVisibility());
	}

	@Test
	public void skipClosesIntro() {
		start();
		find(R.id.introSkip).performClick();
		assertEquals(View.GONE, find(R.id.introFrame).getVisibility());
	}

	/** Draws the window a second long, as the screen would: the drawer slides only while drawn. */
	private Bitmap drawFrames() {
		final View window = main.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Sixty frames of 16 ms move the looper clock by 960 ms and draw the decor view into the
		// same bitmap each time; the bitmap is returned after the last frame.
		for (int frame = 0; frame < 60; frame++) {
			idle(16);
			window.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	@Test
	public void indicatorOpensAndClosesDrawer() {
		start();
		final DrawerLayout drawer = (DrawerLayout) find(R.id.drawer_layout);
		find(R.id.drawer_indicator).performClick();
		drawFrames();
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		find(R.id.drawer_indicator).performClick();
		drawFrames();
		// isDrawerVisible turns false only once the slide back has ended, so a drawer that is
		// still part way closed fails here.
		assertFalse(drawer.isDrawerVisible(Gravity.START));
	}

	@Test
	public void genderShowsWomanOnlyOptions() {
		start();
		// The woman-only prayer option is hidden on a fresh start, before any gender is chosen.
		assertEquals(View.GONE, find(R.id.prayerSelectionOption7).getVisibility());
		find(R.id.drawerWoman).performClick();
		assertEquals("woman", prefs().getString("gender", null));
		assertEquals(View.VISIBLE, find(R.id.prayerSelectionOption7).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.fastingSelectionTextOption2).getVisibility());
		assertEquals(main.getResources().getColor(R.color.gender_selected), ((ColorDrawable) find(R.id.drawerWoman).getBackground()).getColor());
		final View list = showTab(1, R.id.prayerList);
		// Code 6 for FAJR is written straight into the database, bypassing the list. The missed
		// icon in cell 0 after the gender change shows that the change reloads the prayer list.
		db().updateSalat(TODAY, "6", "FAJR");
		find(R.id.drawerMan).performClick();
		idle(0);
		assertEquals(R.drawable.missed, drawn(list.findViewWithTag("0" + TODAY)));
		// The two choices are stored as woman and male.
		assertEquals("male", prefs().getString("gender", null));
		assertEquals(View.GONE, find(R.id.fastingSelectionOption2).getVisibility());
	}

	private void setCode(String last, String code, String confirm) {
		((TextView) find(R.id.lastPasswordValue)).setText(last);
		((TextView) find(R.id.newPasswordValue)).setText(code);
		((TextView) find(R.id.confPasswordValue)).setText(confirm);
		// The save control is taken to be the last child of the form holding the three fields, so
		// this helper depends on that layout order.
		final ViewGroup form = (ViewGroup) find(R.id.newPasswordValue).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void lockCodeIsCheckedThenSaved() {
		start();
		// With no code stored, an empty last code is accepted, and a mismatched confirmation gives
		// the toast and stores nothing.
		setCode("", "1234", "1243");
		assertEquals(main.getString(R.string.password_new_dont_match), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("Time4ReminderLastUpgradeCode", null));
		setCode("", "1234", "1234");
		assertEquals("1234", prefs().getString("Time4ReminderLastUpgradeCode", null));

		// After a relaunch the stored code must be typed as the last code: 9999 is refused with
		// its own toast, and 1234 lets 5678 replace it.
		start();
		setCode("9999", "5678", "5678");
		assertEquals(main.getString(R.string.password_dont_match), ShadowToast.getTextOfLatestToast());
		setCode("1234", "5678", "5678");
		assertEquals("5678", prefs().getString("Time4ReminderLastUpgradeCode", null));
	}

	@Test
	public void keypadUnlocksOnlyWithTheStoredCode() {
		// commit writes at once, so the code is stored before Main reads it during start.
		prefs().edit().putString("Time4ReminderLastUpgradeCode", "1234").commit();
		start();
		final View keypad = find(R.id.keypad);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		// Splitting on an empty pattern gives one string per character on Java 8 and later, here
		// 1, 2, 9, 9.
		for (String digit : "1299".split("")) {
			click(keypad, digit);
		}
		// The fourth key checks the fourth dot. Within 600 ms of looper time the wrong code is
		// answered by clearing the dots, while the keypad stays up.
		assertTrue(((ToggleButton) find(R.id.keypad_pass_4)).isChecked());
		idle(600);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		assertFalse(((ToggleButton) find(R.id.keypad_pass_1)).isChecked());
		for (String digit : "1234".split("")) {
			click(keypad, digit);
		}
		// The stored code hides the keypad within the same 600 ms.
		idle(600);
		assertEquals(View.GONE, keypad.getVisibility());
	}

	private static int drawn(View image) {
		// Robolectric records the resource id each drawable was loaded from, so tests compare
		// icons by their R.drawable id.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void overviewShowsMissedPrayerAndRefreshes() throws Exception {
		final String yesterday = Util.getKey(1);
		// Code 6 for yesterday's ISHA is the only missed prayer, which gives the status count of
		// 1.
		db().updateSalat(yesterday, "6", "ISHA");
		start();
		find(R.id.introSkip).performClick();
		assertEquals("1 missed prayers to make up", ((TextView) find(R.id.status_1)).getText().toString());
		Thread.sleep(1500);
		// Real time passes first, then three seconds of looper time, so the chart's animation has
		// finished before the chart is tapped.
		idle(3000);

		// The chart shows yesterday, the last of the seven days, at 4 x 0.5 - 0.5 = 1.5.
		final ViewGroup chart = (ViewGroup) find(R.id.linechart);
		// The point's position uses the chart's own arithmetic and assumes a 4 dp border, x labels
		// 12 dp × 1.5 tall under the plot, no y labels so the plot starts at the border, and seven
		// entries. Yesterday is the seventh entry, centred at 6.5 widths. On an axis from -10 to
		// 10, the value 1.5 lies (1.5 + 10) / 20 = 0.575 of the way up.
		final float spacing = Tools.fromDpToPx(4);
		final float bottom = chart.getHeight() - spacing - Tools.fromDpToPx(12) * 1.5f;
		final float x = spacing + (chart.getWidth() - 2 * spacing) / 7 * 6.5f;
		final float y = bottom - (1.5f + 10) / 20 * (bottom - spacing);
		tap(chart, x, y);
		// A tap within the touch radius of the entry adds one tooltip as the chart's first child,
		// reading 1.
		assertEquals("1", ((TextView) chart.getChildAt(0)).getText().toString());
		// The tap at the top border counts on no entry lying near it, so the tap goes to the
		// chart's click listener, which has removed every tooltip 500 ms later.
		tap(chart, x, spacing);
		idle(500);
		assertEquals(0, chart.getChildCount());

		final View list = showTab(1, R.id.prayerList);
		// Cell 5 stands for all five prayers: picking code 6 there makes today's five missed plus
		// yesterday's one, 6 in all.
		list.findViewWithTag("5" + TODAY).performClick();
		click(find(R.id.prayerSelection), "6");
		showTab(0, R.id.overview);
		assertEquals("6 missed prayers to make up", ((TextView) find(R.id.status_1)).getText().toString());

		// Made again, as after a rotation, the screen still shows the counts.
		main = controller.recreate().get();
		idle(0);
		assertEquals("6 missed prayers to make up", ((TextView) find(R.id.status_1)).getText().toString());
	}

	/**
	 * MotionEvent.obtain takes down time, event time, action, x, y and meta state. Down then up
	 * makes one tap, and the 300 ms idle lets whatever the tap posted run.
	 */
	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	@Test
	public void overviewLeftWithinASecondStopsQuietly() throws Exception {
		final List<Throwable> thrown = new ArrayList<Throwable>();
		// Exceptions that any thread leaves uncaught are collected here instead of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			// The activity goes through its whole life at once, with no idling. The sleep and the
			// idle then let anything it started run after it is destroyed.
			Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
			Thread.sleep(1500);
			idle(0);
		} finally {
			// Resetting the default handler keeps later tests from collecting into this list.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// Comparing with an empty list puts any collected exception in the failure message.
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	@Test
	public void listAdaptersIndexAndHeadTheirRowsByMonth() {
		final Main context = start();
		final Time4ReminderDB db = db();
		final StickyListHeadersAdapter[] adapters = { new PrayerAdapter(context, db), new FastingAdapter(context, db),
				new DhikrAdapter(context, db), new CharityAdapter(context, db) };
		// If Util.getDayOfMonth(0) gives 5, section 1 must begin at position 5, and position 5
		// must map back to section 1, in all four adapters.
		final int firstOfLastMonth = Integer.parseInt(Util.getDayOfMonth(0));
		for (StickyListHeadersAdapter adapter : adapters) {
			assertEquals(firstOfLastMonth, ((SectionIndexer) adapter).getPositionForSection(1));
			assertEquals(1, ((SectionIndexer) adapter).getSectionForPosition(firstOfLastMonth));
			// Wherever Util.getDate changes between neighbouring positions, the header ids must
			// change too. The date is the failure message.
			for (int i = 0; i + 1 < adapter.getCount(); i++) {
				if (!Util.getDate(i).equals(Util.getDate(i + 1))) {
					assertNotEquals(Util.getDate(i), adapter.getHeaderId(i), adapter.getHeaderId(i + 1));
				}
			}
		}
	}

	@Test
	public void prayerCellsAreSetForOneOrAllPrayersAndCleared() {
		start();
		final View list = showTab(1, R.id.prayerList);
		final View picker = find(R.id.prayerSelection);
		// Tag 2 with today's key is today's ASR cell; the picker's title and subtitle name that
		// prayer and that day.
		list.findViewWithTag("2" + TODAY).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals("ASR", ((TextView) find(R.id.prayerSelectionTitle)).getText().toString());
		assertEquals(Util.getHumanDate(TODAY), ((TextView) find(R.id.prayerSelectionSubTitle)).getText().toString());
		// Option A stores code 10 for the prayer and shows the sick icon.
		click(picker, "A");
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals("10", db().getSalat(TODAY)[2]);
		assertEquals(R.drawable.sick, drawn(list.findViewWithTag("2" + TODAY)));

		list.findViewWithTag("5" + TODAY).performClick();
		// Clicking the picker itself, not one of its options, closes it and leaves the first
		// prayer at 0.
		picker.performClick();
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals("0", db().getSalat(TODAY)[0]);
		list.findViewWithTag("5" + TODAY).performClick();
		// Option 2 on the all-prayers cell is stored in the fifth slot too.
		click(picker, "2");
		assertEquals("2", db().getSalat(TODAY)[4]);

		// A long click clears the cell to code 0 and the empty icon.
		list.findViewWithTag("3" + TODAY).performLongClick();
		idle(0);
		assertEquals("0", db().getSalat(TODAY)[3]);
		assertEquals(R.drawable.cell_empty, drawn(list.findViewWithTag("3" + TODAY)));
	}

	@Test
	public void fastingDayIsSetAndCleared() {
		start();
		final View list = showTab(2, R.id.fastingList);
		list.findViewWithTag("0" + TODAY).performClick();
		// Option 4 stores code 4 and labels the day's first cell with p2_t14; a long click on that
		// cell clears it back to 0.
		click(find(R.id.fastingSelection), "4");
		assertEquals("4", db().getFasting(TODAY)[0]);
		final ViewGroup row = (ViewGroup) list.findViewWithTag("0" + TODAY).getParent();
		assertEquals(main.getString(R.string.p2_t14), ((TextView) row.findViewById(R.id.cell1Label)).getText().toString());
		row.findViewById(R.id.cell1).performLongClick();
		assertEquals("0", db().getFasting(TODAY)[0]);
	}

	/**
	 * Shared by the dhikr and charity tests. It adds entries 3, 1, 3 to today, keeping the
	 * repeated 3, then removes them one at a time by long click.
	 */
	private void addsAndRemovesEntries(int tab, int listId, int pickerId, int itemListId, int drawable) {
		start();
		final View list = showTab(tab, listId);
		final View picker = find(pickerId);
		for (String option : new String[] { "3", "1", "3" }) {
			list.findViewWithTag("0" + TODAY).performClick();
			click(picker, option);
		}
		final LinearLayout row = (LinearLayout) ((View) list.findViewWithTag("0" + TODAY).getParent()).findViewById(itemListId);
		assertEquals(3, row.getChildCount());
		assertEquals(drawable, drawn(row.getChildAt(0).findViewById(R.id.image)));
		row.getChildAt(1).findViewById(R.id.image).performLongClick();
		idle(0);
		assertEquals(2, row.getChildCount());
		// The first icon goes alone; the day's other entry stays.
		row.getChildAt(0).findViewById(R.id.image).performLongClick();
		idle(0);
		assertEquals(1, row.getChildCount());
		assertEquals(drawable, drawn(row.getChildAt(0).findViewById(R.id.image)));
		// Option 0 leaves a single entry drawn with the empty icon, and the day stores just 0,
		// which the callers check.
		list.findViewWithTag("0" + TODAY).performClick();
		click(picker, "0");
		assertEquals(R.drawable.cell_empty, drawn(row.getChildAt(0).findViewById(R.id.image)));
	}

	@Test
	public void dhikrEntriesAreAddedAndRemoved() {
		// Tab 3 is Dhikr and tab 4 is Charity, matching the tab titles checked at start.
		addsAndRemovesEntries(3, R.id.dhikrList, R.id.dhikrSelection, R.id.dhikrItemList, R.drawable.pray);
		assertEquals("0", db().getDhikr(TODAY)[0]);
	}

	@Test
	public void charityEntriesAreAddedAndRemoved() {
		addsAndRemovesEntries(4, R.id.charityList, R.id.charitySelection, R.id.charityItemList, R.drawable.gift);
		assertEquals("0", db().getCharity(TODAY)[0]);
	}
}

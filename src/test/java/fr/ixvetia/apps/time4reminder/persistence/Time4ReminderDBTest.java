/*
 * Checks Time4ReminderDB directly against the rules the screens read: day scores for the week
 * chart, counts of missed prayers and fasting days, the one-time intro flag, lists of dhikr and
 * charity entries, and the filling of days left out between starts. Each test writes through the
 * update methods with keys from Util.getKey(n), n days back, then reads the results back.
 */
package fr.ixvetia.apps.time4reminder.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import fr.ixvetia.apps.time4reminder.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the overview and the lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class Time4ReminderDBTest {

	private final Time4ReminderDB db = new Time4ReminderDB(RuntimeEnvironment.getApplication());

	@Test
	public void weekStatisticsScoresEachStatusCode() {
		// Days 7 to 1 back: codes per prayer, the score per day summing its five prayers.
		final String[][] days = { { "2", "2", "2", "2", "2" }, { "3", "3", "3", "3", "3" }, { "4", "5", "4", "5", "4" },
				{ "6", "6", "6", "6", "6" }, { "10", "10", "10", "10", "10" }, { "1", "7", "8", "9", "1" }, { "2", "3", "4", "6", "10" } };
		for (int d = 0; d < days.length; d++) {
			for (int p = 0; p < 5; p++) {
				db.updateSalat(Util.getKey(7 - d), days[d][p], Util.prayers[p]);
			}
		}
		// Per prayer, code 2 is worth 1 (a day of 2s scores 5), 3 is worth 1.5, 6 is -0.5, 10 is
		// 0.7, and 4 and 5 are 0. So the last day scores 1 + 1.5 + 0 - 0.5 + 0.7 = 2.7. The range
		// runs from 7 days back to today, yet the seven scores are the days from 7 back to 1 back.
		final float[] scores = db.weekStatistics(Util.getKey(7), Util.getKey(0));
		assertArrayEquals(new float[] { 5, 7.5f, 0, -2.5f, 3.5f, 2.5f, 2.7f }, scores, 1e-4f);
	}

	@Test
	public void weekStatisticsReadsOnlyTheRowsInRange() {
		db.updateSalat(Util.getKey(1), "6", "ALL");
		// A one-day range still returns seven scores, its own day first and zeros after, and a
		// range with no rows gives seven zeros.
		assertArrayEquals(new float[] { -2.5f, 0, 0, 0, 0, 0, 0 }, db.weekStatistics(Util.getKey(1), Util.getKey(1)), 1e-4f);
		assertArrayEquals(new float[7], db.weekStatistics("21000101", "21000107"), 1e-4f);
	}

	@Test
	public void missingPrayersAreCountedPerPrayerAndDay() {
		db.updateSalat(Util.getKey(1), "6", "ALL");
		db.updateSalat(Util.getKey(2), "6", "ASR");
		db.updateSalat(Util.getKey(2), "2", "ISHA");
		// Null counts over all days, so ASR is missed twice and every other prayer once; a day key
		// limits the count to that day.
		assertArrayEquals(new int[] { 1, 1, 2, 1, 1 }, db.countMissingPrayer(null));
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0 }, db.countMissingPrayer(Util.getKey(2)));
		assertArrayEquals(new String[] { "6", "6", "6", "6", "6" }, db.getSalat(Util.getKey(1)));
		// Removing ALL clears every prayer of yesterday, leaving only the ASR two days back.
		db.removePrayer(Util.getKey(1), "ALL");
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0 }, db.countMissingPrayer(null));
	}

	@Test
	public void missingFastingLessMadeUpDays() {
		final String[] codes = { "2", "3", "4", "6", "1", "5" };
		for (int i = 0; i < codes.length; i++) {
			db.updateFasting(Util.getKey(i + 1), codes[i]);
		}
		// Days 1 to 6 back get codes 2, 3, 4, 6, 1, 5, and the count is 2. Clearing the day with
		// code 2 takes the count to 1.
		assertEquals(2, db.countMissingFasting());
		db.removeFasting(Util.getKey(1));
		assertEquals(1, db.countMissingFasting());
	}

	@Test
	public void introIsShownOnce() {
		assertTrue(db.showIntro());
		assertFalse(db.showIntro());
		// The flag is stored, so a new instance over the same data also sees the intro as shown.
		assertFalse(new Time4ReminderDB(RuntimeEnvironment.getApplication()).showIntro());
	}

	@Test
	public void dhikrAndCharityEntriesAreRemovedByPosition() {
		final String day = Util.getKey(0);
		for (String value : new String[] { "1", "2", "3" }) {
			db.updateDhikr(day, value);
			db.updateCharity(day, value);
		}
		// Removing 1 from dhikr and 2 from charity leaves the other two entries in order. Removing
		// or adding 0 then replaces the whole day with a single 0.
		db.removeDhikr(day, "1");
		db.removeCharity(day, "2");
		assertArrayEquals(new String[] { "2", "3" }, db.getDhikr(day));
		assertArrayEquals(new String[] { "1", "3" }, db.getCharity(day));
		db.removeDhikr(day, "0");
		db.updateCharity(day, "0");
		assertArrayEquals(new String[] { "0" }, db.getDhikr(day));
		assertArrayEquals(new String[] { "0" }, db.getCharity(day));
	}

	@Test
	public void laterStartAddsNewDaysToEveryTable() {
		// As if the first start had been 260 days ago: its rows end 11 days back.
		final SQLiteDatabase sql = new Time4ReminderDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String table : new String[] { "SALAT", "DHIKR", "ZAKAT", "SIAMS" }) {
			// Rows newer than 11 days back are dropped from all four tables. A new Time4ReminderDB
			// must then fill the gap, so that today's fasting, dhikr and charity updates read back
			// as 4.
			sql.delete(table, "_id>0 AND DATE>?", new String[] { Util.getKey(11) });
		}
		sql.close();
		final Time4ReminderDB later = new Time4ReminderDB(RuntimeEnvironment.getApplication());
		final String today = Util.getKey(0);
		later.updateFasting(today, "4");
		later.updateDhikr(today, "4");
		later.updateCharity(today, "4");
		assertArrayEquals(new String[] { "4" }, later.getFasting(today));
		assertArrayEquals(new String[] { "4" }, later.getDhikr(today));
		assertArrayEquals(new String[] { "4" }, later.getCharity(today));
	}
}

/*
 * Date helpers built around day keys in yyyyMMdd form, where an int position means that many days
 * before today, plus the prayer names and header section lookup used by the lists. The formatters
 * are shared static instances that use the default locale. Parsing helpers fall back to the
 * current time when a key does not parse.
 */
package fr.ixvetia.apps.time4reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class Util {

	private static final SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEE");
	private static final SimpleDateFormat dayOfYear = new SimpleDateFormat("MMMM yyyy");
	private static final SimpleDateFormat humanDate = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * Eight-digit year, month and day key, which sorts chronologically as a plain string.
	 */
	private static final SimpleDateFormat primaryPK = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Indexed by the digit that Main's prayer overlay tag starts with.
	 */
	public static String[] prayers = {"FAJR", "DHUHUR", "ASR", "MAGHRIB", "ISHA", "ALL"};
	
	/**
	 * Position 0 is today and 1 is yesterday; negative values move forward in time.
	 */
	public static String getKey(final int position){
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, position*(-1));
		return primaryPK.format(c.getTime());
	}
	
	public static String getKey(final Calendar c){
		return primaryPK.format(c.getTime());
	}
	
	/**
	 * An unparseable key leaves the calendar at the current time instead of failing.
	 */
	public static Calendar fromKey(final String key){
		final Calendar c = Calendar.getInstance();
		try {
			c.setTime(primaryPK.parse(key));
		} catch (ParseException e) {
		}
		return c;
	}
	
	public static String getHumanDate(final String key){
		final Calendar c = Calendar.getInstance();
		try {
			c.setTime(primaryPK.parse(key));
		} catch (ParseException e) {
		}
		return getDate(c.getTime());
	}
	
	public static String getDate(final Date date){
		return humanDate.format(date);
	}
	
	/**
	 * Returns the weekday abbreviation of the day before, not a full date.
	 */
	public static String getPreviousDay(final Date date){
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, (-1));
		return dayOfWeek.format(c.getTime());
	}
	
	/**
	 * Month-and-year label for the day that many days back, used as a list header text.
	 */
	public static String getDate(final int position){
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, (position*-1));
		return dayOfYear.format(c.getTime());
	}
	
	public static String getDayOfMonth(final int position){
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, (position*-1));
		return ""+c.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String getDayOfWeek(final int position){
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, (position*-1));
		return dayOfWeek.format(c.getTime());
	}
	
	/**
	 * Section k starts at the first row of the k-th month back, where the adapter's header id
	 * changes; the last section runs to the end of the list.
	 */
	public static int[] getSectionIndices(final StickyListHeadersAdapter adapter, final int sections){
		final int[] indices = new int[sections];
		// indices[0] stays 0, and the scan stops once sections - 1 boundaries are found; for
		// example, header ids A,A,B,B,C with 3 sections give {0, 2, 4}.
		for (int i = 1, k = 1; k < sections; i++) {
			if (adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
				indices[k++] = i;
			}
		}
		return indices;
	}
}

package fr.ixvetia.apps.time4reminder.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * Database
 * 
 * 
 */
public class Time4ReminderDB {

	private Context _context;
	private Time4ReminderDBHelper dbHelper;

	/**
	 * @param context
	 */
	public Time4ReminderDB(Context context) {
		this._context = context;
		dbHelper = new Time4ReminderDBHelper(this._context);
	}

	/**
	 * Get salat array according to given key
	 * 
	 * @param _id
	 * @return array of string
	 */
	public String[] getSalat(String _id) {
		String[] fields = { "FAJR", "DHUHUR", "ASR", "MAGHRIB", "ISHA" };
		String[] s = dbHelper.readFromPK("SALAT", _id, fields);
		return s;
	}

	/**
	 * Get dhikr arrays according to given date
	 * @param _id
	 * @return array of string
	 */
	public String[] getDhikr(String _id) {
		String[] fields = { "TYPE" };
		String[] s = dbHelper.readFromPK("DHIKR", _id, fields);
		// readFromPK gives "0" when the row is missing or TYPE is empty, so this returns {"0"}.
		// Trailing empty strings are dropped, e.g. "a#b#" splits into {"a","b"}.
		return s[0].split("#");
	}

	/**
	 * Get charity arrays according to given date
	 * @param _id
	 * @return array of string
	 */
	public String[] getCharity(String _id) {
		String[] fields = { "TYPE" };
		String[] s = dbHelper.readFromPK("ZAKAT", _id, fields);
		return s[0].split("#");
	}
	
	/**
	 * Get fasting arrays according to given date
	 * @param _id
	 * @return array of string
	 */
	public String[] getFasting(String _id) {
		String[] fields = { "TYPE" };
		String[] s = dbHelper.readFromPK("SIAMS", _id, fields);
		return s[0].split("#");
	}
	
	
	/**
	 * @param key date, or null for all dates
	 * @return missed count per prayer
	 */
	public int[] countMissingPrayer(String key) {
		return dbHelper.countMissingPrayer(key);
	}
	
	/**
	 * @return number of missed fasting days
	 */
	public int countMissingFasting() {
		return dbHelper.countMissingFasting();
	}
	
	public float[] weekStatistics(String begin,String  end){
		return dbHelper.weekStatistics(begin, end);
	}
	
	public boolean showIntro(){
		return dbHelper.showIntro();
	}
	
	/**
	 * Update salat for given date
	 * 
	 * @param id
	 *            date
	 * @param value
	 *            new value
	 * @param mode
	 *            FAJR,DHUHUR, .... or ALL
	 */
	public void updateSalat(String id, String value, String mode) {
		if ("ALL".equals(mode)) {
			execute("update SALAT set FAJR=?,DHUHUR=?,ASR=?,MAGHRIB=?,ISHA=? where DATE=?;",
					new Object[] { value, value, value, value, value, id });
		} else {
			// Column names cannot be bound as parameters, so mode is checked against the five
			// prayer names before it goes into the SQL text.
			execute("update SALAT set " + prayerColumn(mode) + "=? where DATE=?;",
					new Object[] { value, id });
		}
	}

	/**
	 * 
	 * @param id
	 *            date
	 * @param value
	 *            new value
	 */
	public void updateDhikr(String id, String value) {
		// A value of "0" clears the whole list instead of being appended.
		if ("0".equals(value)) {
			execute("update DHIKR set TYPE=''  where DATE=?;",
				new Object[] { id });
		} else {
			// Each entry is stored followed by '#', so TYPE reads "v1#v2#" and splits back into
			// one element per entry.
			execute("update DHIKR set TYPE=TYPE||?||'#' where DATE=?;",
				new Object[] { value, id });
		}
	}

	/**
	 * 
	 * @param id
	 *            date
	 * @param value
	 *            new value
	 */
	public void updateCharity(String id, String value) {
		if ("0".equals(value)) {
			execute("update ZAKAT set TYPE=''  where DATE=?;",
				new Object[] { id });
		} else {
			execute("update ZAKAT set TYPE=TYPE||?||'#' where DATE=?;",
				new Object[] { value, id });
		}
	}
	
	
	/**
	 * @param id
	 * @param value
	 */
	public void updateFasting(String id, String value) {
		execute("update SIAMS set TYPE=? where DATE=?;",
				new Object[] { value, id });
	}

	/**
	 * Remove prayer time
	 * 
	 * @param id
	 * @param mode
	 */
	public void removePrayer(String id,String mode) {
		if ("ALL".equals(mode)) {
			execute("update SALAT set FAJR='',DHUHUR='',ASR='',MAGHRIB='',ISHA='' where DATE=?;",
					new Object[] { id });
		}else{
			execute("update SALAT set " + prayerColumn(mode) + "='' where DATE=?;",
				new Object[] { id });
		}
	}

	/**
	 * Remove fasting time
	 * 
	 * @param id
	 */
	public void removeFasting(String id) {
		execute("update SIAMS set TYPE='' where DATE=?;",
			new Object[] { id });
	}

	/**
	 * Remove dhikr
	 * 
	 * @param id
	 * @param position
	 */
	public void removeDhikr(String id,String position) {
		// Position "0" clears every entry. Any other position n rebuilds the list without its n-th
		// entry, counted from 1, and a position past the end removes nothing.
		if("0".equals(position)){
			execute("update DHIKR set TYPE='' where DATE=?;",
				new Object[] { id });
		}else{
			String [] s= getDhikr(id);
			// Throws NumberFormatException when position is not an integer.
			int _position= Integer.parseInt(position);
			String tmp="";
			for(int i=0;i<s.length;i++){
				if(i!=_position-1){
					tmp=tmp+s[i]+"#";
				}
			}
			
			execute("update DHIKR set TYPE=? where DATE=?;",
				new Object[] { tmp, id });
		}
	}
	
	/**
	 * Remove charity
	 * 
	 * @param id
	 * @param position
	 */
	public void removeCharity(String id,String position) {
		// Same rules as removeDhikr, applied to the ZAKAT list.
		if("0".equals(position)){
			execute("update ZAKAT set TYPE='' where DATE=?;",
				new Object[] { id });
		}else{
			String [] s= getCharity(id);
			int _position= Integer.parseInt(position);
			String tmp="";
			for(int i=0;i<s.length;i++){
				if(i!=_position-1){
					tmp=tmp+s[i]+"#";
				}
			}
			execute("update ZAKAT set TYPE=? where DATE=?;",
				new Object[] { tmp, id });
		}
	}

	private void execute(String query, Object[] args) {
		// Every write opens and closes its own database handle.
		SQLiteDatabase writer = dbHelper.getWritableDatabase();
		writer.execSQL(query, args);
		writer.close();
	}

	private static String prayerColumn(String mode) {
		// Any other name throws IllegalArgumentException, including "ALL", which callers handle
		// before calling this.
		if (!Arrays.asList("FAJR", "DHUHUR", "ASR", "MAGHRIB", "ISHA").contains(mode)) {
			throw new IllegalArgumentException("Unknown prayer: " + mode);
		}
		return mode;
	}

}

package fr.ixvetia.apps.time4reminder.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.ixvetia.apps.time4reminder.Util;

import java.util.Calendar;

/**
 * Time4ReminderDBHelper
 * 
 * 
 */
public class Time4ReminderDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2011112801;
	private static final String DATABASE_NAME = "time4reminder";

	/**
	 * DaoHelper.
	 * @param context context
	 */
	Time4ReminderDBHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// This runs on every construction. On a new install, the getWritableDatabase call inside
		// it triggers onCreate.
		addMissingEntries();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'fr_FR');");
		db.execSQL("CREATE TABLE IF NOT EXISTS SALAT (_id INTEGER PRIMARY KEY, DATE NUMERIC, FAJR NUMERIC, DHUHUR NUMERIC, ASR NUMERIC, MAGHRIB NUMERIC, ISHA NUMERIC);");
		db.execSQL("CREATE TABLE IF NOT EXISTS DHIKR (_id INTEGER PRIMARY KEY, DATE NUMERIC, TYPE TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS ZAKAT (_id INTEGER PRIMARY KEY, DATE NUMERIC, TYPE TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS SIAMS (_id INTEGER PRIMARY KEY, DATE NUMERIC, TYPE TEXT);");

		db.execSQL("INSERT INTO android_metadata VALUES('fr_FR');");
		// This is a marker row with _id 0 and DATE 99999999. showIntro keeps its flag in this
		// row's FAJR, and addMissingEntries treats a table holding only this row as empty.
		db.execSQL("INSERT INTO SALAT VALUES(0,99999999,NULL,NULL,NULL,NULL,NULL);");
		db.execSQL("INSERT INTO DHIKR VALUES(0,99999999,NULL);");
		db.execSQL("INSERT INTO ZAKAT VALUES(0,99999999,NULL);");
		db.execSQL("INSERT INTO SIAMS VALUES(0,99999999,NULL);");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
	
	/**
	 * Fills the tables with day rows: 500 past days on first run,
	 * otherwise the days from the last record up to tomorrow.
	 */
	private void addMissingEntries() {
		SQLiteDatabase writer = getWritableDatabase();
		// get SALAT
		Cursor c = writer.rawQuery(
				"select DATE FROM SALAT ORDER BY _id DESC", null);
		if (c.getCount() <= 1) {
			int i=500;
			int x=i;
			StringBuilder[] s = new StringBuilder[4];
			// Each pass adds keys getKey(i) down to getKey(x+1), 250 per table, which keeps each
			// compound SELECT under SQLite's default limit of 500 terms. The passes cover
			// 500..251, 250..1, then 0..-249; after that x is -250 and the loop stops.
			while(x>-1){
				x=x-250;
				int i1=i - 1;
				String date = Util.getKey(i);
				s[0] = new StringBuilder(
						"insert into SALAT (DATE) select "+date + " as D");
				s[1] = new StringBuilder(
						"insert into DHIKR (DATE,TYPE) select "+date + " as D,'' as T");
				s[2] = new StringBuilder(
						"insert into ZAKAT (DATE,TYPE) select "+date + " as D,'' as T");
				s[3] = new StringBuilder(
						"insert into SIAMS (DATE,TYPE) select "+date + " as D,'' as T");
				// insert into SALAT (DATE) select 1 as D union select
				// 2 union select 3 union select 4 union select
				// 5;
				for (; i1 > x; i1--) {
					date = Util.getKey(i1);
					s[0].append(" union select ").append(date);
					s[1].append(" union select ").append(date).append(",''");
					s[2].append(" union select ").append(date).append(",''");
					s[3].append(" union select ").append(date).append(",''");
				}
				
				writer.execSQL(s[0].toString());
				writer.execSQL(s[1].toString());
				writer.execSQL(s[2].toString());
				writer.execSQL(s[3].toString());
				i=i1;
			}
		} else {
			c.moveToFirst();
			String lastRecord = c.getString(0);
			Calendar last = Util.fromKey(lastRecord);
			Calendar now = Calendar.getInstance();
			last.add(Calendar.DAY_OF_YEAR, 1);
			String date = Util.getKey(last);
			// Nothing is inserted when the day after the last record is not before now.
			if (last.before(now)) {
				StringBuilder s = new StringBuilder();
				s.append("insert into SALAT (DATE) select ").append(date)
						.append(" as D");
				while (last.before(now)) {
					last.add(Calendar.DAY_OF_YEAR, 1);
					date = Util.getKey(last);
					s.append(" union select ").append(date);
				}
				// One more day is added after the loop so the row past the current day already
				// exists.
				last.add(Calendar.DAY_OF_YEAR, 1);
				date = Util.getKey(last);
				s.append(" union select ").append(date);
				writer.execSQL(s.toString());
				for (String table : new String[] { "DHIKR", "ZAKAT", "SIAMS" }) {
					writer.execSQL("insert into " + table + " (DATE,TYPE) select DATE,'' from SALAT"
							+ " where DATE not in (select DATE from " + table + ") order by _id");
				}
			}
		}
		c.close();
		writer.close();
	}

	/**
	 * Tells whether the intro must be shown, and marks it as shown.
	 * @return true on first call
	 */
	public boolean showIntro() {
		boolean show=false;
		SQLiteDatabase writer = getReadableDatabase();
		Cursor c = writer
				.rawQuery("select FAJR FROM SALAT WHERE DATE=99999999", null);
		c.moveToFirst();
		int value = getInt(c, 0);
		c.close();
		// 0 means the flag was never set, either because there is no row or because it holds 0.
		// Writing 1 makes every later call return false.
		if(value==0){
			show=true;
			writer.execSQL("update SALAT set FAJR=1 WHERE DATE=99999999");
		}
		writer.close();
		return show;
	}
	
	
	/**
	 * Get prayer scores for each day of the week period.
	 * @param begin period
	 * @param end period
	 * @return array of seven daily scores
	 */
	public float[] weekStatistics(String begin,String  end){
		SQLiteDatabase reader = getReadableDatabase();
		float[] missed=new float [7];
		
		Cursor c =reader.rawQuery("select FAJR,DHUHUR,ASR,MAGHRIB,ISHA FROM SALAT WHERE DATE BETWEEN ? AND ?", new String[] { begin, end });
		// Reads one row per day for up to seven days. Days past the last row of the range keep 0.
		c.moveToFirst();
		
		for(int i=0;i<7 && !c.isAfterLast();i++){
			for(int j=0;j<5;j++){
				missed[i]+=getPrayerStatistics(c,j);
			}
			c.moveToNext();
		}
		c.close();
		reader.close();
		return missed;
	}
	
	/**
	 * Get count missed prayer 
	 * 
	 * @param key date, or null for all dates
	 * @return number of missed per prayer (0=FAJR,1=DHUHUR,etc...)
	 */
	public int[] countMissingPrayer(final String key) {
		SQLiteDatabase reader = getReadableDatabase();
		String s="";
		String[] args=null;
		if(key==null){
			s="";
		}else{
			s=" AND DATE = ?";
			args=new String[] { key };
		}
		int[] missed =new int[5];
		Cursor c ;
		// Value 6 counts as missed. With a null key, args stays null and every date is counted.
		c = reader.rawQuery("select count(*) FROM SALAT Where FAJR = 6"+s, args);
		c.moveToFirst();
		missed[0] =getInt(c, 0);
		c.close();
	
		c = reader.rawQuery("select count(*) FROM SALAT Where DHUHUR = 6"+s, args);
		c.moveToFirst();
		missed[1] =getInt(c, 0);
		c.close();
		
		c = reader.rawQuery("select count(*) FROM SALAT Where ASR = 6"+s, args);
		c.moveToFirst();
		missed[2] =getInt(c, 0);
		c.close();
		
		
		c = reader.rawQuery("select count(*) FROM SALAT Where MAGHRIB = 6"+s, args);
		c.moveToFirst();
		missed[3] =getInt(c, 0);
		c.close();
		
		
		c = reader.rawQuery("select count(*) FROM SALAT Where ISHA = 6"+s, args);
		c.moveToFirst();
		missed[4] =getInt(c, 0);
		c.close();
		
		reader.close();
		return missed;
	}

	/**
	 * Get count missed fasting
	 * @return number of missed
	 */
	public int countMissingFasting() {
		SQLiteDatabase reader = getReadableDatabase();
		Cursor c = reader
				.rawQuery("select count(*) FROM SIAMS Where TYPE IN (2,3,4)",
						null);
		c.moveToFirst();
		int missed = getInt(c, 0);
		c.close();

		// TYPE 6 rows are subtracted from the 2/3/4 count, so the result can drop below zero.
		c = reader.rawQuery("select count(*) FROM SIAMS Where TYPE = 6", null);
		c.moveToFirst();
		int redo = getInt(c, 0);
		c.close();
		reader.close();
		return missed - redo;
	}

	
	/**
	 * @param query
	 */
	public void write(String query){
		SQLiteDatabase writer = getWritableDatabase();
		writer.execSQL(query);
		writer.close();
	}
	
	/**
	 * @param table
	 * @param _id
	 * @param fields
	 * @return field values, "0" when empty
	 */
	public String[] readFromPK(String table,String _id,String[] fields){
		SQLiteDatabase reader = getReadableDatabase();
		Cursor c =reader.query(table, fields, "DATE=?", new String[] { _id }, null, null, null);
		c.moveToFirst();
		String[] s = new String[fields.length];
		for(int i=0;i<fields.length;i++){
			s[i]=getString(c, i);
		}
		c.close();
		reader.close();
		return s;
	}
	
	private String getString(Cursor c,int position) {
		String s;
		// Callers get "0" instead of null for a missing row or an empty value.
		if(c.getCount()==0){
			s="0";
		}else{
			s=c.getString(position);
			if(s==null || s.length()==0){
				s="0";
			}
		}
		return s;
	}
	
	private int getInt(Cursor c,int position){
		// Returns 0 when the query gave no row.
		return c.getColumnCount() < position || c.getCount() == 0 ? 0 : c.getInt(position);
		
	}
	
	private float getPrayerStatistics(Cursor c, int position){
		// Score per prayer value: 2 gives 1, 3 gives 1.5, 4 or 5 give 0, 6 gives -0.5, 10 gives
		// 0.7, and anything else gives 0.5. A result with no row scores 1. A day with five 3s sums
		// to 7.5.
		return c.getColumnCount() < position || c.getCount() == 0 ? 1
				: ((c.getInt(position) == 2) ? 1f
					: ((c.getInt(position) == 3) ? 1.5f
						: ((c.getInt(position) == 4 || c.getInt(position) == 5 )  ? 0f 
							: ((c.getInt(position) == 6 ) ? -0.5f
								: ((c.getInt(position) == 10 ) ? 0.7f: 0.5f))))) ; 
	}
	
}

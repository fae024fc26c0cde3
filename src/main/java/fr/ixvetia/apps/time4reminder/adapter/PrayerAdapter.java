/*
 * Feeds a sticky-header list with one row per day, up to 1000 rows, each showing five status icons
 * read from the database for that day's key, grouped under headers by year and month. Each icon
 * and the day label carry a tag made of one digit followed by the day key. A tap opens the
 * prayerSelection panel with that tag, and a long press deletes that entry from the database and
 * redraws the list. Icon choice comes from the static states table that setGenderAsMale swaps, so
 * a switch reaches every adapter at its next getView.
 */
package fr.ixvetia.apps.time4reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.Util;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PrayerAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final Time4ReminderDB mDB;
	/**
	 * The status code from the database indexes this table; codes 0 and 7 both draw an empty cell,
	 * and 4 and 5 share one icon.
	 */
	private static final int[] states_man = new int[] { R.drawable.cell_empty, R.drawable.alone, R.drawable.masjid,
			R.drawable.masjid_sunnah, R.drawable.late, R.drawable.late, R.drawable.missed, R.drawable.cell_empty,
			R.drawable.travel, R.drawable.alone_sunnah, R.drawable.sick };
	/**
	 * Same order and length (11) as states_man, so one code maps to the matching icon in either
	 * table.
	 */
	private static final int[] states_woman = new int[] { R.drawable.cell_empty, R.drawable.alone_woman,
			R.drawable.masjid_woman, R.drawable.masjid_sunnah_woman, R.drawable.late_woman, R.drawable.late_woman,
			R.drawable.missed_woman, R.drawable.menstruum, R.drawable.travel, R.drawable.alone_sunnah_woman,
			R.drawable.sick };
	/**
	 * Static, so shared by every instance; it starts on the woman table until setGenderAsMale is
	 * called.
	 */
	private static int[] states = states_woman;
	public static void setGenderAsMale(boolean isMale) {
		if (isMale)
			states = states_man;
		else
			states = states_woman;
	}

	/**
	 * Fixed row count returned by getCount; positions 0 to 999 are turned into dates and keys by
	 * the Util helpers.
	 */
	private int TOTAL = 1000; // Max days
	/**
	 * Start position of each section, built once in the constructor and never rebuilt afterwards.
	 */
	private int[] mSectionIndices;

	public PrayerAdapter(Context context, Time4ReminderDB db) {
		// cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		mDB = db;
		mInflater = LayoutInflater.from(context);
		// Called with this adapter and 13, the label count from getSections; mInflater and mDB are
		// already set by then.
		mSectionIndices = Util.getSectionIndices(this, getSections().length);
	}

	@Override
	public int getCount() {
		return TOTAL;
	}

	@Override
	public Object getItem(int position) {
		return Util.getDate(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The first character of the tag picks the Util.prayers entry and the rest is the day key, so
	 * tag "2"+key gives cell 2. Nothing happens while the panel is already visible, so a second
	 * tap cannot overwrite the open selection.
	 */
	View.OnClickListener cellListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View w = v.getRootView().findViewById(R.id.prayerSelection);
			if (w.getVisibility() != View.VISIBLE) {
				String tag = (String) v.getTag();
				int cell = Integer.parseInt(tag.substring(0, 1));
				String date = Util.getHumanDate(tag.substring(1));
				String prayer = Util.prayers[cell];
				// The panel keeps the full tag and the tapped view's id as a string, so it carries
				// which day and cell were chosen.
				w.setTag(tag);
				w.setVisibility(View.VISIBLE);
				w.findViewById(R.id.prayerSelectionTitle).setTag("" + v.getId());
				((TextView) w.findViewById(R.id.prayerSelectionTitle)).setText(prayer);
				((TextView) w.findViewById(R.id.prayerSelectionSubTitle)).setText(date);
			}
		}
	};
	/**
	 * Deletes the entry for that day and Util.prayers name, then invalidates the list so each
	 * visible row runs getView again and re-reads the database. Returning true consumes the long
	 * press, so no click follows it.
	 */
	View.OnLongClickListener cellLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			String tag = (String) v.getTag();
			String date = tag.substring(1);
			int cell = Integer.parseInt(tag.substring(0, 1));
			String prayer = Util.prayers[cell];
			mDB.removePrayer(date, prayer);
			View view = v.getRootView();
			ExpandableStickyListHeadersListView list = (ExpandableStickyListHeadersListView) view
					.findViewById(R.id.prayerList);
			list.invalidateViews();
			return true;
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is none to reuse; the holder saves the
		// findViewById lookups on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.prayer_item_fragment, parent, false);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.cell1 = (ImageView) convertView.findViewById(R.id.cell1);
			holder.cell2 = (ImageView) convertView.findViewById(R.id.cell2);
			holder.cell3 = (ImageView) convertView.findViewById(R.id.cell3);
			holder.cell4 = (ImageView) convertView.findViewById(R.id.cell4);
			holder.cell5 = (ImageView) convertView.findViewById(R.id.cell5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String day = Util.getKey(position);
		// Expects at least five entries, each a numeric string; parseInt in getImg throws on
		// anything else.
		String[] dayPrayer = mDB.getSalat(day);
		holder.cell1.setImageResource(getImg(dayPrayer[0]));
		holder.cell2.setImageResource(getImg(dayPrayer[1]));
		holder.cell3.setImageResource(getImg(dayPrayer[2]));
		holder.cell4.setImageResource(getImg(dayPrayer[3]));
		holder.cell5.setImageResource(getImg(dayPrayer[4]));
		holder.day.setText(Util.getDayOfMonth(position));
		holder.date.setText(Util.getDayOfWeek(position));
		// Tags and listeners are set on every bind because a recycled row may have shown a
		// different day before.
		holder.cell1.setTag("0" + day);
		holder.cell2.setTag("1" + day);
		holder.cell3.setTag("2" + day);
		holder.cell4.setTag("3" + day);
		holder.cell5.setTag("4" + day);
		// The day label gets digit 5, one past the five icons.
		holder.day.setTag("5" + day);
		holder.day.setOnClickListener(cellListener);
		holder.cell1.setOnClickListener(cellListener);
		holder.cell2.setOnClickListener(cellListener);
		holder.cell3.setOnClickListener(cellListener);
		holder.cell4.setOnClickListener(cellListener);
		holder.cell5.setOnClickListener(cellListener);

		holder.day.setOnLongClickListener(cellLongListener);
		holder.cell1.setOnLongClickListener(cellLongListener);
		holder.cell2.setOnLongClickListener(cellLongListener);
		holder.cell3.setOnLongClickListener(cellLongListener);
		holder.cell4.setOnLongClickListener(cellLongListener);
		holder.cell5.setOnLongClickListener(cellLongListener);

		return convertView;
	}

	/**
	 * A code outside 0 to states.length-1 falls back to the empty cell, so "11" and "-1" both give
	 * states[0].
	 */
	private int getImg(String indice) {
		int stat = Integer.parseInt(indice);
		if (stat > -1 && stat < states.length)
			return states[stat];
		else
			return states[0];
	}

	class ViewHolder {
		TextView day;
		TextView date;
		ImageView cell1;
		ImageView cell2;
		ImageView cell3;
		ImageView cell4;
		ImageView cell5;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.prayer_header_fragment, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// set header text as the date of the position
		CharSequence headerChar = Util.getDate(position);
		holder.text.setText(headerChar);

		return convertView;
	}

	/**
	 * Remember that these have to be static, postion=1 should always return the
	 * same Id that is.
	 */
	@Override
	public long getHeaderId(int position) {
		// return the year and month of the day as ID, e.g. 202606, because
		// headers are based upon the month
		return Long.parseLong(Util.getKey(position).substring(0, 6));
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns row 0 when no sections were built; otherwise out-of-range sections are clamped,
		// so section 20 with 13 indices returns the start of the last one.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section that starts after the position and returns the one before it;
		// with indices {0, 30, 61}, position 45 stops at i=2 and returns 1. A position past every
		// start belongs to the last section.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		// The constructor passes only the count, 13, to Util.getSectionIndices.
		String[] sections = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		return sections;
	}
}

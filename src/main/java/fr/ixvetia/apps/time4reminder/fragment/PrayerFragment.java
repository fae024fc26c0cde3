/*
 * Prayer tab page: newInstance stores the database that createAdapter passes to PrayerAdapter when
 * the view is made, and the constructor picks the prayer layout.
 */
package fr.ixvetia.apps.time4reminder.fragment;

import android.content.Context;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.adapter.PrayerAdapter;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Prayer tab: one row per day, drawn by PrayerAdapter.
 */
public class PrayerFragment extends DayListFragment {

	public static PrayerFragment newInstance(int position, Time4ReminderDB db) {
		// The field is static, so the latest newInstance of any tab sets it for all of them;
		// position is not read.
		DayListFragment.db = db;
		return new PrayerFragment();
	}

	public PrayerFragment() {
		super(R.layout.prayer_fragment);
	}

	@Override
	StickyListHeadersAdapter createAdapter(Context context) {
		return new PrayerAdapter(context, db);
	}
}

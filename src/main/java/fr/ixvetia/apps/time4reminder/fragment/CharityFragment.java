/*
 * Charity tab page: newInstance stores the database that createAdapter reads once the view is
 * made, and the constructor picks the charity layout.
 */
package fr.ixvetia.apps.time4reminder.fragment;

import android.content.Context;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.adapter.CharityAdapter;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Charity tab: one row per day, drawn by CharityAdapter.
 */
public class CharityFragment extends DayListFragment {

	public static CharityFragment newInstance(int position, Time4ReminderDB db) {
		// Static and shared: the latest newInstance of any tab sets it for all tabs, and position
		// is unused.
		DayListFragment.db = db;
		return new CharityFragment();
	}

	public CharityFragment() {
		super(R.layout.charity_fragment);
	}

	@Override
	StickyListHeadersAdapter createAdapter(Context context) {
		return new CharityAdapter(context, db);
	}
}

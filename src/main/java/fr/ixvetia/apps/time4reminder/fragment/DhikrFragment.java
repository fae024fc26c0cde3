/*
 * Dhikr tab page: newInstance stores the database that createAdapter passes to DhikrAdapter when
 * the view is made, and the constructor picks the dhikr layout.
 */
package fr.ixvetia.apps.time4reminder.fragment;

import android.content.Context;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.adapter.DhikrAdapter;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Dhikr tab: one row per day, drawn by DhikrAdapter.
 */
public class DhikrFragment extends DayListFragment {

	public static DhikrFragment newInstance(int position, Time4ReminderDB db) {
		// The field is static, so the last newInstance of any tab decides it for all of them;
		// position is not read.
		DayListFragment.db = db;
		return new DhikrFragment();
	}

	public DhikrFragment() {
		super(R.layout.dhikr_fragment);
	}

	@Override
	StickyListHeadersAdapter createAdapter(Context context) {
		return new DhikrAdapter(context, db);
	}
}

/*
 * Fasting tab page: newInstance stores the database that createAdapter passes to FastingAdapter
 * when the view is made, and the constructor picks the fasting layout.
 */
package fr.ixvetia.apps.time4reminder.fragment;

import android.content.Context;

import fr.ixvetia.apps.time4reminder.R;
import fr.ixvetia.apps.time4reminder.adapter.FastingAdapter;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Fasting tab: one row per day, drawn by FastingAdapter.
 */
public class FastingFragment extends DayListFragment {

	public static FastingFragment newInstance(int position, Time4ReminderDB db) {
		// Shared static field: whichever tab's newInstance runs last sets the database every tab
		// uses; position is ignored.
		DayListFragment.db = db;
		return new FastingFragment();
	}

	public FastingFragment() {
		super(R.layout.fasting_fragment);
	}

	@Override
	StickyListHeadersAdapter createAdapter(Context context) {
		return new FastingAdapter(context, db);
	}
}

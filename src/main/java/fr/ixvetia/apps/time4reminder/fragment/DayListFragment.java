package fr.ixvetia.apps.time4reminder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A tab page holding one day list under sticky month headers, drawn by the adapter of its
 * subclass.
 */
abstract class DayListFragment extends Fragment {

	/**
	 * Static, as in OverviewFragment: set by each newInstance and shared by every list.
	 */
	static Time4ReminderDB db;

	private final int layoutId;

	DayListFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	abstract StickyListHeadersAdapter createAdapter(Context context);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ExpandableStickyListHeadersListView list = (ExpandableStickyListHeadersListView) inflater.inflate(layoutId, container, false);
		list.setAdapter(createAdapter(getActivity()));
		return list;
	}
}

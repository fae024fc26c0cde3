/*
 * Shows a sticky-header list of 1000 day rows, each with a day label and a single fasting icon and
 * caption. The icon and caption come from the first value Time4ReminderDB returns for the day's
 * key. The icon set is a static array picked by setGenderAsMale, so one call changes the icons for
 * every FastingAdapter on its next redraw. Tapping the day or the icon opens the fastingSelection
 * panel with a "0" + key tag. Long-pressing either removes that day's fasting entry and redraws
 * the list.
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

public class FastingAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Icon for each stored state, 0 to 9; here state 2 shows the empty cell, states 5 and 6 share
     * an icon, as do 7 and 8.
     */
    private static final int[] states_man = {
            R.drawable.cell_empty,
            R.drawable.ramadhan,
            R.drawable.cell_empty,
            R.drawable.ramadhan_sick,
            R.drawable.ramadhan_missed,
            R.drawable.voluntary_fasting,
            R.drawable.voluntary_fasting,
            R.drawable.ramadhan_redo,
            R.drawable.ramadhan_redo,
            R.drawable.ramadhan_travel
    };

    /**
     * Identical to states_man except state 2, which has its own icon here.
     */
    private static final int[] states_woman = {
            R.drawable.cell_empty,
            R.drawable.ramadhan,
            R.drawable.ramadhan_menstruum,
            R.drawable.ramadhan_sick,
            R.drawable.ramadhan_missed,
            R.drawable.voluntary_fasting,
            R.drawable.voluntary_fasting,
            R.drawable.ramadhan_redo,
            R.drawable.ramadhan_redo,
            R.drawable.ramadhan_travel
    };

    /**
     * Static, so it is shared by all instances; getView reads it on every call, and rows drawn
     * after setGenderAsMale use the new set.
     */
    public static int[] states = states_man;

    public static void setGenderAsMale(boolean isMale) {
        if (isMale) {
            states = states_man;
        } else {
            states = states_woman;
        }
    }

    private final Context mContext;
    private final String[] statesLabel;
    private final LayoutInflater mInflater;
    private final Time4ReminderDB mDB;

    public FastingAdapter(Context context, Time4ReminderDB mDB) {
        mContext = context;
        this.mDB = mDB;
        mInflater = LayoutInflater.from(context);

        // Captions by state, the same for both icon sets; 5 and 6 share a caption, as do 7 and 8,
        // and state 0 has none, so an empty day shows no text.
        statesLabel = new String[]{
                null,
                mContext.getString(R.string.p2_t11),
                mContext.getString(R.string.p2_t12),
                mContext.getString(R.string.p2_t13),
                mContext.getString(R.string.p2_t14),
                mContext.getString(R.string.p2_t15),
                mContext.getString(R.string.p2_t15),
                mContext.getString(R.string.p2_t16),
                mContext.getString(R.string.p2_t16),
                mContext.getString(R.string.p2_t17)
        };
        // Java runs field initializers such as TOTAL before this body, so the adapter passed to
        // Util.getSectionIndices already has its count; 13 sections are requested.
        mSectionIndices = Util.getSectionIndices(this, getSections().length);
    }

    private int[] mSectionIndices;
    /**
     * Fixed number of rows, positions 0 to 999, each mapped to a day through the Util helpers.
     */
    private int TOTAL = 1000;

    @Override
    public int getCount() {
        return TOTAL;
    }

    @Override
    public Object getItem(int i) {
        return Util.getDate(i);
    }

    View.OnClickListener cellListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            // Found through the root view, so the panel must be in the same window as the list;
            // its tag keeps the "0" + key value.
            View selectionView = v.getRootView().findViewById(R.id.fastingSelection);
            selectionView.setTag(tag);
            selectionView.setVisibility(View.VISIBLE);

            View title = selectionView.findViewById(R.id.fastingSelectionTitle);
            title.setTag("" + v.getId());

            TextView t = (TextView) selectionView.findViewById(R.id.fastingSelectionSubTitle);
            t.setText(Util.getHumanDate(tag.substring(1)));
        }
    };

    View.OnLongClickListener cellLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String tag = (String) v.getTag();
            // Only the day key is used; the leading "0" is dropped, and the whole day's fasting
            // entry is removed.
            String key = tag.substring(1);

            mDB.removeFasting(key);

            ExpandableStickyListHeadersListView listView = (ExpandableStickyListHeadersListView) v.getRootView().findViewById(R.id.fastingList);
            // Redrawing the visible rows makes getView read the database again and show the
            // removal.
            listView.invalidateViews();

            return true;
        }
    };

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.fasting_item_fragment, viewGroup, false);

            holder.day = (TextView) view.findViewById(R.id.day);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.cell1 = (ImageView) view.findViewById(R.id.cell1);
            holder.cell1Label = (TextView) view.findViewById(R.id.cell1Label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String key = Util.getKey(position);

        String[] cols = mDB.getFasting(key);

        // Only the first column is read; it must parse to 0 to 9, or the lookups below throw.
        int state = Integer.parseInt(cols[0]);

        holder.cell1.setImageResource(states[state]);
        holder.cell1Label.setText(statesLabel[state]);

        holder.day.setText(Util.getDayOfMonth(position));
        holder.date.setText(Util.getDayOfWeek(position));

        // Day and icon carry the same tag, so a tap or long press on either acts on the same day.
        holder.day.setTag("0" + key);
        holder.cell1.setTag("0" + key);

        holder.day.setOnClickListener(cellListener);
        holder.cell1.setOnClickListener(cellListener);

        holder.day.setOnLongClickListener(cellLongListener);
        holder.cell1.setOnLongClickListener(cellLongListener);

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder;

        if (view == null) {
            holder = new HeaderViewHolder();

            view = mInflater.inflate(R.layout.fasting_header_fragment, viewGroup, false);

            holder.text = (TextView) view.findViewById(R.id.text1);

            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        String dateVal = Util.getDate(i);
        holder.text.setText(dateVal);

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the year and month of the row's day, e.g. 202606 for June 2026, so each
        // month has its own header.
        String dateVal = Util.getKey(i);

        CharSequence yearMonth = dateVal.subSequence(0, 6);

        return Long.parseLong(yearMonth.toString());
    }

    @Override
    public int getPositionForSection(int section) {
        // With no section starts, every section leads to row 0.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Clamps the section, e.g. 14 goes to the last start and -1 to the first.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start greater than the position, e.g. starts
        // 0, 31, 59 and position 58 give section 1; positions from the last start on map to the
        // last section.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Thirteen labels, "0" to "12", whose count sets how many section starts the constructor
        // computes.
        String[] sections = new String[13];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = i + "";
        }
        return sections;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches the views of one row so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView day;
        TextView date;

        ImageView cell1;

        TextView cell1Label;
    }
}

/*
 * Drives a sticky-header list of 1000 day rows for dhikr tracking. Each row has a day label and
 * one icon and caption per column, taken from the state numbers Time4ReminderDB returns for that
 * day's key. Month headers group the rows, and 13 sections support fast jumps. A tap on the day
 * label shows the dhikrSelection panel with a column-and-key tag. A long press on the day or an
 * icon deletes that column's record and redraws the visible rows.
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

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DhikrAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Time4ReminderDB mDB;
    /**
     * Captions by state number, matching states index for index; state 0 has a null caption and so
     * shows blank.
     */
    private final String[] statesLabel;

    /**
     * Icon for each state number 0 to 7; 0 is the empty cell.
     */
    private final int[] states = {
            R.drawable.cell_empty,
            R.drawable.read_kuran,
            R.drawable.listen_kuran,
            R.drawable.pray,
            R.drawable.tasbih,
            R.drawable.listen_dhikr,
            R.drawable.khotba,
            R.drawable.duaa
    };

    public DhikrAdapter(Context context, Time4ReminderDB mDB) {
        mContext = context;
        this.mDB = mDB;
        mInflater = LayoutInflater.from(context);

        statesLabel = new String[]{
                null,
                mContext.getString(R.string.p4_t11),
                mContext.getString(R.string.p4_t12),
                mContext.getString(R.string.p4_t13),
                mContext.getString(R.string.p4_t14),
                mContext.getString(R.string.p4_t15),
                mContext.getString(R.string.p4_t16),
                mContext.getString(R.string.p4_t17)
        };
        // TOTAL and states are set before this body runs, since Java runs field initializers
        // first, so the adapter passed here already has its full count; getSections gives 13.
        mSectionIndices = Util.getSectionIndices(this, getSections().length);
    }

    private int[] mSectionIndices;
    /**
     * Fixed number of rows, 1000; each position is turned into a day by the Util helpers.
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

            // Looked up from the root view, so the panel must share the window with the list; its
            // tag carries the column digit and day key on.
            View selectionView = v.getRootView().findViewById(R.id.dhikrSelection);
            selectionView.setTag(tag);
            selectionView.setVisibility(View.VISIBLE);

            View title = selectionView.findViewById(R.id.dhikrSelectionTitle);
            title.setTag("" + v.getId());

            TextView t = (TextView) selectionView.findViewById(R.id.dhikrSelectionSubTitle);
            // Skips the column digit so only the day key is formatted.
            t.setText(Util.getHumanDate(tag.substring(1)));
        }
    };

    View.OnLongClickListener cellLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String tag = (String) v.getTag();
            // One leading digit names the column, 0 for the whole day; everything after it is the
            // day key.
            String cellNo = tag.substring(0, 1);
            String key = tag.substring(1);

            mDB.removeDhikr(key, cellNo);

            ExpandableStickyListHeadersListView listView = (ExpandableStickyListHeadersListView) v.getRootView().findViewById(R.id.dhikrList);
            // Invalidating the visible rows makes getView fetch fresh values, so the deletion
            // shows without reloading the adapter.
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

            view = mInflater.inflate(R.layout.dhikr_item_fragment, viewGroup, false);

            holder.day = (TextView) view.findViewById(R.id.day);
            holder.date = (TextView) view.findViewById(R.id.date);

            holder.items = new ArrayList<View>();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String key = Util.getKey(position);

        // One state string per column for this day.
        String[] cols = mDB.getDhikr(key);

        // Icon views are kept when the column count matches the last day drawn in this recycled
        // row; a different count rebuilds the list, one inflated view per column.
        if (holder.items.size() != cols.length) {
            holder.items.clear();

            for (String col : cols) {
                View v = mInflater.inflate(R.layout.single_item, null, false);
                holder.items.add(v);
            }
        }

        //Add views
        ViewGroup itemList = (ViewGroup) view.findViewById(R.id.dhikrItemList);
        // Item views are reused across calls, so they are removed before being added again; a view
        // that still has a parent cannot be added.
        itemList.removeAllViews();

        int col = 0;
        for (View v : holder.items) {
            ImageView img = (ImageView) v.findViewById(R.id.image);
            TextView text = (TextView) v.findViewById(R.id.label);

            // Icons count from 1, as 0 stands for the whole day. Reading the column back takes one
            // character, which limits rows to nine columns.
            img.setTag((col + 1) + key);
            img.setOnLongClickListener(cellLongListener);

            // A stored value must parse to 0 to 7, or parsing or the array lookups throw.
            int state = Integer.parseInt(cols[col]);
            img.setImageResource(states[state]);
            text.setText(statesLabel[state]);

            itemList.addView(v);

            col++;
        }

        holder.day.setText(Util.getDayOfMonth(position));
        holder.date.setText(Util.getDayOfWeek(position));

        // The day label acts as column 0, the whole day, for both tap and long press.
        holder.day.setTag("0" + key);
        holder.day.setOnClickListener(cellListener);
        holder.day.setOnLongClickListener(cellLongListener);

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {

        HeaderViewHolder holder;

        if (view == null) {

            holder = new HeaderViewHolder();

            view = mInflater.inflate(R.layout.dhikr_header_fragment, viewGroup, false);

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
        // No section starts means every section jumps to row 0.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Clamps out-of-range sections, e.g. -2 becomes 0 and 15 becomes the last section.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first start beyond the position and returns the section before it, e.g. starts
        // 0, 30, 61 and position 30 give section 1; later positions fall in the last section.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Labels "0" to "12"; their count of 13 decides how many section starts are computed.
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
     * Caches one row's day labels and its per-column icon views; items is refilled when the column
     * count changes.
     */
    class ViewHolder {
        TextView day;
        TextView date;
        List<View> items;
    }
}

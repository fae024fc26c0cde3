/*
 * Builds a sticky-header list of 1000 day rows. Each row shows a day label plus one icon and
 * caption per charity column, read from Time4ReminderDB for that day's key. Rows fall under month
 * headers, and a 13-entry section index lets the list jump between sections. Tapping a day label
 * opens the charitySelection panel and hands it the column-and-key tag. Long-pressing the day or
 * an icon removes that column's entry and redraws the list, so getView reads the new state.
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

public class CharityAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Time4ReminderDB mDB;
    /**
     * Captions indexed by the stored state, parallel to states; index 0 is null, so an empty cell
     * shows no caption.
     */
    private final String[] statesLabel;

    /**
     * Icon for each stored state value: a column holding "3" shows R.drawable.gift.
     */
    private final int[] states = {
            R.drawable.cell_empty,
            R.drawable.money,
            R.drawable.food,
            R.drawable.gift,
            R.drawable.help,
            R.drawable.discuss,
            R.drawable.visit,
            R.drawable.time,
    };

    public CharityAdapter(Context context, Time4ReminderDB mDB) {
        mContext = context;
        this.mDB = mDB;
        mInflater = LayoutInflater.from(context);

        statesLabel = new String[]{
                null,
                mContext.getString(R.string.p3_t11),
                mContext.getString(R.string.p3_t12),
                mContext.getString(R.string.p3_t13),
                mContext.getString(R.string.p3_t14),
                mContext.getString(R.string.p3_t15),
                mContext.getString(R.string.p3_t16),
                mContext.getString(R.string.p3_t17)
        };
        // Java runs field initializers, TOTAL included, before this constructor body, so the
        // adapter handed to Util.getSectionIndices already reports its full count; the section
        // count passed is 13.
        mSectionIndices = Util.getSectionIndices(this, getSections().length);
    }

    private int[] mSectionIndices;
    /**
     * Fixed row count: positions 0 to 999, each passed to Util.getKey and the other Util date
     * helpers to find its day.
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
            // Tag format is a one-digit column index followed by the day key, e.g. "2" + key for
            // the second icon and "0" + key for the day.
            String tag = (String) v.getTag();

            // The panel is looked up from the root view, so it must sit in the same window as the
            // list; its tag keeps the tapped column and day key.
            View selectionView = v.getRootView().findViewById(R.id.charitySelection);
            selectionView.setTag(tag);
            selectionView.setVisibility(View.VISIBLE);

            View title = selectionView.findViewById(R.id.charitySelectionTitle);
            title.setTag("" + v.getId());

            TextView t = (TextView) selectionView.findViewById(R.id.charitySelectionSubTitle);
            // Dropping the leading column digit leaves the day key, so "0" + key and "3" + key
            // both show the same date.
            t.setText(Util.getHumanDate(tag.substring(1)));
        }
    };

    View.OnLongClickListener cellLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            String tag = (String) v.getTag();
            // The first character is the column, 0 for the whole day and 1 upward for an icon; the
            // rest is the day key.
            String cellNo = tag.substring(0, 1);
            String key = tag.substring(1);

            mDB.removeCharity(key, cellNo);

            ExpandableStickyListHeadersListView listView = (ExpandableStickyListHeadersListView) v.getRootView().findViewById(R.id.charityList);
            // Redrawing the visible rows makes getView query the database again, so the removed
            // entry disappears at once.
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

            view = mInflater.inflate(R.layout.charity_item_fragment, viewGroup, false);

            holder.day = (TextView) view.findViewById(R.id.day);
            holder.date = (TextView) view.findViewById(R.id.date);

            holder.items = new ArrayList<View>();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String key = Util.getKey(position);

        // One string per column for this day, each a state number that indexes states and
        // statesLabel.
        String[] cols = mDB.getCharity(key);

        // Cached icon views are reused when this day has as many columns as the day last drawn in
        // this row; otherwise one fresh view is inflated per column.
        if (holder.items.size() != cols.length) {
            holder.items.clear();

            for (String col : cols) {
                View v = mInflater.inflate(R.layout.single_item, null, false);
                holder.items.add(v);
            }
        }

        //Add views
        ViewGroup itemList = (ViewGroup) view.findViewById(R.id.charityItemList);
        // The same item views are detached and re-added on every call, so the container is emptied
        // first; adding a view that still has a parent would throw.
        itemList.removeAllViews();

        int col = 0;
        for (View v : holder.items) {
            ImageView img = (ImageView) v.findViewById(R.id.image);
            TextView text = (TextView) v.findViewById(R.id.label);

            // Icons count from 1, as 0 stands for the whole day. Only the first tag character is
            // read back as the column, so this scheme holds only for columns 0 to 8.
            img.setTag((col + 1) + key);
            img.setOnLongClickListener(cellLongListener);

            // A value that is not a number, or lies outside 0 to 7, throws here.
            int state = Integer.parseInt(cols[col]);
            img.setImageResource(states[state]);
            text.setText(statesLabel[state]);

            itemList.addView(v);

            col++;
        }

        holder.day.setText(Util.getDayOfMonth(position));
        holder.date.setText(Util.getDayOfWeek(position));

        // Tapping or long-pressing the day acts on column 0, the whole day.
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

            view = mInflater.inflate(R.layout.charity_header_fragment, viewGroup, false);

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
        // With no section starts, every section maps to row 0.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Sections out of range are clamped, e.g. section 20 with 13 starts goes to the start of
        // section 12.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start that lies past the position, e.g. starts 0,
        // 31, 59 and position 40 give section 1; positions at or past the last start belong to the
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
        // Thirteen labels, "0" to "12"; their count also sizes mSectionIndices in the constructor.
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
     * Holds one row's day labels and its icon views; items is rebuilt whenever a day's column
     * count differs from what the row last held.
     */
    class ViewHolder {
        TextView day;
        TextView date;
        List<View> items;
    }
}

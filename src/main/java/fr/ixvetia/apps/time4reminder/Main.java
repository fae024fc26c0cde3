/*
 * Runs the app's single activity: five tab pages in a ViewPager under a tab strip, a side drawer
 * opened by an animated arrow, an intro walkthrough, a four-digit keypad gate and the click
 * handlers named in the layout. The selection handlers write the chosen value through
 * Time4ReminderDB and redraw the matching list. Prayer and fasting changes also set dataChanged,
 * so the next return to page 0 refreshes OverviewFragment. The default SharedPreferences hold the
 * gender choice and the code under "Time4ReminderLastUpgradeCode", which both the keypad and
 * setPassword read.
 */
package fr.ixvetia.apps.time4reminder;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.astuetz.PagerSlidingTabStrip;

import fr.ixvetia.apps.time4reminder.adapter.FastingAdapter;
import fr.ixvetia.apps.time4reminder.adapter.PrayerAdapter;
import fr.ixvetia.apps.time4reminder.fragment.CharityFragment;
import fr.ixvetia.apps.time4reminder.fragment.DhikrFragment;
import fr.ixvetia.apps.time4reminder.fragment.FastingFragment;
import fr.ixvetia.apps.time4reminder.fragment.OverviewFragment;
import fr.ixvetia.apps.time4reminder.fragment.PrayerFragment;
import fr.ixvetia.apps.time4reminder.persistence.Time4ReminderDB;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class Main extends FragmentActivity {
	
	private MyPagerAdapter adapter;

	private final Handler handler = new Handler();

	private Drawable oldBackground = null;

	private PagerSlidingTabStrip tabs;

	private ViewPager pager;

	/**
	 * Background colour of the tab strip, kept across recreation through onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private int currentColor = 0xFF666666;

	private Time4ReminderDB db;
	
	/**
	 * Set by the prayer and fasting close handlers and cleared when page 0 is selected, so the
	 * overview is refreshed once per batch of edits.
	 */
	private boolean dataChanged;
	
	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * Last drawer slide fraction, from 0 when closed to 1 when open, passed to the arrow drawable
	 * as its animation parameter.
	 */
	private float offset;
    private boolean flipped;
    
    /**
     * While true, loginKeypadPressed ignores every key; in the code shown it is only ever false.
     */
    private boolean keypad_locked = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must be created before the pager adapter, because every page fragment built in getItem
		// receives this db.
		db = new Time4ReminderDB(this);

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		final ImageView imageView = (ImageView) findViewById(R.id.drawer_indicator);

		final Resources resources = getResources();
		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.light_gray));
		drawerArrowDrawable.setAlpha(200);
		imageView.setImageDrawable(drawerArrowDrawable);

		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;
				// Sometimes slideOffset ends up so close to but not quite 1 or 0.
				if (slideOffset >= .995) {
					flipped = true;
					drawerArrowDrawable.setFlip(flipped);
				} else if (slideOffset <= .005) {
					flipped = false;
					drawerArrowDrawable.setFlip(flipped);
				}
				drawerArrowDrawable.setParameter(offset);
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
			}
		});


		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Converts 4 dp to pixels and truncates toward zero; at a density of 2.0 this gives 8 px
		// between pages.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		changeColor(colors[4]);
		
		// All four selection overlays start hidden, and each close handler below hides its overlay
		// again.
		findViewById(R.id.prayerSelection).setVisibility(View.GONE);
		findViewById(R.id.fastingSelection).setVisibility(View.GONE);
		
		findViewById(R.id.dhikrSelection).setVisibility(View.GONE);
		findViewById(R.id.charitySelection).setVisibility(View.GONE);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Refreshes only when page 0 is selected with edits pending; any exception from
				// the refresh is swallowed so the page change still completes.
				if(position == 0 && dataChanged){
					dataChanged = false;
					try{
						OverviewFragment.dataChanged(true);
					}
					catch(Exception e){}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		if(db.showIntro()){
			findViewById(R.id.introFrame).setVisibility(View.VISIBLE);
		}
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String gender = prefs.getString("gender", "male");
		// Any stored value other than "male", including the "woman" that changeGender writes,
		// selects the female options; the call also writes the value back.
		changeGender("male".equals(gender));
		
		final String password = prefs.getString("Time4ReminderLastUpgradeCode", "");
		// Without a stored four-character code the keypad gate is skipped and the old-code field
		// is hidden, which also makes setPassword skip its old-code check.
		if(password.length() != 4){
			findViewById(R.id.keypad).setVisibility(View.GONE);
			findViewById(R.id.lastPasswordlabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.lastPasswordValue).setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * Reads the three fields that are siblings of the clicked button. It rejects a wrong old code
	 * first, then a new code that differs from its confirmation, and only then stores the new code
	 * and clears the fields.
	 */
	public void setPassword(View v){
		View parent = (View) v.getParent();
		final EditText lastPasswordField = (EditText) parent.findViewById(R.id.lastPasswordValue);
		final EditText newPasswordField = (EditText) parent.findViewById(R.id.newPasswordValue);
		final EditText confPasswordField = (EditText) parent.findViewById(R.id.confPasswordValue);

		final String lastPasswordValue = lastPasswordField.getText().toString();
		final String newPasswordValue = newPasswordField.getText().toString();
		final String confPasswordValue = confPasswordField.getText().toString();
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String password = prefs.getString("Time4ReminderLastUpgradeCode", "");

		if(lastPasswordField.getVisibility() == View.VISIBLE && !lastPasswordValue.equals(password)){
			Toast.makeText(getApplicationContext(), 
					getString(R.string.password_dont_match), 
					Toast.LENGTH_SHORT).show();
		}
		else if(!newPasswordValue.equals(confPasswordValue)){
			Toast.makeText(getApplicationContext(), 
					getString(R.string.password_new_dont_match), 
					Toast.LENGTH_SHORT).show();
		}
		else{
			lastPasswordField.setText(""); // clear
			newPasswordField.setText("");
			confPasswordField.setText("");
			
			// commit writes synchronously, so the new code is in place before the confirmation
			// toast appears.
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Time4ReminderLastUpgradeCode", newPasswordValue);
			editor.commit();
			
			Toast.makeText(getApplicationContext(), 
					getString(R.string.password_updated), 
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The Next button's tag holds the current step as a string and must parse as an int. Steps 0
	 * and 1 advance the image, text and counter; step 2 shows the last page, relabels the button
	 * CLOSE and hides Skip and the counter; step 3 hides the whole intro.
	 */
	public void introNext(View v){
		final View w = findViewById(R.id.introFrame);
		final TextView ticks = (TextView)w.findViewById(R.id.introTicks);
		final TextView texts = (TextView)w.findViewById(R.id.introText);
		final int id = Integer.parseInt((String) v.getTag());
		final ImageView img = (ImageView) w.findViewById(R.id.introImg);
		switch(id){
		case 0:
			v.setTag("1");
			ticks.setText("2/4");
			img.setImageResource(R.drawable.intro_1);
			texts.setText(R.string.intro_1);
			break;
		case 1:
			v.setTag("2");
			ticks.setText("3/4");
			img.setImageResource(R.drawable.intro_2);
			texts.setText(R.string.intro_2);
			break;
		case 2:
			v.setTag("3");
			img.setImageResource(R.drawable.intro_3);
			texts.setText(R.string.intro_3);
			((TextView)w.findViewById(R.id.introNext)).setText("CLOSE");
			w.findViewById(R.id.introSkip).setVisibility(View.INVISIBLE);
			ticks.setVisibility(View.INVISIBLE);
			break;
		case 3:
			findViewById(R.id.introFrame).setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Click handler for both drawer gender views; any view other than drawerMan selects female.
	 */
	public void changeGender(final View v){
		changeGender(v.getId() == R.id.drawerMan);
	}
	
	
	/**
	 * Persists the choice, highlights the selected view and pushes the flag into the static state
	 * of both list adapters. Prayer option 7 and fasting option 2 are shown only for female. Each
	 * list is redrawn only if its view currently exists, since findViewById returns null
	 * otherwise.
	 */
	private void changeGender(boolean isMale){
		final View man = findViewById(R.id.drawerMan);
		final View woman = findViewById(R.id.drawerWoman);
		
		final View prayer = findViewById(R.id.prayerSelection);
		final View fasting = findViewById(R.id.fastingSelection);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gender", isMale ? "male" : "woman");
		editor.commit();
		
		if(isMale){
			man.setBackgroundColor(getResources().getColor(R.color.gender_selected));
			woman.setBackgroundColor(getResources().getColor(R.color.gender_unselected));
			PrayerAdapter.setGenderAsMale(true);
			FastingAdapter.setGenderAsMale(true);
			
			prayer.findViewById(R.id.prayerSelectionOption7).setVisibility(View.GONE);
			prayer.findViewById(R.id.prayerSelectionTextOption7).setVisibility(View.GONE);
			
			fasting.findViewById(R.id.fastingSelectionOption2).setVisibility(View.GONE);
			fasting.findViewById(R.id.fastingSelectionTextOption2).setVisibility(View.GONE);
		}
		else{
			woman.setBackgroundColor(getResources().getColor(R.color.gender_selected));
			man.setBackgroundColor(getResources().getColor(R.color.gender_unselected));
			PrayerAdapter.setGenderAsMale(false);
			FastingAdapter.setGenderAsMale(false);
			
			prayer.findViewById(R.id.prayerSelectionOption7).setVisibility(View.VISIBLE);
			prayer.findViewById(R.id.prayerSelectionTextOption7).setVisibility(View.VISIBLE);
			
			fasting.findViewById(R.id.fastingSelectionOption2).setVisibility(View.VISIBLE);
			fasting.findViewById(R.id.fastingSelectionTextOption2).setVisibility(View.VISIBLE);
		}
		
		final ExpandableStickyListHeadersListView pl = (ExpandableStickyListHeadersListView)findViewById(R.id.prayerList);
		if(pl!=null)
			pl.invalidateViews();
		final ExpandableStickyListHeadersListView fl = (ExpandableStickyListHeadersListView)findViewById(R.id.fastingList);
		if(fl!=null)
			fl.invalidateViews();
	}

	/**
	 * Each key's tag is its digit, and the keypad view's tag accumulates the digits typed so far;
	 * the new length lights the matching indicator, from 1 to 4.
	 */
	public void loginKeypadPressed(final View v){
		if(!keypad_locked){
			final View parent = (View) v.getParent();
			String pass = (String) parent.getTag();
			
			String key = (String) v.getTag();
			pass = pass + key;
			
			switch(pass.length()){
			case 1:
				((ToggleButton)parent.findViewById(R.id.keypad_pass_1)).setChecked(true);
				break;
			case 2:
				((ToggleButton)parent.findViewById(R.id.keypad_pass_2)).setChecked(true);
				break;
			case 3:
				((ToggleButton)parent.findViewById(R.id.keypad_pass_3)).setChecked(true);
				break;
			case 4:
				((ToggleButton)parent.findViewById(R.id.keypad_pass_4)).setChecked(true);
				break;
			}
			
			// The check is delayed 500 ms so the fourth indicator is visible first. By the time it
			// runs, the statement after this block has already stored the full entry in the
			// keypad's tag, which the runnable reads back.
			if(pass.length()>=4){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						View parent = findViewById(R.id.keypad);
						String pass = (String) parent.getTag();
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.this);
						// With no stored code, the entry is compared against "0000".
						final String correctPass = prefs.getString("Time4ReminderLastUpgradeCode", "0000");
						if(pass.equals(correctPass)){
							Toast.makeText(getApplicationContext(), 
									getString(R.string.password_valid), 
									Toast.LENGTH_SHORT).show();
							// A correct entry hides the keypad; a wrong one clears all four
							// indicators and resets the tag to "" for a fresh attempt.
							parent.setVisibility(View.GONE);
						}
						else{
							Toast.makeText(getApplicationContext(), 
									getString(R.string.password_invalid), 
									Toast.LENGTH_SHORT).show();
							((ToggleButton)parent.findViewById(R.id.keypad_pass_1)).setChecked(false);
							((ToggleButton)parent.findViewById(R.id.keypad_pass_2)).setChecked(false);
							((ToggleButton)parent.findViewById(R.id.keypad_pass_3)).setChecked(false);
							((ToggleButton)parent.findViewById(R.id.keypad_pass_4)).setChecked(false);
							
							parent.setTag("");
						}
					}
				}, 500);
			}
			parent.setTag(pass);
		}
	}
	
	/**
	 * Tapping the overlay itself only dismisses it. Otherwise the overlay's tag is one
	 * prayer-index digit followed by the yyyyMMdd day key, so a tag starting with "2" updates
	 * Util.prayers[2], "ASR". An option tagged "A" is stored as "10", and any other tag is stored
	 * as it is.
	 */
	public void prayerSelectionClose(final View v){
		final View w = findViewById(R.id.prayerSelection);
		w.setVisibility(View.GONE);
		if(v.getId() != w.getId()){
			final String tag = (String) w.getTag();
			final String date = tag.substring(1);
			final String value = (String) v.getTag();
			final int i = Integer.parseInt(tag.substring(0, 1));
			db.updateSalat(date, (("A".equals(value))?"10":value), Util.prayers[i]);
			dataChanged = true;
			final ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView)findViewById(R.id.prayerList);
			if(l!=null)
				l.invalidateViews();
		}
	}
	
	/**
	 * Same protocol as prayerSelectionClose: the first character of the overlay tag is skipped,
	 * the rest is the day key, and the option's tag is stored unchanged.
	 */
	public void fastingSelectionClose(final View v){
		final View w = findViewById(R.id.fastingSelection);
		w.setVisibility(View.GONE);
		if(v.getId() != w.getId()){
			final String tag = (String) w.getTag();
			final String date = tag.substring(1);
			final String value = (String) v.getTag();
			db.updateFasting(date, value);
			
			dataChanged = true;
			final ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView)findViewById(R.id.fastingList);
			if(l!=null)
				l.invalidateViews();
		}
	}

	/**
	 * Unlike prayer and fasting, dhikr changes do not set dataChanged, so they do not trigger an
	 * overview refresh.
	 */
	public void dhikrSelectionClose(final View v){
		final View w = findViewById(R.id.dhikrSelection);
		w.setVisibility(View.GONE);
		if(v.getId() != w.getId()){
			final String tag = (String) w.getTag();
			final String key = tag.substring(1);
			final String val = (String) v.getTag();
			db.updateDhikr(key, val);
			final ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView)findViewById(R.id.dhikrList);
			if(l!=null)
				l.invalidateViews();
		}
	}
	
	/**
	 * Same as dhikrSelectionClose, but for the charity overlay, table and list.
	 */
	public void charitySelectionClose(final View v){
		final View w = findViewById(R.id.charitySelection);
		w.setVisibility(View.GONE);
		if(v.getId() != w.getId()){
			final String tag = (String) w.getTag();
			final String key = tag.substring(1);
			final String val = (String) v.getTag();
			db.updateCharity(key, val);
			final ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView)findViewById(R.id.charityList);
			if(l!=null)
				l.invalidateViews();
		}
	}
	
	/**
	 * The indicator is always yellow and the text always white; only the background varies, and it
	 * is remembered in currentColor for state saving.
	 */
	private void changeColor(final int newColor) {
		tabs.setIndicatorColor(0xFFFFFF00);
		tabs.setBackgroundColor(newColor);
		tabs.setTextColor(0xFFFFFFFF);
		
		currentColor = newColor;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentColor", currentColor);
	}

	/**
	 * Reapplies the saved colour, because the tab strip is rebuilt with the colour chosen in
	 * onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentColor = savedInstanceState.getInt("currentColor");
		changeColor(currentColor);
	}
	
	private int[] colors = {
		0x00000000,
		0xFFC74B46,
		0xFFF4842D,
		0xFF3F9FE0,
		0x005161BC};

	/**
	 * Supplies the five pages, each titled from a string resource and given the shared db.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Built when the adapter is constructed, using the activity's getString, so it needs the
		 * activity's resources; onCreate creates it after setContentView.
		 */
		private final String[] TITLES = {
				getString(R.string.p0_t00), getString(R.string.p0_t01), 
				getString(R.string.p0_t02), getString(R.string.p0_t03), 
				getString(R.string.p0_t04)
		};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Positions 1 to 4 map to prayer, fasting, dhikr and charity; position 0 and any
		 * unexpected position fall back to the overview.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch(position){
			case 0:
			default:
				fragment = OverviewFragment.newInstance(position, db);
				break;
			case 1:
				fragment = PrayerFragment.newInstance(position, db);
				break;
			case 2:
				fragment = FastingFragment.newInstance(position, db);
				break;
			case 3:
				fragment = DhikrFragment.newInstance(position, db);
				break;
			case 4:
				fragment = CharityFragment.newInstance(position, db);
				break;
			}
			
			return fragment;
		}

	}

}

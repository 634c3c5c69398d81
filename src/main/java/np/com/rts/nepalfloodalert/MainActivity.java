/*
 * Hosts the main screen with three tabs (map, stations, alerts) once data has been loaded;
 * otherwise it sends the user to the splash screen and closes. Two listeners keep the action bar
 * tabs and the swipe pager in step: picking a tab sets the page, and swiping selects the tab.
 * Static flags shared with other screens (hasData, switchTab, fromNotification) decide whether the
 * tabs are built and which tab onResume selects, and each tab request is reset after use. The
 * class also schedules the repeating broadcast that drives data updates, both at creation and
 * after returning from settings, and it toggles a spinner on the refresh menu item.
 */
package np.com.rts.nepalfloodalert;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import np.com.rts.nepalfloodalert.adapters.CustomViewPager;
import np.com.rts.nepalfloodalert.adapters.MainViewPagerAdapter;
import np.com.rts.nepalfloodalert.fragments.AlertsFragment;
import np.com.rts.nepalfloodalert.fragments.MapViewFragment;
import np.com.rts.nepalfloodalert.fragments.StationsFragment;
import np.com.rts.nepalfloodalert.services.UpdateAlarmReceiver;

public class MainActivity extends FragmentActivity {

	//Declare the variables used in the activity

	ActionBar actionbar;
	CustomViewPager viewpager;
	/**
	 * Tabs keyed 1 to 3 for map, stations and alerts, while the pager positions run from 0 to 2.
	 */
	private Map<Integer, ActionBar.Tab> mapTab = new HashMap<Integer, ActionBar.Tab>();

	/**
	 * Cache file names; the station data name is a prefix, not a full name.
	 */
	public static String CACHE_STATION_INFO_NAME = "station-info"; // Names of cache files to store data
	public static String CACHE_STATION_STATUS_NAME = "station-status";
	public static String CACHE_STATION_DATA_NAME = "station-data-";

	MapViewFragment mapFragment = new MapViewFragment();
	StationsFragment stationsFragment = new StationsFragment();
	AlertsFragment alertsFragment = new AlertsFragment();

	ActionBar.Tab tabMap, tabStations, tabAlerts;

	/**
	 * Set by other screens; onResume compares it case-insensitively with "map", "stations" and
	 * "alerts", then puts it back to "default".
	 */
	public static String switchTab = "default";
	public static CameraPosition savedCameraPosition = null;
	public static Integer stationId = null;

	/**
	 * Static registry of the three fragments keyed by pager position 0 to 2, filled in onCreate.
	 */
	public static HashMap<Integer, Fragment> appFragments = new HashMap<Integer, Fragment>();
	private static final int RESULT_SETTINGS = 1;

	public static boolean fromDetailsActivity = false;
	/**
	 * When false, onCreate skips building the tabs and forwards to the splash screen instead.
	 */
	public static boolean hasData = false;
	/**
	 * Raised when a launch without data carries a "fromNotification" extra; onResume later selects
	 * the alerts tab and clears it.
	 */
	public static boolean fromNotification = false;
	
	/**
	 * Kept static so the static setRefreshActionButtonState can reach the menu; it stays null
	 * until the menu is created.
	 */
	private static Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);     // Tabbed layout

		if (hasData) {
			
			/*
			 * Pretend there is no hardware menu key
			 * so the overflow menu is always shown
			 */
			try
			{
				ViewConfiguration viewconfiguration = ViewConfiguration.get(this);
				// Reflection on a private platform field; any exception is swallowed, so on
				// failure the device keeps its normal menu-key behaviour.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if(menuKeyField != null)
				{
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(viewconfiguration, false);
				}

			}
			catch(Exception exception)
			{
			}

			appFragments.put(0, mapFragment);
			appFragments.put(1, stationsFragment);
			appFragments.put(2, alertsFragment);

			// Reschedules the update alarm each time the screen is created with data.
			startAlarm();

			actionbar = getActionBar();

			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionbar.setDisplayShowTitleEnabled(true);

			actionbar.setTitle(getString(R.string.app_name));

			FragmentManager fm = getSupportFragmentManager();
			MainViewPagerAdapter fragmentPagerAdapter = new MainViewPagerAdapter(fm, this);

			//ViewPager listener
			ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) { 
					super.onPageSelected(position);
					// Relies on tab index i matching page index i, so tabs must be added in page
					// order.
					actionbar.setSelectedNavigationItem(position);  //Set active tab on pager swipe
				}

			};

			viewpager = (CustomViewPager)findViewById(R.id.main_viewpager);
			viewpager.setOnPageChangeListener(pageChangeListener);
			viewpager.setAdapter(fragmentPagerAdapter);

			// With three pages, a limit of 2 keeps every page alive: from page 0 the pages at
			// positions 1 and 2 are both within two steps.
			viewpager.setOffscreenPageLimit(2);

			//Tab listener
			ActionBar.TabListener tabListener = new ActionBar.TabListener() {

				@Override
				public void onTabSelected(ActionBar.Tab tab,
						FragmentTransaction ft) { 
					viewpager.setCurrentItem(tab.getPosition());   //Set active pager on tab click
				}

				@Override
				public void onTabUnselected(ActionBar.Tab tab,
						FragmentTransaction ft) {

				}

				@Override
				public void onTabReselected(ActionBar.Tab tab,
						FragmentTransaction ft) {

				}
			};

			//Actionbar tabs
			tabMap = actionbar.newTab().setText(getString(R.string.action_map)).setTabListener(tabListener);
			// Tabs are added in pager order: map at 0, stations at 1, alerts at 2.
			actionbar.addTab(tabMap);
			mapTab.put(1, tabMap);

			tabStations = actionbar.newTab().setText(getString(R.string.action_stations)).setTabListener(tabListener);
			actionbar.addTab(tabStations);
			mapTab.put(2, tabStations);

			tabAlerts = actionbar.newTab().setText(getString(R.string.action_alerts)).setTabListener(tabListener);
			actionbar.addTab(tabAlerts);
			mapTab.put(3, tabAlerts);

		} else { //Check if user has data, if no, go to splash screen and load data

			// The flag is static, so it survives the trip through the splash screen to the next
			// creation of this activity.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("fromNotification")) {
				fromNotification = true;
			}
			
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		if (switchTab.equalsIgnoreCase("map")) {
			tabMap.select();
			switchTab = "default";
		}  else if (switchTab.equalsIgnoreCase("stations")) {
			tabStations.select();
			switchTab = "default";
		}  else if (switchTab.equalsIgnoreCase("alerts")) {
			tabAlerts.select();
			switchTab = "default";
		}
		
		// Checked after switchTab, so a launch from a notification ends on the alerts tab even if
		// switchTab asked for another tab.
		if (fromNotification) {
			tabAlerts.select();
			fromNotification = false;
		}

	}
	

	@Override
	public void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent); 		
		Bundle extras = intent.getExtras();
		
		// Only the key's presence matters; any value opens the alerts tab.
		if (extras != null && extras.containsKey("tab")) {
			tabAlerts.select();
		}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_settings://Load settings
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, RESULT_SETTINGS);
			break;

		case R.id.action_about://Load about page
			Intent iAbout = new Intent(this, AboutActivity.class);
			startActivity(iAbout);
			break;

		case R.id.action_users_guide://Load user guide
			Intent iUsersGuide = new Intent(this, UsersGuideActivity.class);
			startActivity(iUsersGuide);
			break;

		case R.id.action_refresh://Trigger update immediately
			// The spinner stays until some code calls setRefreshActionButtonState(false).
			setRefreshActionButtonState(true);
			Intent iRefresh = new Intent("np.com.rts.hydrology.ews.refresh");
			this.sendBroadcast(iRefresh);
			break;

		}

		// Returns true for every item, matched or not, so the event always counts as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The update frequency may have changed in the settings
		if (requestCode == RESULT_SETTINGS) {
			startAlarm();
		}
	}

	/*
	 * Update refresh button state
	 */
	public static void setRefreshActionButtonState(final boolean refreshing) {

		// Both checks are needed: the menu may not exist yet, and the item may not be in it.
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.layout_refresh);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}

	}

	/*
	 * Create alarm for the Update service
	 */
	public void startAlarm() {

		Intent intent = new Intent(this, UpdateAlarmReceiver.class);
		// The same request code 0, the same target and FLAG_CANCEL_CURRENT replace the earlier
		// pending intent, so repeated calls reschedule the alarm instead of adding more alarms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String updatePeriod = sharedPreferences.getString("prefUpdateFrequency", "5");

		// Example: the default "5" gives 5 * 60 * 1000 = 300000 ms; a non-numeric value would make
		// parseLong throw.
		long interval = Long.parseLong(updatePeriod) * 60 * 1000;    // In Milliseconds from minutes

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first firing comes one interval from now, and RTC_WAKEUP wakes the device for each
		// one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);

	}

	// Google Analytics


	@Override
	public void onStart() {
		super.onStart();
		// Analytics session tracking is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}

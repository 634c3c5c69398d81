/*
 * Drives the main screen of a registered app against the local server: the tabs and the pager, the
 * map markers and their info windows, the basin filter on the stations list, the alerts tab, a
 * station's details with its graph, refresh, and the menu. Each test starts from mainScreen(),
 * then acts on views or changes StoredData. It calls host.settle() before asserting, so posted
 * work has run. The tests treat the value host.settle() returns as the activity now in front, and
 * follow navigation that way.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Map;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTest {

	@SuppressWarnings("unchecked")
	private static <T extends View> T findShown(View root, int id) {
		// The unchecked cast lets each call site choose the view type, so a wrong type fails at
		// the call site with a ClassCastException. A null from Host.find passes through unchanged,
		// and the alerts test relies on that once its list is gone.
		return (T) Host.find(root, view -> view.getId() == id);
	}

	private StationDetailsActivity openRow(ListView list, int position) {
		// getChildAt takes the index among the visible child views, which equals the adapter
		// position only while the list is scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, 0);
		// The cast assumes the click opened a station's details.
		return (StationDetailsActivity) host.settle();
	}

	/* Taps the graph's first point, at the given share of the height above the bottom margin; the toast shown */
	private String tapGraph(Activity details, float height) {
		GraphicalView graph = (GraphicalView) ((ViewGroup) details.findViewById(R.id.graph)).getChildAt(0);
		// The y value mirrors GraphicalView.screenY when the bottom margin is 20 px, the top
		// margin is 0 and the axis starts at 0. For example, a 420 px tall view and a share of 0.5
		// give y = 400 - 0.5 * 400 = 200.
		float x = 50, y = graph.getHeight() - 20 - height * (graph.getHeight() - 20);
		long now = SystemClock.uptimeMillis();
		// View.onTouchEvent turns a down followed by an up into a click when the view has a click
		// listener, and the graph stub records each position as the last touch.
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tabsAndPagerSelectEachOther() throws Exception {
		MainActivity main = mainScreen();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		main.getActionBar().getTabAt(2).select();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void mapShowsAMarkerPerStationAndItsWindowOpensTheStation() throws Exception {
		MainActivity main = mainScreen();
		ViewGroup map = (ViewGroup) main.findViewById(R.id.mapView);
		// There is one marker icon per station and no info window yet. The first child is
		// Chisapani, the first marker added.
		assertEquals(6, map.getChildCount());
		ImageView chisapani = (ImageView) map.getChildAt(0);
		assertEquals(R.drawable.rising_red, shadowOf(chisapani.getDrawable()).getCreatedFromResId());

		chisapani.performClick();
		// The stub map adds the info window after the six icons, so it is child six.
		View window = map.getChildAt(6);
		assertEquals("Chisapani", ((TextView) window.findViewById(R.id.title)).getText().toString());
		window.performClick();
		assertEquals("Chisapani", host.settle().getActionBar().getTitle());
	}

	@Test
	public void stationsFilterByBasinAndOpenDetails() throws Exception {
		MainActivity main = mainScreen();
		main.getActionBar().getTabAt(1).select();
		host.settle();
		Spinner basins = (Spinner) main.findViewById(R.id.basin_spinner);
		ListView list = findShown(main.getWindow().getDecorView(), R.id.stations_list);
		assertEquals(6, list.getCount());
		// Index 2 is asserted to be Koshi, which has two stations; index 0 brings back all six.
		basins.setSelection(2);
		host.settle();
		assertEquals("Koshi", basins.getSelectedItem());
		list = findShown(main.getWindow().getDecorView(), R.id.stations_list);
		assertEquals(2, list.getCount());
		basins.setSelection(0);
		host.settle();
		list = findShown(main.getWindow().getDecorView(), R.id.stations_list);
		assertEquals(6, list.getCount());
		// A station left out of the status reply gets an empty row, also when a row is recycled
		StoredData.stationsMap.get(6).setContainsStatus("false");
		// Passing the first row as the recycled view makes the adapter reuse a row already filled
		// for Chisapani. The empty title therefore shows that the old text gets cleared.
		View row = list.getAdapter().getView(5, list.getChildAt(0), list);
		assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Chisapani", openRow(list, 0).getActionBar().getTitle());
	}

	@Test
	public void alertsListTheStationsInDangerElseTheNoAlertsImage() throws Exception {
		MainActivity main = mainScreen();
		main.getActionBar().getTabAt(2).select();
		host.settle();
		ListView alerts = findShown(main.getWindow().getDecorView(), R.id.stations_list);
		assertEquals(1, alerts.getCount());
		assertEquals("Chisapani", openRow(alerts, 0).getActionBar().getTitle());
		host.back();

		// This status reply raises no alarm. The broadcast makes the open tab reload, so the list
		// gives way to the no-alerts image.
		XmlParser.parseForStationStatus(new ByteArrayInputStream("<R><Station id='1' alarm='false'/></R>".getBytes()));
		main.sendBroadcast(new Intent("np.com.rts.hydrology.ews.update"));
		host.settle();
		assertNull(findShown(main.getWindow().getDecorView(), R.id.stations_list));
		assertNotNull(findShown(main.getWindow().getDecorView(), R.id.no_alerts));
	}

	@Test
	public void detailsShowTheStationWithItsGraphAndFindItOnTheMap() throws Exception {
		MainActivity main = mainScreen();
		main.getActionBar().getTabAt(1).select();
		host.settle();
		// The time is set before the row opens, so the details screen is built with it.
		StoredData.stationsMap.get(3).setWaterLevelTime("08:00");
		StationDetailsActivity details = openRow((ListView) findShown(main.getWindow().getDecorView(), R.id.stations_list), 2);
		assertEquals("Chatara", details.getActionBar().getTitle());
		// The static progress dialog must already be dismissed once the details have loaded.
		assertFalse(StationDetailsActivity.progress.isShowing());
		assertEquals("Current Status", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("Water Level Time: 08:00", ((TextView) details.findViewById(R.id.water_level_time)).getText().toString());
		assertEquals("Basin: Koshi", ((TextView) details.findViewById(R.id.basin)).getText().toString());

		// The first point stands on the left margin, 3.1 m of 0..5.2 m up from the bottom margin
		assertEquals("Water Level on 06:00:00 : 3.1", tapGraph(details, 3.1f / 5.2f));
		// After an update with lower levels, the axis goes up to the new peak plus 2 m
		for (Map.Entry<Date, String> reading : StoredData.stationsGraphDataMap.get(3).entrySet())
			reading.setValue("1.0");
		main.sendBroadcast(new Intent("np.com.rts.hydrology.ews.update"));
		host.settle();
		// With the new peak of 1.0 the axis runs from 0 to 3.0, so 1.0 sits a third of the way up.
		// The graph is looked up afresh, so the redrawn view is the one tapped.
		assertEquals("Water Level on 06:00:00 : 1.0", tapGraph(details, 1.0f / 3.0f));

		details.findViewById(R.id.map_icon).performClick();
		// The map icon returns to the existing main activity on the map page, with Chatara's info
		// window open.
		assertTrue(host.settle() == main);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals("Chatara", ((TextView) main.findViewById(R.id.mapView).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void refreshReloadsEveryTabWhileItsSpinnerShows() throws Exception {
		MainActivity main = mainScreen();
		StoredData.stationsMap.get(3).setWaterLevel("0 m");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		// The refresh item carries an action view while loading, and settling removes it.
		assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_refresh).getActionView());
		host.settle();
		assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_refresh).getActionView());
		// The server's 3.2 m replaces the level set above, so the reload came from the server. The
		// count of six shows that the markers were replaced, not added to.
		assertEquals("3.2 m", StoredData.stationsMap.get(3).getWaterLevel());
		assertEquals(6, ((ViewGroup) main.findViewById(R.id.mapView)).getChildCount());
	}

	@Test
	public void menuOpensAboutUsersGuideAndSettings() throws Exception {
		MainActivity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertTrue(host.settle() instanceof AboutActivity);
		// Going back returns to the main activity, so the next menu click lands on it.
		host.back();
		shadowOf(main).clickMenuItem(R.id.action_users_guide);
		assertTrue(host.settle() instanceof UsersGuideActivity);
		host.back();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertTrue(host.settle() instanceof SettingsActivity);
	}
}

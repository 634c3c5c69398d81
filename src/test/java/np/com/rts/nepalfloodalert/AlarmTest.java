/*
 * Exercises the update and alarm flow from a main screen set up by ServerTest. An update is
 * triggered by the refresh broadcast and the Host settles. An AlarmActivity on top means the alarm
 * was raised. The tests cover settings written through the real preference screen, the repeating
 * alarm, and the notification and sound. They also cover exclusion by opt-out, snooze, location
 * and chosen basins, and each way the alarm screen stops. Preferences persist between steps within
 * a test, so each exclusion is turned off again before the next one is checked.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.time.Duration;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.services.UpdateAlarmReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends ServerTest {

	/**
	 * Set at the start of each test; update() sends its broadcast from it.
	 */
	private MainActivity main;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/* An update, as Refresh asks for it; the alarm screen it raises, else null */
	private AlarmActivity update() {
		main.sendBroadcast(new Intent("np.com.rts.hydrology.ews.refresh"));
		// settle returns the top activity, and host.top() reads that same activity again for the
		// cast.
		return host.settle() instanceof AlarmActivity ? (AlarmActivity) host.top() : null;
	}

	private boolean updateRaisesTheAlarm() {
		// Going back from the alarm screen lets the next update start from the main screen again.
		boolean raised = update() != null;
		if (raised)
			host.back();
		return raised;
	}

	private static ShadowMediaPlayer.State sound(AlarmActivity alarm) {
		// Reads the state of the alarm's player through its Robolectric shadow.
		return shadowOf(alarm.player).getState();
	}

	/* Whether the keyguard lock that the alarm turned off is on again */
	private static boolean locked() {
		// Reads the static lock kept by UpdateAlarmReceiver. Enabled means the keyguard is on
		// again.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(UpdateAlarmReceiver.kl)).isEnabled();
	}

	@Test
	public void settingsAreReadWhereTheyAreUsed() throws Exception {
		main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = (SettingsActivity) host.settle();
		((ListPreference) settings.findPreference("prefUpdateFrequency")).setValue("15");
		((CheckBoxPreference) settings.findPreference("prefStopNotification")).setChecked(true);
		// The click at position 5 of the preference list is expected to open the basin dialog
		// checked below.
		settings.getListView().performItemClick(null, 5, 5);
		AlertDialog basins = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticks the second basin in the dialog. The assertions then expect Koshi to be the only
		// key stored.
		basins.getListView().performItemClick(null, 1, 1);
		host.back();

		// The 15-minute choice becomes a repeat interval of 15 × 60 × 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval);
		assertEquals("Koshi", context.getSharedPreferences(SettingsActivity.BASINS, 0).getAll().keySet().iterator().next());
		assertEquals(1, context.getSharedPreferences(SettingsActivity.BASINS, 0).getAll().size());
		// prefStopNotification was set to true on the screen above, so this update raises nothing.
		assertFalse(updateRaisesTheAlarm());
	}

	@Test
	public void scheduledUpdateReloadsAndRaisesTheAlarm() throws Exception {
		main = mainScreen();
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Without a chosen frequency the interval is 5 minutes, that is 300000 ms.
		assertEquals(5 * 60 * 1000, scheduled.interval);
		// Blanking the water level and then firing the alarm's PendingIntent shows that the
		// scheduled path reloads the status, because the level comes back as 3.2 m.
		StoredData.stationsMap.get(3).setWaterLevel("0 m");
		scheduled.operation.send();
		assertTrue(host.settle() instanceof AlarmActivity);
		assertEquals("3.2 m", StoredData.stationsMap.get(3).getWaterLevel());
	}

	@Test
	public void floodAlarmNotifiesAndSoundsUnlessExcluded() throws Exception {
		main = mainScreen();
		AlarmActivity alarm = update();
		// The first posted notification carries the warning title.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("WARNING !!", shadowOf(notification).getContentTitle());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound(alarm));
		assertTrue(alarm.player.isLooping());
		host.back();

		prefs.edit().putBoolean("prefStopNotification", true).commit();
		assertFalse(updateRaisesTheAlarm());
		prefs.edit().putBoolean("prefStopNotification", false).commit();

		SharedPreferences snooze = context.getSharedPreferences(AlarmActivity.SNOOZE, 0);
		// A snooze for station 1 that starts now suppresses the alarm. One that started 3 hours
		// ago no longer does, and raising the alarm removes its entry.
		snooze.edit().putLong("1", System.currentTimeMillis()).commit();
		assertFalse(updateRaisesTheAlarm());
		snooze.edit().putLong("1", System.currentTimeMillis() - 3 * 3600 * 1000).commit();
		assertTrue(updateRaisesTheAlarm());
		assertFalse(snooze.contains("1"));

		// Location mode with no known location raises nothing. A GPS fix at 28.60, 81.30 near
		// Chisapani raises the alarm.
		prefs.edit().putBoolean("prefMyLocationNotification", true).commit();
		assertFalse(updateRaisesTheAlarm());
		Location nearChisapani = new Location(LocationManager.GPS_PROVIDER);
		nearChisapani.setLatitude(28.60);
		nearChisapani.setLongitude(81.30);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearChisapani);
		assertTrue(updateRaisesTheAlarm());
		prefs.edit().putBoolean("prefMyLocationNotification", false).commit();

		// Basin mode raises nothing until Karnali is chosen, keyed by name as the settings dialog
		// writes it.
		prefs.edit().putBoolean("prefMyBasinNotification", true).commit();
		assertFalse(updateRaisesTheAlarm());
		context.getSharedPreferences(SettingsActivity.BASINS, 0).edit().putBoolean("Karnali", true).commit();
		assertTrue(updateRaisesTheAlarm());
	}

	@Test
	public void alarmScreenStopsBySnoozeBackOpenAlertsOrTwoMinutes() throws Exception {
		main = mainScreen();
		AlarmActivity alarm = update();
		// While the alarm screen is up, the keyguard lock is turned off.
		assertFalse(locked());
		// This button opens the alerts. The main screen comes back on its third tab (index 2), the
		// sound ends and the lock is on again.
		alarm.findViewById(R.id.button).performClick();
		assertTrue(host.settle() == main);
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
		assertEquals(ShadowMediaPlayer.State.END, sound(alarm));
		assertTrue(locked());

		alarm = update();
		// The back key also ends the sound.
		host.back();
		assertEquals(ShadowMediaPlayer.State.END, sound(alarm));

		alarm = update();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// After two minutes the alarm screen closes by itself, releases its wake lock and turns
		// the lock back on.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		assertTrue(host.settle() == main);
		assertEquals(ShadowMediaPlayer.State.END, sound(alarm));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(locked());

		// A snooze period of 0.5 gives 0.5 × 60 = 30 minutes in the toast. The snooze entry is
		// stored under station id 1.
		prefs.edit().putString("prefSnoozePeriod", "0.5").commit();
		alarm = update();
		alarm.findViewById(R.id.button2).performClick();
		assertTrue(host.settle() == main);
		assertEquals("You will not receive these alerts for 30 minutes", ShadowToast.getTextOfLatestToast());
		assertTrue(context.getSharedPreferences(AlarmActivity.SNOOZE, 0).contains("1"));
		assertEquals(ShadowMediaPlayer.State.END, sound(alarm));
	}

	@Test
	public void notificationTapOpensTheAlerts() throws Exception {
		main = mainScreen();
		update();
		host.back();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Firing the notification's content intent brings the existing main screen back on the
		// alerts tab.
		notification.contentIntent.send();
		assertTrue(host.settle() == main);
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
	}
}

package np.com.rts.nepalfloodalert.services;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Map;

import np.com.rts.nepalfloodalert.AlarmActivity;
import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.SettingsActivity;
import np.com.rts.nepalfloodalert.acquisiton.AcquisitionUrl;
import np.com.rts.nepalfloodalert.acquisiton.DataAcquisition;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;

/**
 * BroadcastReceiver (extension class) which is called in certain intervals to update, and in certain situations to set the alarm.
 * This Receiver not only triggers the update method and the alarm set method but also sends a broadcast to inform the MainActivity
 *  to update the GUI data.
 *  
 *
 */
public class UpdateAlarmReceiver extends BroadcastReceiver {
	/**
	 * Broadcast action that is received by the MainActivity to update the GUI data already updated by this Receiver object.
	 */
	public static final String BROADCAST_ACTION = "np.com.rts.hydrology.ews.update";
	/**
	 * Context that is used through-out the class - initialized in onReceive method.
	 */
	static Context CONTEXT;
	/**
	 * This method is automatically called when the UpdateAlarmReceiver receives a broadcast.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {	
		// CONTEXT is static because GetData and the alarm helpers use it after onReceive returns.
		// If updateStatus is called directly, an earlier onReceive must already have set it.
		CONTEXT = context;
		updateStatus(context);
	}
	/**
	 * This method initiates the GetData extension class to call and write new data, to store the updated data and
	 *  set an alarm if there is need to. It also sends the update broadcast to the MainActivity so that the data gets 
	 *  displayed in the screen. 
	 *
	 * @param context which is used to show an error message if the update could not be started.
	 */
	public static void updateStatus(Context context) {
		try {
			/*
			 * This initiates the extension class GetData which updates the stations (the code in this extension is always 
			 * executed in a separate thread). After it is executed (in its different submethod), the MainActivity is
			 * sent a broadcast to update GUI data.
			 */
			new GetData().execute();
		}catch(Exception e) {
			// Only errors raised while starting the task reach here. Failures inside the
			// background work do not.
			Toast.makeText(context, "NFA Error - There was an error in updating data", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * This extension of the AsyncTask class loads the station info and status in the background,
	 * then broadcasts the update and creates the alarm if needed.
	 *
	 */
	private static class GetData extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Both loads always run, even if the first one fails. The result is true only when
			// both succeed.
			boolean info = DataAcquisition.loadStationInfo(CONTEXT);
			boolean status = DataAcquisition.loadStationStatus(CONTEXT);
			return info && status;
		}
		@Override
		protected void onPostExecute(Boolean status) {
			// onPostExecute runs on the UI thread. The refresh button is reset whether or not the
			// loads succeeded.
			MainActivity.setRefreshActionButtonState(false);
			Intent i = new Intent(BROADCAST_ACTION);
			// The GUI broadcast is sent only on success. The alarm check below still runs on
			// whatever StoredData currently holds.
			if (status) {
				MainActivity.hasData = true; //this sets to true if there has been a successfully acquisition at least once
				CONTEXT.getApplicationContext().sendBroadcast(i);
			}					
			//this sets and triggers the alarm if there is need to
			try {
				createAlarm();
			}catch(Exception e) {
				Toast.makeText(CONTEXT, "NFA Error: Can't Create Alarm", Toast.LENGTH_LONG).show();
			}
		}
	}
	static boolean prefLocation;
	static boolean prefBasin;
	static Long snoozePeriod;
	/**
	 * This method checks the stations and station values for the alarm, along with the preferences provided by the user.
	 *  The alarm is only started when the stations are in danger, the alarm is not stopped, the station is not snoozing
	 *  and the station matches the user's location or basin preferences (or none of them is selected).
	 */
	private static void createAlarm() {
		boolean isDanger = StoredData.isThereDanger();
		if (isDanger) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
				boolean pref = sharedPref.getBoolean("prefStopNotification", false);
				prefLocation = sharedPref.getBoolean("prefMyLocationNotification", false);
				prefBasin = sharedPref.getBoolean("prefMyBasinNotification", false);
				String snoozePeriodString = sharedPref.getString("prefSnoozePeriod","2");
				// The snooze preference is in hours and may be fractional: "2" gives 2*60*60*1000
				// = 7,200,000 ms, and "0.5" gives 1,800,000 ms. A non-numeric value throws, and
				// the caller catches it and shows a toast.
				snoozePeriod = (long) (Float.parseFloat(snoozePeriodString)*60*60*1000); //(milliseconds)
				if (!pref) {
					// This is set before any service start so that NotificationService shows the
					// alarm. It stays set even if no station passes the checks.
					NotificationService.fromAlarm = true;
					SharedPreferences sharedSnoozePref = CONTEXT.getSharedPreferences(AlarmActivity.SNOOZE, Context.MODE_PRIVATE);
					Calendar c;
					for (Station station : StoredData.alertsList) {
						String stationID = Integer.toString(station.getId());
						//checking snoozing
						if (sharedSnoozePref.contains(stationID)) {
							c = Calendar.getInstance();
							Long endTime = c.getTimeInMillis();
							// The stored value is the snooze start time in ms. Defaulting to
							// endTime gives a difference of 0, which counts as still snoozing.
							Long startTime = sharedSnoozePref.getLong(stationID, endTime);
							Long diffTime = endTime - startTime;
							//To check whether snooze period has passed or not.
							if (diffTime > snoozePeriod) {
								sharedSnoozePref.edit().remove(stationID).commit(); //removes the stationID from the snooze as this particular station's snooze period has elapsed
								if (processAlarm(station)) {
									// Stop at the first triggered alarm, so at most one alarm
									// starts per update.
									break;
								}
							}
						} else if(processAlarm(station)) {
							break;
						}
					}
				}
			}		
		}
	/**
	 * Starts the alarm if the station is within range of the user's location, is in one of the selected basins,
	 *  or if neither preference is selected.
	 * @param station which the alarm is for.
	 * @return true if the alarm was triggered. 
	 */
	private static boolean processAlarm(Station station) {
		boolean notTriggered = true;
		if (prefLocation) {
			Double distance = calculationMyDistance(station);
			if (distance !=null){
				// distanceTo gives metres, so 10000 means 10 km.
				if (distance < 10000) { //10km is the distance for which the alarm gets alerted
					startAlarm();
					notTriggered = false;
				}
			}
		}
		// The basin check runs only when the location check did not trigger. A match means the
		// station's basin string is a key in the BASINS preferences.
		if (prefBasin & notTriggered) {
			SharedPreferences sharedBasinPref = CONTEXT.getSharedPreferences(SettingsActivity.BASINS, Context.MODE_PRIVATE);
			Map<String, ?> allBasins = sharedBasinPref.getAll();
			String selectedBasin = station.getBasin();
			if (allBasins.containsKey(selectedBasin)) {
				startAlarm();
				notTriggered = false;
			}
		} 
		// With neither preference selected, every danger station that is not snoozing triggers.
		if (!prefLocation && !prefBasin){
			startAlarm();
			notTriggered = false;
		}
		return !notTriggered;
	}

	//starting the alarm
	private static void startAlarm() {
		//Trigger a notification to start AlarmActivity
		Intent service = new Intent(CONTEXT, NotificationService.class);
		CONTEXT.startService(service);
		unlockDevice();
	}
	
	/**
	 * This method calculates the distance of the station and the location of the user
	 *  using the Location distanceTo() method. 
	 * 
	 * @param station for which the distance has to be calculated for the alarm.
	 * @return the distance of the user from the station, or null if the station coordinates can't be parsed.
	 */
	private static Double calculationMyDistance(Station station) {
		Location stationLocation = new Location("stationLocation");
		String stationLatitude = station.getLatitude();
		String stationLongitude = station.getLongitude();
		double pointLat;
		double pointLon;
		try {
			pointLat = Double.parseDouble(stationLatitude);
			pointLon = Double.parseDouble(stationLongitude);
		} catch (Exception e) {
			return null;
		}
		stationLocation.setLatitude(pointLat);
		stationLocation.setLongitude(pointLon);
		Location myLocation = new Location("myLocation");
		// The user's coordinates are parsed here without a catch. An unparsable value propagates
		// up to the try around createAlarm.
		myLocation.setLatitude(Double.parseDouble(AcquisitionUrl.getLatitude(CONTEXT)));
		myLocation.setLongitude(Double.parseDouble(AcquisitionUrl.getLongitude(CONTEXT)));
		return (double) myLocation.distanceTo(stationLocation);
	}
	
	/**
	 * The keyguard lock that unlockDevice disables; AlarmActivity enables it again when it closes.
	 */
	public static KeyguardManager.KeyguardLock kl;
	/**
	 * This method using the Power Service and the Keyguard Service, turn on the screen and disables the Keyguard.
	 */
	public static void unlockDevice() {
		PowerManager pw = (PowerManager) CONTEXT.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Disabling the
		// keyguard below lets AlarmActivity appear over the lock screen.
		PowerManager.WakeLock wl = pw.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
		wl.acquire(120000); // released by itself after the alarm's 2 minutes
		
		KeyguardManager km = (KeyguardManager) CONTEXT.getSystemService(Context.KEYGUARD_SERVICE);
		if (kl == null)
			kl = km.newKeyguardLock("TAG");
		kl.disableKeyguard();
	}
}

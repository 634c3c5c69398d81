/*
 * Runs as a started service that, when its static fromAlarm flag is set, opens AlarmActivity and
 * posts a flood warning notification whose tap opens MainActivity on tab 3. Each start does this
 * work in onStartCommand and then stops the service. If the flag is false, nothing is shown.
 * UpdateAlarmReceiver sets the flag before it starts the service, and the flag is cleared here
 * after use.
 */
package np.com.rts.nepalfloodalert.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import np.com.rts.nepalfloodalert.AlarmActivity;
import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.R;

/*
 * Notification Service Class for showing notifications
 */
public class NotificationService extends Service {
	/*
	 * Variable to check if the notification is generated from alarm
	 */
	public static boolean fromAlarm = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.createNotification();
		// stopSelf(startId) stops the service only if no newer start has arrived since this one.
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, since
		// no work is left to resume.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
	
	/*
	 * Create a notification and start alarm activity
	 */
	public void createNotification() {
		
		// Without the flag this call does nothing, so a start that did not come with the flag set
		// shows no alarm.
		if (fromAlarm) {
			//trigger alarm activity
			Intent alert = new Intent(getApplicationContext(), AlarmActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
			// application context, not from an activity.
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getApplicationContext().startActivity(alert);
			// Cleared at once, so a later start repeats the alarm only if the flag is set again.
			fromAlarm = false;
			
			@SuppressWarnings("deprecation")
			//open Main Screen on tab 3 when notification is clicked
			Intent mainIntent = new Intent(getApplicationContext(),MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tab", 3);
			bundle.putBoolean("fromNotification", true);
			mainIntent.putExtras(bundle);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent and
			// replaces its extras with these, so a tap always carries tab 3 and fromNotification.
			PendingIntent pIntent = PendingIntent.getActivity(NotificationService.this, 0,  mainIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
			
			//build notification
			Notification notification = new NotificationCompat.Builder(getApplicationContext())
		     .setContentTitle("WARNING !!")
		     .setContentText("There is possibility of Flood")
		     .setSmallIcon(R.drawable.ic_launcher)
		     .setWhen(System.currentTimeMillis())
		     .setAutoCancel(false)
		     .setContentIntent(pIntent)
		     .build();
			
			//set notification flags
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			// This flag is set after build(), so it overrides setAutoCancel(false), and the
			// notification is removed when it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			//start notification
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Using id 0 each time makes a new warning replace the earlier one instead of adding a
			// second notification.
			notificationManager.notify(0, notification); 
		}			
	} 
}

/*
 * Plays a looping alert sound at full media volume as soon as the screen opens, and closes the
 * screen after two minutes if nobody responds. The first button stops the sound and opens the main
 * screen with a "tab" extra. The second button stamps the current time against each station in the
 * current alert list, in a private preferences file, and then reports the snooze length read from
 * settings. Each button, the back key and the timeout stop the player and finish the screen, and
 * onDestroy then drops the timeout and releases the player.
 */
package np.com.rts.nepalfloodalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;
import np.com.rts.nepalfloodalert.services.UpdateAlarmReceiver;

public class AlarmActivity extends Activity implements View.OnClickListener {

	AssetFileDescriptor afd;
	MediaPlayer player;
	ImageView imageView;
	Button button;
	Button buttonSnooze;
	/**
	 * Name of the private preferences file that holds snooze times, keyed by station id as text.
	 */
	public static String SNOOZE = "snoozePreferences";
	Handler handler = new Handler();
	
	/**
	 * Timeout body posted from onCreate; it stops the looping sound and finishes the screen, which
	 * leads to onDestroy.
	 */
	private Runnable stopAlarm = new Runnable() {
		
		@Override
		public void run() {
			player.stop();
			AlarmActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		imageView = (ImageView) findViewById(R.id.alert_image);
		button = (Button) findViewById(R.id.button);
		buttonSnooze = (Button) findViewById(R.id.button2);
		button.setOnClickListener(this);
		buttonSnooze.setOnClickListener(this);
		
		// Sets the player field that the buttons, the back key and the timeout all stop later.
		playAlarm();
		
		Long alarmPeriod = 120000L; // stop the alarm after 2 minutes if not clicked
		// Clears any timeout already queued on this handler, so only one two-minute stop is
		// pending.
		handler.removeCallbacks(stopAlarm);
		handler.postDelayed(stopAlarm, alarmPeriod);

	}

	@Override
	public void onClick(View view) {
		
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;
		
		switch (view.getId()) {
		case R.id.button:
			player.stop();
			Intent intent = new Intent(this, MainActivity.class);
			Bundle bundle = new Bundle();
			// MainActivity.onNewIntent only checks that the "tab" key exists and then selects the
			// alerts tab, so the value 3 is not read there.
			bundle.putInt("tab", 3);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
			
		case R.id.button2:
			
			/*
			 * Snooze for some time as users indicated in settings
			 */
			sharedPref = getSharedPreferences(SNOOZE, Context.MODE_PRIVATE);
			editor = sharedPref.edit();
			
			// All stations in the alert list get the same timestamp, stored under the id as a
			// string, e.g. station 12 is stored under the key "12".
			Iterator<Station> iterator = StoredData.alertsList.iterator();
			while (iterator.hasNext()) {
				Station station = iterator.next();
				
				Long currentTime = Calendar.getInstance().getTimeInMillis();
				editor.putLong(Integer.toString(station.getId()), currentTime);
			}
			editor.commit();
			
			// The setting is text in hours with default "1"; non-numeric text would make
			// parseFloat throw.
			String snoozePeriodText = PreferenceManager.getDefaultSharedPreferences(this).getString("prefSnoozePeriod", "1");
			float snoozePeriod = Float.parseFloat(snoozePeriodText);
			
			// Worked cases: "0.5" is below 1, so the message shows (int)(0.5*60) = 30 minutes;
			// "2.5" shows 2 hours because the cast drops the fraction.
			if (snoozePeriod >= 1) {
				Toast.makeText(this, "You will not receive these alerts for "+(int)snoozePeriod+" hours", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "You will not receive these alerts for "+(int)(snoozePeriod*60)+" minutes", Toast.LENGTH_LONG).show();
			}
			
			player.stop();
			finish();
			break;
		}
	}

	private void playAlarm() {
		// Sound the actual Alarm
		try {
			maximizeVolume();

			// The asset is opened as a descriptor with an offset and a length because it sits
			// inside the app package; once setDataSource has them, the descriptor can be closed.
			afd = getAssets().openFd("alert.mp3");

			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			// Looping keeps the sound going until one of the stop paths runs.
			player.setLooping(true);
			player.prepare();
			player.start();

		} catch (IOException e) {
			// A failure is only logged, so no sound plays, but onCreate still posts the two-minute
			// timeout.
			e.printStackTrace();
		}
	}

	private void maximizeVolume() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Only the music stream is raised, which is the stream MediaPlayer uses by default; flag 0
		// changes the volume without showing any volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		player.stop();
		finish();
	}

	/**
	 * The alarm is over: its timeout is dropped, the player released and the keyguard enabled again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout stops it from calling stop and finish on a screen that is
		// already gone.
		handler.removeCallbacks(stopAlarm);
		player.release();
		if (UpdateAlarmReceiver.kl != null)
			UpdateAlarmReceiver.kl.reenableKeyguard();
	}

}

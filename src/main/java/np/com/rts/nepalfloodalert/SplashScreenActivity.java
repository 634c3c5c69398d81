package np.com.rts.nepalfloodalert;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import np.com.rts.nepalfloodalert.acquisiton.AcquisitionUrl;
import np.com.rts.nepalfloodalert.acquisiton.DataAcquisition;
import np.com.rts.nepalfloodalert.acquisiton.LocalDataLoader;

/**
 * Loads the station info and status before the main screen opens. Without a stored api key the
 * registration screen is opened instead. When the server can't be reached the cache is used.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (AcquisitionUrl.getApiKey(this) == null) { // Not registered yet
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_splash_screen);
		new LoadData().execute();
	}

	// Load station info and status in the background
	private class LoadData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both loads always run, as in UpdateAlarmReceiver.
			boolean info = DataAcquisition.loadStationInfo(SplashScreenActivity.this);
			boolean status = DataAcquisition.loadStationStatus(SplashScreenActivity.this);
			return info && status;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {

			//fall back to cached data if there is any
			if (!loaded && LocalDataLoader.hasDataInCache(SplashScreenActivity.this)) {
				loaded = LocalDataLoader.loadDataFromCache(SplashScreenActivity.this);
			}

			if (loaded) {
				MainActivity.hasData = true;
				startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
			} else {
				Toast.makeText(SplashScreenActivity.this, "No data: the server can't be reached and there is no saved data", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

}

/*
 * Opens the details of one station. It takes the parcelled station from the intent and hands only
 * its id to a details fragment. It then shows a progress dialog and starts loading graph data for
 * that id.
 */
package np.com.rts.nepalfloodalert;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import np.com.rts.nepalfloodalert.acquisiton.DataAcquisition;
import np.com.rts.nepalfloodalert.entities.Station;
import np.com.rts.nepalfloodalert.fragments.StationDetailsFragment;

/**
 * Shows one station, parcelled under "stationInfo", and loads its graph data. DataAcquisition
 * closes the progress dialog when the data has arrived.
 */
public class StationDetailsActivity extends FragmentActivity {

	/**
	 * Static, so each new details screen replaces the reference held by the one before.
	 */
	public static ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_details);

		Station station = getIntent().getParcelableExtra("stationInfo");

		Bundle bundle = new Bundle();
		bundle.putInt("station", station.getId());
		StationDetailsFragment detailsFragment = new StationDetailsFragment();
		detailsFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.details_container, detailsFragment).commit();

		progress = new ProgressDialog(this);
		progress.setMessage("Loading Data... Please Wait");
		progress.setIndeterminate(true);
		progress.show();

		// The id is passed as a string. The dialog is created and shown before this call, so it
		// already exists when the load starts.
		DataAcquisition.loadStationGraphData(Integer.toString(station.getId()), this);
	}

}

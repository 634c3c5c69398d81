/*
 * Lists stations and offers a spinner that filters them by basin. The spinner holds a "select
 * basin" entry followed by StoredData.basinsList. When an entry is selected, onItemSelected builds
 * the matching station list and shows it, and tapping a station opens StationDetailsActivity. An
 * update broadcast, registered in onCreateView and unregistered in onDestroy, calls updateUI,
 * which puts a new adapter on the spinner, and the next selection rebuilds the list.
 */
package np.com.rts.nepalfloodalert.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.StationDetailsActivity;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.adapters.BasinSpinnerAdapter;
import np.com.rts.nepalfloodalert.adapters.StationsListAdapter;
import np.com.rts.nepalfloodalert.entities.Station;

public class StationsFragment extends Fragment implements OnItemSelectedListener
{
	View rootView; ListView stationsListView;
	TextView basinLabel; Spinner basinSpinner;

	String colorDanger = "#e00707", colorWarning = "#f2a400", colorInfo = "#4ac925";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_stations, container, false);

		// Unregistered in onDestroy, so it keeps receiving until the fragment itself is destroyed.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("np.com.rts.hydrology.ews.update"));

		setupUI();
		// Setting the spinner adapter leads the spinner to report its first selection to
		// onItemSelected, and that fills the list.
		updateUI();

		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		basinSpinner.setSelection(position);
		TextView spinnerTextView = (TextView) basinSpinner.getSelectedView();

		// getSelectedView can be null before the spinner is laid out; in that case the list is
		// left as it is.
		if (spinnerTextView != null)
		{
			spinnerTextView.setTextColor(getResources().getColor(R.color.Black)); // selected item text color
			String selected = (String) parent.getItemAtPosition(position);
			ArrayList<Station> list = new ArrayList<Station>();
			// Position 0, the "select basin" label, shows every station. Any other entry keeps the
			// stations whose basin matches it, ignoring case, so "abc" matches "ABC".
			if (selected.equalsIgnoreCase(getActivity().getString(R.string.select_basin)))
				list.addAll(StoredData.stationsList);
			else
			{
				for (Station station : StoredData.stationsList)
				{
					String basinName = station.getBasin();
					if (basinName.equalsIgnoreCase(selected))
						list.add(station);
				}
			}
			stationsListView = (ListView) rootView.findViewById(R.id.stations_list);
			// Each selection builds a new adapter over a new list, so nothing carries over from
			// the previous filter.
			stationsListView.setAdapter(new StationsListAdapter(getActivity(), R.layout.layout_station, list));
			stationsListView.setOnItemClickListener(new StationsListItemClickListener());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	public void setupUI()
	{
		basinLabel = (TextView) rootView.findViewById(R.id.basin_label);
		basinSpinner = (Spinner) rootView.findViewById(R.id.basin_spinner);

		basinLabel.setText(getActivity().getString(R.string.basin));
		basinLabel.setBackgroundColor(Color.BLACK);
		basinLabel.setTextColor(Color.WHITE);
		// The label is hidden, so its text and colours only show if its visibility is changed.
		basinLabel.setVisibility(View.GONE);
	}

	public void updateUI()
	{
		// When the views are not yet found, this call only looks them up and leaves the spinner
		// without an adapter.
		if (basinLabel != null && basinSpinner != null)
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add(getActivity().getString(R.string.select_basin));
			list.addAll(StoredData.basinsList);

			// The first entry is always the "select basin" label, which onItemSelected treats as
			// no filter.
			basinSpinner.setAdapter(new BasinSpinnerAdapter(getActivity().getApplicationContext(), list));
			basinSpinner.setOnItemSelectedListener(this);
		}
		else setupUI();
	}

	private class StationsListItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The list adapter's items are Station objects, passed on as the Parcelable extra
			// "stationInfo".
			Station riverWatch = (Station) parent.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putParcelable("stationInfo", riverWatch);

			Intent intent = new Intent(getActivity(), StationDetailsActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any failure while rebuilding the spinner is shown as a toast, and the broadcast does
			// not crash the app.
			try
			{
				updateUI();
			}
			catch (Exception e)
			{
				Toast.makeText(getActivity(), "EWS Error: Cannot update stations UI", Toast.LENGTH_LONG).show();
			}
		}
	};
}

/*
 * Builds a station's detail screen. It reads a station id from the "station" argument, takes that
 * Station from StoredData.stationsMap and sets the action bar title to its name. It then fills
 * three containers with graph, status and metadata child fragments, and each gets the same
 * argument bundle. getStation reads the arguments again to return the current map entry, and
 * getGraphFragment hands out the graph child.
 */
package np.com.rts.nepalfloodalert.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;

public class StationDetailsFragment extends Fragment
{
	FragmentManager fragmentManager;
	Fragment graphfragment, titlefragment, metadatafragment;
	Bundle bundle;
	ActionBar actionbar;
	Station station;
	ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_station_details, container, false);

		bundle = getArguments();
		// Bundle.getInt yields 0 when the "station" key is absent.
		int stationId = bundle.getInt("station");
		station = StoredData.stationsMap.get(stationId);

		// Set before updateTitle, which needs both the action bar and the station.
		actionbar = getActivity().getActionBar();
		updateTitle();

		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		graphfragment = new DetailsGraphFragment();
		titlefragment = new DetailsStatusFragment();
		metadatafragment = new DetailsMetadataFragment();
		fragmentManager = getChildFragmentManager();
		// The children share this bundle and so get the same station id.
		graphfragment.setArguments(bundle);
		// replace keeps one fragment per container even if the view is created again; the three
		// containers are filled in separate transactions.
		fragmentManager.beginTransaction().replace(R.id.graph_container, graphfragment).commit();
		titlefragment.setArguments(bundle);
		fragmentManager.beginTransaction().replace(R.id.title_container, titlefragment).commit();
		metadatafragment.setArguments(bundle);
		fragmentManager.beginTransaction().replace(R.id.metadata_container, metadatafragment).commit();

		return rootView;
	}

	/**
	 * Returns whatever stationsMap holds for the id right now, not the Station cached when the
	 * view was created.
	 */
	public Station getStation()
	{
		bundle = getArguments();
		int stationId = bundle.getInt("station");
		station = StoredData.stationsMap.get(stationId);

		return station;
	}

	public void updateTitle()
	{
		actionbar.setTitle(station.getStationName());
	}

	/**
	 * Null until onCreateView has run.
	 */
	public DetailsGraphFragment getGraphFragment()
	{
		return (DetailsGraphFragment) graphfragment;
	}
}

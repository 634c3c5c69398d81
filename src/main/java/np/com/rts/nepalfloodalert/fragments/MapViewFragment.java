/*
 * Shows hydrology stations as markers on a Google map that sits in this fragment's layout as a
 * child map fragment, and does so only when Google Play services are available. The map is fetched
 * lazily by setUpMapIfNeeded from onCreateView, onViewCreated and onResume, and setUpMap then
 * draws markers from StoredData.stationsList and centres the camera. allMarkersMap links each
 * marker to its Station, and the info window adapter, the click listener and onFocus all read it.
 * Across onPause and onResume, the camera position and a pending station to focus travel through
 * static fields on MainActivity. While resumed, an update broadcast redraws the markers.
 */
package np.com.rts.nepalfloodalert.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.StationDetailsActivity;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;

public class MapViewFragment extends Fragment {
	/**
	 * Stays null until getMap succeeds, and onDestroyView resets it, so every method that draws
	 * checks it or fetches it again first.
	 */
	GoogleMap mMap;
	View view;
	SupportMapFragment supportMapFragment;
	FragmentManager fragmentManager;
	/**
	 * Rebuilt from scratch by each addMarker call, so it only ever holds markers that are on the
	 * current map.
	 */
	Map<Marker, Station> allMarkersMap = new HashMap<Marker, Station>();
	/**
	 * Only its centre is used, as the starting camera target at zoom 5.5; for these corners that
	 * is the midpoint, latitude (25.767+30.450)/2 = 28.1085 and longitude (80.000+88.183)/2 =
	 * 84.0915.
	 */
	LatLngBounds NEPAL = new LatLngBounds(new LatLng(25.767, 80.000), new LatLng(30.450, 88.183));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container the fragment has no place in a view hierarchy, so no layout is
		// inflated and no map is set up.
		if (container == null)
			return null;
		view = inflater.inflate(R.layout.fragment_map, container, false);

		// If Play services are missing, the library's error dialog is shown and null is returned,
		// so supportMapFragment stays null; the other lifecycle methods repeat this check before
		// they touch it.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
			dialog.show();
		} else {
			fragmentManager = getChildFragmentManager();
			// The map fragment comes from the inflated fragment_map layout under R.id.mapView, so
			// it is found through the child manager right after inflation.
			supportMapFragment = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.mapView));

			if (savedInstanceState == null)
				supportMapFragment.setRetainInstance(true);

			// getMap can still return null at this point; onViewCreated makes the same attempt
			// again once the view exists.
			setUpMapIfNeeded();
			return view;
		}

		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		if (status == ConnectionResult.SUCCESS) {
			if (mMap == null) {
				try {
					mMap = supportMapFragment.getMap();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "NFA Error: Cannot obtain map", Toast.LENGTH_LONG).show();
				}
			}
			// When onCreateView already got the map, setUpMap runs a second time here; addMarker
			// clears the old markers first, so they are not doubled.
			if (mMap != null)
				setUpMap();
		}
	}

	public void setUpMapIfNeeded() {
		if (mMap == null) {
			try {
				mMap = supportMapFragment.getMap();
			} catch (Exception e) {
				Toast.makeText(getActivity(), "NFA Error: Cannot obtain map", Toast.LENGTH_LONG).show();
			}
		}
		if (mMap != null)
			setUpMap();
	}

	/**
	 * All three steps share one try, so an exception while enabling the my-location layer skips
	 * the markers and the initial camera move.
	 */
	private void setUpMap() {
		try {
			mMap.setMyLocationEnabled(true);
			addMarker();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NEPAL.getCenter(), 5.5f));
		} catch (Exception e) {
			Toast.makeText(getActivity(), "NFA Error: Cannot setup map", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			if (mMap != null) {
				// The child map fragment is removed and mMap cleared, so the next view creation
				// fetches a new map and does not use this one.
				fragmentManager.beginTransaction().remove(supportMapFragment).commit();
				mMap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the previous markers first, because the method runs both at setup and on every update
	 * broadcast. A station is skipped unless getContainsStatus is exactly "true" and both
	 * coordinate strings parse as doubles. The snippet puts the localized label and value pairs
	 * together as "label: level | label: flow".
	 */
	public void addMarker() {
		removeMarkers();
		for (Station station : StoredData.stationsList) {
			String containsStatus = station.getContainsStatus();
			if (!containsStatus.equals("true"))
				continue;

			String latitude = station.getLatitude();
			String longitude = station.getLongitude();
			double lat, lon;

			try {
				lat = Double.parseDouble(latitude);
				lon = Double.parseDouble(longitude);
			} catch (Exception e) {
				continue;
			}

			String title = station.getStationName();
			String snippet = getActivity().getString(R.string.water_level) + ": " + station.getWaterLevel()
					+ " | " + getActivity().getString(R.string.flow) + ": " + station.getFlow();
			int iconResourceId = station.getIconResourceId();

			Marker marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(iconResourceId)).position(new LatLng(lat, lon)).title(title).snippet(snippet));
			allMarkersMap.put(marker, station);
		}

		// Both handlers are installed again on each redraw; they look stations up by marker in
		// allMarkersMap.
		mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
		mMap.setOnInfoWindowClickListener(new InfoWindowClickListener());
	}

	private void removeMarkers() {
		// Markers are taken off the map before the lookup is cleared, so no drawn marker is left
		// without its Station.
		if (!allMarkersMap.isEmpty()) {
			Set<Marker> markersSet = allMarkersMap.keySet();
			for (Marker marker : markersSet) {
				if (marker != null) {
					marker.remove();
				}
			}
			allMarkersMap.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		if (status == ConnectionResult.SUCCESS) {
			setUpMapIfNeeded();

			// A pending station focus wins over a saved camera position. Each value is cleared
			// after use, so it applies to one resume only.
			if (MainActivity.stationId != null) {
				try {
					onFocus(MainActivity.stationId);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "NFA Error: Cannot Locate Station on map", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				MainActivity.stationId = null;
			} else if (MainActivity.savedCameraPosition != null) {
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainActivity.savedCameraPosition));
				MainActivity.savedCameraPosition = null;
			}

			// Registered only while resumed and unregistered in onPause, under the same Play
			// services check, so each registration has a matching unregistration.
			getActivity().registerReceiver(broadcastReceiver, new IntentFilter("np.com.rts.hydrology.ews.update"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		if (status == ConnectionResult.SUCCESS) {
			if (mMap != null)
				MainActivity.savedCameraPosition = mMap.getCameraPosition();
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	private void updateUI() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		if (status == ConnectionResult.SUCCESS) {
			try {
				// The map fragment is looked up again here, because mMap may have been cleared by
				// onDestroyView since the last fetch.
				if (mMap == null)
					mMap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.mapView)).getMap();
				if (mMap != null)
					addMarker();
			} catch (Exception e) {
				Toast.makeText(getActivity(), "NFA Error: Cannot update map UI", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Scans the markers in a straight line for the station with this id, then moves the camera to
	 * it at zoom 10 and opens its info window. Only stations that addMarker drew can be found; if
	 * there is no match or the coordinates don't parse, the camera stays where it is.
	 */
	public void onFocus(int stationId) {
		Set<Marker> markersSet = allMarkersMap.keySet();
		for (Marker m : markersSet) {
			Station station = allMarkersMap.get(m);
			if (station.getId() != stationId) continue;

			String lat = station.getLatitude();
			String lon = station.getLongitude();
			double latitude, longitude;

			try {
				latitude = Double.parseDouble(lat);
				longitude = Double.parseDouble(lon);
			} catch (Exception e) {
				return;
			}

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
			m.showInfoWindow();
			break;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI();
		}
	};

	/**
	 * Passes the clicked marker's Station as the Parcelable extra "stationInfo" to
	 * StationDetailsActivity.
	 */
	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick(Marker marker) {
			Station riverWatch = allMarkersMap.get(marker);
			Bundle b = new Bundle();
			b.putParcelable("stationInfo", riverWatch);

			Intent intent = new Intent(getActivity(), StationDetailsActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * One view is inflated per adapter and reused for every marker; the Maps API draws the view
	 * returned by getInfoWindow as the whole window, so getInfoContents is not used for the
	 * layout.
	 */
	private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mymarkerview = getActivity().getLayoutInflater().inflate(R.layout.layout_station_map, null);
		ImageView stripeView; TextView titleView, waterLevelView, flowView, statusView;

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mymarkerview);
			return mymarkerview;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		private void render(Marker marker, View view) {
			Station station = allMarkersMap.get(marker);
			stripeView = (ImageView) view.findViewById(R.id.stripe);
			titleView = (TextView) view.findViewById(R.id.title);
			waterLevelView = (TextView) view.findViewById(R.id.water_level);
			flowView = (TextView) view.findViewById(R.id.flow);
			statusView = (TextView) view.findViewById(R.id.status);

			String waterLevel = getActivity().getString(R.string.water_level) + ": " + station.getWaterLevel();
			String flow = getActivity().getString(R.string.flow) + ": " + station.getFlow();
			String status = station.getStatusText();

			// The station's colour resource serves both as the water level text colour and as the
			// image of the stripe.
			waterLevelView.setTextColor(getResources().getColor(station.getColorResourceId()));
			stripeView.setImageResource(station.getColorResourceId());
			titleView.setText(station.getStationName());
			waterLevelView.setText(waterLevel);
			flowView.setText(flow);
			statusView.setText(status);
		}
	}

}

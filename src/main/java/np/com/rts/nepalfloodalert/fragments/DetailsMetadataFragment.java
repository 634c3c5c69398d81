/*
 * Shows a station's general details (basin, index number, altitude and coordinates), looked up in
 * StoredData.stationsMap by the id given in the "station" argument. It also offers a map icon that
 * reopens MainActivity on the map tab at that station. onCreateView binds the text views and fills
 * them once. A receiver for the update broadcast, registered between onResume and onPause, refills
 * them when the shared data changes.
 */
package np.com.rts.nepalfloodalert.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;

public class DetailsMetadataFragment extends Fragment {

    Bundle bundle;
    ImageView mapIcon;
    Station station;
    TextView titleView, basinView, indexNoView, altitudeView, latitudeView, longitudeView, gaugeReaderView, accessibilityView;
    Integer stationId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_details_metadata, container, false);

        bundle = getArguments();
        // getInt gives 0 when the "station" key is absent, and that id is then looked up like any
        // other.
        stationId = bundle.getInt("station");

        titleView = (TextView) rootView.findViewById(R.id.title);
        basinView = (TextView) rootView.findViewById(R.id.basin);
        indexNoView = (TextView) rootView.findViewById(R.id.index_no);
        latitudeView = (TextView) rootView.findViewById(R.id.latitude);
        longitudeView = (TextView) rootView.findViewById(R.id.longitude);
        altitudeView = (TextView) rootView.findViewById(R.id.altitude);
        gaugeReaderView = (TextView) rootView.findViewById(R.id.gauge_reader);
        accessibilityView = (TextView) rootView.findViewById(R.id.accessibility);
        mapIcon = (ImageView) rootView.findViewById(R.id.map_icon);

        updateUI();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("np.com.rts.hydrology.ews.update"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void updateUI() {

        String basin, indexNo, latitude, longitude, altitude, gaugeReader, accessibility;

        // When the id is not in the map nothing is changed, so the views keep their layout text or
        // their earlier values.
        if (StoredData.stationsMap.containsKey(stationId)) {
            station = StoredData.stationsMap.get(stationId);

            basin = getActivity().getString(R.string.basin) + ": " + station.getBasin();
            indexNo = getActivity().getString(R.string.index_number) + ": " + station.getIndexNo();
            altitude = getActivity().getString(R.string.altitude) + ": " + station.getAltitude();
            latitude = getActivity().getString(R.string.latitude) + ": " + station.getLatitude();
            longitude = getActivity().getString(R.string.longitude) + ": " + station.getLongitude();
            gaugeReader = getActivity().getString(R.string.gauge_reader) + ": ";
            accessibility = getActivity().getString(R.string.accessibility) + ": ";

            // A null latitude or longitude hides the map icon; the latitude and longitude lines
            // are still filled.
            if (station.getLatitude() == null || station.getLongitude() == null) mapIcon.setVisibility(View.GONE);

            titleView.setText(getActivity().getString(R.string.general_info));
            basinView.setText(basin);
            indexNoView.setText(indexNo);
            altitudeView.setText(altitude);
            latitudeView.setText(latitude);
            longitudeView.setText(longitude);
            gaugeReaderView.setText(gaugeReader);
            accessibilityView.setText(accessibility);

            // A new listener is set on each update. It reads the station field when tapped, so it
            // uses the station from the latest update.
            mapIcon.setOnClickListener(new ImageClickListener());

        }
    }

    /**
     * Passes the target to MainActivity through static fields rather than intent extras: switchTab
     * set to "map", this station's id, and a cleared saved camera position. It then starts
     * MainActivity and finishes the hosting activity, which removes the details screen from the
     * back stack.
     */
    public class ImageClickListener implements ImageView.OnClickListener {

        @Override
        public void onClick(View v) {

            MainActivity.switchTab = "map";
            MainActivity.stationId = station.getId();
            MainActivity.savedCameraPosition = null;
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Exceptions from updateUI, such as a station missing fields, become a long toast
            // instead of leaving the receiver.
            try {
                updateUI();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "NFA Error: Cannot update station's metadata", Toast.LENGTH_LONG).show();
            }

        }
    };

}

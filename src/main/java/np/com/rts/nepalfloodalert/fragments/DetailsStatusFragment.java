/*
 * Shows a station's current status text, water level, flow, warning and danger levels and reading
 * time. It uses the same layout_station layout that the alerts list uses for its rows, and looks
 * the station up in StoredData.stationsMap by the "station" argument. onCreateView binds the views
 * and calls updateUI once. A receiver for the update broadcast, registered only between onResume
 * and onPause, calls updateUI again after each data refresh.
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

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.entities.Station;

public class DetailsStatusFragment extends Fragment {


    Bundle bundle;
    ImageView stripe, statusIcon;
    TextView titleView, statusView, waterLevelView, flowView, warningLevelView, dangerLevelView, waterLevelTimeView;
    View lineView;
    Station station;
    Integer stationId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_station, container, false);

        bundle = getArguments();
        // getInt gives 0 when the "station" key is absent, and that id is then looked up like any
        // other.
        stationId = bundle.getInt("station");

        titleView = (TextView) rootView.findViewById(R.id.title);
        statusView = (TextView) rootView.findViewById(R.id.status);
        waterLevelView = (TextView) rootView.findViewById(R.id.water_level);
        flowView = (TextView) rootView.findViewById(R.id.flow);
        warningLevelView = (TextView) rootView.findViewById(R.id.warning_level);
        dangerLevelView = (TextView) rootView.findViewById(R.id.danger_level);
        stripe = (ImageView) rootView.findViewById(R.id.stripe);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        waterLevelTimeView = (TextView) rootView.findViewById(R.id.water_level_time);
        lineView = rootView.findViewById(R.id.line_view);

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

    private void updateUI() {

        String title, status, waterLevel, flow, warningLevel, dangerLevel, waterLevelTime;

        // The views are filled only when the id is in the map and the station's containsStatus
        // equals "true" in any letter case. Otherwise they keep whatever they held before.
        if (StoredData.stationsMap.containsKey(stationId)) {

            station = StoredData.stationsMap.get(stationId);

            if (station.getContainsStatus().equalsIgnoreCase("true")) {

                title = getActivity().getString(R.string.current_status);
                status = station.getStatusText();
                waterLevel = getActivity().getString(R.string.water_level) + ": " + station.getWaterLevel();
                flow = getActivity().getString(R.string.flow) + ": " + station.getFlow();
                warningLevel = getActivity().getString(R.string.warning_level) + " - " + station.getWarningLevel();
                dangerLevel = getActivity().getString(R.string.danger_level) + " - " + station.getDangerLevel();

                // Keeps what follows the first space, so "<date> 14:30" shows "14:30". A value
                // without a space is shown whole.
                if (!station.getWaterLevelTime().equalsIgnoreCase("Unknown") && !station.getWaterLevelTime().equalsIgnoreCase("")) {
                    waterLevelTime = getActivity().getString(R.string.water_level_time) + ": " + station.getWaterLevelTime().substring(station.getWaterLevelTime().indexOf(' ') + 1);
                } else {
                    // A time of "Unknown", or an empty one, is shown as it is after the label.
                    waterLevelTime = getActivity().getString(R.string.water_level_time) + ": " + station.getWaterLevelTime();
                }

                // An empty danger level hides the divider line and both threshold lines, though
                // their texts are still set below.
                if (station.getDangerLevel().equalsIgnoreCase("")) {
                    lineView.setVisibility(View.GONE);
                    dangerLevelView.setVisibility(View.GONE);
                    warningLevelView.setVisibility(View.GONE);

                }

                // The water level text takes the station's colour resource, while the danger and
                // warning lines are always red and orange.
                waterLevelView.setTextColor(getResources().getColor(station.getColorResourceId()));
                dangerLevelView.setTextColor(getResources().getColor(R.color.Red));
                warningLevelView.setTextColor(getResources().getColor(R.color.Orange));
                statusIcon.setImageResource(station.getIconBigResourceId());

                titleView.setText(title);
                statusView.setText(status);
                waterLevelView.setText(waterLevel);
                flowView.setText(flow);
                warningLevelView.setText(warningLevel);
                dangerLevelView.setText(dangerLevel);
                waterLevelTimeView.setText(waterLevelTime);
                // The stripe is given the station's colour resource id as its image, the same id
                // used for the water level text colour.
                stripe.setImageResource(station.getColorResourceId());
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Exceptions during a refresh are caught and shown as a long toast rather than
                // escaping onReceive.
                updateUI();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "NFA Error: Cannot update station's status", Toast.LENGTH_LONG).show();
            }

        }
    };
}

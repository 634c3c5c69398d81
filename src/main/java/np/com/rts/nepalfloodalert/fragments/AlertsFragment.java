/*
 * Shows the stations in StoredData.alertsList as a clickable list, or a no-alerts image when
 * StoredData.isThereDanger() reports nothing, and opens StationDetailsActivity for a tapped
 * station. onCreateView inflates the layout and registers a receiver for the update broadcast. It
 * then calls setupUI to bind the views before updateUI fills them. Each broadcast runs updateUI
 * again, so the screen follows the shared StoredData. The receiver stays registered from
 * onCreateView until onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.StationDetailsActivity;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.adapters.StationsListAdapter;
import np.com.rts.nepalfloodalert.entities.Station;

public class AlertsFragment extends Fragment {

    View rootView;
    Spinner basinSpinner;
    TextView basinLabel;
    ListView stationsListView;
    ImageView noAlertsImage;
    String colorDanger = "#e00707";
    String colorWarning = "#f2a400";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("np.com.rts.hydrology.ews.update"));

        setupUI();
        updateUI();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Binds the views from rootView and hides the basin label and spinner, so this screen shows no
     * basin filter. It must run after rootView is inflated.
     */
    public void setupUI() {
        basinLabel = (TextView) rootView.findViewById(R.id.basin_label);
        basinLabel.setText("Basin");
        basinLabel.setBackgroundColor(Color.BLACK);
        basinLabel.setTextColor(Color.WHITE);
        basinLabel.setVisibility(View.GONE);

        basinSpinner = (Spinner) rootView.findViewById(R.id.basin_spinner);
        basinSpinner.setVisibility(View.GONE);
        noAlertsImage = (ImageView) rootView.findViewById(R.id.no_alerts);
        stationsListView = (ListView) rootView.findViewById(R.id.stations_list);
    }

    public void updateUI() {

        // If the views are not yet bound, this call only binds them and shows nothing.
        // onCreateView calls setupUI first, so its own updateUI call reaches the else branch.
        if (basinLabel == null || basinSpinner == null) setupUI();

        else {
            ArrayList<String> basinsList = new ArrayList<String>();
            basinsList.add("Select Basin");
            basinsList.addAll(StoredData.basinsList);

            // A new adapter is built on every update, so the list shows the current contents of
            // StoredData.alertsList after each broadcast.
            stationsListView.setAdapter(new StationsListAdapter(getActivity(), R.layout.layout_station, StoredData.alertsList));
            stationsListView.setOnItemClickListener(new StationsListItemClickListener());

            // Visibility follows isThereDanger rather than the list size, so the image shows
            // whenever it reports no danger.
            if (!StoredData.isThereDanger()) {
                stationsListView.setVisibility(View.GONE);
                noAlertsImage.setVisibility(View.VISIBLE);
            } else {
                stationsListView.setVisibility(View.VISIBLE);
                noAlertsImage.setVisibility(View.GONE);
            }
        }
    }

    private class StationsListItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The item comes from the adapter's data, so it is the Station at that row. It is
            // passed as a Parcelable under "stationInfo".
            Station riverWatch = (Station) parent.getItemAtPosition(position);

            Bundle bundle = new Bundle();
            bundle.putParcelable("stationInfo", riverWatch);

            Intent intent = new Intent(getActivity(), StationDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A failed refresh is reported as a long toast instead of the exception escaping
            // onReceive.
            try {
                updateUI();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "EWS Error: Cannot update alerts UI", Toast.LENGTH_LONG).show();
            }

        }
    };

}

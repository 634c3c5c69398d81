/*
 * Draws a time chart of one station's water levels, read from the shared StoredData maps by the id
 * passed in the fragment arguments under "station". updateGraph clears the previous points, series
 * and chart, then asks prepareData to fill dataList, dateList and timeSeries. If that succeeds,
 * renderGraph builds the renderers and adds a new chart view to the graph layout; otherwise the
 * no-graph layout is shown. A receiver for the update broadcast reruns updateGraph. It is
 * registered only between onResume and onPause, so refreshes happen only while the fragment is
 * resumed.
 */
package np.com.rts.nepalfloodalert.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;
import np.com.rts.nepalfloodalert.entities.Station;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DetailsGraphFragment extends Fragment {

    private Bundle bundle;
    private View rootView;
    private Integer stationId;

    private LinearLayout layout;
    private LinearLayout layoutNoGraph;

    private GraphicalView mChart;

    private XYMultipleSeriesRenderer multiRenderer;
    private XYSeriesRenderer seriesRenderer;
    private TimeSeries timeSeries;
    private XYMultipleSeriesDataset dataset;

    private Station station;

    /**
     * Parallel lists filled by prepareData, where the i-th value was read at the i-th date.
     * renderGraph takes their maximum and minimum for the axis ranges.
     */
    ArrayList<Double> dataList = new ArrayList<>();
    ArrayList<Date> dateList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_details_graph, container, false);
        bundle = getArguments();
        stationId = bundle.getInt("station");

        layout = (LinearLayout) rootView.findViewById(R.id.graph);
        layoutNoGraph = (LinearLayout) rootView.findViewById(R.id.no_graph);

        updateGraph();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiverOnStatusUpdate, new IntentFilter("np.com.rts.hydrology.ews.update"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiverOnStatusUpdate);
    }

    private BroadcastReceiver broadcastReceiverOnStatusUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateGraph();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "NFA Error: Cannot update graph", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void updateGraph() {

        // Removes the previous points, series and chart view before rebuilding, so a refresh does
        // not leave two charts in the layout.
        dataList.clear();
        dateList.clear();
        if (dataset != null) dataset.removeSeries(timeSeries);
        if (timeSeries != null) timeSeries.clear();
        if (mChart != null) layout.removeView(mChart);

        if (prepareData()) renderGraph();
        else {
            layoutNoGraph.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the station reports status, has an entry in stationsGraphDataMap, and
     * at least one non-empty reading is found. The graph data map is walked twice in its own key
     * order: once to fill the lists and once to fill the series.
     */
    private boolean prepareData() {

        boolean hasGraphData = false;

        // When stationId is not in the map, the station field keeps the value from any earlier
        // call.
        if (StoredData.stationsMap.containsKey(stationId)) station = StoredData.stationsMap.get(stationId);

        if (station != null && station.getId() != null && station.getContainsStatus().equalsIgnoreCase("true") && StoredData.stationsGraphDataMap.containsKey(station.getId())) {

            Map<Date, String> graphDataMap = StoredData.stationsGraphDataMap.get(station.getId());

            if (!graphDataMap.isEmpty()) {

                for (Date key : graphDataMap.keySet()) {
                    // Empty strings are skipped. Any other text that is not a number makes
                    // Double.parseDouble throw NumberFormatException, which leaves updateGraph;
                    // from the receiver it ends in the error toast.
                    if (!graphDataMap.get(key).equalsIgnoreCase("")) {
                        dataList.add(Double.parseDouble(graphDataMap.get(key)));
                        dateList.add(key);
                    }
                }

                // parseDouble never yields null, so this holds as soon as one reading was added.
                if (!isEmpty(dataList)) {

                    hasGraphData = true;
                    timeSeries = new TimeSeries("WaterLevels");

                    for (Date key : graphDataMap.keySet()) {
                        if (!graphDataMap.get(key).equalsIgnoreCase("")) {
                            Double value = Double.parseDouble(graphDataMap.get(key));
                            timeSeries.add(key, value);
                        }
                    }

                    try {
                        // The station's latest reading is appended only when its time and level
                        // are both known and its time is strictly after the newest graph date. For
                        // example, graph data ending at 14:00 with a reading at 14:15 gains one
                        // point, while a reading at 14:00 adds none, so a point is not plotted
                        // twice.
                        if (!station.getWaterLevelTime().equalsIgnoreCase("Unknown") && !station.getWaterLevel().equalsIgnoreCase("Unknown")) {

                            Date latestDate = XmlParser.dateFormat.parse(station.getWaterLevelTime());

                            Calendar latestGraphDataTime = Calendar.getInstance();
                            latestGraphDataTime.setTime(Collections.max(dateList));
                            Calendar latestReadingTime = Calendar.getInstance();
                            latestReadingTime.setTime(latestDate);

                            // Keeps the text before the first space, so "3.45 m" gives 3.45. This
                            // point goes into timeSeries only, not into dataList or dateList.
                            String unitLessWaterLevel = station.getWaterLevel().split(" ")[0];

                            if (latestReadingTime.after(latestGraphDataTime)) timeSeries.add(latestDate, Double.parseDouble(unitLessWaterLevel));
                        }

                    } catch (ParseException e) {
                        // A time that XmlParser.dateFormat cannot parse drops only the latest
                        // point; the graph is still drawn from the stored data.
                        Toast.makeText(getActivity(), "Couldn't show latest water level", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        return hasGraphData;
    }

    /**
     * Runs only after prepareData returned true, so timeSeries, dataList and dateList are
     * non-empty and station is set. Each call builds a new dataset and renderers and appends the
     * chart to the layout that updateGraph emptied.
     */
    private void renderGraph() {

        layout.setVisibility(View.VISIBLE);
        layoutNoGraph.setVisibility(View.GONE);

        dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(timeSeries);

        seriesRenderer = new XYSeriesRenderer();

        seriesRenderer.setColor(getResources().getColor(R.color.CustomBlue));
        seriesRenderer.setPointStyle(PointStyle.DIAMOND);
        seriesRenderer.setFillPoints(true);
        seriesRenderer.setLineWidth(4f);
        seriesRenderer.setDisplayChartValues(true);
        seriesRenderer.setChartValuesTextSize(getResources().getDimension(R.dimen.graph_label_size));

        multiRenderer = new XYMultipleSeriesRenderer();
        multiRenderer.setXTitle("\nTime");
        multiRenderer.setYTitle("Water Level (m)");

        // Panning and zooming act on the time axis only; the y axis stays fixed.
        multiRenderer.setPanEnabled(true, false);
        multiRenderer.setZoomEnabled(true, false);
        multiRenderer.setZoomButtonsVisible(false);

        multiRenderer.setMargins(new int[]{0, 50, 20, 0});
        multiRenderer.setYAxisMin(0);
        // The y axis runs from 0 to the highest stored reading plus 2, so a peak of 5.1 gives a
        // top of 7.1. The x axis runs from the earliest stored date to the current time.
        multiRenderer.setYAxisMax(Collections.max(dataList) + 2);
        multiRenderer.setXAxisMin((Collections.min(dateList)).getTime());
        multiRenderer.setXAxisMax(new Date().getTime());
        multiRenderer.setShowGridX(true);
        multiRenderer.setShowAxes(true);
        multiRenderer.setShowLegend(false);

        multiRenderer.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_title_text_size));
        multiRenderer.setShowLabels(true);
        multiRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_label_size));
        multiRenderer.setAxisTitleTextSize(30);

        multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
        multiRenderer.setPointSize(8);
        multiRenderer.setXLabelsColor(getResources().getColor(android.R.color.primary_text_dark));

        multiRenderer.setYLabelsColor(0, Color.BLACK);
        multiRenderer.setMarginsColor(getResources().getColor(station.getColorResourceId()));
        multiRenderer.setGridColor(Color.LTGRAY);
        multiRenderer.setLabelsColor(Color.WHITE);
        multiRenderer.addSeriesRenderer(seriesRenderer);
        multiRenderer.setClickEnabled(true);
        // Clicks are enabled with a selection buffer of 20 around each point, which the click
        // listener relies on to find the tapped point.
        multiRenderer.setSelectableBuffer(20);

        // "HH:mm:ss" formats the x-axis labels, so only the time of day is shown, not the date.
        mChart = ChartFactory.getTimeChartView(getActivity().getBaseContext(), dataset, multiRenderer, "HH:mm:ss");
        mChart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Format formatter = new SimpleDateFormat("HH:mm:ss");

                // This is null when the tap is not near a point, and then no toast is shown.
                SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();

                if (seriesSelection != null) {
                    int seriesIndex = seriesSelection.getSeriesIndex();
                    String selectedSeries = "Water Level";

                    if (seriesIndex == 0) selectedSeries = "Water Level";

                    // The chart keeps x values as milliseconds since the epoch, so casting back to
                    // long restores the reading's Date. The toast shows only its time of day.
                    long clickedDateMillis = (long) seriesSelection.getXValue();
                    Date clickedDate = new Date(clickedDateMillis);
                    String strDate = formatter.format(clickedDate);
                    Double amount = seriesSelection.getValue();

                    Toast.makeText(getActivity().getBaseContext(), selectedSeries + " on " + strDate + " : " + amount, Toast.LENGTH_SHORT).show();
                }

            }

        });

        layout.addView(mChart);
    }


    /**
     * Returns true when the list is empty or holds only null entries, and stops at the first
     * non-null value.
     */
    private boolean isEmpty(ArrayList<Double> list) {
        boolean allNull = true;
        for (Double s: list) {
            if (s != null) {
                allNull = false;
                break;
            }
        }
        return allNull;
    }
}

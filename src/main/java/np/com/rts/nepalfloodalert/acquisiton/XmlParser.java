/*
 * Parses XML responses from the flood-alert service with XmlPullParser and stores the results in
 * the static collections of StoredData. Each parse method builds its own non-namespace-aware,
 * non-validating pull parser and walks events until END_DOCUMENT, reacting mainly to Station and
 * Status start tags matched case-insensitively. The status parse only updates stations already
 * held in StoredData.stationsMap, so it depends on the station-info parse having filled that map
 * first. The graph parse turns time/value samples into date-keyed series using the shared
 * dateFormat, and two helpers write a string to an app-private file and read a stream into a
 * string.
 */
package np.com.rts.nepalfloodalert.acquisiton;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.entities.Station;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    
    /**
     * Shared pattern used by parseToDate: four-digit year, month and day separated by hyphens, a
     * space, then 24-hour hours, minutes and seconds; Locale.US keeps parsing independent of the
     * device locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Failures are only printed, never thrown, so callers cannot tell whether the file was
     * written; the text is encoded with the platform default charset.
     */
    public static void writeToFile(Context context, String fileName, String fileData) {
        FileOutputStream fOut = null;
        OutputStreamWriter streamWriter = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name rather than appending.
            fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            streamWriter = new OutputStreamWriter(fOut);
            streamWriter.write(fileData);
            streamWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the raw stream; closing the writer already closes fOut,
            // so the second close has nothing left to release.
            try {
                if (streamWriter != null)
                    streamWriter.close();
                if (fOut != null)
                    fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the severity, msg and key attributes of Status tags into the map under the keys
     * "severity", "message" and "key". An absent attribute leaves its key out, a later Status tag
     * overwrites earlier values, and a document without Status tags yields an empty map.
     */
    public static HashMap<String, String> parseForApiKey(InputStream inStream)
            throws XmlPullParserException, IOException {
        HashMap<String, String> keyMap = new HashMap<>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        XmlPullParser xpp = factory.newPullParser();
        // A null encoding lets the parser detect the encoding itself, for example from the XML
        // declaration.
        xpp.setInput(inStream, null);

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // getName is null for events such as text or document start, which is why it is only
            // dereferenced inside the START_TAG branch.
            String tagname = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagname.equalsIgnoreCase("Status")) {
                        String severity = xpp.getAttributeValue(null, "severity");
                        if (severity != null)
                            keyMap.put("severity", severity);
                        String message = xpp.getAttributeValue(null, "msg");
                        if (message != null)
                            keyMap.put("message", message);
                        String key = xpp.getAttributeValue(null, "key");
                        if (key != null)
                            keyMap.put("key", key);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return keyMap;
    }

    /**
     * Rebuilds stationsMap from scratch, so the containsKey lookup below only finds ids repeated
     * within the same document; a repeated id merges its attributes into the first Station object.
     * basinsList is not cleared, so basins accumulate across calls, each added once.
     */
    public static void parseForStationInfo(InputStream inStream)
            throws IOException, XmlPullParserException {
        Map<String, String> messageMap = new HashMap<>();
        Station station = null;
        StoredData.stationsMap.clear();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(inStream, null);

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String tagname = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagname.equalsIgnoreCase("Station")) {
                        String stationId = xpp.getAttributeValue(null, "id");
                        // A non-numeric id makes Integer.parseInt throw NumberFormatException,
                        // which leaves the method unchecked and skips the list update and
                        // timestamp at the end.
                        if (stationId != null && StoredData.stationsMap.containsKey(Integer.parseInt(stationId))) {
                            station = StoredData.stationsMap.get(Integer.parseInt(stationId));
                        } else {
                            station = new Station();
                        }

                        if (stationId != null)
                            station.setId(Integer.parseInt(stationId));
                        String stationName = xpp.getAttributeValue(null, "name");
                        if (stationName != null)
                            station.setStationName(stationName);
                        String basin = xpp.getAttributeValue(null, "basin");
                        if (basin != null) {
                            station.setBasin(basin);
                            if (!StoredData.basinsList.contains(basin))
                                StoredData.basinsList.add(basin);
                        }
                        String latitude = xpp.getAttributeValue(null, "latitude");
                        if (latitude != null)
                            station.setLatitude(latitude);
                        String longitude = xpp.getAttributeValue(null, "longitude");
                        if (longitude != null)
                            station.setLongitude(longitude);
                        String indexNo = xpp.getAttributeValue(null, "code");
                        if (indexNo != null)
                            station.setIndexNo(indexNo);
                        String altitude = xpp.getAttributeValue(null, "altitude");
                        if (altitude != null)
                            station.setAltitude(altitude);
                    } else if (tagname.equalsIgnoreCase("Status")) {
                        String severity = xpp.getAttributeValue(null, "severity");
                        if (severity != null)
                            messageMap.put("severity", severity);
                        String message = xpp.getAttributeValue(null, "msg");
                        if (message != null)
                            messageMap.put("message", message);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (tagname.equalsIgnoreCase("Station")) {
                        // The station is stored only at its closing tag, after all attributes are
                        // applied, replacing any entry with the same id.
                        StoredData.stationsMap.put(station.getId(), station);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        // The timestamp is recorded even when the document contained no stations, marking the
        // cache as fresh.
        StoredData.updateStationsList();
        StoredData.stationUpdateDate.put(MainActivity.CACHE_STATION_INFO_NAME, Calendar.getInstance());
    }

    /**
     * Keeps stationsMap and only rebuilds alertsMap, adding live readings to stations loaded
     * earlier by parseForStationInfo.
     */
    public static void parseForStationStatus(InputStream inStream)
            throws IOException, XmlPullParserException {
        Map<String, String> messageMap = new HashMap<>();
        Station station = null;
        StoredData.alertsMap.clear();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(inStream, null);

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String tagname = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagname.equalsIgnoreCase("Station")) {
                        String stationId = xpp.getAttributeValue(null, "id");
                        // Ids not in stationsMap are skipped, but station is not reset: at the
                        // closing tag of an unknown id the previously matched station is processed
                        // again, while before any match station is null and the closing tag is
                        // ignored.
                        if (stationId != null && StoredData.stationsMap.containsKey(Integer.parseInt(stationId))) {
                            station = StoredData.stationsMap.get(Integer.parseInt(stationId));
                            String dangerLevel = xpp.getAttributeValue(null, "danger_level");
                            if (dangerLevel != null)
                                station.setDangerLevel(dangerLevel);
                            String warningLevel = xpp.getAttributeValue(null, "warning_level");
                            if (warningLevel != null)
                                station.setWarningLevel(warningLevel);
                            String waterLevel = xpp.getAttributeValue(null, "waterlevel");
                            if (waterLevel != null)
                                station.setWaterLevel(waterLevel);
                            String flow = xpp.getAttributeValue(null, "flow");
                            if (flow != null)
                                station.setFlow(flow);
                            String trend = xpp.getAttributeValue(null, "trend");
                            if (trend != null)
                                station.setTrend(trend);
                            String statusText = xpp.getAttributeValue(null, "status_text");
                            if (statusText != null)
                                station.setStatusText(statusText);
                            String waterLevelTime = xpp.getAttributeValue(null, "waterlevel_time");
                            if (waterLevelTime != null)
                                station.setWaterLevelTime(waterLevelTime);
                            String alarm = xpp.getAttributeValue(null, "alarm");
                            if (alarm != null)
                                station.setAlarm(alarm);
                        }
                        // Breaking here keeps a Station tag from also reaching the Status check
                        // below.
                        break;
                    }
                    if (tagname.equalsIgnoreCase("Status")) {
                        String severity = xpp.getAttributeValue(null, "severity");
                        if (severity != null)
                            messageMap.put("severity", severity);
                        String message = xpp.getAttributeValue(null, "msg");
                        if (message != null)
                            messageMap.put("message", message);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (tagname.equalsIgnoreCase("Station") && station != null) {
                        // Marks the station as having status data before setProperties, so that
                        // call sees the flag already set.
                        station.setContainsStatus("true");
                        station.setProperties();
                        StoredData.stationsMap.put(station.getId(), station);
                        // Only a case-insensitive alarm value of "true" puts the station into
                        // alertsMap; any other value leaves it out of the alerts.
                        if (station.getAlarm().equalsIgnoreCase("true"))
                            StoredData.alertsMap.put(station.getId(), station);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        // Both derived lists are rebuilt from their maps after all tags are processed, then the
        // status cache time is recorded.
        StoredData.updateStationsList();
        StoredData.updateAlertsList();
        StoredData.stationUpdateDate.put(MainActivity.CACHE_STATION_STATUS_NAME, Calendar.getInstance());
    }

    /**
     * Each Station tag here is one sample: its time attribute becomes the key and its value
     * attribute the value. LinkedHashMap keeps document order for plotting; a repeated time
     * overwrites the value but keeps its first position.
     */
    public static void parseForStationGraphData(InputStream inStream, int stationId)
            throws IOException, XmlPullParserException {
        Map<String, String> messageMap = new HashMap<>();
        LinkedHashMap<Date, String> stationGraphData = new LinkedHashMap<>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(inStream, null);

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String tagname = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagname.equalsIgnoreCase("Station")) {
                        String time = xpp.getAttributeValue(null, "time");
                        String value = xpp.getAttributeValue(null, "value");
                        if (time != null && value != null) {
                            try {
                                // A time that does not match dateFormat throws ParseException, so
                                // that sample is printed and dropped while parsing continues.
                                Date key = parseToDate(time);
                                stationGraphData.put(key, value);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    if (tagname.equalsIgnoreCase("Status")) {
                        String severity = xpp.getAttributeValue(null, "severity");
                        if (severity != null)
                            messageMap.put("severity", severity);
                        String message = xpp.getAttributeValue(null, "msg");
                        if (message != null)
                            messageMap.put("message", message);
                    }
                    break;
            }
            eventType = xpp.next();
        }
        // An empty result leaves any earlier series for this station in place, yet graphUpdateDate
        // is still refreshed below.
        if (!stationGraphData.isEmpty())
            StoredData.stationsGraphDataMap.put(stationId, stationGraphData);
        StoredData.graphUpdateDate.put(stationId, Calendar.getInstance());
    }

    /**
     * Converts time of string value to date value
     * 
     * @param time
     *            string to be converted to date
     * @return converted date value of the given string
     * @throws ParseException
     */
    private static Date parseToDate(String time) throws ParseException {
        // DateFormat.parse reads from the start of the string and ignores trailing text after a
        // match; the formatter is lenient by default, so an out-of-range field such as month 13
        // rolls over into the next year instead of failing.
        return dateFormat.parse(time);
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n": line endings are normalised and a final newline is always added,
     * while an empty stream gives "".
     */
    public static String convertStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                // The caller's stream is closed here whether or not reading succeeded, so it
                // cannot be reused afterwards.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

}

/*
 * Holds the app's shared station state in public static collections. The maps keyed by station id
 * are filled first; updateStationsList and updateAlertsList rebuild the matching lists from them,
 * so a list only reflects map changes after its update call. isThereDanger reads alertsList rather
 * than alertsMap, so its answer depends on the last updateAlertsList call.
 */
package np.com.rts.nepalfloodalert.acquisiton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import np.com.rts.nepalfloodalert.entities.Station;

public class StoredData {

    public static ArrayList<Station> stationsList = new ArrayList<>();      //stationsMap as a list

    public static ArrayList<Station> stationsListDB = new ArrayList<>();

    public static ArrayList<Station> alertsList = new ArrayList<>();        //alertsMap as a list

    public static ArrayList<String> basinsList = new ArrayList<>();
    public static ArrayList<String> selectedBasinsList = new ArrayList<>();

    public static Map<Integer, Station> stationsMap = new HashMap<>();
    public static Map<Integer, Station> alertsMap = new HashMap<>();        //alerts map

    /**
     * Maps each station id to its data points keyed by Date; LinkedHashMap keeps them in insertion
     * order.
     */
    public static Map<Integer, LinkedHashMap<Date, String>> stationsGraphDataMap = new HashMap<Integer, LinkedHashMap<Date, String>>();         //stations data for graph

    public static Map<Integer, Calendar> graphUpdateDate = new HashMap<>();     //latest updated date of graph data
    public static Map<String, Calendar> stationUpdateDate = new HashMap<>();


    public static void updateStationsList(){
        stationsList.clear();
        // The list follows HashMap iteration order, which is not guaranteed to be sorted by
        // station id.
        for(Integer key : stationsMap.keySet()){
            stationsList.add(stationsMap.get(key));
        }
    }

    public static void updateAlertsList(){
        alertsList.clear();
        for(Integer key : alertsMap.keySet()){
            alertsList.add(alertsMap.get(key));
        }
    }

    /**
     * True when alertsList holds at least one non-null station; an empty list, or one holding only
     * nulls, gives false.
     */
    public static boolean isThereDanger(){
        boolean result = false;
        for(Station s : alertsList){
            if(s != null) {
                result = true;
                break;
            }
        }
        return result;
    }

}

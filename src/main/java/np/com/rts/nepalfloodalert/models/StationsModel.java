/*
 * Reads and writes rows of the Stations table as Station objects through the DatabaseHelper it
 * extends. The constructor opens a writable and a readable handle once and keeps them in fields.
 * The insert and update methods write through dbWritable, and the two read methods query through
 * dbReadable. Every column is copied field by field in both directions; the station id is stored
 * as a string and parsed back to an int when read. Both list methods, the single insert and
 * getValues close the handle they used before returning.
 */
package np.com.rts.nepalfloodalert.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import np.com.rts.nepalfloodalert.entities.Station;

/*
 * StationsModel for Database manipulation
 */
public class StationsModel extends DatabaseHelper {
	//variables
	Context CONTEXT;
	
	/**
	 * Opened once in the constructor and shared by every method below, rather than opened for each
	 * call.
	 */
	SQLiteDatabase dbWritable;
	SQLiteDatabase dbReadable;
	
	/*
	 * Database Table name
	 */
	String TABLE_NAME = "Stations";
	
	/*
	 * Database Table column names
	 */
	String KEY_ID 				= "station_id";
    /**
     * Column names of the Stations table. addStation, updateStation, getValues and getValue all
     * map Station fields through these same keys, so changing one here changes the column that
     * each of them reads or writes.
     */
    String KEY_NAME 			= "name";
    String KEY_BASIN 			= "basin";
    String KEY_INDEX_NO 		= "index_no";
    String KEY_LATITUDE 		= "latitude";
    String KEY_LONGITUDE 		= "longitude";
    String KEY_DANGER_LEVEL 	= "danger_level";
    String KEY_WARNING_LEVEL 	= "warning_level";   
    String KEY_WATER_LEVEL		= "water_level";
   	String KEY_FLOW             = "flow";
   	String KEY_TREND			= "trend";
	String KEY_STATUS_TEXT 		= "status_text";
	String KEY_ALTITUDE			= "altitude";
	String KEY_WATER_LEVEL_TIME = "water_level_time";
	String KEY_ALARM            = "alarm";
	
	public StationsModel(Context context) {
		super(context);
		CONTEXT = context;
		
		//open connection for database
		dbWritable = this.getWritableDatabase();
		dbReadable = this.getReadableDatabase();
	}
	
	/*
	 * Add list of stations in the database
	 */
	public void insertStation(ArrayList<Station> stationsList) {
		// Stations are inserted one at a time. The handle is closed only once, after the whole
		// list, because closing it inside the loop would leave the later inserts with no open
		// database.
		for (Station s : stationsList) {
			addStation(s);
		}
		
		//close database connection
		dbWritable.close(); 
	}
	
	/*
	 * Add a single station in database
	 */
	public void insertStation(Station station) {
		// Unlike the update for a single station, this insert closes dbWritable after the one row.
		addStation(station);
		
		//close database connection
		dbWritable.close();
	}
	
	/*
	 * Main logic for adding a station in database
	 */
	private void addStation(Station station){
		ContentValues values = new ContentValues();

	    // The int id is stored as its decimal string, so 42 becomes "42". getValues and getValue
	    // turn it back with Integer.parseInt, so this column must hold only digits.
	    values.put(KEY_ID, Integer.toString(station.getId()));
	    values.put(KEY_NAME, station.getStationName());
	    values.put(KEY_BASIN, station.getBasin());
	    values.put(KEY_INDEX_NO, station.getIndexNo());
	    values.put(KEY_LATITUDE, station.getLatitude());
	    values.put(KEY_LONGITUDE, station.getLongitude());
	    values.put(KEY_DANGER_LEVEL, station.getDangerLevel());
	    values.put(KEY_WARNING_LEVEL, station.getWarningLevel());
	    values.put(KEY_WATER_LEVEL, station.getWaterLevel());
	    values.put(KEY_FLOW, station.getFlow());
	    values.put(KEY_TREND, station.getTrend());
	    values.put(KEY_STATUS_TEXT, station.getStatusText());
	    values.put(KEY_ALTITUDE, station.getAltitude());
	    values.put(KEY_WATER_LEVEL_TIME, station.getWaterLevelTime());
	    values.put(KEY_ALARM, station.getAlarm());
	    
	    // insert returns the new row id, or -1 on failure, and that value is dropped here. A
	    // failed row therefore does not stop the loop in the list version of insertStation.
	    dbWritable.insert(TABLE_NAME, null, values);
	}
	
	/*
	 * Update list of stations in database
	 */
	public void updateStation(ArrayList<Station> stationsList) {
		// Each nested call returns a count of changed rows, and those counts are dropped. The
		// handle is closed once, after the loop.
		for (Station s : stationsList) {
			updateStation(s);
		}
		//close database connection
		dbWritable.close(); 
	}
	
	/*
	 * Update one station in database
	 */
	public int updateStation(Station station) {
		
		int station_id = station.getId();
		// Rows are matched on station_id through a bound argument. A station with id 7 gives the
		// clause station_id=? with the argument "7", which is the string form that addStation
		// stored.
		String WHERE = KEY_ID + "=?";
		String[] WHERE_ARGS = { Integer.toString(station_id) };
		
	    ContentValues values = new ContentValues();

	    values.put(KEY_ID, Integer.toString(station.getId()));
	    values.put(KEY_NAME, station.getStationName());
	    values.put(KEY_BASIN, station.getBasin());
	    values.put(KEY_INDEX_NO, station.getIndexNo());
	    values.put(KEY_LATITUDE, station.getLatitude());
	    values.put(KEY_LONGITUDE, station.getLongitude());
	    values.put(KEY_DANGER_LEVEL, station.getDangerLevel());
	    values.put(KEY_WARNING_LEVEL, station.getWarningLevel());
	    values.put(KEY_WATER_LEVEL, station.getWaterLevel());
	    values.put(KEY_FLOW, station.getFlow());
	    values.put(KEY_TREND, station.getTrend());
	    values.put(KEY_STATUS_TEXT, station.getStatusText());
	    values.put(KEY_ALTITUDE, station.getAltitude());
	    values.put(KEY_WATER_LEVEL_TIME, station.getWaterLevelTime());
	    values.put(KEY_ALARM, station.getAlarm());
	    
	    // Returns the number of rows changed, which is 0 when no row has this id; in that case no
	    // row is added. This overload for a single station leaves dbWritable open.
	    return dbWritable.update(TABLE_NAME, values, WHERE , WHERE_ARGS);
	}
	
	/*
	 * Get all stations from database
	 * @ return: stationsList
	 */
	public ArrayList<Station> getValues(){
		ArrayList<Station> stationsList = new ArrayList<Station>();
		
		// Selects every column of every row with no filter, so an empty table gives an empty list.
		String selectQuery = "SELECT * FROM " + TABLE_NAME;       
		Cursor c = dbReadable.rawQuery(selectQuery, null);
 
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				Station station = new Station();
				// Each column is looked up by name, so the order of the columns in the table does
				// not matter here.
				station.setAlarm(c.getString(c.getColumnIndex(KEY_ALARM)));
				station.setAltitude(c.getString(c.getColumnIndex(KEY_ALTITUDE)));
				station.setBasin(c.getString(c.getColumnIndex(KEY_BASIN)));
				station.setDangerLevel(c.getString(c.getColumnIndex(KEY_DANGER_LEVEL)));
				station.setFlow(c.getString(c.getColumnIndex(KEY_FLOW)));
				station.setId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID))));
				station.setIndexNo(c.getString(c.getColumnIndex(KEY_INDEX_NO)));
				station.setLatitude(c.getString(c.getColumnIndex(KEY_LATITUDE)));
				station.setLongitude(c.getString(c.getColumnIndex(KEY_LONGITUDE)));
				station.setStationName(c.getString(c.getColumnIndex(KEY_NAME)));
				station.setStatusText(c.getString(c.getColumnIndex(KEY_STATUS_TEXT)));
				station.setTrend(c.getString(c.getColumnIndex(KEY_TREND)));
				station.setWarningLevel(c.getString(c.getColumnIndex(KEY_WARNING_LEVEL)));
				station.setWaterLevel(c.getString(c.getColumnIndex(KEY_WATER_LEVEL)));
				station.setWaterLevelTime(c.getString(c.getColumnIndex(KEY_WATER_LEVEL_TIME)));
				
				stationsList.add(station);
			} while (c.moveToNext());
		}
		
		//close cursor
		c.close();
		
		//close database connection
		dbReadable.close();
 
		// return stationsList
		return stationsList;
	}
	
	/*
	 * Get a single station from database
	 * @ param: stationID
	 * @ return: Station Object
	 */
	public Station getValue(int stationID){
		// Asks for the same fifteen columns that addStation writes, so every getColumnIndex below
		// finds its column.
		String[] COLUMNS = { KEY_ID, 
				KEY_NAME, 
				KEY_BASIN, 
				KEY_INDEX_NO, 
				KEY_LATITUDE, 
				KEY_LONGITUDE, 
				KEY_DANGER_LEVEL, 
				KEY_WARNING_LEVEL, 
				KEY_WATER_LEVEL, 
				KEY_FLOW, 
				KEY_TREND, 
				KEY_STATUS_TEXT, 
				KEY_ALTITUDE,
				KEY_WATER_LEVEL_TIME,
				KEY_ALARM};
		
		String WHERE = KEY_ID + "=?";
		String[] WHERE_ARGS = { Integer.toString(stationID) };
		String GROUP_BY = null, HAVING = null, ORDER_BY = null, LIMIT = null;
		
		Cursor c = dbReadable.query(TABLE_NAME, 
				COLUMNS,
				WHERE,
				WHERE_ARGS,
				GROUP_BY, 
				HAVING, 
				ORDER_BY, 
				LIMIT);
		
		if (c != null) {
			// The reads below assume that moveToFirst found a row, so stationID must exist in the
			// table. If several rows share the id, only the first row returned is used.
			c.moveToFirst();
		}  
		
		Station station = new Station();
		station.setAlarm(c.getString(c.getColumnIndex(KEY_ALARM)));
		station.setAltitude(c.getString(c.getColumnIndex(KEY_ALTITUDE)));
		station.setBasin(c.getString(c.getColumnIndex(KEY_BASIN)));
		station.setDangerLevel(c.getString(c.getColumnIndex(KEY_DANGER_LEVEL)));
		station.setFlow(c.getString(c.getColumnIndex(KEY_FLOW)));
		station.setId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID))));
		station.setIndexNo(c.getString(c.getColumnIndex(KEY_INDEX_NO)));
		station.setLatitude(c.getString(c.getColumnIndex(KEY_LATITUDE)));
		station.setLongitude(c.getString(c.getColumnIndex(KEY_LONGITUDE)));
		station.setStationName(c.getString(c.getColumnIndex(KEY_NAME)));
		station.setStatusText(c.getString(c.getColumnIndex(KEY_STATUS_TEXT)));
		station.setTrend(c.getString(c.getColumnIndex(KEY_TREND)));
		station.setWarningLevel(c.getString(c.getColumnIndex(KEY_WARNING_LEVEL)));
		station.setWaterLevel(c.getString(c.getColumnIndex(KEY_WATER_LEVEL)));				
		station.setWaterLevelTime(c.getString(c.getColumnIndex(KEY_WATER_LEVEL_TIME)));


		//close cursor
		c.close();
		
		// Only the cursor is closed here. Unlike getValues, this method leaves dbReadable open.
		return station;
	}
}

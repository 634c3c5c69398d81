/*
 * Creates and versions a SQLite file that holds one Stations table, with every column stored as
 * TEXT.
 */
package np.com.rts.nepalfloodalert.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Database helper creating the table StationsModel works on
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "stations.db";
	/**
	 * Raising this number makes onUpgrade run, which drops the table and loses all stored rows
	 * before recreating it.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no primary key or unique constraint, so nothing here stops two rows from
		// sharing a station_id.
		db.execSQL("CREATE TABLE Stations (station_id TEXT, name TEXT, basin TEXT, index_no TEXT, "
				+ "latitude TEXT, longitude TEXT, danger_level TEXT, warning_level TEXT, water_level TEXT, "
				+ "flow TEXT, trend TEXT, status_text TEXT, altitude TEXT, water_level_time TEXT, alarm TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Stations");
		onCreate(db);
	}

}

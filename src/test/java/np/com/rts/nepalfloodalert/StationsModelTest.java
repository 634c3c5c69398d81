/*
 * Checks a StationsModel round trip. Rows inserted through one model are read through a second
 * model on the same application context. updateStation returns how many rows it changed. getValue
 * and getValues return the level, time, name and basin that were stored.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import np.com.rts.nepalfloodalert.entities.Station;
import np.com.rts.nepalfloodalert.models.StationsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationsModelTest {

	/**
	 * The basin and the time are fixed, so the reads below can check that these fields survive
	 * storage.
	 */
	private static Station station(int id, String name, String waterLevel) {
		Station station = new Station();
		station.setId(id);
		station.setStationName(name);
		station.setBasin("Koshi");
		station.setWaterLevel(waterLevel);
		station.setWaterLevelTime("2026-12-16 08:00:00");
		return station;
	}

	@Test
	public void insertsUpdatesAndReadsStations() {
		// The rows are inserted through a separate instance, so the later reads cannot come from
		// this object.
		new StationsModel(RuntimeEnvironment.getApplication())
				.insertStation(new ArrayList<>(Arrays.asList(station(1, "Chatara", "3.2 m"), station(2, "Rabuwabazar", "2.7 m"))));
		StationsModel model = new StationsModel(RuntimeEnvironment.getApplication());
		// Id 2 exists and gives one changed row; id 7 was never inserted and gives zero without
		// failing.
		assertEquals(1, model.updateStation(station(2, "Rabuwabazar", "3.9 m")));
		assertEquals(0, model.updateStation(station(7, "None", "")));

		assertEquals("3.9 m", model.getValue(2).getWaterLevel());
		assertEquals("2026-12-16 08:00:00", model.getValue(2).getWaterLevelTime());
		ArrayList<Station> all = model.getValues();
		assertEquals(2, all.size());
		// The stations come back in the order they were inserted.
		assertEquals("Chatara", all.get(0).getStationName());
		assertEquals("Koshi", all.get(1).getBasin());
		assertEquals("2026-12-16 08:00:00", all.get(1).getWaterLevelTime());
	}
}

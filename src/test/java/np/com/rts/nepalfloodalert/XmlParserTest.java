/*
 * Checks XmlParser's effect on StoredData. Station elements with the same id merge into one
 * station. Status applies only to stations already known and drives the alerts list and the
 * colours. Graph points keep the reply's order and skip unparseable times. Each trend and level
 * maps to a colour and two icons.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Date;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;
import np.com.rts.nepalfloodalert.entities.Station;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Before
	public void newProcess() {
		new Host(null);
	}

	@Test
	public void stationsMergeByIdAndStatusOnlyForKnownStations() throws Exception {
		// The two elements with id 1 merge: the name comes from the first, the code from the
		// second, which is stored as the index number. Both stations share Koshi, so one basin is
		// listed.
		XmlParser.parseForStationInfo(IOUtils.toInputStream("<R><Station id='1' name='A' basin='Koshi'/><Station id='1' code='101'/>"
				+ "<Station id='2' name='B' basin='Koshi'/></R>"));
		assertEquals(2, StoredData.stationsList.size());
		assertEquals("A", StoredData.stationsMap.get(1).getStationName());
		assertEquals("101", StoredData.stationsMap.get(1).getIndexNo());
		assertEquals(1, StoredData.basinsList.size());

		// Station 9 is not in the info, so it is neither added to the map nor alerted on, even
		// with alarm set. The danger_rising trend makes station 1 red.
		XmlParser.parseForStationStatus(IOUtils.toInputStream("<R><Station id='1' trend='danger_rising' alarm='true'/>"
				+ "<Station id='9' trend='steady' alarm='true'/></R>"));
		assertEquals(2, StoredData.stationsMap.size());
		assertEquals(1, StoredData.alertsList.size());
		assertEquals("true", StoredData.stationsMap.get(1).getContainsStatus());
		assertEquals(R.color.Red, (int) StoredData.stationsMap.get(1).getColorResourceId());

		// A later status with no alarm leaves no danger.
		XmlParser.parseForStationStatus(IOUtils.toInputStream("<R><Station id='1' trend='steady' alarm='false'/></R>"));
		assertFalse(StoredData.isThereDanger());
	}

	@Test
	public void graphPointsKeepTheirOrderAndABadTimeIsSkipped() throws Exception {
		// The times are given as 08:00 then 07:00 and stay in that order. 'yesterday' fails to
		// parse and is dropped, which leaves two points under station 4.
		XmlParser.parseForStationGraphData(IOUtils.toInputStream("<R><Station time='2026-12-16 08:00:00' value='2.0'/>"
				+ "<Station time='yesterday' value='9.0'/><Station time='2026-12-16 07:00:00' value='1.0'/></R>"), 4);
		ArrayList<Date> times = new ArrayList<>(StoredData.stationsGraphDataMap.get(4).keySet());
		assertEquals(2, times.size());
		assertEquals(XmlParser.dateFormat.parse("2026-12-16 08:00:00"), times.get(0));
		assertEquals("1.0", StoredData.stationsGraphDataMap.get(4).get(times.get(1)));
	}

	@Test
	public void statusColourAndIconFollowTheTrend() {
		// As the expected table asserts: a danger prefix gives red and a warning prefix gives
		// orange, with the icon named by direction. A plain trend gives green. An empty trend with
		// an Unknown level gives the dead state. An unrecognised trend such as flat gives the
		// unknown state.
		String[][] cases = { { "danger_falling", "1 m" }, { "warning_steady", "1 m" }, { "rising", "1 m" }, { "", "Unknown" }, { "flat", "1 m" } };
		int[][] expected = { { R.color.Red, R.drawable.falling_red, R.drawable.falling_red_big },
				{ R.color.Orange, R.drawable.steady_orange, R.drawable.steady_orange_big },
				{ R.color.Green, R.drawable.rising_green, R.drawable.rising_green_big },
				{ R.color.DarkGray, R.drawable.dead_state, R.drawable.dead_state_big },
				{ R.color.DarkGrayCustom, R.drawable.unknown_state, R.drawable.unknown_state_big } };
		for (int i = 0; i < cases.length; i++) {
			Station station = new Station();
			station.setTrend(cases[i][0]);
			station.setWaterLevel(cases[i][1]);
			station.setProperties();
			assertEquals(expected[i][0], (int) station.getColorResourceId());
			assertEquals(expected[i][1], (int) station.getIconResourceId());
			assertEquals(expected[i][2], (int) station.getIconBigResourceId());
		}
	}
}

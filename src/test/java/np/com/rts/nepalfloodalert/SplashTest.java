/*
 * Checks the start-up load. With the server up, station info and status reach StoredData and the
 * cache, and MainActivity.hasData is set. With the server stopped and no cache, the launch ends
 * with no activity and a toast. With both cache files written, the launch reaches the main screen
 * again.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import np.com.rts.nepalfloodalert.acquisiton.LocalDataLoader;
import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends ServerTest {

	@Test
	public void loadsFromTheServerAndCachesIt() throws Exception {
		registered("9841000010");
		assertTrue(new Host(null).launch() instanceof MainActivity);

		assertTrue(MainActivity.hasData);
		assertTrue(LocalDataLoader.hasDataInCache(RuntimeEnvironment.getApplication()));
		assertEquals(6, StoredData.stationsList.size());
		assertEquals(1, StoredData.alertsList.size());
		assertEquals("Chisapani", StoredData.alertsList.get(0).getStationName());
	}

	@Test
	public void withTheServerDownUsesTheCacheElseSaysSo() throws Exception {
		String key = registered("9841000011");
		// Both replies are fetched while the server still runs, so they can be written later as
		// the cache the app falls back to.
		String info = reply("c", "station-info", "key", key), status = reply("c", "station-status", "key", key);
		server.stop();

		// Nothing is cached yet at this point, so there is neither server nor saved data.
		assertNull(new Host(null).launch());
		assertFalse(MainActivity.hasData);
		assertEquals("No data: the server can't be reached and there is no saved data", ShadowToast.getTextOfLatestToast());

		Context context = RuntimeEnvironment.getApplication();
		// Both files go under the names MainActivity reads; with the server still down, the six
		// stations below can only come from them.
		XmlParser.writeToFile(context, MainActivity.CACHE_STATION_INFO_NAME, info);
		XmlParser.writeToFile(context, MainActivity.CACHE_STATION_STATUS_NAME, status);
		assertTrue(new Host(null).launch() instanceof MainActivity);
		assertEquals(6, StoredData.stationsList.size());
	}
}

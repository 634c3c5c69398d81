package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import np.com.rts.mbapi.MbApiServer;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests against the replacement server, started on a free loopback port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	MbApiServer server;
	Host host;

	@Before
	public void startServer() throws IOException {
		server = new MbApiServer(0);
		System.setProperty("mbapi.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The server's reply to a request given as name, value, ... */
	String reply(String... params) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		return server.reply(map);
	}

	/** Registers the phone with the server directly and stores its key, as a registered app has it. */
	String registered(String phone) throws Exception {
		String key = XmlParser.parseForApiKey(IOUtils.toInputStream(reply("c", "registration", "user", "Sita", "phone", phone))).get("key");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("api-key", key).commit();
		return key;
	}

	/** Launches a registered app to its main screen. */
	MainActivity mainScreen() throws Exception {
		registered("9841000099");
		host = new Host(null);
		return (MainActivity) host.launch();
	}

	/** Launches the app to the registration form and accepts the licence. */
	static RegisterActivity registrationForm(Host host) {
		RegisterActivity form = (RegisterActivity) host.launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return form;
	}
}

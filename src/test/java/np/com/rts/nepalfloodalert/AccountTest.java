/*
 * Drives the registration screen through the Host against the test server. Each step fills the
 * name and phone fields, clicks a button and lets the host settle. The test then checks the latest
 * toast, the activity on top and the stored api key. The expected key is asked of the server by
 * phone number and read with XmlParser.parseForApiKey.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {

	/**
	 * settle runs the looper and opens whatever the click started, so the assertions that follow
	 * see the end state.
	 */
	private static void submit(Host host, RegisterActivity form, String name, String phone, int button) {
		((EditText) form.findViewById(R.id.username)).setText(name);
		((EditText) form.findViewById(R.id.phone_number)).setText(phone);
		form.findViewById(button).performClick();
		host.settle();
	}

	private String serverKey(String phone) throws Exception {
		return XmlParser.parseForApiKey(IOUtils.toInputStream(reply("c", "recover-key", "phone", phone))).get("key");
	}

	@Test
	public void registrationStoresTheKeyAndOpensTheMainScreen() throws Exception {
		Host host = new Host(null);
		// A successful registration is expected to leave MainActivity on top.
		submit(host, registrationForm(host), "Ram", "9841000001", R.id.btn_register);

		assertTrue(host.top() instanceof MainActivity);
		assertEquals(serverKey("9841000001"), PreferenceManager.getDefaultSharedPreferences(host.top()).getString("api-key", null));
		// The test expects station data to be loaded right after registering, with six stations
		// from the test server.
		assertEquals(6, StoredData.stationsList.size());
	}

	@Test
	public void registrationShowsWhatWentWrong() throws Exception {
		Host host = new Host(null);
		RegisterActivity form = registrationForm(host);
		// A phone number made only of a space counts as unfilled.
		submit(host, form, "Ram", " ", R.id.btn_register);
		assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

		// Registers this number on the server under another name first, so the form's registration
		// of the same number is refused.
		reply("c", "registration", "user", "Hari", "phone", "9841000002");
		submit(host, form, "Ram", "9841000002", R.id.btn_register);
		assertEquals("This phone number is already registered: recover your key", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the attempt only shows a toast and the form stays on top.
		server.stop();
		submit(host, form, "Ram", "9841000003", R.id.btn_register);
		assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() == form);
	}

	@Test
	public void recoveryBringsBackTheKey() throws Exception {
		reply("c", "registration", "user", "Hari", "phone", "9841000004");
		Host host = new Host(null);
		RegisterActivity form = registrationForm(host);
		// Recovery needs only the phone number, so an empty number is refused.
		submit(host, form, "", "", R.id.btn_recover);
		assertEquals("Please fill the phone number you previously registered with", ShadowToast.getTextOfLatestToast());
		submit(host, form, "", "9841000005", R.id.btn_recover);
		assertEquals("No registration found for this phone number", ShadowToast.getTextOfLatestToast());

		// A number registered earlier brings back its key and opens the main screen, as
		// registration does.
		submit(host, form, "", "9841000004", R.id.btn_recover);
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(serverKey("9841000004"), PreferenceManager.getDefaultSharedPreferences(host.top()).getString("api-key", null));
	}
}

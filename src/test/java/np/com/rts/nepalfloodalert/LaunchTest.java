/*
 * Checks the first launch with no key stored by the test. The app lands on the registration form
 * with the licence dialog showing. Declining leaves no activity once things settle. After an
 * accept, a new launch reaches the form again and shows no dialog.
 */
package np.com.rts.nepalfloodalert;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void freshInstallReachesRegistrationUnderTheLicence() {
		Host host = new Host(null);
		assertTrue(host.launch() instanceof RegisterActivity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void licenceDeclineClosesAndAcceptIsRemembered() {
		Host declined = new Host(null);
		declined.launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(declined.settle());

		Host host = new Host(null);
		host.launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing the recorded dialogs here means the null check below can only fail on a dialog
		// from the next launch.
		ShadowDialog.reset();
		assertTrue(new Host(null).launch() instanceof RegisterActivity);
		assertNull(ShadowDialog.getLatestDialog());
	}
}

package np.com.rts.nepalfloodalert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (mvn test -Dtest=LaunchApp): Robolectric is the host. It launches the
 * launcher activity as Android does and prints each screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		new Host(System.out).launch();
	}
}

package np.com.rts.nepalfloodalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import np.com.rts.mbapi.MbApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here (mvn test -Dtest=LaunchApp): Robolectric is the host. It starts the
 * replacement server on a free loopback port, points mbapi.url at it, launches the launcher
 * activity as Android does and prints each screen that comes up. -Dapp.do takes what a user does
 * next, steps split by ';': "tap TEXT-OR-ID" (a map marker by its title), "type ID TEXT", "choose ID ITEM" (a spinner's item), "menu ID", "back".
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		MbApiServer server = new MbApiServer(0);
		System.setProperty("mbapi.url", server.url());
		Host host = new Host(System.out);
		host.launch();
		for (String step : System.getProperty("app.do", "").split(";")) {
			String[] words = step.trim().split(" ", 3);
			if (words[0].isEmpty() || host.top() == null)
				continue;
			System.out.println("> " + step.trim());
			ShadowToast.reset();
			Activity activity = host.top();
			if (words[0].equals("back")) {
				host.back();
			} else if (words[0].equals("menu")) {
				shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
			} else if (words[0].equals("type")) {
				((EditText) find(activity, words[1])).setText(words[2]);
			} else if (words[0].equals("choose")) {
				AdapterView<?> list = (AdapterView<?>) find(activity, words[1]);
				for (int i = 0; i < list.getCount(); i++)
					if (list.getItemAtPosition(i).toString().equals(words[2]))
						list.setSelection(i);
			} else if (words[0].equals("tap")) {
				tap(find(activity, step.trim().substring(4)));
			}
			// a user's pace: animations end
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// the screen, unless the host has shown a new one
			if (host.settle() == activity)
				System.out.println(Host.screen(host.top()));
		}
		server.stop();
	}

	/* A visible view by its text or its id's name, in the dialog that shows first */
	private static View find(Activity activity, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), name) : null;
		found = found != null ? found : find(activity.getWindow().getDecorView(), name);
		if (found == null)
			throw new IllegalArgumentException("Nothing on the screen is called " + name);
		return found;
	}

	private static View find(View root, String name) {
		return Host.find(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)
				|| name.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
				|| view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(name));
	}

	/* A tap reaches the clickable view or list row that holds what was named */
	private static void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
	}
}

package np.com.rts.nepalfloodalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;
import np.com.rts.nepalfloodalert.services.NotificationService;
import np.com.rts.nepalfloodalert.services.UpdateAlarmReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of Android here: it starts each activity and service that the app asks for,
 * keeps the activities in one task (singleTask brings its activity back with the new intent),
 * moves them through their lifecycle, and prints each screen that comes up.
 */
public class Host {

	private enum State { CREATED, RESUMED, PAUSED, STOPPED }

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, State> states = new HashMap<>();
	private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
	private final PrintStream log;
	private Activity shown;

	public Host(PrintStream log) {
		this.log = log;
		newProcess();
		// Background work runs when it is started; its result reaches the main looper as usual.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device's player: every sound plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/* A new process: the app's static state starts again; its files and preferences stay */
	private static void newProcess() {
		MainActivity.hasData = false;
		MainActivity.fromNotification = false;
		MainActivity.switchTab = "default";
		MainActivity.stationId = null;
		MainActivity.savedCameraPosition = null;
		MainActivity.appFragments.clear();
		NotificationService.fromAlarm = false;
		UpdateAlarmReceiver.kl = null;
		StoredData.stationsList.clear();
		StoredData.alertsList.clear();
		StoredData.basinsList.clear();
		StoredData.stationsMap.clear();
		StoredData.alertsMap.clear();
		StoredData.stationsGraphDataMap.clear();
	}

	/** Starts the launcher activity, as a tap on the app's icon does. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		open(intent);
		return settle();
	}

	/** Runs the main looper and opens whatever the app started, until nothing more comes. */
	public Activity settle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// What was started comes before what finished, as on Android
			if (app.peekNextStartedService() != null)
				runService(app.getNextStartedService());
			else if (app.peekNextStartedActivity() != null) {
				ActivityController<? extends Activity> caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller.get()).getNextStartedActivityForResult();
				open(app.getNextStartedActivity());
				if (forResult != null && forResult.requestCode >= 0 && stack.get(stack.size() - 1) != caller) {
					callers.put(stack.get(stack.size() - 1), caller);
					requestCodes.put(stack.get(stack.size() - 1), forResult.requestCode);
				}
			} else {
				arrange();
				if (app.peekNextStartedService() == null && app.peekNextStartedActivity() == null)
					break;
			}
		}
		return top();
	}

	/** The back key. */
	public Activity back() {
		top().onBackPressed();
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty())
				pause(stack.get(stack.size() - 1));
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
			ActivityController<? extends Activity> existing = null;
			for (ActivityController<? extends Activity> c : stack)
				if (c.get().getClass() == type && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
					existing = c;
			if (existing != null) {
				while (stack.get(stack.size() - 1) != existing)
					destroy(stack.get(stack.size() - 1));
				existing.newIntent(intent);
			} else {
				ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) type, intent).create();
				stack.add(c);
				states.put(c, State.CREATED);
			}
			arrange();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/* Finished activities go; the top one is resumed, the others stopped */
	private void arrange() {
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
			if (c.get().isFinishing())
				destroy(c);
		for (int i = 0; i < stack.size() - 1; i++)
			stop(stack.get(i));
		if (stack.isEmpty())
			return;
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		State state = states.get(top);
		if (state == State.CREATED)
			top.start().postCreate(null).resume().visible();
		else if (state == State.STOPPED)
			top.restart().start().resume();
		else if (state == State.PAUSED)
			top.resume();
		states.put(top, State.RESUMED);
		shadowOf(Looper.getMainLooper()).idle();
		if (log != null && top.get() != shown && !top.get().isFinishing()) {
			shown = top.get();
			log.println(screen(shown));
		}
	}

	private void pause(ActivityController<? extends Activity> c) {
		if (states.get(c) == State.RESUMED) {
			c.pause();
			states.put(c, State.PAUSED);
		}
	}

	private void stop(ActivityController<? extends Activity> c) {
		pause(c);
		if (states.get(c) == State.PAUSED) {
			c.stop();
			states.put(c, State.STOPPED);
		}
	}

	private void destroy(ActivityController<? extends Activity> c) {
		stop(c);
		c.destroy();
		stack.remove(c);
		states.remove(c);
		// The result goes back to the activity that asked for it
		ActivityController<? extends Activity> caller = callers.remove(c);
		if (caller != null && stack.contains(caller))
			shadowOf(caller.get()).callOnActivityResult(requestCodes.remove(c), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
	}

	/** The screen as a user reads it: visible texts, [buttons], <fields>, then a dialog and a toast. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		write(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("-- dialog --\n");
			write(dialog.getWindow().getDecorView(), text);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			text.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return text.toString();
	}

	/** Visible, and of the pager's pages only the current one. */
	public static boolean shown(View view) {
		if (view.getParent() instanceof ViewPager) {
			ViewPager pager = (ViewPager) view.getParent();
			if (view.getLeft() != pager.getCurrentItem() * pager.getWidth())
				return false;
		}
		return view.getVisibility() == View.VISIBLE;
	}

	/** The first shown view, depth first, that matches. */
	public static View find(View view, Predicate<View> match) {
		if (!shown(view))
			return null;
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void write(View view, StringBuilder text) {
		if (!shown(view))
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (shown != null && shown.length() > 0)
				text.append(view instanceof Button ? "[" + shown + "]" : view instanceof EditText ? "<" + shown + ">" : shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				write(((ViewGroup) view).getChildAt(i), text);
	}
}

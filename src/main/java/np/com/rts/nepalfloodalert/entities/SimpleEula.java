/*
 * Shows a licence dialog that can't be cancelled, and only while no acceptance is stored. show()
 * checks a flag in the default shared preferences and returns early when the flag is set.
 * Accepting stores the flag. Declining finishes the owning activity without storing anything, so
 * the dialog appears again next time.
 */
package np.com.rts.nepalfloodalert.entities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import np.com.rts.nepalfloodalert.R;

/**
 * The licence agreement dialog. It is shown until the user accepts it; declining closes the
 * activity that shows it.
 */
public class SimpleEula {

	private static final String EULA_ACCEPTED = "eula-accepted";
	private Activity mActivity;

	public SimpleEula(Activity context) {
		mActivity = context;
	}

	public void show() {

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// A missing flag reads as false, so on first use the dialog is always shown.
		if (prefs.getBoolean(EULA_ACCEPTED, false))
			return;

		new AlertDialog.Builder(mActivity)
			.setTitle(R.string.eula_title)
			.setMessage(R.string.eula_text)
			.setCancelable(false)
			.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// commit writes synchronously, so the flag is stored before the dialog is
					// dismissed.
					prefs.edit().putBoolean(EULA_ACCEPTED, true).commit();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			})
			.show();
	}

}

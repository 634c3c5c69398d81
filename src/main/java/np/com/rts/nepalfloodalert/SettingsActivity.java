/*
 * Shows the preference screen from the preferences XML and adds a multi-choice dialog for picking
 * basins. Each tick is written straight to a separate preferences file rather than to the default
 * one.
 */
package np.com.rts.nepalfloodalert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import np.com.rts.nepalfloodalert.acquisiton.StoredData;

/**
 * The user's settings, read by MainActivity, AlarmActivity and UpdateAlarmReceiver. The chosen
 * basins are kept apart, one key per chosen basin, in the preferences named by BASINS.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Name of the basin preferences file. A basin counts as chosen when its name is present as a
	 * key, whatever value is stored under it.
	 */
	public static String BASINS = "basinPreferences";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("prefMyBasins").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				chooseBasins();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/*
	 * Choose "my basins" out of the loaded basins
	 */
	private void chooseBasins() {

		final SharedPreferences basinPreferences = getSharedPreferences(BASINS, MODE_PRIVATE);
		// The dialog lists the basins loaded at the moment it opens, so an empty list gives a
		// dialog with no items.
		final String[] basins = StoredData.basinsList.toArray(new String[0]);
		boolean[] checked = new boolean[basins.length];
		for (int i = 0; i < basins.length; i++) {
			// A basin is ticked by key presence alone. Keys for basins that are not in the current
			// list stay in the file but are not shown.
			checked[i] = basinPreferences.contains(basins[i]);
		}

		new AlertDialog.Builder(this)
			.setTitle(R.string.pref_my_basins)
			.setMultiChoiceItems(basins, checked, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						// Each tick is committed at once, so the change stays even when the dialog
						// is left without pressing OK. The OK button has no listener of its own.
						basinPreferences.edit().putBoolean(basins[which], true).commit();
					} else {
						basinPreferences.edit().remove(basins[which]).commit();
					}
				}
			})
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

}

/*
 * Signs the device up with the server, or recovers a key issued earlier, using the phone number
 * entered. Each button checks its fields, shows a non-cancelable spinner and starts a background
 * task. The task calls the network layer for an XML reply, and onPostExecute parses that reply
 * into a map. A "severity" of "success" stores the "key" value as "api-key" in the default
 * preferences and moves to the splash screen; other outcomes show a toast. Both flows share one
 * progress dialog and the username and phoneNumber fields that the tasks read.
 */
package np.com.rts.nepalfloodalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.HashMap;

import np.com.rts.nepalfloodalert.acquisiton.DataAcquisition;
import np.com.rts.nepalfloodalert.acquisiton.XmlParser;
import np.com.rts.nepalfloodalert.entities.SimpleEula;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterActivity extends Activity {

	EditText name;
	EditText phone;

	String username;
	String phoneNumber;

	Button btnRegister;
	
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		SimpleEula eula = new SimpleEula(this); //display EULA, user must agree to continue
		eula.show();
		
		// One dialog serves both flows; each click sets its own message before showing it.
		progress = new ProgressDialog(this);

		name = (EditText) findViewById(R.id.username);
		phone = (EditText) findViewById(R.id.phone_number);

		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new RegisterOnClickListener());

		// The field is reused for the recover button; the register button keeps the listener
		// already attached to it.
		btnRegister = (Button) findViewById(R.id.btn_recover);
		btnRegister.setOnClickListener(new RecoverOnClickListener());

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// Register user
	public class RegisterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			progress.setMessage("Registering Device... Please Wait");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			
			// Copied into activity fields so the background task can read them later.
			username = name.getText().toString();
			phoneNumber = phone.getText().toString();

			// Input made only of whitespace counts as empty, e.g. "  " trims to length 0, so a
			// toast is shown instead of a request.
			if (username.trim().length() > 0 && phoneNumber.trim().length() > 0) {
				progress.show();
				new ProcessRegistry().execute();
			} else {
				Toast.makeText(RegisterActivity.this, "Please fill all the fields" , Toast.LENGTH_LONG).show();
			}

		}

	}

	// recover lost user id
	public class RecoverOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			progress.setMessage("Recovering Access... Please Wait");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			
			phoneNumber = phone.getText().toString();
			
			if (phoneNumber.trim().length() > 0) {
				progress.show();
				new processRecovery().execute();
			} else {
				Toast.makeText(RegisterActivity.this, "Please fill the phone number you previously registered with" , Toast.LENGTH_LONG).show();	
			}

		}

	}

	
	// Register user after button click
	
	public class ProcessRegistry extends AsyncTask <Void, Object, Boolean>{

		String xml;

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Runs off the main thread; a null reply is treated in onPostExecute as a connection
			// error.
			xml = DataAcquisition.registerDevice(username, phoneNumber, RegisterActivity.this);
			// The dialog is dismissed before the reply is handled, so a parse error or toast
			// appears with no spinner.
			progress.cancel(); //dismiss the dialog immediately
			// The return value is not used; onPostExecute reads the xml field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (xml != null) {
				try {
					// The reply string is wrapped in a stream for the parser; this code then reads
					// the keys "severity", "key" and "message".
					HashMap<String, String> keyMap = XmlParser.parseForApiKey(IOUtils.toInputStream(this.xml)); // Parse the response
					
					// A reply with no severity gets a generic toast, and any severity other than
					// "success" shows the server's message.
					if (keyMap.containsKey("severity")) {

						if (keyMap.get("severity").equals("success")) {
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit(); // Store api key to local preferences
							String key = keyMap.get("key");
							// Overwrites any key already stored under "api-key".
							editor.putString("api-key", key);
							editor.commit();
	
							Intent i = new Intent(RegisterActivity.this, SplashScreenActivity.class);
							startActivity(i);
							// Finishing removes registration from the back stack, so the back key
							// does not return here.
							finish();
							
						} else {
							Toast.makeText(RegisterActivity.this, keyMap.get("message"), Toast.LENGTH_LONG).show(); //error
						}
					} else {
						Toast.makeText(RegisterActivity.this, "Unidentified Severity Token", Toast.LENGTH_LONG).show();
					}
					
				} catch (XmlPullParserException | IOException e) {
					// Parser and stream errors both end in this toast; the user stays on the form
					// and can try again.
					Toast.makeText(RegisterActivity.this, "Registration Error: Parse Failed", Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(RegisterActivity.this, "Connection Error" , Toast.LENGTH_LONG).show();	
			}
			
		}

	}
	
	public class processRecovery extends AsyncTask <Void, Object, Boolean>{

		String xml;

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Recovery sends only the phone number; the name field is not read.
			xml = DataAcquisition.recoverKey(phoneNumber, RegisterActivity.this);
			progress.cancel(); //dismiss the dialog immediately
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (xml != null) {
				try {
					HashMap<String, String> messageMap = XmlParser.parseForApiKey(IOUtils.toInputStream(this.xml)); // Parse the response
					
					// Unlike registration, a reply with no severity shows no message at all.
					if (messageMap.containsKey("severity")) {

						if (messageMap.get("severity").equals("success")) { //recovery worked, key exists, existing user
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit(); //store the recovered key to local preferences
							String key = messageMap.get("key");
							editor.putString("api-key", key);
							editor.commit();
	
							Intent i = new Intent(RegisterActivity.this, SplashScreenActivity.class);
							startActivity(i);
							finish();
							
						} else { //error occurred
							// Shows the server's own message text, which may be null if the reply
							// did not include one.
							Toast.makeText(RegisterActivity.this, messageMap.get("message"), Toast.LENGTH_LONG).show();
						}
					}
					
				} catch (XmlPullParserException | IOException e) {
					Toast.makeText(RegisterActivity.this, "Recovery Error: Parse Failed", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "Connection Error" , Toast.LENGTH_LONG).show();
			}
			
		}

	}

}

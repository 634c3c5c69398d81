/*
 * Shows the about text by filling the single text view of the shared activity_text layout from a
 * string resource.
 */
package np.com.rts.nepalfloodalert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/*
 * About page
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text)).setText(R.string.about_text);
	}

}

/*
 * Shows the user's guide by filling the single text view of the shared activity_text layout from a
 * string resource.
 */
package np.com.rts.nepalfloodalert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/*
 * User's guide page
 */
public class UsersGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text)).setText(R.string.users_guide_text);
	}

}

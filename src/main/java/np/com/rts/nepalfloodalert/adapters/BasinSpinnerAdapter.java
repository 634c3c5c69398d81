package np.com.rts.nepalfloodalert.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The basin spinner's adapter: one TextView per basin name.
 */
public class BasinSpinnerAdapter extends ArrayAdapter<String> {

	public BasinSpinnerAdapter(Context context, List<String> basins) {
		super(context, android.R.layout.simple_spinner_item, basins);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

}

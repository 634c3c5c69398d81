/*
 * Binds a list of Station objects to rows of the station layout for a list view. getView inflates
 * or reuses a row, caches the row's child views in a ViewHolder stored in its tag, and fills the
 * row from the station only when the station's containsStatus text equals "true" ignoring case.
 * Other stations get a freshly inflated row that is left as the layout defines it.
 */
package np.com.rts.nepalfloodalert.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import np.com.rts.nepalfloodalert.R;
import np.com.rts.nepalfloodalert.entities.Station;

public class StationsListAdapter extends ArrayAdapter<Station> {

	/**
	 * Kept so getView can reach the layout inflater, the string resources and the color resources.
	 */
	Context context;
	

	public StationsListAdapter(Context context, int resourceId, List<Station> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* view holder class */
	public class ViewHolder {
		/**
		 * Child views of one inflated row, looked up once and reused whenever that row is
		 * recycled.
		 */
		ImageView stripe;
		TextView title;
		TextView waterLevel;
		TextView flow;
		TextView dangerLevel;
		TextView warningLevel;
		TextView status;
		TextView waterLevelTime;
		ImageView statusIcon;
		View lineView;
	}
		
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Station rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated when there is no recycled view, or for a station without status,
		// whose row is left empty. Its holder is stored in the tag so the findViewById lookups run
		// once per inflated row.
		if (convertView == null || !rowItem.getContainsStatus().equalsIgnoreCase("true")) {
			convertView = mInflater.inflate(R.layout.layout_station, null);
			holder = new ViewHolder();
			holder.stripe = (ImageView) convertView.findViewById(R.id.stripe);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.waterLevel = (TextView) convertView.findViewById(R.id.water_level);
			holder.flow = (TextView) convertView.findViewById(R.id.flow);
			holder.dangerLevel = (TextView) convertView.findViewById(R.id.danger_level);
			holder.warningLevel = (TextView) convertView.findViewById(R.id.warning_level);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			holder.lineView = convertView.findViewById(R.id.line_view);
			holder.waterLevelTime = (TextView) convertView.findViewById(R.id.water_level_time);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Station values reach the row only for status stations. The color and big icon ids come
		// from Station.setProperties, which must have run first because unboxing a null id here
		// throws.
		if(rowItem.getContainsStatus().equalsIgnoreCase("true")){
			String waterLevel = context.getString(R.string.water_level)+ ": " +rowItem.getWaterLevel();
			String flow = context.getString(R.string.flow)+ ": " +rowItem.getFlow();
			String dangerLevel = context.getString(R.string.danger_level)+ " is "+ rowItem.getDangerLevel();
			String warningLevel = context.getString(R.string.warning_level)+ " is "+rowItem.getWarningLevel();
			String status = rowItem.getStatusText();
			// The divider, danger level, warning level and time views are hidden on every filled
			// row. The danger and warning texts are still set below, so making those views visible
			// would show current values.
			holder.lineView.setVisibility(View.GONE);
			holder.dangerLevel.setVisibility(View.GONE);
			holder.warningLevel.setVisibility(View.GONE);
			holder.waterLevelTime.setVisibility(View.GONE);
			holder.statusIcon.setBackgroundColor(Color.TRANSPARENT);
			holder.statusIcon.setImageResource(rowItem.getIconBigResourceId());
			holder.stripe.setImageResource(rowItem.getColorResourceId());
			// The color resource id is resolved to a color value here, while the stripe above
			// takes the same id as an image resource.
			holder.waterLevel.setTextColor(context.getResources().getColor(rowItem.getColorResourceId()));
			holder.title.setText(rowItem.getStationName());
			holder.waterLevel.setText(waterLevel);
			holder.flow.setText(flow);
			holder.dangerLevel.setText(dangerLevel);
			holder.warningLevel.setText(warningLevel);
			holder.status.setText(status);
		}
		return convertView;
	}
	


}

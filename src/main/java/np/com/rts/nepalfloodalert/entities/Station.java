/*
 * Holds one station's readings and descriptive values, mostly as text, together with the color and
 * icon resource ids used to draw it. setProperties derives those ids from the trend text and falls
 * back to the water level when the trend is not recognised. The object is Parcelable:
 * writeToParcel writes every field in a fixed order, and the CREATOR reads them back in that order
 * into the full constructor, so the two lists must change together.
 */
package np.com.rts.nepalfloodalert.entities;

import android.os.Parcel;
import android.os.Parcelable;

import np.com.rts.nepalfloodalert.R;

public class Station implements Parcelable {
	/**
	 * The id and the three resource ids are boxed and may be null. writeToParcel unboxes them with
	 * writeInt, so all four must be set before the station is written to a Parcel; setProperties
	 * is one way to set the resource ids.
	 */
	private Integer id = null;
	private String stationName = "";
	private String basin = "";
	private String indexNo = "";
	/**
	 * Latitude and longitude default to null rather than empty text, unlike the other string
	 * fields; Parcel.writeString and readString carry null through unchanged.
	 */
	private String latitude = null;
	private String longitude = null;
	private String dangerLevel = "";
	private String warningLevel = "";
	private String waterLevel = "";
	private String flow = "";
	private String trend = "";
	private Integer iconResourceId = null;
	private Integer colorResourceId = null;
	private String statusText = "";
	private String altitude = "";
	private String waterLevelTime = "";
	/**
	 * Flags are kept as text. StationsListAdapter fills a row only when containsStatus equals
	 * "true" ignoring case, so a station with the default value gets a row left as the layout
	 * defines it.
	 */
	private String alarm = "false";
	private String containsStatus = "false";
	private Integer iconBigResourceId = null;
	private String graphUpdateDate = "";

	public Station() {
	}

	/**
	 * The parameter order here is the order in which readFromParcel passes values, and that order
	 * in turn follows the write order in writeToParcel.
	 */
	public Station(Integer id, String stationName, String basin,
			String indexNo, String latitude, String longitude, 
			String dangerLevel, String warningLevel, String waterLevel, 
			String flow, String trend, Integer iconResourceId, 
			Integer colorResourceId, String statusText, String altitude, 
			String waterLevelTime,String alarm, String containsStatus, 
			Integer iconBigResourceId, String graphUpdateDate) {
		super();
		this.id = id;
		this.stationName = stationName;
		this.basin = basin;
		this.indexNo = indexNo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.dangerLevel = dangerLevel;
		this.warningLevel = warningLevel;
		this.waterLevel = waterLevel;
		this.flow = flow;
		this.trend = trend;
		this.iconResourceId = iconResourceId;
		this.colorResourceId = colorResourceId;
		this.statusText = statusText;
		this.altitude = altitude;
		this.waterLevelTime = waterLevelTime;
		this.alarm = alarm;
		this.containsStatus = containsStatus;
		this.iconBigResourceId = iconBigResourceId;
		this.graphUpdateDate = graphUpdateDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getWarningLevel() {
		return warningLevel;
	}

	public void setWarningLevel(String warningLevel) {
		this.warningLevel = warningLevel;
	}

	public String getBasin() {
		return basin;
	}

	public void setBasin(String basin) {
		this.basin = basin;
	}

	public String getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(String indexNo) {
		this.indexNo = indexNo;
	}

	public String getDangerLevel() {
		return dangerLevel;
	}

	public void setDangerLevel(String dangerLevel) {
		this.dangerLevel = dangerLevel;
	}

	public String getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(String waterLevel) {
		this.waterLevel = waterLevel;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getTrend() {
		return trend;
	}

	public void setTrend(String trend) {
		this.trend = trend;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getWaterLevelTime() {
		return waterLevelTime;
	}

	public void setWaterLevelTime(String waterLevelTime) {
		this.waterLevelTime = waterLevelTime;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getContainsStatus() {
		return containsStatus;
	}

	public void setContainsStatus(String containsStatus) {
		this.containsStatus = containsStatus;
	}

	public Integer getIconResourceId() {
		return iconResourceId;
	}

	public Integer getIconBigResourceId() {
		return iconBigResourceId;
	}

	public Integer getColorResourceId() {
		return colorResourceId;
	}
	
	public String getGraphUpdateDate() {
		return graphUpdateDate;
	}

	public void setGraphUpdateDate(String graphUpdateDate) {
		this.graphUpdateDate = graphUpdateDate;
	}

	/**
	 * Returns only the station name, so wherever the object is rendered as plain text the name is
	 * what appears.
	 */
	public String toString() {
		return stationName;
	}

	/**
	 * The trend is matched ignoring case: the danger prefix picks red, the warning prefix picks
	 * orange and a bare word picks green, while rising, falling or steady picks the icon shape.
	 * For example, "Warning_Rising" gives Orange with rising_orange and rising_orange_big. Any
	 * other trend, including empty text, falls to the water level check.
	 */
	public void setProperties() {
		if (this.trend.equalsIgnoreCase("danger_steady")) {
			this.colorResourceId = R.color.Red;
			this.iconResourceId = R.drawable.steady_red;
			this.iconBigResourceId = R.drawable.steady_red_big;
		} else if (this.trend.equalsIgnoreCase("danger_falling")) {
			this.colorResourceId = R.color.Red;
			this.iconResourceId = R.drawable.falling_red;
			this.iconBigResourceId = R.drawable.falling_red_big;
		} else if (this.trend.equalsIgnoreCase("danger_rising")) {
			this.colorResourceId = R.color.Red;
			this.iconResourceId = R.drawable.rising_red;
			this.iconBigResourceId = R.drawable.rising_red_big;
		} else if (this.trend.equalsIgnoreCase("warning_steady")) {
			this.colorResourceId = R.color.Orange;
			this.iconResourceId = R.drawable.steady_orange;
			this.iconBigResourceId = R.drawable.steady_orange_big;
		} else if (this.trend.equalsIgnoreCase("warning_falling")) {
			this.colorResourceId = R.color.Orange;
			this.iconResourceId = R.drawable.falling_orange;
			this.iconBigResourceId = R.drawable.falling_orange_big;
		} else if (this.trend.equalsIgnoreCase("warning_rising")) {
			this.colorResourceId = R.color.Orange;
			this.iconResourceId = R.drawable.rising_orange;
			this.iconBigResourceId = R.drawable.rising_orange_big;
		} else if (this.trend.equalsIgnoreCase("steady")) {
			this.colorResourceId = R.color.Green;
			this.iconResourceId = R.drawable.steady_green;
			this.iconBigResourceId = R.drawable.steady_green_big;
		} else if (this.trend.equalsIgnoreCase("falling")) {
			this.colorResourceId = R.color.Green;
			this.iconResourceId = R.drawable.falling_green;
			this.iconBigResourceId = R.drawable.falling_green_big;
		} else if (this.trend.equalsIgnoreCase("rising")) {
			this.colorResourceId = R.color.Green;
			this.iconResourceId = R.drawable.rising_green;
			this.iconBigResourceId = R.drawable.rising_green_big;
		} else {
			// A water level matching "Unknown" ignoring case gets the dark gray dead-state icons;
			// any other value, including empty text, gets the custom dark gray unknown-state
			// icons.
			if (this.waterLevel.equalsIgnoreCase("Unknown")) {
				this.colorResourceId = R.color.DarkGray;
				this.iconResourceId = R.drawable.dead_state;
				this.iconBigResourceId = R.drawable.dead_state_big;
			} else {
				this.colorResourceId = R.color.DarkGrayCustom;
				this.iconResourceId = R.drawable.unknown_state;
				this.iconBigResourceId = R.drawable.unknown_state_big;
			}
		}
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is the wire format. readFromParcel reads the same fields in the same
		// sequence with matching readInt or readString calls, and a field added, removed or moved
		// in one method but not the other shifts every later value.
		out.writeInt(id);
		out.writeString(stationName);
		out.writeString(basin);
		out.writeString(indexNo);
		out.writeString(latitude);
		out.writeString(longitude);
		out.writeString(dangerLevel);
		out.writeString(warningLevel);
		out.writeString(waterLevel);
		out.writeString(flow);
		out.writeString(trend);
		out.writeInt(iconResourceId);
		out.writeInt(colorResourceId);
		out.writeString(statusText);
		out.writeString(altitude);
		out.writeString(waterLevelTime);
		out.writeString(alarm);
		out.writeString(containsStatus);
		out.writeInt(iconBigResourceId);
		out.writeString(graphUpdateDate);
	}

	/**
	 * Lets the platform rebuild a Station, or an array of them, from a Parcel produced by
	 * writeToParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Station createFromParcel(Parcel in) {
			return Station.readFromParcel(in);
		}

		public Station[] newArray(int size) {
			return new Station[size];
		}
	};

	private static Station readFromParcel(Parcel in) {
		// readInt returns an int that is boxed into a non-null Integer, so a station read back
		// always has its id and resource ids set.
		Integer id = in.readInt();
		String stationName = in.readString();
		String basin = in.readString();
		String indexNo = in.readString();
		String latitude = in.readString();
		String longitude = in.readString();
		String dangerLevel = in.readString();
		String warningLevel = in.readString();
		String waterLevel = in.readString();
		String flow = in.readString();
		String trend = in.readString();
		Integer iconResourceId = in.readInt();
		Integer colorResourceId = in.readInt();
		String statusText = in.readString();
		String altitude = in.readString();
		String waterLevelTime = in.readString();
		String alarm = in.readString();
		String containsStatus = in.readString();
		Integer iconBigResourceId = in.readInt();
		String graphUpdateDate = in.readString();
		
		// The constructor stores each value as given without calling setProperties, so the
		// resource ids are the ones that were written rather than ones recomputed from the trend.
		return new Station(id, stationName, basin, indexNo,
			latitude, longitude, dangerLevel, warningLevel, waterLevel, flow, trend,
			iconResourceId, colorResourceId, statusText, altitude, waterLevelTime,
			alarm, containsStatus, iconBigResourceId, graphUpdateDate);
	}
}

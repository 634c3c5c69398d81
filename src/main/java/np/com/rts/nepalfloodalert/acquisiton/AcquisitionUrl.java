/*
 * Builds the query-string URLs the app sends to its server, one per request type: registration,
 * key recovery, station info, station status and per-station data. Each URL starts with
 * getBaseUrl, adds a c= command and the device ID from getUID, and most add a latitude/longitude
 * pair from the last known location. The station calls also add the stored api-key preference.
 * Each getLatitude and getLongitude call queries LocationManager again, so a URL that carries
 * coordinates does two separate location lookups.
 */
package np.com.rts.nepalfloodalert.acquisiton;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class AcquisitionUrl {

    private static LocationManager locationManager;

    /**
     * Reads the Settings.Secure ANDROID_ID; every URL builder below sends this value in its imei
     * parameter.
     */
    public static String getUID(Context context){

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns null when no api-key has been stored, and string concatenation then writes the text
     * "null" into the key parameter.
     */
    public static String getApiKey(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("api-key", null);
    }

    /**
     * Asks only for low accuracy and low power, and uses the provider's cached last fix without
     * requesting a new one. The result is null when no fix is cached or when any exception is
     * thrown, for example a null provider or a missing location permission.
     */
    private static Location getCurrentLocation(Context context){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location myLoc = null;
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // With enabledOnly set to true, only enabled providers are considered, so this can
            // return null when all are off.
            String provider = locationManager.getBestProvider(criteria, true);

            myLoc = locationManager.getLastKnownLocation(provider);

        } catch (Exception e) {
            // no location available; callers fall back to a placeholder
        }

        return myLoc;
    }

    public static String getLatitude(Context context){
        Location loc = getCurrentLocation(context);
        // Without a fix the literal "-00.01" is returned; otherwise the double is turned into text
        // by concatenation, so 27.7 gives "27.7".
        return loc == null ? "-00.01" : "" + loc.getLatitude();
    }

    public static String getLongitude(Context context){
        Location loc = getCurrentLocation(context);
        return  loc == null ? "-00.01" : "" + loc.getLongitude();
    }

    /**
     * The server's address: the system property mbapi.url, read on each use, else the app's server.
     */
    private static String getBaseUrl() {
        return System.getProperty("mbapi.url", "https://hydrology.gov.np/mb-api/");
    }

    public static String getRegistrationUrl(String user, String phone, Context context) {

        // Only user is URL-encoded, so "a b" becomes "a+b", while phone is appended exactly as
        // given.
        return getBaseUrl() + "?c=registration&imei=" + getUID(context) + "&lat=" + getLatitude(context) + "&long=" + getLongitude(context) + "&user=" + URLEncoder.encode(user) + "&phone=" + phone;
    }

    public static String getRecoveryUrl(String phone, Context context) {
        return getBaseUrl() + "?c=recover-key&phone="+phone+"&imei="+getUID(context);
    }

    public static String getStationInfoUrl(Context context){
        return getBaseUrl() + "?c=station-info&imei=" + getUID(context) +
                "&lat=" + getLatitude(context) + "&long=" + getLongitude(context) + "&key=" + getApiKey(context);
    }

    public static String getStationStatusUrl(Context context){
        return getBaseUrl() + "?c=station-status&imei=" + getUID(context) +
                "&lat=" + getLatitude(context) + "&long=" + getLongitude(context) + "&key=" + getApiKey(context);
    }

    /**
     * The id is placed between imei and lat and is appended without encoding.
     */
    public static String getStationDataUrl(String id, Context context){
        return getBaseUrl() + "?c=station-data&imei=" + getUID(context) +
                "&id=" + id + "&lat=" + getLatitude(context) + "&long=" + getLongitude(context) + "&key=" + getApiKey(context);
    }

}

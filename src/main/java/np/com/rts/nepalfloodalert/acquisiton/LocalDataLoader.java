/*
 * Reads the station XML that DataAcquisition caches in the app's private files and passes it to
 * the same XmlParser methods, so stations can be shown without the network. The has…InCache checks
 * only test whether the cache files can be opened; DataAcquisition's graph fallback calls
 * hasGraphDataInCache before loadGraphDataFromCache. loadDataFromCache needs both the info and
 * status files and parses them in that order. getLastModifiedDate exposes a cache file's timestamp
 * as a Calendar.
 */
package np.com.rts.nepalfloodalert.acquisiton;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import np.com.rts.nepalfloodalert.MainActivity;

import org.xmlpull.v1.XmlPullParserException;

public class LocalDataLoader {

    /**
     * True only if both files open; when the info file is missing, the status file is never tried.
     */
    public static boolean hasDataInCache(Context context){
        boolean result = true;
        try{
            InputStream in = context.openFileInput(MainActivity.CACHE_STATION_INFO_NAME);
            in.close();
            in = context.openFileInput(MainActivity.CACHE_STATION_STATUS_NAME);
            in.close();
        }catch (IOException ex){
            result = false;
        }
        return result;
    }

    public static boolean hasGraphDataInCache(Context context, String id){
        boolean result = true;
        try{
            InputStream in = context.openFileInput(MainActivity.CACHE_STATION_DATA_NAME + id);
            in.close();
        }catch (IOException ex){
            result = false;
        }
        return result;
    }

    /**
     * Info is parsed before status, and a failure on the info file skips the status file. Each
     * kind of failure shows its own long toast, so this must run on a thread with a Looper, such
     * as the UI thread.
     */
    public static boolean loadDataFromCache(Context context){

        boolean isLoaded = true;

        try {
            InputStream inputStream = context.openFileInput(MainActivity.CACHE_STATION_INFO_NAME);
            XmlParser.parseForStationInfo(inputStream);

            inputStream = context.openFileInput(MainActivity.CACHE_STATION_STATUS_NAME);
            XmlParser.parseForStationStatus(inputStream);

        } catch (FileNotFoundException ex) {
            isLoaded = false;
            Toast.makeText(context, "Cache not found", Toast.LENGTH_LONG).show();
        } catch (IOException ex){
            isLoaded = false;
            Toast.makeText(context, "Unable to perform cache read", Toast.LENGTH_LONG).show();
        } catch (XmlPullParserException ex){
            isLoaded = false;
            Toast.makeText(context, "Unable to parse cache", Toast.LENGTH_LONG).show();
        }

        return isLoaded;
    }

    /**
     * Unlike loadDataFromCache, it shows no toast. A non-numeric id throws NumberFormatException,
     * which none of these catches handle.
     */
    public static boolean loadGraphDataFromCache(Context context, String id){

        boolean isLoaded = false;

        try {

            InputStream inputStream = context.openFileInput(MainActivity.CACHE_STATION_DATA_NAME + id);
            XmlParser.parseForStationGraphData(inputStream, Integer.parseInt(id));

            isLoaded = true;
        } catch (FileNotFoundException ex) {
            isLoaded = false;
        } catch (IOException ex){
            isLoaded = false;
        } catch (XmlPullParserException ex){
            isLoaded = false;
        }

        return isLoaded;
    }

    public static Calendar getLastModifiedDate(Context context, String fileName){

        File file = new File(context.getFilesDir(), fileName);
        // File.lastModified returns 0 for a missing file, so a missing cache gives time 0, the
        // Unix epoch, shown in the default time zone.
        Date lastModifiedDate = new Date(file.lastModified());

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastModifiedDate);

        return cal;
    }
}

/*
 * Performs the app's HTTP POST calls to the server. Each method builds a URL with AcquisitionUrl,
 * sends it through a new DefaultHttpClient and reads the whole response body as a string. Station
 * info, station status and per-station graph data are written to a cache file and then parsed by
 * XmlParser. Registration and key recovery instead return the raw response text, or null. All
 * requests share one static HttpPost and one static parameter set, and the synchronous methods
 * relax StrictMode so they can run on the calling thread. Graph data is fetched in an AsyncTask
 * that broadcasts an update intent when the fetch succeeds, or when the cache fallback succeeds.
 */
package np.com.rts.nepalfloodalert.acquisiton;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import np.com.rts.nepalfloodalert.MainActivity;
import np.com.rts.nepalfloodalert.StationDetailsActivity;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class DataAcquisition {

    /**
     * A single request object is reused by every method, each of which overwrites its URI just
     * before executing it.
     */
    private static HttpPost httpPost = new HttpPost();

    private static HttpResponse httpResponse;
    private static DefaultHttpClient httpClient;
    /**
     * Timeouts are applied to this shared parameter set again before each request, and each new
     * client is built from it.
     */
    private static HttpParams httpParameters = new BasicHttpParams();

    /**
     * Both timeouts are in milliseconds: 3000 to establish a connection and 5000 of socket
     * inactivity while reading.
     */
    private static int timeoutConnection = 3000;
    private static int timeoutSocket = 5000;

    /**
     * Returns true unless one of the caught checked exceptions occurs; runtime exceptions from
     * parsing are not caught and propagate. The response is cached under CACHE_STATION_INFO_NAME
     * before it is parsed, so LocalDataLoader.loadDataFromCache can later parse the same text
     * offline.
     */
    public static boolean loadStationInfo(Context context) {

        boolean isLoaded = true;
        // permitAll stops StrictMode from rejecting network I/O on this thread, so the request can
        // run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            httpPost.setURI( new URI (AcquisitionUrl.getStationInfoUrl(context)) );
            httpClient = new DefaultHttpClient(httpParameters);
            httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            String xmlData = EntityUtils.toString(httpEntity);

            // A failed cache write is swallowed, so the fresh response is still parsed.
            try {
                XmlParser.writeToFile(context, MainActivity.CACHE_STATION_INFO_NAME, xmlData);
            } catch(Exception ex){
            }

            if(xmlData != null){
                // IOUtils.toInputStream(String) encodes the text with the platform default charset
                // before XmlParser reads it.
                InputStream inputStream = IOUtils.toInputStream(xmlData);
                XmlParser.parseForStationInfo(inputStream);
            }


        } catch (UnsupportedEncodingException e) {
            // Each caught failure (bad URI, protocol or network error, XML parse error) only sets
            // the result to false; nothing is logged or rethrown.
            isLoaded = false;
        } catch (ClientProtocolException e) {
            isLoaded = false;
        } catch (IOException ex) {
            isLoaded = false;
        } catch (URISyntaxException ex) {
            isLoaded = false;
        } catch (XmlPullParserException ex) {
            isLoaded = false;
        }

        return isLoaded;
    }

    /**
     * Follows the same steps as loadStationInfo, but uses the status command, caches under
     * CACHE_STATION_STATUS_NAME and parses with parseForStationStatus.
     */
    public static boolean loadStationStatus(Context context) {

        boolean isLoaded = true;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            String urlPath = AcquisitionUrl.getStationStatusUrl(context);
            httpPost.setURI( new URI (urlPath) );
            httpClient = new DefaultHttpClient(httpParameters);
            httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            String xmlData = EntityUtils.toString(httpEntity);

            try {
                XmlParser.writeToFile(context, MainActivity.CACHE_STATION_STATUS_NAME, xmlData);
            } catch(Exception ex){
            }

            if(xmlData != null){
                InputStream inputStream = IOUtils.toInputStream(xmlData);
                XmlParser.parseForStationStatus(inputStream);
            }

        } catch (UnsupportedEncodingException e) {
            isLoaded = false;
        } catch (ClientProtocolException e) {
            isLoaded = false;
        } catch (IOException ex) {
            isLoaded = false;
        } catch (URISyntaxException ex) {
            isLoaded = false;
        } catch (XmlPullParserException ex) {
            isLoaded = false;
        }

        return isLoaded;
    }

    /**
     * Returns at once; the outcome is reported only by the broadcast and by the progress dialog
     * being dismissed in onPostExecute.
     */
    public static void loadStationGraphData(String id, Context context) {

        new GetData(id, context).execute();
    }

    /**
     * Runs the station-data request on a background thread, which is why it does not change
     * StrictMode like the synchronous methods do.
     */
    private static class GetData extends AsyncTask<Void, Boolean, Boolean>{

        String id;
        Context context;

        GetData(String id, Context context){
            this.id = id;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                String urlPath = AcquisitionUrl.getStationDataUrl(id, context);
                httpPost.setURI( new URI (urlPath) );
                httpClient = new DefaultHttpClient(httpParameters);
                httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                String xmlData = EntityUtils.toString(httpEntity);

                try {
                    // The cache name is CACHE_STATION_DATA_NAME with the id appended, the same
                    // name LocalDataLoader looks up for that station.
                    XmlParser.writeToFile(context, MainActivity.CACHE_STATION_DATA_NAME + id, xmlData);
                } catch(Exception ex){
                }

                if(xmlData != null){
                    InputStream inputStream = IOUtils.toInputStream(xmlData);
                    // A non-numeric id throws NumberFormatException here; it is not among the
                    // caught exceptions, so it propagates out of doInBackground.
                    XmlParser.parseForStationGraphData(inputStream, Integer.parseInt(id));
                }


            } catch (UnsupportedEncodingException e) {
                return false;
            } catch (ClientProtocolException e) {
                return false;
            } catch (IOException ex) {
                return false;
            } catch (URISyntaxException ex) {
                return false;
            } catch (XmlPullParserException ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The same action is broadcast on a network success or after cached data loads; when
            // both fail, nothing is sent.
            Intent intent = new Intent("np.com.rts.hydrology.ews.update");
            if(result){
                context.getApplicationContext().sendBroadcast(intent);
            } else {
                //fall back to cached graph data if there is any
                if(LocalDataLoader.hasGraphDataInCache(context, id)){
                    if(LocalDataLoader.loadGraphDataFromCache(context, id)){
                        context.getApplicationContext().sendBroadcast(intent);
                    }
                }
            }
            // The dialog is cancelled in every outcome, so StationDetailsActivity.progress must
            // already be set when loadStationGraphData is called.
            StationDetailsActivity.progress.cancel();
        }
    }

    /**
     * Returns the server's raw response body, or null if the URI is invalid or the request fails;
     * the caller must interpret the text.
     */
    public static String registerDevice(String user, String mobile, Context context){

        String ack = null;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            String urlPath = AcquisitionUrl.getRegistrationUrl(user, mobile, context);

            httpPost.setURI( new URI (urlPath) );
            httpClient = new DefaultHttpClient(httpParameters);
            httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            ack = EntityUtils.toString(httpEntity);

        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException ex) {
        } catch (URISyntaxException ex) {
        }

        return ack;

    }

    /**
     * Sends only the phone and the device ID, with no location or key, and returns the raw body or
     * null as registerDevice does.
     */
    public static String recoverKey(String mobile, Context context){

        String ack = null;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            String urlPath = AcquisitionUrl.getRecoveryUrl(mobile, context);

            httpPost.setURI( new URI (urlPath) );
            httpClient = new DefaultHttpClient(httpParameters);
            httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            ack = EntityUtils.toString(httpEntity);

        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException ex) {
        } catch (URISyntaxException ex) {
        }

        return ack;

    }
}

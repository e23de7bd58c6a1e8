/*
 * Sends a JSON object as a POST body to the configured API and hands the reply to the caller's
 * response handler. The short overload uses Config.DefaultAlertType for the offline notice. The
 * long overload checks connectivity, prefixes the URL with Config.getApiUrl, adds the package name
 * to the params, configures the client and posts the body as UTF-8 JSON. The call is asynchronous,
 * so results arrive only through the handler.
 */
package sk.talberel.photo.editor.comunication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.photo.editor.R;
import sk.talberel.photo.editor.helpers.AndroidApp;
import sk.talberel.photo.editor.helpers.Config;

public class ApiClient {

    private static final String TAG = "API";

    private static final int TIMEOUT = 30000;

    public static void post(String url, JSONObject params, AsyncHttpResponseHandler handler){
        post(url,params,handler, Config.DefaultAlertType);
    }

    public static void post(String url, JSONObject params, AsyncHttpResponseHandler handler, Alert.AlertType alertType){

        Context context =AndroidApp.getAppContext();
        // With no network reported, an alert is shown, but the request is still sent afterwards.
        if(!isNetworkAvailable()){
            new Alert().setType(alertType)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.internet_connection_problem).Show();
        }

        // The url argument is a path relative to the API base returned by Config.getApiUrl.
        url = Config.getApiUrl()+url;

        try {
            // Mutates the caller's JSONObject: the package name is stored under "app", replacing
            // any earlier value for that key.
            params.put("app" ,AndroidApp.getAppContext().getPackageName());
        } catch (JSONException e) {
            Log.e(TAG, "error in add token");
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // The socket factory is installed only outside development and with SSL on; given the
        // Config values, both conditions hold.
        if(!Config.DEVELOPMENT && Config.SSL){
            try {
                // Certificates and host names are checked against the system trust store
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                client.setSSLSocketFactory(sf);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // TIMEOUT is in milliseconds, so 30000 means 30 seconds.
        client.setTimeout(TIMEOUT);
        ByteArrayEntity entity = null;
        try {
            // If UTF-8 encoding failed, the request would never be sent and the handler would get
            // no callback.
            entity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
            client.post(context, url, entity, "application/json", handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports only whether an active network exists, not whether it is actually connected; any
     * error, such as a null context, yields false.
     */
    public static boolean isNetworkAvailable(){
        try {
            Context context = AndroidApp.getAppContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        }catch (Throwable e){
            Log.e(TAG, "error in isNetworkAvailable");
            return false;
        }
    }
}

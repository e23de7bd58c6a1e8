/*
 * Turns raw HTTP callbacks into a parsed server envelope and routes it. The bytes become a String,
 * then a JSONObject, whose status field decides between requestSuccess and requestError.
 * Subclasses override those two hooks, which are empty here. Malformed bodies, missing fields and
 * unknown status values all end in onFailure(int, String), which HTTP failures also reach. That
 * method logs and shows an alert of the type chosen in the constructor.
 */
package sk.talberel.photo.editor.comunication;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.photo.editor.R;
import sk.talberel.photo.editor.helpers.AndroidApp;
import sk.talberel.photo.editor.helpers.Config;
import sk.talberel.photo.editor.helpers.Helper;

public class ApiResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "API";
    /**
     * Controls how failures are displayed; the no-argument constructor takes
     * Config.DefaultAlertType.
     */
    private final Alert.AlertType alertType;

    public ApiResponseHandler(){
        this.alertType = Config.DefaultAlertType;
    }

    public ApiResponseHandler(Alert.AlertType alertType){
        this.alertType = alertType;
    }

    @Override
    public void onStart() {
        Log.v(TAG, "Http Request Started");
    }

    @Override
    public void onFinish() {
        Log.v(TAG, "Http Request Finished");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // new String uses the platform default charset; anything thrown further down,
            // including from requestSuccess or requestError, is caught here and only logged.
            onSuccess(new String(responseBody));
        } catch (Throwable ex) {
            Log.e(TAG, "onSuccess");
        }
    }

    public void onSuccess(String response) {
        try {
            onSuccess(new JSONObject(response));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, response);
            // A 200 reply that is not valid JSON is reported as a failure with status 200.
            onFailure(200, Helper.getString(R.string.error_server_communication_error));
        }
    }

    public void onSuccess(JSONObject result) {
        try {
            // All four fields are required: if any is missing, or data is not an object, a
            // JSONException is thrown and the reply counts as failed even when status is ok.
            String status = result.getString("status");
            JSONObject data = result.getJSONObject("data");
            String message = result.getString("message");
            String status_code = result.getString("status_code");

            // Status is compared case-insensitively, so "OK" and "Ok" both route to
            // requestSuccess.
            if (status.toLowerCase().equals("ok")) {
                requestSuccess(status_code, message, data);
            } else if (status.toLowerCase().equals("error")) {
                requestError(status_code, message, data);
            } else {
                onFailure(200, Helper.getString(R.string.error_server_communication_error));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            onFailure(200, Helper.getString(R.string.error_server_communication_error));
        }
    }

    /**
     * Empty hook for subclasses; receives the server's status_code, message and data object.
     */
    public void requestSuccess(String status_code, String message, JSONObject data) {

    }
    public void requestError(String status_code, String message, JSONObject data) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // With no body there is nothing from the server to pass on, so the generic
            // communication-error string is used instead.
            if (responseBody == null) {
                onFailure(statusCode, AndroidApp.getAppContext().getString(R.string.error_server_communication_error));
            } else {
                String response = new String(responseBody);
                onFailure(statusCode, response);
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onFailure");
        }
    }

    /**
     * The result text is only logged; the alert always shows the generic communication error,
     * never the server's text, and errors while showing it are swallowed.
     */
    public void onFailure(int statusCode, String result) {
        Log.e(TAG, "statusCode " + statusCode);
        Log.e(TAG, result);
        try {
            Alert alert = new Alert()
                    .setType(this.alertType)
                    .setMessage(R.string.error_server_communication_error);

            alert.Show();
        } catch (Throwable ignored) {
        }
    }
}

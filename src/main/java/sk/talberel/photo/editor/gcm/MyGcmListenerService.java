/*
 * Receives push messages and turns each one into a system notification. onMessageReceived reads
 * type, message and a JSON string data from the bundle, then hands them to sendNotification. Type
 * 1 builds a notification that opens the data's url, titled from data. Any other type opens
 * MainActivity with the title and message as extras. A large icon may come inline as base64 or be
 * downloaded from a URL in a background task, and then posting waits until the download ends. A
 * failure while building the notification is swallowed and nothing is posted, but a failure only
 * in the icon step still posts it without the icon.
 */
package sk.talberel.photo.editor.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

import sk.talberel.photo.editor.MainActivity;
import sk.talberel.photo.editor.R;
import sk.talberel.photo.editor.helpers.AndroidApp;
import sk.talberel.photo.editor.helpers.Constants;
import sk.talberel.photo.editor.helpers.Helper;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Data: " + data);

        // type stays 0 when the key is missing or not a number, which leads to the MainActivity
        // branch.
        int type = 0;
        try{
            type = Integer.parseInt(data.getString("type"));
        }catch (Throwable e){
        }

        String message = data.getString("message");
        Log.d(TAG, "From: " + data.getString("type"));
        // data is expected to hold a JSON object as text; if it is missing or malformed,
        // sendNotification fails at parsing and no notification appears.
        String message_data = data.getString("data");

        Log.d(TAG, "Message: " + message);

        sendNotification(type, message, message_data);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(int type, String message, String message_data) {
        try {
            JSONObject data = new JSONObject(message_data);
            String title = AndroidApp.getAppContext().getString(R.string.app_name);
            // Only type 1 reads a title from data; if the title is missing, the app name is kept.
            if(type == 1){
                try {
                    title = data.getString("title");
                }catch (Throwable e){
                }
            }
            PendingIntent pendingIntent;
            if (type != 1) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Constants.TITLE, title);
                intent.putExtra(Constants.MESSAGE, message);
                // FLAG_ONE_SHOT lets this PendingIntent fire only once.
                // A request code of its own keeps each notification's extras.
                pendingIntent = PendingIntent.getActivity(this, new Random().nextInt() /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // For type 1, a missing url key throws here and the whole notification is dropped.
                intent.setData(Uri.parse(data.getString("url")));
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Final because the background task's onPostExecute later adds the icon to this same
            // builder and builds it.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                // The base64 icon wins when both keys are present; it is decoded via
                // Helper.decodeImage on the current thread.
                if (data.has("large_icon_base64")) {
                    notificationBuilder.setLargeIcon(Helper.decodeImage(data.getString("large_icon_base64")));
                }else if(data.has("large_icon_url")){

                    AsyncTask<String,Void,Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                        @Override
                        protected Bitmap doInBackground(String... str) {
                            // Runs off the main thread; any failure, including decodeStream
                            // returning null, leaves thumbImage null.
                            String imageUrl = str[0];
                            Bitmap thumbImage = null;

                            try {
                                URL url = new URL(imageUrl);
                                InputStream input = (InputStream) url.getContent();
                                Bitmap img = BitmapFactory.decodeStream(input);
                                input.close();
                                // Scaled to a fixed 128 by 128 pixels without filtering,
                                // regardless of the source aspect ratio.
                                thumbImage = Bitmap.createScaledBitmap(img, 128, 128, false);
                            } catch (Exception e) {
                                try {
                                    // getMessage may return null, and Log.e throws
                                    // NullPointerException on a null message, hence the fallback
                                    // with an empty text.
                                    Log.e("Download image error", e.getMessage());
                                } catch (NullPointerException ne) {
                                    Log.e("Download image error", "");
                                }
                            }
                            return thumbImage;
                        }

                        @Override
                        protected void onPostExecute(Bitmap value) {
                            // A failed download still posts the notification, just without a large
                            // icon.
                            if (value != null) {
                                notificationBuilder.setLargeIcon(value);
                            }

                            Random random = new Random();
                            // IDs are random in 0 to 9999, so notifications usually appear
                            // separately, but two can collide and the later replaces the earlier.
                            notificationManager.notify(random.nextInt(10000), notificationBuilder.build());
                        }
                    };
                    task.execute(data.getString("large_icon_url"));
                    // Returning skips the direct post below; onPostExecute posts instead, so the
                    // notification is not shown twice.
                    return;
                }
            } catch (Throwable ignored) {
            }
            Random random = new Random();
            notificationManager.notify(random.nextInt(10000), notificationBuilder.build());
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Static helpers over the application context: resource strings, the device ANDROID_ID, substring
 * matching against a list, a front-plus-back camera check, Base64 image decoding, a Play services
 * check, and showing a dialog from notification extras. Several of them catch any Throwable and
 * return a fallback instead of failing.
 */
package sk.talberel.photo.editor.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Helper {

    public static String getString(int id) {
        return AndroidApp.getAppContext().getString(id);
    }

    public static String getPhoneID() {
        String androidId;
        try {
            // Any failure here falls back to an empty string.
            androidId = Settings.Secure.getString(AndroidApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Matches by substring, not equality: "abcdef" against {"x","cd"} returns true. An empty list
     * returns false, and an empty entry matches any src.
     */
    public static boolean inArrayContains(String src, String list[]) {
        for (String s : list) {
            if (src.contains(s)) return true;
        }
        return false;
    }

    /**
     * Uses the older Camera API and returns true only when at least one front-facing and one
     * back-facing camera are found.
     */
    @SuppressWarnings("deprecation")
    public static boolean existBackAndFrontCam() {
        int camerasNum, i;
        boolean hasFrontCam = false;
        boolean hasBackCam = false;

        camerasNum = Camera.getNumberOfCameras();

        for (i = 0; i < camerasNum; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) hasFrontCam = true;
            if (Camera.CameraInfo.CAMERA_FACING_BACK == info.facing) hasBackCam = true;
        }

        return (hasBackCam && hasFrontCam);
    }

    public static Bitmap decodeImage(String image_data) {
        // Null or empty input returns null. Malformed Base64 makes Base64.decode throw, which is
        // not caught here, and undecodable image bytes make BitmapFactory return null.
        if (image_data != null && !image_data.equals("")) {
            byte[] imageAsBytes = Base64.decode(image_data, Base64.DEFAULT);
            if (imageAsBytes != null)
                return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }
        return null;
    }

    public static boolean checkPlayServices(Context context) {
        boolean response;
        try {
            int resultCode =
                    GoogleApiAvailability
                            .getInstance()
                            .isGooglePlayServicesAvailable(context);
            // Any status other than SUCCESS, or a thrown error, counts as unavailable.
            response = resultCode == ConnectionResult.SUCCESS;
        } catch (Throwable throwable) {
            response = false;
        }
        return response;
    }

    public static void checkPush(Intent intent, Context context) {
        try {
            String pushTitle = intent.getStringExtra("title");
            String pushMessage = intent.getStringExtra("message");
            // The dialog needs both extras; the OK button has no listener and only dismisses it.
            // Any error while building or showing it is swallowed.
            if (pushTitle != null && pushMessage != null) {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
                dlgBuilder.setMessage(pushMessage)
                        .setTitle(pushTitle)
                        .setPositiveButton("OK", null);
                AlertDialog dlg = dlgBuilder.create();
                dlg.show();
            }
        } catch (Throwable throwable) {
        }
    }
}

/*
 * Runs a camera screen that captures a photo or loads one from the gallery, stamps a logo image in
 * a chosen corner, previews it turned to match the device, and saves it to the public pictures
 * folder or shares it through a chooser or an app-specific send intent. The pagePosition field
 * drives the flow: CAMERA to TAKE on the shutter, TAKE to LOGO once the JPEG callback has run,
 * LOGO to PREVIEW on next, and PREVIEW to SHARE while the share panel is open; most handlers act
 * only on their own page. pictureBytes keeps the full source for saving, while bitmapOrigin is a
 * screen-sized copy and bitmapLogo is that copy with the logo, which rotate() turns by
 * preview_angle for display. take_angle, logo_position and the cached logo bitmap are shared by
 * the preview and by save(), which swaps the first two while it works and flags this in
 * save_process so the sensor's preview branch, the preview tap and the position button leave the
 * preview alone until it is done.
 */
package sk.talberel.photo.editor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.talberel.photo.editor.helpers.AndroidApp;
import sk.talberel.photo.editor.helpers.AppPreferences;
import sk.talberel.photo.editor.helpers.Helper;
import sk.talberel.photo.editor.ui.CameraView;
import sk.talberel.photo.editor.ui.SaveDialog;
import sk.talberel.photo.editor.ui.ShareDialog;
import sk.talberel.photo.editor.ui.SwipeDialog;

/**
 * Also receives accelerometer and orientation events through onSensorChanged; they are registered
 * in onResume and unregistered in onStop, and they drive both the camera icon rotation and the
 * preview turn.
 */
public class MainActivity extends FlavorActivity implements SensorEventListener {

    /**
     * Name of the single cache file that share saves write into under the cache "images" folder,
     * so each share overwrites the previous one.
     */
    private static final String temp_file = "temp.jpg";

    /**
     * Step handed to onRetake and onSave; the run bodies check pagePosition themselves, so running
     * one on the wrong page does nothing.
     */
    protected interface Action {
        void run();
    }

    /**
     * Writes the full-size picture in the background and registers it with the media store; a
     * failed save yields null, addImageGallery then throws, and the catch drops that gallery entry
     * without notice.
     */
    private class SaveImageTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            // saved becomes true only after save(false) writes a file, so repeated save taps on an
            // unchanged picture skip the write.
            if (!saved) {
                try {
                    addImageGallery(save(false));
                } catch (Throwable e) {
                }
            }
            // Moves the page from SAVE back to PREVIEW; the click handler also sets PREVIEW right
            // after starting this task.
            if (pagePosition == PagePosition.SAVE) {
                pagePosition = PagePosition.PREVIEW;
            }
            return null;
        }
    }

    /**
     * One request code serves both the gallery button (picks a picture) and the logo button (picks
     * a logo); onActivityResult tells them apart by pagePosition, not by the code.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * True once the current picture has a full-size copy on disk; a new shot, a logo move, a logo
     * pick and a gallery load set it back to false.
     */
    private boolean saved = false;
    /**
     * Requested together with request code 1 in initActivity; onRequestPermissionsResult handles
     * that code.
     */
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RelativeLayout mLayoutRoot;
    private CameraView cameraView;
    private ImageView photoPreview;
    private ImageView flash;
    private View take;
    private View gallery;
    private ShareDialog shareDialog;
    private SwipeDialog swipeDialog;
    private SaveDialog saveDialog;

    private SensorManager mSensorManager;


    /**
     * Latest accelerometer values; the preview code counts the device as flat when both the x and
     * y components are at most 1 in magnitude, and an orientation event arriving before any
     * accelerometer event throws on null and is dropped by the catch.
     */
    float[] mGravity;
    /**
     * Encoded source image, either the camera JPEG or the raw bytes of a gallery file; save()
     * decodes these at full size, while the preview uses the smaller bitmapOrigin.
     */
    private byte pictureBytes[];
    /**
     * Time in milliseconds of the shot or the gallery load; it names the saved file and fills
     * DATE_TAKEN in the media store.
     */
    private long dateTaken;
    /**
     * Corner of the logo in the coordinates of the unturned bitmapOrigin, not of the turned
     * preview; stored in preferences as 0 to 3 by moveLogo.
     */
    private LOGO_POSITION logo_position = LOGO_POSITION.TL;
    /**
     * Last device angle in degrees from the orientation sensor, in the range above -360 up to 0,
     * or 360 when the device lies flat; the capture callback maps it to take_angle.
     */
    int angle = 90;
    /**
     * Full width of the source picture in pixels; loadLogo caps the logo width at a quarter of it.
     */
    int width_picture;
    /**
     * Device turn at capture time, one of 0, 90, 180 or 270; save() rotates the saved picture by
     * it, loadLogo turns the logo by it, and the preview angle is computed relative to it.
     */
    int take_angle = 0;
    /**
     * Rotation in degrees currently applied to the displayed preview; it may be negative, for
     * example -270, which shows the same as 90.
     */
    int preview_angle = 90;
    /**
     * Screen-sized picture after the camera rotation, without logo; addLogo always draws on a copy
     * so this stays clean for later logo moves.
     */
    private Bitmap bitmapOrigin;
    /**
     * bitmapOrigin with the logo drawn in; rotate() makes turned copies from it, so repeated turns
     * never stack.
     */
    private Bitmap bitmapLogo;
    /**
     * Cache JPEG from the last share save, reused by save(true) until retake, a logo move or a
     * logo pick clears it.
     */
    private File tempFile;


    /**
     * Runs when the camera delivers the JPEG: it decodes a screen-sized copy, turns it upright for
     * display, works out take_angle from the device angle, stamps the logo and switches to the
     * LOGO page.
     */
    Camera.PictureCallback pictureCallbackJpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            // The preview is stopped before any decoding, and the camera is released further down
            // whether or not bytes arrived.
            cameraView.stopPreview();
            if (bytes != null) {
                dateTaken = System.currentTimeMillis();
                saved = false;
                pictureBytes = bytes;
                // The screen height is the bound for the sample size, since the preview only needs
                // to fill the screen.
                int height = getResources().getDisplayMetrics().heightPixels;
                width_picture = cameraView.pictureSize.width;

                // halve the decoded size until it fits the screen height
                int n_scale = 0;
                // Example: a picture height of 3000 on a 1920 pixel screen gives 3000 > 1920 so
                // n_scale becomes 1, then 1500 <= 1920 stops the loop, and the sample size below
                // is 2.
                while (cameraView.pictureSize.height >> n_scale > height)
                    n_scale++;


                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = false;
                // inSampleSize takes the power of two from the loop, so the decoder keeps every
                // second, fourth and so on pixel in each direction.
                o.inSampleSize = 1 << n_scale;
                o.inPurgeable = true;
                bitmapOrigin = BitmapFactory.decodeByteArray(bytes, 0, bytes != null ? bytes.length : 0, o);
                int w = bitmapOrigin.getWidth();
                int h = bitmapOrigin.getHeight();
                Matrix mtx = new Matrix();
                // Camera id 0 always gets a fixed 90 degree turn for the preview; any other id is
                // turned by 90 or 270 depending on the device band below.
                if (CameraView.cameraId == 0) {

                    mtx.postRotate(90);


                    // Adding 360 moves the angle from above -360..0 into above 0..360, or 720 when
                    // flat. Example: angle -270 gives a = 90, the 45..135 band, so take_angle is
                    // 270. A flat device (720), the starting value 90 (450) and exact band edges
                    // such as 135 all fall to the else branch and give 0.
                    int a = angle + 360;
                    if ((a > 45 && a < 135)) {
                        take_angle = 270;
                    } else if ((a > 135 && a < 225)) {
                        take_angle = 180;
                    } else if ((a > 225 && a < 315)) {
                        take_angle = 90;
                    } else {
                        take_angle = 0;
                    }

                } else {
                    int a = angle + 360;
                    // Bands 45..135 and 225..315 get a 90 degree turn and all others 270. Example:
                    // a = 180 is outside both bands, so the preview copy is turned by 270.
                    if (!((a > 45 && a < 135) || (a > 225 && a < 315))) {
                        mtx.postRotate(270);
                    } else {
                        mtx.postRotate(90);
                    }

                    if ((a > 45 && a < 135)) {
                        take_angle = 270;
                    } else if ((a > 135 && a < 225)) {
                        take_angle = 180;
                    } else if ((a > 225 && a < 315)) {
                        take_angle = 90;
                    } else {
                        take_angle = 0;
                    }


                }
                // Marks the picture as a camera shot, so save() applies the camera rotation to it.
                from_file = false;
                try {
                    // The cached logo is dropped because loadLogo bakes take_angle into it and
                    // take_angle may have just changed; addLogo below reloads it from the stored
                    // path.
                    if (logo != null) {
                        logo.recycle();
                        logo = null;
                    }
                } catch (Throwable th) {

                }
                // The turned copy replaces bitmapOrigin; filter true smooths the resampled pixels.
                bitmapOrigin = Bitmap.createBitmap(bitmapOrigin, 0, 0, w, h, mtx, true);
                bitmapLogo = addLogo(bitmapOrigin);
                photoPreview.setImageBitmap(bitmapLogo);
                // The new preview is shown unturned. preview_angle says so, and the sensor then
                // turns it to the device's angle.
                preview_angle = 0;

                // Swaps the camera controls for the logo-page controls.
                findViewById(R.id.controls1).setVisibility(View.GONE);
                findViewById(R.id.controls2).setVisibility(View.VISIBLE);
                findViewById(R.id.controls3).setVisibility(View.GONE);

            }
            // These steps run even when bytes were null, so the page still moves to LOGO and the
            // camera is torn down.
            photoPreview.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
            // stopCamera also removes the view and sets cameraView to null; retake, the swipe and
            // onResume create a fresh one.
            stopCamera();
            pagePosition = PagePosition.LOGO;

        }
    };

    /**
     * Returns false on the first permission not granted and true only when every listed one is
     * granted, including for an empty list.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Views and listeners are set up only when the base class calls onFinish; until then
     * mSensorManager stays null, so onResume registers no sensors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        onCreateActivity(new FlavorActivityListener() {
            @Override
            public void onFinish() {
                initActivity();
            }
        });
    }

    private void initActivity() {
        // The request does not block; the layout and handlers below are set up immediately, and a
        // denial is handled later in onRequestPermissionsResult.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        mLayoutRoot = findViewById(R.id.camera);
        photoPreview = findViewById(R.id.preview);
        flash = findViewById(R.id.flash);
        take = findViewById(R.id.take);
        gallery = findViewById(R.id.gallery);
        // The camera view is created in code and added to the root layout rather than declared in
        // the layout file.
        cameraView = new CameraView(this);
        mLayoutRoot.addView(cameraView);

        // Reverses the mapping written by moveLogo: 0 TL, 1 TR, 2 BR, 3 BL; any other stored value
        // leaves the default TL.
        int logo_position_pref = AppPreferences.getInstance().getInt("logo_position");
        switch (logo_position_pref) {
            case 0:
                this.logo_position = LOGO_POSITION.TL;
                break;
            case 1:
                this.logo_position = LOGO_POSITION.TR;
                break;
            case 2:
                this.logo_position = LOGO_POSITION.BR;
                break;
            case 3:
                this.logo_position = LOGO_POSITION.BL;
                break;
        }

        // A single-finger tap on the preview in the LOGO page moves the logo to the quadrant that
        // was tapped.
        findViewById(R.id.preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Ignored while save() runs, because save temporarily changes logo_position
                    // and take_angle.
                    if (pagePosition == PagePosition.LOGO && !save_process) {

                        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                            float x = event.getX(0);
                            float y = event.getY(0);
                            int w = v.getWidth();
                            int h = v.getHeight();
                            // Integer halves of the view size split it into four quadrants; a tap
                            // exactly on a half line counts as bottom or right.
                            boolean top = (h / 2) > y;
                            boolean left = (w / 2) > x;
                            if (top) {
                                if (left) {
                                    logo_position = LOGO_POSITION.TL;
                                } else {
                                    logo_position = LOGO_POSITION.TR;
                                }
                            } else {
                                if (left) {
                                    logo_position = LOGO_POSITION.BL;
                                } else {
                                    logo_position = LOGO_POSITION.BR;
                                }
                            }
                            // The preview is shown turned by preview_angle, so the tapped screen
                            // quadrant is mapped back to the bitmap corner by clockwise next()
                            // steps. 270 needs one step, 180 two, and 90 three; a negative angle
                            // counts as its turn plus 360. 0 keeps the tapped corner.
                            switch ((preview_angle + 360) % 360) {
                                case 270:
                                    logo_position = logo_position.next();
                                    break;
                                case 180:
                                    logo_position = logo_position.next();
                                    logo_position = logo_position.next();
                                    break;
                                case 90:
                                    logo_position = logo_position.next();
                                    logo_position = logo_position.next();
                                    logo_position = logo_position.next();
                                    break;
                            }
                            // Persists the new corner and redraws the logo on the preview at the
                            // current preview angle.
                            moveLogo();
                            return true;
                        }
                    }
                } catch (Throwable e) {

                }
                return false;
            }
        });
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // On the CAMERA page a pinch zooms, a single touch focuses, and a horizontal swipe longer
        // than MIN_DISTANCE switches cameras; the listener consumes every event.
        findViewById(R.id.camera).setOnTouchListener(new View.OnTouchListener() {
            // Swipe threshold in pixels, compared against the horizontal distance between finger
            // down and up.
            static final int MIN_DISTANCE = 200;
            private float x1, x2;
            // Set once a second finger touches so that the final single-finger up after a pinch is
            // not read as a swipe; that up clears it again.
            boolean zoom = false;
            // Finger spacing at the last zoom step, handed to handleZoom as the previous spacing.
            float mDist;

            // Distance between the first two pointers; for example offsets of 3 and 4 pixels give
            // 5. Callers only use it with two or more pointers.
            private float getFingerSpacing(MotionEvent event) {

                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches outside the camera page are consumed and ignored.
                if (pagePosition != PagePosition.CAMERA) return true;


                int action = event.getActionMasked();
                // Pointer down records the starting spacing; each move passes the previous and
                // current spacing to handleZoom and then stores the current one, so zoom changes
                // step by step.
                if (event.getPointerCount() > 1) {
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        mDist = getFingerSpacing(event);
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        cameraView.handleZoom(mDist, getFingerSpacing(event));
                        mDist = getFingerSpacing(event);
                    }
                    zoom = true;
                } else {
                    // With one pointer, getAction equals the masked action, so DOWN and UP match
                    // directly.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            try {
                                // Focusing runs on every finger down; its failures are ignored so
                                // that swipe tracking still starts.
                                cameraView.handleFocus(event);
                            } catch (Throwable ex) {

                            }
                            x1 = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {

                            if (zoom) {
                                zoom = false;
                            } else {
                                x2 = event.getX();
                                float deltaX = x2 - x1;
                                // Example: down at x 100 and up at x 400 gives deltaX 300, above
                                // 200, so the camera switches; the sign is ignored, so a swipe
                                // either way counts.
                                if (Math.abs(deltaX) > MIN_DISTANCE) {
                                    if (Helper.existBackAndFrontCam() && canSwipe()) {

                                        // The current camera is released before the static id is
                                        // flipped, and a new CameraView is created after the flip.
                                        stopCamera();
                                        if (CameraView.cameraId == 0) {
                                            CameraView.cameraId = 1;

                                        } else {
                                            CameraView.cameraId = 0;
                                        }
                                        // cameraView is normally null here, since stopCamera nulls
                                        // it unless stopping threw.
                                        if (cameraView == null) {
                                            cameraView = new CameraView(MainActivity.this);
                                            mLayoutRoot.addView(cameraView);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        });

        take.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entering TAKE blocks further shutter taps and the camera touches until
                        // the JPEG callback sets LOGO.
                        if (pagePosition != PagePosition.CAMERA) return;
                        pagePosition = PagePosition.TAKE;
                        cameraView.takePictureCallback(pictureCallbackJpeg);
                    }
                });
        findViewById(R.id.flash).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // nextFlash moves to the next flash mode and returns it, and the icon is
                        // set to match that mode.
                        switch (cameraView.nextFlash()) {
                            case AUTO:
                                flash.setImageResource(R.drawable.flash_auto);
                                break;
                            case ON:
                                flash.setImageResource(R.drawable.flash_on);
                                break;
                            case OFF:
                                flash.setImageResource(R.drawable.flash_off);
                                break;
                        }
                    }
                });
        findViewById(R.id.retake).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retake goes through onRetake; the step only acts on the LOGO page.
                        onRetake(new Action() {
                            @Override
                            public void run() {
                                if (pagePosition != PagePosition.LOGO) {
                                    return;
                                }
                                // The camera was released after the shot, so a new view is created
                                // and added.
                                if (cameraView == null) {
                                    cameraView = new CameraView(MainActivity.this);
                                    mLayoutRoot.addView(cameraView);
                                }
                                findViewById(R.id.controls1).setVisibility(View.VISIBLE);
                                findViewById(R.id.controls2).setVisibility(View.GONE);
                                // Clearing the preview image; photoPreview itself stays visible
                                // above the new camera view.
                                photoPreview.setImageResource(android.R.color.transparent);
                                pagePosition = PagePosition.CAMERA;
                                // The cached share file belongs to the old picture, so it is
                                // dropped.
                                tempFile = null;
                            }
                        });
                    }
                });
        findViewById(R.id.share).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        // The share panel opens only on the PREVIEW page when canShare allows it;
                        // the tracking event below is sent on every tap either way.
                        if (canShare() && pagePosition == PagePosition.PREVIEW) {
                            // The dialog is added to share_layout with layout weight 8 and a width
                            // of 0, so its width comes from the weight.
                            shareDialog = new ShareDialog(MainActivity.this);
                            shareDialog.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8));
                            shareDialog.setListener(new ShareDialog.SocialListener() {
                                @Override
                                public void Facebook() {
                                    // Each app target shows the progress bar on the UI thread,
                                    // saves and sends in the background, and hides the bar
                                    // afterwards; the send intent is limited to one app package.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPreExecute() {
                                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                // Nothing is saved or sent when there is no picture
                                                // yet.
                                                if (pictureBytes == null) {
                                                    return null;
                                                }

                                                // save(true) reuses tempFile when it is still valid;
                                                // it returns null on failure, and getUriForFile then
                                                // throws into the catch below.
                                                File file = save(true);
                                                // The file provider turns the cache path into a
                                                // content URI that the receiving app may read
                                                // through the grant flag below.
                                                Uri uri = FileProvider.getUriForFile(MainActivity.this, fileprovider, file);

                                                if (uri != null) {
                                                    Intent share = new Intent();
                                                    share.setAction(Intent.ACTION_SEND);
                                                    share.setPackage("com.facebook.katana");
                                                    share.setType("image/*");
                                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    // setDataAndType replaces the generic type set above
                                                    // with the type the content resolver reports for
                                                    // this URI.
                                                    share.setDataAndType(uri, getContentResolver().getType(uri));
                                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                                    startActivity(share);
                                                }
                                            } catch (Throwable throwable) {
                                                // When the target app is not installed, its store
                                                // page is opened through the market scheme, and if
                                                // nothing handles that, through the web address.
                                                if (throwable instanceof ActivityNotFoundException) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
                                                    }
                                                }
                                                throwable.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }
                                    }.execute();

                                }

                                @Override
                                public void Instagram() {
                                    // Same steps as the first target, with a different app package
                                    // and store pages.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPreExecute() {
                                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                if (pictureBytes == null) {
                                                    return null;
                                                }

                                                File file = save(true);
                                                Uri uri = FileProvider.getUriForFile(MainActivity.this, fileprovider, file);

                                                if (uri != null) {
                                                    Intent share = new Intent();
                                                    share.setAction(Intent.ACTION_SEND);
                                                    share.setPackage("com.instagram.android");
                                                    share.setType("image/*");
                                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    share.setDataAndType(uri, getContentResolver().getType(uri));
                                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                                    startActivity(share);
                                                }
                                            } catch (Throwable throwable) {
                                                if (throwable instanceof ActivityNotFoundException) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                                                    }
                                                }
                                                throwable.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }
                                    }.execute();

                                }

                                @Override
                                public void Pinterest() {
                                    // Same steps as the first target, with a different app package
                                    // and store pages.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPreExecute() {
                                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                if (pictureBytes == null) {
                                                    return null;
                                                }

                                                File file = save(true);
                                                Uri uri = FileProvider.getUriForFile(MainActivity.this, fileprovider, file);

                                                if (uri != null) {
                                                    Intent share = new Intent();
                                                    share.setAction(Intent.ACTION_SEND);
                                                    share.setPackage("com.pinterest");
                                                    share.setType("image/*");
                                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    share.setDataAndType(uri, getContentResolver().getType(uri));
                                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                                    startActivity(share);
                                                }
                                            } catch (Throwable throwable) {
                                                if (throwable instanceof ActivityNotFoundException) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pinterest")));
                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pinterest")));
                                                    }
                                                }
                                                throwable.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }
                                    }.execute();

                                }

                                @Override
                                public void Twitter() {
                                    // Same steps as the first target, with a different app package
                                    // and store pages.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPreExecute() {
                                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                if (pictureBytes == null) {
                                                    return null;
                                                }

                                                File file = save(true);
                                                Uri uri = FileProvider.getUriForFile(MainActivity.this, fileprovider, file);

                                                if (uri != null) {
                                                    Intent share = new Intent();
                                                    share.setAction(Intent.ACTION_SEND);
                                                    share.setPackage("com.twitter.android");
                                                    share.setType("image/*");
                                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    share.setDataAndType(uri, getContentResolver().getType(uri));
                                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                                    startActivity(share);
                                                }
                                            } catch (Throwable throwable) {
                                                if (throwable instanceof ActivityNotFoundException) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.twitter.android")));
                                                    }
                                                }
                                                throwable.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }
                                    }.execute();

                                }

                                @Override
                                public void More() {
                                    // This target checks bitmapOrigin rather than pictureBytes
                                    // before saving.
                                    if (bitmapOrigin == null) {
                                        return;
                                    }
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPreExecute() {
                                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                File file = save(true);
                                                Uri uri = FileProvider.getUriForFile(MainActivity.this, fileprovider, file);
                                                if (uri != null) {
                                                    Intent share = new Intent();
                                                    share.setAction(Intent.ACTION_SEND);
                                                    share.setType("image/*");
                                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    share.setDataAndType(uri, getContentResolver().getType(uri));
                                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                                    // Not limited to a package, so the system chooser
                                                    // lists every app that accepts the image; no store
                                                    // fallback is needed.
                                                    startActivity(Intent.createChooser(share, "Choose an app"));
                                                }
                                            } catch (Throwable th) {
                                                th.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }
                                    }.execute();
                                }

                                @Override
                                public void Close() {
                                    try {
                                        findViewById(R.id.share_layout).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.share_layout)).removeView(shareDialog);
                                        shareDialog = null;
                                        pagePosition = PagePosition.PREVIEW;
                                    } catch (Throwable th) {
                                    }
                                }
                            });
                            ((LinearLayout) findViewById(R.id.share_layout)).addView(shareDialog);
                            findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
                            // The SHARE page keeps the preview controls from reacting while the
                            // panel is open.
                            pagePosition = PagePosition.SHARE;
                        }
                        try {
                            AndroidApp.getInstance().trackEvent("free", "Share", "show");
                        } catch (Throwable ex) {
                        }
                    }
                });
        findViewById(R.id.save).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        // Save goes through onSave, and the step only acts on the PREVIEW page.
                        onSave(new Action() {
                            @Override
                            public void run() {
                                if (pagePosition != PagePosition.PREVIEW) {
                                    return;
                                }

                                try {
                                    // A dialog left by an earlier tap whose delayed removal has
                                    // not yet run is removed first.
                                    if (saveDialog != null) {
                                        ((LinearLayout) findViewById(R.id.share_layout)).removeView(saveDialog);
                                        saveDialog = null;
                                    }
                                } catch (Throwable ex) {
                                }

                                try {

                                    // The save dialog uses layout weight 5 inside share_layout.
                                    saveDialog = new SaveDialog(MainActivity.this);
                                    saveDialog.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5));

                                    ((LinearLayout) findViewById(R.id.share_layout)).addView(saveDialog);
                                    findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
                                    // SAVE lasts only until the page is set back to PREVIEW a few
                                    // steps below, so the other PREVIEW buttons stay usable while
                                    // the dialog shows.
                                    pagePosition = PagePosition.SAVE;


                                    // An unchanged picture that is already saved is not written
                                    // again; the dialog still appears.
                                    if (!saved) {
                                        new SaveImageTask().execute();
                                    }
                                    pagePosition = PagePosition.PREVIEW;

                                    // After 1.5 seconds the panel is hidden and whichever
                                    // saveDialog is current at that moment is removed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (saveDialog != null) {
                                                    findViewById(R.id.share_layout).setVisibility(View.GONE);
                                                    ((LinearLayout) findViewById(R.id.share_layout)).removeView(saveDialog);
                                                    saveDialog = null;
                                                }
                                            } catch (Throwable th) {
                                            }
                                        }
                                    }, 1500);
                                } catch (Throwable t) {

                                }
                            }
                        });
                        try {
                            AndroidApp.getInstance().trackEvent("free", "save", "save");
                        } catch (Throwable ex) {
                        }
                    }
                });


        // The swipe hint is shown unless the swipe_dialog preference is true; while it is open,
        // the SWIPE page blocks camera touches and the shutter until Close returns to CAMERA.
        if (!AppPreferences.getInstance().getBoolean("swipe_dialog", false)) {
            swipeDialog = new SwipeDialog(this);
            swipeDialog.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8));
            swipeDialog.setListener(new SwipeDialog.Listener() {
                @Override
                public void Close() {
                    try {
                        findViewById(R.id.share_layout).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.share_layout)).removeView(swipeDialog);
                        pagePosition = PagePosition.CAMERA;
                        swipeDialog = null;
                    } catch (Throwable th) {
                    }
                }
            });
            ((LinearLayout) findViewById(R.id.share_layout)).addView(swipeDialog);
            findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
            pagePosition = PagePosition.SWIPE;
        }

        // Picking a picture only works on the CAMERA page; the result is loaded as the photo in
        // onActivityResult.
        findViewById(R.id.gallery).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        if (pagePosition == PagePosition.CAMERA) {
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, RESULT_LOAD_IMAGE);

                        }
                    }
                });
        // Same picker and request code as the gallery button; on the LOGO page onActivityResult
        // loads the choice as the logo.
        findViewById(R.id.logo).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        if (pagePosition == PagePosition.LOGO) {
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                        }
                    }
                });
        // Moves from the logo page to the preview page with its share and save controls.
        findViewById(R.id.next).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        if (pagePosition == PagePosition.LOGO) {
                            findViewById(R.id.controls1).setVisibility(View.GONE);
                            findViewById(R.id.controls2).setVisibility(View.GONE);
                            findViewById(R.id.controls3).setVisibility(View.VISIBLE);
                            pagePosition = PagePosition.PREVIEW;
                        }
                    }
                });
        findViewById(R.id.back).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        // Back also passes through onRetake and only acts on the PREVIEW page,
                        // returning to the logo controls.
                        onRetake(new Action() {
                            @Override
                            public void run() {
                                if (pagePosition == PagePosition.PREVIEW) {
                                    findViewById(R.id.controls1).setVisibility(View.GONE);
                                    findViewById(R.id.controls2).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controls3).setVisibility(View.GONE);
                                    pagePosition = PagePosition.LOGO;
                                }
                            }
                        });
                    }
                });
        // Each tap moves the logo one corner clockwise in bitmap coordinates: TL, TR, BR, BL and
        // then TL again.
        findViewById(R.id.position).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        if (pagePosition == PagePosition.LOGO && !save_process) {
                            logo_position = logo_position.next();
                            moveLogo();
                        }
                    }
                });
        try

        {
            // Sets the flash icon to the camera's current mode at start; a failure leaves the icon
            // from the layout.
            switch (cameraView.getFlash()) {
                case AUTO:
                    flash.setImageResource(R.drawable.flash_auto);
                    break;
                case ON:
                    flash.setImageResource(R.drawable.flash_on);
                    break;
                case OFF:
                    flash.setImageResource(R.drawable.flash_off);
                    break;
            }
        } catch (
                Throwable ex)

        {

        }
        // Passes the launch intent to the push check helper.
        Helper.checkPush(getIntent(), this);
        try

        {
            AndroidApp.getInstance().trackEvent("free", "Main", "start");
        } catch (
                Throwable ex)

        {

        }
    }

    /**
     * For request code 1 a single denied permission shows a dialog whose OK button closes the
     * activity; an empty result array keeps success true and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                try {
                    boolean success = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            success = false;
                            break;
                        }
                    }
                    if (!success) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Please enable camera and store permission");
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }

                } catch (Throwable th) {

                }
            }
        }
    }

    /**
     * Page state that gates the handlers; PURCHASE is only tested in onResume within this class.
     */
    protected enum PagePosition {
        CAMERA, TAKE, PREVIEW, LOGO, SWIPE, SHARE, SAVE, PURCHASE
    }

    /**
     * Corners in clockwise order; next() gives the following corner and BL overrides it to wrap to
     * TL, because ordinal + 1 past the last constant would be out of range.
     */
    protected enum LOGO_POSITION {
        TL, TR, BR, BL {
            @Override
            public LOGO_POSITION next() {
                return TL;
            }
        };

        public LOGO_POSITION next() {
            // Example: TR has ordinal 1, so next() returns values()[2], which is BR.
            return values()[ordinal() + 1];
        }
    }

    /**
     * Stores the corner with the same numbers initActivity reads, marks the picture unsaved, drops
     * the share cache, rebuilds bitmapLogo and shows it at the current preview angle.
     */
    private void moveLogo() {
        switch (logo_position) {
            case TL:
                AppPreferences.getInstance().setInt("logo_position", 0);
                break;
            case TR:
                AppPreferences.getInstance().setInt("logo_position", 1);
                break;
            case BR:
                AppPreferences.getInstance().setInt("logo_position", 2);
                break;
            case BL:
                AppPreferences.getInstance().setInt("logo_position", 3);
                break;
        }
        saved = false;
        tempFile = null;
        bitmapLogo = addLogo(bitmapOrigin);
        rotate(preview_angle);
    }

    /**
     * Accelerometer events store gravity; orientation events update the camera icon rotation on
     * the CAMERA page and the preview turn on the PREVIEW and LOGO pages.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravity = event.values;
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // atan2 of values[2] over values[1] lies in (-180, 180] degrees, and subtracting
                // 180 gives (-360, 0]. Example: values[1] = 10 and values[2] = 0 give atan2 0, so
                // azimuth -180.
                double azimuth = Math.toDegrees(Math.atan2(event.values[2], event.values[1]) - Math.PI);
                if (pagePosition == PagePosition.CAMERA) {
                    // On API levels below 14 the camera icons are not turned.
                    if (Build.VERSION.SDK_INT < 14) return;
                    if ((int) azimuth != angle) {
                        // When the device is tilted, the icons are counter-turned by 360 - angle;
                        // when it lies flat, angle becomes 360 and the icons go back to 0.
                        // Example: angle -90 gives a rotation of 450, the same as 90.
                        if (Math.abs(mGravity[1]) > 1 || Math.abs(mGravity[0]) > 1) {
                            angle = (int) azimuth;
                            flash.setRotation(360 - angle);
                            take.setRotation(360 - angle);
                            gallery.setRotation(360 - angle);
                        } else {
                            angle = 360;
                            flash.setRotation(360 - angle);
                            take.setRotation(360 - angle);
                            gallery.setRotation(360 - angle);
                        }
                    }
                } else if ((pagePosition == PagePosition.PREVIEW || pagePosition == PagePosition.LOGO) && !save_process) {
                    if (Build.VERSION.SDK_INT < 11) return;
                    if (Math.abs(mGravity[1]) > 1 || Math.abs(mGravity[0]) > 1) {
                        int a = (int) azimuth + 360;
                        int new_angle;
                        // The turn is measured against the device band at capture. Example:
                        // take_angle 270 with the device still in the 45..135 band gives 0, so no
                        // turn; held in the default band it gives -270, which shows as 90.
                        if ((a > 45 && a < 135)) {
                            new_angle = 270 - take_angle;
                        } else if ((a > 135 && a < 225)) {
                            new_angle = 180 - take_angle;
                        } else if ((a > 225 && a < 315)) {
                            new_angle = 90 - take_angle;
                        } else {
                            new_angle = 0 - take_angle;
                        }
                        // Only a changed angle rebuilds the preview, since rotate() allocates a
                        // new bitmap each time.
                        if (new_angle != preview_angle) {
                            rotate(new_angle);
                            preview_angle = new_angle;
                        }
                    } else {
                        // A flat device is treated like the default band.
                        int new_angle = 0 - take_angle;
                        if (new_angle != preview_angle) {
                            rotate(new_angle);
                            preview_angle = new_angle;
                        }
                    }
                }
            }

        } catch (Throwable th) {

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turns a copy of bitmapLogo and shows it; bitmapLogo itself is left unchanged, so the angle
     * is absolute, not cumulative, and negative values work.
     */
    private void rotate(int angle) {
        Matrix mtx = new Matrix();
        mtx.postRotate(angle);
        photoPreview.setImageBitmap(Bitmap.createBitmap(bitmapLogo, 0, 0, bitmapLogo.getWidth(), bitmapLogo.getHeight(), mtx, true));
    }

    /**
     * With temp set it returns cache/images/temp.jpg, created on demand for shares; otherwise a
     * file under the public pictures folder in the app's gallery subfolder, or null when that
     * folder cannot be made.
     */
    private File getOutputMediaFile(boolean temp) {
        if (temp) {
            File imagePath = new File(getCacheDir(), "images");
            if (!imagePath.exists()) {
                imagePath.mkdirs();
            }
            return new File(imagePath + File.separator + temp_file);
        }
        // The subfolder name comes from the gallery string resource.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AndroidApp.getAppContext().getString(R.string.gallery));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(dateTaken));
        // The name comes from dateTaken, so saving the same picture again after a logo change
        // writes to the same name.
        return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");

    }

    /**
     * Volatile because save() runs on background threads while the UI thread reads the flag in the
     * sensor and touch handlers.
     */
    private volatile boolean save_process = false;

    /**
     * Builds the final image at full resolution: decodes pictureBytes, applies the capture
     * rotation, draws the logo with take_angle and logo_position temporarily adjusted, and writes
     * a JPEG. Returns the file, or null on any failure, always clearing save_process.
     */
    private File save(boolean cache) {
        try {
            // The retake handler, a logo move and a logo pick clear tempFile, so shares in between
            // reuse the file written the first time.
            if (cache && tempFile != null) {
                return tempFile;
            }
            // While this is true, the sensor, tap and position handlers leave the preview alone.
            // That keeps them from the temporarily swapped take_angle and logo_position.
            save_process = true;
            // No sample size is set here, so the full-resolution picture is decoded, unlike the
            // screen-sized preview copy.
            Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes != null ? pictureBytes.length : 0);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mat = new Matrix();

            // Gallery pictures are saved without rotation.
            if (from_file == false) {
                if (CameraView.cameraId == 0) {
                    // Camera 0 gets 90 - take_angle instead of the fixed 90 of the preview, so the
                    // saved picture already carries the device turn. Example: take_angle 270 gives
                    // -180, a half turn.
                    mat.postRotate(90 - take_angle);
                } else {
                    // Other cameras get 270 + take_angle. Example: take_angle 90 gives 360, no
                    // turn at all.
                    mat.postRotate(270 + take_angle);
                }
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, true);
            // The saved bitmap is turned differently from bitmapOrigin, so the corner chosen on
            // the preview is moved clockwise to the matching corner of this bitmap; both values
            // are restored after the logo is drawn.
            LOGO_POSITION pos = logo_position;
            // take_angle 0 during addLogo makes loadLogo decode the logo unturned, since the
            // picture itself now carries the turn.
            int temp = take_angle;
            take_angle = 0;
            // Example: take_angle 90 takes three next() steps, so TL becomes BL; 180 takes two and
            // 270 one.
            switch (temp) {
                case 90:
                    logo_position = logo_position.next();
                    logo_position = logo_position.next();
                    logo_position = logo_position.next();
                    break;
                case 180:
                    logo_position = logo_position.next();
                    logo_position = logo_position.next();
                    break;
                case 270:
                    logo_position = logo_position.next();
                    break;
            }
            // The logo cached for the preview is dropped so that addLogo reloads it with the
            // temporary take_angle.
            try {
                if (logo != null) {
                    logo.recycle();
                    logo = null;
                }
            } catch (Throwable ths) {
            }
            bitmap = addLogo(bitmap);
            // The unturned logo built for the save is dropped too, so the preview reloads one
            // turned by the restored take_angle.
            try {
                if (logo != null) {
                    logo.recycle();
                    logo = null;
                }
            } catch (Throwable ths) {
            }
            take_angle = temp;
            logo_position = pos;

            // Share saves go to the cache file and real saves to the pictures folder; a null path
            // from a missing folder makes the stream constructor throw into the catch.
            File pictureFile = getOutputMediaFile(cache);
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Written as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            try {
                bitmap.recycle();
            } catch (Throwable ths) {

            }
            // A share save becomes the reusable tempFile, while a real save only marks the picture
            // saved.
            if (cache) {
                tempFile = pictureFile;
            } else {
                saved = true;
            }
            save_process = false;
            return pictureFile;
        } catch (Throwable th) {
            // On failure save_process is still cleared, so the sensor and touch handlers resume.
            save_process = false;
            return null;
        }

    }

    /**
     * Adds a media store row pointing at the written file, so the picture shows in gallery apps.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_ADDED takes seconds, hence the division, while DATE_TAKEN below takes milliseconds
        // as stored in dateTaken.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Turns the picked content URI into a file path through the DATA column, then loads it as the
     * photo on the CAMERA page or as the logo on the LOGO page; any failure, such as a null
     * cursor, leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                // A gallery picture follows the same path as a shot: the camera is released, the
                // logo is stamped, and the logo page is shown with the preview unturned.
                if (pagePosition == PagePosition.CAMERA) {
                    // loadImage fills pictureBytes, bitmapOrigin and width_picture, sets
                    // take_angle to 0 and marks the picture as from_file.
                    loadImage(picturePath);
                    stopCamera();
                    bitmapLogo = addLogo(bitmapOrigin);
                    photoPreview.setImageBitmap(bitmapLogo);
                    preview_angle = 0;

                    findViewById(R.id.controls1).setVisibility(View.GONE);
                    findViewById(R.id.controls2).setVisibility(View.VISIBLE);
                    findViewById(R.id.controls3).setVisibility(View.GONE);

                    photoPreview.setVisibility(View.VISIBLE);
                    pagePosition = PagePosition.LOGO;
                    saved = false;
                } else if (pagePosition == PagePosition.LOGO) {
                    // The new logo is loaded at the size and turn for the current picture, and its
                    // path is stored so later reloads of the cached logo use it.
                    loadLogo(picturePath);
                    bitmapLogo = addLogo(bitmapOrigin);
                    AppPreferences.getInstance().setString("logo_path", picturePath);
                    rotate(preview_angle);
                    saved = false;
                    tempFile = null;
                }
            }
        } catch (Throwable th) {

        }
    }

    /**
     * Registers both sensors at UI rate and recreates the camera view on the pages where the
     * camera shows; before initActivity has run, mSensorManager is null and nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
            if (pagePosition == PagePosition.CAMERA || pagePosition == PagePosition.SWIPE || pagePosition == PagePosition.PURCHASE) {
                if (cameraView == null) {
                    cameraView = new CameraView(MainActivity.this);
                    mLayoutRoot.addView(cameraView);
                }
            }
        }
        Log.e("onResume", "onResume");
    }

    /**
     * Stops all sensor events, so orientation handling pauses while the activity is not visible.
     */
    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause; onResume brings it back only on the CAMERA, SWIPE
        // and PURCHASE pages.
        stopCamera();
        Log.e("onPause", "onPause");
    }

    /**
     * Stops the camera, removes its view and sets cameraView to null so the other code knows to
     * create a new one; if stopping throws, the view and field stay as they were.
     */
    private void stopCamera() {
        try {
            if (cameraView != null) {
                cameraView.stop();
                mLayoutRoot.removeView(cameraView);
                cameraView = null;

            }
        } catch (Throwable th) {

        }
    }

    /**
     * True when the picture came from the gallery; save() then skips the capture rotation.
     */
    boolean from_file = false;

    /**
     * Reads the whole file into pictureBytes for saving, then decodes a screen-sized copy into
     * bitmapOrigin using the same power-of-two sampling as the camera path.
     */
    private void loadImage(final String picturePath) {
        try {
            File file = new File(picturePath);
            // The buffer is sized from the file length, so the entire file is held in memory.
            byte[] bytes = new byte[(int) file.length()];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            this.pictureBytes = bytes;
            int height = getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = false;
            bitmapFactoryOptions.inPurgeable = true;
            // This first decode fills outWidth and outHeight, which give width_picture and the
            // sample size below.
            BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
            width_picture = bitmapFactoryOptions.outWidth;
            // Example: outHeight 4000 on a 1920 pixel screen gives 4000 > 1920 then 2000 > 1920,
            // then 1000 stops the loop, so scale is 2 and the sample size 4.
            int scale = 0;
            while (bitmapFactoryOptions.outHeight >> scale > height)
                scale++;

            bitmapFactoryOptions.inSampleSize = 1 << scale;
            bitmapFactoryOptions.inJustDecodeBounds = false;

            // Gallery pictures have no capture turn, so the logo is loaded unturned and the
            // preview angle is measured from 0.
            take_angle = 0;
            from_file = true;
            // take_angle may have just changed, so the old logo is dropped as after a shot.
            if (logo != null) {
                logo.recycle();
                logo = null;
            }
            // A gallery picture is stamped with the load time, which names the saved file.
            dateTaken = System.currentTimeMillis();

            // Any failure above leaves the previous bitmapOrigin in place.
            bitmapOrigin = BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
        } catch (Throwable th) {

        }
    }

    /**
     * Decodes the logo at a power-of-two size near a quarter of the picture width and turns it by
     * take_angle, storing the result in the shared logo field.
     */
    private void loadLogo(String picturePath) {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = false;
        bitmapFactoryOptions.inPurgeable = true;
        // logo is decoded to at most a quarter of the picture width
        int width = width_picture / 4;
        // The first decode supplies outWidth for the size loop below.
        BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
        int n_scale = 0;
        // Example: width_picture 4000 gives a cap of 1000; a 3000 wide logo halves to 1500 and
        // then 750, so n_scale is 2 and the sample size 4.
        while ((bitmapFactoryOptions.outWidth) >> n_scale > width) {
            n_scale++;
        }
        bitmapFactoryOptions.inSampleSize = 1 << n_scale;
        bitmapFactoryOptions.inJustDecodeBounds = false;
        Bitmap temp = null;
        Matrix mtx = new Matrix();
        // The logo is turned by take_angle to match the device turn at capture; save() sets
        // take_angle to 0 because the saved picture is already turned. Any other value leaves logo
        // as it was.
        switch (take_angle) {
            case 0:
                logo = BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
                break;
            case 90:
                temp = BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
                mtx.setRotate(90);
                logo = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, false);
                break;
            case 180:
                temp = BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
                mtx.setRotate(180);
                logo = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, false);
                break;
            case 270:
                temp = BitmapFactory.decodeFile(picturePath, bitmapFactoryOptions);
                mtx.setRotate(270);
                logo = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, false);
                break;
        }
        // The unturned decode is only an intermediate, so it is recycled once the turned copy
        // exists.
        if (temp != null) {
            try {
                temp.recycle();
            } catch (Throwable ths) {
            }
        }
    }

    /**
     * Cached logo sized and turned for the current picture; null means addLogo must reload it from
     * the stored path or fall back to the launcher icon.
     */
    Bitmap logo;

    /**
     * Returns a new bitmap with the logo scaled into a corner box of the input; the input is not
     * changed, and null is returned on any failure.
     */
    protected Bitmap addLogo(Bitmap pbitmapOrigin) {
        try {
            // The copy is mutable so a Canvas can draw on it.
            Bitmap result = pbitmapOrigin.copy(pbitmapOrigin.getConfig(), true);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            if (logo == null) {
                try {
                    // The stored path is tried first; if reading it or decoding fails, or no logo
                    // results, the launcher icon is used.
                    String picturePath = AppPreferences.getInstance().getString("logo_path");
                    if (!picturePath.equals("")) {
                        loadLogo(picturePath);
                    }
                } catch (Throwable th) {

                }
                if (logo == null) {
                    logo = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                }
            }

            Rect in = new Rect(0, 0, logo.getWidth(), logo.getHeight());
            Rect out = null;

            final int width = result.getWidth();
            final int height = result.getHeight();

            // A wide or square logo is sized from the picture width, a tall one from the picture
            // height.
            final boolean is_w = logo.getWidth() >= logo.getHeight();

            // The margin from the edges is 1/25 of the chosen dimension.
            int crop = 0;
            if (is_w) {
                crop = width / 25;
            } else {
                crop = height / 25;
            }
            // Ratio of the logo's short side to its long side, used to keep its shape.
            float percent = 0;
            if (is_w) {
                percent = (float) logo.getHeight() / logo.getWidth();
            } else {
                percent = (float) logo.getWidth() / logo.getHeight();
            }
            // Example: a picture 1000 wide and a 400x200 logo give crop 40 and percent 0.5, so TL
            // is (40, 40, 206, 123): 1000/6 is 166 and 166 * 0.5 is 83. A tall 200x400 logo on a
            // picture 1500 high gives a box 125 wide and 250 high.
            switch (logo_position) {
                case TL:
                    if (is_w) {
                        out = new Rect(crop, crop, width / 6 + crop, (int) (width / 6 * percent) + crop);
                    } else {
                        out = new Rect(crop, crop, (int) (height / 6 * percent) + crop, height / 6 + crop);
                    }
                    break;
                // The right corners mirror the x range, placing the box crop pixels from the right
                // edge.
                case TR:
                    if (is_w) {
                        out = new Rect(width - width / 6 - crop, crop, width - crop, (int) (width / 6 * percent) + crop);
                    } else {
                        out = new Rect(width - (int) (height / 6 * percent) - crop, crop, width - crop, height / 6 + crop);
                    }
                    break;
                // The bottom corners mirror the y range in the same way.
                case BR:
                    if (is_w) {
                        out = new Rect(width - width / 6 - crop, height - (int) (width / 6 * percent) - crop, width - crop, height - crop);
                    } else {
                        out = new Rect(width - (int) (height / 6 * percent) - crop, height - height / 6 - crop, width - crop, height - crop);
                    }
                    break;
                case BL:
                    if (is_w) {
                        out = new Rect(crop, height - (int) (width / 6 * percent) - crop, width / 6 + crop, height - crop);
                    } else {
                        out = new Rect(crop, height - height / 6 - crop, (int) (height / 6 * percent) + crop, height - crop);
                    }
                    break;
                default:
                    return null;
            }

            // The whole logo is scaled into the out box with anti-aliasing.
            canvas.drawBitmap(logo, in, out, paint);


            return result;
        } catch (Throwable th) {
            // Any failure, such as a null input, gives null to the caller.
            return null;
        }
    }


}

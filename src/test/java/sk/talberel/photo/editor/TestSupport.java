package sk.talberel.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sk.talberel.photo.editor.helpers.AppPreferences;
import sk.talberel.photo.editor.helpers.Fibonacci;
import sk.talberel.photo.editor.ui.CameraView;

/**
 * Plays the device for the tests: cameras, the shot the camera delivers, touches, and a clean
 * process state before each test (the app keeps its state in statics, which Robolectric keeps
 * from one test to the next).
 */
public final class TestSupport {

    /** The JPEG that the camera delivers on the next takePicture. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        static byte[] shot;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(shot, null);
        }
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "preferences", null);
        ReflectionHelpers.setStaticField(CameraView.class, "flash", CameraView.Flash.AUTO);
        CameraView.cameraId = 0;
        Enum<?> rotation = ReflectionHelpers.getStaticField(Fibonacci.class, "rotation_orig");
        ReflectionHelpers.setStaticField(Fibonacci.class, "rotation_orig", rotation.getDeclaringClass().getEnumConstants()[3]);
        InAppBillingService.setOwned("premium", false);
        ShadowCamera.clearCameraInfo();
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds cameras with the given facings, in id order, each with the sensor turned 90 degrees. */
    public static void cameras(int... facings) {
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T> T field(Object target, String name) {
        return ReflectionHelpers.getField(target, name);
    }

    public static CameraView cameraView(MainActivity activity) {
        return field(activity, "cameraView");
    }

    /** Fires the surface callbacks a real display would, as the view is laid out at w x h. */
    public static void surface(CameraView view, int w, int h) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, w, h);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at a point given in the dialog's reference layout of refW x refH. */
    public static void tapAt(View dialog, float x, float y, float refW, float refH) {
        touch(dialog, MotionEvent.ACTION_DOWN, x * dialog.getWidth() / refW, y * dialog.getHeight() / refH);
    }

    public static void swipe(View view, float dx) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 100);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 100);
    }

    /** Lays out the activity's views on a screen of the given size. */
    public static void layout(MainActivity activity, int w, int h) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** A w x h JPEG whose left half is red and right half blue. */
    public static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, w / 2, h, red);
        return encode(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static byte[] solid(int w, int h, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return encode(bitmap, format);
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    public static File file(File dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Answers the ACTION_PICK the activity has just sent with the given file, as the gallery does. */
    public static void pick(MainActivity activity, File file) {
        ShadowActivity.IntentForResult sent = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        Uri picked = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** The device's gallery: the images the media store holds, one row each. */
    public static class Gallery extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            ContentValues row = rows.get((int) ContentUris.parseId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                builder.add(row.get(column));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static Gallery gallery;

    /** Feeds the sensors' answer for a device turned so that the orientation gives the azimuth. */
    public static void turn(MainActivity activity, double azimuth, boolean upright) {
        double a = Math.toRadians(azimuth) + Math.PI;
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, upright ? 9.8f : 0, upright ? 0 : 9.8f}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{0, (float) Math.cos(a), (float) Math.sin(a)}).build());
    }

    /** Starts on the camera page (hint dismissed) and takes a shot. */
    public static MainActivity takeShot(byte[] jpeg) {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        MainActivity activity = start();
        take(activity, jpeg);
        return activity;
    }

    /** Takes a shot with the preview laid out at 320x470: the camera delivers the given JPEG. */
    public static void take(MainActivity activity, byte[] jpeg) {
        surface(cameraView(activity), 320, 470);
        ShotCamera.shot = jpeg;
        activity.findViewById(R.id.take).performClick();
        idle();
    }

    /** Takes a shot and goes on to the PREVIEW page. */
    public static void shoot(MainActivity activity, byte[] jpeg) {
        take(activity, jpeg);
        activity.findViewById(R.id.next).performClick();
    }

    /** The bitmap the preview shows. */
    public static Bitmap shown(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
    }

    /** The strongest of red, green and blue at a pixel, or 0 for grey tones. */
    public static int tone(Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        if (r > 200 && g > 60 && g < 110 && b < 40) return LOGO;
        if (r > 150 && g < 80 && b < 80) return Color.RED;
        if (b > 150 && r < 80 && g < 80) return Color.BLUE;
        if (g > 150 && r < 80 && b < 80) return Color.GREEN;
        return 0;
    }

    /** ic_launcher's colour, the logo until one is picked. */
    public static final int LOGO = 0xFFE65100;

    public static ViewGroup shareLayout(MainActivity activity) {
        return activity.findViewById(R.id.share_layout);
    }

    private TestSupport() {
    }
}

package sk.talberel.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static File file(File dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static ViewGroup shareLayout(MainActivity activity) {
        return activity.findViewById(R.id.share_layout);
    }

    private TestSupport() {
    }
}

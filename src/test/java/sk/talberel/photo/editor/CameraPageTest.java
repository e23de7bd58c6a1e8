/*
 * Robolectric tests that drive MainActivity's camera, logo and page flow through its views and
 * check the results. Each test starts the activity and then feeds it taps, swipes, pinches, sensor
 * turns and shots through the TestSupport helpers. It then checks pagePosition, stored
 * AppPreferences, the parameters applied to the camera and the pixels of the shown bitmap. Native
 * graphics mode and the ShotCamera shadow let real JPEGs be decoded and drawn, so colours and
 * sizes can be read back. Most tests set "swipe_dialog" before starting so the first-run hint does
 * not take the touches, and a test that needs a given camera sets the static CameraView.cameraId
 * before start.
 */
package sk.talberel.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.talberel.photo.editor.TestSupport.*;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sk.talberel.photo.editor.helpers.AppPreferences;
import sk.talberel.photo.editor.helpers.Fibonacci;
import sk.talberel.photo.editor.ui.CameraView;
import sk.talberel.photo.editor.ui.FibonacciMatrix;
import sk.talberel.photo.editor.ui.PurchasesDialog;
import sk.talberel.photo.editor.ui.SwipeDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.ShotCamera.class)
public class CameraPageTest {

    /**
     * reset() runs before each test; the tests that call it again midway then check that stored
     * preferences such as flash mode, logo path and logo corner still apply to the next activity.
     */
    @Before
    public void setUp() {
        reset();
    }

    /**
     * Reads CameraView's private mCamera by reflection, so tests can inspect the parameters
     * actually applied to the open camera.
     */
    private static Camera camera(MainActivity activity) {
        return field(cameraView(activity), "mCamera");
    }

    @Test
    public void permissionsAreRequestedAndADenialFinishes() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 asks for the camera first and storage second.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);

        // With every permission granted no dialog appears.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());

        // One denial, here storage, raises an alert; the activity finishes only after its positive
        // button is pressed and the queued work has run.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeHintTogglesItsCheckAndClosesForGood() {
        MainActivity activity = start();
        SwipeDialog hint = (SwipeDialog) shareLayout(activity).getChildAt(0);
        assertTrue(hint.getWidth() > 0);

        // Each tap at the same point toggles "swipe_dialog": on, off, then on again, which is why
        // the start at the end of the test shows no hint.
        tapAt(hint, 276, 700, 552, 785);
        assertTrue(AppPreferences.getInstance().getBoolean("swipe_dialog"));
        tapAt(hint, 276, 700, 552, 785);
        assertFalse(AppPreferences.getInstance().getBoolean("swipe_dialog"));
        tapAt(hint, 276, 700, 552, 785);

        // camera touches wait while the hint is shown
        swipe(activity.findViewById(R.id.camera), 300);
        assertEquals(MainActivity.PagePosition.SWIPE, activity.pagePosition);

        // A tap near the top right closes the hint: the page returns to CAMERA and share_layout is
        // emptied and hidden.
        tapAt(hint, 530, 30, 552, 785);
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
        assertEquals(0, shareLayout(activity).getChildCount());
        assertEquals(View.GONE, shareLayout(activity).getVisibility());

        MainActivity next = start();
        assertEquals(MainActivity.PagePosition.CAMERA, next.pagePosition);
        assertEquals(0, shareLayout(next).getChildCount());
    }

    @Test
    public void previewTakesSizesFitsTheViewAndSetsTheStoredFlash() {
        // Flash value 1 is the stored "on" mode, as the FLASH_MODE_ON check below confirms.
        AppPreferences.getInstance().setInt("flash", 1);
        // The supported preview sizes and focus modes are set on camera 0 before start, and the
        // assertions below show the activity reading them.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("preview-size-values", "640x480,1280x720,704x480");
        params.set("focus-mode-values", "auto,continuous-video");
        MainActivity activity = start();
        CameraView view = cameraView(activity);

        surface(view, 320, 470);
        // the resize lays the view out again, and the display reports the new size
        assertEquals(320, view.getLayoutParams().width);
        // 704x480 is the listed size whose ratio, 1.467, lies nearest the screen's 470/320 =
        // 1.469; fitting it across the 320 px width gives 320 * 704 / 480 = 469.33, kept as 469.
        assertEquals(469, view.getLayoutParams().height);
        view.surfaceChanged(null, 0, 320, 469);

        assertEquals(800, view.pictureSize.width);
        assertEquals(704, view.getPreviewSize().width);
        Camera.Parameters set = camera(activity).getParameters();
        assertEquals("704x480", set.get("preview-size"));
        assertEquals("800x600", set.get("picture-size"));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, set.getFlashMode());
        // continuous focus only where the camera offers it for pictures
        assertNotEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, set.getFocusMode());
        // 90 degrees shows the back camera's landscape sensor upright on the portrait screen.
        assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    private static void pinch(View view, int action, float spacing) {
        // Pointer 1 needs its own id so the two fingers read as separate pointers.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 100;
        // Finger 1 lies spacing px to the right of finger 0 on the same row, so the distance
        // between them equals spacing.
        coords[1].x = 10 + spacing;
        coords[1].y = 100;
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1, and zero device, edge flags, source
        // and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is dispatched synchronously, so it can go back to the pool right away.
        event.recycle();
    }

    @Test
    public void pinchZoomsOneStepPerMoveWithinRangeAndATapFocuses() {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        Camera.Parameters params = Camera.open(0).getParameters();
        // Zoom range 0..3, starting at 2.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        params.set("zoom", "2");
        MainActivity activity = start();
        View camera = activity.findViewById(R.id.camera);

        touch(camera, MotionEvent.ACTION_DOWN, 10, 100);
        // A single finger down already asks the camera to autofocus.
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        // a second finger comes down 200 px away and they pinch in
        pinch(camera, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        // Narrowing from 200 to 150 px takes one step, 2 to 1.
        pinch(camera, MotionEvent.ACTION_MOVE, 150);
        assertEquals(1, camera(activity).getParameters().getZoom());
        pinch(camera, MotionEvent.ACTION_MOVE, 100);
        pinch(camera, MotionEvent.ACTION_MOVE, 50);
        // Two more narrowing moves would give -1 at one step each, so the zoom stops at the
        // minimum, 0.
        assertEquals(0, camera(activity).getParameters().getZoom());
        pinch(camera, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        touch(camera, MotionEvent.ACTION_UP, 500, 100);
        // the lift after a pinch is no swipe
        assertEquals(0, CameraView.cameraId);

        // and out again, up to the maximum
        pinch(camera, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        // Six widening moves, from 150 to 400 px, would climb from 0 to 6; the zoom stops at
        // max-zoom, 3.
        for (int spacing = 150; spacing <= 400; spacing += 50) {
            pinch(camera, MotionEvent.ACTION_MOVE, spacing);
        }
        assertEquals(3, camera(activity).getParameters().getZoom());
    }

    @Test
    public void flashCyclesShowsAndStoresItsMode() {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        MainActivity activity = start();
        ImageView flash = activity.findViewById(R.id.flash);
        // No flash stored gives the auto icon.
        assertEquals(R.drawable.flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());

        int[] icons = {R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_auto, R.drawable.flash_on};
        String[] modes = {"on", "off", "auto", "on"};
        // Each click steps auto to on, off, auto, on, and the icon and the camera's flash mode
        // change together.
        for (int i = 0; i < icons.length; i++) {
            flash.performClick();
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
        }
        // Ending on "on" stores 1, the same value the preview test sets to get FLASH_MODE_ON.
        assertEquals(1, AppPreferences.getInstance().getInt("flash"));

        reset();
        MainActivity next = start();
        assertEquals(R.drawable.flash_on, shadowOf(((ImageView) next.findViewById(R.id.flash)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeOffersThePurchaseUntilTheItemIsOwnedThenSwitchesCameras() {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MainActivity activity = start();
        View camera = activity.findViewById(R.id.camera);

        // A 150 px swipe is too short to count, so no offer appears.
        swipe(camera, 150);
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);

        swipe(camera, 300);
        idle();
        assertEquals(MainActivity.PagePosition.PURCHASE, activity.pagePosition);
        PurchasesDialog offer = (PurchasesDialog) shareLayout(activity).getChildAt(0);
        assertEquals("0.99 €", field(offer, "price"));
        // Here the purchase answers 3, so the toast shows that code and the offer stays open.
        tapAt(offer, 300, 450, 597, 497);
        assertEquals("Purchase failed (response 3)", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.PagePosition.PURCHASE, activity.pagePosition);
        tapAt(offer, 560, 30, 597, 497);
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
        assertEquals(0, shareLayout(activity).getChildCount());
        // Closing the offer leaves the camera unswitched.
        assertEquals(0, CameraView.cameraId);

        InAppBillingService.setOwned("premium", true);
        // Ownership was read when the activity started, so this swipe still offers the item; this
        // time Buy returns OK and closes the offer.
        swipe(camera, -300);
        idle();
        tapAt(shareLayout(activity).getChildAt(0), 300, 450, 597, 497);
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
        assertEquals(0, shareLayout(activity).getChildCount());

        CameraView before = cameraView(activity);
        // Once the item is owned a swipe opens camera 1 in a new CameraView inside the camera
        // container and detaches the old one.
        swipe(camera, 300);
        assertEquals(1, CameraView.cameraId);
        assertNotSame(before, cameraView(activity));
        assertEquals(activity.findViewById(R.id.camera), cameraView(activity).getParent());
        assertNull(before.getParent());
        // A swipe the other way goes back to camera 0.
        swipe(camera, -300);
        assertEquals(0, CameraView.cameraId);
    }

    @Test
    public void swipeWithOneCameraDoesNothing() {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK);
        MainActivity activity = start();
        CameraView before = cameraView(activity);
        // With a single camera a swipe neither switches cameras nor shows the offer.
        swipe(activity.findViewById(R.id.camera), 300);
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
        assertEquals(0, shareLayout(activity).getChildCount());
        assertEquals(before, cameraView(activity));
    }

    @Test
    public void takeTurnsTheShotUprightWithTheLogoInItsCorner() {
        MainActivity activity = takeShot(jpeg(800, 600));

        assertEquals(MainActivity.PagePosition.LOGO, activity.pagePosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controls1).getVisibility());
        assertNull(cameraView(activity));
        Bitmap shown = shown(activity);
        // 800x600 halved to fit the 470 px screen, then turned 90 degrees: the left half is on top
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // Red is the left half of the source JPEG; after the turn it lies on top and blue below.
        assertEquals(Color.RED, tone(shown, 150, 120));
        assertEquals(Color.BLUE, tone(shown, 150, 300));
        // the logo: a sixth of the width, 1/25 of it as margin, top left
        assertEquals(LOGO, tone(shown, 14, 14));
        assertEquals(LOGO, tone(shown, 60, 60));
        assertEquals(Color.RED, tone(shown, 8, 8));
        assertEquals(Color.RED, tone(shown, 66, 66));
    }

    @Test
    public void theTurnFollowsCameraAndSensorAtTheShot() {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraView.cameraId = 1;
        MainActivity activity = start();

        // front camera, device held on its side: band 45..135 turns 90 and marks the shot 270
        turn(activity, -270, true);
        take(activity, jpeg(800, 600));
        // take_angle records the turn applied to the shot, here 270.
        assertEquals(270, (int) field(activity, "take_angle"));
        assertEquals(Color.RED, tone(shown(activity), 150, 120));
        assertEquals(LOGO, tone(shown(activity), 20, 20));
        // held upright the preview turns -270, a quarter clockwise: a tap top left is the picture's bottom left
        turn(activity, 0, true);
        touch(activity.findViewById(R.id.preview), MotionEvent.ACTION_DOWN, 10, 10);
        // Corner 3 is bottom left, following the numbering the corner tests use: 0 top left, 1 top
        // right, 2 bottom right, 3 bottom left.
        assertEquals(3, AppPreferences.getInstance().getInt("logo_position"));

        // upright: the front camera turns 270, the left half ends at the bottom
        activity.findViewById(R.id.retake).performClick();
        turn(activity, -10, true);
        take(activity, jpeg(800, 600));
        assertEquals(0, (int) field(activity, "take_angle"));
        assertEquals(Color.BLUE, tone(shown(activity), 150, 120));
        assertEquals(Color.RED, tone(shown(activity), 150, 300));

        // back camera lying flat: angle 360 reads as upright
        activity.findViewById(R.id.retake).performClick();
        CameraView.cameraId = 0;
        turn(activity, -180, false);
        // The flat reading -180 gives angle 360, which take_angle then stores as 0.
        assertEquals(360, (int) field(activity, "angle"));
        take(activity, jpeg(800, 600));
        assertEquals(0, (int) field(activity, "take_angle"));
    }

    @Test
    public void galleryPhotoBecomesTheLogoPageTakenAsUpright() throws Exception {
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
        MainActivity activity = start();
        // A portrait 600x800 file, prepared before the sideways shot.
        File photo = file(activity.getCacheDir(), "photo.jpg", jpeg(600, 800));
        // a sideways shot turns the picked wide logo on its side
        turn(activity, -270, true);
        take(activity, jpeg(800, 600));
        activity.findViewById(R.id.logo).performClick();
        // A wide 400x200 green logo, picked while the shot is sideways.
        pick(activity, file(activity.getCacheDir(), "logo.png", solid(400, 200, Color.GREEN, Bitmap.CompressFormat.PNG)));
        activity.findViewById(R.id.retake).performClick();

        activity.findViewById(R.id.gallery).performClick();
        pick(activity, photo);

        assertEquals(MainActivity.PagePosition.LOGO, activity.pagePosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls2).getVisibility());
        assertNull(cameraView(activity));
        Bitmap shown = shown(activity);
        // 600x800 halved to 300x400 for the screen and not turned, so red stays on the left and
        // blue on the right.
        assertEquals(300, shown.getWidth());
        assertEquals(Color.RED, tone(shown, 50, 300));
        assertEquals(Color.BLUE, tone(shown, 250, 300));
        // the logo is upright again: 50 px wide, 25 high, 12 px in
        assertEquals(Color.GREEN, tone(shown, 60, 35));
        // Point (30, 45) lies below the 25 px logo height, so it shows the photo.
        assertEquals(Color.RED, tone(shown, 30, 45));
    }

    @Test
    public void pickedLogoIsScaledStoredAndUsedAfterARestart() throws Exception {
        MainActivity activity = takeShot(jpeg(800, 600));
        turn(activity, 0, true);
        File logo = file(activity.getCacheDir(), "logo.png", solid(400, 200, Color.GREEN, Bitmap.CompressFormat.PNG));

        activity.findViewById(R.id.logo).performClick();
        pick(activity, logo);

        // The picked file's path is stored so that later activities load the same logo.
        assertEquals(logo.getAbsolutePath(), AppPreferences.getInstance().getString("logo_path"));
        // decoded at a quarter of the 800 px shot, halving as it goes
        Bitmap withLogo = field(activity, "logo");
        // 800 / 4 = 200, so the 400x200 source is decoded at half size, 200x100.
        assertEquals(200, withLogo.getWidth());
        assertEquals(100, withLogo.getHeight());
        Bitmap shown = shown(activity);
        // 50 px wide, 25 high, 12 px in
        assertEquals(Color.GREEN, tone(shown, 14, 14));
        assertEquals(Color.GREEN, tone(shown, 60, 35));
        // Row 40 lies below the logo, which runs from 12 to 37, so it shows the photo.
        assertEquals(Color.RED, tone(shown, 60, 40));

        reset();
        MainActivity next = takeShot(jpeg(800, 600));
        // After reset the stored path still supplies the green logo on a new shot.
        assertEquals(Color.GREEN, tone(shown(next), 30, 20));
    }

    @Test
    public void logoCornerFollowsTapsAndPositionAndIsRemembered() {
        MainActivity activity = takeShot(jpeg(800, 600));
        turn(activity, 0, true);
        View preview = activity.findViewById(R.id.preview);

        // A tap at the bottom right of the 300x400 picture picks corner 2.
        touch(preview, MotionEvent.ACTION_DOWN, 300, 400);
        assertEquals(2, AppPreferences.getInstance().getInt("logo_position"));
        Bitmap shown = shown(activity);
        // Corner 2 puts the logo at 238..288 on both axes, so (262, 362) falls inside it.
        assertEquals(LOGO, tone(shown, 262, 362));
        assertEquals(Color.RED, tone(shown, 37, 37));

        // The position button steps the corner 2, 3, 0, 1, storing each value.
        activity.findViewById(R.id.position).performClick();
        assertEquals(3, AppPreferences.getInstance().getInt("logo_position"));
        assertEquals(LOGO, tone(shown(activity), 37, 362));
        activity.findViewById(R.id.position).performClick();
        assertEquals(0, AppPreferences.getInstance().getInt("logo_position"));
        activity.findViewById(R.id.position).performClick();
        assertEquals(1, AppPreferences.getInstance().getInt("logo_position"));

        // the preview turned 270 (device on its side): a tap top left is the picture's top right
        turn(activity, -270, true);
        assertEquals(270, (int) field(activity, "preview_angle"));
        touch(preview, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1, AppPreferences.getInstance().getInt("logo_position"));
        // Read from bitmapLogo because the shown bitmap is turned; corner 1 puts the logo at the
        // top right of the picture itself.
        assertEquals(LOGO, tone((Bitmap) field(activity, "bitmapLogo"), 262, 37));

        reset();
        AppPreferences.getInstance().setInt("logo_position", 2);
        MainActivity next = takeShot(jpeg(800, 600));
        // A corner stored before the shot is used straight away.
        assertEquals(LOGO, tone(shown(next), 262, 362));
    }

    @Test
    public void pageButtonsMoveBetweenPagesOnlyFromTheirOwn() {
        MainActivity activity = takeShot(jpeg(800, 600));
        // Back does nothing on the logo page.
        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.PagePosition.LOGO, activity.pagePosition);

        activity.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.PagePosition.PREVIEW, activity.pagePosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controls2).getVisibility());
        activity.findViewById(R.id.next).performClick();
        // Next and retake do nothing on the preview page.
        activity.findViewById(R.id.retake).performClick();
        assertEquals(MainActivity.PagePosition.PREVIEW, activity.pagePosition);

        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.PagePosition.LOGO, activity.pagePosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controls3).getVisibility());

        activity.findViewById(R.id.retake).performClick();
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controls2).getVisibility());
        // Retake builds a new CameraView and returns to the camera controls.
        assertNotNull(cameraView(activity));
        assertEquals(activity.findViewById(R.id.camera), cameraView(activity).getParent());
        // Next does nothing on the camera page.
        activity.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.PagePosition.CAMERA, activity.pagePosition);
    }

    @Test
    public void sensorTurnsCameraButtonsOrThePreview() {
        MainActivity activity = takeShot(jpeg(800, 600));
        turn(activity, -270, true);
        assertEquals(270, (int) field(activity, "preview_angle"));
        // A preview turned 270 shows the 300x400 picture as 400x300.
        assertEquals(400, shown(activity).getWidth());
        assertEquals(300, shown(activity).getHeight());
        // a second shot shows unturned, so the same turn turns it again
        activity.findViewById(R.id.retake).performClick();
        take(activity, jpeg(800, 600));
        turn(activity, -270, true);
        assertEquals(400, shown(activity).getWidth());
        // Lying flat resets preview_angle to 0, and the picture shows 300 px wide again.
        turn(activity, -180, false);
        assertEquals(0, (int) field(activity, "preview_angle"));
        assertEquals(300, shown(activity).getWidth());

        activity.findViewById(R.id.retake).performClick();
        turn(activity, -90, true);
        // On the camera page the sensor turns the buttons rather than a picture, to 450 degrees
        // within a tolerance of 1.
        assertEquals(450, activity.findViewById(R.id.take).getRotation(), 1);
        assertEquals(450, activity.findViewById(R.id.flash).getRotation(), 1);
        assertEquals(450, activity.findViewById(R.id.gallery).getRotation(), 1);
    }

    /** Bounds of the gold pixels the overlay draws on a 320x470 screen, and how many lie inside the frame. */
    private static int[] goldDrawn(View overlay) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The slots are minX, minY, maxX and maxY, which start inverted so the first gold pixel
        // sets them, and a count of gold pixels.
        int[] box = {320, 470, 0, 0, 0};
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 470; y++) {
                int c = bitmap.getPixel(x, y);
                // Strong red and green with little blue count as gold.
                if (Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 100) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        // The second pass skips 5 px at each edge, so it counts spiral pixels and not the frame's
        // own lines.
        for (int x = box[0] + 5; x < box[2] - 5; x++) {
            for (int y = box[1] + 5; y < box[3] - 5; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 100) box[4]++;
            }
        }
        return box;
    }

    @Test
    public void overlayDrawsTheGoldFrameAndSpiralAndTurnsAQuarter() {
        MainActivity activity = start();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.camera).getParent();
        View overlay = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            // The overlay is found by type among the camera container's siblings.
            if (root.getChildAt(i) instanceof FibonacciMatrix) overlay = root.getChildAt(i);
        }
        layout(activity, 320, 470);

        // portrait: a 55x89 frame 220 px wide from x 50, starting 50 px down
        int[] upright = goldDrawn(overlay);
        assertEquals(50, upright[0], 2);
        assertEquals(50, upright[1], 2);
        assertEquals(270, upright[2], 2);
        // A frame 220 px wide in 55:89 proportion is 220 * 89 / 55 = 356 px high, so it ends at 50
        // + 356 = 406.
        assertEquals(406, upright[3], 2);
        assertTrue("spiral arcs inside the frame", upright[4] > 200);

        Fibonacci.rotate();
        int[] turned = goldDrawn(overlay);
        assertEquals(50, turned[0], 2);
        assertEquals(270, turned[2], 2);
        // Turned a quarter, the height becomes 220 * 55 / 89 = 136 px, while the width stays
        // 50..270.
        assertEquals(136, turned[3] - turned[1], 3);
        assertTrue(turned[4] > 200);
    }
}

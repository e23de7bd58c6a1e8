/*
 * Robolectric tests of what the save and share pages write, record and send after a shot. They
 * read the rows added to gallery and decode the written files with BitmapFactory to check size,
 * orientation and logo placement. They also check the intents the activity starts and the
 * analytics hits of the app tracker. setUp stores "swipe_dialog" so the first-run hint is not in
 * the way.
 */
package sk.talberel.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.talberel.photo.editor.TestSupport.*;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import sk.talberel.photo.editor.helpers.AnalyticsTrackers;
import sk.talberel.photo.editor.helpers.AppPreferences;
import sk.talberel.photo.editor.ui.SaveDialog;
import sk.talberel.photo.editor.ui.ShareDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.ShotCamera.class)
public class SaveShareTest {

    @Before
    public void setUp() {
        reset();
        AppPreferences.getInstance().setBoolean("swipe_dialog", true);
    }

    @Test
    public void saveWritesTheFullSizePictureWithItsLogoOnceUntilItChanges() throws Exception {
        MainActivity activity = start();
        shoot(activity, jpeg(800, 600));
        // The shot's time names the saved file, formatted as yyyyMMdd_HHmmss, and fills its
        // DATE_TAKEN column.
        long taken = field(activity, "dateTaken");

        activity.findViewById(R.id.save).performClick();
        assertTrue(shareLayout(activity).getChildAt(0) instanceof SaveDialog);
        assertEquals(View.VISIBLE, shareLayout(activity).getVisibility());
        // One save adds exactly one gallery row.
        assertEquals(1, gallery.rows.size());
        ContentValues row = gallery.rows.get(0);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditor");
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(taken)) + ".jpg");
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(taken, (long) row.getAsLong(MediaStore.Images.ImageColumns.DATE_TAKEN));
        assertTrue(row.containsKey(MediaStore.Images.ImageColumns.DATE_ADDED));

        // full size, turned upright, the logo a sixth of 600 wide, 24 px in
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertEquals(LOGO, tone(saved, 30, 30));
        // On the 600 px wide file the logo is 600 / 6 = 100 px wide and 600 / 25 = 24 px in,
        // spanning 24..124, so 30 and 118 fall inside and 130 outside.
        assertEquals(LOGO, tone(saved, 118, 118));
        assertEquals(Color.RED, tone(saved, 130, 130));
        assertEquals(Color.BLUE, tone(saved, 300, 700));

        // After 1.5 s the save dialog has removed itself and hidden the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, shareLayout(activity).getVisibility());
        assertEquals(0, shareLayout(activity).getChildCount());

        activity.findViewById(R.id.save).performClick();
        // Saving again with nothing changed adds no row.
        assertEquals(1, gallery.rows.size());

        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.position).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.save).performClick();
        // Moving the logo makes the next save write again, to the same file name, since the time
        // taken is unchanged.
        assertEquals(2, gallery.rows.size());
        // The logo now sits at the top right, 600 - 30 = 570.
        assertEquals(LOGO, tone(BitmapFactory.decodeFile(file.getPath()), 600 - 30, 30));

        // a gallery photo is written as it is, not turned
        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.retake).performClick();
        activity.findViewById(R.id.gallery).performClick();
        pick(activity, file(activity.getCacheDir(), "photo.jpg", jpeg(1000, 500)));
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.save).performClick();
        // the picked photo's own row, then the saved one
        assertEquals(4, gallery.rows.size());
        saved = BitmapFactory.decodeFile(gallery.rows.get(3).getAsString(MediaStore.Images.Media.DATA));
        // The picked 1000x500 photo keeps its width, with red on the left and blue on the right.
        assertEquals(1000, saved.getWidth());
        assertEquals(Color.RED, tone(saved, 300, 400));
        assertEquals(Color.BLUE, tone(saved, 700, 100));
    }

    private static void answers(String uri) {
        // Registers a resolver for ACTION_VIEW on the given address, so the activity finds that
        // address answerable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void shareSendsThePictureToEachAppOrItsStorePage() {
        MainActivity activity = start();
        shoot(activity, jpeg(800, 600));
        activity.findViewById(R.id.share).performClick();
        // A second click leaves a single share dialog.
        activity.findViewById(R.id.share).performClick();
        assertEquals(MainActivity.PagePosition.SHARE, activity.pagePosition);
        assertEquals(1, shareLayout(activity).getChildCount());
        idle();
        ShareDialog dialog = (ShareDialog) shareLayout(activity).getChildAt(0);
        File temp = new File(activity.getCacheDir(), "images/temp.jpg");
        // Content address built from the provider authority and images/temp.jpg in the cache dir.
        Uri stream = Uri.parse("content://sk.talberel.photo.editor.fileprovider/images/temp.jpg");

        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.pinterest", "com.twitter.android"};
        // The y positions of the four app rows on the dialog, taken with the same 552x785 size as
        // the other taps.
        int[] rows = {210, 325, 430, 550};
        for (int i = 0; i < apps.length; i++) {
            tapAt(dialog, 275, rows[i], 552, 785);
            // The progress bar shows while the picture is written and is gone once the queued work
            // has run.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            idle();
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertTrue(sent.getType().startsWith("image/"));
            assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            // The receiving app is granted read access to the content address.
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        Bitmap written = BitmapFactory.decodeFile(temp.getPath());
        assertEquals(600, written.getWidth());
        // The shared file is full size, with the logo at 24..124.
        assertEquals(LOGO, tone(written, 60, 60));

        // The row below the four apps sends the same picture through the system chooser.
        tapAt(dialog, 275, 660, 552, 785);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // the app is missing: its store page, in the store app when one answers, else on the web
        shadowOf(activity.getApplication()).checkActivities(true);
        answers("http://play.google.com/store/apps/details?id=com.facebook.katana");
        tapAt(dialog, 275, 210, 552, 785);
        idle();
        assertEquals("http://play.google.com/store/apps/details?id=com.facebook.katana", shadowOf(activity).getNextStartedActivity().getDataString());
        answers("market://details?id=com.twitter.android");
        tapAt(dialog, 275, 550, 552, 785);
        idle();
        assertEquals("market://details?id=com.twitter.android", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(false);

        tapAt(dialog, 530, 30, 552, 785);
        assertEquals(MainActivity.PagePosition.PREVIEW, activity.pagePosition);
        assertEquals(0, shareLayout(activity).getChildCount());

        // after the logo moves the next share writes it where it now stands
        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.position).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.share).performClick();
        idle();
        tapAt(shareLayout(activity).getChildAt(0), 275, 325, 552, 785);
        idle();
        written = BitmapFactory.decodeFile(temp.getPath());
        // After the corner moves, the written logo is at 600 - 60 = 540, and its old place is red.
        assertEquals(LOGO, tone(written, 600 - 60, 60));
        assertEquals(Color.RED, tone(written, 60, 60));
        tapAt(shareLayout(activity).getChildAt(0), 530, 30, 552, 785);

        // after a retake the next share writes the new picture
        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.retake).performClick();
        shoot(activity, solid(800, 600, Color.BLUE, Bitmap.CompressFormat.JPEG));
        activity.findViewById(R.id.share).performClick();
        idle();
        tapAt(shareLayout(activity).getChildAt(0), 275, 210, 552, 785);
        idle();
        // After a retake and a solid blue shot, the shared file is rewritten from the new picture.
        assertEquals(Color.BLUE, tone(BitmapFactory.decodeFile(temp.getPath()), 300, 200));
    }

    @Test
    public void startShareAndSaveReachTheAppTracker() {
        MainActivity activity = start();
        shoot(activity, jpeg(800, 600));
        activity.findViewById(R.id.share).performClick();
        activity.findViewById(R.id.save).performClick();

        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).getHits()) {
            events.add(hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label"));
        }
        // Hits come in order (start, share shown, save), each with the "free" category.
        assertEquals("[free/Main/start, free/Share/show, free/save/save]", events.toString());
    }
}

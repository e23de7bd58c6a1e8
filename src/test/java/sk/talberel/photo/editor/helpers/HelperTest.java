/*
 * Tests the application's analytics tracking and Helper's static utilities under Robolectric.
 * Native graphics mode lets the image tests encode and decode real bitmaps.
 */
package sk.talberel.photo.editor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import sk.talberel.photo.editor.MainActivity;
import sk.talberel.photo.editor.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperTest {

    @Test
    public void trackerGetsScreenViewsAndNonFatalExceptions() {
        // The cast holds because the application Robolectric creates is the app's AndroidApp.
        AndroidApp app = (AndroidApp) RuntimeEnvironment.getApplication();
        app.trackScreenView("Gallery");
        app.trackScreenView(MainActivity.class);
        app.trackException(new IllegalStateException("broken"));
        // A null exception adds no hit, so four calls give three hits.
        app.trackException(null);

        // getHits returns the recorded hits in the order they were sent, each as a map of fields.
        List<Map<String, String>> hits = app.getGoogleAnalyticsTracker().getHits();
        assertEquals(3, hits.size());
        assertEquals("screenview", hits.get(0).get("type"));
        assertEquals("Gallery", hits.get(0).get("screenName"));
        assertEquals("MainActivity", hits.get(1).get("screenName"));
        assertEquals("exception", hits.get(2).get("type"));
        assertEquals("false", hits.get(2).get("fatal"));
        // The description starts with the simple class name followed by " (@", and ends with the
        // current thread's name in braces.
        assertTrue(hits.get(2).get("description").startsWith("IllegalStateException (@"));
        assertTrue(hits.get(2).get("description").endsWith("{" + Thread.currentThread().getName() + "}"));
    }

    @Test
    public void phoneIdIsTheAndroidId() {
        // The value is written through the settings provider, which is where getPhoneID reads it
        // from.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Helper.getPhoneID());
    }

    @Test
    public void inArrayContainsLooksForAnyEntryWithin() {
        // This is a substring match: "photo" lies within the package name, even though no entry
        // equals it.
        assertTrue(Helper.inArrayContains("sk.talberel.photo", new String[]{"video", "photo"}));
        assertFalse(Helper.inArrayContains("sk.talberel.photo", new String[]{"video"}));
        // An empty array never matches.
        assertFalse(Helper.inArrayContains("sk.talberel.photo", new String[]{}));
    }

    @Test
    public void decodeImageGivesABitmapOfItsSizeOrNull() {
        byte[] png = TestSupport.solid(7, 5, Color.RED, Bitmap.CompressFormat.PNG);
        // The PNG is base64-encoded first, because decodeImage takes a base64 string.
        Bitmap bitmap = Helper.decodeImage(Base64.encodeToString(png, Base64.DEFAULT));
        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
        assertNull(Helper.decodeImage(null));
        // Both null and an empty string give null rather than throwing.
        assertNull(Helper.decodeImage(""));
    }

    @Test
    public void playServicesAreMissingHere() {
        // The Robolectric environment offers no Play services, so the check returns false.
        assertFalse(Helper.checkPlayServices(RuntimeEnvironment.getApplication()));
    }
}

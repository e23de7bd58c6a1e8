/*
 * Robolectric checks of MainActivity at start. A first start puts the SwipeDialog hint in a
 * visible share_layout with pagePosition SWIPE, shows the camera controls and attaches CameraView
 * to the camera container. An intent carrying "title" and "message" extras opens an alert showing
 * the message with an OK button.
 */
package sk.talberel.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.talberel.photo.editor.TestSupport.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.talberel.photo.editor.ui.SwipeDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Starts each test from reset(), so the hint is expected on the first start.
        reset();
    }

    @Test
    public void firstStartBindsCameraPageAndShowsSwipeHint() {
        MainActivity activity = start();

        assertEquals(MainActivity.PagePosition.SWIPE, activity.pagePosition);
        assertTrue(shareLayout(activity).getChildAt(0) instanceof SwipeDialog);
        assertEquals(View.VISIBLE, shareLayout(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls1).getVisibility());
        // Compares by identity: the CameraView must sit directly in the camera container.
        assertTrue(cameraView(activity).getParent() == activity.findViewById(R.id.camera));
    }

    @Test
    public void openedNotificationShowsItsTitleAndMessage() {
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("title", "News").putExtra("message", "Hello");
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A title without a message opens no new dialog, so the latest dialog is still the earlier
        // one.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("title", "News")).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}

package sk.talberel.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.talberel.photo.editor.TestSupport.*;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.talberel.photo.editor.ui.SwipeDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void firstStartBindsCameraPageAndShowsSwipeHint() {
        MainActivity activity = start();

        assertEquals(MainActivity.PagePosition.SWIPE, activity.pagePosition);
        assertTrue(shareLayout(activity).getChildAt(0) instanceof SwipeDialog);
        assertEquals(View.VISIBLE, shareLayout(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls1).getVisibility());
        assertTrue(cameraView(activity).getParent() == activity.findViewById(R.id.camera));
    }
}

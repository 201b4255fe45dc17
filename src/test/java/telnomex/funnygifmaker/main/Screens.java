/*
 * Opens Robolectric activities only from intents the app itself started, runs the main looper,
 * draws views into bitmaps and polls for background results. next() checks the started class,
 * drains leftover started intents and builds the screen. open() brings a screen to resumed and
 * then runs its posted work.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: screens are opened from the intents that the app itself starts.
 */
class Screens {

    /** Opens the screen that was started last, checking that it is of that class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // The started screen must be exactly this class, not a subclass.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric keeps one list of started screens for the whole app; older ones are dropped.
        while (shadowOf(from).getNextStartedActivity() != null || shadowOf(from).getNextStartedActivityForResult() != null) {
        }
        return open(type, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity from create through resume and makes its window visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Draws the screen as a display would, which Robolectric itself never does. */
    static Bitmap show(View root) {
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Callers such as touch() call this for the drawing itself and may ignore the bitmap. The
        // root must already have a non-zero size.
        root.draw(new Canvas(screen));
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 50 ms, about 20 seconds, before giving up. An exception from the
        // condition ends the wait at once.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the final sleep; if it still fails, the test fails with "timed
        // out".
        assertTrue("timed out", condition.call());
    }
}

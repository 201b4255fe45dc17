/*
 * Covers the template screens: the menu's grid of twenty animated templates, and the preview
 * screen that cycles a template's frames and hands a photo from the camera or gallery to the
 * editor. It also checks the resample-size helper from ImageUtils. Template numbers travel between
 * screens as one-based strings, from the grid's tap to the preview's position and on to the
 * editor's number. Native graphics mode lets the tests compare real pixels of shown frames with
 * the expected ones.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.util.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateScreensTest {

    @Test
    public void gridShowsTwentyAnimatedTemplatesAndOpensTappedOne() throws Exception {
        Menu_Activity menu = Screens.open(Menu_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Menu_Activity.class));
        menu.findViewById(R.id.img_gif).performClick();
        GifGridActivity grid = Screens.next(menu, GifGridActivity.class);
        final GridView gridView = (GridView) grid.findViewById(R.id.gridView);
        // The adapter may be set after the screen opens, so the test waits for it before counting.
        Screens.waitFor(() -> gridView.getAdapter() != null);
        assertEquals(20, gridView.getAdapter().getCount());
        View cell = gridView.getChildAt(0);
        assertEquals(grid.getString(R.string.dnc1), ((TextView) cell.findViewById(R.id.txt_view)).getText().toString());
        // Each cell's animation must already be running, not merely attached to the view.
        assertTrue(((AnimationDrawable) ((ImageView) cell.findViewById(R.id.gif)).getDrawable()).isRunning());

        shadowOf(gridView).performItemClick(19);
        OptionActivity option = Screens.next(grid, OptionActivity.class);
        // Tapping position 19, the last cell, must give the preview the one-based number "20".
        assertEquals("20", option.position);
        option.onBackPressed();
        // Back from the preview starts the grid again, and back from the grid must start the menu
        // rather than just finishing.
        Screens.next(option, GifGridActivity.class).onBackPressed();
        assertEquals(Menu_Activity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewLoopsFramesAndHandsCameraPhotoToEditor() throws Exception {
        OptionActivity option = Screens.open(OptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("value", "1"));
        // Robolectric plays an animation through while a screen opens, so its clock is set here.
        float[] fractions = {0f, 0.5f, 1f};
        // Fractions 0, 0.5 and 1 of the animator must show frames a1, a2 and a3 of template 1,
        // compared at their top-left pixel.
        for (int i = 0; i < 3; i++) {
            option.animator.setCurrentFraction(fractions[i]);
            assertEquals(CreateGifActivityTest.templateFrame("a" + (i + 1)).getPixel(0, 0), shownFrame(option).getPixel(0, 0));
        }

        option.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(option).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a 120×90 photo to the file the preview asked for. The
        // result carries no data, so the preview must find the photo through its own output URI.
        CreateGifActivityTest.photo(new File(output.getPath()), 120, 90, Color.RED, Color.BLUE);
        shadowOf(option).receiveResult(camera, Activity.RESULT_OK, null);
        CreateGifActivity editor = Screens.next(option, CreateGifActivity.class);
        assertEquals(output, editor.getIntent().getData());
        assertEquals("1", editor.number);
        // The editor must show the photo at its full 120-pixel width, so a picture this small is
        // not scaled down.
        assertEquals(120, CreateGifActivityTest.shownPhoto(editor).getWidth());

        // The system may close the preview while the camera is in front; the photo still goes on.
        ActivityController<OptionActivity> again = Robolectric.buildActivity(OptionActivity.class, option.getIntent()).setup();
        again.get().findViewById(R.id.btn_camera).performClick();
        camera = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        // The preview is recreated between the capture and the result, so the output URI must
        // survive recreation, and it comes out equal to the first capture's URI.
        OptionActivity recreated = again.recreate().get();
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, Screens.next(recreated, CreateGifActivity.class).getIntent().getData());
    }

    @Test
    public void cancelledPickKeepsPreview() {
        OptionActivity option = Screens.open(OptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("value", "9"));
        option.findViewById(R.id.btn_gallery).performClick();
        // Takes the tap's plain launch record off the queue, so the null check at the end sees
        // only what the cancelled result would start.
        shadowOf(option).getNextStartedActivity();
        Intent chooser = shadowOf(option).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(option).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start nothing and leave the preview open.
        assertNull(shadowOf(option).getNextStartedActivity());
        assertFalse(option.isFinishing());
    }

    @Test
    public void sampleSizeKeepsPictureAtOrAboveTarget() {
        // Expected results: 4000×3000 with target 1920 gives 2, since 4000/2 = 2000 stays above
        // 1920 while 3 would give 1333. 100×5760 gives 3 because the longer side 5760/3 = 1920
        // just meets the target. 800×600 is already below it, so the answer is 1.
        assertEquals(2, ImageUtils.getClosestResampleSize(4000, 3000, 1920));
        assertEquals(3, ImageUtils.getClosestResampleSize(100, 5760, 1920));
        assertEquals(1, ImageUtils.getClosestResampleSize(800, 600, 1920));
    }

    /**
     * Reads the bitmap of the preview's current frame; the cast holds only while the view shows a
     * BitmapDrawable.
     */
    static Bitmap shownFrame(OptionActivity option) {
        return ((BitmapDrawable) ((ImageView) option.findViewById(R.id.drable1)).getDrawable()).getBitmap();
    }
}

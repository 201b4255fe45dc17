/*
 * Drives the GIF editor through the same screens and intents the app uses. OptionActivity opens
 * with a template number, a gallery pick is answered with a generated red-and-blue photo, and
 * CreateGifActivity opens from there. Tests move the outline with synthetic touches, save with the
 * crop button, and decode the written GIF with ImageIO. Each frame is then checked against the
 * template's rectangles and frame art. The static helpers are shared by all tests, and Screens
 * handles opening screens and waiting while saving works in the background.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.util.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics lets bitmaps, canvases and compress work on real pixels, which the frame checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGifActivityTest {

    @Test
    public void faceShapeCutsPhotoIntoEveryFrameOfSavedGif() throws Exception {
        // Template 1 with the shape tool. The view that takes the drag is the first child of
        // lout_template's first child.
        CreateGifActivity editor = openEditor("1");
        editor.findViewById(R.id.lay_shap3).performClick();
        View outline = ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.lout_template)).getChildAt(0)).getChildAt(0);
        // Obtained single-pointer events have equal raw and local coordinates, so dragging from y
        // 100 to 60 shifts the outline by -40.
        touch(outline, MotionEvent.ACTION_DOWN, 100, 100);
        touch(outline, MotionEvent.ACTION_MOVE, 100, 60);
        touch(outline, MotionEvent.ACTION_UP, 100, 60);
        assertEquals(-40f, outline.getTranslationY(), 0.01f);

        // After saving, the latest content-resolver insert must register the file as image/gif
        // under its absolute path.
        File gif = crop(editor);
        assertFramesHoldFace(gif, "1");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(editor.getContentResolver()).getInsertStatements();
        assertEquals("image/gif", inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(gif.getAbsolutePath(), inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void failedSaveKeepsEditorOpenAndSaysSo() throws Exception {
        // Both cases block the folder the editor writes GIFs into.
        File folder = new File(Environment.getExternalStorageDirectory(), "Gif Animated Maker");
        // A file stands where the folder should be: no GIF can be written into it.
        new FileOutputStream(folder).close();
        assertSaveFails(openEditor("1"));
        // A link to nowhere stands there: the folder can't be made.
        folder.delete();
        // The link points inside itself, so the folder can't be created through it.
        // Files.createSymbolicLink needs a file system that supports links.
        Files.createSymbolicLink(folder.toPath(), new File(folder, "gone").toPath());
        assertSaveFails(openEditor("1"));
        // delete removes the link itself, not its target.
        folder.delete();
    }

    static void assertSaveFails(CreateGifActivity editor) throws Exception {
        // The failure is awaited through the toast text, since it is reported only after the main
        // looper has run.
        editor.findViewById(R.id.img_crop).performClick();
        Screens.waitFor(() -> "Can't save image.".equals(ShadowToast.getTextOfLatestToast()));
        // Screens.next emptied the shared started list when the editor opened, so null here means
        // the failed save started nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void twoFingersScaleAndTurnOutline() throws Exception {
        // No shape is tapped; the outline present right after opening takes the gesture.
        CreateGifActivity editor = openEditor("2");
        View outline = ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.lout_template)).getChildAt(0)).getChildAt(0);
        touch(outline, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index sits in the action's upper bits and marks pointer 1 as the finger that
        // came down. The baseline span is 100 and the angle is 0.
        fingers(outline, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100);
        // Pointer 1 moves to (100,300), giving span 200 and angle 90, so the scale doubles and the
        // rotation turns by 90.
        fingers(outline, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(2f, outline.getScaleX(), 0.01f);
        assertEquals(90f, outline.getRotation(), 0.01f);
    }

    /** A two-finger event: the first finger rests at (100,100), the second is at (x,y). */
    static void fingers(View view, int action, float x, float y) {
        // The default pointer id is 0, so only the second pointer's id needs setting, which gives
        // ids 0 and 1.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = x;
        coords[1].y = y;
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state, buttons, x and y precision 1,
        // device, edge flags, source and flags, all left plain.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void freehandOutlineCutsPhotoIntoSavedGif() throws Exception {
        CreateGifActivity editor = openEditor("20");
        // Picking freehand and cropping before any stroke must refuse with the draw_path toast
        // instead of saving.
        editor.findViewById(R.id.lay_drowpath).performClick();
        editor.findViewById(R.id.img_crop).performClick();
        assertEquals(editor.getString(R.string.draw_path), ShadowToast.getTextOfLatestToast());

        View drawer = editor.findViewById(R.id.draw);
        // Down, three moves and up trace an outline spanning (60,100) to (260,250) on R.id.draw.
        touch(drawer, MotionEvent.ACTION_DOWN, 60, 100);
        touch(drawer, MotionEvent.ACTION_MOVE, 260, 100);
        touch(drawer, MotionEvent.ACTION_MOVE, 260, 250);
        touch(drawer, MotionEvent.ACTION_MOVE, 60, 250);
        touch(drawer, MotionEvent.ACTION_UP, 60, 250);
        // Template 20 goes through the same frame checks, using its own rectangles under letter t.
        assertFramesHoldFace(crop(editor), "20");
    }

    @Test
    public void cameraAndGalleryTabsReplacePhoto() throws Exception {
        CreateGifActivity editor = openEditor("1");
        editor.findViewById(R.id.lay_camera).performClick();
        // The camera tab asks for a result with EXTRA_OUTPUT. The test writes a 100x60 picture to
        // that path itself, as a camera app would, and answers with null data.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), 100, 60, Color.GREEN, Color.GREEN);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        // A width of 100 instead of the first photo's 400 shows that the camera file replaced it.
        assertEquals(100, shownPhoto(editor).getWidth());

        editor.findViewById(R.id.lay_gallery).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        File picked = photo(new File(Environment.getExternalStorageDirectory(), "other.png"), 80, 90, Color.BLACK, Color.BLACK);
        // The gallery answer carries the picked file's uri as data, which the camera answer does
        // not.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A width of 80 shows that the gallery pick replaced the camera photo in turn.
        assertEquals(80, shownPhoto(editor).getWidth());
    }

    @Test
    public void photoIsScaledToScreenAndTurnedByExif() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "turned.jpg");
        // A 1000x500 JPEG, which saveAttributes then rewrites with an EXIF ROTATE_90 tag.
        Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Turned upright the picture is 500x1000. Fitting it into 320x400 is limited by height,
        // factor 0.4, so 200x400 confirms both the turn and the scaling.
        Bitmap shown = GifConstant.getBitmapFromUri(RuntimeEnvironment.getApplication(), 320, 400, Uri.fromFile(file));
        assertEquals(200, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // The factor here is 1920/2400 = 0.8, applied to both sides.
        BitmapFactory.Options size = ImageUtils.getResampling(2400, 1800, 1920);
        assertEquals(1920, size.outWidth);
        assertEquals(1440, size.outHeight);
    }

    @Test
    public void cutKeepsOnlyOpaquePartAndCropsToIt() {
        // An all-red 20x10 photo and a rectangular path from (3,2) to (8,5).
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Path path = new Path();
        path.addRect(3, 2, 8, 5, Path.Direction.CW);
        // The activity is created with new and never started, so crop is tested on its arguments
        // alone.
        Bitmap cut = new CreateGifActivity().crop(photo, path);
        // Pixels outside the path are fully transparent; pixels inside keep the photo's colour.
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        assertEquals(Color.RED, cut.getPixel(4, 3));

        // Trimming to the opaque bounds leaves exactly the rectangle: 8-3 by 5-2 gives 5x3.
        Bitmap face = GifConstant.CropBitmapTransparency(cut);
        assertEquals(5, face.getWidth());
        assertEquals(3, face.getHeight());
        // A bitmap with no opaque pixel trims to null, not to an empty bitmap.
        assertNull(GifConstant.CropBitmapTransparency(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    /** Opens the editor as the app does: template preview, then a photo picked from the gallery. */
    static CreateGifActivity openEditor(String template) throws Exception {
        // The template number travels as a string in the "value" extra.
        OptionActivity option = Screens.open(OptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("value", template));
        // The gallery button must start an activity for result. Its intent is answered with a
        // 400x300 photo, red on the left half and blue on the right, as a file uri.
        option.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(option).getNextStartedActivityForResult().intent;
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "photo.png"), 400, 300, Color.RED, Color.BLUE);
        shadowOf(option).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The editor is built from the intent that OptionActivity started after the pick.
        return Screens.next(option, CreateGifActivity.class);
    }

    /** Taps crop and waits for the share screen; returns the saved GIF. */
    static File crop(CreateGifActivity editor) throws Exception {
        editor.findViewById(R.id.img_crop).performClick();
        // Loops the main looper until the editor starts its next screen, since the save finishes
        // later.
        Screens.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // ShareActivity's path field is where the saved file's location arrives.
        String path = Screens.next(editor, ShareActivity.class).path;
        // Only the start of the toast, R.string.saved, is checked; whatever follows is not.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(editor.getString(R.string.saved)));
        File gif = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Gif Animated Maker"), gif.getParentFile());
        // The file name must be GIF_ followed by digits only, such as GIF_42.gif.
        assertTrue(gif.getName().matches("GIF_\\d+\\.gif"));
        return gif;
    }

    /** Each frame is the template's frame, with the red and blue photo in that frame's rectangle. */
    static void assertFramesHoldFace(File gif, String template) throws Exception {
        // Template numbers map to letters, "1" to a and "20" to t. The array <letter>_strArr then
        // holds one "left-top-right-bottom" rectangle per frame.
        String letter = String.valueOf((char) ('a' + Integer.parseInt(template) - 1));
        String[] rects = RuntimeEnvironment.getApplication().getResources().getStringArray(
                RuntimeEnvironment.getApplication().getResources().getIdentifier(letter + "_strArr", "array", "telnomex.funnygifmaker"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // getNumImages(true) counts every frame, so the GIF must have exactly one frame per
            // rectangle.
            assertEquals(rects.length, reader.getNumImages(true));
            for (int i = 0; i < rects.length; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(200, frame.getWidth());
                String[] v = rects[i].split("-");
                int left = Integer.parseInt(v[0]), top = Integer.parseInt(v[1]), right = Integer.parseInt(v[2]), bottom = Integer.parseInt(v[3]);
                // For "20-40-120-100", middle is 70 and quarter is 25. Red is then checked at
                // (45,70), blue at (95,70), and the frame colour at (15,70) and (125,105).
                int middle = (top + bottom) / 2, quarter = (right - left) / 4;
                // A quarter in from each side stays within the red and blue halves of the photo
                // placed in the rectangle.
                assertNear(Color.RED, frame.getRGB(left + quarter, middle));
                assertNear(Color.BLUE, frame.getRGB(right - quarter, middle));
                // The template frame's top-left pixel is taken as the frame colour. Points 5
                // pixels outside the rectangle must show that colour, not the photo.
                int frameColour = templateFrame(letter + (i + 1)).getPixel(0, 0);
                assertNear(frameColour, frame.getRGB(left - 5, middle));
                assertNear(frameColour, frame.getRGB(right + 5, bottom + 5));
            }
        }
    }

    static Bitmap templateFrame(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes the drawable at its own pixel size, without density scaling.
        options.inScaled = false;
        Resources res = RuntimeEnvironment.getApplication().getResources();
        return BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", "telnomex.funnygifmaker"), options);
    }

    static void assertNear(int expected, int actual) {
        // Red, green and blue may each differ by up to 39, which allows for colours shifted by
        // GIF's limited palette. Alpha is ignored, and the message shows both colours in hex.
        assertTrue(String.format("%08x vs %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    static Bitmap shownPhoto(CreateGifActivity editor) {
        // The photo view must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.cp_img)).getDrawable()).getBitmap();
    }

    /** Touches the view, then lets the screen be drawn as a display would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down time and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Posted work runs first, then the window is drawn, so drawing code sees the touch as it
        // would on a device.
        Screens.idle();
        Screens.show(view.getRootView());
    }

    /** A photo of the given size, the left half of one colour and the right half of another. */
    static File photo(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole canvas takes the left colour, then the right colour is painted from width/2
        // (200 of 400, by integer division).
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        canvas.drawRect(width / 2, 0, width, height, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours stay exact for the later checks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

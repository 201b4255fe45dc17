/*
 * Drives the saved-GIF gallery under Robolectric, end to end. GIF files are written straight into
 * the folder the gallery reads, then the menu opens the gallery and a tapped cell opens the share
 * screen. That screen's share button must fire a chooser around a send intent for the file. A
 * second test checks that a gallery with nothing written to it shows no cells. Native graphics
 * mode lets the encoder and image views work on real pixels.
 */
package telnomex.funnygifmaker.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.server_data.Glob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareGalleryTest {

    @Test
    public void galleryListsSavedGifsAndSharesTappedOne() throws Exception {
        // The gallery is expected to read exactly this folder under external storage, and mkdirs
        // is needed because FileOutputStream cannot create missing directories.
        File folder = new File(Environment.getExternalStorageDirectory(), "Gif Animated Maker");
        folder.mkdirs();
        File first = gif(new File(folder, "GIF_1.gif"));
        File second = gif(new File(folder, "GIF_2.gif"));

        Menu_Activity menu = Screens.open(Menu_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Menu_Activity.class));
        menu.findViewById(R.id.img_ViewGallery).performClick();
        ViewGalleryActivity gallery = Screens.next(menu, ViewGalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // The lists are compared as sets because the test does not fix the order in which the
        // gallery lists the files, and the count below proves there are no extra cells.
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())), new HashSet<>(gallery.gifList));
        assertEquals(2, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(1);
        ShareActivity share = Screens.next(gallery, ShareActivity.class);
        // Grid position 1 must map to gifList entry 1, so the adapter and gifList must keep the
        // same order.
        assertEquals(gallery.gifList.get(1), share.path);
        ImageView shown = (ImageView) share.findViewById(R.id.img_share);
        // The picture may be set after the screen opens, so the test waits for it rather than
        // asserting at once.
        Screens.waitFor(() -> shown.getDrawable() != null);

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(new File(share.path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Glob.app_link));
    }

    @Test
    public void galleryWithNoSavedGifIsEmpty() {
        ViewGalleryActivity gallery = Screens.open(ViewGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewGalleryActivity.class));
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /**
     * Writes a valid 20×20 GIF of one fully transparent frame: start writes the header, finish
     * writes the trailer, and finish must run before the stream closes or the file is cut short.
     */
    private static File gif(File file) throws Exception {
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        try (FileOutputStream out = new FileOutputStream(file)) {
            encoder.start(out);
            encoder.addFrame(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
            encoder.finish();
        }
        return file;
    }
}

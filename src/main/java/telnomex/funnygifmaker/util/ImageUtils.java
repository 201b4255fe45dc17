/*
 * Arithmetic for shrinking photos, plus resolving a file or content uri to a file path. None of
 * these methods decodes pixels.
 */
package telnomex.funnygifmaker.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * The largest whole-number sample size that keeps the larger side at or above maxDim, and at
     * least 1. For example, 4000x3000 to 1920 gives 2 (2000x1500), never 3 (1333x1000).
     */
    public static int getClosestResampleSize(int cx, int cy, int maxDim) {
        int max = Math.max(cx, cy);
        // Integer division rounds down, so the sample never pushes the larger side below maxDim.
        // For example, 1000 to 1920 gives 0, which is raised to 1. maxDim must be positive.
        int resample = max / maxDim;
        return resample > 0 ? resample : 1;
    }

    /**
     * The size that brings the larger side to exactly maxDim and keeps the aspect ratio, as
     * outWidth and outHeight. For example, 2400x1800 to 1920 gives 1920x1440.
     */
    public static BitmapFactory.Options getResampling(int cx, int cy, int maxDim) {
        // One factor serves both sides and can exceed 1, so small images are scaled up: 800x600 to
        // 1920 gives 1920x1440.
        float scale = (float) maxDim / Math.max(cx, cy);
        // The options object only carries the two numbers. outWidth and outHeight are outputs that
        // a decode would overwrite.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = Math.round(cx * scale);
        options.outHeight = Math.round(cy * scale);
        return options;
    }

    /**
     * The file path behind the uri: the path itself for a file uri, else the media store's data
     * column, or null where the provider has none.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        // A file uri needs no query; uris from Uri.fromFile, as the tests pass, take this branch.
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        // getColumnIndex returns -1 when the provider has no data column, and an empty result
        // makes moveToFirst false. Both cases leave path null.
        int columnIndex = cursor.getColumnIndex(proj[0]);
        if (columnIndex >= 0 && cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }
}

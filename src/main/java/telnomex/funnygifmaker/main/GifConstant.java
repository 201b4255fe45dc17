/*
 * Static image helpers for the GIF editing flow: they resolve a picked gallery item to a file
 * path, decode a content URI into a screen-sized, EXIF-rotated bitmap, mask a snapshot of
 * CreateGifActivity's shared image layout, trim transparent borders and resize. The methods keep
 * no state of their own. makeMaskImage reads the static CreateGifActivity.imag_layout, so it can
 * only run while that view is set. getResizedBitmap recycles its input, so callers must drop their
 * reference to it.
 */
package telnomex.funnygifmaker.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

import telnomex.funnygifmaker.util.ExifUtils;
import telnomex.funnygifmaker.util.ImageUtils;

public class GifConstant {

    public static final int TEMPLATE_SELECTION = 2;

    //Returns the file path of an image picked from the gallery
    public static String getGalleryImagePath(Context context, Intent data) {

        Uri selectedImageUri = data.getData();

        String type = data.getType();

        // When the result carries a MIME type, the method returns an empty string without
        // querying, so callers must treat "" as meaning no path.
        if (type != null) {
            return "";
        }

        // Reads the "_data" column of the content provider, which holds the file path; only the
        // first row of the cursor is used.
        String[] filePathColumn = {"_data"};
        Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

        String filePath = cursor.getString(columnIndex);

        cursor.close();
        return filePath;
    }

    //Decodes the image at the uri, scaled down to the larger screen side and rotated by its EXIF orientation
    public static Bitmap getBitmapFromUri(Context context, int screenWidth, int screenHeight, Uri selectedImageUri) throws IOException {

        Bitmap selectedBitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {

            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(selectedImageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image dimensions into options.outWidth and outHeight;
            // it does not allocate pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // The target is the longer screen side, so 1080x1920 gives 1920 and the image fits in
            // either orientation.
            int requiredSize;
            if (screenWidth > screenHeight) {
                requiredSize = screenWidth;
            } else {
                requiredSize = screenHeight;
            }

            BitmapFactory.Options option = new BitmapFactory.Options();
            // The sample size from ImageUtils shrinks the decode coarsely; any excess left over is
            // handled by the matrix scale below.
            option.inSampleSize = ImageUtils.getClosestResampleSize(options.outWidth, options.outHeight, requiredSize);

            selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);

            Matrix matrix = new Matrix();
            // If either side still exceeds requiredSize, the scale factors are the target bounds
            // from ImageUtils.getResampling divided by the current size. For example, 2400 wide
            // resampled to 1920 gives 0.8.
            if (selectedBitmap.getWidth() > requiredSize || selectedBitmap.getHeight() > requiredSize) {

                BitmapFactory.Options boundsOptions = ImageUtils.getResampling(selectedBitmap.getWidth(), selectedBitmap.getHeight(), requiredSize);
                float bitMapscaleWidth = (float) boundsOptions.outWidth / (float) selectedBitmap.getWidth();
                float bitMapscaleHeight = (float) boundsOptions.outHeight / (float) selectedBitmap.getHeight();
                matrix.postScale(bitMapscaleWidth, bitMapscaleHeight);
            }

            // The EXIF rotation is read from the path resolved for the URI and is posted after the
            // scale, so the matrix scales first and then rotates. It applies only when
            // Build.VERSION.SDK parses above 4.
            String picturePath = ImageUtils.getRealPathFromURI(selectedImageUri, context);
            if (new Integer(Build.VERSION.SDK).intValue() > 4) {

                int rotation = ExifUtils.getExifRotation(picturePath);
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }
            }
            // A single filtered createBitmap applies the scale and the rotation together; with an
            // identity matrix the pixels match the decode.
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);

        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or transforming returns null instead of
            // throwing, so callers must handle a null bitmap. An IOException from opening the
            // descriptor still propagates.
            e.printStackTrace();
            return null;
        } finally {
            // The descriptor is closed on every path, including the null return.
            if (parcelFileDescriptor != null)
                parcelFileDescriptor.close();
        }
        return selectedBitmap;
    }

    //Masks a snapshot of CreateGifActivity's image layout with the mask using PorterDuff DST_IN
    public static Bitmap makeMaskImage(Bitmap source, Bitmap mask, int width, int height, int x, int y) {

        Bitmap source2 = Bitmap.createBitmap(mask);

        // The drawing cache is enabled only long enough to copy the layout's current rendering.
        // The copy keeps its pixels after the cache is turned off.
        CreateGifActivity.imag_layout.setDrawingCacheEnabled(true);
        Bitmap bitmapOverlay = Bitmap.createBitmap(CreateGifActivity.imag_layout.getDrawingCache());
        CreateGifActivity.imag_layout.setDrawingCacheEnabled(false);


        // The output takes the snapshot's size, not the mask's.
        Bitmap bitmapFilter = Bitmap.createBitmap(bitmapOverlay.getWidth(), bitmapOverlay.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap b3 = Bitmap.createBitmap(bitmapOverlay.getWidth(), bitmapOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas d3 = new Canvas(b3);
        d3.drawBitmap(source2, x, y, null);

        Canvas mCanvas = new Canvas(bitmapFilter);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_IN, the snapshot drawn first is kept only where the mask has alpha, and its
        // alpha is multiplied by the mask's. Pixels outside the mask, which is drawn at 0,0,
        // become transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(bitmapOverlay, 0, 0, null);
        mCanvas.drawBitmap(source2, 0, 0, mPaint);
        mPaint.setXfermode(null);

        return bitmapFilter;
    }

    //Crops the bitmap to its non-transparent area, or returns null if it is fully transparent
    public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        // Min starts at the size and max at -1, so the first visible pixel sets both. For example,
        // a 10x10 bitmap with visible pixels only at (2,3) and (5,7) ends with x 2..5 and y 3..7,
        // and a 4x5 region at (2,3) is cropped.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int, and any non-zero alpha counts as content.
                // Every pixel is read with getPixel, so cost grows with width times height.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;

                if (alpha > 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        // If no visible pixel was found, max stays below min and null is returned.
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        }

        // The +1 is needed because both bounds are inclusive.
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    //Returns the bitmap scaled to the given size and recycles the original
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The x and y factors are independent, so the aspect ratio is not kept: 200x100 to 100x100
        // gives 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The input is recycled, so callers must not draw or read bm after this call.
        bm.recycle();

        return resizedBitmap;
    }

}

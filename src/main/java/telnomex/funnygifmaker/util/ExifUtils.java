/*
 * Reads an image file's EXIF orientation tag and turns it into a clockwise rotation in degrees.
 * Every failure is treated as no rotation, so callers always get one of four values.
 */
package telnomex.funnygifmaker.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * The clockwise turn in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for
     * to show the picture upright; 0 where the file has none or can't be read.
     */
    public static int getExifRotation(String imgPath) {
        // A null path returns 0 without creating an ExifInterface.
        if (imgPath == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations also
            // fall to the default, so mirroring is never reported.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // The error is only printed, and the caller sees 0 just as for an upright image.
            e.printStackTrace();
            return 0;
        }
    }
}

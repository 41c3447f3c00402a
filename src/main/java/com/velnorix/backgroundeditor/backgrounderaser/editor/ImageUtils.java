/*
 * Decodes images from a content URI or a file path into bitmaps and turns them upright using the
 * given orientation in degrees. Each loader first decodes only the bounds to read the size. It
 * then decodes the pixels with a power-of-two sample size whenever either side exceeds
 * maxDimension, and finally rotates by a matrix when the orientation is positive. maxDimension is
 * static and shared by every loader. Other helpers upload a bitmap as a GLES 2.0 texture and
 * resolve a media URI to a file path.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameteri;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Limit in pixels for the decoded longer side, 1290 by default; setMaxDimension changes it for
     * every later load in the process.
     */
    private static int maxDimension = 1290;

    /**
     * Uses the external media table when external storage is mounted and the internal table
     * otherwise; getAbsolutePath calls this for its KitKat-and-up lookup.
     */
    private Uri getMediaContentUri() {
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            return Images.Media.INTERNAL_CONTENT_URI;
        }
    }

    /**
     * Needs a current GL context on the calling thread; it returns the generated texture name,
     * which is left bound to GL_TEXTURE_2D.
     */
    public static int bitmapToTexture(Bitmap bitmap) {

        // Generate textures
        final int[] textureHandle = new int[1];

        glGenTextures(1, textureHandle, 0);

        glBindTexture(GL_TEXTURE_2D, textureHandle[0]);

        // With a non-mipmap MIN filter, the texture is complete using level 0 alone, so no mipmaps
        // need to be generated.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        // In GLES 2.0, clamp-to-edge wrapping is required for textures whose sides are not powers
        // of two, so bitmaps of any size can be sampled.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE); // Set
        // S
        // wrapping
        // to
        // clamp-to-edge

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Set T
        // wrapping
        // to
        // clamp-to-edge

        // Finally, create the texture on GPU

        GLUtils.texImage2D(GL_TEXTURE_2D, // Tex target
                0, // Mip level, base
                bitmap, // Bitmap handle
                0); // Zero border

        return textureHandle[0];

    }

    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri)
            throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // The bounds pass makes decodeStream return null and fill only outWidth and outHeight; it
        // consumes the stream, which is why the stream is closed here and reopened for the real
        // decode.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();
        int rotatedWidth, rotatedHeight;
        // getOrientation returns -1 when no orientation can be read; like 0, it leaves the image
        // unrotated further down.
        int orientation = getOrientation(context, photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > maxDimension || rotatedHeight > maxDimension) {
            // Downsample by a power of two so the image fits maxDimension
            double sampling = maxDimension / (double) Math.max(rotatedWidth, rotatedHeight);
            // For a 4000x3000 image, sampling is 1290/4000 = 0.3225 and log(0.3225)/log(0.5) is
            // about 1.63, which rounds up to 2, giving a sample size of 4 and a 1000x750 result.
            // Since sampling is below 1 in this branch, the sample size is always at least 2.
            int sampleSize = (int) Math.pow(2.0, (int) Math.ceil(Math.log(sampling) / Math.log(0.5)));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            // Images within the limit are decoded at full size in the default config.
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
		 * have to do a rotation.
		 */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Passing true applies filtering while rotating; for 90 or 270 degrees, the new bitmap
            // has its width and height swapped.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix,
                    true);
        }

        return srcBitmap;
    }

    /**
     * Reads the single orientation column for the URI. It returns -1 when the query gives no
     * cursor or does not give exactly one row and one column, and the cursor is closed on every
     * path through the finally block.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() != 1 || cursor.getColumnCount() != 1) {
                return -1;
            }

            // A new cursor starts before its first row, so it must be moved before getInt can read
            // the value.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Works like the path-based getCorrectlyOrientedImage but asks for RGB_565, which uses 2 bytes
     * per pixel and no alpha, half the memory of ARGB_8888; the caller supplies the orientation.
     */
    public static Bitmap getRGB_565Image(Context context, String path, int orientation) throws IOException {

        InputStream is = new FileInputStream(path);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inPreferredConfig = Bitmap.Config.RGB_565;
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();
        int rotatedWidth, rotatedHeight;


        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = new FileInputStream(path);
        if (rotatedWidth > maxDimension || rotatedHeight > maxDimension) {
            // Downsample by a power of two so the image fits maxDimension
            double sampling = maxDimension / (double) Math.max(rotatedWidth, rotatedHeight);
            // Uses the same power-of-two rule as the URI loader; for example, a 1500-pixel longer
            // side gives log(0.86)/log(0.5) of about 0.22, which rounds up to 1, so the sample
            // size is 2 and the side becomes 750.
            int sampleSize = (int) Math.pow(2.0, (int) Math.ceil(Math.log(sampling) / Math.log(0.5)));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix,
                    true);
        }

        return srcBitmap;
    }

    /**
     * Changes the limit for all three loaders, since the field is static.
     */
    public static void setMaxDimension(int maxDim) {
        maxDimension = maxDim;
    }

    /**
     * On API 19 and up, the part of the last path segment after ':' (or all of it, if it has
     * none) is used as the _ID to look up DATA. Returns null when no row matches.
     */
    @SuppressLint("NewApi")
    public String getAbsolutePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // For a last segment shaped like type:number, indexOf gives the colon's position and
            // the substring keeps the number; when there is no colon, indexOf returns -1 and the
            // whole segment is kept.
            String id = uri.getLastPathSegment().substring(uri.getLastPathSegment().indexOf(':') + 1);
            final String[] imageColumns = {Images.Media.DATA};
            final String imageOrderBy = null;

            Uri tempUri = getMediaContentUri();

            Cursor imageCursor = context.getContentResolver().query(tempUri, imageColumns,
                    Images.Media._ID + "=" + id, null, imageOrderBy);

            try {
                if (imageCursor.moveToFirst()) {
                    return imageCursor.getString(imageCursor.getColumnIndex(Images.Media.DATA));
                }
            } finally {
                imageCursor.close();
            }
        } else {

            // Below API 19, the given URI itself is queried for the file path column rather than
            // the shared media table.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            return s;
        }
        return null;

    }

    /**
     * Loads from a file path, using an orientation supplied by the caller instead of one read from
     * the media store, and decodes in the default bitmap config.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, String path, int orientation) throws IOException {

        InputStream is = new FileInputStream(path);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();
        int rotatedWidth, rotatedHeight;


        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = new FileInputStream(path);
        if (rotatedWidth > maxDimension || rotatedHeight > maxDimension) {
            // Downsample by a power of two so the image fits maxDimension
            double sampling = maxDimension / (double) Math.max(rotatedWidth, rotatedHeight);
            // Uses the same power-of-two sample size as the other loaders, so the decoded longer
            // side ends up at or below maxDimension.
            int sampleSize = (int) Math.pow(2.0, (int) Math.ceil(Math.log(sampling) / Math.log(0.5)));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix,
                    true);
        }

        return srcBitmap;
    }
}

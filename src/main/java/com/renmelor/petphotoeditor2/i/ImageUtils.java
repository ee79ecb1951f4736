/*
 * Stateless Bitmap helpers: matrix flips and rotation, a two-pass decode that picks a power-of-two
 * sample size, scaling and square cropping. Two save paths write PNG to a given path, or write
 * JPEG into a folder and then start a media scan.
 */
package com.renmelor.petphotoeditor2.i;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, transforming and writing bitmaps.
 */
public class ImageUtils {
    public static Bitmap flipHorizontal(Bitmap source) {
        return transform(source, -1, 1, 0);
    }

    public static Bitmap flipVertical(Bitmap source) {
        return transform(source, 1, -1, 0);
    }

    public static Bitmap rotate(Bitmap source, float degrees) {
        return transform(source, 1, 1, degrees);
    }

    private static Bitmap transform(Bitmap source, float scaleX, float scaleY, float degrees) {
        Matrix matrix = new Matrix();
        // Scale applies before rotation; createBitmap sizes the output to the transformed bounds,
        // so rotating 200×100 by 90 degrees gives 100×200.
        matrix.preScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        // Filtering smooths the result at angles that are not right angles.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes the image, sampled down by powers of two while both sides stay at least reqSize.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        // Opened again for the second pass, because the first stream has already been read.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        options.inSampleSize = 1;
        // For example, 4000×3000 with reqSize 360 doubles to a sample size of 8 (500×375), since
        // 16 would give only 250 px wide. A failed size read leaves the sample size at 1.
        while (options.outWidth / (options.inSampleSize * 2) >= reqSize && options.outHeight / (options.inSampleSize * 2) >= reqSize) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }

        // A stream that cannot be decoded yields null, reported here as IOException.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }

        return bitmap;
    }

    /**
     * Takes height before width, the reverse order of createScaledBitmap.
     */
    public static Bitmap resize(Bitmap source, int height, int width) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * The centred square of the bitmap.
     */
    public static Bitmap cropToSquare(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, 300×200 crops a 200×200 square starting at x 50, y 0.
        return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
    }

    /**
     * Scales the bitmap down so that neither side exceeds maxSize.
     */
    public static Bitmap scaleToMax(Bitmap source, int maxSize) {
        // For example, 4000×3000 with maxSize 1000 gives 0.25, so 1000×750; the min with 1 means
        // it never scales up.
        float scale = Math.min(1f, (float) maxSize / Math.max(source.getWidth(), source.getHeight()));
        // When no scaling is needed the source itself is returned, not a copy.
        return scale == 1f ? source : resize(source, Math.round(source.getHeight() * scale), Math.round(source.getWidth() * scale));
    }

    /**
     * Writes the bitmap as PNG.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(path)) {
            // The quality argument has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Errors are printed and not passed on, so the caller cannot tell that the write
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG to dir/name, lets the gallery know of it and returns its path.
     */
    public static String saveToGallery(Context context, Bitmap bitmap, String dir, String name) throws IOException {
        File file = new File(dir, name);
        // Creates any missing folders; an existing file with the same name is replaced.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // The scan runs in the background with no callback, so the path is returned before it
        // finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}

/*
 * Acts as the host device in tests. A content provider registered under the "media" authority
 * answers every query with one row per path in the static photos array. makePhoto writes JPEGs
 * with a known layout for pixel checks, and await drives the Robolectric main looper until
 * background work reports back. open, awaitPhoto and shown let tests start the editor and read the
 * bitmap its cropper displays, and near compares colours with a tolerance because JPEG encoding
 * shifts them.
 */
package com.renmelor.petphotoeditor2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;
import com.renmelor.petphotoeditor2.h.IntentExtras;
import com.renmelor.petphotoeditor2.widget.CropperView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests and in the start: the device's photos (a MediaStore that lists the
 * given files) and waiting for background work.
 */
public class Device {
    /**
     * Shared by all Media instances and read on each query, so a later setPhotos changes what the
     * next query returns.
     */
    static String[] photos = {};

    public static void setPhotos(String... paths) {
        photos = paths;
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Creating the provider with this authority registers it with Robolectric's content
        // resolver, so media queries from the app reach Media.
        Robolectric.buildContentProvider(Media.class).create(info);
    }

    /**
     * A JPEG of a plain square subject of one colour on a plain backdrop of another. The subject,
     * half the short side wide, starts an eighth of the width from the left and is centred
     * vertically.
     */
    public static String makePhoto(File dir, String name, int width, int height, int subject, int backdrop) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backdrop);
        Paint paint = new Paint();
        paint.setColor(subject);
        // For 800 x 600 the side is 300, and the square covers x 100 to 400 and y 150 to 450.
        int side = Math.min(width, height) / 2;
        canvas.drawRect(width / 8f, (height - side) / 2f, width / 8f + side, (height + side) / 2f, paint);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        return file.getAbsolutePath();
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1200 rounds of 50 ms make up the minute; each round idles the main looper so that posted
        // results run. A timeout does not fail here; the caller's assertions do.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // One more idle runs the work that was posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the editor has shown its photo or finished. */
    public static void awaitPhoto(Activity editor) throws InterruptedException {
        await(() -> editor.isFinishing() || shown(editor) != null);
    }

    /** The bitmap that the editor's cropper shows, or null. */
    public static Bitmap shown(Activity editor) {
        CropperView cropper = editor.findViewById(R.id.image_crop);
        // The cast expects the BitmapDrawable that TouchImageView.setImageBitmap installs.
        BitmapDrawable drawable = (BitmapDrawable) cropper.getmImageView().getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Starts the editor on the photo and waits for it to load. */
    public static EditPhotoActivity open(String path) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .putExtra(IntentExtras.EXTRA_IMAGE_PATH, path);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        awaitPhoto(editor);
        return editor;
    }

    /** Whether two colours differ by at most 40 in each of R, G and B. */
    public static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 pick blue, green and red; alpha is never compared. Example:
            // 0xFFD04020 against 0xFFC84A30 differs by 8 in red, 10 in green and 16 in blue, so
            // the two count as near.
            if (Math.abs((expected >> shift & 255) - (actual >> shift & 255)) > 40) {
                return false;
            }
        }

        return true;
    }

    public static Bitmap screenshot(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the URI, selection or sort order, every query lists all paths; each row
            // holds one value, so the projection must name exactly one column for addRow to accept
            // it.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : photos) {
                cursor.addRow(new Object[]{path});
            }

            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports itself as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

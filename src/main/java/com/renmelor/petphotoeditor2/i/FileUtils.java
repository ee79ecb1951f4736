/*
 * Builds the file paths for the temporary share image and the public save folder; neither method
 * creates anything on disk.
 */
package com.renmelor.petphotoeditor2.i;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where shared and saved photos go.
 */
public class FileUtils {
    public static String getShareImagePath(Context context) {
        // A fixed name, so each share overwrites the previous image.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.png").getAbsolutePath();
    }

    /**
     * The app's folder in the public pictures folder.
     */
    public static String getSaveDirectory() {
        // saveToGallery creates this folder when it writes.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PetPhotoEditor").getAbsolutePath();
    }
}

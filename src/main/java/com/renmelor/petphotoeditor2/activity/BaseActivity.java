/*
 * Base screen for the app's activities. It keeps at most one blocking progress dialog in
 * progressDialog and runs a TaskCallback's two halves, first on a worker thread and then on the
 * main thread. It also checks the photo permission that fits the system version, and turns a saved
 * image path into a toast or a shared one into a send chooser.
 */
package com.renmelor.petphotoeditor2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renmelor.petphotoeditor2.R;
import com.renmelor.petphotoeditor2.h.TaskCallback;

import java.io.File;

/**
 * What the screens share: a progress dialog, background tasks, the photo permission, saving and
 * sharing feedback.
 */
public class BaseActivity extends Activity {
    /** The permission that reading the device's photos needs on this system. */
    static final String READ_IMAGES = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Null whenever no dialog is showing; only showProgress sets it.
     */
    private ProgressDialog progressDialog;

    public void showProgress(String message) {
        // Dismisses any dialog still open, so a second call replaces it instead of stacking one
        // that hideProgress could no longer reach.
        hideProgress();
        // Indeterminate and not cancelable, so it stays up until hideProgress runs.
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a repeated hideProgress call do nothing.
            progressDialog = null;
        }
    }

    /**
     * Runs doInBackground on a new thread, then onPostExecute on the main thread.
     */
    public void runTask(TaskCallback callback) {
        new Thread(() -> {
            // isFinishing is read once, on the worker thread, as the task starts, and is passed in
            // as isCancelled; it is not checked again.
            callback.doInBackground(isFinishing());
            // Queues onPostExecute on the main thread only after doInBackground has returned.
            runOnUiThread(callback::onPostExecute);
        }).start();
    }

    public boolean hasFileAccess() {
        // Checks READ_IMAGES, so from system version 33 only the media-images permission counts.
        return checkSelfPermission(READ_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    public int dpToPx(float dp) {
        // Rounds to whole pixels: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void onImageSaved(String path) {
        Toast.makeText(this, getString(R.string.image_saved, path), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a chooser to send the image with the title and the link.
     */
    public void shareImage(String path, String title, String link) {
        // FileProvider builds a content URI under the authority package name + ".fileprovider" and
        // throws IllegalArgumentException when no such provider is declared or the path lies
        // outside its configured folders.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        // The read-URI grant lets the receiving app open the content URI without a storage
        // permission of its own.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " " + link)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, title));
    }
}

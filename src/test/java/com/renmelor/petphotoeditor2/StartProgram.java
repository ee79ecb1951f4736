/*
 * Runs the app once as a user would, driven by two system properties. The photo property becomes
 * the only path the media provider lists, and the screenshot property is where the editor's screen
 * is written as a PNG. The permission is granted before the launcher starts, so it lists photos
 * without asking. The first grid item is tapped, the editor is built from the intent the launcher
 * started, and the capture waits until the photo is shown or the editor has finished.
 */
package com.renmelor.petphotoeditor2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.GridView;


import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;
import com.renmelor.petphotoeditor2.activity.PickImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start, not a test: the launcher on a phone-sized screen with -Dphoto as the device's one
 * photo, a tap on it, the editor loaded, and a PNG of its screen written to -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Device.setPhotos(System.getProperty("photo"));
        PickImageActivity launcher = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        GridView grid = launcher.findViewById(R.id.gridImages);
        Device.await(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity editor = Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Device.awaitPhoto(editor);
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot"))) {
            Device.screenshot(editor).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

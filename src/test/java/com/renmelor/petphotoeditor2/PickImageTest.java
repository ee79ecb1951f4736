/*
 * Tests the photo picker in two roles. As the launcher it asks for READ_MEDIA_IMAGES, lists the
 * device photos from Device's media provider and starts the editor on the tapped one. As the
 * editor's picker for an own background it returns the chosen path as a result. Each test builds
 * its JPEGs in a temporary folder and checks the editor's shown square by pixel.
 */
package com.renmelor.petphotoeditor2;

import static com.renmelor.petphotoeditor2.Device.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;
import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;
import com.renmelor.petphotoeditor2.activity.PickImageActivity;
import com.renmelor.petphotoeditor2.h.AppConfig;
import com.renmelor.petphotoeditor2.h.IntentExtras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickImageTest {
    static final String[] PERMISSION = {Manifest.permission.READ_MEDIA_IMAGES};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void tap(PickImageActivity picker, int position) throws InterruptedException {
        GridView grid = picker.findViewById(R.id.gridImages);
        // The grid fills after the media query returns, so taps wait until the item exists;
        // performItemClick then calls the grid's item click listener.
        Device.await(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void theLauncherAsksForPhotosAndOpensTheTappedOne() throws Exception {
        String second = Device.makePhoto(folder.getRoot(), "b.jpg", 600, 800, 0xFF20C040, 0xFF202020);
        Device.setPhotos(Device.makePhoto(folder.getRoot(), "a.jpg", 800, 600, 0xFFD04020, 0xFF2060C0), second);
        PickImageActivity launcher = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        // Setting up the launcher without the permission makes it request it.
        assertEquals(PERMISSION[0], shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // After the grant, the launcher is told of it directly with request code 1.
        launcher.onRequestPermissionsResult(1, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        tap(launcher, 1);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra(IntentExtras.EXTRA_IMAGE_PATH));
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, next).setup().get();
        Device.awaitPhoto(editor);
        // The 600 x 800 photo is scaled by 1.285 to 771 x 1028 and starts 128 px in, so its
        // subject spans about x 224 to 610 and y 321 to 707, and (400, 514) falls inside it.
        assertTrue(near(0xFF20C040, Device.shown(editor).getPixel(400, 514)));
    }

    @Test
    public void addTakesAnOwnBackgroundOnceAllowed() throws Exception {
        EditPhotoActivity editor = Device.open(Device.makePhoto(folder.getRoot(), "a.jpg", 800, 600, 0xFFD04020, 0xFF2060C0));
        TabLayout backgrounds = editor.findViewById(R.id.tabsBG);
        // The last background tab adds an own picture; without the permission it only shows a
        // toast.
        backgrounds.getTabAt(backgrounds.getTabCount() - 1).select();
        assertEquals(editor.getString(R.string.permission_file_access), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // Selecting tab 0 first makes the last tab a fresh selection rather than a reselection.
        backgrounds.getTabAt(0).select();
        backgrounds.getTabAt(backgrounds.getTabCount() - 1).select();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A 400 x 400 image in one colour, so subject and backdrop match.
        Device.setPhotos(Device.makePhoto(folder.getRoot(), "bg.jpg", 400, 400, 0xFF30A040, 0xFF30A040));
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        tap(picker, 0);
        assertTrue(picker.isFinishing());
        assertEquals(AppConfig.pickImageResultCode, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the editor, as a returning activity would.
        shadowOf(editor).receiveResult(pick, AppConfig.pickImageResultCode, shadowOf(picker).getResultIntent());
        // (900, 514) is backdrop, now the picked colour, while (321, 514) keeps the subject.
        assertTrue(near(0xFF30A040, Device.shown(editor).getPixel(900, 514)));
        assertTrue(near(0xFFD04020, Device.shown(editor).getPixel(321, 514)));
    }
}

/*
 * Robolectric tests for the photo editor. Each test starts from an 800 x 600 JPEG with a square
 * subject on a plain backdrop, opened through Device and waited on until the cropper shows its
 * 1028 x 1028 square. The tests drive the editor only through its tabs, buttons and views. They
 * then check pixels of the shown bitmap, the saved file or the frame against the known colours
 * with Device.near. Static state such as AppConfig.adNetwork is restored in a finally block so
 * that later tests see the default.
 */
package com.renmelor.petphotoeditor2;

import static com.renmelor.petphotoeditor2.Device.near;
import static com.renmelor.petphotoeditor2.Device.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;
import com.renmelor.petphotoeditor2.d.FilterUtils;
import com.renmelor.petphotoeditor2.h.AppConfig;
import com.renmelor.petphotoeditor2.h.DisplayUtil;
import com.renmelor.petphotoeditor2.i.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static final int SUBJECT = 0xFFD04020;
    static final int BACKDROP = 0xFF2060C0;
    /** The subject's centre in the 1028 x 1028 square, and its mirror image. */
    static final int X = 321, MIRROR_X = 706, Y = 514;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    EditPhotoActivity editor;

    @Before
    public void openPhoto() throws Exception {
        // The photo is scaled by 1028 / 800 = 1.285 to 1028 x 771, so the subject square, x 100 to
        // 400, spans 128.5 to 514 with its centre at 321; 1028 - 1 - 321 gives the mirrored 706,
        // and 514 is the vertical middle.
        editor = Device.open(Device.makePhoto(folder.getRoot(), "pet.jpg", 800, 600, SUBJECT, BACKDROP));
    }

    /** The pixel of the first preset background, scaled to the square. */
    int space(int x, int y) {
        // Decoded and scaled without filtering on each call, giving the reference colour of the
        // preset at a point of the square.
        Bitmap bg = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg_space);
        return Bitmap.createScaledBitmap(bg, 1028, 1028, false).getPixel(x, y);
    }

    TabLayout tabs(int id) {
        return editor.findViewById(id);
    }

    @Test
    public void opensThePhotoOnItsBlurredBackdrop() {
        Bitmap shown = shown(editor);
        assertEquals(1028, shown.getWidth());
        assertEquals(1028, shown.getHeight());
        assertTrue(near(SUBJECT, shown.getPixel(X, Y)));
        // x 900 lies to the right of the subject, whose right edge is at 514.
        assertTrue(near(BACKDROP, shown.getPixel(900, Y)));
        // The 1028 x 771 photo starts 128 px down, so the subject's top edge is at 321.
        assertTrue(near(SUBJECT, shown.getPixel(X, 330)));
        // y 300 is inside the photo but above the subject, so it shows the backdrop.
        assertTrue(near(BACKDROP, shown.getPixel(X, 300)));
        assertEquals(6, tabs(R.id.tabsToolsMenu).getTabCount());
    }

    @Test
    public void aFileThatIsNoImageEndsTheEditor() throws Exception {
        // A .jpg name with text content, so only decoding can reject it.
        File file = folder.newFile("notes.jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("no image");
        }

        // With no photo to show, awaitPhoto returns once the editor is finishing.
        Activity failed = Device.open(file.getPath());
        assertTrue(failed.isFinishing());
        assertEquals("Error open file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backEndsTheEditorCanceled() {
        ViewGroup toolbar = editor.findViewById(R.id.mMainToolbar);
        toolbar.getChildAt(0).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void theBannerOfTheChosenNetworkIsShown() {
        try {
            // Each pair holds the configured network and a fragment expected in the banner view's
            // class name; "none" expects an empty container, which the check reports as "none".
            for (String[] network : new String[][]{{"admob", "gms"}, {"facebook", "facebook"}, {"none", "none"}}) {
                AppConfig.adNetwork = network[0];
                // Built without an intent, and paused and resumed, so the banner is checked after
                // a resume.
                Activity activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().pause().resume().get();
                ViewGroup ads = activity.findViewById(R.id.linearAds);
                String banner = ads.getChildCount() == 0 ? "none" : ads.getChildAt(0).getClass().getName();
                assertTrue(banner, banner.contains(network[1]));
            }
        } finally {
            // Restores the static default so later tests start from it.
            AppConfig.adNetwork = "admob";
        }
    }

    @Test
    public void theMenuSwitchesTheBarsAndReopensStickers() {
        View stickerPanel = editor.findViewById(R.id.viewSticker);
        View filterBar = editor.findViewById(R.id.appBarFilters);
        tabs(R.id.tabsToolsMenu).getTabAt(1).select();
        assertEquals(View.VISIBLE, stickerPanel.getVisibility());
        tabs(R.id.tabsToolsMenu).getTabAt(3).select();
        assertEquals(View.GONE, stickerPanel.getVisibility());
        ViewGroup bars = (ViewGroup) filterBar.getParent();
        // Tab 3 must leave the filter bar as its parent's last child, the position drawn last by
        // default.
        assertEquals(filterBar, bars.getChildAt(bars.getChildCount() - 1));
        tabs(R.id.tabsToolsMenu).getTabAt(1).select();
        stickerPanel.setVisibility(View.GONE);
        // Tab 1 is already selected here, so this is a reselection; the panel hidden by hand must
        // still come back.
        tabs(R.id.tabsToolsMenu).getTabAt(1).select();
        assertEquals(View.VISIBLE, stickerPanel.getVisibility());
    }

    @Test
    public void aBackgroundReplacesTheBackdropAndNoneBringsItBack() {
        Bitmap before = shown(editor);
        // Tab 1 is the first preset, the one space() reads.
        tabs(R.id.tabsBG).getTabAt(1).select();
        Bitmap composite = shown(editor);
        assertTrue(near(SUBJECT, composite.getPixel(X, Y)));
        assertTrue(near(space(900, Y), composite.getPixel(900, Y)));
        // (5, 5) lies above the photo, which starts at y 128, so the preset fills the margin as
        // well.
        assertTrue(near(space(5, 5), composite.getPixel(5, 5)));
        tabs(R.id.tabsBG).getTabAt(0).select();
        // sameAs compares the size and every pixel, so "none" must bring back exactly the first
        // bitmap.
        assertTrue(shown(editor).sameAs(before));
    }

    @Test
    public void flipsKeepPhotoMaskAndCompositeInStep() {
        // The asserts expect tools tab 2 to mirror the photo left to right, moving the subject to
        // MIRROR_X.
        tabs(R.id.tabsTools).getTabAt(2).select();
        assertTrue(near(SUBJECT, shown(editor).getPixel(MIRROR_X, Y)));
        tabs(R.id.tabsBG).getTabAt(1).select();
        assertTrue(near(SUBJECT, shown(editor).getPixel(MIRROR_X, Y)));
        // After the flip the mask must be mirrored too: the subject stays at MIRROR_X and its old
        // place shows the preset.
        assertTrue(near(space(X, Y), shown(editor).getPixel(X, Y)));
        tabs(R.id.tabsTools).getTabAt(2).select();
        // A second flip returns to the start, and the preset now shows at the mirror position.
        assertTrue(near(SUBJECT, shown(editor).getPixel(X, Y)));
        assertTrue(near(space(MIRROR_X, Y), shown(editor).getPixel(MIRROR_X, Y)));
    }

    @Test
    public void fillAndInsideResetAZoom() {
        ImageView image = ((com.renmelor.petphotoeditor2.widget.CropperView) editor.findViewById(R.id.image_crop)).getmImageView();
        float[] fitted = new float[9], zoomed = new float[9];
        image.getImageMatrix().getValues(fitted);
        for (int tab : new int[]{0, 1}) {
            // Zooms threefold on top of the current fit; TouchImageView.setImageMatrix copies it
            // into the view's own matrix, so it holds until a tab resets it.
            android.graphics.Matrix zoom = new android.graphics.Matrix(image.getImageMatrix());
            zoom.postScale(3, 3);
            image.setImageMatrix(zoom);
            tabs(R.id.tabsTools).getTabAt(tab).select();
            image.getImageMatrix().getValues(zoomed);
            // Index 0 is the x scale; tabs 0 and 1 must both bring it back to the fitted value
            // within 0.01.
            assertEquals(fitted[0], zoomed[0], 0.01f);
        }
    }

    @Test
    public void theFilterTabsShowEachTypeWithItsOwnFilter() {
        TabLayout filters = tabs(R.id.tabsFilters);
        assertEquals(FilterUtils.filterTypes.length, filters.getTabCount());
        TextView label = filters.getTabAt(1).getCustomView().findViewById(R.id.nav_label);
        assertEquals("Sepia", label.getText().toString());
        Set<Class<?>> kinds = new HashSet<>();
        for (FilterUtils.FilterType type : FilterUtils.filterTypes) {
            kinds.add(FilterUtils.createFilter(editor, type).getClass());
        }

        // A repeated class would shrink the set, so every type must build a filter of a different
        // class.
        assertEquals(FilterUtils.filterTypes.length, kinds.size());
    }

    @Test
    public void aFrameLiesOverThePhotoUntilTabZero() {
        ImageView border = editor.findViewById(R.id.iv_border);
        tabs(R.id.tabsFrame).getTabAt(1).select();
        Bitmap frame = ((BitmapDrawable) border.getDrawable()).getBitmap();
        assertEquals(1028, frame.getWidth());
        assertTrue(near(0xFFC62828, frame.getPixel(2, 2)));
        tabs(R.id.tabsFrame).getTabAt(0).select();
        // Tab 0 must take the frame bitmap away; any drawable other than a BitmapDrawable, or none
        // at all, passes.
        assertFalse(border.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void saveWritesTheEditedSquareAsJpeg() throws Exception {
        tabs(R.id.tabsBG).getTabAt(1).select();
        tabs(R.id.tabsFrame).getTabAt(1).select();
        editor.findViewById(R.id.downloadPhoto).performClick();
        File dir = new File(FileUtils.getSaveDirectory());
        // The toast marks the end of the background save; await gives up after a minute, and the
        // assertions below then fail.
        Device.await(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = dir.listFiles();
        // Expects the save directory to hold only this file.
        assertEquals(1, saved.length);
        // A name of eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved square is the screen width on each side, not 1028.
        assertEquals(DisplayUtil.screenWidth, jpeg.getWidth());
        assertEquals(DisplayUtil.screenWidth, jpeg.getHeight());
        // A corner pixel must show the frame over the background.
        assertTrue(near(0xFFC62828, jpeg.getPixel(3, 3)));
    }

    @Test
    public void shareSendsTheImageWithNameAndLink() {
        editor.findViewById(R.id.sharePhoto).performClick();
        // The share click starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share.png"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(DisplayUtil.shareUrlPrefix + editor.getPackageName()));
        assertEquals("Pet Photo Editor", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared image file must already be written by the time the chooser starts.
        assertTrue(new File(FileUtils.getShareImagePath(editor)).length() > 0);
    }
}

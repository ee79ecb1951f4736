/*
 * Robolectric tests that drive EditPhotoActivity on a generated 800×600 photo: adding a sticker
 * from the tools menu, then moving, flipping and deleting it by touch, and building a styled text
 * sticker through the text dialog. openPhoto runs before each test and opens a fresh editor, so
 * every test starts with an empty sticker layer. The helpers share that layer: menu picks a tools
 * tab, drag sends a down, move and up and waits for layout, and pixel renders the layer so a
 * colour can be checked with near.
 */
package com.renmelor.petphotoeditor2;

import static com.renmelor.petphotoeditor2.Device.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
    /**
     * Colour that sampled pixels are compared with, through near, to tell whether the bone sticker
     * covers a point.
     */
    static final int BONE = 0xFF43A047;
    /**
     * JUnit gives each test a new folder for the generated photo and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    EditPhotoActivity editor;
    ViewGroup layer;

    @Before
    public void openPhoto() throws Exception {
        editor = Device.open(Device.makePhoto(folder.getRoot(), "pet.jpg", 800, 600, 0xFFD04020, 0xFF2060C0));
        layer = editor.findViewById(R.id.rlMainSticker);
    }

    /**
     * Index 1 shows the sticker grid and index 2 opens the text dialog, as the tests below use
     * them.
     */
    void menu(int tab) {
        ((TabLayout) editor.findViewById(R.id.tabsToolsMenu)).getTabAt(tab).select();
    }

    /** A finger down at one point and up at another. */
    static void drag(View view, float x, float y, float toX, float toY) throws InterruptedException {
        // All three events share one time, and when the start and end points match the view
        // receives a tap; the flip and delete steps rely on this.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        // Waits until the layer is empty or its first child has a width, so the next pixel or
        // count check sees the gesture's result. For a child view such as a font item, layer()
        // gives its parent.
        Device.await(() -> layer(view).getChildCount() == 0 || layer(view).getChildAt(0).getWidth() > 0);
    }

    static ViewGroup layer(View view) {
        return view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
    }

    int pixel(int x, int y) {
        // The bitmap matches the layer's size, so x and y must lie inside it or getPixel throws.
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void aStickerWhoseCopyFailsAddsNothing() {
        // A folder where the sticker's temp.png goes makes the copy fail.
        new File(editor.getExternalFilesDir(Environment.DIRECTORY_DCIM), "temp.png").mkdirs();
        menu(1);
        ((GridView) editor.findViewById(R.id.gridSticker)).performItemClick(null, 0, 0);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void aStickerOfTheSecondCategoryIsAddedMovedFlippedAndDeleted() throws Exception {
        // Tab 1 of the sticker tabs is the second category; the bone checks below rely on its
        // first item.
        menu(1);
        ((TabLayout) editor.findViewById(R.id.tabsSticker)).getTabAt(1).select();
        ((GridView) editor.findViewById(R.id.gridSticker)).performItemClick(null, 0, 0);
        Device.await(() -> layer.getChildAt(0).getWidth() > 0);
        // The 200 px bone sticker is centred: its bone spans x 460 to 620 at y 540.
        assertTrue(near(BONE, pixel(480, 540)));
        // Dragging from the sticker's centre 100 px to the right shifts the bone's span from
        // 460–620 to 560–720, so x 700 is covered and x 480 is not.
        drag(layer, 540, 540, 640, 540);
        assertTrue(near(BONE, pixel(700, 540)));
        assertFalse(near(BONE, pixel(480, 540)));
        // Kept so the next step can show that the tap replaces the view instead of changing it.
        View first = layer.getChildAt(0);
        // After the move, the 200 px sticker spans x 540 to 740 and y 440 to 640, so this tap
        // lands on its top-right corner.
        drag(layer, 740, 440, 740, 440);
        assertEquals(1, layer.getChildCount());
        assertNotSame(first, layer.getChildAt(0));
        // A tap on the top-left corner at (540, 440) removes the sticker.
        drag(layer, 540, 440, 540, 440);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void theTextDialogNeedsTextAndAddsItStyledAsASticker() throws Exception {
        menu(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing OK with no text shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.llokbutton).performClick();
        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.tatootext);
        text.setText("Rex");
        RecyclerView fonts = dialog.findViewById(R.id.recyclerFont);
        // Waits until the font list has laid out at least two items before tapping the second.
        Device.await(() -> fonts.getChildCount() > 1);
        Typeface before = text.getTypeface();
        View serif = fonts.getChildAt(1);
        // The item's getX and getY are relative to the list, so the tap lands 10 px inside the
        // item's top-left corner.
        drag(fonts, serif.getX() + 10, serif.getY() + 10, serif.getX() + 10, serif.getY() + 10);
        assertNotSame(before, text.getTypeface());
        dialog.findViewById(R.id.textstypebold).performClick();
        assertTrue(text.getTypeface().isBold());
        dialog.findViewById(R.id.imgtextcolor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's custom view holds the swatch grid. Row 0, child 1 is the second swatch:
        // with 12 swatches its hue is 360 × 1 / 12 = 30°, which HSVToColor gives as 0xFFFF8000.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(1).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.await(() -> !picker.isShowing());
        assertEquals(0xFFFF8000, text.getCurrentTextColor());
        ((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(40);
        // The text size follows the seek bar at 3 px per step, so progress 40 gives 120 px.
        assertEquals(40 * 3, text.getTextSize(), 0.5f);
        // With text set, OK closes the dialog and adds the text to the layer as one sticker.
        dialog.findViewById(R.id.llokbutton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, layer.getChildCount());
    }
}

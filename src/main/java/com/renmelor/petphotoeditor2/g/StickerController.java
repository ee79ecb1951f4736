/*
 * Binds one sticker bitmap to whichever StickerView currently shows it. A flip mirrors the bitmap
 * and builds a fresh view that keeps the old placement, listener and flip handle. It then asks the
 * listener to put the fresh view in place of the old one before making it the selected sticker.
 */
package com.renmelor.petphotoeditor2.g;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Tracks the live view of one sticker and swaps it for a mirrored copy on flip. */
public class StickerController {
    /** The view currently showing this sticker. */
    public StickerView stickerView;
    private Bitmap bitmap;

    public StickerController(StickerView stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
        // Takes over the view's flip handle, so each view should get only one controller.
        stickerView.onFlip = this::flip;
    }

    /** Replaces the view with one showing the horizontally mirrored bitmap. */
    void flip() {
        StickerView old = stickerView;
        Matrix m = new Matrix();
        // A negative x scale mirrors left to right; createBitmap shifts the result back so it
        // keeps the source's size.
        m.preScale(-1, 1);
        // Each flip mirrors the current bitmap, so two flips restore the original orientation.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        StickerView v = new StickerView(old.getContext(), old.showFlip);
        // Set before setBitmap, so the view already counts as placed and setBitmap does not centre
        // it again.
        v.setStickerMatrix(old.matrix);
        v.setBitmap(bitmap);
        v.listener = old.listener;
        v.setInEdit(true);
        if (v.listener != null) {
            // The listener receives the new view before stickerView points at it.
            v.listener.onStickerReplaced(v);
        }
        stickerView = v;
        v.onFlip = this::flip;
        // The mirrored view is the selected one now, so the next selection takes it out of edit.
        if (v.listener != null) {
            v.listener.onStickerSelected(v);
        }
    }
}

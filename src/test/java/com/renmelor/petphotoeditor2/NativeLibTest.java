/*
 * Checks the editor's segmentation path on a tiny 3 x 2 RGBA photo. prepareImgForNN must build a
 * 96 x 96 x 3 input, and processResultNN takes a network output filled with one mask value.
 * replaceBG then composes the photo over a one-pixel blue background in a 1028 x 1028 RGBA square.
 * Mask 0 must show only background and mask 1 only photo, and the transform codes passed to
 * replaceBG and transformCurImage must move photo and mask together.
 */
package com.renmelor.petphotoeditor2;

import static org.junit.Assert.assertEquals;

import com.renmelor.petphotoeditor2.activity.EditPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeLibTest {
    /** 2 rows of 3 pixels whose red values are 1, 2, 3 and 11, 12, 13. */
    static final byte[] PHOTO = new byte[24];
    static final byte[] BLUE = {0, 0, (byte) 255, (byte) 255};

    static {
        for (int i = 0; i < 6; ++i) {
            // Pixel i sits in row i / 3 and column i % 3, and its red is 10 * row + column + 1,
            // giving 1, 2, 3 and 11, 12, 13; green and blue stay 0 and alpha is 255.
            PHOTO[i * 4] = (byte) (10 * (i / 3) + i % 3 + 1);
            PHOTO[i * 4 + 3] = (byte) 255;
        }
    }

    static int red(byte[] square, int x, int y) {
        // Red byte of pixel (x, y): four bytes per pixel and 1028 pixels per row.
        return square[(y * 1028 + x) * 4] & 255;
    }

    static void prepare(EditPhotoActivity editor, float mask) {
        assertEquals(96 * 96 * 3, editor.prepareImgForNN(PHOTO, 2, 3).length);
        float[] output = new float[96 * 96 * 8];
        Arrays.fill(output, mask);
        editor.processResultNN(output);
    }

    @Test
    public void theMaskBlendsThePhotoCentredOnTheBackground() {
        // Built without setup, so no lifecycle runs; only the image methods are called.
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class).get();
        prepare(editor, 0);
        byte[] square = editor.replaceBG(BLUE, 1, 1, 0);
        assertEquals(1028 * 1028 * 4, square.length);
        // The photo is centred at (1028 - 3) / 2 = 512 across and (1028 - 2) / 2 = 513 down.
        assertEquals(0, red(square, 512, 513));
        assertEquals(255, square[(513 * 1028 + 512) * 4 + 2] & 255);
        prepare(editor, 1);
        square = editor.replaceBG(BLUE, 1, 1, 0);
        // The 2 x 3 photo sits at x 512, y 513.
        assertEquals(1, red(square, 512, 513));
        assertEquals(13, red(square, 514, 514));
        assertEquals(0, red(square, 511, 513));
        assertEquals(0, square[(513 * 1028 + 512) * 4 + 2]);
    }

    @Test
    public void transformsMovePhotoAndMaskTogether() {
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class).get();
        prepare(editor, 1);
        // For code 4 the asserts expect a left-right mirror, with 3 first in the top row and 11
        // last in the bottom row.
        byte[] square = editor.replaceBG(BLUE, 1, 1, 4);
        assertEquals(3, red(square, 512, 513));
        assertEquals(11, red(square, 514, 514));
        prepare(editor, 1);
        // Rotated right the photo is 3 x 2, at x 513, y 512; the left column was the bottom row.
        square = editor.replaceBG(BLUE, 1, 1, 1);
        assertEquals(11, red(square, 513, 512));
        assertEquals(1, red(square, 514, 512));
        assertEquals(13, red(square, 513, 514));
        // transformCurImage acts here without a new prepare; the asserts that follow expect the
        // original rows swapped, with 11 top-left and 3 bottom-right.
        editor.transformCurImage(2);
        square = editor.replaceBG(BLUE, 1, 1, 3);
        assertEquals(11, red(square, 512, 513));
        assertEquals(3, red(square, 514, 514));
    }
}

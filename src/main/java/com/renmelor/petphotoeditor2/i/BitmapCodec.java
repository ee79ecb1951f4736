/*
 * Converts between bitmaps and flat pixel byte arrays at four bytes a pixel, and draws the rounded
 * thumbnail style.
 */
package com.renmelor.petphotoeditor2.i;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;

/**
 * Bitmaps to and from the RGBA bytes (4 a pixel, row by row) that native-lib works on.
 */
public class BitmapCodec {
    public static byte[] toBytes(Bitmap bitmap) {
        // Sized for four bytes a pixel, so the bitmap should be ARGB_8888; for example, a 100×50
        // bitmap needs 20,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Bitmap fromBytes(byte[] pixels, int width, int height) {
        // pixels must hold at least width*height*4 bytes; copyPixelsFromBuffer throws on a shorter
        // buffer.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    /**
     * The filter tab's thumbnail look: rounded corners.
     */
    public static Bitmap styleThumbnail(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A sixth of the width: a thumbnail 120 px wide gets 20 px corners.
        float radius = source.getWidth() / 6f;
        // The corners outside the rounded rectangle stay transparent, because a new ARGB_8888
        // bitmap starts fully transparent.
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}

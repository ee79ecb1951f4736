// Stand-in for Genius-Android's Blur: an in-place separable box blur in plain Java.
package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

public class Blur {
    public static Bitmap b(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            pass(px, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            pass(px, x, w, h, radius, line);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Box-blurs n pixels starting at off with the given stride, using running sums and clamped edges.
    static void pass(int[] px, int off, int stride, int n, int r, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = px[off + i * stride];
        }
        int win = 2 * r + 1, last = n - 1;
        long a = 0, red = 0, g = 0, bl = 0;
        for (int i = -r; i <= r; i++) {
            int c = line[Math.min(Math.max(i, 0), last)];
            a += c >>> 24; red += (c >> 16) & 255; g += (c >> 8) & 255; bl += c & 255;
        }
        for (int i = 0; i < n; i++) {
            px[off + i * stride] = (int) (a / win) << 24 | (int) (red / win) << 16
                    | (int) (g / win) << 8 | (int) (bl / win);
            int out = line[Math.max(i - r, 0)], in = line[Math.min(i + r + 1, last)];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 255) - ((out >> 16) & 255);
            g += ((in >> 8) & 255) - ((out >> 8) & 255);
            bl += (in & 255) - (out & 255);
        }
    }
}

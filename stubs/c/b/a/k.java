// Stand-in for the colour picker library's dialog builder, under the names that the editor calls:
// a grid of hue swatches built in code; tap one to select it.
package c.b.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class k {
    public interface a_2 {
        void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    public static class b_2 {
        private final Context ctx;
        private String title, okText, cancelText;
        private int color = Color.WHITE, density = 12;
        private e listener;
        private a_2 ok;
        private DialogInterface.OnClickListener cancel;

        private b_2(Context ctx) {
            this.ctx = ctx;
        }

        public static b_2 n(Context ctx) {
            return new b_2(ctx);
        }

        public b_2 l(String title) {
            this.title = title;
            return this;
        }

        public b_2 g(int initialColor) {
            color = initialColor;
            return this;
        }

        /**
         * The wheel type is ignored here, unlike the colour picker library, whose builder draws
         * its wheel in that style.
         */
        public b_2 m(c_2.c_3 wheelType) {
            return this;
        }

        /**
         * Here density is the number of swatches, at least 1, where the library uses it for how
         * finely the wheel is drawn.
         */
        public b_2 c(int density) {
            this.density = Math.max(1, density);
            return this;
        }

        public b_2 j(e listener) {
            this.listener = listener;
            return this;
        }

        public b_2 k(String text, a_2 listener) {
            okText = text;
            ok = listener;
            return this;
        }

        public b_2 i(String text, DialogInterface.OnClickListener listener) {
            cancelText = text;
            cancel = listener;
            return this;
        }

        public AlertDialog b() {
            float dp = ctx.getResources().getDisplayMetrics().density;
            int size = (int) (40 * dp), pad = (int) (6 * dp), perRow = 4;
            Integer[] colors = new Integer[density];
            View[] views = new View[density];
            LinearLayout grid = new LinearLayout(ctx), row = null;
            grid.setOrientation(LinearLayout.VERTICAL);
            grid.setPadding(pad * 3, pad * 3, pad * 3, pad * 3);
            for (int n = 0; n < density; n++) {
                int c = Color.HSVToColor(new float[] {360f * n / density, 1f, 1f});
                colors[n] = c;
                if (n % perRow == 0) {
                    row = new LinearLayout(ctx);
                    grid.addView(row);
                }
                View v = new View(ctx);
                views[n] = v;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(pad, pad, pad, pad);
                row.addView(v, lp);
                v.setOnClickListener(x -> {
                    color = c;
                    mark(views, colors, dp);
                    if (listener != null) {
                        listener.a(c);
                    }
                });
            }
            mark(views, colors, dp);
            AlertDialog.Builder ab = new AlertDialog.Builder(ctx).setTitle(title).setView(grid);
            if (okText != null) {
                ab.setPositiveButton(okText, (d, w) -> {
                    if (ok != null) {
                        ok.a(d, color, colors);
                    }
                });
            }
            if (cancelText != null) {
                ab.setNegativeButton(cancelText, cancel);
            }
            return ab.create();
        }

        // Redraws the swatches as circles, the selected one with a thick dark ring.
        private void mark(View[] views, Integer[] colors, float dp) {
            for (int n = 0; n < views.length; n++) {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(colors[n]);
                boolean sel = colors[n] == color;
                d.setStroke((int) ((sel ? 4 : 1) * dp), sel ? Color.DKGRAY : Color.LTGRAY);
                views[n].setBackground(d);
            }
        }
    }
}

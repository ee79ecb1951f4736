/*
 * A single bitmap sticker whose whole placement is one Matrix, drawn with an outline and corner
 * handles while in edit. Every down event maps the corners through the matrix and then picks
 * delete, flip, resize-rotate or drag by which handle or area was hit. Moves are applied as
 * post-transforms to the matrix. The bitmap is centred once, when both it and a view size are
 * known, unless a placement was set first.
 */
package com.renmelor.petphotoeditor2.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A bitmap sticker that can be moved, scaled, rotated, flipped and deleted. */
public class StickerView extends View {
    /** Callbacks for sticker actions. */
    public interface StickerOperationListener {
        void onStickerSelected(StickerView view);
        void onStickerReplaced(StickerView newSticker);
        void onStickerRemoved();
    }

    /**
     * Maps bitmap pixels to view coordinates; every draw and hit test goes through it.
     */
    final Matrix matrix = new Matrix();
    final boolean showFlip;
    Bitmap bitmap;
    StickerOperationListener listener;
    /** Called when the flip handle is pressed. */
    Runnable onFlip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The four mapped corners as x,y pairs, refilled by corners(): index 0 top left, 2 top right,
     * 4 bottom right, 6 bottom left.
     */
    private final float[] pts = new float[8];
    /**
     * Handle radius in px: 15 dp, for example 45 px at density 3.
     */
    private final float r;
    /**
     * placed stops center() from overriding a position once one exists.
     */
    private boolean inEdit, placed;
    /**
     * 0 means idle, 1 dragging the sticker, 2 scaling and rotating from the bottom-right handle.
     */
    private int mode;
    private float lastX, lastY;

    public StickerView(Context context) {
        this(context, true);
    }

    public StickerView(Context context, boolean showFlip) {
        super(context);
        this.showFlip = showFlip;
        r = 15 * getResources().getDisplayMetrics().density;
        // The outline is an eighth of the handle radius thick.
        paint.setStrokeWidth(r / 8);
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
        // Centres only if the view is already laid out; otherwise onSizeChanged does it.
        center();
        invalidate();
    }

    public void setInEdit(boolean edit) {
        inEdit = edit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener l) {
        listener = l;
    }

    /** Uses the given placement instead of centring. */
    void setStickerMatrix(Matrix m) {
        matrix.set(m);
        placed = true;
        invalidate();
    }

    private void center() {
        // Skips before layout (width 0) and after any placement, so resizing the view never moves
        // a sticker.
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        // For example, a 200×100 bitmap in a 1000×800 view is moved to (400, 350).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        center();
    }

    /** Maps the bitmap corners (TL, TR, BR, BL) into pts. */
    private void corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        // Needs a non-null bitmap; both callers check that first.
        matrix.mapPoints(pts, p);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap == null) {
            return;
        }
        paint.setColor(Color.WHITE);
        c.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        corners();
        // Joins each corner to the next, wrapping index 8 back to 0, so the outline follows a
        // rotated sticker.
        for (int i = 0; i < 8; i += 2) {
            c.drawLine(pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], paint);
        }
        // Red on the top left is the delete handle, blue on the top right the flip handle, green
        // on the bottom right the resize-rotate handle.
        dot(c, 0, Color.RED);
        if (showFlip) {
            dot(c, 2, Color.BLUE);
        }
        dot(c, 4, Color.GREEN);
    }

    private void dot(Canvas c, int i, int color) {
        paint.setColor(color);
        c.drawCircle(pts[i], pts[i + 1], r, paint);
    }

    private boolean hit(int i, float x, float y) {
        // The hit area is 1.5 radii, 67.5 px around a handle at density 3.
        return Math.hypot(x - pts[i], y - pts[i + 1]) <= r * 1.5f;
    }

    private boolean inside(float x, float y) {
        // Tests the point in bitmap coordinates, so the check follows any rotation and scale.
        Matrix inv = new Matrix();
        if (!matrix.invert(inv)) {
            // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
            return false;
        }
        float[] p = {x, y};
        inv.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first, so an event that ends early never keeps an earlier drag mode.
                mode = 0;
                if (bitmap == null) {
                    return false;
                }
                // Refreshes pts from the current matrix before the handle tests.
                corners();
                // Handles respond only while in edit; delete is tested before flip and resize, so
                // it wins where handles overlap.
                if (inEdit && hit(0, x, y)) {
                    if (listener != null) {
                        listener.onStickerRemoved();
                    }
                    return true;
                }
                if (inEdit && showFlip && hit(2, x, y)) {
                    if (onFlip != null) {
                        onFlip.run();
                    }
                    return true;
                }
                if (inEdit && hit(4, x, y)) {
                    // The resize handle is taken without firing onStickerSelected.
                    mode = 2;
                } else if (inside(x, y)) {
                    if (listener != null) {
                        listener.onStickerSelected(this);
                    }
                    mode = 1;
                } else {
                    // Not claiming the down event leaves this gesture and its later events to
                    // other views.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    corners();
                    // Midpoint of the top-left and bottom-right corners, which is the sticker's
                    // centre under any rotation.
                    float cx = (pts[0] + pts[4]) / 2, cy = (pts[1] + pts[5]) / 2;
                    float d0 = (float) Math.hypot(lastX - cx, lastY - cy), d1 = (float) Math.hypot(x - cx, y - cy);
                    // d0 > 0 avoids a division by zero, and d1 > r keeps the sticker from
                    // collapsing as the finger nears the centre. For example, a finger moving from
                    // 100 px to 150 px from the centre scales by 1.5 and rotates by the change in
                    // angle.
                    if (d0 > 0 && d1 > r) {
                        matrix.postScale(d1 / d0, d1 / d0, cx, cy);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                    }
                }
                invalidate();
                break;
            default:
                // Up, cancel and every other pointer action end the gesture.
                mode = 0;
        }
        // Stored even for the down event, so the first move is measured from where the finger
        // touched.
        lastX = x;
        lastY = y;
        return true;
    }
}

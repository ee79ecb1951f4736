/*
 * Shows a drawable through a single Matrix that touch gestures edit. A ScaleGestureDetector
 * pinches the image between the fit-to-view scale and five times that, and one-finger moves
 * translate it. Every gesture step goes through applyMatrix, which shifts the mapped image so that
 * it stays centred when it is smaller than the view and leaves no gap when it is larger. fitRect
 * replaces the matrix outright and waits for onSizeChanged when the view has no size yet.
 * GestureCallback hears the start and the end of each touch sequence.
 */
package com.renmelor.petphotoeditor2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers and panned with one.
 */
public class TouchImageView extends ImageView {

    /** Notified when a touch gesture starts and ends. */
    public interface GestureCallback {
        void onGestureStart();

        void onGestureEnd();
    }

    private static final float MAX_ZOOM = 5f;

    /**
     * The one matrix that every path edits; setImageMatrix copies outside matrices into it, so
     * later gestures build on them.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private GestureCallback mCallback;
    private RectF mPendingFit;
    private boolean mRebase;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // fitScale is 0 when there is no usable drawable or view size, and the gesture is
                // then ignored.
                float min = fitScale();
                if (min <= 0) {
                    return false;
                }
                float[] v = new float[9];
                mMatrix.getValues(v);
                float cur = v[Matrix.MSCALE_X];
                // The target scale is clamped to [min, max(cur, min * MAX_ZOOM)] and turned into a
                // relative factor; the max(cur, ...) stops a scale that is already above the cap
                // from snapping down. Example: min 0.5 gives a cap of 2.5; at cur 2 a pinch factor
                // of 1.5 asks for 3, is held at 2.5, and s becomes 1.25.
                float s = Math.max(min, Math.min(cur * d.getScaleFactor(),
                        Math.max(cur, min * MAX_ZOOM))) / cur;
                mMatrix.postScale(s, s, d.getFocusX(), d.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback callback) {
        mCallback = callback;
    }

    /** Sets the bitmap at its pixel size; the current matrix is kept (CropperView fits it). */
    @Override
    public void setImageBitmap(Bitmap bm) {
        BitmapDrawable d = null;
        if (bm != null) {
            d = new BitmapDrawable(getResources(), bm);
            // Matching the target density to the bitmap's own keeps the intrinsic width and height
            // equal to its pixel size, which fitRect, fitScale and applyMatrix rely on.
            d.setTargetDensity(bm.getDensity());
        }
        setImageDrawable(d);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Copying onto itself is skipped when the caller passes mMatrix.
        if (matrix != mMatrix) {
            mMatrix.set(matrix);
        }
        super.setImageMatrix(mMatrix);
    }

    /** Scales and centres the given bitmap rectangle so that it fits the view. */
    public void fitRect(RectF r) {
        int w = getWidth();
        int h = getHeight();
        // With no size yet, or with an empty rectangle, a copy of the rectangle is kept and
        // retried from onSizeChanged.
        if (w == 0 || h == 0 || r.isEmpty()) {
            mPendingFit = new RectF(r);
            return;
        }
        mPendingFit = null;
        // The smaller ratio makes both sides fit. The rectangle's centre is moved to the origin,
        // scaled, then moved to the view's centre: a 1028 square in a 1080 x 1920 view gives s of
        // about 1.05 and sits centred vertically.
        float s = Math.min(w / r.width(), h / r.height());
        mMatrix.setTranslate(-r.centerX(), -r.centerY());
        mMatrix.postScale(s, s);
        mMatrix.postTranslate(w / 2f, h / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingFit != null) {
            fitRect(mPendingFit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The scale detector sees every event first, so pinches and pans are read from the same
        // event stream.
        mScaleDetector.onTouchEvent(e);
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mCallback != null) {
                    mCallback.onGestureStart();
                }
                mLastX = x;
                mLastY = y;
                mRebase = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger is added or lifted, getX and getY may start reading a different
                // pointer, so the next move only records the position instead of panning, which
                // avoids a jump.
                mRebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with one finger; during a pinch the scale detector moves
                // the image.
                if (e.getPointerCount() == 1 && !mRebase) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                }
                mLastX = x;
                mLastY = y;
                mRebase = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null) {
                    mCallback.onGestureEnd();
                }
                break;
        }
        // Consuming every event keeps the whole gesture, including later moves and the final up,
        // coming to this view.
        return true;
    }

    /**
     * The scale at which the whole drawable fits the view.
     */
    private float fitScale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 0;
        }
        return Math.min(getWidth() / (float) d.getIntrinsicWidth(),
                getHeight() / (float) d.getIntrinsicHeight());
    }

    /** Keeps the image on screen and applies the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The drawable's bounds in view coordinates under the current matrix.
            mMatrix.mapRect(r);
            mMatrix.postTranslate(offset(r.left, r.right, getWidth()),
                    offset(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the shift along one axis for an image spanning start..end in a view of length size.
     * If the image fits, it is centred: size 1000 and span 100..500 give 200, which moves it to
     * 300..700. If it is larger, an edge that has come inside the view is pushed back to the
     * border: span 50..1450 gives -50 and span -600..800 gives 200; otherwise the shift is 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}

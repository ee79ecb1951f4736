/*
 * Stacks a zoomable TouchImageView with a CropperGridView over it and passes bitmaps and fit
 * requests on to the image view. init must run before any other method, since both children are
 * created only there and the other methods dereference mImageView. setImageBitmap refits the whole
 * bitmap, replaceBitmap keeps the current matrix, and fitInside fits a sub-rectangle of a square
 * bitmap.
 */
package com.renmelor.petphotoeditor2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A zoomable image with a rule-of-thirds grid on top of it.
 */
public class CropperView extends FrameLayout {
    private TouchImageView mImageView;
    private CropperGridView mGridView;

    public CropperView(Context context) {
        super(context);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the image view and the grid above it. */
    public void init() {
        // Dropping earlier children lets init run again without stacking duplicate layers.
        removeAllViews();
        mImageView = new TouchImageView(getContext());
        mGridView = new CropperGridView(getContext());
        addView(mImageView);
        // Added last, the grid draws above the image; as a plain non-clickable View it does not
        // consume touches, so they reach the image view.
        addView(mGridView);
    }

    public TouchImageView getmImageView() {
        return mImageView;
    }

    public CropperGridView getmGridView() {
        return mGridView;
    }

    /** Sets the bitmap and fits all of it in the view. */
    public void setImageBitmap(Bitmap bm) {
        mImageView.setImageBitmap(bm);
        fillImage();
    }

    /** Sets the bitmap keeping the current zoom and pan. */
    public void replaceBitmap(Bitmap bm) {
        mImageView.setImageBitmap(bm);
    }

    /** Fits the whole bitmap in the view. */
    public void fillImage() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mImageView.fitRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        }
    }

    /** Fits the width x height photo centred in the size x size bitmap. */
    public void fitInside(int size, int height, int width) {
        // Note the argument order: height comes before width. The margins are halved with integer
        // division: a 1028 x 771 photo in a 1028 square gives l 0 and t 128, so the rectangle
        // spans 0,128 to 1028,899.
        int l = (size - width) / 2;
        int t = (size - height) / 2;
        mImageView.fitRect(new RectF(l, t, l + width, t + height));
    }
}

/*
 * Draws two vertical and two horizontal lines that cut the view into a three by three grid,
 * measured from the view's current width and height on every draw, unless the grid has been
 * switched off.
 */
package com.renmelor.petphotoeditor2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a rule-of-thirds grid over the whole view.
 */
public class CropperGridView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowGrid = true;

    public CropperGridView(Context context) {
        super(context);
        mPaint.setColor(0x99FFFFFF);
        // Stroke width equals the display density, so the lines are one density-independent pixel
        // wide on any screen.
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /** Shows or hides the grid. */
    public void setShowGrid(boolean show) {
        mShowGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShowGrid) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // i takes 1 and 2, giving lines at a third and two thirds; on a 900 px wide view the
        // vertical lines fall at x 300 and 600.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, mPaint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, mPaint);
        }
    }
}

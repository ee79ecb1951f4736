// Stand-in for the Google Mobile Ads banner: no network, an empty banner of the size's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private int heightDp;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        heightDp = size.height;
    }

    public void setAdUnitId(String id) {
    }

    /**
     * Fetches no ad here, unlike Google Mobile Ads, which sends a request.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(heightDp * getResources().getDisplayMetrics().density));
    }
}

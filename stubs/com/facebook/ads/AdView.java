// Stand-in for the Facebook Audience Network banner: no network, an empty banner of the size's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private int heightDp;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        heightDp = size.height;
    }

    /**
     * Requests no ad here, unlike the Audience Network banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(heightDp * getResources().getDisplayMetrics().density));
    }
}

// Stand-in for the Audience Network ads SDK's AdView (plain stand-in, serves no ad): an empty view
// for the banner container, as wide as the container offers and as high as its AdSize; it draws
// nothing and loadAd does nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private final int heightPx;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        heightPx = Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(heightPx, heightMeasureSpec));
    }

    public void loadAd() {
    }
}

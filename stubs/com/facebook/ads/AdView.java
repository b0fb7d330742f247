// Stand-in for the Audience Network ads SDK's AdView (plain stand-in, serves no ad): an empty view
// for the banner container; loadAd does nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}

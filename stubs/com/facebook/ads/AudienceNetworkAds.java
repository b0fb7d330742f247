// Stand-in for the Audience Network ads SDK's AudienceNetworkAds (plain stand-in, serves no ad):
// initialize does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}

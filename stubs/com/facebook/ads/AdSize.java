// Stand-in for the Audience Network ads SDK's AdSize (plain stand-in, serves no ad): the one banner
// size the app asks for, with its height in dp.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}

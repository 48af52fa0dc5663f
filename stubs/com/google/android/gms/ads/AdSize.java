// Stand-in for the ad service's banner size (host ad SDK, not rebuilt).
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

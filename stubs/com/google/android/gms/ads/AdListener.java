// Stand-in for the ad service's listener (host ad SDK, not rebuilt): no ad ever loads, so these
// callbacks are never fired by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}

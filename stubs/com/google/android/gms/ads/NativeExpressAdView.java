// Stand-in for the ad service's native ad view (host ad SDK, not rebuilt): an empty view on which
// no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}

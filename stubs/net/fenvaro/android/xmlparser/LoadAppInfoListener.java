// Stand-in for the maker's promotion service callback (an ad service, not rebuilt). The
// stand-in has no server, so it is never called.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {
    void onAppInfoLoaded(ArrayList<GiftEntity> list);
}

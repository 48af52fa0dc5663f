// Stand-in for the maker's promotion service (an ad service, not rebuilt): no server, no app
// list, no ad. The one thing it keeps is the activity handed to the last init, which
// exitWithRate finishes, so Back still leaves the app.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PromotionSDK {
    private static Activity sActivity;

    public static void init(LoadAppInfoListener listener, Activity activity, String url) {
        sActivity = activity;
    }

    public static void goToApp(String packageName) {
    }

    public static void exitWithRate() {
        if (sActivity != null) {
            sActivity.finish();
        }
    }

    public static void InitAppInfoList(ArrayList<GiftEntity> list) {
    }

    public static void UpdateNewcount() {
    }

    /** No promotion, so no gift icon. */
    public static Drawable getGiftIconForActionBar() {
        return null;
    }

    public static void showInterstitialAd(int position) {
    }

    public static void onDes() {
        sActivity = null;
    }

    /** The stand-in never grants the no-ad version. */
    public static boolean getIsNoAdVersion(String date) {
        return false;
    }
}

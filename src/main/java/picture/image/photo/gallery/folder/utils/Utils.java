/*
 * Returns the display's current width in pixels, read from the context's resources.
 */
package picture.image.photo.gallery.folder.utils;

import android.content.Context;

public class Utils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

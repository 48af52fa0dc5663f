package picture.image.photo.gallery.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import net.fenvaro.photogrid.PickerActivity;
import net.fenvaro.photogrid.utils.PhotoGridUtil.EditMode;

/**
 * Opens the program's own picker for a result. The picked file Uris come back under
 * "result_multi_pick"; a single pick comes back as the result's data.
 */
public class CCGallery {
    public static final String RESULT_MULTI_PICK = "result_multi_pick";

    public static void pickImageFromGallery(Activity activity, int requestCode) {
        startPicker(activity, requestCode, EditMode.SINGLE);
    }

    public static void pickImageMultiFromGallery(Activity activity, int requestCode, int max) {
        startPicker(activity, requestCode, EditMode.GRID);
    }

    public static ArrayList<Uri> getMultiPickedResult(Intent data) {
        return data.getParcelableArrayListExtra(RESULT_MULTI_PICK);
    }

    private static void startPicker(Activity activity, int requestCode, EditMode mode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }
}

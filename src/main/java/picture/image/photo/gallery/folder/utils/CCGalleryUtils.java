/*
 * Holds one constant, the Camera folder under the public DCIM directory, which
 * PhotoGridUtil.takePhoto writes new shots into.
 */
package picture.image.photo.gallery.folder.utils;

import android.os.Environment;

import java.io.File;

public class CCGalleryUtils {
    /** 相机照片保存目录 */
    public static final String DEFAULT_CAMERA_DIR = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath();
}

/*
 * Writes five solid-colour 400 by 300 JPEGs into the default save folder and registers each
 * through PhotoGridUtil.addCameraPicToGallery, against the provider set up first. It then finds
 * the launcher activity through the package manager's launch intent and builds it. The main looper
 * is pumped for three seconds before the decor view is drawn into a bitmap and saved as a PNG.
 */
package net.fenvaro.photogrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import net.fenvaro.photogrid.utils.PhotoGridUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "Start"): seeds the media store stand-in with a few generated photos in
 * the fenvaro_pictures folder, launches the manifest's launcher activity on the host and writes
 * the screen it shows to target/start/home.png.
 * Not a test: run only by the Maven profile "start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStart {
    /**
     * One photo per entry: the array's length sets how many are written, photo0.jpg to photo4.jpg.
     */
    private static final int[] COLORS = {0xFF3949AB, 0xFF00ACC1, 0xFFD81B60, 0xFF7CB342, 0xFFFFB300};

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(PhotoGridUtil.DEFAULT_SAVE_PATH);
        dir.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            File file = new File(dir, "photo" + i + ".jpg");
            write(photo, Bitmap.CompressFormat.JPEG, file);
            PhotoGridUtil.addCameraPicToGallery(app, Uri.fromFile(file));
        }

        // Resolving the launcher from the manifest ties this run to whichever activity the app
        // launches with; asSubclass throws ClassCastException if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Images load on their own threads; let them arrive.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the 360 by 640 dp xhdpi
        // qualifiers.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative, so it resolves against the working directory the run starts in.
        File out = new File("target/start/home.png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        write(screen, Bitmap.CompressFormat.PNG, out);
        System.out.println("Start: " + launcher.getSimpleName() + " shown, screen written to "
                + out.getAbsolutePath());
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Quality 90 affects only the JPEGs; PNG output is lossless and ignores it.
            bitmap.compress(format, 90, stream);
        }
    }
}

/*
 * Tests FilterShowActivity and its ImageLoader with native graphics on solid red JPEGs written to
 * a temporary folder. filterAndSave opens the screen on a file URI with a given action, taps one
 * filter button and then Save, and checks that the screen finishes; the tests then decode what was
 * saved. ACTION_EDIT_FILTER returns the filtered file as a result, while the app's internal edit
 * action saves into the preferred folder and the media store instead. An unreadable image closes
 * the screen.
 */
package net.fenvaro.photogrid.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import mediastore.MediaStoreProvider;
import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.data.BucketHistoryDB;
import net.fenvaro.photogrid.filtershow.cache.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Real pixels and decoding need native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterShowActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File redJpeg(int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Solid red; JPEG is lossy even at quality 100, so the later checks allow a margin.
        b.eraseColor(Color.RED);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Opens the screen on the photo, taps the filter at index filter, then Save. */
    private FilterShowActivity filterAndSave(String action, File photo, int filter) {
        Intent intent = new Intent(action, Uri.fromFile(photo));
        intent.setClass(RuntimeEnvironment.getApplication(), FilterShowActivity.class);
        // The filter buttons are the children of filter_row, in order; the tests use index 1 for a
        // grey result and index 0 for one that leaves the pixels red.
        FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, intent)
                .setup().get();
        ((ViewGroup) activity.findViewById(R.id.filter_row)).getChildAt(filter).performClick();
        activity.findViewById(R.id.filter_save).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static Bitmap decode(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void forResultSaveReturnsTheFilteredFile() throws IOException {
        FilterShowActivity activity = filterAndSave(FilterShowActivity.ACTION_EDIT_FILTER,
                redJpeg(60, 40), 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        // The returned URI names a new file, and decode reads it from that path.
        Bitmap saved = decode(result.getPath());
        // The width of 60 is kept.
        assertEquals(60, saved.getWidth());
        int px = saved.getPixel(30, 20);
        // Grey: red's luminance (about 0.21 * 255) on every channel.
        assertEquals(54, Color.red(px), 8);
        // Green and blue must be within 4 of red, which makes the pixel a neutral grey.
        assertEquals(Color.red(px), Color.green(px), 4);
        assertEquals(Color.red(px), Color.blue(px), 4);
    }

    @Test
    public void internalEditSavesIntoTheSaveFolderAndTheMediaStore() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File folder = new File(tmp.getRoot(), "MyCollages");
        // Points the save path preference at a temporary MyCollages folder; commit writes it
        // before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_save_path", folder.getPath()).commit();
        FilterShowActivity activity = filterAndSave("net.fenvaro.photogrid.APP_INTERNAL_EDIT",
                redJpeg(60, 40), 0);

        // The internal edit reports RESULT_CANCELED and records its output in the media store and
        // the history instead.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Images.Media.DATA}, null, null, null);
        // Exactly one media store row exists: the saved copy, in the preferred folder.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        File saved = new File(c.getString(0));
        assertEquals(folder, saved.getParentFile());
        BucketHistoryDB history = new BucketHistoryDB(activity);
        history.open();
        // The history records the folder's name, MyCollages, not its path.
        assertEquals(Arrays.asList("MyCollages"), history.getAllHistoryBuckets());
        history.close();
        int px = decode(saved.getPath()).getPixel(30, 20);
        assertTrue("the original stays red", Color.red(px) > 240 && Color.green(px) < 15);
    }

    @Test
    public void rotatedJpegLoadsUprightWithinMaxSide() throws IOException {
        File photo = redJpeg(400, 200);
        Uri uri = Uri.fromFile(photo);
        // A fresh JPEG has no orientation tag, which reads as 0.
        assertEquals("no EXIF orientation", 0,
                ImageLoader.getMetadataOrientation(RuntimeEnvironment.getApplication(), uri));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // ExifInterface takes the tag value as a string, and it reads back as 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        int orientation = ImageLoader.getMetadataOrientation(RuntimeEnvironment.getApplication(), uri);
        assertEquals(90, orientation);
        Rect original = new Rect();
        Bitmap b = ImageLoader.loadOrientedConstrainedBitmap(uri, RuntimeEnvironment.getApplication(),
                150, orientation, original);
        // original reports the stored, unrotated size of 400 by 200.
        assertEquals(new Rect(0, 0, 400, 200), original);
        // Rotated upright, the image is 200 wide and 400 tall; one halving leaves 200, still above
        // 150, and a second gives 100, so the result is a quarter of each side, 50 by 100, rather
        // than scaled to exactly 150.
        assertEquals(50, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    public void anUnreadableImageClosesTheScreen() {
        Uri missing = Uri.fromFile(new File(tmp.getRoot(), "missing.jpg"));
        // A missing file yields null instead of a bitmap.
        assertNull(ImageLoader.loadOrientedConstrainedBitmap(missing,
                RuntimeEnvironment.getApplication(), 100, 0, new Rect()));
        Intent intent = new Intent(FilterShowActivity.ACTION_EDIT_FILTER, missing);
        FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, intent)
                .setup().get();
        // On such a file the screen finishes at once, before any tap, with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

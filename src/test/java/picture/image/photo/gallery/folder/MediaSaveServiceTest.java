/*
 * Tests MediaSaveService against the in-memory media store provider. A saved capture or crop must
 * land in the right folder under the expected name, its temp file must be removed, and a row must
 * be inserted whose path and bucket match the MediaItem passed to the listener. Saves report back
 * asynchronously, so tests poll the main looper until the listener has been called the expected
 * number of times.
 */
package picture.image.photo.gallery.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import picture.image.photo.gallery.folder.models.MediaItem;
import picture.image.photo.gallery.folder.models.PhotoItem;
import picture.image.photo.gallery.folder.utils.CCGalleryUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaSaveServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaSaveService service;
    private ContentResolver resolver;
    private final List<MediaItem> saved = new ArrayList<>();
    /**
     * Collects every reported MediaItem in order for awaitSaved to read.
     */
    private final MediaSaveService.OnMediaSavedListener listener = saved::add;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MediaSaveService created = Robolectric.buildService(MediaSaveService.class).create().get();
        // Gets the service instance through onBind and its LocalBinder, the way bound clients do.
        service = ((MediaSaveService.LocalBinder) created.onBind(new Intent())).getService();
    }

    private File photo(File dir, String name) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 3000 zero bytes, the length that the capture test expects the copy to keep.
            out.write(new byte[3000]);
        }
        return f;
    }

    /** The saves run on background threads and report on the main one; the last reported. */
    private MediaItem awaitSaved(int count) {
        // Polls for up to 5 seconds, idling the main looper every 20 ms so queued listener calls
        // run. The assert then demands exactly count items, so extra reports fail too.
        long end = System.currentTimeMillis() + 5000;
        while (saved.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(count, saved.size());
        return saved.get(count - 1);
    }

    private Cursor row(long id) {
        Cursor c = resolver.query(Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, "" + id),
                new String[]{Images.Media.DATA, Images.Media.BUCKET_ID}, null, null, null);
        // Fails the test when no row has that id.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void captureIsCopiedIntoTheCameraFolderAndRegistered() throws IOException {
        File temp = photo(tmp.getRoot(), "capture.tmp");
        service.saveCapturePhoto(Uri.fromFile(temp), listener, resolver);

        MediaItem item = awaitSaved(1);
        File dest = new File(item.getFilePath());
        // The copy must go into the camera folder, be named IMG_ followed by groups of eight, six
        // and three digits and .jpg, keep all 3000 bytes, and leave no temp file behind.
        assertEquals(CCGalleryUtils.DEFAULT_CAMERA_DIR, dest.getParent());
        assertTrue(dest.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        assertEquals(3000, dest.length());
        assertFalse(temp.exists());
        Cursor c = row(item.getId());
        assertEquals(dest.getPath(), c.getString(0));
        // The row's bucket id, which the provider derives from the folder, must equal the item's
        // album id.
        assertEquals(c.getLong(1), item.getAlbumId());
    }

    @Test
    public void twoCapturesInOneSecondKeepTwoFiles() throws Exception {
        service.saveCapturePhoto(Uri.fromFile(photo(tmp.getRoot(), "one.tmp")), listener, resolver);
        // The two saves start only 5 ms apart, well within one second, yet must produce distinct
        // paths.
        Thread.sleep(5);
        service.saveCapturePhoto(Uri.fromFile(photo(tmp.getRoot(), "two.tmp")), listener, resolver);
        awaitSaved(2);
        assertNotEquals(saved.get(0).getFilePath(), saved.get(1).getFilePath());
    }

    @Test
    public void cropIsWrittenBesideTheSourceAndReplacesTheTempRow() throws IOException {
        File album = tmp.newFolder("album");
        File source = photo(album, "IMG_1.jpg");
        File temp = photo(tmp.getRoot(), "crop.tmp");
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, temp.getPath());
        // The temp file is registered as a media row first and serves as the crop's source URI;
        // the service must delete this row once it has saved.
        Uri tempUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        // 42 is the album id that the result must keep.
        PhotoItem sourceItem = new PhotoItem(7, "IMG_1", source.getPath(), 42, "album", 3000);

        service.addCropImageToExternalStorage(sourceItem, tempUri, listener, resolver);

        MediaItem item = awaitSaved(1);
        File dest = new File(item.getFilePath());
        assertEquals(album, dest.getParentFile());
        // The result sits in the source's folder and is named crop_, then digits, then the source
        // title.
        assertTrue(dest.getName().matches("crop_\\d+_IMG_1\\.jpg"));
        assertEquals(42, item.getAlbumId());
        assertFalse(temp.exists());
        Cursor gone = resolver.query(tempUri, null, null, null, null);
        assertFalse("the temp row is deleted", gone.moveToFirst());
        assertEquals(dest.getPath(), row(item.getId()).getString(0));
    }

    @Test
    public void aTempPathThatIsNoFileDoesNothing() {
        // The URI points at a file that was never created.
        service.saveCapturePhoto(Uri.fromFile(new File(tmp.getRoot(), "missing.jpg")), listener, resolver);
        // A single idle rather than awaitSaved, since no save is expected; the listener must stay
        // silent and the store empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.isEmpty());
        Cursor all = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, all.getCount());
    }
}

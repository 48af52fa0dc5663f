/*
 * Drives HomeActivity under Robolectric through its photo strip, mode buttons, share page and
 * settings, and checks the intents it starts and the contents of its imageDataList. Each test
 * seeds empty image files with date-taken times into the media store provider registered in setUp.
 * It then launches the activity with start and clicks views or hands results back with
 * receiveResult. The main looper is idled after launch, after results and after lifecycle steps,
 * so posted work finishes before the assertions read state. start keeps the controller in a field,
 * and tearDown destroys the activity through it.
 */
package net.fenvaro.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import mediastore.MediaStoreProvider;

import net.fenvaro.photogrid.data.BucketHistoryDB;
import net.fenvaro.photogrid.filtershow.FilterShowActivity;
import net.fenvaro.photogrid.settings.SettingsFragment;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import picture.image.photo.gallery.folder.CCGalleryDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Null until start runs; tearDown uses it to destroy the activity so no test leaves one
     * running.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Registers MediaStoreProvider under the media authority, so inserts into
        // Images.Media.EXTERNAL_CONTENT_URI from seed and the activity's own queries of that URI
        // reach the same provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void tearDown() {
        // Skipped when a test failed before start assigned the controller.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Makes the parent folders, then creates or truncates the file to zero bytes, so the path
     * exists on disk without holding image data; returns the same File.
     */
    private static File file(File file) throws IOException {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /** A file in folder, in the media store as taken at time. */
    private static File seed(String folder, String name, long time) throws IOException {
        // The DATE_TAKEN value set below orders the strip: seeding times 1000 and 2000 puts the
        // 2000 file first.
        File file = file(new File(folder, name));
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, file.getPath());
        values.put(Images.Media.DATE_TAKEN, time);
        // Inserts through the application's resolver, so the row exists before any activity is
        // built.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity start() {
        // setup drives create, start and resume and makes the activity visible; the idle
        // afterwards lets work posted during those steps run.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Adapter position 0 holds the camera entry, so photo index i of imageDataList sits at
     * position i + 1; findViewHolderForAdapterPosition returns null for a position that is not
     * laid out, and this helper then throws.
     */
    private static View item(HomeActivity home, int position) {
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.gallery);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * After the camera entry: with no history, the photos of fenvaro_pictures, newest first;
     * other folders stay out. Once a folder is in the history, back from a photo shows its photos.
     */
    @Test
    public void stripListsHistoryOrSavedPhotosAfterCameraEntry() throws Exception {
        // Two photos go into the save folder and a newer one goes into a sibling folder, Other,
        // whose path climbs out with a parent step.
        String older = seed(PhotoGridUtil.DEFAULT_SAVE_PATH, "a.jpg", 1000).getPath();
        String newer = seed(PhotoGridUtil.DEFAULT_SAVE_PATH, "b.jpg", 2000).getPath();
        String other = seed(PhotoGridUtil.DEFAULT_SAVE_PATH + "/../Other", "c.jpg", 3000).getPath();
        HomeActivity home = start();

        RecyclerView strip = (RecyclerView) home.findViewById(R.id.gallery);
        // Three items: the camera entry plus a.jpg and b.jpg; c.jpg is left out even though it is
        // the newest.
        assertEquals(3, strip.getAdapter().getItemCount());
        // Newest first: b.jpg (2000) comes before a.jpg (1000).
        assertEquals(newer, home.imageDataList.get(0).getFilePath());
        assertEquals(older, home.imageDataList.get(1).getFilePath());

        // The history stores the folder name Other, not its path; the activity reads it only on
        // its next refresh.
        BucketHistoryDB history = new BucketHistoryDB(home);
        history.open();
        history.insertBucket("Other");
        history.close();
        // Position 1 is b.jpg; the intent this click starts is not checked, and pause then resume
        // play the return from the photo.
        item(home, 1).performClick();
        controller.pause().resume();
        idle();
        // The history now holds only Other, so the list has c.jpg alone.
        assertEquals(1, home.imageDataList.size());
        assertEquals(other, home.imageDataList.get(0).getFilePath());
        // each refresh closes its cursor once the list is read
        Field cursor = HomeActivity.class.getDeclaredField("mCursor");
        cursor.setAccessible(true);
        assertTrue(((Cursor) cursor.get(home)).isClosed());
    }

    /** With no photo, two placeholders that open nothing. */
    @Test
    public void stripShowsPlaceholdersWithoutPhotos() {
        HomeActivity home = start();
        // With no photo, the list holds two entries whose path is no_path.
        assertEquals(2, home.imageDataList.size());
        assertEquals("no_path", home.imageDataList.get(0).getFilePath());
        // Position 1 is the first placeholder; a click on it starts no activity.
        item(home, 1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The camera entry takes a photo into a file; its result opens the filter screen on it. */
    @Test
    public void cameraResultOpensFilterScreen() throws IOException {
        HomeActivity home = start();
        item(home, 0).performClick();
        // Position 0 is the camera entry; it asks for a result with request code 100 and names an
        // output file in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs here, so the test creates the output file itself.
        File photo = file(new File(output.getPath()));

        // The result carries no data intent; the filter screen still receives the output file's
        // URI, which the activity must have kept from the request.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent filter = shadowOf(home).getNextStartedActivity();
        assertEquals(FilterShowActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), filter.getData());
    }

    /** A photo opens the detail screen on it; its edit action opens the filter screen on that file. */
    @Test
    public void detailEditOpensFilterScreen() throws IOException {
        // a.jpg is older, so it is list index 1 and adapter position 2.
        File second = seed(PhotoGridUtil.DEFAULT_SAVE_PATH, "a.jpg", 1000);
        seed(PhotoGridUtil.DEFAULT_SAVE_PATH, "b.jpg", 2000);
        HomeActivity home = start();
        item(home, 2).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CCGalleryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the list index, 1, not the adapter position, 2.
        assertEquals(1, detail.getIntExtra("position", -1));

        CCGalleryDetailActivity shown = Robolectric.buildActivity(CCGalleryDetailActivity.class, detail)
                .setup().get();
        shown.findViewById(R.id.edit).performClick();
        // Read through home's shadow, the started intents here also include the one the detail
        // activity started on its edit click.
        Intent filter = shadowOf(home).getNextStartedActivity();
        assertEquals(FilterShowActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(Uri.fromFile(second), filter.getData());
    }

    /** Grid, single, free and filmstrip pick photos and hand them to the editor in their mode. */
    @Test
    public void modeButtonsPickThenOpenEditor() {
        HomeActivity home = start();
        // Parallel arrays: the button at index i must start the picker with requests[i], and the
        // editor it then opens must get options[i] as its option extra.
        int[] buttons = {R.id.grid, R.id.single, R.id.free, R.id.filmstrip};
        int[] requests = {104, 105, 106, 107};
        int[] options = {2, 1, 3, 4};
        Uri picked = Uri.parse("file:///sdcard/DCIM/p.jpg");
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each getNext call takes the intent off the queue, so each pass of the loop sees only
            // the intents its own clicks start.
            ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(requests[i], picker.requestCode);

            Intent result = new Intent();
            // Single mode (105) returns its photo as the result's data; the other modes return a
            // list under result_multi_pick.
            if (requests[i] == 105) {
                result.setData(picked);
            } else {
                result.putParcelableArrayListExtra("result_multi_pick", new ArrayList<>(Arrays.asList(picked)));
            }
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
            // Every mode, single included, starts the editor with request code 102 and the pick as
            // a one-item result_multi_pick list: for the single button, request 105 with data
            // p.jpg leads to option 1 with [p.jpg].
            ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(EditerActivity.class.getName(), editor.intent.getComponent().getClassName());
            assertEquals(102, editor.requestCode);
            assertEquals(options[i], editor.intent.getIntExtra("option", 0));
            ArrayList<Uri> uris = editor.intent.getParcelableArrayListExtra("result_multi_pick");
            assertEquals(Arrays.asList(picked), uris);
        }
    }

    /**
     * The editor's result shows the share page on the saved image, whose button sends it; Back
     * returns to the strip, now listing the image, and Back again leaves.
     */
    @Test
    public void editorResultShowsSharePageUntilBack() throws IOException {
        HomeActivity home = start();
        home.findViewById(R.id.single).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/p.jpg")));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        // This file is the editor's output; only its path reaches the activity, through the
        // result's data.
        File saved = file(new File(PhotoGridUtil.DEFAULT_SAVE_PATH, "collage.png"));
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(saved)));
        idle();

        // The share page is a fragment tagged Share, and the action bar is hidden while it shows.
        View page = home.getFragmentManager().findFragmentByTag("Share").getView();
        assertTrue(page.findViewById(R.id.edit_result) instanceof GestureImageView);
        assertFalse(home.getSupportActionBar().isShowing());
        page.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser wrapping an ACTION_SEND intent whose EXTRA_STREAM is
        // the saved file's URI.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The first Back removes the share page, shows the action bar again and leaves the saved
        // image first in the list, without finishing.
        home.onBackPressed();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("Share"));
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals(saved.getPath(), home.imageDataList.get(0).getFilePath());
        assertFalse(home.isFinishing());

        // With no share page left, Back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Settings opens the settings under an action mode; they hold the editor's values (the
     * defaults once shown, the fonts of the assets); closing the action mode removes them.
     */
    @Test
    public void settingsShowUntilActionModeCloses() throws IOException {
        HomeActivity home = start();
        // Opening settings writes the defaults: the output resolution reads 720P right after the
        // fragment is shown.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        idle();
        SettingsFragment settings = (SettingsFragment) home.getFragmentManager().findFragmentByTag("Settings");
        assertTrue(settings.isVisible());
        assertEquals("720P", PreferenceManager.getDefaultSharedPreferences(home)
                .getString("pref_key_output_resolution", null));
        ListPreference font = (ListPreference) settings.findPreference("pref_key_watermark_font");
        // The watermark font list takes its entry values, in order, from the names in the fonts
        // assets folder.
        assertEquals(Arrays.asList(home.getAssets().list("fonts")), Arrays.asList(font.getEntryValues()));

        // The action mode's close button ends it, and the settings fragment is then no longer
        // added.
        home.findViewById(R.id.action_mode_close_button).performClick();
        idle();
        assertFalse(settings.isAdded());
    }
}

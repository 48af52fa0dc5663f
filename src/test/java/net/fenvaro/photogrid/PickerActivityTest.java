/*
 * Tests PickerActivity on three photos seeded into the media store provider from the temporary
 * folders Alpha and Beta. The picker is started with the intent that
 * CCGallery.pickImageFromGallery or pickImageMultiFromGallery builds for a plain caller activity.
 * The helpers idle the main looper after each tap or click, so the grid badges, the picks strip
 * and the count text are current; await polls until background image and album loading shows up.
 * result checks that the picker finished with RESULT_OK before its intent is read back, often
 * through CCGallery.getMultiPickedResult.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import picture.image.photo.gallery.folder.CCGallery;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Newest first, as the recent photos list them: Alpha/a1, Alpha/a2, Beta/b1. */
    private File[] photos;
    /**
     * start sets these three; the camera test sets activity and grid again after recreating, since
     * the old instance's views are gone.
     */
    private ActivityController<PickerActivity> controller;
    private PickerActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File alpha = tmp.newFolder("Alpha");
        // Dates taken of 3, 2 and 1 fix the order given above, so photos[i] is grid cell i in the
        // recent view; only a1 is wide (2100 px), to exercise thumbnail sampling.
        photos = new File[] { photo(alpha, "a1.png", 3, 2100), photo(alpha, "a2.png", 2, 40),
                photo(tmp.newFolder("Beta"), "b1.png", 1, 40) };
    }

    private static File photo(File dir, String name, long taken, int width) throws IOException {
        File f = new File(dir, name);
        write(f, width);
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, f.getPath());
        values.put(Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        return f;
    }

    private static void write(File f, int width) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every photo is 30 px tall; the caller chooses the width.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the picker the way CCGallery does from a caller. */
    private void start(boolean single) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (single) {
            CCGallery.pickImageFromGallery(caller, 105);
        } else {
            // Request code 104 and a limit of 9 picks, the limit the tap test runs into.
            CCGallery.pickImageMultiFromGallery(caller, 104, 9);
        }
        // The caller's started intent becomes the picker's launch intent, as if the system had
        // delivered it.
        controller = Robolectric.buildActivity(PickerActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.album_detail);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles repeatedly until the condition holds or 5 seconds pass, then asserts it, so a timeout
     * fails the test instead of hanging.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Map<?, ?> album(ListView drawer, int position) {
        return (Map<?, ?>) drawer.getAdapter().getItem(position);
    }

    private void tap(int position) {
        // getChildAt relies on all three cells being laid out; the position doubles as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pick count a grid cell shows, "" when none. */
    private String badge(int position) {
        TextView view = (TextView) grid.getChildAt(position).findViewById(R.id.selected_number);
        // A hidden count reads as empty, so an unpicked cell gives an empty string.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private ViewGroup detail() {
        return (ViewGroup) activity.findViewById(R.id.image_detail);
    }

    private RecyclerView strip() {
        return (RecyclerView) activity.findViewById(R.id.gallery);
    }

    private Intent result() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void gridShowsRecentPhotosAndTitleOpensDrawerOfAlbumsWithCounts() {
        start(false);
        assertEquals(3, grid.getCount());
        ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.thumb);
        // The thumbnail loads off the main thread, so the test waits for a decoded bitmap. Halving
        // 2100 gives 1050, then 525, then 262 at one eighth, the first width within 320.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
        // The 2100 px photo stands for its own thumbnail, sampled to at most 320 px.
        assertEquals(262, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        await(() -> drawer.getAdapter() != null);
        // Three drawer rows: recent photos first, then one per folder, Alpha and Beta; each row is
        // a map with a name, a count and a cover path.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals(activity.getString(R.string.recent_photos), album(drawer, 0).get("name"));
        assertEquals("( 3 )", album(drawer, 0).get("count"));
        assertEquals("the newest photo is the cover", photos[0].getPath(), album(drawer, 0).get("path"));
        // The order of Alpha and Beta is not fixed, so alpha is whichever of rows 1 and 2 holds
        // Alpha, and 3 - alpha is the other row.
        int alpha = "Alpha".equals(album(drawer, 1).get("name")) ? 1 : 2;
        assertEquals("( 2 )", album(drawer, alpha).get("count"));
        assertEquals("Beta", album(drawer, 3 - alpha).get("name"));
        assertEquals("( 1 )", album(drawer, 3 - alpha).get("count"));

        click(R.id.title);
        // The drawer settles as it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw pass matters.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        // Choosing the Alpha row retitles the screen and limits the grid to that folder's two
        // photos.
        drawer.performItemClick(drawer.getChildAt(alpha), alpha, alpha);
        idle();
        assertEquals("Alpha", text(R.id.title));
        assertEquals(2, grid.getCount());
    }

    @Test
    public void tapsPickUpToTheLimitTheStripRemovesAndNextReturnsThePicks() {
        start(false);
        // Next with nothing picked shows the hint toast and keeps the picker open.
        click(R.id.next);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.hint_to_select_photos), ShadowToast.getTextOfLatestToast());
        // Alternating taps on cells 0 and 1: cell 0 is tapped at i = 0, 2, 4, 6 and 8 and cell 1
        // at i = 1, 3, 5 and 7; repeated taps add the same photo again, so the badges read 5 and
        // 4.
        for (int i = 0; i < 9; i++) {
            tap(i % 2);
        }
        assertEquals("5", badge(0));
        assertEquals("4", badge(1));
        assertEquals("(9)", text(R.id.clear_all));
        // A tenth pick would pass the limit of 9, so the toast appears and cell 2 stays unpicked.
        tap(2);
        assertEquals(activity.getString(R.string.picker_toast_out_of_selected), ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(2));

        // The strip's first entry is the first pick, photo 0; clicking it removes one pick, so
        // cell 0 drops from 5 to 4 and the total drops to 8.
        strip().getChildAt(0).performClick();
        idle();
        assertEquals("4", badge(0));
        assertEquals(8, strip().getAdapter().getItemCount());
        assertEquals("(8)", text(R.id.clear_all));

        // Clear all empties the picks, so later taps start again from zero.
        click(R.id.clear_all);
        assertEquals("", badge(0));
        assertEquals(0, strip().getAdapter().getItemCount());
        tap(2);
        tap(0);
        click(R.id.next);
        Intent result = result();
        // Picks come back in tap order, b1 then a1, not in grid order, and multi mode leaves the
        // data field empty.
        assertEquals(Arrays.asList(Uri.fromFile(photos[2]), Uri.fromFile(photos[0])),
                CCGallery.getMultiPickedResult(result));
        assertNull(result.getData());
    }

    @Test
    public void singleModeHandsBackTheTappedPhotoAsData() {
        start(true);
        // Single mode finishes on the first tap and returns the photo both as data and as a
        // one-item multi-pick list.
        tap(1);
        Intent result = result();
        assertEquals(Uri.fromFile(photos[1]), result.getData());
        assertEquals(Arrays.asList(Uri.fromFile(photos[1])), CCGallery.getMultiPickedResult(result));
    }

    @Test
    public void pagerAddHandsBackTheCurrentPhotoUpToTheLimit() {
        start(false);
        // Seven picks of cell 0 leave room for two more.
        for (int i = 0; i < 7; i++) {
            tap(0);
        }
        // The look button of cell 1 opens a pager in the image_detail container at that photo's
        // index.
        grid.getChildAt(1).findViewById(R.id.look).performClick();
        idle();
        ViewPager pager = (ViewPager) detail().getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Adding from the pager picks the page on show, photo 2, and closes the pager, which
        // empties the container.
        click(R.id.action_add);
        assertEquals(0, detail().getChildCount());
        assertEquals("1", badge(2));
        assertEquals("(8)", text(R.id.clear_all));

        grid.getChildAt(0).findViewById(R.id.look).performClick();
        idle();
        click(R.id.action_add);
        assertEquals("(9)", text(R.id.clear_all));
        grid.getChildAt(1).findViewById(R.id.look).performClick();
        idle();
        // At 9 picks the add is refused with the out-of-selected toast, and the total stays 9.
        click(R.id.action_add);
        assertEquals(activity.getString(R.string.picker_toast_out_of_selected), ShadowToast.getTextOfLatestToast());
        assertEquals("(9)", text(R.id.clear_all));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsPicked() throws IOException {
        start(false);
        click(R.id.camera);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picker chose this output path; the test writes a 40 px PNG there as the camera's
        // shot.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(shot, 40);
        controller.pause().stop().recreate(); // a rotation while the camera is open
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.album_detail);
        // The result goes to the recreated instance and carries no data, so the shot's path has to
        // come from state that outlived the recreation.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        controller.restart().resume();
        idle();
        // The shot is picked and shows in grid cell 0 and as the only strip entry.
        assertEquals("1", badge(0));
        assertEquals(1, strip().getAdapter().getItemCount());
        assertEquals(1, strip().getChildCount());
        click(R.id.next);
        assertEquals(Arrays.asList(Uri.fromFile(shot)), CCGallery.getMultiPickedResult(result()));
    }
}

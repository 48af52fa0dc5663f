/*
 * Drives EditerActivity under Robolectric with real JPEG files in a temporary folder, a fake media
 * store provider and a bound SaveService. It checks layouts, tool rows, modes, saving, filtering,
 * shake listening and the out-of-memory path. setUp runs before each test and points the save
 * folder, resolution and format preferences into the temporary folder. The helpers reach into the
 * view tree by child position, so a change to the container or tool box structure breaks every
 * test. Most actions are followed by idling the main looper, so posted layout and loading work
 * finishes before the asserts.
 */
package net.fenvaro.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import net.fenvaro.photogrid.filtershow.FilterShowActivity;
import net.fenvaro.photogrid.settings.StorageDialog;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.ui.MainController.DrawControllerFragment;
import net.fenvaro.photogrid.ui.MainController.StickerBoxThemeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

/** The editor started as HomeActivity starts it; real pixels need native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditerActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File mSaveDir;
	private ActivityController<EditerActivity> mController;

	/**
	 * The provider is registered under the "media" authority so the editor's media store queries
	 * and inserts reach it, and the SaveService binder is registered so the editor's bindService
	 * connects to this instance.
	 */
	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		SaveService service = Robolectric.buildService(SaveService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SaveService.class),
				service.onBind(new Intent()));
		mSaveDir = new File(tmp.getRoot(), "saved");
		// 480P with JPG is what the first test expects as a 480-pixel-wide JPEG; a test can
		// override any key with a later commit before starting the editor.
		prefs().putString("pref_key_save_path", mSaveDir.getPath())
				.putString("pref_key_output_resolution", "480P")
				.putString("pref_key_output_format", ".JPG").commit();
	}

	private static android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** count red photos, the i-th (60 + 30 i) x 90, in the editor in mode option. */
	private EditerActivity start(int option, int count) throws IOException {
		// Widths grow by 30 per photo, so three photos are 60, 90 and 120 wide by 90 tall; the
		// filmstrip test relies on this for its 3/2 and 3/4 height ratios.
		ArrayList<Uri> photos = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			photos.add(Uri.fromFile(photo(60 + 30 * i, 90, Color.RED)));
		}
		return start(option, photos);
	}

	private EditerActivity start(int option, ArrayList<Uri> photos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditerActivity.class);
		// The key matches CCGallery.RESULT_MULTI_PICK, and "option" selects the starting mode;
		// each start call in this class passes 2.
		intent.putParcelableArrayListExtra("result_multi_pick", photos);
		intent.putExtra("option", option);
		// setup carries the activity through resume and makes it visible; the controller is kept
		// so tests can later pause or destroy the same instance.
		mController = Robolectric.buildActivity(EditerActivity.class, intent).setup();
		idle();
		return mController.get();
	}

	private File photo(int w, int h, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 100 keeps the photos close to pure red, so the blue-pixel count stays at
			// zero where only photos show.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	private static GroupView area(EditerActivity a) {
		// Child 1 of the container is the editing area; when it is wrapped in a ScrollView, the
		// GroupView inside is taken instead.
		View v = ((ViewGroup) a.findViewById(R.id.container)).getChildAt(1);
		return (GroupView) (v instanceof ScrollView ? ((ScrollView) v).getChildAt(0) : v);
	}

	/** The tool bar's deck (0) or tools (1). */
	private static ViewGroup strip(EditerActivity a, int index) {
		// Each row sits one level down: the tool box child at index holds the row of buttons as
		// its first child.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tools_box))
				.getChildAt(index)).getChildAt(0);
	}

	private static List<Object> tools(EditerActivity a) {
		ViewGroup strip = strip(a, 1);
		List<Object> keys = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// The tags of the tool buttons identify them, so each list compared in the tests is in
			// on-screen child order.
			keys.add(strip.getChildAt(i).getTag());
		}
		return keys;
	}

	private static Bitmap decode(File f, BitmapFactory.Options options) throws IOException {
		try (FileInputStream in = new FileInputStream(f)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	private static void await(BooleanSupplier condition) {
		// The deadline uses wall-clock time, so a condition that never holds ends the loop after
		// 10 s and the assert that follows reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			// The short sleep gives the save worker thread time to progress between passes of the
			// looper.
			SystemClock.sleep(20);
		}
	}

	/** Saves, waits for the worker thread, and returns the file the result names. */
	private File save(EditerActivity a) {
		a.findViewById(R.id.action_save).performClick();
		// Waits until the editor calls finish; only then are its result code and data read.
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result data is a file uri, and its path names the saved file.
		return new File(shadowOf(a).getResultIntent().getData().getPath());
	}

	private static void tap(View v, float x, float y) {
		// A down at time 0 and an up at 10 ms at the same point make a short tap, not a long press
		// or a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the window near the bottom of v, where a panel's button row lies when one is open. */
	private static void tapOver(EditerActivity a, View v) {
		idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centred on v and 4 pixels above its bottom edge, in window coordinates, sent through the
		// decor view so whatever lies on top at that point receives it.
		tap(a.getWindow().getDecorView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() - 4);
	}

	@Test
	public void gridShowsTheFirstArrangementAndSavesIntoTheSaveFolder() throws IOException {
		// Three photos with option 2 start grid mode, where the layout tool leads the tool row.
		EditerActivity a = start(2, 3);
		GroupView area = area(a);
		assertEquals(3, area.getChildCount());
		// layout_3's first arrangement: three columns
		assertEquals(area.getHeight(), area.getChildAt(0).getHeight());
		// Less than half the area's width proves the area is split into more than one column.
		assertTrue(area.getChildAt(0).getWidth() < area.getWidth() / 2);
		assertEquals(Arrays.asList("layout", "ratio", "background", "border", "sticker", "text", "draw"),
				tools(a));

		// The save writes into the preference folder from setUp at the 480-pixel width that 480P
		// asks for.
		File saved = save(a);
		assertEquals(mSaveDir, saved.getParentFile());
		BitmapFactory.Options options = new BitmapFactory.Options();
		assertEquals(480, decode(saved, options).getWidth());
		assertEquals("image/jpeg", options.outMimeType);
		// Saving inserts exactly one media store row for the new file's path.
		Cursor row = a.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null,
				Images.Media.DATA + " = ?", new String[] { saved.getPath() }, null);
		assertEquals(1, row.getCount());
		row.close();
		// the save folder joins the save history, so Home's strip now shows the collage
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		// The home strip lists items newest first, so the collage just saved is item 0.
		assertEquals(saved.getPath(), home.imageDataList.get(0).getFilePath());
	}

	@Test
	public void aPhotoTaggedOrientation90IsUprightInGridAndFilmstripCells() throws IOException {
		// A 400 x 200 file tagged with 90-degree rotation must load as 200 wide and 400 tall, so
		// the drawable's size shows the rotation was applied.
		File turned = photo(400, 200, Color.RED);
		ExifInterface exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		EditerActivity a = start(2, new ArrayList<>(Arrays.asList(Uri.fromFile(turned),
				Uri.fromFile(photo(60, 90, Color.RED)))));
		ImageView cell = (ImageView) area(a).getChildAt(0);
		// Loading is asynchronous, so this waits until the cell has a drawable with a known width.
		await(() -> cell.getDrawable() != null && cell.getDrawable().getIntrinsicWidth() >= 0);
		assertEquals(400, cell.getDrawable().getIntrinsicHeight());
		assertEquals(200, cell.getDrawable().getIntrinsicWidth());

		pickMode(a, R.id.action_mode_filmstrip);
		View first = area(a).getChildAt(0);
		// In filmstrip mode the cell is full width, with a height twice its width for the upright
		// 200 x 400 image, within one pixel of rounding.
		assertEquals(first.getWidth() * 2, first.getHeight(), 1);
	}

	@Test
	public void toolsOpenTheirDeckOrPanel() throws IOException {
		EditerActivity a = start(2, 3);
		GroupView area = area(a);
		ViewGroup deck = strip(a, 0);
		// Tool 0 is layout, which fills the deck with one entry per arrangement.
		strip(a, 1).getChildAt(0).performClick();
		assertEquals("layout_3 has five arrangements", 5, deck.getChildCount());
		// Arrangement 1 is three rows, so each cell spans the full width of the area.
		deck.getChildAt(1).performClick();
		idle();
		assertEquals("three rows", area.getWidth(), area.getChildAt(0).getWidth());

		// A tap over the Border tool stays on an open panel; with none open it reaches the tool.
		View border = strip(a, 1).getChildAt(3);
		// Tool 4 is sticker; its panel covers the window where the Border tool lies, so the tap
		// lands on the panel and the deck stays empty.
		strip(a, 1).getChildAt(4).performClick();
		tapOver(a, border);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frament_container)
				instanceof StickerBoxThemeFragment);
		assertEquals(0, deck.getChildCount());
		// After cancel the panel is gone, so the same tap reaches Border, whose options fill the
		// deck.
		a.findViewById(R.id.sticker_cancel).performClick();
		tapOver(a, border);
		assertTrue(deck.getChildCount() > 0);

		// Tool 6 is draw: it empties the deck, opens the draw panel and puts the area into draw
		// mode; apply leaves draw mode and leaves the back stack empty.
		strip(a, 1).getChildAt(6).performClick();
		idle();
		assertEquals(0, deck.getChildCount());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frament_container)
				instanceof DrawControllerFragment);
		assertTrue(area.isDrawMode());
		a.findViewById(R.id.draw_apply).performClick();
		idle();
		assertFalse(area.isDrawMode());
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void oneImageGivesSingleModeAndBackAsksFirst() throws IOException {
		// A single photo starts single mode, where the mode title is disabled and the layout tool
		// is absent.
		EditerActivity a = start(2, 1);
		TextView title = (TextView) a.findViewById(R.id.action_title);
		assertEquals(a.getString(R.string.mode_single), title.getText().toString());
		assertFalse(title.isEnabled());
		assertEquals(Arrays.asList("ratio", "background", "border", "sticker", "text", "draw"), tools(a));

		// Back does not finish at once; it opens a confirm dialog, and only its positive button
		// finishes the editor.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	private static void pickMode(EditerActivity a, int itemId) {
		a.findViewById(R.id.action_title).performClick();
		// The title opens a popup menu, and its click listener is called directly with the chosen
		// mode item.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	@Test
	public void withoutPicksTheEditorOpensTakesTouchesAndModesAndCloses() {
		// With no picks and no option extra, the editor must still start, take a tap, switch modes
		// and shut down without throwing; that is the whole check.
		mController = Robolectric.buildActivity(EditerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditerActivity.class)).setup();
		tap(mController.get().getWindow().getDecorView(), 5, 300);
		pickMode(mController.get(), R.id.action_mode_grid);
		mController.pause().stop().destroy();
	}

	@Test
	public void shakeListensOnlyWhileTheGridIsResumed() throws IOException {
		// Shake switching is turned on and an accelerometer added before start, so the free mode
		// registers exactly one listener and pause must remove it.
		prefs().putBoolean("pref_key_shake_to_switch_layout", true).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		pickMode(start(2, 3), R.id.action_mode_free);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		mController.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void popupSwitchesToFreeAndFilmstrip() throws IOException {
		EditerActivity a = start(2, 3);
		// Free mode leaves the area with no child views, yet it reports a selected item.
		pickMode(a, R.id.action_mode_free);
		GroupView free = area(a);
		assertEquals(0, free.getChildCount());
		assertTrue("the last picture added is selected", free.isItemSelected());
		assertEquals(Arrays.asList("ratio", "background", "border", "sticker", "text", "draw"), tools(a));

		pickMode(a, R.id.action_mode_filmstrip);
		GroupView strip = area(a);
		assertEquals(3, strip.getChildCount());
		// full width, as tall as each picture's aspect (60 x 90 first, 120 x 90 last)
		View first = strip.getChildAt(0), last = strip.getChildAt(2);
		assertEquals(strip.getWidth(), first.getWidth());
		assertEquals(first.getWidth() * 3 / 2, first.getHeight(), 1);
		assertEquals(last.getWidth() * 3 / 4, last.getHeight(), 1);
		// Filmstrip also drops the ratio tool.
		assertEquals(Arrays.asList("background", "border", "sticker", "text", "draw"), tools(a));
	}

	@Test
	public void filterResultReplacesTheTappedCellAndIsDeletedOnDestroy() throws IOException {
		EditerActivity a = start(2, 3);
		GroupView area = area(a);
		View cell = area.getChildAt(1);
		// A tap at the centre of cell 1 selects it, so onSingleFilter sends that cell's uri to the
		// filter screen.
		tap(area, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
		area.onSingleFilter();

		Intent filter = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FilterShowActivity.class.getName(), filter.getComponent().getClassName());
		ArrayList<Uri> items = a.getIntent().getParcelableArrayListExtra("result_multi_pick");
		assertEquals(items.get(1), filter.getData());
		File filtered = photo(40, 40, Color.BLUE);
		// The result returns a blue 40 x 40 file, and the editor writes its uri into the pick list
		// at index 1; the list was read before the result, so the change happens in place.
		shadowOf(a).receiveResult(filter, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(filtered)));
		idle();
		assertEquals(filtered.getPath(), items.get(1).getPath());

		// Destroying the editor deletes the filtered file, which the next assert checks.
		mController.pause().stop().destroy();
		assertFalse(filtered.exists());
	}

	@Test
	public void watermarkIsDrawnAtTheBottomRightWhenOn() throws IOException {
		// The watermark is blue text of size 60 saved as PNG, so the bottom-right box must hold
		// blue pixels and the top-left box none.
		prefs().putBoolean("pref_key_show_watermark", true).putString("pref_key_watermark_text", "WWWW")
				.putInt("pref_watemark_text_color", Color.BLUE).putFloat("pref_watermark_text_size", 60)
				.putString("pref_key_output_format", ".PNG").commit();
		File saved = save(start(2, 3));
		// The .PNG format preference gives a lowercase .png file name.
		assertTrue(saved.getName().endsWith(".png"));
		Bitmap b = decode(saved, new BitmapFactory.Options());
		assertTrue(bluePixels(b, b.getWidth() - 200, b.getHeight() - 100) > 100);
		assertEquals(0, bluePixels(b, 0, 0));
	}

	/** Blue pixels in the 200 x 80 box at (x, y). */
	private static int bluePixels(Bitmap b, int x0, int y0) {
		// Counts pixels with strong blue and weak red; the red photo pixels fail both tests.
		int n = 0;
		for (int y = y0; y < y0 + 80; y++) {
			for (int x = x0; x < x0 + 200; x++) {
				int c = b.getPixel(x, y);
				n += Color.blue(c) > 200 && Color.red(c) < 60 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void outOfMemoryIsReportedAndOffersTheSaveOptions() throws IOException {
		EditerActivity a = start(2, 3);
		// Drawing this view throws OutOfMemoryError, which drives the save job into its
		// out-of-memory path.
		GroupView failing = new GroupView(a, 100, 100) {
			@Override
			public void drawToCanvas(Canvas canvas) {
				throw new OutOfMemoryError();
			}
		};
		failing.layout(0, 0, 100, 100);
		final boolean[] reported = { false };
		// Runs the save job directly on the test thread; the last argument is the callback invoked
		// on failure, and it sets the flag.
		new CreateBitmapCacheFromView(failing, a, mSaveDir.getPath(), "720P", true,
				Bitmap.CompressFormat.PNG, false, "", Typeface.DEFAULT, 36, Color.BLACK,
				a.getContentResolver(), () -> reported[0] = true).run();
		assertTrue(reported[0]);

		// The editor's report opens a hint dialog; its positive button opens the save options
		// fragment, and that fragment's save path row opens StorageDialog.
		a.onOutOfMemory();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		DialogFragment options = (DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("SaveDialogFragment");
		options.getDialog().findViewById(R.id.dialog_save_path).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof StorageDialog);
	}
}

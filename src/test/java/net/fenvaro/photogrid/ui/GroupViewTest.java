/*
 * Robolectric tests drive a 300×300 GroupView inside a throwaway activity using synthetic touch
 * events and the editing panels' buttons. They then check cell geometry, image matrices,
 * drawables, strokes and rendered pixels. setUp fills three cells with solid bitmaps and records
 * each child-click callback as a short string in events, so tests can compare those strings in
 * order. Panels are fragments added to a sibling container. Most actions are followed by idling
 * the main looper, so posted layout and panel work has run before the assertions.
 */
package net.fenvaro.photogrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.ui.MainController.DrawControllerFragment;
import net.fenvaro.photogrid.ui.MainController.SingleControllerFragment;
import net.fenvaro.photogrid.ui.MainController.StickerBoxThemeFragment;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.xml.LayoutParams;
import net.fenvaro.photogrid.xml.PullLayoutXMLParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupViewTest {
	/**
	 * Fill colours for cells 0, 1 and 2; the pixel checks compare rendered output against these
	 * values.
	 */
	private static final int[] COLORS = { 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00 };

	/**
	 * Activity that receives font changes from the text panel's font list and forwards them to the
	 * panel stored in text, so a test must set text before picking a font.
	 */
	public static class Host extends FragmentActivity
			implements TextControllerFragment.LocalFontsFragment.OnTextFontsChanged {
		TextControllerFragment text;

		@Override
		public void onTextFontsChanged(Typeface tf, String pathOfFont) {
			text.onTextFontChanged(tf, pathOfFont);
		}
	}

	private Host activity;
	private GroupView view;
	private List<LayoutParams> layouts;
	/**
	 * Child-click callbacks in arrival order, e.g. "cell 2 swap" for a tap on cell 2 in swap mode
	 * or "text Hi" for a tap on that text.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Generated at runtime so the fragment container's id stays apart from the ids aapt assigns to
	 * resources.
	 */
	private final int container = View.generateViewId();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Host.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		activity.setContentView(root);
		view = new GroupView(activity, 300, 300);
		root.addView(view, new LinearLayout.LayoutParams(300, 300));
		FrameLayout panel = new FrameLayout(activity);
		panel.setId(container);
		root.addView(panel);
		// layout_3.xml parsed at scale 1 holds the three-cell arrangements; index 2 is the
		// starting one, and the first test later switches to indices 0 and 4.
		layouts = parse(3);
		view.setChildrenLayoutParams(layouts.get(2));
		view.setAdapter(new ArrayAdapter<Integer>(activity, 0, new Integer[] { 0, 1, 2 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so each call inflates a fresh cell showing a 60×60
				// bitmap of its position's colour.
				ImageView cell = (ImageView) LayoutInflater.from(activity).inflate(R.layout.editer_grid_item, null);
				cell.setImageBitmap(solid(COLORS[position]));
				return cell;
			}
		});
		view.setOnChildClickListener(new EditerView.OnChildClickListener() {
			public void onImageDrawableClick(ImageDrawable d) {
			}

			public void onTextClick(TextDrawable d) {
				events.add("text " + d.getText());
			}

			public void onStickerClick(StickerDrawable d) {
				events.add("sticker");
			}

			public void onEXImageViewClick(GroupView g, View v, int position, long id, boolean isSwap) {
				events.add("cell " + position + (isSwap ? " swap" : ""));
			}
		});
		view.setOnChildBeyondTheAbilityControlListener(() -> events.add("filter"));
		// Runs work posted by setAdapter and setChildrenLayoutParams, so the cells are laid out
		// before any test reads their rects.
		idle();
	}

	private List<LayoutParams> parse(int count) throws Exception {
		return new PullLayoutXMLParser().parse(activity.getAssets().open("layouts/layout_" + count + ".xml"), 1f);
	}

	private static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An event with a finger at each x, y. */
	private void touch(int action, float... xy) {
		// Coordinates come as x, y pairs; an odd trailing value is dropped by the integer
		// division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down and event time are both 0, and the trailing zero arguments leave meta state, button
		// state, device, edge flags, source and flags unset; callers fold any pointer index into
		// action themselves.
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		// recycle returns the event to MotionEvent's pool, so it must not be touched after
		// dispatch.
		e.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The midpoint move gives the view one intermediate step, so a drag from (50,150) to
		// (90,170) passes through (70,160).
		touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	private ExImageView cell(int i) {
		return (ExImageView) view.getChildAt(i);
	}

	private <T extends Fragment> T show(T fragment) {
		// commitNow attaches the panel synchronously, so its views can be found as soon as this
		// returns.
		activity.getSupportFragmentManager().beginTransaction().add(container, fragment).commitNow();
		return fragment;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * true renders through drawToCanvas, the path for saved output, and false through the ordinary
	 * on-screen draw; the strokes test expects only the latter to show the selection mark.
	 */
	private Bitmap render(boolean save) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		if (save)
			view.drawToCanvas(new Canvas(b));
		else
			view.draw(new Canvas(b));
		return b;
	}

	@Test
	public void cellsAreArrangedSelectedAndSwappedByTaps() throws Exception {
		assertEquals(new Rect(152, 152, 300, 300), cell(2).getExHintRect());
		tap(50, 150);
		assertEquals("cell 0", events.get(0));
		assertTrue(view.isItemSelected());

		BitmapDrawable first = (BitmapDrawable) cell(0).getDrawable();
		BitmapDrawable third = (BitmapDrawable) cell(2).getDrawable();
		// Arms swap mode, so the next tap on another cell exchanges drawables with the selected
		// cell 0 and is reported with " swap".
		view.onSingleSwap();
		tap(220, 220);
		assertEquals("cell 2 swap", events.get(1));
		assertSame(first, cell(2).getDrawable());
		assertSame(third, cell(0).getDrawable());

		touch(MotionEvent.ACTION_DOWN, 150, 20); // the gap between the cells
		// A press in the gap hits no cell, so the view takes no event and drops the earlier
		// selection.
		assertFalse(view.isGotEvent());
		assertFalse(view.isItemSelected());

		// Switching layouts keeps each cell's drawable, so the swapped image is still in cell 2
		// afterwards.
		view.setChildrenLayoutParams(layouts.get(0));
		idle();
		assertEquals(new Rect(102, 0, 198, 300), cell(1).getExHintRect());
		assertSame(first, cell(2).getDrawable());

		// polygons: the centre diamond over two halves cut around it
		view.setChildrenLayoutParams(layouts.get(4));
		idle();
		// Taps at the centre, the left edge and the top-right corner must land in cells 2, 0 and
		// 1, so hits follow the polygon outlines rather than their bounding boxes.
		tap(150, 150);
		tap(10, 150);
		tap(290, 20);
		assertEquals("[cell 2, cell 0, cell 1]", events.subList(2, 5).toString());
		// a frame around a diamond hole, the diamond inside: the gap between them stays blank
		view.setChildrenLayoutParams(parse(2).get(3));
		idle();
		// In the saved render, (5,5) shows the frame cell's colour, (150,26) is white in the gap,
		// and the centre shows the diamond cell's colour.
		Bitmap b = render(true);
		assertEquals(COLORS[2], b.getPixel(5, 5));
		assertEquals(0xFFFFFFFF, b.getPixel(150, 26));
		assertEquals(COLORS[1], b.getPixel(150, 150));
		// the diamond's hint area stays in place however often it is asked for
		RectF once = new RectF(), twice = new RectF();
		// The exact bounds of two separate getHintArea calls must match, so asking for the path
		// must not shift it.
		cell(1).getHintArea().computeBounds(once, true);
		cell(1).getHintArea().computeBounds(twice, true);
		assertEquals(once, twice);
	}

	@Test
	public void singleControllerButtonsAndDragMoveTheSelectedImage() {
		show(SingleControllerFragment.newInstance(view));
		tap(50, 150);
		// Copy of the pose right after selection, used later as the fitted pose that a new image
		// must return to.
		Matrix fitted = new Matrix(cell(0).getImageMatrix());
		for (int id : new int[] { R.id.single_rotate, R.id.single_mirror, R.id.single_zoom_in, R.id.single_zoom_out,
				R.id.single_left, R.id.single_right, R.id.single_up, R.id.single_down, R.id.single_rotate_cw,
				R.id.single_rotate_ccw }) {
			// Copied because ImageView.getImageMatrix hands back the view's own matrix, which the
			// click changes in place.
			Matrix before = new Matrix(cell(0).getImageMatrix());
			click(id);
			// The button's resource entry name is the message, so a failure names the button that
			// did nothing.
			assertNotEquals(activity.getResources().getResourceEntryName(id), before, cell(0).getImageMatrix());
		}
		// a drag moves it; two fingers 20 apart going 40 apart a quarter turned zoom x2 and rotate 90
		Matrix expected = new Matrix(cell(0).getImageMatrix());
		expected.postTranslate(40, 20);
		expected.postScale(2, 2, 74, 150);
		expected.postRotate(90, 74, 150);
		drag(50, 150, 90, 170);
		// Putting pointer index 1 into the action's index bits makes the next POINTER_DOWN and
		// POINTER_UP refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 50, 150);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 50, 150, 70, 150);
		touch(MotionEvent.ACTION_MOVE, 50, 150, 50, 190);
		touch(MotionEvent.ACTION_POINTER_UP | second, 50, 150, 50, 190);
		touch(MotionEvent.ACTION_UP, 50, 150);
		float[] want = new float[9];
		float[] got = new float[9];
		expected.getValues(want);
		cell(0).getImageMatrix().getValues(got);
		// Compared element by element with a 0.01 tolerance, because float rounding in the gesture
		// maths makes exact Matrix equality unreliable.
		for (int i = 0; i < 9; i++)
			assertEquals(want[i], got[i], 0.01);

		// The filter button must report through the listener set in setUp; the result is then fed
		// back directly through onFilterResult.
		click(R.id.single_filter);
		assertEquals("filter", events.get(events.size() - 1));
		Bitmap filtered = solid(0xFF123456);
		view.onFilterResult(filtered, "/tmp/f.jpg");
		assertSame(filtered, ((BitmapDrawable) cell(0).getDrawable()).getBitmap());
		assertEquals(fitted, cell(0).getImageMatrix()); // a new image is fitted anew

		// Drag and re-select, so the snapshot taken at the last selection holds a moved pose and
		// not the fitted one.
		drag(50, 150, 70, 150);
		tap(50, 150);
		Matrix moved = new Matrix(cell(0).getImageMatrix());
		click(R.id.single_zoom_in);
		click(R.id.single_cancel); // back to the image as it was when last selected
		assertEquals(moved, cell(0).getImageMatrix());
		assertNotEquals(fitted, moved);
		// Cancel also clears the selection and removes the panel from the container.
		assertFalse(view.isItemSelected());
		assertEquals(null, activity.getSupportFragmentManager().findFragmentById(container));
	}

	@Test
	public void stickersAreLimitedMovedTappedAndRemoved() {
		show(StickerBoxThemeFragment.newInstance(view));
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.sticker_list);
		// Clicks one sticker more than MAX_STICKER_COUNT by cycling through the list's entries, so
		// the last click must be refused with a toast.
		for (int i = 0; i <= EditerView.MAX_STICKER_COUNT; i++)
			list.getChildAt(i % list.getChildCount()).performClick();
		assertEquals(EditerView.MAX_STICKER_COUNT, view.mDrawables.size());
		assertEquals("At most 9 stickers", ShadowToast.getTextOfLatestToast());

		// Index 8 is the ninth and last sticker added, matching the limit of nine that the toast
		// states.
		DrawableObject top = view.mDrawables.get(8);
		Rect at = top.getExHintRect();
		drag(at.centerX(), at.centerY(), at.centerX() + 30, at.centerY());
		// A 30-pixel drag moves its hint rect by the same 30, and a tap at the new centre reports
		// a sticker click.
		assertEquals(at.left + 30, top.getExHintRect().left);
		tap(at.centerX() + 30, at.centerY());
		assertEquals("[sticker]", events.toString());

		// Removing index 0 shifts the list, which is why the test tracks the sticker by reference
		// rather than by index.
		view.removeSticker(0);
		assertEquals(8, view.mDrawables.size());
		Rect r = top.getExHintRect();
		tap(r.left, r.top); // its delete mark
		assertFalse(view.mDrawables.contains(top));

		// Cancelling the sticker panel is expected to clear every remaining sticker.
		click(R.id.sticker_cancel);
		assertTrue(view.mDrawables.isEmpty());
	}

	@Test
	public void strokesUndoRedoEraseAndAreSavedWithoutMarks() {
		show(DrawControllerFragment.newInstance(view));
		// Draw mode makes the following drag a stroke in the first swatch's colour instead of a
		// cell gesture.
		view.setDrawMode(true);
		((LinearLayout) activity.findViewById(R.id.draw_colors)).getChildAt(0).performClick();
		drag(20, 50, 120, 50);
		View undo = activity.findViewById(R.id.draw_undo);
		View redo = activity.findViewById(R.id.draw_redo);
		// Undo is enabled once a stroke exists, and redo only after an undo; both transitions are
		// checked.
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
		click(R.id.draw_undo);
		assertTrue(view.mStrokes.isEmpty());
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());
		click(R.id.draw_redo);
		assertEquals(1, view.mStrokes.size());
		click(R.id.draw_eraser);
		// A vertical eraser stroke at x=100 crosses the first stroke at (100,50), where the saved
		// image must show the cell colour again.
		drag(100, 30, 100, 70);
		click(R.id.draw_apply);
		assertFalse(view.isDrawMode());

		view.setThemeBackground(new ColorDrawable(0xFF808080));
		view.setFrameLace(true, R.drawable.lace_frame_1, 0, R.drawable.lace_bottom_1);
		// Selects cell 2, so the saved render can be checked to leave out the selection mark that
		// the screen render shows at (153,220).
		tap(220, 220);
		Bitmap saved = render(true);
		assertEquals(0xFFE53935, saved.getPixel(60, 50)); // the stroke
		assertEquals(COLORS[0], saved.getPixel(100, 50)); // erased
		assertEquals(0xFF808080, saved.getPixel(150, 100)); // background between cells
		assertEquals(0xFFC89B3C, saved.getPixel(150, 298)); // bottom lace
		assertEquals(COLORS[2], saved.getPixel(153, 220));
		assertNotEquals(COLORS[2], render(false).getPixel(153, 220)); // the selection mark on screen

		show(DrawControllerFragment.newInstance(view));
		view.setDrawMode(true);
		drag(20, 200, 120, 200);
		// Cancel drops only the stroke drawn in this session; the strokes applied earlier stay.
		click(R.id.draw_cancel);
		assertEquals(2, view.mStrokes.size()); // the stroke and the erasing one

		// A 4:3 ratio keeps the width at 300 and sets the height to 300 × 3 / 4 = 225. Cell rects
		// scale with it, so a top of 152 becomes 152 × 0.75 = 114.
		view.setRatio(4, 3);
		idle();
		assertEquals(225, view.getHeight());
		assertEquals(new Rect(152, 114, 300, 225), cell(2).getExHintRect());
	}

	@Test
	public void textPanelAddsTextWithColourAndPickedFont() {
		// text must be set before the font pick, because Host forwards font changes to it.
		activity.text = show(TextControllerFragment.newInstance(view, null));
		((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
		((LinearLayout) activity.findViewById(R.id.text_colors)).getChildAt(4).performClick();
		click(R.id.text_font);
		// The font list is the first child of the text_fonts container that the font button fills.
		ListView fonts = (ListView) ((ViewGroup) activity.findViewById(R.id.text_fonts)).getChildAt(0);
		fonts.performItemClick(null, 1, 1);
		idle();
		click(R.id.text_apply);

		TextDrawable text = (TextDrawable) view.mDrawables.get(0);
		assertEquals("Hi", text.getText());
		assertEquals(0xFF1E88E5, text.getColor());
		assertNotNull(text.getTypeface());
		Rect at = text.getExHintRect();
		tap(at.centerX(), at.centerY());
		assertEquals("[text Hi]", events.toString());

		// Passing the existing drawable edits it: the input is prefilled with "Hi", and apply
		// updates that drawable in place instead of adding a second one.
		show(TextControllerFragment.newInstance(view, text)); // editing it
		EditText input = (EditText) activity.findViewById(R.id.text_input);
		input.setText(input.getText() + "!");
		click(R.id.text_apply);
		assertEquals(1, view.mDrawables.size());
		assertEquals("Hi!", text.getText());
		assertEquals(0xFF1E88E5, text.getColor());
	}
}

/*
 * Holds the editor's tools and opens each tool's options. The view is two horizontal strips: a
 * deck above, hidden while it is empty, and the tools below. setAdapter builds the tools for a
 * module, and a tap calls that module's action for the tool's key; the module then calls a show
 * method back. Decks fill the upper strip in place, while panels go through showPanel into the
 * container on the back stack. mOpenKey, mPanel and mReplacing are shared by onClick,
 * statusToIdle, showPanel and the two fragment manager callbacks set up in init, which must run
 * before any panel is shown.
 */
package net.fenvaro.photogrid.ui.MainController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fenvaro.photogrid.EditerActivity;
import net.fenvaro.photogrid.EditerBase;
import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.ui.EditerView;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.ui.TextDrawable;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.utils.PhotoGridUtil.EditStatus;
import net.fenvaro.photogrid.xml.FixedItemParam;

/**
 * The tool bar under the editing area. A tool runs the module's action for its key; the layout,
 * ratio, background and frame decks open as a strip above the tools, the other panels as
 * fragments in the container (on the back stack, so Back closes them).
 */
public class MainController extends LinearLayout implements IMainController, View.OnClickListener {

	/**
	 * Upper strip; a non-empty deck is what statusToIdle treats as an open deck.
	 */
	private final LinearLayout mDeck;
	private final LinearLayout mTools;
	private final LayoutInflater mInflater;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private EditerBase mModule;
	private EditerView mEditerView;
	/**
	 * The panel showPanel last added; the lifecycle callback compares against it to spot a panel
	 * closing itself.
	 */
	private Fragment mPanel;
	/**
	 * Set only for a text panel, so font picks reach it; cleared by statusToIdle.
	 */
	private TextControllerFragment mTextPanel;
	/**
	 * Key of the tool whose deck or panel is open, or null when idle; onClick compares against it
	 * to toggle.
	 */
	private String mOpenKey;
	/**
	 * True only while showPanel pops the old panel, so the back stack listener does not report
	 * IDLE between the old panel and the new one.
	 */
	private boolean mReplacing;

	public MainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.editer_tools_background));
		mInflater = LayoutInflater.from(context);
		// Added first, so the deck sits above the tools in this vertical layout.
		mDeck = strip();
		mTools = strip();
		((View) mDeck.getParent()).setVisibility(GONE);
	}

	/**
	 * Wraps the strip in a HorizontalScrollView added to this layout; callers show or hide the
	 * scroll through getParent().
	 */
	private LinearLayout strip() {
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		LinearLayout strip = new LinearLayout(getContext());
		scroll.addView(strip);
		addView(scroll);
		return strip;
	}

	@Override
	public void init(EditerActivity activity, FragmentManager fragmentManager, int containerId,
			SharedPreferences preferences) {
		mFragmentManager = fragmentManager;
		mContainerId = containerId;
		// Back closing the last panel ends its status too.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// An empty back stack means the last panel is gone; skipped during a replace and
				// before any module is set.
				if (mFragmentManager.getBackStackEntryCount() == 0 && !mReplacing && mModule != null) {
					mOpenKey = null;
					mModule.editStatusChanged(EditStatus.IDLE);
				}
			}
		});
		// recursive is false, so fragments in a panel's child manager, such as the font list,
		// never reach this callback.
		fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
				// A panel that closed itself leaves its back stack entry behind.
				if (f == mPanel && f.isRemoving()) {
					// popBackStack is queued rather than run here; when it runs the count drops to
					// 0 and the listener above reports IDLE.
					mPanel = null;
					fm.popBackStack();
				}
			}
		}, false);
	}

	@Override
	public void setAdapter(List<? extends Map<String, Object>> data, EditerBase module) {
		// Closes anything the previous module opened before the tools switch to the new module.
		statusToIdle();
		mModule = module;
		mTools.removeAllViews();
		// Each map needs a String "title" and an Integer "icon"; a missing icon fails on unboxing.
		for (Map<String, Object> tool : data) {
			TextView item = item(mTools, (String) tool.get("title"),
					getResources().getDrawable((Integer) tool.get("icon")));
			// The key onClick reads back; it is cast to String there.
			item.setTag(tool.get("key"));
			item.setOnClickListener(this);
		}
	}

	private TextView item(LinearLayout strip, CharSequence title, Drawable icon) {
		// Inflated without attaching, then added, so the strip's layout params apply.
		TextView item = (TextView) mInflater.inflate(R.layout.editer_tool_item, strip, false);
		item.setText(title);
		item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		strip.addView(item);
		return item;
	}

	/** A tool click: the same tool again closes what it opened. */
	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		// False when the open tool is tapped again: tapping "ratio" opens the deck, and a second
		// tap only closes it.
		boolean reopen = !key.equals(mOpenKey);
		// Runs in both cases, so switching tools first closes what the other one opened.
		statusToIdle();
		if (!reopen) {
			return;
		}
		mOpenKey = key;
		if ("layout".equals(key)) {
			mModule.actionChangeLayout();
		} else if ("ratio".equals(key)) {
			mModule.actionChangeRatio();
		} else if ("background".equals(key)) {
			mModule.actionChangeBackground();
		} else if ("border".equals(key)) {
			mModule.actionChangeBorder();
		} else if ("sticker".equals(key)) {
			mModule.actionSticker();
		} else if ("text".equals(key)) {
			mModule.actionText(TextControllerFragment.TEXT_EDITING_MODE.ADD);
		} else if ("draw".equals(key)) {
			mModule.actionDraw();
		}
	}

	/** Closes the open deck or panel, if any, and sets the area back to idle. */
	@Override
	public void statusToIdle() {
		// Read before hideDeck empties the strip.
		boolean deckOpen = mDeck.getChildCount() > 0;
		mOpenKey = null;
		hideDeck();
		mPanel = null;
		mTextPanel = null;
		// With panels on the back stack, popping them all lets the listener report IDLE; otherwise
		// IDLE is sent only if a deck was open, and with nothing open the status is left as is.
		if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
			// the back stack listener sets the area idle
			mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (deckOpen && mModule != null) {
			mModule.editStatusChanged(EditStatus.IDLE);
		}
	}

	private void hideDeck() {
		mDeck.removeAllViews();
		((View) mDeck.getParent()).setVisibility(GONE);
	}

	/** Replaces the shown panel, keeping the selection the new one works on. */
	private void showPanel(Fragment panel, EditStatus status) {
		// Only one of a deck or a panel is shown at a time.
		hideDeck();
		// Cleared before the pop so the lifecycle callback does not pop again for the old panel
		// and take the new panel's entry.
		mPanel = null;
		mReplacing = true;
		mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		mReplacing = false;
		mPanel = panel;
		// On the back stack, so Back removes the panel and the listener reports IDLE.
		mFragmentManager.beginTransaction().replace(mContainerId, panel).addToBackStack(null).commit();
		mModule.editStatusChanged(status);
	}

	@Override
	public void onTextFontChanged(Typeface typeface, String fontPath) {
		if (mTextPanel != null) {
			mTextPanel.onTextFontChanged(typeface, fontPath);
		}
	}

	/** Nothing to do: the module opens the single controller again for the swapped cell. */
	@Override
	public void onSwapChanged() {
	}

	@Override
	public void showSingleController(GroupView view, PhotoGridUtil.EditMode mode) {
		// mode is not passed on; every mode gets the same panel.
		showPanel(SingleControllerFragment.newInstance(view), EditStatus.SINGLE);
	}

	/** Edits a text already on the area shown by the last text panel. */
	@Override
	public void showTextControlPanel(TextDrawable drawable) {
		// Uses the view from the last showTextControlPanel(EditerView) call; a null drawable makes
		// the panel write a new text.
		TextControllerFragment panel = TextControllerFragment.newInstance(mEditerView, drawable);
		showPanel(panel, EditStatus.TEXT);
		mTextPanel = panel;
	}

	@Override
	public void showTextControlPanel(EditerView view) {
		mEditerView = view;
		// The cast picks the TextDrawable overload; null means ADD mode.
		showTextControlPanel((TextDrawable) null);
	}

	@Override
	public void showDrawControlBar(GroupView view) {
		showPanel(DrawControllerFragment.newInstance(view), EditStatus.DRAW);
	}

	@Override
	public void showStickerBox(GroupView view) {
		showPanel(StickerBoxThemeFragment.newInstance(view), EditStatus.STICKER);
	}

	@Override
	public void showLayoutDeck(int count, final GroupView view, List<net.fenvaro.photogrid.xml.LayoutParams> layouts) {
		// A null list leaves the deck empty and hidden.
		if (layouts == null) {
			return;
		}
		int size = getResources().getDimensionPixelSize(R.dimen.editer_tool_width) / 2;
		for (int i = 0; i < layouts.size(); i++) {
			final net.fenvaro.photogrid.xml.LayoutParams layout = layouts.get(i);
			// Deck titles count from 1; a tap applies the layout at once and the deck stays open.
			deckItem(String.valueOf(i + 1), thumbnail(layout, size), new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setChildrenLayoutParams(layout);
				}
			});
		}
	}

	/** The arrangement's cells outlined in a size x size square. */
	private static Drawable thumbnail(final net.fenvaro.photogrid.xml.LayoutParams layout, int size) {
		ShapeDrawable thumb = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				// Scales layout coordinates into the thumbnail: with a size of 60 and a layout 300
				// wide, sx is 0.2, so a cell spanning 0 to 150 is drawn from 0 to 30.
				float sx = getWidth() / layout.getWidth();
				float sy = getHeight() / layout.getHeight();
				for (FixedItemParam item : layout.getItems()) {
					Rect r = item.getRect();
					canvas.drawRect(r.left * sx, r.top * sy, r.right * sx, r.bottom * sy, paint);
				}
			}
		});
		// Stroke style outlines each cell instead of filling it.
		thumb.getPaint().setStyle(Paint.Style.STROKE);
		thumb.getPaint().setColor(Color.WHITE);
		// The intrinsic size becomes the bounds through setCompoundDrawablesWithIntrinsicBounds,
		// which sets the shape's width and height used in draw.
		thumb.setIntrinsicWidth(size);
		thumb.setIntrinsicHeight(size);
		return thumb;
	}

	@Override
	public void showRatioDeck(final GroupView view) {
		for (final String ratio : getResources().getStringArray(R.array.editer_ratios)) {
			deckItem(ratio, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each entry must be "w:h": "4:3" gives setRatio(4, 3); an entry without a
					// colon or with non-numbers throws.
					String[] wh = ratio.split(":");
					view.setRatio(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
				}
			});
		}
	}

	@Override
	public void showBackgroundDeck(final GroupView view) {
		TypedArray colors = getResources().obtainTypedArray(R.array.editer_background_colors);
		int size = getResources().getDimensionPixelSize(R.dimen.editer_tool_width) / 2;
		for (int i = 0; i < colors.length(); i++) {
			// An entry that is not a colour falls back to white.
			final int color = colors.getColor(i, Color.WHITE);
			// A ShapeDrawable without a shape fills its bounds, giving a plain square.
			ShapeDrawable swatch = new ShapeDrawable();
			swatch.getPaint().setColor(color);
			swatch.setIntrinsicWidth(size);
			swatch.setIntrinsicHeight(size);
			deckItem(null, swatch, new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setThemeBackground(new ColorDrawable(color));
				}
			});
		}
		colors.recycle();
	}

	/** "None", then each lace of the frame_laces arrays. */
	@Override
	public void showFrameDeck(final GroupView view) {
		Resources res = getResources();
		TypedArray laces = res.obtainTypedArray(R.array.frame_laces);
		TypedArray tops = res.obtainTypedArray(R.array.frame_laces_top);
		TypedArray bottoms = res.obtainTypedArray(R.array.frame_laces_bottom);
		// "None" turns the frame off with zero ids.
		deckItem(res.getString(R.string.deck_none), null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setFrameLace(false, 0, 0, 0);
			}
		});
		for (int i = 0; i < laces.length(); i++) {
			// The three arrays are read in step, so entry i of each belongs to the same lace.
			final int lace = laces.getResourceId(i, 0);
			final int top = tops.getResourceId(i, 0);
			final int bottom = bottoms.getResourceId(i, 0);
			// The thumbnail is the lace, or else the top, or else the bottom; all three zero gives
			// no thumbnail.
			int icon = lace != 0 ? lace : top != 0 ? top : bottom;
			Drawable thumb = icon == 0 ? null : res.getDrawable(icon);
			int size = res.getDimensionPixelSize(R.dimen.editer_tool_width) / 2;
			if (thumb != null) {
				// setCompoundDrawables uses the bounds as set, so they are set here.
				thumb.setBounds(0, 0, size, size);
			}
			TextView item = deckItem(String.valueOf(i + 1), null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setFrameLace(true, lace, top, bottom);
				}
			});
			// Replaces the null icon deckItem was given with the sized thumbnail.
			item.setCompoundDrawables(null, thumb, null, null);
		}
		laces.recycle();
		tops.recycle();
		bottoms.recycle();
	}

	private TextView deckItem(CharSequence title, Drawable icon, OnClickListener listener) {
		((View) mDeck.getParent()).setVisibility(VISIBLE);
		TextView item = item(mDeck, title, icon);
		item.setOnClickListener(listener);
		return item;
	}
}

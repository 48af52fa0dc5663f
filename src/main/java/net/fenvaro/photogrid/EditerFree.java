/*
 * Builds the editing area and the tool bar for one set of pictures, and routes tool bar actions to
 * the main controller with the area as target. init stores the activity, pictures and controller
 * first, because buildArea and loadTools read them. buildArea is the hook subclasses override for
 * other layouts. Saving posts a CreateBitmapCacheFromView to the main thread, scaled so its width
 * matches the chosen resolution. Actions this mode has no use for are left empty.
 */
package net.fenvaro.photogrid;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenvaro.photogrid.filtershow.cache.ImageLoader;
import net.fenvaro.photogrid.ui.EditerView;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.ui.ImageDrawable;
import net.fenvaro.photogrid.ui.MainController.IMainController;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.ui.StickerDrawable;
import net.fenvaro.photogrid.ui.TextDrawable;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Free mode: a square area without cells; each picture is an ImageDrawable that touch moves,
 * scales and rotates. Only the tools that work without cells are offered.
 */
public class EditerFree implements EditerBase {

	/**
	 * These four are null until init runs; every other method here relies on them.
	 */
	protected EditerActivity mContext;
	protected ArrayList<Uri> mData;
	protected IMainController mMainController;
	protected GroupView mGroupView;

	@Override
	public void init(EditerActivity activity, View rootView, ArrayList<Uri> data,
			IMainController mainController) {
		// These must be assigned before buildArea and loadTools, which read mContext and mData.
		mContext = activity;
		mData = data;
		mMainController = mainController;
		Resources res = activity.getResources();
		activity.getLayoutInflater().inflate(R.layout.editer_grid_mode, (ViewGroup) rootView, true);
		// The area spans the screen width minus the side margin; with a 1080 px screen and a 40 px
		// margin it is 1040 px.
		int width = res.getDisplayMetrics().widthPixels
				- res.getDimensionPixelSize(R.dimen.editer_gridview_marginLR);
		mGroupView = buildArea((ViewGroup) rootView, width,
				res.getDimensionPixelSize(R.dimen.editer_gridview_marginTop));
		// Only text and sticker clicks act; picture and cell clicks are ignored in this mode.
		mGroupView.setOnChildClickListener(new EditerView.OnChildClickListener() {
			@Override
			public void onImageDrawableClick(ImageDrawable imageDrawable) {
			}

			@Override
			public void onTextClick(TextDrawable textDrawable) {
				mMainController.showTextControlPanel(textDrawable);
			}

			@Override
			public void onStickerClick(StickerDrawable stickerDrawable) {
				// Tapping a sticker puts the controller back to idle.
				mMainController.statusToIdle();
			}

			@Override
			public void onEXImageViewClick(GroupView groupView, View imageview, int position,
					long id, boolean isSwap) {
			}
		});
		// Runs last so the controller's tool bar appears once mGroupView exists.
		loadTools(toolArrays());
	}

	/**
	 * The base area is a width x width square below topMargin. Each picture is decoded with its
	 * longer side at most width and turned upright; one that fails to decode is skipped, so the
	 * area may hold fewer drawables than mData has uris.
	 */
	protected GroupView buildArea(ViewGroup root, int width, int topMargin) {
		GroupView view = new GroupView(mContext, width, width);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width,
				Gravity.CENTER_HORIZONTAL);
		lp.topMargin = topMargin;
		root.addView(view, lp);
		for (Uri uri : mData) {
			Bitmap bitmap = ImageLoader.loadOrientedConstrainedBitmap(uri, mContext, width,
					ImageLoader.getMetadataOrientation(mContext, uri), null);
			if (bitmap != null) {
				view.addDrawable(new ImageDrawable(mContext, bitmap));
			}
		}
		return view;
	}

	/** Icons, titles and keys of the tool bar. */
	protected int[] toolArrays() {
		// The three arrays are matched by index: icon i, title i and key i form tool i.
		return new int[] { R.array.editer_free_tools_box_icon, R.array.editer_free_tools_box_title,
				R.array.editer_free_tools_box_key };
	}

	private void loadTools(int[] arrays) {
		Resources res = mContext.getResources();
		// The TypedArray must be recycled once read, which happens after the loop.
		TypedArray icons = res.obtainTypedArray(arrays[0]);
		String[] titles = res.getStringArray(arrays[1]);
		String[] keys = res.getStringArray(arrays[2]);
		List<Map<String, Object>> tools = new ArrayList<>();
		// The key array sets the tool count; titles must be at least as long or the lookup throws,
		// while a missing icon yields resource id 0.
		for (int i = 0; i < keys.length; i++) {
			Map<String, Object> tool = new HashMap<>();
			tool.put("icon", icons.getResourceId(i, 0));
			tool.put("title", titles[i]);
			tool.put("key", keys[i]);
			tools.add(tool);
		}
		icons.recycle();
		// The controller gets the tool maps and the picture count.
		mContext.inflaterMainController(tools, mData.size());
	}

	@Override
	public void unRecoverableRemoveFromActivity() {
		mGroupView.onUnRecoverableRemoveFromActivity();
	}

	@Override
	public void afterSuperOnResume() {
	}

	@Override
	public void saveBitmap(String saveDir, String resolution, Bitmap.CompressFormat savedFormat,
			boolean needWatermark, String watermarkText, Typeface tf, float textSize, int color,
			ContentResolver resolver) {
		// Runs on the main thread because it draws the view. true scales the output, for example
		// "720P" on a 1040 px area gives scale 720/1040; the activity itself is the out-of-memory
		// listener.
		mContext.runOnUiThread(new CreateBitmapCacheFromView(mGroupView, mContext, saveDir,
				resolution, true, savedFormat, needWatermark, watermarkText, tf, textSize, color,
				resolver, mContext));
	}

	@Override
	public void doAfterBitmapSaved() {
	}

	/** A finished touch nothing on the area took clears the selection. */
	@Override
	public boolean detectedTouchEvent(MotionEvent event) {
		// A null event counts as a finished touch.
		if ((event == null || event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				&& !mGroupView.isGotEvent()) {
			// Nothing claimed the touch, so the selection is dropped and false tells the caller
			// so.
			mGroupView.cancelSelection();
			return false;
		}
		return true;
	}

	@Override
	public void onFilterResult(Bitmap bitmap, String path) {
	}

	@Override
	public void actionChangeLayout() {
	}

	@Override
	public void actionChangeRatio() {
		mMainController.showRatioDeck(mGroupView);
	}

	@Override
	public void actionChangeBackground() {
		mMainController.showBackgroundDeck(mGroupView);
	}

	@Override
	public void actionDraw() {
		// Draw mode is switched on before the draw bar is shown for the same view.
		mGroupView.setDrawMode(true);
		mMainController.showDrawControlBar(mGroupView);
	}

	@Override
	public void actionHorizon() {
	}

	@Override
	public void actionText(TextControllerFragment.TEXT_EDITING_MODE mode) {
		mMainController.showTextControlPanel(mGroupView);
	}

	@Override
	public void actionFilter() {
	}

	@Override
	public void actionChangeBorder() {
		mMainController.showFrameDeck(mGroupView);
	}

	@Override
	public void actionSticker() {
		mMainController.showStickerBox(mGroupView);
	}

	@Override
	public void editStatusChanged(PhotoGridUtil.EditStatus status) {
		mGroupView.setEditeStatus(status);
	}

	@Override
	public void actionItemBorder(boolean showItemBorder) {
	}

	/**
	 * Shakes are ignored in this mode.
	 */
	@Override
	public void onShake() {
	}
}

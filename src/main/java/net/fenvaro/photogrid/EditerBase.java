/*
 * Each editing mode implements this contract: init builds the mode's view and tool bar, saveBitmap
 * renders and queues the result, and the tool bar calls the action methods. Extending
 * ShakeDetector.OnShakeListener gives every mode an onShake callback.
 */
package net.fenvaro.photogrid;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.fenvaro.photogrid.ui.MainController.IMainController;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * One editing module of EditerActivity (grid, single, free, filmstrip); the tool bar calls its
 * action methods.
 */
public interface EditerBase extends ShakeDetector.OnShakeListener {

	/**
	 * Called once, before any other method; EditerFree keeps the activity, pictures and controller
	 * here and builds its area from them.
	 */
	void init(EditerActivity activity, View rootView, ArrayList<Uri> data,
			IMainController mainController);

	void unRecoverableRemoveFromActivity();

	void afterSuperOnResume();

	/**
	 * The watermark and format settings pass through unchanged to the rendering step; EditerFree
	 * renders on the main thread and scales the output width to the digits in resolution.
	 */
	void saveBitmap(String saveDir, String resolution, Bitmap.CompressFormat savedFormat,
			boolean needWatermark, String watermarkText, Typeface tf, float textSize, int color,
			ContentResolver resolver);

	void doAfterBitmapSaved();

	/**
	 * EditerFree returns false only when a finished touch went unclaimed and it cleared the
	 * selection.
	 */
	boolean detectedTouchEvent(MotionEvent event);

	void onFilterResult(Bitmap bitmap, String path);

	void actionChangeLayout();

	void actionChangeRatio();

	void actionChangeBackground();

	void actionDraw();

	void actionHorizon();

	void actionText(TextControllerFragment.TEXT_EDITING_MODE mode);

	void actionFilter();

	void actionChangeBorder();

	void actionSticker();

	void editStatusChanged(PhotoGridUtil.EditStatus status);

	void actionItemBorder(boolean showItemBorder);
}

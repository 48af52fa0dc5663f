/*
 * Declares the contract for an editing surface. An implementer also receives callbacks from the
 * draw, text, sticker and single-item controller fragments. It exposes methods to add and remove
 * drawables, set an aspect ratio, background and frame, render to a Canvas and report selection
 * and draw-mode state. Clicks on children are reported outward through OnChildClickListener, which
 * has one method per child kind.
 */
package net.fenvaro.photogrid.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.fenvaro.photogrid.ui.MainController.DrawControllerFragment;
import net.fenvaro.photogrid.ui.MainController.SingleControllerFragment;
import net.fenvaro.photogrid.ui.MainController.StickerBoxThemeFragment;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.LayoutParams;

public interface EditerView extends DrawControllerFragment.OnDrawControllerChangedListener,
		TextControllerFragment.OnTextDrawableAddListener, StickerBoxThemeFragment.OnStickerAddListener,
		SingleControllerFragment.OnSingleControlListener {
	/**
	 * Interface fields are implicitly public static final, so these values are constants shared by
	 * every implementer.
	 */
	int MAX_STICKER_COUNT = 9;
	float INVALID_POS = 0.0f;
	int FIRST_POINTER_ID = 0;
	int SECOND_POINTER_ID = 1;
	float MIN_SCALE = 0.5f;
	float MAX_SCALE = 3.0f;

	interface OnChildClickListener {
		void onImageDrawableClick(ImageDrawable imageDrawable);

		void onTextClick(TextDrawable textdrawable);

		void onStickerClick(StickerDrawable stickerDrawable);
		
		void onEXImageViewClick(GroupView groupView, View view, int position, long id, boolean isSwap);
	}
	interface OnChildBeyondTheAbilityControl {
		void onChildFilter();
	}
	
	void onUnRecoverableRemoveFromActivity();
	
	void addDrawable(DrawableObject drawable);
	
	void setRatio(int ratioWidth, int ratioHeight);
	
	void removeSticker(int position);

	void removeSticker(DrawableObject object);

	void setOnChildBeyondTheAbilityControlListener(
			OnChildBeyondTheAbilityControl listener);

	void setOnChildClickListener(OnChildClickListener operateListener);

	void setChildrenLayoutParams(LayoutParams params);

	void setThemeBackground(Drawable background);

	void setFrameLace(boolean haveFrame, int resId, int resTop, int resBottom);

	/**
	 * In GridEditerView this runs View.draw, so the background and items are painted onto the
	 * given canvas.
	 */
	void drawToCanvas(Canvas canvas);

	boolean isGotEvent();

	void setEditeStatus(PhotoGridUtil.EditStatus status);

	void cancelSelection();

	boolean isItemSelected();

	boolean isDrawMode();

	void setDrawMode(boolean mode);

	void onFilterResult(Bitmap bitmap, String filter);

}

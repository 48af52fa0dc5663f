/*
 * Draws a bitmap at its own pixel size inside DrawableObject's matrix, so the bitmap's width and
 * height are the content bounds used for placement, hit tests and the outline; setBitmap swaps the
 * picture in place and redraws.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A picture laid freely over the area (free mode); stickers are pictures too.
 */
public class ImageDrawable extends DrawableObject {
	private Bitmap mBitmap;

	public ImageDrawable(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidateSelf();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public int getType() {
		return TYPE_IMAGE;
	}
}

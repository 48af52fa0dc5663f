/*
 * A sticker is an ImageDrawable that reports TYPE_STICKER; the resource constructor first decodes
 * the resource into a bitmap.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class StickerDrawable extends ImageDrawable {

	public StickerDrawable(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public StickerDrawable(Context context, int resId) {
		this(context, BitmapFactory.decodeResource(context.getResources(), resId));
	}

	@Override
	public int getType() {
		return TYPE_STICKER;
	}
}

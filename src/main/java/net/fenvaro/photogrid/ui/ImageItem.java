package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.fenvaro.photogrid.utils.ImageData;

/**
 * The root of a photo cell; it carries the ImageData of the photo it shows.
 */
public class ImageItem extends FrameLayout {
	private ImageData mData;

	public ImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageData getData() {
		return mData;
	}

	public void setData(ImageData data) {
		mData = data;
	}
}

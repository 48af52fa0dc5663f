package net.fenvaro.photogrid.xml;

import java.util.List;

/**
 * One arrangement of cells. Its size is the extent of its cells, the space their rects are in.
 */
public class LayoutParams {
	private final List<FixedItemParam> mItems;
	private int mWidth;
	private int mHeight;

	public LayoutParams(List<FixedItemParam> items) {
		mItems = items;
		for (FixedItemParam item : items) {
			mWidth = Math.max(mWidth, item.getRect().right);
			mHeight = Math.max(mHeight, item.getRect().bottom);
		}
	}

	public List<FixedItemParam> getItems() {
		return mItems;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}

package net.fenvaro.photogrid.ui;

import android.graphics.Rect;
import android.view.View;

/**
 * Something in the editing area a gesture moves: a cell's image or a drawable on top.
 */
public interface ItemController {
	int TYPE_CELL = 1;
	int TYPE_IMAGE = 2;
	int TYPE_STICKER = 3;
	int TYPE_TEXT = 4;

	void translate(View view, float moveX, float moveY);

	void rotate(View view, float degrees);

	void scale(View view, float scaleWidth, float scaleHeight);

	int getType();

	/**
	 * The item's bounding box in the editing area's coordinates.
	 */
	Rect getExHintRect();
}

package net.fenvaro.photogrid.xml;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One cell: its rect in the arrangement's space and, for a polygon cell, the corners of its shape
 * in that same space. An inner cell shows the part of its rect outside the polygon.
 */
public class FixedItemParam {
	private final Rect mRect;
	private final PointF[] mPolygon;
	private final boolean mInner;

	public FixedItemParam(Rect rect) {
		this(rect, null, false);
	}

	public FixedItemParam(Rect rect, PointF[] polygon, boolean inner) {
		mRect = rect;
		mPolygon = polygon;
		mInner = inner;
	}

	public Rect getRect() {
		return mRect;
	}

	public String getShader() {
		return mPolygon == null ? "rect" : "polygon";
	}

	public boolean isModeInner() {
		return mInner;
	}

	/**
	 * The cell's outline for a cell drawn w x h, in the cell's own coordinates.
	 */
	public Path getClipPath(int w, int h) {
		Path path = new Path();
		if (mPolygon == null) {
			path.addRect(0, 0, w, h, Path.Direction.CW);
			return path;
		}
		float sx = (float) w / mRect.width();
		float sy = (float) h / mRect.height();
		for (int i = 0; i < mPolygon.length; i++) {
			float x = (mPolygon[i].x - mRect.left) * sx;
			float y = (mPolygon[i].y - mRect.top) * sy;
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		path.close();
		return path;
	}
}

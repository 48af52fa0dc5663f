/*
 * Shows an image cell whose drawing is clipped to a polygon from its FixedItemParam, or whose
 * bounds are recorded as a rectangle. It moves, rotates, scales or mirrors the picture by
 * post-multiplying the matrix returned by getImageMatrix and then invalidating. onDraw rebuilds
 * mPath on every pass, so getHintArea has a path only after the first draw. The view registers
 * itself as its own touch listener but never consumes events.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.fenvaro.photogrid.xml.FixedItemParam;

public class ExImageView extends ImageView implements ItemController,
		View.OnTouchListener {
	private static final String TAG = ExImageView.class.getSimpleName();

	private Matrix mMatrix;
	/**
	 * Copy of the image matrix taken once, after the first super.onDraw, and later draws leave it
	 * unchanged.
	 */
	private Matrix mOriginalMatrix;
	private FixedItemParam mParam;
	private int width = 0;
	private int height = 0;
	/**
	 * Running totals of the shift applied by translate, with mirror adding the full width to the x
	 * total.
	 */
	private float moveXCount = 0;
	private float moveYCount = 0;
	private final int type = TYPE_CELL;
	/**
	 * Reused by getExHintRect, so each call overwrites the Rect returned before.
	 */
	private Rect mHintRect = new Rect();
	private Path mPath;

	public ExImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnTouchListener(this);
	}

	public void setParam(FixedItemParam param) {
		mParam = param;

	}

	/**
	 * mPath is null until the first onDraw. In polygon mode a shifted copy of mPath, in parent
	 * coordinates, is returned, so repeated calls give the same area.
	 */
	public Path getHintArea() {
		if (mParam != null && "polygon".equals(mParam.getShader())) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(getLeft(), getTop());
			Path hint = new Path();
			mPath.transform(matrix, hint);
			return hint;
		} else {
			return mPath;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (mParam != null && "polygon".equals(mParam.getShader())) {
			mPath = mParam.getClipPath(getWidth(), getHeight());
			// With Op.DIFFERENCE only the area outside the shape stays drawable (Android 13+
			// ignores Op.XOR).
			if (mParam.isModeInner())
				canvas.clipPath(mPath, Region.Op.DIFFERENCE);
			else
				canvas.clipPath(mPath);

		} else {
			// This rectangle uses getLeft and getTop, so it is already in parent coordinates. The
			// polygon path is not, which is why getHintArea shifts only the polygon.
			mPath = new Path();
			RectF rectF = new RectF();
			rectF.left = getLeft();
			rectF.top = getTop();
			rectF.right = rectF.left + getWidth();
			rectF.bottom = rectF.top + getHeight();

			mPath.addRect(rectF, Path.Direction.CW);
		}
		super.onDraw(canvas);
		if (mOriginalMatrix == null)
			mOriginalMatrix = new Matrix(getImageMatrix());

	}

	@Override
	public void translate(View view, float moveX, float moveY) {
		mMatrix = getImageMatrix();
		mMatrix.postTranslate(moveX, moveY);
		moveXCount += moveX;
		moveYCount += moveY;
		invalidate();
	}

	@Override
	public void rotate(View view, float degrees) {
		width = getWidth();
		height = getHeight();
		// A NaN angle is ignored, so it never enters the matrix.
		if (!Float.isNaN(degrees)) {
			mMatrix = getImageMatrix();
			mMatrix.postRotate(degrees, width / 2, height / 2);

			invalidate();
		}
	}

	@Override
	public void scale(View view, float scaleWidth, float scaleHeight) {
		width = getWidth();
		height = getHeight();
		mMatrix = getImageMatrix();
		mMatrix.postScale(scaleWidth, scaleHeight, width / 2, height / 2);

		invalidate();
	}

	public void mirror() {
		width = getWidth();
		height = getHeight();
		mMatrix = getImageMatrix();
		mMatrix.postScale(-1, 1); // 镜像水平翻转
		// Scaling x by -1 maps x to -x, and shifting by width maps it to width - x. For example 0
		// maps to width, so the flipped image stays inside the view.
		mMatrix.postTranslate(width, 0);
		moveXCount += width;
		moveYCount += 0;
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public int getType() {
		return TYPE_CELL;
	}

	/**
	 * Even-odd test: counts the edges that a horizontal ray from the point crosses to its right.
	 * The half-open y range makes a shared vertex count once. For the square
	 * (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at x 10 is crossed, so nCross is
	 * 1 and the point is inside.
	 */
	private boolean isPolygonContainPoint(PointF point, PointF[] vertex) {
		int nCross = 0;
		for (int i = 0; i < vertex.length; i++) {
			PointF p1 = vertex[i];
			PointF p2 = vertex[(i + 1) % vertex.length];
			// 求解 y=p.y 与 p1p2 的交点
			if (p1.y == p2.y) // p1p2 与 y=p0.y平行
				continue;
			if (point.y < Math.min(p1.y, p2.y)) // 交点在p1p2延长线上
				continue;
			if (point.y >= Math.max(p1.y, p2.y)) // 交点在p1p2延长线上
				continue;
			// 求交点的 X 坐标
			double x = (double) (point.y - p1.y) * (p2.x - p1.x)
					/ (p2.y - p1.y) + p1.x;

			if (x > point.x)
				nCross++; // 只统计单边交点
		}
		// 单边交点为奇数，点在多边形之内
		return (nCross % 2 == 1);
	}

	@Override
	public Rect getExHintRect() {
		getHitRect(mHintRect);

		return mHintRect;
	}
}

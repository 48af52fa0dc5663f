package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable laid over the cells. Its content spans 0..intrinsic width x 0..intrinsic height and a
 * matrix places it in the editing area; gestures post onto that matrix.
 */
public abstract class DrawableObject extends Drawable implements ItemController {

	public interface OnClickListener {
		void onClicked(ItemController itemController);
	}

	protected final Context mContext;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1;
	private OnClickListener mListener;

	public DrawableObject(Context context) {
		mContext = context;
	}

	public void setListener(OnClickListener listener) {
		mListener = listener;
	}

	void performClick() {
		if (mListener != null)
			mListener.onClicked(this);
	}

	protected abstract void drawContent(Canvas canvas);

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.concat(mMatrix);
		drawContent(canvas);
		canvas.restore();
	}

	/**
	 * First placement in a w x h area: shrunk to fit 60% of it, centred, the n-th item a step
	 * down and right so items added together do not hide each other.
	 */
	void place(int w, int h, int n) {
		float fit = Math.min(0.6f * w / getIntrinsicWidth(), 0.6f * h / getIntrinsicHeight());
		mScale = Math.min(1, fit);
		float step = 0.04f * w * (n % 5);
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate((w - getIntrinsicWidth() * mScale) / 2 + step,
				(h - getIntrinsicHeight() * mScale) / 2 + step);
	}

	private float[] center() {
		float[] c = { getIntrinsicWidth() / 2f, getIntrinsicHeight() / 2f };
		mMatrix.mapPoints(c);
		return c;
	}

	@Override
	public void translate(View view, float moveX, float moveY) {
		mMatrix.postTranslate(moveX, moveY);
		invalidateSelf();
	}

	@Override
	public void rotate(View view, float degrees) {
		float[] c = center();
		mMatrix.postRotate(degrees, c[0], c[1]);
		invalidateSelf();
	}

	/**
	 * Scales evenly by scaleWidth, keeping the overall scale within MIN_SCALE..MAX_SCALE.
	 */
	@Override
	public void scale(View view, float scaleWidth, float scaleHeight) {
		float f = Math.max(EditerView.MIN_SCALE, Math.min(EditerView.MAX_SCALE, mScale * scaleWidth)) / mScale;
		mScale *= f;
		float[] c = center();
		mMatrix.postScale(f, f, c[0], c[1]);
		invalidateSelf();
	}

	void mirror() {
		float[] c = center();
		mMatrix.postScale(-1, 1, c[0], c[1]);
		invalidateSelf();
	}

	boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		float[] p = { x, y };
		if (!mMatrix.invert(inverse))
			return false;
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= getIntrinsicWidth() && p[1] <= getIntrinsicHeight();
	}

	/**
	 * The content's outline in the editing area; its first point is the content's top left.
	 */
	Path getOutline() {
		Path path = new Path();
		path.addRect(0, 0, getIntrinsicWidth(), getIntrinsicHeight(), Path.Direction.CW);
		path.transform(mMatrix);
		return path;
	}

	float[] getCorner() {
		float[] p = { 0, 0 };
		mMatrix.mapPoints(p);
		return p;
	}

	@Override
	public Rect getExHintRect() {
		RectF r = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
		mMatrix.mapRect(r);
		Rect rect = new Rect();
		r.roundOut(rect);
		return rect;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

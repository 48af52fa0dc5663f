package net.fenvaro.photogrid;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import net.fenvaro.photogrid.ui.GroupView;

/**
 * Draws the editing area into a bitmap whose width is the chosen resolution ("720P": 720 px),
 * adds the watermark when asked, and hands the bitmap to the activity's SaveService. Runs on the
 * main thread, where the view draws.
 */
public class CreateBitmapCacheFromView implements Runnable {

	public interface OnCreateBitmapOutOfMemoryListener {
		void onOutOfMemory();
	}

	private final GroupView mView;
	private final EditerActivity mActivity;
	private final String mSaveDir;
	private final String mResolution;
	private final boolean mScaleToResolution;
	private final Bitmap.CompressFormat mFormat;
	private final boolean mWatermark;
	private final String mText;
	private final Typeface mTypeface;
	private final float mTextSize;
	private final int mColor;
	private final OnCreateBitmapOutOfMemoryListener mListener;

	/** scaleToResolution false keeps the view's own size. The resolver is not needed here. */
	public CreateBitmapCacheFromView(GroupView view, EditerActivity activity, String saveDir,
			String resolution, boolean scaleToResolution, Bitmap.CompressFormat format,
			boolean watermark, String text, Typeface typeface, float textSize, int color,
			ContentResolver resolver, OnCreateBitmapOutOfMemoryListener listener) {
		mView = view;
		mActivity = activity;
		mSaveDir = saveDir;
		mResolution = resolution;
		mScaleToResolution = scaleToResolution;
		mFormat = format;
		mWatermark = watermark;
		mText = text;
		mTypeface = typeface;
		mTextSize = textSize;
		mColor = color;
		mListener = listener;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			int width = mView.getWidth();
			int height = mView.getHeight();
			float scale = mScaleToResolution
					? Integer.parseInt(mResolution.replaceAll("\\D", "")) / (float) width : 1f;
			bitmap = Bitmap.createBitmap(Math.round(width * scale), Math.round(height * scale),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.save();
			canvas.scale(scale, scale);
			mView.drawToCanvas(canvas);
			canvas.restore();
			if (mWatermark) {
				drawWatermark(canvas, bitmap.getWidth(), bitmap.getHeight());
			}
		} catch (OutOfMemoryError e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			mListener.onOutOfMemory();
			return;
		}
		mActivity.getSaveService().saveBitmap(bitmap, mSaveDir, mFormat);
	}

	/** The text at the bottom right corner, half its size away from the edges. */
	private void drawWatermark(Canvas canvas, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(mTypeface);
		paint.setTextSize(mTextSize);
		paint.setColor(mColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		float margin = mTextSize / 2;
		canvas.drawText(mText, width - margin, height - margin - paint.descent(), paint);
	}
}

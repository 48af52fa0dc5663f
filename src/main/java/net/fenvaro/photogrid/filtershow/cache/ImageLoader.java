package net.fenvaro.photogrid.filtershow.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Reads images behind file or content uris: EXIF orientation and size-bounded, upright bitmaps.
 */
public class ImageLoader {

	/** The EXIF orientation in degrees (0, 90, 180 or 270); 0 when there is none or it can't be read. */
	public static int getMetadataOrientation(Context context, Uri uri) {
		String path = PhotoGridUtil.getRealFilePath(context, uri);
		if (path == null) {
			return 0;
		}
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Decodes the image sampled down by powers of two until its longer side is at most maxSide,
	 * rotated clockwise by orientation degrees. original gets the source's size. Null when the
	 * image can't be decoded.
	 */
	public static Bitmap loadOrientedConstrainedBitmap(Uri uri, Context context, int maxSide,
			int orientation, Rect original) {
		String path = PhotoGridUtil.getRealFilePath(context, uri);
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int w = options.outWidth, h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		if (original != null) {
			original.set(0, 0, w, h);
		}
		int sample = 1;
		while ((Math.max(w, h) + sample - 1) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null || orientation % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}
}

package net.fenvaro.photogrid.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

/**
 * Decodes image files off the main thread, sampled down (thumbnails to about 320 px, full images
 * to about 1024 px on the longer side), and keeps them in a memory cache keyed by path.
 */
public class LruCacheLoadingImage {
	private static final int THUMB_SIDE = 320;
	private static final int FULL_SIDE = 1024;
	private static LruCacheLoadingImage sInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	/** The load each view waits for; a newer request for the same view replaces it. */
	private final WeakHashMap<ImageView, LoadTask> mTasks = new WeakHashMap<ImageView, LoadTask>();

	private LruCacheLoadingImage(Context context) {
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		mMemoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized LruCacheLoadingImage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LruCacheLoadingImage(context);
		}
		return sInstance;
	}

	public Bitmap getBitmapFromMemCache(String path) {
		return path == null ? null : mMemoryCache.get(path);
	}

	/** Shows the cached bitmap at once, or clears the view and decodes the file for it. */
	public void loadBitmap(String path, ImageView imageView, boolean isThumb) {
		LoadTask old = mTasks.remove(imageView);
		if (old != null) {
			old.cancel(false);
		}
		Bitmap bitmap = getBitmapFromMemCache(path);
		imageView.setImageBitmap(bitmap);
		if (bitmap == null && path != null) {
			LoadTask task = new LoadTask(path, imageView, isThumb ? THUMB_SIDE : FULL_SIDE);
			mTasks.put(imageView, task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Drops every pending load; the views keep what they show. */
	public void cancelTask() {
		for (LoadTask task : mTasks.values()) {
			task.cancel(false);
		}
		mTasks.clear();
	}

	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decodeStream(path, options);
	}

	/** Reads through a stream, as decodeFile may not open files on every host. */
	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String mPath;
		private final ImageView mView;
		private final int mMaxSide;

		LoadTask(String path, ImageView view, int maxSide) {
			mPath = path;
			mView = view;
			mMaxSide = maxSide;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return decode(mPath, mMaxSide);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mMemoryCache.put(mPath, bitmap);
			}
			if (mTasks.get(mView) == this) {
				mTasks.remove(mView);
				mView.setImageBitmap(bitmap);
			}
		}
	}
}

package net.fenvaro.photogrid.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.WeakHashMap;

import net.fenvaro.photogrid.filtershow.cache.ImageLoader;

/**
 * Decodes image files off the main thread, sampled down (thumbnails to about 320 px, full images
 * to about 1024 px on the longer side), and keeps them in a memory cache keyed by path.
 */
public class LruCacheLoadingImage {
	private static final int THUMB_SIDE = 320;
	private static final int FULL_SIDE = 1024;
	private static LruCacheLoadingImage sInstance;

	private final Context mContext;
	private final LruCache<String, Bitmap> mMemoryCache;
	/** The load each view waits for; a newer request for the same view replaces it. */
	private final WeakHashMap<ImageView, LoadTask> mTasks = new WeakHashMap<ImageView, LoadTask>();

	private LruCacheLoadingImage(Context context) {
		mContext = context.getApplicationContext();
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
			Uri uri = Uri.fromFile(new File(mPath));
			return ImageLoader.loadOrientedConstrainedBitmap(uri, mContext, mMaxSide,
					ImageLoader.getMetadataOrientation(mContext, uri), null);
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

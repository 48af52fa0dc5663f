package net.fenvaro.photogrid;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Writes the collages handed to it, one at a time on a worker thread, into the chosen folder and
 * adds each to the media store and its folder to the save history. The listener hears about it on the main thread.
 */
public class SaveService extends Service {

	private static final String TAG = SaveService.class.getSimpleName();

	public interface SaveServiceListener {
		/** full: a save is waiting or running, so another one would wait behind it. */
		void onQueueStatus(boolean full);

		void onBitmapSaved(Uri uri, String path);
	}

	public class LocalBinder extends Binder {
		public SaveService getSaveService() {
			return SaveService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private SaveServiceListener mListener;
	private int mPending;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	public void setListener(SaveServiceListener listener) {
		mListener = listener;
	}

	/** Queues the bitmap to be written as dir/PhotoGrid_<time>.jpg or .png; it is recycled after. */
	public void saveBitmap(final Bitmap bitmap, final String dir, final Bitmap.CompressFormat format) {
		mPending++;
		notifyQueue();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final File file = write(bitmap, dir, format);
				if (file != null) {
					PhotoGridUtil.addCameraPicToGallery(SaveService.this, Uri.fromFile(file));
					PhotoGridUtil.addToSaveHistory(SaveService.this, file.getParentFile());
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mPending--;
						notifyQueue();
						if (file == null) {
							Toast.makeText(SaveService.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
						} else if (mListener != null) {
							mListener.onBitmapSaved(Uri.fromFile(file), file.getPath());
						}
					}
				});
			}
		});
	}

	private void notifyQueue() {
		if (mListener != null) {
			mListener.onQueueStatus(mPending > 0);
		}
	}

	private static File write(Bitmap bitmap, String dir, Bitmap.CompressFormat format) {
		File folder = new File(dir);
		folder.mkdirs();
		String ext = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
		String name = "PhotoGrid_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File file = new File(folder, name + ext);
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name + "_" + i + ext);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(format, 95, out)) {
				throw new IOException("compress failed");
			}
			return file;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			file.delete();
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}

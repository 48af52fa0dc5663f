/*
 * Saves camera captures and cropped images as JPEG files and registers them in MediaStore. Clients
 * bind to the service, get the instance through LocalBinder, and call saveCapturePhoto or
 * addCropImageToExternalStorage with a listener. Each call checks its input file, then starts an
 * AsyncTask on the shared thread pool. In the background the task copies the bytes with moveFile,
 * deletes the temp file and inserts a row built by getContentValuesForData. It then builds a
 * PhotoItem from the new row id, and onPostExecute passes it to the listener on the main thread.
 * If any step fails the task returns null and the listener is not called.
 */
package picture.image.photo.gallery.folder;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import picture.image.photo.gallery.folder.models.MediaItem;
import picture.image.photo.gallery.folder.models.PhotoItem;
import picture.image.photo.gallery.folder.utils.CCGalleryUtils;

/**
 * 对Photo, Video各类内容进行保存
 */
public class MediaSaveService extends Service {
    private final static String TAG = "MediaSaveService";

    /**
     * Called from onPostExecute, so it runs on the main thread, and only when a save produced an
     * item.
     */
    public interface OnMediaSavedListener {
        void onMediaSaved(MediaItem item);
    }

    /**
     * Hands back the service object itself, so only clients in the same process can use the
     * returned binder.
     */
    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    /**
     * Created once per service instance, and every bind receives this same object.
     */
    private final IBinder mBinder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the file at tempUri's path into the camera directory under a timestamped name, then
     * adds it to MediaStore. Does nothing unless the path is an existing regular file and the
     * camera directory exists or can be created.
     */
    public void saveCapturePhoto(Uri tempUri, OnMediaSavedListener l, ContentResolver resolver) {
        File file = new File(tempUri.getPath());
        if (file.exists() && file.isFile()) {
            Date date = new Date();
            // type 1 = image
            File destFile = getOutputMediaFile(date, 1);
            if (destFile == null) {
                return;
            }
            // The same Date names the file and becomes DATE_TAKEN, so the two agree to the
            // millisecond.
            CapturePhotoSaveTask saveTask = new CapturePhotoSaveTask(date.getTime(), l, resolver);
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, destFile);
        }
    }

    /**
     * Resolves tempUri to a file through MediaStore. The result is written into the same folder as
     * sourceItem's file, and tempUri is passed along so that its MediaStore row can be deleted
     * once the copy succeeds.
     */
    public void addCropImageToExternalStorage(MediaItem sourceItem, Uri tempUri, OnMediaSavedListener l, ContentResolver resolver) {
        File file = new File(getAbsoluteImagePath(tempUri));
        if (file.exists() && file.isFile()) {
            ImageSaveTask saveTask = new ImageSaveTask(sourceItem, l, resolver, tempUri);
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        }
    }


    protected String getAbsoluteImagePath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Takes the DATA column from the first row, so the uri must be a MediaStore image uri that
        // resolves to at least one row.
        Cursor cursor =  getContentResolver().query(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * 生成一个带有照片数据的ContentValues
     *
     * @param title  标题不带有文件后缀
     * @param date 拍摄时间
     * @param jpegLength bytes of jpeg
     * @param path 在本地保存的路径
     * @return 照片数据
     */
    private ContentValues getContentValuesForData(String title,
                                                  long date, long jpegLength, String path) {
        // Add to the media database.
        ContentValues values = new ContentValues(6);

        // The ".jpg" extension is appended here and the MIME type is fixed, so callers must pass
        // the title without an extension: a title of "crop_1000_beach" is shown as
        // "crop_1000_beach.jpg".
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, jpegLength);

        return values;
    }

    private static Uri insertImage(ContentResolver resolver, ContentValues values) {
        Uri insertUri = null;
        try {
            // On success the returned uri ends with the new row's numeric id, which the tasks
            // parse. Any Throwable is logged and turned into null, and callers treat null as
            // failure.
            insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to write MediaStore" + th);
        }
        return insertUri;
    }

    private static void deleteImage(ContentResolver resolver, Uri insertUri) {
        try {
            // Errors are only logged, so a failed delete does not stop the crop save from
            // inserting the new row.
            resolver.delete(insertUri, null, null);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to write MediaStore" + th);
        }
    }


    private class ImageSaveTask extends AsyncTask<File, Void, MediaItem> {
        private ContentResolver resolver;
        private OnMediaSavedListener listener;
        private MediaItem sourceItem;
        private Uri tempUri;

        public ImageSaveTask(MediaItem sourceItem, OnMediaSavedListener l, ContentResolver resolver, Uri tempUri) {
            this.sourceItem = sourceItem;
            this.listener = l;
            this.resolver = resolver;
            this.tempUri = tempUri;
        }

        @Override
        protected MediaItem doInBackground(File... files) {
            File tempFile = files[0];
            File sourceFile = new File(sourceItem.getFilePath());
            Log.e("test", "doInBackground");
            if (sourceFile.exists()) {
                Log.e("test", "sourceFile.exists()");
                long currentTime = System.currentTimeMillis();
                String parentPath = sourceFile.getParentFile().getPath();
                String name = sourceFile.getName();
                // The name is built from the source file's name and the current time. For
                // "/x/beach.jpg" at time 1000 this gives "crop_1000_beach.jpg" and the title
                // "crop_1000_beach". The prefix has no dot, so the first dot comes from the
                // original name; "a.b.jpg" yields the title "crop_1000_a".
                String newName = "crop_" + currentTime + "_" +  name;
                String title = newName.substring(0, newName.indexOf("."));

                File destFile = new File(parentPath, newName);
                try {
                    // The temp file and its MediaStore row are removed only after the copy
                    // finishes without an IOException; if the copy fails, both stay in place.
                    moveFile(tempFile, destFile);
                    tempFile.delete();

                    deleteImage(resolver, tempUri);

                    // currentTime serves as both the name stamp and DATE_TAKEN.
                    ContentValues values = getContentValuesForData(title, currentTime,
                        destFile.length(), destFile.getPath());
                    Uri uri = insertImage(resolver, values);
                    if (uri == null) {
                        return null;
                    }
                    long id = Long.parseLong(uri.getLastPathSegment());
                    // The album id is copied from the source item because the crop is saved in the
                    // source's folder; the album name is left null.
                    MediaItem item = new PhotoItem(id, title, destFile.getPath(), sourceItem.getAlbumId(), null, destFile.length());
                    item.setDateToken(currentTime);
                    Log.e("test", "setDateToken");
                    return item;
                } catch (IOException e) {
                    Log.e(TAG, "ImageSaveTask IOException");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(MediaItem mediaItem) {
            super.onPostExecute(mediaItem);
            Log.e("test", "onPostExecute");
            if (mediaItem != null && listener != null) {
                listener.onMediaSaved(mediaItem);
                Log.e("test", "onMediaSaved");
            }
        }
    }

    private class CapturePhotoSaveTask extends AsyncTask<File, Void, MediaItem> {
        private ContentResolver resolver;
        private OnMediaSavedListener listener;
        private long date;

        public CapturePhotoSaveTask(long date, OnMediaSavedListener l, ContentResolver resolver) {
            this.listener = l;
            this.resolver = resolver;
            this.date = date;
        }

        @Override
        protected MediaItem doInBackground(File... files) {
            File tempFile = files[0];
            File destFile = files[1];
            String parentPath = destFile.getParentFile().getPath();
            String name = destFile.getName();
            // Names made by getOutputMediaFile look like "IMG_<stamp>.jpg", and the stamp has no
            // dot, so the title is everything before ".jpg".
            String title = name.substring(0, name.indexOf("."));
            try {
                moveFile(tempFile, destFile);
                tempFile.delete();

                ContentValues values = getContentValuesForData(title, date,
                    destFile.length(), destFile.getPath());
                Uri uri = insertImage(resolver, values);
                if (uri == null) {
                    return null;
                }
                long id = Long.parseLong(uri.getLastPathSegment());
                // The bucket id and name are read back from the new row, because MediaStore
                // assigns them from the file's folder. If the cursor is null or empty the task
                // returns null, even though the file has been written and the row inserted.
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            long bucketID = cursor.getLong(0);
                            String bucketName = cursor.getString(1);
                            MediaItem item = new PhotoItem(id, title, destFile.getPath(), bucketID, bucketName, destFile.length());
                            item.setDateToken(date);
                            return item;
                        }
                    } finally {
                        // Runs whether or not an item was returned, so the cursor is closed on
                        // both paths.
                        cursor.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "ImageSaveTask IOException");
            }
            return null;
        }

        @Override
        protected void onPostExecute(MediaItem mediaItem) {
            super.onPostExecute(mediaItem);
            if (mediaItem != null && listener != null) {
                listener.onMediaSaved(mediaItem);
            }
        }
    }

    /**
     * Copies the bytes and leaves srcFile in place, so callers delete it afterwards. The buffer is
     * min(available, 1024) bytes: a 300-byte file gets a 300-byte buffer. If available reports 0,
     * the buffer is empty, read returns 0 and the loop ends. Both streams are closed even when an
     * IOException propagates, and FileOutputStream creates or truncates destFile.
     */
    public static void moveFile(File srcFile, File destFile) throws IOException {
        try (InputStream is = new FileInputStream(srcFile);
             OutputStream os = new FileOutputStream(destFile)) {
            int bytesAvailable = is.available();
            int bufferSize = bytesAvailable > 1024 ? 1024 : bytesAvailable;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
        }
    }

    // type 1 = image (.jpg), type 2 = video (.mp4)
    private static File getOutputMediaFile(Date date, int type) {
        // Stays null, and is returned as null, when type is neither 1 nor 2; callers treat null as
        // "do not save".
        File mediaFile = null;
        // To be safe, you should check that the SDCard is mounted using
        // Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(CCGalleryUtils.DEFAULT_CAMERA_DIR);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("PhotoGallery", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(date);
        // Names resolve to the millisecond, so two saves within the same second get two paths.
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");
        } else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "VID_"+ timeStamp + ".mp4");
        }

        return mediaFile;
    }
}

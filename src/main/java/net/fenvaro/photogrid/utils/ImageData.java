/*
 * Holds the details of one image (id, bucket, real and thumbnail paths, title, album id and name,
 * size) in private fields behind plain getters and setters, plus a public viewPos field that is
 * read and written directly. The thumbnail flag has two accessor pairs, isHasThumb/setHasThumb and
 * hasThumb/setThumb, and both pairs read and write the same field.
 */
package net.fenvaro.photogrid.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable{
	private int imageID;
	private String bucket;
	private String realPath;
	private String thumbPath;
	private boolean hasThumb;
	private String mTitle;
	private long mAlbumId;
	private String mAlbumName;
	private long mSize;
	/**
	 * Public field with no accessor, so callers assign it directly.
	 */
	public int viewPos;
	
	@Override
	public int describeContents() {
		// Zero tells Parcel that the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
    public boolean isHasThumb() {
		return hasThumb;
	}

	public void setHasThumb(boolean hasThumb) {
		this.hasThumb = hasThumb;
	}
	
	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public long getmAlbumId() {
		return mAlbumId;
	}

	public void setmAlbumId(long mAlbumId) {
		this.mAlbumId = mAlbumId;
	}

	public String getmAlbumName() {
		return mAlbumName;
	}

	public void setmAlbumName(String mAlbumName) {
		this.mAlbumName = mAlbumName;
	}

	public long getmSize() {
		return mSize;
	}

	public void setmSize(long mSize) {
		this.mSize = mSize;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	/**
	 * Same effect as setHasThumb.
	 */
	public void setThumb(boolean hasThumb) {
		this.hasThumb = hasThumb;
	}

	public boolean hasThumb() {
		return hasThumb;
	}


	@Override
	public String toString() {
		// Covers only id, bucket and the two paths; title, album, size and the thumbnail flag are
		// left out.
		return "Image [imageID=" + imageID + ", bucket=" + bucket + ", realPath=" + realPath
				+ ", thumbPath=" + thumbPath + "]";
	}
	
}

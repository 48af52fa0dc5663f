/*
 * Holds one media store row: id, title, path, album id and name, and size, all fixed at
 * construction. A date value is not part of the constructor and is set later through its setter.
 */
package picture.image.photo.gallery.folder.models;

import java.io.Serializable;

/**
 * One media store entry. Serializable, so it travels in an Intent as an extra.
 */
public class MediaItem implements Serializable {
    private final long id;
    private final String title;
    private final String filePath;
    private final long albumId;
    private final String albumName;
    private final long size;
    /**
     * This field is neither final nor set by the constructor, so it stays 0 until setDateToken is
     * called.
     */
    private long dateToken;

    public MediaItem(long id, String title, String filePath, long albumId, String albumName, long size) {
        this.id = id;
        this.title = title;
        this.filePath = filePath;
        this.albumId = albumId;
        this.albumName = albumName;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }
}

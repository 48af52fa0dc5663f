/*
 * MediaItem for photos; it adds no members and passes all six constructor arguments straight to
 * MediaItem.
 */
package picture.image.photo.gallery.folder.models;

public class PhotoItem extends MediaItem {
    public PhotoItem(long id, String title, String filePath, long albumId, String albumName, long size) {
        super(id, title, filePath, albumId, albumName, size);
    }
}

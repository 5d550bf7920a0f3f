package util;

import android.graphics.Bitmap;

/**
 * One picture of the photo selection ({@link Bimp#tempSelectBitmap}): a camera shot or an image
 * picked in the album.
 */
public class ImageItem {

	/** Id of the picture: the album's media id, or the 1-based place of a camera shot. */
	private String imageId;
	/** File of a small copy of the picture, when there is one. */
	private String thumbnailPath;
	/** File of the full picture; read directly by the screens that upload it. */
	public String imagePath;
	private Bitmap bitmap;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The picture to show. When none was set, a reduced copy is decoded from the thumbnail or the
	 * full file on first use; null when neither can be decoded.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			String path = thumbnailPath != null ? thumbnailPath : imagePath;
			if (path != null) {
				bitmap = Bimp.decodeSampled(path, Bimp.PREVIEW_SIZE);
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

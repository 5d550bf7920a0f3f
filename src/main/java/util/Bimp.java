package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * The photo selection shared by the order forms and the photo screens (album, gallery), and the
 * decoding of reduced pictures for them.
 */
public class Bimp {

	/** Longest side, in pixels, of the pictures decoded for the grids and the gallery. */
	public static final int PREVIEW_SIZE = 800;

	/**
	 * Number of pictures in the selection as the photo screens last left it; the order forms set it
	 * back to 0 when they clear the selection.
	 */
	public static int max = 0;

	/** The selected pictures, in the order they were added (at most PublicWay.num). */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Decodes the picture file with its sides divided by a power of two, so that the longer side
	 * is not over maxSide pixels; null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (longest / sample > maxSide) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

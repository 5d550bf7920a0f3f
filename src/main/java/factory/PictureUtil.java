package factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * Shrinks photos before they are uploaded, and names the folder the shrunk copies go to.
 */
public class PictureUtil {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * Decodes the picture at filePath down-sampled, so that it is about 480 x 800 pixels or a
	 * little larger; null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The album folder, created when missing. It is the app's own external Pictures folder,
	 * which the app may write to on every Android version without a storage permission; without
	 * an application context (or external storage) it falls back to the app's files folder, and
	 * last to the public Pictures folder.
	 */
	public static File getAlbumDir() {
		File dir = null;
		Context context = applicationContext();
		if (context != null) {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
			}
		}
		if (dir == null) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The running application, from the framework's ActivityThread (the callers give no
	 * Context); null when it cannot be had.
	 */
	private static Context applicationContext() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app instanceof Context ? (Context) app : null;
		} catch (Exception e) {
			return null;
		}
	}
}

package factory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Small helpers for amounts, phone numbers, text width, saving pictures and reading the
 * manifest's meta-data.
 */
public class FileUtil {

	/** Mainland mobile numbers: 11 digits, a 1 and then 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Turns an amount in fen (integer cents, as the server sends them) into yuan with two
	 * decimals: "123456" gives "1234.56", "5" gives "0.05", "0" gives "0.00". The result always
	 * holds a ".". Text that is not a number is returned unchanged.
	 */
	public static String formatPrice(String price) {
		if (price == null) {
			return null;
		}
		try {
			BigDecimal fen = new BigDecimal(price.trim());
			return fen.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * True for a mainland mobile number; false for null, empty or anything else.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return MOBILE.matcher(mobiles).matches();
	}

	/**
	 * Half-width to full-width: the space becomes U+3000 and the printable ASCII characters 33 to
	 * 126 their full-width forms, so Latin letters and digits line up with Chinese text.
	 */
	public static String ToSBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Writes the bitmap as a JPEG to dir/fileName, creating dir when needed, and returns the
	 * file's absolute path. A null dir means the app's own picture folder. Returns null when the
	 * file could not be written.
	 */
	public static String saveFile(Context c, String dir, String fileName, Bitmap bitmap) {
		File folder = dir == null ? defaultDir(c) : new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG into the app's own picture folder; see the other form.
	 */
	public static String saveFile(Context c, String fileName, Bitmap bitmap) {
		return saveFile(c, null, fileName, bitmap);
	}

	/**
	 * A folder the app may write to without any storage permission: its own external Pictures
	 * folder, else its private files folder.
	 */
	private static File defaultDir(Context c) {
		File dir = null;
		if (c != null) {
			dir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = c.getFilesDir();
			}
		}
		if (dir == null) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return dir;
	}

	/**
	 * The string value of a &lt;meta-data&gt; entry of the manifest's &lt;application&gt;, or
	 * null when it is missing or cannot be read.
	 */
	public static String getAppMetaData(Context ctx, String key) {
		if (ctx == null || key == null) {
			return null;
		}
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null) {
				return null;
			}
			Object value = metaData.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

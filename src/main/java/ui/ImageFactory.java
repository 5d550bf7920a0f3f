package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

/**
 * Picture and view helpers shared by the screens: sizes in dp, rounded pictures, thumbnails, a
 * press effect for buttons and the error toast.
 */
public class ImageFactory {

	/** Length of the press effect of animateClickView, in milliseconds. */
	private static final int CLICK_ANIMATION_MS = 100;

	/**
	 * What a button does once its press effect has started; v is the view that was pressed.
	 */
	public static interface ClickAnimation {
		void onClick(View v);
	}

	/**
	 * dp to pixels for this device, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A copy of the bitmap with its corners rounded by the given radius in pixels; a radius of
	 * the bitmap's height makes a square picture round.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the picture file at filePath with every side divided by sampleSize (a camera
	 * photo with 10 gives a small preview); null when the file cannot be decoded.
	 */
	public static Bitmap createThumbnail(String filePath, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Shows the message in a short toast, on the UI thread whatever thread calls.
	 */
	public static void myToastErrorHTTP(final Context context, final String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Plays a short shrink-and-back press effect on v and then runs callback.onClick with the
	 * same v, on the UI thread, once the current click has been handled.
	 */
	public static void animateClickView(final View v, final ClickAnimation callback) {
		ScaleAnimation press = new ScaleAnimation(1f, 0.92f, 1f, 0.92f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		press.setDuration(CLICK_ANIMATION_MS / 2);
		press.setRepeatCount(1);
		press.setRepeatMode(ScaleAnimation.REVERSE);
		v.startAnimation(press);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onClick(v);
				}
			}
		});
	}
}

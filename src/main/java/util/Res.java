package util;

import android.content.Context;

/**
 * Called by the screens with a photo grid before they build it. It only keeps the application
 * context: the photo classes find their resources through R and need nothing else from it.
 */
public class Res {

	private static Context context;

	/** Keeps the application context of the given context. */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}
}

// Stand-in for a payment service. The app ships no payment SDK, so the pay step goes through this
// class, and it always answers "unpaid". It has no switch to "paid": only code among the tests may
// set the private field below. The answer is always delivered later on the main thread, never from
// inside pay().
package billing;

import android.os.Handler;
import android.os.Looper;

public final class PaymentService {

	/** Receives the outcome of one pay request, on the main thread. */
	public interface PayCallback {
		void onPayResult(String orderId, boolean paid);
	}

	private static boolean paid = false;

	private PaymentService() {
	}

	/**
	 * Asks to pay amount (fen) for orderId. The callback runs afterwards on the main thread; it
	 * says unpaid unless a test switched the stand-in to paid.
	 */
	public static void pay(final String orderId, String amount, final PayCallback callback) {
		final boolean result = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onPayResult(orderId, result);
				}
			}
		});
	}
}

/*
 * Contract for touch handlers that report drags, flings and scaling to a listener.
 */
package ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);
	public boolean isScaling();
	public void setOnGestureListener(OnGestureListener listener);

}

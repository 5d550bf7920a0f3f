package ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左右滑动删除item的ListView
 * A row swiped sideways far (or fast) enough slides out and
 * {@link OnDismissCallback#onDismiss(int)} is called with its position. The row is then put back
 * in place: removing it from the data is up to the callback (the caller removes it once the server
 * agrees). Taps and vertical scrolling work as in a plain ListView.
 */
public class SwipeDismissListView extends ListView {

	/**
	 * 滑动删除的回调接口
	 */
	public interface OnDismissCallback {
		/**
		 * @param dismissPosition the list position of the swiped row, as onItemClick gets it
		 */
		void onDismiss(int dismissPosition);
	}

	private OnDismissCallback onDismissCallback;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private long animationTime;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downView;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int viewWidth = 1;

	public SwipeDismissListView(Context context) {
		this(context, null);
	}

	public SwipeDismissListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * 设置删除回调接口
	 */
	public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onDismissCallback == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(ev);
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (handleActionMove(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			if (handleActionUp(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_CANCEL:
			if (swiping && downView != null) {
				slideBack(downView);
			}
			reset();
			return super.onTouchEvent(ev);
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void handleActionDown(MotionEvent ev) {
		reset();
		downX = ev.getX();
		downY = ev.getY();
		int position = pointToPosition((int) downX, (int) downY);
		// Header and footer rows (e.g. a load-more footer) cannot be swiped away.
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return;
		}
		downPosition = position;
		downView = getChildAt(position - getFirstVisiblePosition());
		if (downView != null) {
			viewWidth = Math.max(1, downView.getWidth());
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
		}
	}

	private boolean handleActionMove(MotionEvent ev) {
		if (downView == null || velocityTracker == null) {
			return false;
		}
		velocityTracker.addMovement(ev);
		float deltaX = ev.getX() - downX;
		float deltaY = ev.getY() - downY;
		if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
			swiping = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			// Cancel the press on the row, so the swipe is not taken as a click or a scroll.
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}
		if (swiping) {
			downView.setTranslationX(deltaX);
			downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
			return true;
		}
		return false;
	}

	private boolean handleActionUp(MotionEvent ev) {
		if (!swiping || downView == null || velocityTracker == null) {
			reset();
			return false;
		}
		velocityTracker.addMovement(ev);
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		float deltaX = ev.getX() - downX;
		float velocityX = velocityTracker.getXVelocity();
		float velocityY = Math.abs(velocityTracker.getYVelocity());
		boolean dismiss = false;
		boolean dismissRight = false;
		if (Math.abs(deltaX) > viewWidth / 2) {
			dismiss = true;
			dismissRight = deltaX > 0;
		} else if (Math.abs(velocityX) >= minFlingVelocity && velocityY < Math.abs(velocityX)
				&& (velocityX > 0) == (deltaX > 0)) {
			dismiss = true;
			dismissRight = velocityX > 0;
		}
		final View view = downView;
		final int position = downPosition;
		if (dismiss) {
			view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0)
					.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							view.animate().setListener(null);
							// The row view may be reused for another item, so it is put back
							// before the callback decides what happens to the data.
							view.setTranslationX(0);
							view.setAlpha(1f);
							if (onDismissCallback != null) {
								onDismissCallback.onDismiss(position);
							}
						}
					});
		} else {
			slideBack(view);
		}
		reset();
		return true;
	}

	private void slideBack(View view) {
		view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
	}

	private void reset() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downView = null;
		downPosition = INVALID_POSITION;
		swiping = false;
	}
}

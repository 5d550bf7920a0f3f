package ui.PickerView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import ui.PickerView.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel. The item under the two centre lines is the current item; the wheel is
 * moved by dragging, flinging or tapping a row, and always comes to rest on a whole row.
 * <p>
 * The rows come from a {@link WheelViewAdapter}. When the view has a fixed height, that height is
 * shared by the visible rows ({@link #setVisibleItems(int)}); otherwise each row is
 * {@link #DEFAULT_ITEM_HEIGHT_DP} tall.
 * <p>
 * {@link OnWheelChangedListener}s are told whenever the current item changes (by a drag, fling
 * or tap, or by {@link #setCurrentItem(int)}; not by {@link #setViewAdapter}), on the UI thread.
 */
public class WheelView extends View {

	/** Row height used when the wheel's own height is not fixed. */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Delay between two animation steps (about one frame). */
	private static final int FRAME_MS = 16;
	private static final int JUSTIFY_MS = 300;

	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	/** Pixels the rows are moved down from their rest place around the current item. */
	private int scrollingOffset = 0;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int animationMode = MODE_NONE;
	private int lastScrollY;

	/** Parent handed to the adapter; the rows are drawn by this view, not attached to it. */
	private final LinearLayout itemsParent;
	private final SparseArray<View> shownItems = new SparseArray<View>();
	private final List<View> recycledItems = new ArrayList<View>();

	private final Paint centerLinePaint = new Paint();
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	/** Runs the animation steps on the UI thread, whether or not the wheel is attached yet. */
	private final Handler animationHandler = new Handler(Looper.getMainLooper());

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);

		centerLinePaint.setColor(Color.parseColor("#2BB673"));
		centerLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		int[] shadowColors = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	// ------------------------------------------------------------------ public API

	/**
	 * Index of the item under the centre lines; 0 while no adapter (or an empty one) is set.
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves the wheel to the given item at once (clamped to the adapter's range) and tells the
	 * changing listeners when the item changes.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Sets the rows. The current item is kept when it still exists, otherwise it is moved to the
	 * last row; the changing listeners are not called.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		stopAnimation();
		shownItems.clear();
		recycledItems.clear();
		scrollingOffset = 0;
		clampCurrentItem();
		requestLayout();
		invalidate();
	}

	/** Number of rows shown at once (the centre row and the rows above and below it). */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	// ------------------------------------------------------------------ listeners

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	// ------------------------------------------------------------------ data

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void clampCurrentItem() {
		int count = getItemsCount();
		if (count == 0) {
			currentItem = 0;
		} else if (currentItem >= count) {
			currentItem = count - 1;
		} else if (currentItem < 0) {
			currentItem = 0;
		}
	}

	private void dataChanged() {
		shownItems.clear();
		recycledItems.clear();
		int old = currentItem;
		clampCurrentItem();
		scrollingOffset = 0;
		if (old != currentItem) {
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	// ------------------------------------------------------------------ measuring and drawing

	private int defaultItemHeight() {
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Height of one row: the fixed height shared by the visible rows, or the default. */
	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0) {
			return Math.max(1, height / visibleItems);
		}
		return defaultItemHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int desired = defaultItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(desired, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		shownItems.clear();
		recycledItems.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int itemHeight = getItemHeight();
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;

		int count = getItemsCount();
		if (count > 0 && width > 0) {
			int half = visibleItems / 2 + 1;
			int first = Math.max(0, currentItem - half - 1);
			int last = Math.min(count - 1, currentItem + half + 1);
			recycleOutside(first, last);
			for (int i = first; i <= last; i++) {
				View item = getItemView(i, width, itemHeight);
				if (item == null) {
					continue;
				}
				int top = centerTop + (i - currentItem) * itemHeight + scrollingOffset;
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				item.draw(canvas);
				canvas.restore();
			}
		}

		// Shadows over the outer rows and the two lines around the centre row.
		int shadowHeight = Math.max(0, centerTop - getPaddingTop());
		topShadow.setBounds(0, 0, getWidth(), getPaddingTop() + shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, centerLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, centerLinePaint);
	}

	/**
	 * The row view of the given index, measured and laid out to the row size. Rows already shown
	 * are reused as they are; others come from the adapter, reusing a recycled view.
	 */
	private View getItemView(int index, int width, int itemHeight) {
		View item = shownItems.get(index);
		if (item == null) {
			View cached = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
			item = viewAdapter.getItem(index, cached, itemsParent);
			if (item == null) {
				return null;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.forceLayout();
			shownItems.put(index, item);
		} else if (item.getWidth() == width && item.getHeight() == itemHeight && !item.isLayoutRequested()) {
			return item;
		}
		item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		item.layout(0, 0, width, itemHeight);
		return item;
	}

	private void recycleOutside(int first, int last) {
		for (int i = shownItems.size() - 1; i >= 0; i--) {
			int index = shownItems.keyAt(i);
			if (index < first || index > last) {
				recycledItems.add(shownItems.valueAt(i));
				shownItems.removeAt(i);
			}
		}
	}

	// ------------------------------------------------------------------ scrolling

	/**
	 * Moves the rows by delta pixels (down when positive). The row nearest the centre becomes the
	 * current item; past the first or last row the wheel gives at most one row of slack.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		int shift = Math.round((float) scrollingOffset / itemHeight);
		int pos = Math.max(0, Math.min(count - 1, currentItem - shift));
		int moved = currentItem - pos;
		scrollingOffset -= moved * itemHeight;
		if (pos == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		} else if (pos == count - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		if (moved != 0) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void finishScrolling() {
		stopAnimation();
		if (scrollingOffset != 0) {
			scrollingOffset = 0;
			invalidate();
		}
	}

	/** Brings the nearest row back under the centre lines. */
	private void justify() {
		if (Math.abs(scrollingOffset) > 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_MS);
			startAnimation(MODE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	/** Scrolls by the given number of rows (down the list when positive), animated. */
	private void scrollByItems(int items) {
		int count = getItemsCount();
		if (count == 0 || items == 0) {
			return;
		}
		int target = Math.max(0, Math.min(count - 1, currentItem + items));
		int distance = (currentItem - target) * getItemHeight() - scrollingOffset;
		stopAnimation();
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_MS);
		startAnimation(MODE_JUSTIFY);
	}

	private void startAnimation(int mode) {
		animationMode = mode;
		animationHandler.removeCallbacks(animationStep);
		animationHandler.postDelayed(animationStep, FRAME_MS);
	}

	private void stopAnimation() {
		animationHandler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
		animationMode = MODE_NONE;
	}

	private void stepAnimation() {
		boolean running = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// A fling that has hit the first or last row has nothing left to move.
		int count = getItemsCount();
		boolean atEnd = (currentItem == 0 && scrollingOffset >= getItemHeight())
				|| (currentItem == count - 1 && scrollingOffset <= -getItemHeight());
		if (running && !(animationMode == MODE_FLING && atEnd)) {
			animationHandler.postDelayed(animationStep, FRAME_MS);
			return;
		}
		scroller.forceFinished(true);
		if (animationMode == MODE_FLING) {
			animationMode = MODE_NONE;
			justify();
		} else {
			animationMode = MODE_NONE;
			finishScrolling();
		}
	}

	private final SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			stopAnimation();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			startAnimation(MODE_FLING);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int count = getItemsCount();
			if (count == 0) {
				return false;
			}
			int itemHeight = getItemHeight();
			float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
			int items = Math.round((e.getY() - centre - scrollingOffset) / itemHeight);
			int index = currentItem + items;
			if (index >= 0 && index < count) {
				if (items != 0) {
					scrollByItems(items);
				} else {
					justify();
				}
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& animationMode == MODE_NONE) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// A wheel that goes away while moving comes to rest on its current item.
		finishScrolling();
		super.onDetachedFromWindow();
	}
}

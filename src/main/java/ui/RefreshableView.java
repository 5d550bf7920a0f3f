package ui;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新控件
 * A vertical LinearLayout that wraps a list (in the layouts: the ListView @android:id/list). It adds
 * a header above its content, hidden by a negative top margin. When the list is at its top, pulling
 * down shows the header; releasing it far enough keeps the header open and calls
 * {@link PullToRefreshListener#onRefresh()} on the main thread. The caller loads its data and then
 * calls {@link #finishRefreshing()}, which hides the header again.
 */
public class RefreshableView extends LinearLayout {

	/**
	 * 下拉刷新的回调接口
	 */
	public interface PullToRefreshListener {
		/**
		 * Runs on the main thread when the user releases a pull. The callers start their own
		 * request thread here.
		 */
		void onRefresh();
	}

	/** 下拉状态 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	/** 释放立即刷新状态 */
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	/** 正在刷新状态 */
	private static final int STATUS_REFRESHING = 2;
	/** 刷新完成或未刷新状态 */
	private static final int STATUS_REFRESH_FINISHED = 3;

	/** 头部高度 (dp) */
	private static final int HEADER_HEIGHT_DP = 60;
	/** The header follows the finger at half its speed. */
	private static final float PULL_RATIO = 0.5f;
	private static final long ANIMATION_MS = 200;
	private static final String PREFS_NAME = "refreshable_view";
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	/** Key under which the last refresh time of this list is kept. */
	private int mId = -1;
	private SharedPreferences preferences;

	private LinearLayout header;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private int hideHeaderHeight;

	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int touchSlop;
	private float yDown;
	private boolean dragging = false;
	private ValueAnimator animator;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		int headerHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		hideHeaderHeight = -headerHeight;

		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		header.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		description = new TextView(context);
		description.setTextColor(Color.parseColor("#666666"));
		description.setTextSize(14);
		updateAt = new TextView(context);
		updateAt.setTextColor(Color.parseColor("#999999"));
		updateAt.setTextSize(12);
		texts.addView(description);
		texts.addView(updateAt);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) (10 * density + 0.5f);
		header.addView(texts, textParams);

		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = hideHeaderHeight;
		// Added from the constructor, so it stays the first child: the layout's own children are
		// added after it when the XML is inflated.
		addView(header, 0, headerParams);
		updateHeaderView();
	}

	/**
	 * 给下拉刷新控件注册一个监听器
	 *
	 * @param listener 监听器的实现
	 * @param id       为了防止不同界面的下拉刷新在上次更新时间上互相有冲突，请不同界面在注册下拉刷新监听器时一定要传入不同的id
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeaderView();
	}

	/**
	 * 当所有的刷新逻辑完成后，调用一下此方法，否则将一直处于正在刷新状态。
	 * Does nothing when no refresh is running, so it may be called after every reply.
	 */
	public void finishRefreshing() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					finishRefreshing();
				}
			});
			return;
		}
		if (currentStatus != STATUS_REFRESHING) {
			return;
		}
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		updateHeaderView();
		animateHeaderTo(hideHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListener == null || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getRawY() - yDown > touchSlop && isContentAtTop()) {
				dragging = true;
				stopAnimation();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener == null || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty list area.
			yDown = ev.getRawY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float distance = ev.getRawY() - yDown;
			if (!dragging) {
				if (distance > touchSlop && isContentAtTop()) {
					dragging = true;
					stopAnimation();
				} else {
					return true;
				}
			}
			int topMargin = hideHeaderHeight + (int) (Math.max(0, distance) * PULL_RATIO);
			setHeaderTopMargin(topMargin);
			int status = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			if (status != currentStatus) {
				currentStatus = status;
				updateHeaderView();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (currentStatus == STATUS_RELEASE_TO_REFRESH
						&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
					currentStatus = STATUS_REFRESHING;
					updateHeaderView();
					animateHeaderTo(0);
					mListener.onRefresh();
				} else {
					currentStatus = STATUS_REFRESH_FINISHED;
					updateHeaderView();
					animateHeaderTo(hideHeaderHeight);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * True when the wrapped content cannot scroll further up, so a downward pull belongs to this
	 * view.
	 */
	private boolean isContentAtTop() {
		View content = findContent();
		if (content == null) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !content.canScrollVertically(-1);
	}

	/** The first list below this view, or else its first child after the header. */
	private View findContent() {
		View list = findList(this);
		if (list != null) {
			return list;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != header) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private View findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == header) {
				continue;
			}
			if (child instanceof AbsListView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findList((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void animateHeaderTo(final int target) {
		stopAnimation();
		int from = getHeaderTopMargin();
		if (from == target) {
			return;
		}
		final ValueAnimator anim = ValueAnimator.ofInt(from, target);
		anim.setDuration(ANIMATION_MS);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderTopMargin((Integer) animation.getAnimatedValue());
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					setHeaderTopMargin(target);
				}
				if (animator == anim) {
					animator = null;
				}
			}
		});
		animator = anim;
		anim.start();
	}

	/**
	 * 更新下拉头中的信息
	 */
	private void updateHeaderView() {
		switch (currentStatus) {
		case STATUS_RELEASE_TO_REFRESH:
			description.setText("释放立即刷新");
			progressBar.setVisibility(View.GONE);
			break;
		case STATUS_REFRESHING:
			description.setText("正在刷新…");
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			description.setText("下拉可以刷新");
			progressBar.setVisibility(View.GONE);
			break;
		}
		long lastUpdate = preferences.getLong(UPDATED_AT + mId, -1);
		if (lastUpdate == -1) {
			updateAt.setText("暂未更新过");
		} else {
			updateAt.setText("上次更新于" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lastUpdate)));
		}
	}
}

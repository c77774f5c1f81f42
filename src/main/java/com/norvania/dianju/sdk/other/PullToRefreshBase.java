/*
 * Stacks header, content and footer vertically and hides header and footer with negative padding,
 * then scrolls the whole layout to reveal them during a drag. Touches pass through
 * onInterceptTouchEvent and onTouchEvent. checkForDrag decides when a drag starts, and pullEvent
 * maps finger travel to scroll and moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH. On
 * release, setRefreshing notifies the DualRefreshListener, or the layout scrolls back. The
 * listener must call onRefreshComplete to leave REFRESHING; until then touches are swallowed or
 * passed through according to disableScrollingWhileRefreshing.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉/上拉刷新的基础布局: 头部, 可刷新的View, 尾部自上而下排列, 头尾由负的padding藏在屏幕外,
 * 拖动时滚动整个布局把它们拉出来.
 */
public abstract class PullToRefreshBase extends LinearLayout {

	/** 拖动距离与布局滚动距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * State values: 0 means idle or pulled less than headerHeight, 1 means pulled past it so that
	 * release refreshes, and 2 means refreshing until onRefreshComplete.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private final int touchSlop;
	/**
	 * Scroll animation steps are posted to the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final View refreshableView;
	private final PullToRefreshHeader headerLayout;
	private final PullToRefreshHeader footerLayout;
	/**
	 * Used as the height of both header and footer and as the scroll distance that arms a refresh.
	 */
	private final int headerHeight;

	private PullMode mode = PullMode.PULL_DOWN_TO_REFRESH;
	/** 当前拖动的方向, BOTH 时由手势决定 */
	private PullMode currentMode = PullMode.PULL_DOWN_TO_REFRESH;
	private int state = PULL_TO_REFRESH;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean isBeingDragged;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;

	private DualRefreshListener onRefreshListener;
	private SmoothScrollRunnable currentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		refreshableView = createRefreshableView(context);
		// The content is added first; updateUIForMode later inserts the header at index 0 and
		// appends the footer after it.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		headerLayout = new PullToRefreshHeader(context, PullMode.PULL_DOWN_TO_REFRESH);
		footerLayout = new PullToRefreshHeader(context, PullMode.PULL_UP_TO_REFRESH);
		// 头尾布局相同, 量一次头部即可得到两者的高度
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// UNSPECIFIED specs give the header's natural height before any layout pass has run.
		headerHeight = headerLayout.getMeasuredHeight();
		updateUIForMode();
	}

	/**
	 * 创建可刷新的View (列表等)
	 */
	protected abstract View createRefreshableView(Context context);

	/** 可刷新View已到顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新View已到底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public final View getRefreshableView() {
		return refreshableView;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	public final void setOnRefreshListener(DualRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * 为 true 时刷新中的触摸事件全部被吞掉, 可刷新View无法滚动
	 */
	public final void setDisableScrollingWhileRefreshing(boolean disable) {
		this.disableScrollingWhileRefreshing = disable;
	}

	public final void setMode(PullMode mode) {
		this.mode = mode;
		// For BOTH, currentMode starts as pull down, and checkForDrag later sets it from the
		// gesture's direction.
		this.currentMode = mode == PullMode.BOTH ? PullMode.PULL_DOWN_TO_REFRESH : mode;
		updateUIForMode();
	}

	/**
	 * 刷新结束: 复位头尾, 滚回原位
	 */
	public final void onRefreshComplete() {
		if (isRefreshing())
			reset();
	}

	private void reset() {
		state = PULL_TO_REFRESH;
		headerLayout.resetView();
		footerLayout.resetView();
		// Scrolling back to 0 hides header and footer again behind the negative padding.
		smoothScrollTo(0);
	}

	/** SmoothScrollRunnable 每帧调用 */
	final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	/**
	 * 按模式放入头部/尾部, 并用负的padding把它们藏在屏幕外
	 */
	private void updateUIForMode() {
		// Both are removed first so that calling this again with a new mode doesn't add them
		// twice.
		removeView(headerLayout);
		removeView(footerLayout);
		int top = 0;
		int bottom = 0;
		if (mode.supportsPullDown()) {
			addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// For example, a 60 px header gives top padding -60, which places it just above the
			// visible area; a scrollY of -60 shows it fully.
			top = -headerHeight;
		}
		if (mode.supportsPullUp()) {
			addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			bottom = -headerHeight;
		}
		setPadding(0, top, 0, bottom);
	}

	private void smoothScrollTo(int y) {
		// Any running animation is cancelled so that two runnables never compete over the scroll
		// position.
		if (currentSmoothScrollRunnable != null)
			currentSmoothScrollRunnable.cancel();
		if (getScrollY() != y) {
			currentSmoothScrollRunnable = new SmoothScrollRunnable(this, handler, getScrollY(), y);
			handler.post(currentSmoothScrollRunnable);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, returning true intercepts every event so the content can't scroll, and
		// false lets events reach it.
		if (isRefreshing())
			return disableScrollingWhileRefreshing;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// DOWN only records the start point; interception begins with a MOVE that passes
		// checkForDrag.
		if (action == MotionEvent.ACTION_DOWN) {
			lastMotionY = event.getY();
			lastMotionX = event.getX();
			isBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
			checkForDrag(event);
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing())
			return disableScrollingWhileRefreshing;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子View接收的触摸 (如空列表的提示), 在这里开始跟踪
			lastMotionY = event.getY();
			lastMotionX = event.getX();
			// Returning true on DOWN keeps the following MOVE events coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged)
				checkForDrag(event);
			if (isBeingDragged) {
				lastMotionY = event.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without a drag returns false and leaves the state untouched.
			if (!isBeingDragged)
				return false;
			isBeingDragged = false;
			// Release past the threshold refreshes only when a listener is set; otherwise, or when
			// short of the threshold, the layout animates back.
			if (state == RELEASE_TO_REFRESH && onRefreshListener != null)
				setRefreshing();
			else
				reset();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 竖直方向移动超过 touchSlop 且到达对应的一端时开始拖动
	 */
	private void checkForDrag(MotionEvent event) {
		float y = event.getY();
		float dy = y - lastMotionY;
		float yDiff = Math.abs(dy);
		// With touchSlop 8, a move with dy 12 and dx 5 qualifies, while dy 12 with dx 15 counts as
		// horizontal and is ignored.
		if (yDiff <= touchSlop || yDiff <= Math.abs(event.getX() - lastMotionX))
			return;
		if (dy > 0 && mode.supportsPullDown() && isReadyForPullDown()) {
			currentMode = PullMode.PULL_DOWN_TO_REFRESH;
		} else if (dy < 0 && mode.supportsPullUp() && isReadyForPullUp()) {
			currentMode = PullMode.PULL_UP_TO_REFRESH;
		} else {
			return;
		}
		// The drag takes over from any running animation so that the scroll follows the finger.
		if (currentSmoothScrollRunnable != null)
			currentSmoothScrollRunnable.cancel();
		isBeingDragged = true;
		// Restarting initialMotionY here keeps the slop distance out of the pull amount.
		initialMotionY = y;
		lastMotionY = y;
	}

	/**
	 * 按手指移动距离的一半滚动布局, 并更新头部(或尾部)的标签和箭头
	 */
	private void pullEvent() {
		boolean pullUp = currentMode == PullMode.PULL_UP_TO_REFRESH;
		PullToRefreshHeader layout = pullUp ? footerLayout : headerLayout;
		float distance = initialMotionY - lastMotionY;
		// Pulling down makes distance at most 0 and the scroll negative, and pulling up makes it
		// positive. For example, a finger 250 px down gives -250 / 2 = scroll -125, and moving
		// back past the start clamps the scroll to 0.
		int newHeight = Math.round((pullUp ? Math.max(distance, 0) : Math.min(distance, 0)) / FRICTION);
		setHeaderScroll(newHeight);
		if (newHeight == 0)
			return;
		// Passes the fraction of a header height pulled so far; 30 px with a 60 px header gives
		// 0.5.
		layout.setArrowRotation(Math.abs(newHeight) / (float) headerHeight);
		// With a 60 px header, the release label appears at 61 px of scroll (122 px of finger
		// travel) and the pull label comes back at 60 or less.
		if (state == PULL_TO_REFRESH && Math.abs(newHeight) > headerHeight) {
			state = RELEASE_TO_REFRESH;
			layout.showReleaseLabel();
		} else if (state == RELEASE_TO_REFRESH && Math.abs(newHeight) <= headerHeight) {
			state = PULL_TO_REFRESH;
			layout.showPullLabel();
		}
	}

	/**
	 * 进入刷新状态: 露出头部(或尾部)并通知监听器; 监听器调用 onRefreshComplete 结束
	 */
	private void setRefreshing() {
		// The state is set before the listener runs, so a listener that calls onRefreshComplete
		// right away finds isRefreshing true and the layout resets.
		state = REFRESHING;
		if (currentMode == PullMode.PULL_UP_TO_REFRESH) {
			footerLayout.showRefreshing();
			// Scrolling exactly one header height keeps the footer fully in view while refreshing.
			smoothScrollTo(headerHeight);
			onRefreshListener.onPullUpRefresh();
		} else {
			headerLayout.showRefreshing();
			smoothScrollTo(-headerHeight);
			onRefreshListener.onPullDownRefresh();
		}
	}
}

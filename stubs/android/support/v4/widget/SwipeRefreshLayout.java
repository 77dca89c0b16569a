package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout (support-v4 19 and later, not served
 * here): a FrameLayout around one scrolling child. Pulling down by 64dp while the child is at its
 * top turns refreshing on and calls the listener; while refreshing, a spinner shows at the top
 * centre in the first colour of the scheme.
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private ProgressBar spinner;
	private int[] colors;
	private final int touchSlop;
	private final float triggerDistance;
	private float downY;
	private boolean dragging;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = 64 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (refreshing && spinner == null) {
			spinner = new ProgressBar(getContext());
			spinner.setIndeterminate(true);
			applyColors();
			// Added last, so it is drawn over the content.
			addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
		if (spinner != null) {
			spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		}
	}

	public void setColorSchemeResources(int... colorResIds) {
		colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = getResources().getColor(colorResIds[i]);
		}
		applyColors();
	}

	private void applyColors() {
		if (spinner != null && colors != null && colors.length > 0) {
			// Only the first colour is used; the library's spinner cycles through every colour of
			// the scheme.
			spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
		}
	}

	/**
	 * True when the content child can still scroll up, so the pull belongs to it.
	 */
	private boolean canChildScrollUp() {
		View child = getChildAt(0);
		return child != null && child != spinner && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		// Nothing follows the finger here; the library moves its indicator down during the pull.
		boolean pulled = ev.getActionMasked() == MotionEvent.ACTION_UP && dragging && ev.getY() - downY > triggerDistance;
		// the drag is tracked as in onInterceptTouchEvent
		onInterceptTouchEvent(ev);
		if (pulled) {
			setRefreshing(true);
			if (listener != null) {
				listener.onRefresh();
			}
		}
		return true;
	}
}

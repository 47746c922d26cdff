/*
 * Stand-in for AndBase's pull-to-refresh container com.ab.view.pullview.AbPullToRefreshView (the AndBase
 * library is not served by any registry), in the header/footer-layout form the app calls.
 * A vertical LinearLayout around a list: pulling down while the list is at its top reveals the header
 * (layout refresh_header); letting go once it is fully shown starts a refresh and tells the listener,
 * and onHeaderRefreshComplete() hides the header again.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbPullToRefreshView extends LinearLayout {

	/** Told when the user has pulled the header out and let go. */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private View headerView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdatedAt;
	private int headerHeight;
	private int headerState = STATE_PULL;

	private View footerView;
	private AbsListView listView;

	private final int touchSlop;
	private float downY;
	private boolean dragging;

	private OnHeaderRefreshListener headerRefreshListener;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
				break;
			}
		}
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(headerView, 0, lp);
		setHeaderState(STATE_PULL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	/** Shows or hides the footer bar (layout refresh_footer) under the list. */
	public void setShowFooter(boolean show) {
		if (show && footerView == null) {
			footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
			((TextView) footerView.findViewById(R.id.pull_to_load_text))
					.setText(R.string.pull_to_refresh_footer_pull_label);
			addView(footerView);
		}
		if (footerView != null) {
			footerView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Ends a refresh: hides the header and notes the time of this update in it. */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		headerUpdatedAt.setText(getResources().getString(R.string.pull_to_refresh_update_date)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		headerUpdatedAt.setVisibility(View.VISIBLE);
		setHeaderState(STATE_PULL);
	}

	/** True when the list shows its first row at the very top (or has no rows). */
	private boolean listAtTop() {
		if (listView == null || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headerState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && listAtTop()) {
				dragging = true;
				downY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE: {
			dragging = true;
			// Half of the finger's travel, so the header resists a little.
			int margin = (int) (-headerHeight + Math.max(0f, ev.getY() - downY) / 2f);
			setHeaderTopMargin(margin);
			setHeaderState(margin >= 0 ? STATE_RELEASE : STATE_PULL);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging && headerState == STATE_RELEASE) {
				setHeaderTopMargin(0);
				setHeaderState(STATE_REFRESHING);
				if (headerRefreshListener != null) {
					headerRefreshListener.onHeaderRefresh(this);
				}
			} else if (headerState != STATE_REFRESHING) {
				setHeaderTopMargin(-headerHeight);
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = topMargin;
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerState = state;
		switch (state) {
		case STATE_PULL:
			headerProgress.setVisibility(View.GONE);
			headerImage.setVisibility(View.VISIBLE);
			headerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			headerText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerImage.setVisibility(View.VISIBLE);
			headerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			headerText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			headerImage.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}
}

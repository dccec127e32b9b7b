package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrevan.view.R;

/**
 * A list that refreshes when pulled down past its header's height and loads more when its footer
 * is clicked, telling its IXListViewListener; stopRefresh/stopLoadMore end each.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The pull-down header; its visible height follows the finger. */
	public static class Header extends LinearLayout {
		final TextView hint;
		final ProgressBar progress;

		Header(Context context) {
			super(context);
			setGravity(android.view.Gravity.CENTER);
			progress = new ProgressBar(context);
			progress.setVisibility(View.GONE);
			hint = new TextView(context);
			hint.setText(R.string.xlistview_header_hint_normal);
			addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setVisiableHeight(0);
		}

		public void setVisiableHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp == null) lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			lp.height = Math.max(0, height);
			setLayoutParams(lp);
		}

		public int getVisiableHeight() {
			return getLayoutParams() == null ? 0 : getLayoutParams().height;
		}
	}

	/** The load-more footer: 0 normal, 1 ready, 2 loading. */
	public static class Footer extends LinearLayout {
		final TextView hint;

		Footer(Context context) {
			super(context);
			setGravity(android.view.Gravity.CENTER);
			hint = new TextView(context);
			addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setState(0);
		}

		public void setState(int state) {
			hint.setText(state == 1 ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}
	}

	private final Header mHeaderView;
	private final Footer mFooterView;
	private IXListViewListener listener;
	private float lastY = -1;
	private boolean refreshing, loading;
	private final int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new Header(context);
		mFooterView = new Footer(context);
		addHeaderView(mHeaderView);
		addFooterView(mFooterView);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loading || listener == null) return;
				loading = true;
				mFooterView.setState(2);
				listener.onLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public Header getmHeaderView() {
		return mHeaderView;
	}

	public Footer getmFooterView() {
		return mFooterView;
	}

	public TextView getXlistview_header_hint_textview() {
		return mHeaderView.hint;
	}

	public ProgressBar getProgressBar() {
		return mHeaderView.progress;
	}

	public TextView getFooterTextContent() {
		return mFooterView.hint;
	}

	public void stopRefresh() {
		refreshing = false;
		mHeaderView.progress.setVisibility(View.GONE);
		mHeaderView.hint.setText(R.string.xlistview_header_hint_normal);
		mHeaderView.setVisiableHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		mFooterView.setState(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) lastY = ev.getRawY();
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || mHeaderView.getVisiableHeight() > 0)) {
					mHeaderView.setVisiableHeight(mHeaderView.getVisiableHeight() + (int) (dy / 2));
					mHeaderView.hint.setText(mHeaderView.getVisiableHeight() > refreshHeight
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
					return true;
				}
				break;
			default:
				if (!refreshing && mHeaderView.getVisiableHeight() > refreshHeight && listener != null) {
					refreshing = true;
					mHeaderView.progress.setVisibility(View.VISIBLE);
					mHeaderView.hint.setText(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				} else if (!refreshing) {
					mHeaderView.setVisiableHeight(0);
				}
				lastY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}

// Working replacement for the pull-to-refresh library's list: a ListView whose pull header is its
// first (not selectable) header row, so the list's adapter is wrapped in a HeaderViewListAdapter.
// A scroll listener set on this view and one set on the ListView both hear the list's scrolling,
// the ListView's first.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	// Not initialised in its declaration: the list is built, and may be given listeners, before
	// this class's field initialisers would run.
	private AbsListView.OnScrollListener onScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected ListView createRefreshableView(Context context, View header) {
		ListView listView = new RefreshableListView(context);
		// Added before any adapter is set.
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		if (listView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	/**
	 * Keeps the listener set on it and passes each scroll event to that one, then to the one set on
	 * the pull-to-refresh view.
	 */
	private class RefreshableListView extends ListView {
		private AbsListView.OnScrollListener listScrollListener;

		RefreshableListView(Context context) {
			super(context);
			super.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (listScrollListener != null) {
						listScrollListener.onScrollStateChanged(view, scrollState);
					}
					if (onScrollListener != null) {
						onScrollListener.onScrollStateChanged(view, scrollState);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (listScrollListener != null) {
						listScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					if (onScrollListener != null) {
						onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener listener) {
			listScrollListener = listener;
		}
	}
}

// Working replacement for the undergarment side drawer: it wraps the activity's content (or its
// whole window) and keeps the inflated drawer layout beside it. Open, the drawer shows at the left
// and the content slides right, leaving a strip of it in view; closed, the drawer is gone.
package com.github.belretro.android.libs.undergarment.widgets;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerGarment extends FrameLayout {

	public interface IDrawerCallbacks {
		void onDrawerOpened();

		void onDrawerClosed();
	}

	// setSlideTarget values: 0 slides the content views the activity set, 1 its whole window
	// content root.
	private static final int SLIDE_TARGET_WINDOW = 1;
	// Width of the content strip that stays in view beside the open drawer.
	private static final int CONTENT_VISIBLE_DP = 56;

	private final Activity activity;
	private final View drawerView;
	private final FrameLayout contentHolder;
	private final int contentVisible;

	private int slideTarget = 0;
	private boolean drawerEnabled = true;
	private boolean drawerOpened = false;
	private IDrawerCallbacks drawerCallbacks = null;

	public DrawerGarment(Activity activity, int drawerLayout) {
		super(activity);
		this.activity = activity;

		contentVisible = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONTENT_VISIBLE_DP,
				getResources().getDisplayMetrics());

		drawerView = LayoutInflater.from(activity).inflate(drawerLayout, this, false);
		FrameLayout.LayoutParams drawerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		drawerParams.rightMargin = contentVisible;
		drawerView.setVisibility(View.GONE);
		addView(drawerView, drawerParams);

		// Added after the drawer, so the content lies above it and covers it while closed.
		contentHolder = new FrameLayout(activity);
		addView(contentHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSlideTarget(int slideTarget) {
		this.slideTarget = slideTarget;
	}

	/**
	 * Moves the slide target into this view and puts this view where the target was. Call it after
	 * setContentView; the drawer's views are found through the activity from then on.
	 */
	public void reconfigureViewHierarchy() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

		if (slideTarget == SLIDE_TARGET_WINDOW) {
			// The decor's child that holds the content frame moves as a whole.
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View root = content;
			while (root.getParent() != decor) {
				root = (View) root.getParent();
			}
			int index = decor.indexOfChild(root);
			ViewGroup.LayoutParams params = root.getLayoutParams();
			decor.removeView(root);
			contentHolder.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			decor.addView(this, index, params);
		} else {
			// The content frame's children move, each with its own layout params.
			while (content.getChildCount() > 0) {
				View child = content.getChildAt(0);
				content.removeViewAt(0);
				contentHolder.addView(child);
			}
			content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * While disabled, openDrawer does nothing.
	 */
	public void setDrawerEnabled(boolean drawerEnabled) {
		this.drawerEnabled = drawerEnabled;
	}

	public void setDrawerCallbacks(IDrawerCallbacks drawerCallbacks) {
		this.drawerCallbacks = drawerCallbacks;
	}

	/**
	 * Opens at once, with no scrolling animation and no touch dragging, both of which the
	 * undergarment library has; the drawer just becomes visible and the content jumps aside.
	 */
	public void openDrawer() {
		if (!drawerEnabled || drawerOpened) {
			return;
		}
		drawerOpened = true;
		drawerView.setVisibility(View.VISIBLE);
		slideContent();
		if (drawerCallbacks != null) {
			drawerCallbacks.onDrawerOpened();
		}
	}

	public void closeDrawer() {
		if (!drawerOpened) {
			return;
		}
		drawerOpened = false;
		drawerView.setVisibility(View.GONE);
		slideContent();
		if (drawerCallbacks != null) {
			drawerCallbacks.onDrawerClosed();
		}
	}

	public void toggleDrawer() {
		if (drawerOpened) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The slide depends on this view's width, known only once laid out.
		slideContent();
	}

	private void slideContent() {
		contentHolder.setTranslationX(drawerOpened ? Math.max(0, getWidth() - contentVisible) : 0);
	}
}

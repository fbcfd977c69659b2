/*
 * Builds a horizontally scrolling row of text tabs, one for each page of a ViewPager's adapter,
 * and keeps that row in step with the pager. setViewPager clears the row, registers an
 * InternalPageListener on the pager and fills the row from the adapter's page titles. Clicking a
 * tab sets the pager's current item; the pager's onPageSelected then marks that tab and scrolls it
 * into view. The listener passed to setOnPageChangeListener receives each pager event after the
 * strip has handled it. TabStrip draws dividers and the underline only once a TabColorizer is set.
 */
package com.PriviRel.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip with one tab per ViewPager page. It follows the pager, moves the pager when
 * a tab is clicked, and passes the pager's page events on to the listener given to
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives colours by position: TabStrip asks for a divider colour for each tab after the first,
	 * and an indicator colour for the selected tab.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Read on every event, so it can be set before or after setViewPager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the scroll view's width when the tabs together are narrower than
		// it.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		tabStrip.colorizer = colorizer;
		tabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		tabStrip.removeAllViews();
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(new InternalPageListener());
			// The adapter is read once, here, so the tab count matches the page count at this
			// moment.
			populateTabStrip();
		}
	}

	/** Sizes the tab text to the screen width: smaller on narrow screens. */
	public void setTextViewSize(Context context) {
		// Screens narrower than 360dp get 12sp text and others get 14sp; for example, a 320dp-wide
		// screen gets 12.
		float size = context.getResources().getConfiguration().screenWidthDp < 360 ? 12 : 14;
		// Each child is cast to TextView, so the strip may only hold tabs built by
		// populateTabStrip.
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			((TextView) tabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			// With no adapter the strip stays empty.
			return;
		}
		int padding = dp(12);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setAllCaps(true);
			tab.setTextColor(Color.WHITE);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			// Copied into a final local so that each click listener keeps its own index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		setTextViewSize(getContext());
		// Marks the tab of the page the pager already shows, since no selection event has come for
		// that page.
		tabStrip.select(viewPager.getCurrentItem());
	}

	private int dp(int value) {
		// Scales by display density and truncates: 12dp at density 1.5 gives 18 pixels.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private void scrollToTab(int position) {
		View tab = tabStrip.getChildAt(position);
		if (tab != null) {
			// Leaves 48dp before the selected tab. For the first tab the target x is negative, and
			// smoothScrollTo clamps it to 0.
			smoothScrollTo(tab.getLeft() - dp(48), 0);
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.select(position);
			scrollToTab(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The row of tabs; draws the selected tab's indicator and the dividers between tabs. */
	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private TabColorizer colorizer;
		/**
		 * Index of the tab that gets the underline; only select changes it.
		 */
		private int selected;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns drawing on so the indicator and
			// dividers get painted.
			setWillNotDraw(false);
		}

		void select(int position) {
			selected = position;
			for (int i = 0; i < getChildCount(); i++) {
				TextView tab = (TextView) getChildAt(i);
				tab.setSelected(i == position);
				tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (colorizer == null) {
				return;
			}
			int height = getHeight();
			for (int i = 0; i < getChildCount(); i++) {
				View tab = getChildAt(i);
				if (i > 0) {
					paint.setColor(colorizer.getDividerColor(i));
					// A one-pixel line on each tab's left edge spanning the middle half of the
					// height: at a height of 48 it runs from 12 to 36.
					canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + 1, height * 3 / 4, paint);
				}
				if (i == selected) {
					paint.setColor(colorizer.getIndicatorColor(i));
					// A 3dp bar along the bottom edge of the selected tab.
					canvas.drawRect(tab.getLeft(), height - dp(3), tab.getRight(), height, paint);
				}
			}
		}
	}
}

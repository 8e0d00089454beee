/*
 * Guide screen paging vertically: a VerticalViewPager feeds a vertical drag to ViewPager as a
 * horizontal one and draws each page moved up or down, while a FragmentPagerAdapter makes one
 * GuideFragment per image. The fragment is told whether it is the first or last page.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.com.pelrovio.projectk.act.R;

/**
 * 竖向引导页: the guide pages (GuideFragment over guide_ctcc_1 to 6) turned by swiping up; the last
 * page's start button leaves for the home screen or the sign-in.
 */
public class GuideVerticalActivity extends FragmentActivity {
	/**
	 * Must equal the length of pages in onCreate, or getItem reads past the array.
	 */
	private static final int PAGE_SIZE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VerticalViewPager pager = new VerticalViewPager(this);
		// FragmentPagerAdapter needs a pager with an id to attach and find its fragments, so the
		// id has to be set before the adapter.
		pager.setId(R.id.guide_viewPage);
		setContentView(pager);
		final int[] pages = { R.drawable.guide_ctcc_1, R.drawable.guide_ctcc_2, R.drawable.guide_ctcc_3,
				R.drawable.guide_ctcc_4, R.drawable.guide_ctcc_5, R.drawable.guide_ctcc_6 };
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The two flags mark the first page (position 0) and the last (position 5).
				return GuideFragment.newInstance(pages[position], position == 0, position == PAGE_SIZE - 1);
			}

			@Override
			public int getCount() {
				return PAGE_SIZE;
			}
		});
	}

	/**
	 * A ViewPager turned on its side: pages slide in from below, and a vertical drag is handed to the
	 * pager as a horizontal one.
	 */
	static class VerticalViewPager extends ViewPager {
		public VerticalViewPager(Context context) {
			super(context);
			// Turns off the edge glow, which would be drawn for the horizontal edges of the pager.
			setOverScrollMode(OVER_SCROLL_NEVER);
			setPageTransformer(true, new ViewPager.PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					// The X shift undoes the normal sideways slide, and the Y shift moves the page
					// instead: at position -1 the page sits one full height above the view, at +1
					// one height below.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(position * page.getHeight());
				}
			});
		}

		private MotionEvent swapXY(MotionEvent ev) {
			// Maps Y into the X range in proportion and the reverse; on a 1080x1920 view, a touch
			// at y 960 becomes x 540, so an upward drag looks to ViewPager like a leftward one
			// that turns to the next page.
			float x = ev.getY() / getHeight() * getWidth();
			float y = ev.getX() / getWidth() * getHeight();
			ev.setLocation(x, y);
			return ev;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
			// Swaps back after interception, so children that receive this same event see its true
			// coordinates.
			swapXY(ev);
			return intercepted;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Not swapped back: the event ends with the pager here.
			return super.onTouchEvent(swapXY(ev));
		}
	}
}

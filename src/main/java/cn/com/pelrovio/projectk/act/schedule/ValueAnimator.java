/*
 * Provides height animations that open and close a view inside a list, plus a rotation for an
 * indicator, all lasting the same time. Expanding measures the view's natural height first,
 * animates the layout height from 0 up to it, and scrolls the list each frame. Collapsing runs the
 * reverse and hides the view at the end. Both restore WRAP_CONTENT when they finish, so the view
 * sizes itself normally afterwards.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;

/**
 * Value animator of the schedule screens: the framework's android.animation.ValueAnimator, with
 * a helper that opens and closes a view by animating its height.
 */
public class ValueAnimator extends android.animation.ValueAnimator {

	public static class ExpandCollapsHelper {

		/**
		 * This one duration is shared by all three animations, so expand, collapse and the
		 * indicator turn finish together.
		 */
		private static final long DURATION = 300;

		/**
		 * Shows a GONE view and grows it from 0 to its measured height; the list scrolls along so
		 * that the opened part stays in sight.
		 */
		public static void expandAnimate(final View view, final AbsListView listView) {
			View parent = (View) view.getParent();
			// Measuring at most the parent's width lets wrapping text take its real height.
			// Without a parent, the width is left unconstrained.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(
					parent != null ? parent.getMeasuredWidth() : 0,
					parent != null ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
			// A GONE view has no valid measured height, so it is measured here with an unlimited
			// height to get its full natural height.
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int height = view.getMeasuredHeight();
			// Height 0 is set before VISIBLE so the view does not show at full size for one frame.
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
			android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(0, height);
			animator.setDuration(DURATION);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				// Holds the previous frame's height, so each scroll step never exceeds that
				// frame's growth.
				int last = 0;

				@Override
				public void onAnimationUpdate(android.animation.ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					view.getLayoutParams().height = value;
					view.requestLayout();
					if (listView != null) {
						// 展开部分超出列表底部时跟着滚动
						int[] viewPos = new int[2];
						int[] listPos = new int[2];
						view.getLocationInWindow(viewPos);
						listView.getLocationInWindow(listPos);
						// This is how far the view's bottom lies below the list's bottom. For
						// example, view top 1000, value 150 and list bottom 1100 give 50. If last
						// was 120, the list scrolls min(50, 30) = 30.
						int overflow = viewPos[1] + value - (listPos[1] + listView.getHeight());
						if (overflow > 0) {
							listView.smoothScrollBy(Math.min(overflow, value - last), 0);
						}
					}
					last = value;
				}
			});
			animator.addListener(new android.animation.AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					// Switching back to WRAP_CONTENT lets later content changes resize the view
					// instead of keeping it at the animated pixel height.
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					view.requestLayout();
				}
			});
			animator.start();
		}

		/**
		 * Shrinks a view from its height to 0, then makes it GONE.
		 */
		public static void collapsAnimate(final View view) {
			// The animation starts from the current height, so a collapse begun during an
			// expansion shrinks from where the view is.
			android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(view.getHeight(), 0);
			animator.setDuration(DURATION);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(android.animation.ValueAnimator animation) {
					view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					view.requestLayout();
				}
			});
			animator.addListener(new android.animation.AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					view.setVisibility(View.GONE);
					// The height is reset after hiding, so a later plain setVisibility(VISIBLE)
					// shows the view at its natural size instead of 0.
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			});
			animator.start();
		}

		/**
		 * Rotation about the view's centre from fromDegrees to toDegrees that stays at its end.
		 */
		public static RotateAnimation createRotateAnimition(float fromDegrees, float toDegrees) {
			RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(DURATION);
			// The view stays at toDegrees after the end. Turning it back needs a second animation
			// from toDegrees to fromDegrees.
			animation.setFillAfter(true);
			return animation;
		}
	}
}

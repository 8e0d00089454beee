/*
 * Wraps a framework ObjectAnimator so schedule code can build, time, start and reverse a property
 * animation through one small type. Every call is handed straight on to the held animator.
 */
package cn.com.pelrovio.projectk.act.schedule;

/**
 * Property animator of the schedule screens; hands the work on to the framework's
 * android.animation.ObjectAnimator (which is final, so it is held, not extended).
 */
public class ObjectAnimator {

	private final android.animation.ObjectAnimator mAnimator;

	private ObjectAnimator(android.animation.ObjectAnimator animator) {
		mAnimator = animator;
	}

	/**
	 * Animates the float property propertyName of target (e.g. "rotation" of a View) through values.
	 */
	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	public ObjectAnimator setDuration(long duration) {
		mAnimator.setDuration(duration);
		// Returning this lets calls chain, as in ofFloat(v, "rotation", 0,
		// 180).setDuration(300).start().
		return this;
	}

	public void start() {
		mAnimator.start();
	}

	/**
	 * Plays the animation backwards, from where it is now to its start.
	 */
	public void reverse() {
		mAnimator.reverse();
	}
}

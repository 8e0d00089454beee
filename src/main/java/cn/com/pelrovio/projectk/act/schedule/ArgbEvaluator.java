package cn.com.pelrovio.projectk.act.schedule;

/**
 * Interpolates each ARGB channel on its own. For example, going from 0xFF000000 to 0xFFFFFFFF at
 * 0.5 gives 0xFF7F7F7F.
 */
public class ArgbEvaluator implements TypeEvaluator {
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt = (Integer) startValue;
		// The alpha is masked so that it does not sign-extend and interpolates like the other
		// channels.
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB =  startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB =  endInt & 0xff;

		return (startA + (int)(fraction * (endA - startA))) << 24 |
		   (startR + (int)(fraction * (endR - startR))) << 16 |
		   (startG + (int)(fraction * (endG - startG))) << 8 |
		   (startB + (int)(fraction * (endB - startB)));
	}
}

/*
 * Linearly interpolates two numbers as floats: fraction 0.5 between 2 and 6 gives 4.
 */
package cn.com.pelrovio.projectk.act.schedule;

public class FloatEvaluator implements TypeEvaluator<Number> {
	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float sFloat = startValue.floatValue();
		return (sFloat + fraction * (endValue.floatValue() - sFloat));
	}
}

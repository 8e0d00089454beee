/*
 * Maps a float fraction and start and end values of T to a T.
 */
package cn.com.pelrovio.projectk.act.schedule;

public interface TypeEvaluator<T> {

	public T evaluate(float fraction, T startValue, T endValue);
}

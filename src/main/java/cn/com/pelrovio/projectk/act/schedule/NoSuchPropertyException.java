/*
 * Unchecked exception that only passes a message to RuntimeException.
 */
package cn.com.pelrovio.projectk.act.schedule;

public class NoSuchPropertyException extends RuntimeException {
	public NoSuchPropertyException(String msg) {
		super(msg);
	}
}

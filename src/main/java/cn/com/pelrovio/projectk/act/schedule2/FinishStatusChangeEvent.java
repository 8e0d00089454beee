/*
 * Immutable message carrying an event id and whether that event is now marked finished.
 */
package cn.com.pelrovio.projectk.act.schedule2;

public class FinishStatusChangeEvent {

	public final int eventId;
	public final boolean finishStatus;
	
	public FinishStatusChangeEvent(final int eventId, final boolean finishStatus) {
		this.eventId = eventId;
		this.finishStatus = finishStatus;
	}
	
}

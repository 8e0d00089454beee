/*
 * Value object pairing a work order's ticket id with its new active status code.
 */
package cn.com.pelrovio.projectk.act.legwork;

public class WorkOrderActiveChangeEvent {
    public int ticketId;
    public int activeId;

    public WorkOrderActiveChangeEvent(int ticketId, int activeId) {
        this.ticketId = ticketId;
        this.activeId = activeId;
    }
}

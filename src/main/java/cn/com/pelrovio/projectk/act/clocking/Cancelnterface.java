/*
 * Single-method callback, cancel(int), whose argument meaning is left to implementers.
 */
package cn.com.pelrovio.projectk.act.clocking;

public interface Cancelnterface {
    void cancel(final int i);
}

/*
 * Holds the one Otto Bus for the whole app, so no caller builds its own.
 */
package cn.com.pelrovio.projectk.act.legwork;

import com.squareup.otto.Bus;

/**
 * 全应用共用的一条 otto 事件总线（主线程）
 */
public final class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}

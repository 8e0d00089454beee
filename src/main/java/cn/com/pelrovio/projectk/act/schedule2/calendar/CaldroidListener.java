package cn.com.pelrovio.projectk.act.schedule2.calendar;

/**
 * 日程日历的回调：与 pubv.clender.CaldroidListener 相同。
 */
public abstract class CaldroidListener extends cn.com.pelrovio.projectk.pubv.clender.CaldroidListener {
}

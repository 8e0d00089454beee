package cn.com.pelrovio.projectk.act.schedule2.calendar;

/**
 * 日程用的日期换算：与 pubv.clender.CalendarHelper 相同。
 */
public class CalendarHelper extends cn.com.pelrovio.projectk.pubv.clender.CalendarHelper {
}

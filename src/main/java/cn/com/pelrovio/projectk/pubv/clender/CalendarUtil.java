/*
 * Wraps one CaldroidFragment so callers can put a month calendar into a parent fragment, move it
 * to a date, and set or clear date backgrounds and a click listener. showCalendar first fills the
 * fragment's arguments through setArgment, then places it in the given container with a
 * child-fragment transaction. The other methods act on that same held instance, so they change
 * whatever calendar was shown. Several methods create a new fragment if the public field has been
 * set to null.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * @Description待办 日程   时间组件
 * @Class CalendarUtil.java
 */
public class CalendarUtil {

    /**
     * Public and created eagerly, so the instance that showCalendar shows is the one every other
     * method changes.
     */
    public CaldroidFragment caldroidFragment =
            new CaldroidFragment();
    /**
     * 显示时间组件
     *
     * @param fragment
     * @param fragmentId
     */
    public void showCalendar(Fragment fragment, int fragmentId,
                             DateTime initDateTime) {

        // Arguments are set before the transaction so they are in place when the fragment is
        // created; a null initDateTime falls back to the current month.
        setArgment(caldroidFragment, initDateTime);
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment was in the container; commit only schedules the
        // change, so it is not applied immediately.
        fragmentTransaction.replace(fragmentId, caldroidFragment);
        fragmentTransaction.commit();
    }

    public void moveToDateTime(DateTime nextDateTime) {
        caldroidFragment.moveToDateTime(nextDateTime);
        // A redraw is requested after the move here; moveToDate below makes no such call.
        caldroidFragment.notifyDataChange();
    }

    public void moveToDate(Date nextDate) {

        caldroidFragment.moveToDate(nextDate);
    }

    /**
     * 设置背景  最好传new HashMap<>
     *
     * @param dateMap
     */
    public void setBackgroundResourceForDates(HashMap<Date, Integer> dateMap) {
        if (caldroidFragment == null) {
            caldroidFragment = new CaldroidFragment();
        }
        // A null map is ignored rather than passed on, so the existing backgrounds stay.
        if(dateMap!=null){

            caldroidFragment.setBackgroundResourceForDates(dateMap);

            caldroidFragment.notifyDataChange();
        }

    }

    /**
     * 删除背景
     *
     */
    public synchronized void clearBackgroundDates() {
        if(caldroidFragment!=null){
            // Empties the fragment's own map in place; unlike the setter above, no
            // notifyDataChange follows.
            caldroidFragment.getBackgroundForDateTimeMap().clear();
        }
    }

    /**
     * 删除单击的背景
     *
     */
    public synchronized void clearClickBackground() {
        if(caldroidFragment!=null){
            caldroidFragment.clearclickBackground();
        }
    }

    /**
     * 设置点击监听
     *
     * @param caldroidListener
     */
    public void setOnClickListener(CaldroidListener caldroidListener) {
        if (caldroidFragment == null) {
            caldroidFragment = new CaldroidFragment();
        }
        caldroidFragment.setCaldroidListener(caldroidListener);
    }

    /**
     *设置时间组件显示
     * @param caldroidFragment
     * @param initDateTime
     */
    public void setArgment(CaldroidFragment caldroidFragment, DateTime initDateTime) {
        int month = 0;
        int year = 0;
        Calendar cal = Calendar.getInstance();

        // Setup arguments
        Bundle args = new Bundle();
        if (initDateTime != null) {
            year = initDateTime.getYear();
            month = initDateTime.getMonth();
            args.putInt("month", month);
            args.putInt("year", year);
        } else {
            // Calendar.MONTH is zero-based while DateTime months run 1 to 12, so the +1 keeps both
            // branches in the same range: January gives 0 + 1 = 1, the same as a January DateTime.
            month = cal.get(Calendar.MONTH) + 1;
            year = cal.get(Calendar.YEAR);
            args.putInt("month", month);
            args.putInt("year", year);
        }
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(args);
    }

}

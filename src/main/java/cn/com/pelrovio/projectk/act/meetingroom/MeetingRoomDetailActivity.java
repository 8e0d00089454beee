/*
 * Shows a WeekView calendar whose events come from onMonthChange, which WeekView calls with a year
 * and month once initListener has registered this activity. For each request the same hard-coded
 * set of eight events is rebuilt, with times placed relative to today's date and moved into the
 * requested month. Clicking or long-pressing an event only shows a toast with its name.
 * getEventTitle names each event after its start time and date.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.graphics.RectF;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;

import com.alamkanak.view.WeekView;
import com.alamkanak.view.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingRoomDetailActivity extends LegWorkBaseActivity implements
        WeekView.EventClickListener, WeekView.MonthChangeListener,
        WeekView.EventLongPressListener {

    private WeekView mWeekView;
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private int mWeekViewType = TYPE_DAY_VIEW;


    @Override
    protected void initView() {
        mWeekView = (WeekView) getView(R.id.weekView);
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // This activity is registered as the click, month-change and long-press listener, so
        // WeekView calls the callbacks below.
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected void setActionBarTitle(TextView headView) {

    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back_xml;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return 0;
    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_room_detail;
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        Toast.makeText(this, "Long pressed event: " + event.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Toast.makeText(this, "Clicked " + event.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // Logs the year and month WeekView asks for.
        Log.i("zj", "newYear=" + newYear + " ,newMonth=" + newMonth);

        // Each event starts from Calendar.getInstance(), so any field not set (day of month,
        // seconds, milliseconds) comes from the current moment. newMonth is treated as 1-based and
        // lowered by one for Calendar's 0-based MONTH. Because Calendar is lenient, a day kept
        // from today that the target month lacks rolls over, e.g. the 31st in a 30-day month
        // becomes the 1st of the next month.
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime = (Calendar) startTime.clone();
        // Adding one hour gives 03:00 to 04:00; MONTH is set again afterwards so the end stays in
        // the requested month.
        endTime.add(Calendar.HOUR, 1);
        endTime.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event = new WeekViewEvent(1, getEventTitle(startTime), startTime, endTime);
        event.setColor(getResources().getColor(R.color.event_color_01));
        events.add(event);

        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 30);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime1 = (Calendar) startTime.clone();
        // 03:30 to 04:30, overlapping the first event.
        endTime1.set(Calendar.HOUR_OF_DAY, 4);
        endTime1.set(Calendar.MINUTE, 30);
        endTime1.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event1 = new WeekViewEvent(10, getEventTitle(startTime), startTime, endTime1);
        event1.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event1);


        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 4);
        startTime.set(Calendar.MINUTE, 20);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime2 = (Calendar) startTime.clone();
        // 04:20 to 05:00, overlapping the previous event.
        endTime2.set(Calendar.HOUR_OF_DAY, 5);
        endTime2.set(Calendar.MINUTE, 0);

        WeekViewEvent event2 = new WeekViewEvent(10, getEventTitle(startTime), startTime, endTime2);
        event2.setColor(getResources().getColor(R.color.event_color_03));
        events.add(event2);


        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 5);
        startTime.set(Calendar.MINUTE, 30);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime3 = (Calendar) startTime.clone();
        // 05:30 plus two hours ends at 07:30.
        endTime3.add(Calendar.HOUR_OF_DAY, 2);
        endTime3.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event3 = new WeekViewEvent(2, getEventTitle(startTime), startTime, endTime3);
        event3.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event3);

        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 5);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        // Moves the start to the day after today's date within the requested month, 05:00 to
        // 08:00; on the month's last day the lenient add carries into the following month.
        startTime.add(Calendar.DATE, 1);
        Calendar endTime4 = (Calendar) startTime.clone();
        endTime4.add(Calendar.HOUR_OF_DAY, 3);
        endTime4.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event4 = new WeekViewEvent(3, getEventTitle(startTime), startTime, endTime4);
        event4.setColor(getResources().getColor(R.color.event_color_03));
        events.add(event4);

        startTime = Calendar.getInstance();
        // Fixed on the 15th, 03:00 to 06:00.
        startTime.set(Calendar.DAY_OF_MONTH, 15);
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime5 = (Calendar) startTime.clone();
        endTime5.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event5 = new WeekViewEvent(4, getEventTitle(startTime), startTime, endTime5);
        event5.setColor(getResources().getColor(R.color.event_color_04));
        events.add(event5);

        startTime = Calendar.getInstance();
        // Fixed on the 1st, 03:00 to 06:00.
        startTime.set(Calendar.DAY_OF_MONTH, 1);
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime6 = (Calendar) startTime.clone();
        endTime6.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event6 = new WeekViewEvent(5, getEventTitle(startTime), startTime, endTime6);
        event6.setColor(getResources().getColor(R.color.event_color_01));
        events.add(event6);

        startTime = Calendar.getInstance();
        // getActualMaximum is taken from the current month before MONTH and YEAR change, e.g. 31
        // from a 31-day month. Applied to a 30-day requested month, that rolls this 15:00 to 18:00
        // event to the next month's 1st.
        startTime.set(Calendar.DAY_OF_MONTH, startTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        startTime.set(Calendar.HOUR_OF_DAY, 15);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        Calendar endTime7 = (Calendar) startTime.clone();
        endTime7.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event7 = new WeekViewEvent(5, getEventTitle(startTime), startTime, endTime7);
        event7.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event7);

        return events;
    }

    /**
     * Formats start time and date as "Event of HH:MM M/D", adding 1 to the 0-based month, e.g.
     * 03:00 on day 15 of MONTH 5 gives "Event of 03:00 6/15".
     */
    private String getEventTitle(Calendar time) {
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }
}

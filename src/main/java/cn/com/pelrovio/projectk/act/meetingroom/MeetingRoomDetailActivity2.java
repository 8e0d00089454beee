/*
 * Hosts a day-view fragment that shows meeting-room schedules and passes calendar and event-bus
 * signals on to it. onCreate reads the room id, name, room list and a scroll time from the
 * launching Intent, registers with the shared CalendarController and the Otto bus, and puts a new
 * DayFragment2 in the content area. handleEvent, go and refreshData then drive that fragment
 * through its public fields and methods, so mDayFrag must hold a DayFragment2 for their casts to
 * succeed. onDestroy undoes the bus registration made in onCreate.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.CalendarController;
import cn.com.pelrovio.projectk.act.schedule.DayFragment2;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.google.common.collect.Lists;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MeetingRoomDetailActivity2 extends FragmentActivity implements CalendarController.EventHandler {

    /**
     * Static, so every instance of this activity shares one value that outlives any single
     * instance; handleEvent sets it back to true.
     */
    public static boolean ISADD = true;

    private CalendarController mController;
    public String meeting_room_id;
    public String meeting_name;
    public List<MeetingRoom> mRooms = Lists.newArrayList();
    public List<MeetingDetail> mMeetingDetails = Lists.newArrayList();

    /**
     * 滑动列表的碎片
     */
    public Fragment mDayFrag;
    public long mScrollToDateMillis;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.schedule_content_replace);
        mController = CalendarController.getInstance(this);
        mController.registerEventHandler(R.id.cal_frame, this);
        mController.registerFirstEventHandler(0, this);
        // Registering with the bus lets refreshData receive posted events; onDestroy unregisters
        // it.
        BusProvider.getInstance().register(this);
        meeting_room_id = getIntent().getStringExtra("meeting_room_id");
        meeting_name = getIntent().getStringExtra("meeting_room");
        mRooms = (List<MeetingRoom>) getIntent().getSerializableExtra("rooms");
        // Defaults to 0 when the Intent carries no scroll_to_millis extra.
        mScrollToDateMillis = getIntent().getLongExtra("scroll_to_millis", 0l);


        // 重置碎片对象,保证每次创建activity都重新创建碎片对象
        mDayFrag = new DayFragment2(System.currentTimeMillis(), 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_content, mDayFrag).commit();
    }


    @Override
    public long getSupportedEventTypes() {
        return 1058L;
    }


    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == 32L) {
            // 监听发起会议后的点击事件
            if (!ISADD) {
                ISADD = true;
            }
        } else if (event.eventType == 2L) {
        } else if (event.eventType == 99L) {
            //修改时间
            long go_to_date_millis = mController.getTime();
            // The target day comes from the controller's current time. It is turned into a Time so
            // the fragment's selected day and its year-month-day date label can be updated before
            // the week view is rebuilt.
            Time goToTime = new Time();
            goToTime.set(go_to_date_millis);
            if (mDayFrag != null) {
                /**
                 * 滑动去日期事件
                 */
                ((DayFragment2) mDayFrag).mSelectedDay = goToTime;
                ((DayFragment2) mDayFrag).mTxtSelectDate.setText(goToTime.format("%Y-%m-%d"));
                ((DayFragment2) mDayFrag).initWeekView();
                // Loading starts only when no progress dialog is already showing, so repeated date
                // changes during a load do not start overlapping requests.
                if (!ProgressDialogUtils.isShowing()) {
                    ProgressDialogUtils.showProgress(getString(R.string.loading), false, this);
                    ((DayFragment2) mDayFrag).loadData();
                }
            }
        } else if (event.eventType == 999L) {
            ((DayFragment2) mDayFrag).resumeDoEvent();
        }
    }

    @Override
    public void eventsChanged() {

    }

    /**
     * Moves the fragment back to the current moment: sets now as the selected day, rebuilds the
     * week view, then passes that time to goToZJ. Does nothing while mDayFrag is still null.
     */
    public void go() {
        if (mDayFrag != null) {
            Time goTime = new Time();
            goTime.set(System.currentTimeMillis());
            ((DayFragment2) mDayFrag).mSelectedDay = goTime;
            ((DayFragment2) mDayFrag).initWeekView();
            ((DayFragment2) mDayFrag).goToZJ(goTime, false, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The parameter type is Object, and Otto delivers by type hierarchy, so any event posted to
     * the bus lands here. Each one reloads the fragment unless a progress dialog is already
     * showing.
     */
    @Subscribe
    public void refreshData(Object obj) {
        if (!ProgressDialogUtils.isShowing()) {
            ProgressDialogUtils.showProgress(getString(R.string.loading), false, this);
            ((DayFragment2) mDayFrag).loadData();
        }
    }
}

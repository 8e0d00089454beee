/*
 * Hosts the calendar screen in the cal_frame container and acts as a CalendarController event
 * handler. The screen starts with a MonthByWeekFragment at the current time. handleEvent swaps the
 * container to a DayFragment for one event type. For another type it only records the event, sets
 * flags and logs the event's query and time range.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.com.pelrovio.projectk.act.R;

/**
 * @Title: MainActivity.java
 * @Description: 日程
 */
public class MainActivity extends FragmentActivity implements CalendarController.EventHandler
{
	//CalendarController的一个实例
	private CalendarController mController;
	//是否为日视图
	private boolean dayView;
	private long time;
	private CalendarController.EventInfo event;
	private long eventID;
	boolean eventView;
	
	Fragment monthFrag,dayFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The controller is fetched before the layout is set, using this activity as the context.
		mController=CalendarController.getInstance(this);
		setContentView(R.layout.cal_layout);
		//使用Support包中的FragmentActivity，通过FragmentManager对Fragment进行管理
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		//初始的界面为月视图
		monthFrag=new MonthByWeekFragment(System.currentTimeMillis(), false);
		// replace rather than add, so every later transaction on cal_frame swaps out whatever
		// fragment is currently shown.
		ft.replace(R.id.cal_frame,monthFrag).commit();
	}
	@Override
    public long getSupportedEventTypes() {
        
    	// The same fixed value is returned on every call; handleEvent below tests individual event
    	// types separately.
    	return 1058L;
    }
	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		Log.i("zj", "MainActivity handleEvent = "+event.eventType);
		// Stores the event and switches cal_frame to a DayFragment that opens at the event's start
		// time; the month view is replaced, not kept on a back stack.
		if(event.eventType==32L)
        {
            this.event=event;
            dayView=true;
            // Replaces the current view with the day view for the event's start time.
            dayFrag=new DayFragment(event.startTime.toMillis(true),1);
            getSupportFragmentManager().beginTransaction().replace(R.id.cal_frame,dayFrag).commit();
        }
		// This type changes no fragment: the current view stays on screen, and only the stored
		// event, the flags and the log output change.
		if(event.eventType==2L){
			/*
				输出event中的查询条件和起止时间
			*/
			dayView=false;
            eventView=true;
            this.event=event;
            Log.i("zj", "----------------------------");
			Log.i("zj", "event.query = "+event.query);
			Log.i("zj", "startMillis = "+event.startTime.toMillis(true));
			Log.i("zj", "===============");
			Log.i("zj", "endMillis = "+event.endTime.toMillis(true));
			Log.i("zj", "----------------------------");
		}
	}
	@Override
	public void eventsChanged() {
		
	}

 
}

/*
 * Hosts the schedule screen: a month-by-week fragment in the sliding_content container, with a day
 * fragment pushed on top when the calendar controller reports a day to open. onCreate shows the
 * month fragment, then registers it and this activity with the shared CalendarController, whose
 * events reach handleEvent. The static ISADD flag mirrors whether the fragment back stack is
 * non-empty, and it keeps a second day view from being pushed.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.Log;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.slidingmenu2.SlidingMenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日程主界面
 */
public class ScheduleActivity extends FragmentActivity implements CalendarController.EventHandler{
	public SlidingMenu menu;
	private ListView menuListView;
	public AQuery mAQuery;

	/**
	 * Read once, when the activity object is constructed, so a later reassignment in GlobalVar is
	 * not reflected here.
	 */
	protected String mCurrentMemberName = GlobalVar.UserInfo.member_name;
	
	/**
	 * Static, so the flag that a day view was added outlives this activity instance; it is set to
	 * true here and set back to false when the back stack is empty.
	 */
	public static boolean ISADD = false;
	public static final int APP_ID_SCHEDULE = 998;
	
	public Fragment mScheDuleFragment;
	public Fragment mDayFrag;
	
	public ExecutorService mExecutorService;
	
	private CalendarController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("zj", "ScheduleActivity onCreate");
		setContentView(R.layout.schedule_content_replace);
		// Recomputed here because the static flag may still hold a value from an earlier instance;
		// the listener below keeps it in step afterwards.
		ISADD = getSupportFragmentManager().getBackStackEntryCount() > 0;
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				ISADD = getSupportFragmentManager().getBackStackEntryCount() > 0;
			}
		});
				
		initVariable();
		initView();
		initListener();
		showScheFragment();
		// Must come after showScheFragment, which creates mScheDuleFragment. The cast requires
		// that fragment to implement EventHandler.
		mController.registerEventHandler(R.id.cal_frame, (CalendarController.EventHandler) mScheDuleFragment);
		mController.registerFirstEventHandler(0, this);
		NotificationUtil.getInstance(this).clearNotification(APP_ID_SCHEDULE);
	}

	private void initVariable() {
		mController = CalendarController.getInstance(this);
		
		mExecutorService = Executors.newSingleThreadExecutor();
		mAQuery = new AQuery(this);		

	}


	private void initView() {
	}
	
	void showScheFragment(){
		if(mScheDuleFragment == null){
			// An existing month fragment is reused. Because it is not added to the back stack, it
			// stays the root that Back returns to from the day view.
			mScheDuleFragment = new MonthByWeekFragment(System.currentTimeMillis(), false);
		}
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction().replace(R.id.sliding_content,
				mScheDuleFragment);
		trans.commit();
	}

	private void initListener() {
	}

	

	@Override
	public long getSupportedEventTypes() {
		return 1058L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		Log.i("zj", "handleEvent type=" + event.eventType);
		if(event.eventType == 32L){
			// 打开日视图
			if(!ISADD){
				mDayFrag = new DayFragment(event.startTime.toMillis(true), 1);
				getSupportFragmentManager().beginTransaction()
							.replace(R.id.sliding_content, mDayFrag).addToBackStack(null).commit();
				ISADD = true;
			}
			
			
		}else if(event.eventType == 2L){
			
		}else if(event.eventType == 99L){
			// Event 99 moves an open day view to the controller's current time. If no day view has
			// been created, nothing changes.
			long millions = mController.getTime();
			Time time = new Time();
			time.set(millions);
			if(mDayFrag != null){
       			((DayFragment)mDayFrag).mSelectedDay = time;
       			((DayFragment)mDayFrag).initWeekView();
       		}
		}else if(event.eventType == 999L){
			((DayFragment)mDayFrag).resumeDoEvent();
		}
		
	}

	@Override
	public void eventsChanged() {
	}
	
	public void go(){
		((MonthByWeekFragment)mScheDuleFragment).goTo(System.currentTimeMillis(), false, true, true);
		// Goes back to the current time: the month view always moves, and the day view moves only
		// when one exists.
		if(mDayFrag != null){
			Time time = new Time();
			time.set(System.currentTimeMillis());
			((DayFragment)mDayFrag).mSelectedDay = time;
			((DayFragment)mDayFrag).initWeekView();
			((DayFragment)mDayFrag).goToZJ(time, false, true);
		}
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	
}

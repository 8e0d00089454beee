/*
 * Shows ClockingApply records one month at a time in an endlessly swipeable pager whose four child
 * list fragments are reused in rotation, the slot being the position modulo four. Records are
 * fetched a year at a time, appended to mApplies and filtered by year and month into the adapters
 * of the current, next and previous slots; mYears records requested years, so swiping into another
 * year fetches once more. MyPageChangeListener moves mCurrentDateTime by one month per selection
 * before data is reassigned. Offline, only the logged-in member's current year can be shown, from
 * a preferences cache written after a successful fetch; both paths end in resolveJson and
 * setProgress.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ExtraWorkFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener,Cancelnterface{
	
	private View  mRootView;
	/**
	 * Set when a server fetch starts and cleared in its callback; setProgress reads it to choose
	 * between the spinner and the list or empty view.
	 */
	private boolean isRequest = false;//加班接口是否正在请求数据
	private AQuery mAQuery; 
	private static final String TAG = "zj";
	private ClockingAct mClockingAct;
	/**
	 * date4j pattern: four-digit year, a hyphen, the month number without a leading zero, then the
	 * literal 月 character.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	
	/**
	 * One adapter per pager slot, so slot i always pairs adapter i with child fragment i.
	 */
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	/**
	 * getCurrent, getNext and getPrevious all reduce positions modulo this value, and the loops
	 * index fragments up to it, while initListView adds four adapters by hand, so the constant and
	 * those calls must agree.
	 */
	public static final int NUMBER_OF_PAGES = 4;

	/**
	 * Every record fetched so far across all loaded years; resolveJson appends to it, and only
	 * onResume's refresh and onRefresh clear it.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	/**
	 * Years already requested from the server or read from cache; a year is added before its reply
	 * arrives.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private InfiniteViewPager mViewPager;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private TextView mDateTitle;
	/**
	 * Month currently shown; only its year and month feed the filters, and it moves by one month
	 * per page change.
	 */
	private DateTime mCurrentDateTime;
	//用于判断今天是哪年
	private DateTime mToday;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	private MyPageChangeListener myPageChangeListener ;
	private static final boolean DEBUG = true;
	
	
	/**
	 * Reloads only when another screen has set the global flag; clearing both collections first
	 * keeps resolveJson from appending duplicates and makes other years load again when swiped to,
	 * and resetting the flag stops later resumes from reloading.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(GlobalVar.CLOCKING_EXTRA_WORK_REFRESH){
			debug("ExtraWorkFragment loadData memberId =" + mClockingAct.mCurrentMemberId);
			mYears.clear();
			mApplies.clear();
			loadData(mClockingAct.mCurrentMemberId);	
			GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = false;
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.clocking_extrawork_layout, null);
		return mRootView;
	}

	/**
	 * The init calls depend on their order: initVariable supplies the activity, AQuery and today's
	 * date, initView finds the widgets, initData builds the pager adapter and starts the first
	 * load, and initListener needs the pager from initView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		debug("ExtraWorkFragment onViewCreated");
		initVariable();
		initView();
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_extrawork_viewPage).getView());
	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		
		// Arrow clicks animate the pager one page from the last selected position, which fires
		// onPageSelected and moves the month.
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});
		
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
			}
		});

	}

	private void initData() {
		// Starts on today's month and requests the whole current year for the activity's current
		// member.
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		
		initListView();
		loadData(mClockingAct.mCurrentMemberId,mCurrentDateTime.getYear());
	}
	
	private void initListView() {
		// All four adapters start with the shared mApplies list and are later handed filtered
		// lists through setmClockings.
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,mApplies,this));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,mApplies,this));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,mApplies,this));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,mApplies,this));
		
		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
		// Binds slot i's fragment to adapter i and routes each fragment's refresh callback to this
		// fragment's onRefresh.
		for(int i=0; i<NUMBER_OF_PAGES; i++){
			ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setListAdapter(listViewAdapter);
			fragment.setOnRefreshListener(this);
			
		}
		// The pager sees only the wrapping adapter; positions it reports are mapped back to a slot
		// with getCurrent.
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	/**
	 * Sends the token and action id to the delete endpoint behind a progress dialog that the
	 * callback closes first. Code "0" shows a toast and puts the visible slot's fragment into its
	 * refreshing state; other codes go to ShowServiceMessage, and non-200 replies give a
	 * connection error toast.
	 */
	public void cancelLeave(int actionId) {
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("action_id",actionId);

		mAQuery.ajax(HttpAddress.CLOCKING_DELETE_ACTION, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();				
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				try {
					if (status.getCode() == 200) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							// An unparsable body is parsed again without its first character; a
							// second failure reaches the outer JSONException handler and nothing
							// is shown.
							jsonObject = new JSONObject(object.substring(1));
							e.printStackTrace();
						}
						if (jsonObject != null) {
							if ("0".equals(jsonObject.getString("code"))) {
								Toast.makeText(getActivity(), R.string.undo_success, Toast.LENGTH_LONG).show();
								ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
								fragment.setOnRefreshing();
							}else{
								ShowServiceMessage.Show(mClockingAct,
										jsonObject.getString("code"));							
							}
						}
						
					}else{
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * Loads the year of the month now shown, for the given member.
	 */
	public void loadData(int memberId){
		loadData(memberId,mCurrentDateTime.getYear());
	}

	/**
	 * With a connection it always fetches from the server. Offline, data comes only from the
	 * cache, and only for member 0 or the logged-in member in today's year; any other combination,
	 * or an empty cache, does nothing.
	 */
	private void loadData(final int memberId, final int year) {
		if(!NetworkUtils.isNetworkConnected(getActivity())){
			if((memberId == 0 || memberId == Integer.valueOf(GlobalVar.UserInfo.member_id)) && mToday.getYear() == year){
				final String jsonData = CachePreferencesUtils.getCache(getActivity(), "clocking_extra_work");
				if(jsonData != null && jsonData.length() != 0){
				mYears.add(year);
				// A background thread waits one second and then posts the cached text to mHandler,
				// so resolveJson and setProgress run on the handler's thread.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							Message message = mHandler.obtainMessage();
							message.obj = jsonData;
							mHandler.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
				}
			}
		}else{
			loadDataFromServer(memberId,year);			
		}

	}
	
	/**
	 * Flags the request, shows the spinner on the visible slot and stores memberId as the
	 * activity's current member so later reloads reuse it; member_id is sent only when nonzero,
	 * while token, type, action_time and source go with every request.
	 */
	public void loadDataFromServer(final int memberId, final int year) {
		isRequest = true;
		setProgress();
		mClockingAct.mCurrentMemberId = memberId;
		// Recording the year now means swiping to another month of the same year during the
		// request does not start a second fetch.
		mYears.add(year);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (mClockingAct.mCurrentMemberId !=0)
		{
			params.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId );
		}
		
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", 2);
		params.put("action_time",year);
		params.put("source", "3");
		debug("ajax");

		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class,
				new AjaxCallback<String>() {
					
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// Cleared first so the final setProgress call leaves the spinner hidden
						// whatever the outcome.
						isRequest = false;
						mAQuery.id(R.id.extra_work_progress_wrapper).getView().setVisibility(View.GONE);
						
						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(object.substring(1));
									e.printStackTrace();
								}
								if (jsonObject != null) {
									if ("0".equals(jsonObject.getString("code"))) {
										String jsonData = jsonObject.getString("data");
										// Only the logged-in member's current year is cached, the
										// one case loadData reads back offline; each write
										// replaces the same cache key.
										if((memberId == 0 || memberId == Integer.valueOf(GlobalVar.UserInfo.member_id)) && mToday.getYear() == year){
											if(jsonData != null && jsonData.length() != 0 ){
												CachePreferencesUtils.writeCache(getActivity(), "clocking_extra_work", jsonData);
											}
										}
										// Runs even for an empty data string, where resolveJson
										// only hides the progress wrapper and returns.
										resolveJson(jsonData);
									}else{
										ShowServiceMessage.Show(mClockingAct,
												jsonObject.getString("code"));
									}

								}
								
							}else{
								Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}		
						
						// Every slot's fragment is told the refresh finished, not only the visible
						// one, before setProgress picks the view for the current slot.
						ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
						for(int i=0; i<NUMBER_OF_PAGES; i++){
							fragments.get(i).setRefreshComplete();
						}
						setProgress();
					}
				});
	}

	/**
	 * Linear scan returning a new list of records matching both year and month; callers pass
	 * date4j months, 1 to 12. Never null: no match, or an empty mApplies, gives an empty list.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month){
			ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();
		if(mApplies != null && mApplies.size() != 0){
			for(ClockingApply apply : mApplies){
				if(apply.getYear() == year && apply.getMonth() == month){
					clockings.add(apply);
				}
			}
		}	
		return clockings;
	}

	private void initView() {
		// The pager is looked up in the activity's view tree, the arrows and title in this
		// fragment's own layout.
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_extrawork_viewPage);	
		mLeftArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_left_arrow);
		mRightArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_right_arrow);
		mDateTitle = (TextView) mRootView.findViewById(R.id.clocking_extrawork_date_title);
	}


	private void initVariable() {
		// The host must be a ClockingAct, or this cast throws.
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
		mToday = DateTime.today(TimeZone.getDefault());
	}
	
	/**
	 * Fills the three slots around the selected position: at position 1000 the current slot is 0,
	 * next is 1 and previous is 3, leaving slot 2 untouched. DayOverflow.LastDay clamps a day past
	 * the end of the target month to that month's last day.
	 */
	private void setListViewAdapter(){
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter prevAdapter = mListAdapters.get(getPrevious(mCurrentPosition));
		DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		DateTime prevDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(getListViewData(nextDateTime.getYear(), nextDateTime.getMonth()));
		prevAdapter.setmClockings(getListViewData(prevDateTime.getYear(), prevDateTime.getMonth()));
	}
	
	
	/**
	 * Notifies all four adapters, including those whose lists did not change.
	 */
	private void refreshView(){
		for(ExtraWorkListViewAdapter adapter : mListAdapters){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the visible state of the current slot's fragment. A running request shows the spinner,
	 * but the second test overrides that whenever the slot already has records, so existing data
	 * stays visible during a reload; with no request and no records it shows the no-record view.
	 */
	public void setProgress(){
		debug("ExtraWorkFragment setProgress");
			int currentPosition = getCurrent(mCurrentPosition);
			ExtraWorkListViewAdapter adapter = mListAdapters.get(currentPosition);
			ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(currentPosition);
			if(isRequest){
				fragment.showProgress();
				fragment.hideNoRecord();
				fragment.hideListview();
			}else{
				fragment.hideProgress();
			}
			
			if(!isRequest && adapter.getmClockings().size() == 0){
				fragment.hideProgress();
				fragment.showNoRecord();
				fragment.hideListview();
			}else if(adapter.getmClockings().size() != 0){
				fragment.hideProgress();
				fragment.hideNoRecord();
				fragment.showListview();
			}			
		
	}
	
	/**
	 * Receives the cached JSON posted by loadData's delay thread and handles it like a server
	 * reply.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonData = msg.obj.toString();
			resolveJson(jsonData);
			setProgress();			
		}
	};

	/**
	 * Position 1000 gives (1000 + 1) % 4 = 1.
	 */
	private int getNext(int position) {
		return (position+1) % NUMBER_OF_PAGES;
	}
	
	/**
	 * Adding NUMBER_OF_PAGES before the modulo keeps the result non-negative: position 0 gives 3,
	 * not -1.
	 */
	private int getPrevious(int position) {
		return (position+NUMBER_OF_PAGES-1) % NUMBER_OF_PAGES;
	}
	/**
	 * Position 1000 gives 1000 % 4 = 0, so the starting position maps to slot 0.
	 */
	public int getCurrent(int position) {
		return position % NUMBER_OF_PAGES;
	}
	
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Called from a child fragment's refresh; dropping every loaded year makes other years reload
	 * when swiped to, then the shown year is refetched for the current member.
	 */
	@Override
	public void onRefresh() {
		mYears.clear();
		mApplies.clear();
		loadData(mClockingAct.mCurrentMemberId);	
	}
	/**
	 * Starts at the same 1000 as MyPageChangeListener.currentPage; only its value modulo four is
	 * used to pick a slot.
	 */
	private int mCurrentPosition = 1000;
	
	/**
	 * Turns each page selection into a one-month step of mCurrentDateTime by comparing the new
	 * position with currentPage, the last selected one.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		private ArrayList<ExtraWorkListViewAdapter> listAdapters;
		/**
		 * Updated only at the end of onPageSelected, so refreshAdapters still sees the previous
		 * position; the arrow listeners step from it.
		 */
		public int currentPage = 1000;
		 @Override
            public void onPageScrollStateChanged(int state) {
                                   
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            
            }
            /**
             * Steps the month and refills adapters first, then fetches only when the new month's
             * year is not in mYears and otherwise just updates the slot's view; the title is
             * redrawn from the stepped month.
             */
            @Override
            public void onPageSelected(int position) {
        		mCurrentPosition = position;
              debug("ExtraWorkFragment onPageSelected");
              refreshAdapters(position);
              refreshView();
              debug("years ----> " + mYears.toString());
              if(!mYears.contains(mCurrentDateTime.getYear())){
  				loadData(mClockingAct.mCurrentMemberId,mCurrentDateTime.getYear());
  			}
			else{
				setProgress();
			}
				
          mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,Locale.getDefault()));
          currentPage = position;	
              
            }

            /**
             * A lower position steps back one month and refills the current and previous slots; a
             * higher one steps forward and refills current and next. Only one month is stepped per
             * selection, whatever the distance, and the slot on the far side keeps its old list.
             */
            private void refreshAdapters(int position) {
            	ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
            	ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
        		ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));
            	// Reselecting the same position gives adapter i, by list index rather than slot,
            	// the month i months ahead of mCurrentDateTime, filtered with mCurrentDateTime's
            	// year.
            	if(currentPage == position){
            		debug("currentPage == position");
            		for(int i=0; i<mListAdapters.size(); i++){
            			ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
						DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
						ArrayList<ClockingApply> applies = getListViewData(mCurrentDateTime.getYear(),dateTime.getMonth());
						adapter.setmClockings(applies);
            		}
            		
            	}else if(currentPage > position){
            		debug("currentPage > position swipe left  currentPage = " + currentPage +" , position = " + position);
            		mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
            		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
            		previousAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
            				mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            		
            	}else if(currentPage < position){
            		debug("currentPage < position swipe right currentPage = " + currentPage +" , position = " + position);
            		mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
            		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
            		nextAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
            				mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            	}            	
            }
			public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
				return listAdapters;
			}
			public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters) {
				this.listAdapters = listAdapters;
			}
	}

	

	/**
	 * Appends parsed records to mApplies without removing older ones, so reload paths clear it
	 * first, then refills the three slots around the current position and notifies all adapters.
	 * The progress wrapper is hidden first, even for a null or empty string, which then returns
	 * early.
	 */
	public void resolveJson(String jsonStr){
		mAQuery.id(R.id.extra_work_progress_wrapper).getView().setVisibility(View.GONE);
		if (jsonStr == null || jsonStr.equals("")) {
			return;
		}

		ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
		
		if (data != null && data.size() != 0) {
			mApplies.addAll(data);
		}
		setListViewAdapter();
		refreshView();
	}

	/**
	 * position indexes the current slot's adapter. Only a record whose active value is 0 gets the
	 * confirmation dialog, and confirming sends its action id to cancelLeave; any other value
	 * leaves the call without effect.
	 */
	@Override
	public void cancel(int position) {
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		final ClockingApply apply = (ClockingApply) currentAdapter.getItem(position);
		if(apply.getActive() == 0){
			ComfirmDialogUtil.showDialogListener(getActivity(), getString(R.string.dialog_undo_extrawork), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelLeave(apply.getAction_id());				
				}
			});
			}	
		
	}

}

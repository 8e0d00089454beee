/*
 * Shows clocking applications one month per page in a pager that scrolls without end, fetching
 * records from the server a whole year at a time with type 3. Every fetched record goes into
 * mApplies, and the years already requested go into mYears. Four list adapters are reused by pager
 * position modulo NUMBER_OF_PAGES. On each page change the listener moves mCurrentDateTime by one
 * month and refills the adapters from mApplies. It also fetches the new year if needed and updates
 * the spinner, the empty-state view and the title. onResume drops everything and refetches when
 * the shared refresh flag is set.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedListFragment extends Fragment{
	

	
	/**
	 * Host activity, cast in initVariable; it supplies the AQuery instance, the member id, the
	 * menu and the context for toasts.
	 */
	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private ArrayList<ExtraWorkListViewFragment> mFragments;
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	/**
	 * date4j pattern giving the four-digit year, a hyphen, the month without a leading zero, then
	 * the 月 suffix.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";

	/**
	 * Month shown on the current page; only its year and month are read; it starts at today and
	 * moves one month per page change.
	 */
	private DateTime mCurrentDateTime;
	
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private TextView mDateTitle;
	private InfiniteViewPager mViewPager;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private InfinitePagerAdapter mInfinitePagerAdapter;

	private MyPageChangeListener myPageChangeListener;
	/**
	 * Count of adapters and fragments reused by the pager; getCurrent, getNext and getPrevious
	 * wrap positions with it.
	 */
	public static final int NUMBER_OF_PAGES = 4;
	
	/**
	 * True from loadData until its callback runs; setProgress reads it to choose between showing
	 * and hiding the spinner.
	 */
	private boolean isRequest = false;
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	/**
	 * Records from every year fetched so far; responses are appended, never merged, so callers
	 * clear it before refetching a year.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	/**
	 * Years already requested, recorded before the response arrives, so onPageSelected does not
	 * send a second request for a year still in flight.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	/**
	 * Last selected pager position; it starts equal to currentPage, and 1000 % 4 = 0, so the first
	 * month uses adapter 0.
	 */
	private int mCurrentPosition = 1000;


	@Override
	public void onResume() {
		super.onResume();
		// Clears both caches before loading, otherwise the refetched year would be appended a
		// second time to mApplies; the flag is reset so later resumes skip the reload.
		if(GlobalVar.CLOCKING_APPROVED_REFRESH)
		{
			debug("approvedFragment loadData memberId ="+mClockingAct.mCurrentMemberId);
			mYears.clear();
			mApplies.clear();
			loadData(mCurrentDateTime.getYear());
			// loadData has just set isRequest, so this shows the spinner on the current page.
			setProgress();
			GlobalVar.CLOCKING_APPROVED_REFRESH = false;
		}
		
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clocking_approved_record_layout, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("approvedFragment onViewCreated");
		// initVariable must run first because every later step reaches views and AQuery through
		// mClockingAct.
		initVariable();
		initView();
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_approved_viewPage).getView());

	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one position from the listener's last selected page; the animated change
				// fires onPageSelected, which shifts the month.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage-1, true);			
			}
		});
		
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage+1, true);			
			}
		});
	}


	private void initData() {
		// Today's date in the device time zone; the day part is kept, which is why month
		// arithmetic below uses LastDay overflow.
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		
		// The adapters must exist before loadData's callback calls setListViewAdapter.
		initListView();
		
		loadData(mCurrentDateTime.getYear());

	}

	private void initListView() {
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));

		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());
		// Expects the pager adapter to already hold at least NUMBER_OF_PAGES fragments, one per
		// adapter index.
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
		for(int i=0;i<NUMBER_OF_PAGES;i++)
		{
			final ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ExtraWorkListViewAdapter adapter=(ExtraWorkListViewAdapter)parent.getAdapter();
                        ClockingApply clockingApply=(ClockingApply)adapter.getItem(position);
                    // Records whose active value is 1 or 2 only show a toast when tapped; any
                    // other value does nothing.
                    if(clockingApply.getActive() ==1 ||clockingApply.getActive() ==2 ){
                        Toast.makeText(mClockingAct, R.string.verifyed, Toast.LENGTH_LONG).show();
                      return;
                    }
                }
			});
			fragment.setListAdapter(listViewAdapter);
		}
		
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}
	

	

	

	
	/**
	 * Puts the year into mYears before sending, then posts token, type 3, action_time = year and
	 * source "3". On success the records are appended to mApplies, and the three adapters around
	 * the current position are refilled and notified.
	 */
	public void loadData(int year){
		isRequest = true;
		mYears.add(year);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		params.put("type", 3);
		debug("type=3");
		params.put("action_time", year);
		debug("action_time = "+year);
        params.put("source", "3");
        debug("ajax");
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
                        // Runs first so the flag and the progress wrapper are reset whatever the
                        // outcome below.
                        isRequest = false;
                        mAQuery.id(R.id.clocking_approved_progress_wrapper).getView().setVisibility(View.GONE);
						debug("url = "+url);
						debug("status = "+status.getCode());
						debug("object = "+object);
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    // If parsing fails, parsing is retried without the first
                                    // character; if that also fails, the JSONException goes to the
                                    // outer catch.
                                    jsonObject = new JSONObject(object.substring(1));
                                    e.printStackTrace();
                                }
                                if (jsonObject != null) {
                                    if (jsonObject.getInt("code") == 0) {
                                        debug("code = 0");
                                        String jsonStr = jsonObject.getString("data");
                                        debug("jsonstr = " + jsonStr);
                                        // Empty data adds nothing; either way the three visible
                                        // adapters are refilled.
                                        if (jsonStr != null && !jsonStr.equals("")) {
                                            debug("jsonStr != null");
                                            ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
                                            if (data != null && data.size() != 0) {
                                                debug("data.size = "+data.size());
                                                mApplies.addAll(data);
                                            }
                                        }
                                        setListViewAdapter();
                                        refreshView();
                                    } else {
                                        // A non-zero code is handed over as a string to
                                        // ShowServiceMessage instead of loading data.
                                        ShowServiceMessage.Show(
                                                mClockingAct,
                                                jsonObject.getString("code"));
                                    }
                                }
                            } else {
                                Toast.makeText(
                                        mClockingAct,
                                        mClockingAct.getResources().getString(R.string.toast_public_connecterror),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on every outcome after isRequest is false, so the spinner hides and
                        // the empty-state view matches the current adapter's list.
                        setProgress();
                    }

				});

	}
	
	/**
	 * Linear scan returning a new list, empty when nothing matches; year and month must both
	 * match, so month 12 of one year never mixes with month 12 of another.
	 */
	public ArrayList<ClockingApply> getListViewData(int year,int month){
		ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();
		
		if(mApplies==null||mApplies.size()==0)
			return clockings;
		for(ClockingApply apply : mApplies)
		{
			if(apply.getYear()==year && apply.getMonth() == month)
			{
				clockings.add(apply);
			}
		}
		
		return clockings;
	}
	
	/**
	 * Looked up through the activity, so each id resolves to the first matching view anywhere in
	 * the activity's hierarchy.
	 */
	private void initView() {
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_approved_viewPage);
		mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_left_arrow);
		mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_right_arrow);
		mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_approved_date_title);
	}
	
	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}
	
	
	/**
	 * Refills only the current, next and previous slots with their months; the fourth slot is left
	 * as it was. For example, position 1001 gives current 1, next 2, previous 0.
	 */
	private void setListViewAdapter() {

		
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter prevAdapter = mListAdapters.get(getPrevious(mCurrentPosition));
		
		// LastDay clamps the day when the target month is shorter, e.g. the 31st plus one month
		// into a 30-day month gives the 30th.
		DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		DateTime prevDateTime = mCurrentDateTime.minus(0, 1,0 , 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		
		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(getListViewData(nextDateTime.getYear(),nextDateTime.getMonth()));
		prevAdapter.setmClockings(getListViewData(prevDateTime.getYear(),prevDateTime.getMonth()));
		
	
		
	}
	
	/**
	 * Notifies all four adapters even when only some of their lists changed.
	 */
	private void refreshView(){
		for(ExtraWorkListViewAdapter adapter : mListAdapters)
		{
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The spinner follows isRequest, while the empty-state view follows the current adapter's list
	 * size on its own, so both can show while a request is running.
	 */
	public void setProgress(){
		
		int currentPosition =getCurrent(mCurrentPosition);
		final ExtraWorkListViewAdapter adapter = mListAdapters.get(currentPosition);
		ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment)mViewPagerAdapter.getItem(currentPosition);
		if(isRequest)
		{
			debug("showProgress");

			fragment.showProgress();

			
		}
		else
		{
			//记录提示
			debug("hideProgress");

			fragment.hideProgress();
			
		}
		
		if(adapter.getmClockings().size() == 0)
		{
			fragment.showNoRecord();
		}
		else
		{
			fragment.hideNoRecord();
			fragment.showListview();
		}
	}

	
	private int getNext(int position){
		return (position+1)%NUMBER_OF_PAGES;
		
	}
	
	private int getPrevious(int position){
		// Adding 3 equals subtracting 1 modulo 4 without going negative; position 1000 gives 3.
		return (position+3)%NUMBER_OF_PAGES;
		
	}
	
	public int getCurrent(int position){
		return  position%NUMBER_OF_PAGES;
		
	}

	
	/**
	 * Keeps currentPage as the previously selected position; onPageSelected compares the new
	 * position with it to tell the direction of movement.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        public int currentPage = 1000;
        private ArrayList<ExtraWorkListViewAdapter> listAdapters;
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            
        }
        
        
        /**
         * When the positions are equal, all four adapters are refilled by list index i with the
         * month i after the current one. Moving back shifts mCurrentDateTime one month earlier and
         * refills the current and previous slots. Moving forward does the same one month later for
         * the current and next slots. Each move changes the month by exactly one, however far the
         * position moved.
         */
        private void refreshAdapters(int position) {
			ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
			ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
			ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));
			//滑动或跳转
			if(currentPage == position)
			{
				debug("currentPage == position");

				for(int i = 0; i<mListAdapters.size();i++)
				{
					ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
					DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                    ArrayList<ClockingApply> applies = getListViewData(mCurrentDateTime.getYear(),dateTime.getMonth());
                    adapter.setmClockings(applies);
				}
			}
			else if(currentPage > position)
			{
				debug("currentPage > position swipe left  currentPage = "+currentPage+" , position = "+position);

				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth()));
				previousAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
			else if(currentPage < position)
			{
				debug("currentPage < position swipe right currentPage = "+currentPage+" , position = "+position);

				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth()));
				nextAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
			
		}
		
       
        
        @Override
        public void onPageSelected(int position) {
            // Stored first so setProgress below looks up the new slot.
            mCurrentPosition = position;
        	debug("approvedFragment onPageSelected");

			// Runs before the year check because it moves mCurrentDateTime. Swiping back from
			// month 1 lands in month 12 of the previous year, which then triggers loadData.
			refreshAdapters(position);

			refreshView();
			

			debug("years ----> "+mYears.toString());
            
            if(!mYears.contains(mCurrentDateTime.getYear()))
            	loadData(mCurrentDateTime.getYear());

            setProgress();
            
    		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
    		
    		// Updated last because refreshAdapters compares the new position with the previous
    		// value.
    		currentPage = position;
        
        }
        
        public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
            return listAdapters;
        }

        public void setListAdapters(
                ArrayList<ExtraWorkListViewAdapter> listAdapters) {
            this.listAdapters = listAdapters;
        }
        
        
        

    }
	
    /**
     * Logs at info level under TAG; DEBUG is a constant true, so every message is logged.
     */
    void debug(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

}

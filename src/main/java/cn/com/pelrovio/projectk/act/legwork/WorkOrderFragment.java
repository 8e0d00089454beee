/*
 * Shows work orders month by month in a pager that scrolls without end but reuses four list pages,
 * mapping each position to a page by position modulo PAGE_NUM. The selected month is held in
 * mCurrentDateTime. It moves one month back or forward whenever a page is selected, judged against
 * the position recorded in mCurrentPage. Each month's list is fetched over HTTP when it is not yet
 * cached in mWorkOrderMap under its year-month text, and the current and neighbouring pages are
 * filled from that cache. Arrow clicks and swipes both reach the month logic through the pager's
 * selection callback.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFragment extends LegWorkBaseFragment {

	private static final String TAG = "WorkOrderFragment";
	/**
	 * date4j pattern giving a four-digit year, a hyphen and a two-digit month; its text must equal
	 * what TIME_FORMAT gives for the same month, because both produce the cache keys compared in
	 * loadData and in the pager listener.
	 */
	protected static final String DATETIME_FORMAT = "YYYY-MM";
	protected static final String DATETIME_FORMAT_TITLE = "YYYY-M月";
	/**
	 * Android Time pattern giving the same year-month text as DATETIME_FORMAT; it keys a server
	 * response by the month of its first work order.
	 */
	protected static final String TIME_FORMAT = "%Y-%m";
	/**
	 * Number of recycled list pages; getCurrent, getNext and getPrevious wrap pager positions into
	 * 0..3 with it, so mFragments must hold exactly this many entries.
	 */
	protected static final int PAGE_NUM = 4;
	private InfiniteViewPager mViewPager;
	private TextView mTxtDateTitle;
	private ImageView mImgLeftArrow;
	private ImageView mImgRightArrow;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private BaseApplication mApplication;
	private BearViewPagerAdapter mAdapter;
	/**
	 * Month the pager is showing; only its year and month are used, and refreshFragment shifts it
	 * by one month per selection.
	 */
	private DateTime mCurrentDateTime;
	/**
	 * Upper bound for the months onPageSelected will fetch; it is set once, when the fragment is
	 * constructed.
	 */
	private DateTime mToday =DateTime.today(TimeZone.getDefault());;
	/**
	 * Maps year-month text to that month's orders; only non-empty responses are stored, so a month
	 * that returned nothing is requested again each time it is selected in range.
	 */
	private HashMap<String, List<WorkOrder>> mWorkOrderMap =new HashMap<String,List<WorkOrder>>();
	@Override
	protected void initView() {
		mViewPager = (InfiniteViewPager) getView(R.id.viewpage, mRootView);
		mImgLeftArrow = (ImageView) getView(R.id.left_arrow, mRootView);
		mImgRightArrow = (ImageView) getView(R.id.right_arrow, mRootView);
		mTxtDateTitle = (TextView) getView(R.id.date_title, mRootView);
	}
	
	@Override
	protected void initVariable() {
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mApplication=BaseApplication.getInstance();
		// Limits the application's HTTP client to one request thread, so month requests run one
		// after another.
		mApplication.getHttpUtils().configRequestThreadPoolSize(1);
	}
	@Override
	protected void initData() {
		// Reads mCurrentDateTime, so initVariable must have run first; the title starts at today's
		// month.
		mTxtDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT_TITLE, Locale.getDefault()));
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());
		mAdapter=new BearViewPagerAdapter(getChildFragmentManager(), mFragments);
		// All pager positions share these four fragments through the wrapping adapter.
		mViewPager.setAdapter(new InfinitePagerAdapter(mAdapter));
		loadData();
	}
	
	/**
	 * Sends the login token with the year and month of mCurrentDateTime as it is when the request
	 * starts; the response picks its own cache key from its first order's timestamp, not from the
	 * month that was asked for.
	 */
	private void loadData(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));
		params.addQueryStringParameter("year", mCurrentDateTime.getYear().toString());
		params.addQueryStringParameter("month", mCurrentDateTime.getMonth().toString());
		mApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, HttpAddress.WORK_ORDER_LIST, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// A response from cache counts as success even without a 200 status; any other
				// status, or a null info, shows the connection error.
				if (info != null && (info.statusCode == 200 || info.resultFormCache)) {
					if (info.result == null) {
						Toast.makeText(mActivity,getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
					} else {
						Log.i(TAG, "onSuccess result = " + info.result);
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							
							// A non-zero code is dropped without any message to the user.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								jsonObject = jsonObject.getJSONObject("data");
								List<WorkOrder> workOrders=	 WorkOrder.json2List(jsonObject.getString("array_ticket"));
								if(workOrders!=null&&workOrders.size()!=0){
									WorkOrder workOrder=workOrders.get(0);
									Time time = new Time(TimeZone.getDefault().toString());
									// add_time is in seconds, hence the multiplication by 1000;
									// the month of this first order is the key for the whole list.
									time.set(workOrder.getAdd_time()*1000L);
									mWorkOrderMap.put(time.format(TIME_FORMAT), workOrders);
									// The result goes to the page last recorded as current only when
									// that page still shows the returned month; otherwise it stays
									// cached until that month is shown again.
									if (time.format(TIME_FORMAT).equals(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()))) {
										// The stored position picks the page, e.g. position 1001
										// gives page 1001 % 4 = 1.
										WorkOrderListFragment fragment = (WorkOrderListFragment) mFragments.get(getCurrent(mCurrentPage));
										fragment.setData(getWorkOrdersByDate(time.format(TIME_FORMAT)));
									}
								}
							}
						} catch (JSONException e) {
							// Parse errors are only printed; the pages and cache stay as they
							// were.
							e.printStackTrace();
						}
					}
				} else {
				
					Toast.makeText(mActivity,getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String info) {
			}
		});
	}

	private List<WorkOrder> getWorkOrdersByDate(String date) {
		return mWorkOrderMap.get(date);
	}
	
	@Override
	protected void initListener() {
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mImgLeftArrow.setOnClickListener(mClickListener);
		mImgRightArrow.setOnClickListener(mClickListener);
	}
	
	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}
	@Override
	protected void onActionBarRightClick() {
	}
	@Override
	protected int getContentView() {
		return R.layout.workorder_layout;
	}
	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}
	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}
	
	/**
	 * Maps a pager position to a page index, e.g. 1000 % 4 = 0.
	 */
	public int getCurrent(int position) {
		return position % PAGE_NUM;
	}

	private int getNext(int position) {
		return (position + 1) % PAGE_NUM;
	}

	private int getPrevious(int position) {
		// PAGE_NUM is added before subtracting so position 0 gives 3 instead of a negative
		// remainder; e.g. 1000 gives 1003 % 4 = 3.
		return (position + PAGE_NUM - 1) % PAGE_NUM;
	}
	
	/**
	 * Last selected pager position; refreshFragment compares each new position with it to tell a
	 * backward step from a forward one.
	 */
	protected int mCurrentPage = 1000;
	private ViewPager.OnPageChangeListener mPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Must run first: it moves mCurrentDateTime, which the title, the range check and the
			// cache lookup below all read.
			refreshFragment(position);
			mTxtDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT));
			// only months up to the current one are loaded
			if(mCurrentDateTime.getYear()<mToday.getYear()
					||(mCurrentDateTime.getYear().intValue()==mToday.getYear().intValue()&&mCurrentDateTime.getMonth()<=mToday.getMonth())){
				// Only uncached months are requested; the response fills the current page itself
				// when it arrives.
				if (!mWorkOrderMap.containsKey(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()))) {
					loadData();
				}
				mCurrentPage = position;
			}
		}
		
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		// Shifts mCurrentDateTime by exactly one month toward the side of the move, however far
		// apart the positions are, then fills the new current page and the next page in that
		// direction from the cache, clearing each page whose month is not cached. Example: going
		// from 1000 to 999, the month goes back one, page 3 gets that month and page 2 gets the
		// month before it.
		private void refreshFragment(int position){
			WorkOrderListFragment currentFragment=(WorkOrderListFragment) mFragments.get(getCurrent(position));
			WorkOrderListFragment nextFragment=(WorkOrderListFragment) mFragments.get(getNext(position));
			WorkOrderListFragment previousFragment=(WorkOrderListFragment) mFragments.get(getPrevious(position));
			List<WorkOrder> workOrders;
			if (mCurrentPage > position) {
				// LastDay clamps a day missing from the target month to that month's last day, so
				// each step lands in the adjacent month.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				
				workOrders = getWorkOrdersByDate(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				if(workOrders!=null){
					currentFragment.setData(workOrders);
				}else{
					currentFragment.clearData();      //no data showing
				}
				
				DateTime time = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				if(getWorkOrdersByDate(time.format(DATETIME_FORMAT, Locale.getDefault()))!=null){
					previousFragment.setData(getWorkOrdersByDate(time.format(DATETIME_FORMAT, Locale.getDefault())));
				}else{
					previousFragment.clearData();      //no data showing
				}
			} else if (mCurrentPage < position) {
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				
				workOrders = getWorkOrdersByDate(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				if(workOrders!=null){
					currentFragment.setData(workOrders);
				}else{
					currentFragment.clearData();      //no data showing
				}
				DateTime time = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				workOrders = getWorkOrdersByDate(time.format(DATETIME_FORMAT, Locale.getDefault()));
				if(workOrders!=null){
					nextFragment.setData(workOrders);
				}else{
					nextFragment.clearData();      //no data showing
				}
			}
			// Also recorded when position equals mCurrentPage, in which case the month stays
			// unchanged.
			mCurrentPage = position;
		}
	};
				
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_arrow:
				// Moving the pager one position fires onPageSelected, which changes the month and
				// loads data.
				mViewPager.setCurrentItem(mCurrentPage-1);
				break;
			case R.id.right_arrow:
				mViewPager.setCurrentItem(mCurrentPage+1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getSubId() {
		return 0;
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(getResources().getString(R.string.work_order));
	}
}

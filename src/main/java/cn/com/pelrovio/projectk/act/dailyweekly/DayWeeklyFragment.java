/*
 * Shows a paged, pull-to-refresh list of day, week or month reports for the tab number passed to
 * the constructor, either the user's own or a chosen subordinate's. The list's refresh listener
 * calls getReportList. When offline, that method reads the cached first page; otherwise it calls
 * getDataFromServer, whose reply is cached and handed to resolveData to fill mDataList and redraw
 * ListAdapter. A horizontal swipe marks one row for deletion through mSavedIndex and the bean's
 * canDel flag, and tapping that row's delete icon animates it out, calls deleteReport and drops it
 * from mDataList. Subordinate tabs also load a member list for a drop-down that picks whose
 * reports are fetched.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DayWeeklyFragment extends Fragment{

	
	/**
	 * Also the threshold resolveData uses: a page holding fewer rows than this ends paging.
	 */
	private static final int ITEM_NUMBER = 10; //分页加载个数 
	/**
	 * Shared by the detail and write screens; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_DAYWEEK = 1000;
	private AQuery mAQuery = null;
	private PullToRefreshListView mListView = null;
	/**
	 * Rows drawn by ListAdapter; its size is the offset of the next page, and it is cleared
	 * whenever offset 0 is loaded.
	 */
	private List<DayWeekBean> mDataList = new ArrayList<DayWeekBean>();
	/**
	 * Subordinates offered by PopMenu; empty until getSubMemberInfo's reply replaces it.
	 */
	private List<SubMemberBean> mSubList = new ArrayList<SubMemberBean>();
	private ListAdapter mAdapter = null;
	/**
	 * Row view captured by the last swipe; the delete icon animates this view rather than the view
	 * that was clicked.
	 */
	private View mView = null;
	/**
	 * Index in mDataList of the one row in delete state, or -1 when none is.
	 */
	private int mSavedIndex = -1;
	
	private int mTab; //0：我的日报，1：下属日报，2：我的周报，3：下属周报, 4:下属月报, 5:我的月报
	/**
	 * Starts at 0, so the first load sends member_id 0.
	 */
	private int member_id = 0;  //传的member_id是当选中下属菜单时的id
	
	@SuppressLint("ValidFragment")
	public DayWeeklyFragment(int tab){
		
		this.mTab = tab;
		
		
	}

	/**
	 * Builds the title bar for the tab, then wires the list and calls setRefreshing so the first
	 * page loads through onPullDownToRefresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dayweekly_parent, container, false);
		mAQuery = new AQuery(v);
		//0：我的日报，1：下属日报，2：我的周报，3：下属周报, 4:下属月报, 5:我的月报
		if(mTab == 0){
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_myday);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
			
		}else if(mTab == 2){
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_myweek);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
			
		}else if(mTab ==5)
		{
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_mymonth);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
			
		}else {
			// Every tab value other than 0, 2 and 5 lands here; values other than 1, 3 and 4 keep
			// the layout's default title text.
			if(mTab == 1){
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_subday);
			}else if(mTab == 3){
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_subweek);
			}else if(mTab == 4)//4:下属月报
			{
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_submonth);
			}
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.VISIBLE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.title_layout_dayweekly).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu is built from mSubList at click time, so it lists only members
					// already returned by getSubMemberInfo.
					final PopMenu popMenu = new PopMenu(getActivity(), mSubList, mTab);
					popMenu.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							SubMemberBean sub = (SubMemberBean)arg0.getItemAtPosition(arg2);
							mAQuery.id(R.id.title_dayweekly).text(sub.getMember_name());
							member_id = sub.getMember_id();// 对方id
							mListView.setRefreshing(); //在点击其中一个下属的时候，默认是刷新操作
							popMenu.dismiss();
						}
					});
					
					popMenu.showAsDropDown(v);
				}
			});
			// Guards against a null list before isEmpty; the fetch runs only while no members are
			// held.
			if(mSubList == null) mSubList = new ArrayList<SubMemberBean>();
			if(mSubList.isEmpty()){
				getSubMemberInfo();
			}
		}
		
		// Casts the host to BaseFragActivity, so this fragment must sit in one.
		mAQuery.id(R.id.back_dayweekly).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
			}
		});
		mAQuery.id(R.id.write_dayweekly).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				directToNewReport();
			}
		});
		mListView = (PullToRefreshListView)mAQuery.id(R.id.listview_report).getView();
		mListView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down passes offset 0 every time, which makes resolveData clear the list
				// before adding the new page.
				getReportList(mTab, 0, member_id);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With no rows there is nothing to page after, so only the spinner is stopped;
				// with 20 rows loaded the next request uses offset 20.
				if(mDataList.size()>0){
					// Later pages are of the same member as the first.
					getReportList(mTab, mDataList.size(), member_id);  //上拉加载更多数据
				}else{
					mListView.onRefreshComplete();
				}
			}
		});
		
		mAdapter = new ListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setRefreshing(); //开始先初始化获取数据
		// The failure background is set up front; resolveData replaces it with the body colour
		// once rows exist.
		mListView.setFailureLoadBg(R.drawable.pub_connectfailed,getString(R.string.load_error_txt));
		mListView.getRefreshableView().setOnTouchListener(listTouchListener);
		return v;
	}
	
	
	/**
	 * 下拉或上拉 请求服务器数据 没有联网时
	 * 从本地缓存拿数据
	 * @param tab
	 * @param offset
	 * @param member_id
	 */
	public void getReportList(int tab,int offset,int member_id)
	{
		//如果没有联网，获取本地缓存
		if(!NetworkUtils.isNetworkConnected(getActivity())){
			// Offline, only the first page can be served, from the cache written by
			// getDataFromServer under dayweek_report_ plus the tab; later pages just stop the
			// spinner. The key holds no member id, so it holds whichever member's first page was
			// fetched last.
			if (offset == 0) {
				String json = CachePreferencesUtils.getCache(getActivity(), "dayweek_report_"+String.valueOf(tab));
				resolveData(offset,json);
			}else{
				mListView.onRefreshComplete();
			}
		} else{
			getDataFromServer(tab, offset, member_id);
		}
	}
	
	/**
	 * 从服务器请求数据
	 * @param tab
	 * @param offset
	 * @param member_id 不小于0才会传member_id
	 */
	public void getDataFromServer(final int tab,final int offset,final int member_id)
	{
		// Sends token, tab, optional member_id, offset and page size to the report endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		String token = Login_util.getInstance().getToken(getActivity());
		params.put("token", token);
		params.put("tab", tab);
		
		//如果有member_id 则添加member_id 以获取某个人的记录
		if(member_id>=0){
			params.put("member_id",member_id);
		}
		
		params.put("offset", offset);
		params.put("perpage", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.REPORT, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// Mode is reset to BOTH before resolveData, which narrows it to pull-down only on
				// a short page; the spinner is stopped first so it also stops on error replies.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
				if(status.getCode() == 200 && result != null){
					try {
						JSONObject object = new JSONObject(result);
						// A non-zero code goes to ShowServiceMessage and the list is left
						// unchanged.
						if(object.getInt("code")!=0){
			    			ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
			    			return;
			    		}
						String jsonData = object.getString("data");
					
						// Only a non-empty first page is cached, keeping the offline copy matched
						// to what offset 0 shows.
						if(offset==0 && jsonData!=null && jsonData.length()!=0){
							CachePreferencesUtils.writeCache(getActivity(), "dayweek_report_"+String.valueOf(tab), jsonData);
						}
						resolveData(offset,jsonData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A non-200 status or a null body shows the failure background and leaves
					// mDataList as it was.
					mListView.setFailureLoadBg(R.drawable.pub_connectfailed,getString(R.string.load_error_txt));
				}
			}
		});
	}
	
	/**
	 * 处理数据
	 * @param jsonData
	 */
	public void resolveData(int offset,String jsonData)
	{
		// Offset 0 replaces mDataList; any other offset appends the parsed page.
		List<DayWeekBean> list = DayWeekBean.str2List(jsonData);
		if(offset==0)
		{
			mDataList.clear();
		}
		if (list!=null && list.size()!=0) {
			mDataList.addAll(list);
		}
		// Paging stops when the total or this page holds fewer than ITEM_NUMBER rows. For example,
		// a first page of 7 stops it, and so does a third page of 4 after 20 rows. A full page of
		// 10 keeps the mode the caller set.
		if(mDataList.size()<ITEM_NUMBER || list == null || list.size()<ITEM_NUMBER)
		{ //没有加载更多
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		System.out.println("接收：mDataList:"+mDataList.size());
		
		// An empty list shows the no-more-data background instead of rows.
		if(mDataList.size() == 0){
			mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
		}else{
			mListView.setBackgroundColor(getResources().getColor(R.color.body_bg));
		}
		mListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 直接跳转查看日报
	 * @param report_id
	 */
	private void directToDetail(int report_id){
		// The detail screen gets the tab and report id; onActivityResult reloads if it reports a
		// deletion.
		Intent i = new Intent(getActivity(), DayWeekReportDetial.class);
		i.putExtra("tab", mTab);
		i.putExtra("report_id", report_id);
		startActivityForResult(i, REQUEST_CODE_DAYWEEK);
	}
	
	/**
	 * 直接跳转加新的日报
	 */
	private void directToNewReport(){
		// A return from this screen reloads the list only if it hands back the delete operate
		// code.
		Intent i = new Intent(getActivity(), WriteDayWeekAct.class);
		i.putExtra("tab", mTab);
		startActivityForResult(i, REQUEST_CODE_DAYWEEK);
	}
	
	
	/**
	 * Slides the row view out to the right. When the animation ends, it sends the server delete
	 * and drops the bean locally without waiting for the reply.
	 */
	private void removeItemView(View v, final DayWeekBean dayWeekBean){
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.slide_out_right);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 删除后把mSavedIndex置为-1, 当remove之后adapter不会回调getView,所以在notifyDataSetChanged之前要把删除取消,否则会出现删掉一条同时最后一条也会显示为删除状态
				//删除对应数据  要删除服务上的数据
				deleteReport(dayWeekBean.getReport_id());
				mDataList.remove(dayWeekBean);
				mSavedIndex = -1;
				mAdapter.notifyDataSetChanged();
			}
		});
		v.startAnimation(animation);
	}
	
	 /**
	  * Fetches subordinates with source 3. On code 0 the data string replaces mSubList, and a
	  * non-200 status is ignored without any message.
	  */
	 private void getSubMemberInfo(){
	    	Map<String, Object> params = new HashMap<String, Object>();
	    	String token = Login_util.getInstance().getToken(getActivity());
	    	params.put("token", token);
	    	params.put("source", "3");
	    	mAQuery.ajax(HttpAddress.REPORT_SUBMEMBER, params, String.class, new AjaxCallback<String>(){
	    		@Override
	    		public void callback(String url, String object_str, AjaxStatus status) {
	    			if(status.getCode() == 200){
	    				Log.i("======REPORT_下属======", object_str);
	    				try {
							JSONObject object;
							try {
								object = new JSONObject(object_str);//从服务器返回的JSON字符串转换成JSON数据类型
							} catch (JSONException e) {
								// 解析失败时去掉首字符再试一次
								object = new JSONObject(object_str.substring(1));
							}
							if(object.getInt("code")!=0){
				    			ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
				    			return;
				    		}
							String jsonData = object.getString("data");
							
							mSubList = SubMemberBean.str2List(jsonData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	    				
	    			}
	    		}
	    	});
	    }


	 /**
	  * 删除指定日报 
	  * @param report_id
	  */
	 private void deleteReport(int report_id){
			// Sends the report id, tab and source 3. Success is only logged. On a non-200 status a
			// toast is shown, but removeItemView has already dropped the row locally, so it stays
			// hidden until the next refresh.
			Map<String, Object> params = new HashMap<String, Object>();
			String token = Login_util.getInstance().getToken(getActivity());
			params.put("token", token);
			params.put("source", "3");
			params.put("id", report_id);
			params.put("tab", mTab);
			mAQuery.ajax(HttpAddress.REPORT_DELETE, params, String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					if(status.getCode() == 200){
						
						Log.i("======REPORT_DELETE======", object_str);
						try {
							JSONObject object;
							try {
								object = new JSONObject(object_str);//从服务器返回的JSON字符串转换成JSON数据类型
							} catch (JSONException e) {
								// 解析失败时去掉首字符再试一次
								object = new JSONObject(object_str.substring(1));
							}
							if(object.getInt("code")!=0){
				    			ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
				    			return;
				    		}
							Log.i("======REPORT_DELETE======", "删除成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						
					}else{
						Toast.makeText(getActivity(), R.string.toast_error_delete_report, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	 
	 /**
	  * Tells taps from horizontal swipes by comparing the ACTION_DOWN point, kept in oldX and
	  * oldY, with the ACTION_UP point; returning false lets the ListView keep scrolling and
	  * handling its own events.
	  */
	 View.OnTouchListener listTouchListener = new OnTouchListener(){
		 float oldX = 0, oldY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float newX = event.getX();
					float newY = event.getY();
					// List positions run one ahead of mDataList indices, so 1 is subtracted; a
					// point outside any row gives INVALID_POSITION (-1), which becomes -2 and
					// fails the range check below.
					int oldPosition = ((ListView)v).pointToPosition((int)oldX, (int)oldY) -1;
					int newPosition = ((ListView)v).pointToPosition((int)newX, (int)newY) -1;
					// 只处理落在数据条目上的操作
					if(oldPosition == newPosition && oldPosition >= 0 && oldPosition < mDataList.size()){
						
						// More than 20 pixels of horizontal travel counts as a swipe, for example
						// down at x 100 and up at x 125; vertical travel is not checked here.
						if((newX - oldX > 20 || oldX - newX >20 )){
							// getChildAt counts visible children only, so the first visible
							// position is subtracted to match the row.
							mView = ((ListView)v).getChildAt(oldPosition+1-((ListView)v).getFirstVisiblePosition());
							// Both the previous and the new delete index must lie inside
							// mDataList, so the larger of the two is compared with its size.
							if(mDataList.size()>(mSavedIndex >oldPosition ? mSavedIndex : oldPosition)){
								// The previous row leaves delete state first, so at most one row
								// shows the red delete layout.
								if(mSavedIndex>=0)
									mDataList.get(mSavedIndex).setCanDel(false);
								mDataList.get(oldPosition).setCanDel(true);
								mSavedIndex = oldPosition;
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// A tap on the row in delete state cancels it; a tap on any other data
							// row opens that report's detail, leaving the marked row as it is.
							if(mSavedIndex == oldPosition){
								if(mDataList.get(oldPosition).isCanDel()){
									mDataList.get(oldPosition).setCanDel(false);
									mSavedIndex = -1;//    防止一开始移动就变化两次
									mAdapter.notifyDataSetChanged();
								}
							}else
								directToDetail(mDataList.get(oldPosition).getReport_id());
						}
					}
					break;
				}
				
				return false;
			}
 	};
 	
 	/**
 	 * Reloads from offset 0 only when the started screen returns RESULT_OK with OperateCode equal
 	 * to the detail screen's delete code; a missing extra reads as 0.
 	 */
 	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 		super.onActivityResult(requestCode, resultCode, data);
 		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DAYWEEK) {
 			int OPERATE_CODE = data.getIntExtra("OperateCode", 0);
 			if (OPERATE_CODE == DayWeekReportDetial.OPERATE_CODE_DELETE){
 				mListView.setRefreshing();
 			}
 		}
 	}
	
	/**
	 * Draws mDataList rows; each row's id is just its position.
	 */
	class ListAdapter extends BaseAdapter{
		Context context;
		
		public ListAdapter(Context ctx) {
			super();
			this.context = ctx;
		}

		@Override
		public int getCount() {
			return mDataList != null? mDataList.size() : 0;
		}

		@Override
		public DayWeekBean getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dayweekly_adapter_item, null);
			}
			
			// Both branches reset the icon and background, because convertView may be a recycled
			// row from the other state.
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.listitem_name).text(getItem(position).getSubject());
			if(getItem(position).isCanDel()){
				aq.id(R.id.listitem_delete).getImageView().setImageResource(R.drawable.icon_del2);
				aq.id(R.id.dayweekly_layout).backgroundColor(Color.RED);
				// The click handler is set only on rows in delete state and cleared on other rows.
				aq.id(R.id.listitem_delete).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Animates mView, the row captured by the last swipe, and removes the bean
						// at this row's position.
						if(mView!=null)
							removeItemView(mView,getItem(position));
					}
				});
			}else{
				aq.id(R.id.listitem_delete).getImageView().setImageResource(R.drawable.icon_youjiao);
				aq.id(R.id.listitem_delete).clicked(null).clickable(false);
				aq.id(R.id.dayweekly_layout).backgroundColor(Color.TRANSPARENT);
			}
			
			return convertView;
		}
		
	}


}

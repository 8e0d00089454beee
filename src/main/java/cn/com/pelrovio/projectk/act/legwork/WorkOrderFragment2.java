/*
 * Lists work orders in a pull-to-refresh list that pages with a cursor: min_ticket_id is 0 for a
 * fresh load and is otherwise the ticket id of the last order shown. Pulling down resets the
 * cursor and replaces the list. Pulling up appends the next page, but only when the last page
 * looks full. Results and errors arrive through the request service, and ticket state changes
 * posted on the event bus are applied to the loaded orders while the fragment is attached.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFragment2 extends LegWorkBaseFragment {

	private static final String TAG = "WorkOrderFragment2";
	public static final int SUB_ID = 46;
	private PullToRefreshListView mListView;
	private WorkOrderAdapter mAdapter;
	private List<WorkOrder> mWorkOrders = new ArrayList<WorkOrder>();
	/**
	 * Paging cursor sent with each request; 0 asks for the first page and makes loadData replace
	 * the list instead of appending.
	 */
	private int min_ticket_id;
	private View mProgressView;

	/**
	 * Message 0 ends the refresh animation; sending it queues the call, so it runs after the pull
	 * callback has returned.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected int getSubId() {
		return SUB_ID;
	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = getView(R.id.progress, mRootView);
		mStubNoData = (ViewStub) getView(R.id.stub_nodata, mRootView);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initData() {
		// The adapter is given mWorkOrders itself, so loadData only changes that list and
		// notifies.
		mAdapter = new WorkOrderAdapter(mActivity, mWorkOrders, mListView.getRefreshableView());
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor before loading makes the response replace the whole list.
				min_ticket_id = 0;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mListView.setRefreshing();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A full page is taken to be 10 orders. A count of zero, or one that is not a
				// multiple of 10, ends the refresh with no request. Example: 20 orders set the
				// cursor to the 20th order's ticket id, while 15 orders stop here.
				if (mWorkOrders == null || mWorkOrders.size() == 0 || mWorkOrders.size() % 10 != 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					min_ticket_id = mWorkOrders.get(mWorkOrders.size() - 1).getTicket_id();
					loadData();
				}
			}
		});
	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(getResources().getString(R.string.work_order));
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.work_order_layout;
	}

	private void loadData() {
		// A first page (cursor 0) replaces the list; a later one is appended to it.
		mRequestService.loadWorkOrders(mActivity, min_ticket_id, new HttpRequestCallBackCommon<List<WorkOrder>>() {

			@Override
			public void onSuccess(List<WorkOrder> t) {
				 // An empty page after the first leaves the loaded orders and the no-data view as
				 // they are.
				 if(t!=null&&t.size()!=0){
					    if(mNoDataView!=null){
					    	mNoDataView.setVisibility(View.GONE);
					    }  
					    if(min_ticket_id==0){
							mWorkOrders.clear();
						}
						mWorkOrders.addAll(t);
						mAdapter.notifyDataSetChanged();
				} else{
					if(min_ticket_id==0){
						showNoDataView(); 						
					}
				}
			}
			
			@Override
			public void onFailure(HttpRequestError error, String info) {
				// Both branches show the no-data view; a server code error also shows the server's
				// message, and any other failure the connection error.
				if(error==HttpRequestError.onCodeError){
					showNoDataView(); 
					ShowServiceMessage.Show(getActivity(), info);
				}else{
					showNoDataView();
					Toast.makeText(mActivity, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onLoadFinish() {
				// Clears the pull indicator and hides the progress view when a load finishes.
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE); 
			}
		});

	}
	
	
	
	@Subscribe
	public void onActiveChange(WorkOrderActiveChangeEvent event){
		// Only the first order with the event's ticket id is updated; the list is redrawn even
		// when none matches.
		for (WorkOrder workOrder:mWorkOrders) {
			if(workOrder.getTicket_id()==event.ticketId){
				workOrder.setActive(event.activeId);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering here stops bus events from reaching the fragment after it leaves its
		// activity.
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here lets onActiveChange receive events from attach until detach.
		BusProvider.getInstance().register(this);
	}
}

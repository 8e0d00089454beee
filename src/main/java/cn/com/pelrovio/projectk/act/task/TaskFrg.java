/*
 * Abstract fragment that shows a pull-to-refresh list of tasks fetched from the server in pages of
 * 15, keyed by the request type passed to the constructor. Pulls and bus events call getDatas.
 * getDatas either goes to getDataFromServer or, with no network, reads the cached first page. Both
 * paths end in resolveData, which fills listDatas and moves offset. Tapping a task with status 0
 * leads, depending on tab, to Complete or to Remind or Delay; each posts to the server and on
 * success updates the row in listDatas. The list and adapter are never assigned in this class, so
 * they must be set before the first load finishes.
 */
package cn.com.pelrovio.projectk.act.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the only constructor takes arguments; only title is copied into the
 * arguments bundle, so tab and type live only in fields.
 */
@SuppressLint("ValidFragment")
public abstract class TaskFrg extends Fragment{
	PullToRefreshListView mListview;
	AQuery aq;
	BaseAdapter adapter;
	/**
	 * Selects the tap action: 0 opens the completion dialog, 1 the remind-or-extend choice, any
	 * other value does nothing.
	 */
	private int tab = -1;
	private String title;
	/**
	 * Number of rows already requested. It is sent to the server, reset to 0 by a pull-down and
	 * raised by page_no in resolveData.
	 */
	private int offset = 0;
	private final int page_no = 15;
	private DateTimePicker mDateTimePickerForSetTime;
	private DateTime mSetDateTime;
	TextView title_text;
	DateTime endTime;
	/**
	 * Raw list position of the last tapped row, which still counts the leading row; the picker
	 * listener subtracts 1 before calling Delay.
	 */
	int positions = -1;
	M_Dialog chooseDialog;
	ArrayList<TaskBean> listDatas;
	/**
	 * Sent to the server as the task type and used to choose the cache key (4 or 5) for offline
	 * loading.
	 */
	int type  ;
	public TaskFrg(int tab , String title,int type){
		this.tab = tab;
		this.title = title;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title is read back from the arguments bundle, because the constructor stored it
		// there.
		title = getArguments().getString("title");
		View v = inflater.inflate(R.layout.taskfrg, null);
		initView(v);
		// setAdapter runs after initView so that mListview already exists when the subclass binds
		// it.
		setAdapter(mListview);
		// Starts the first load through the refresh listener registered in initView.
		mListview.setRefreshing();
		return v;
	}

	public void initView(View view){
		aq= new AQuery(view);
		aq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TaskAct)getActivity()).showSlidmenuMenu();
			}
		});
		title_text = aq.id(R.id.main_settext).getTextView();
		title_text.setText(title);
		mListview = (PullToRefreshListView) aq.id(R.id.task_listview).getView();
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting offset makes resolveData clear the list and rebuild it from the first
				// page.
				offset = 0;
				getDatas(type);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// offset is left as it is, so the next page is requested and appended.
				getDatas(type);
			}

		});
		mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's position counts one leading row, so position-1 indexes listDatas.
				// Rows whose status is not 0, such as those set to 1 by Complete, ignore taps.
				if(listDatas.get(position-1).getStatus() == 0){
					positions = position;
					endTime = new DateTime(listDatas.get(position-1).getEnd_datetime());
					// The task's current deadline becomes the picker default and is also kept in
					// endTime for the check in mPositivelistener.
					mDateTimePickerForSetTime.setmDefaultDate(endTime);
					if(tab == 0){
						getCompleteDialog(position-1);
					}
					else if(tab == 1){
						ChooseDialog(position -1);
					}
				}
			}
		});
		
		
		// The picker is created once per view here, before any row can be tapped and use it.
		mDateTimePickerForSetTime = new DateTimePicker(getActivity(), getResources().getString(R.string.taks_deadline_extended), mPositivelistener,1);

		aq.id(R.id.public_new).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),Task_newAct.class);
				startActivityForResult(intent,100);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		// Any successful result refreshes the list, whatever the request code.
		if(resultCode == activity.RESULT_OK){
			mListview.setRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getCompleteDialog(final int position){
		ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {

			@Override
			public void clickdo(String str) {
				// The text entered in the dialog is sent as the task's feedback.
				Complete(position, str);
			}
		});
		dialog.show();
		dialog.setTitle(getString(R.string.set_task_complete));
	}
	public void ChooseDialog(final int position){
		chooseDialog = new M_Dialog(getActivity());
		chooseDialog.setTitle(R.string.prompt);
		chooseDialog.setMessage(R.string.choose);
		chooseDialog.setOK(R.string.remind, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				chooseDialog.dismiss();
				Remind(position);
				// Remind has already queued its request; its callback stops this progress dialog.
				ProgressBar_util.startProgressDialog(getActivity());
			}
		});
		chooseDialog.setCancel(R.string.extension, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				chooseDialog.dismiss();
				// The picker's confirm button leads to mPositivelistener, which may call Delay.
				mDateTimePickerForSetTime.show(getActivity().getSupportFragmentManager().beginTransaction(), "picker");
			}
		});
		chooseDialog.show();
	}
	public void getDatas(int type){
		try {
			// With no network, the pull is ended at once and only the first page is rebuilt, from
			// the last cached copy. Later pages and types other than 4 and 5 (no cache) add nothing.
			if(!NetworkUtils.isNetworkConnected(getActivity())){
				mListview.onRefreshComplete();
				if(offset == 0){
					String json = null;
					switch (type) {
					case 4:
						json = CachePreferencesUtils.getCache(getActivity(), "mytask");
						break;
					case 5:
						json = CachePreferencesUtils.getCache(getActivity(), "allocation_task");
						break;
					default:
						return;
					}
					JSONArray json_data = new JSONArray(json);
					resolveData(json_data);
				}
			}else{
				
				// Online loads always go to the server, for every type and page.
				getDataFromServer(type);
			}
		} catch (JSONException e) {

		}
		
	}
	public void getDataFromServer(final int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("offset", offset);
		// group_id is always sent empty.
		params.put("group_id", "");
		params.put("type", type);
		System.out.println("type:"+type);
		aq.ajax(HttpAddress.TASKINDEX, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// Pull-up is enabled again on every reply, undoing the start-only mode
						// resolveData sets when the list is empty.
						mListview.setMode(PullToRefreshBase.Mode.BOTH);
						mListview.onRefreshComplete();
						if (result == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							// A null result means the request got no body. The list shows the
							// failure background and keeps its rows.
							mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.newwork_request_failed));

						} else {
							Log.e("TaskFrg", "task result = " + result);
							JSONObject obj = null;
							try {
								try {
									obj = new JSONObject(result);
								} catch (Exception e) {
									// If the whole text does not parse, it is parsed again without
									// its first character; a second failure is caught below.
									obj = new JSONObject(result.substring(1));
								}
								if (obj.getInt("code") != 0) {
									// A non-zero code is passed to ShowServiceMessage as a string,
									// and the list is left unchanged.
									ShowServiceMessage.Show(getActivity(),
											obj.getString("code"));
								} else {
									mListview.setVisibility(View.VISIBLE);
									JSONArray json_data = obj.getJSONArray("data");

									// Only the first page is cached, and only for types 4 and 5,
									// matching the keys getDatas reads offline.
									if(offset == 0 && json_data != null ){
										if(type == 4){
											CachePreferencesUtils.writeCache(getActivity(), "mytask",json_data.toString());
										}else if(type == 5){
											CachePreferencesUtils.writeCache(getActivity(), "allocation_task", json_data.toString());
										}

									}
									resolveData(json_data);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Appends one page of tasks, or replaces the list when offset is 0, and then advances the
	 * paging state.
	 */
	public void resolveData(JSONArray json_data) throws JSONException{
		// An empty page still falls through, so a first-page load with no rows also clears the
		// list.
		if(json_data.length() == 0){
			Toast.makeText(getActivity(), getString(R.string.no_more_data_to_), Toast.LENGTH_SHORT).show();
		}
		if(offset == 0){
			listDatas.clear();
		}
		for(int i=0;i<json_data.length();i++){
			JSONObject json_task = json_data.getJSONObject(i);
			TaskBean task = getTaskBean(json_task);
			listDatas.add(task);
		}
		if(listDatas.size() == 0){
			// With nothing to show, pull-up is turned off until the next server reply sets BOTH
			// again.
			mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
		}else{
			// offset grows by page_no whenever the list is non-empty, whatever size the page was.
			// Example: a first page of 15 rows gives offset 15, and the next pull-up requests from
			// 15.
			offset += page_no;
		}
		mListview.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fields are read in order, and a missing or mistyped key throws. The catch then returns the
	 * bean with that field and all later ones left unset.
	 */
	public TaskBean getTaskBean(JSONObject jsonobject){
		TaskBean task = new TaskBean();
		try {
			task.setCompany_id(jsonobject.getLong("company_id"));
			task.setComplete_datetime(jsonobject.getString("complete_datetime"));
			task.setComplete_time(jsonobject.getLong("complete_time"));
			task.setCreate_time(jsonobject.getLong("create_time"));
			task.setEnd_datetime(jsonobject.getString("end_datetime"));
			task.setEnd_time(jsonobject.getLong("end_time"));
			task.setGroup_id(jsonobject.getLong("group_id"));
			task.setMember_id(jsonobject.getLong("member_id"));
			task.setMember_name(jsonobject.getString("member_name"));
			task.setStart_datetime(jsonobject.getString("start_datetime"));
			task.setStart_time(jsonobject.getLong("start_time"));
			task.setStatus(jsonobject.getInt("status"));
			task.setSubject(jsonobject.getString("subject"));
			task.setTask_id(jsonobject.getLong("task_id"));
			task.setTo_member_id(jsonobject.getLong("to_member_id"));
			task.setTo_member_name(jsonobject.getString("to_member_name"));
			task.setFeedback(jsonobject.getString("feedback"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return task;

	}

	/**
	 * position already indexes listDatas; datetime is the new deadline in the "YYYY-MM-DD hh:mm"
	 * form built by the picker listener.
	 */
	public void Delay(final int position,final String datetime){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance(). getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());
		params.put("end_time", datetime);

		System.out.println("task_id:"+listDatas.get(position).getTask_id()+"");
		System.out.println("end_time"+datetime);
		aq.ajax(HttpAddress.DELAY, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// Stops the progress dialog that the picker listener started right after
						// calling Delay.
						ProgressBar_util.stopProgressDialog();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
									.show();
							mListview
									.setFailureLoadBg(
											R.drawable.pub_connectfailed,
											getString(R.string.network_request_failed));
						} else {
							Log.e("========DELAY========", result);
							JSONObject json = null;
							try {
								try {
									json = new JSONObject(result);
								} catch (Exception e) {
									json = new JSONObject(result.substring(1));
								}
								if (json.getInt("code") != 0) {
									// 出错
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {// 下面是成功
									Toast.makeText(getActivity(), R.string.delaysuccess, Toast.LENGTH_SHORT).show();
									// On success only the local end date string changes; end_time
									// and the rest of the row keep their values.
									listDatas.get(position).setEnd_datetime(datetime);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Asks the server to send a reminder for the task. A success changes no local data, so the
	 * list is not redrawn.
	 */
	public void Remind(final int position){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance(). getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());

		aq.ajax(HttpAddress.SEND_TIP, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
									.show();
							mListview
									.setFailureLoadBg(
											R.drawable.pub_connectfailed,
											getString(R.string.network_request_failed));
						} else {
							Log.e("========SEND_TIP========", result);
							JSONObject json = null;
							try {
								try {
									json = new JSONObject(result);
								} catch (Exception e) {
									json = new JSONObject(result.substring(1));
								}
								if (json.getInt("code") != 0) {
									// 出错
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {// 下面是成功
									Toast.makeText(getActivity(), R.string.remindsucces, Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Marks the task at this listDatas index as done, with the given feedback text.
	 */
	public void Complete(final int position,final String content){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance(). getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());
		params.put("feedback", content);

		aq.ajax(HttpAddress.TASKSETTING, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
									.show();
							mListview
									.setFailureLoadBg(
											R.drawable.pub_connectfailed,
											getString(R.string.network_request_failed));
						} else {
							Log.e("========comple========", result);
							JSONObject json = null;
							try {
								try {
									json = new JSONObject(result);
								} catch (Exception e) {
									json = new JSONObject(result.substring(1));
								}
								if (json.getInt("code") != 0) {
									// 出错
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {// 下面是成功
									Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
									// Setting status 1 locally makes the row ignore later taps
									// without a reload.
									listDatas.get(position).setStatus(1);
									listDatas.get(position).setFeedback(content);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Called once per view from onCreateView, with the list already found and given its listeners.
	 */
	public abstract void setAdapter(PullToRefreshListView mListview);
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onStartDatePositiveClick(DatePicker pick, TimePicker tipc) {// 开始时间
			int year = pick.getYear();
			// DatePicker months count from 0, and DateTime months from 1.
			int month = pick.getMonth() + 1;
			int day = pick.getDayOfMonth();
			int hour = tipc.getCurrentHour();
			int minute = tipc.getCurrentMinute();
			/**
			 * 细节！开始时间的秒数和毫秒数应该为0
			 */

			mSetDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			mSetDateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault());
			System.out.println("延长至："+mSetDateTime.toString());
			System.out.println("原来的完成时间"+endTime.toString());
			// The picked time is formatted and parsed again before it is compared. It must be
			// strictly later than the current deadline; picking the same minute gives 0 and is
			// rejected.
			if(endTime.compareTo(new DateTime(mSetDateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault())))>= 0){
				Toast.makeText(getActivity(), getResources().getString(R.string.delaytime_notearlier_equal_completiontime), Toast.LENGTH_LONG).show();
			}else{
				// positions holds the raw row position, so 1 is taken off to index listDatas, as
				// in the click listener.
				Delay(positions-1, mSetDateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault()));
				ProgressBar_util.startProgressDialog(getActivity());
			}
		}

		@Override
		public void onEndDatePositiveClick(DatePicker pick, TimePicker tipc) {
		}
	};
	private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering in onAttach and unregistering in onDetach limits bus delivery to the time
		// the fragment is attached.
		BusProvider.getInstance().register(this);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}
	/**
	 * The handler takes Object, so Otto delivers every event posted on this bus here, whatever its
	 * type, and each one starts a refresh.
	 */
	@Subscribe
	public void refreshData(Object obj){
		mListview.setRefreshing();
	}
}

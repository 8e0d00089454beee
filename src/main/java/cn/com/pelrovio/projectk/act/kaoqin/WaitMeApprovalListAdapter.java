/*
 * Binds ClockingApply records awaiting approval to list rows and sends the approver's decision to
 * the server. getView fills each row with the applicant, a type label chosen by action type id,
 * the time span, any leader who already passed it, and the reason. It also wires three buttons:
 * agree and processing post status 1 or 2 through submit, while denied opens an ApprovalDialog. A
 * successful submit and the dialog's refresh both call the SubmitCallBack's onRefresh, so the
 * owner can reload the list. The adapter itself never changes mApplies.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListAdapter extends BaseAdapter{

	/**
	 * Pattern for start and end times of timed applications.
	 */
	private final String MMddHHmm = "MM-dd HH:mm";
	/**
	 * Date-only pattern used for action type 3.
	 */
	private final String MMdd = "MM-dd";
	private final int WORK_HOUR = 8;
	
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private AQuery mAQuery;
	
	/**
	 * Keeps the caller's list itself, so each getView reads whatever the list holds at that
	 * moment.
	 */
	public WaitMeApprovalListAdapter(Context context, ArrayList<ClockingApply> applies,SubmitCallBack submitCallBack){
		mContext = context;
		mApplies = applies;
		this.submitCallBack = submitCallBack;
		mAQuery = new AQuery(mContext);
	}
	
	
	/**
	 * Replaces the listener that submit and the dialog refresh notify.
	 */
	public void setSubmitCallBack(SubmitCallBack submitCallBack) {
		this.submitCallBack = submitCallBack;
	}

	@Override
	public int getCount() {
		return mApplies.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mApplies.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		// The Holder caches the row's views in the tag, so a recycled row skips the findViewById
		// calls.
		Holder holder;
		if(convertview == null){
			convertview = LayoutInflater.from(mContext).inflate(R.layout.wait_me_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertview.findViewById(R.id.wait_me_list_item_member);
			holder.typeName = (TextView) convertview.findViewById(R.id.wait_me_list_item_type);
			holder.txtAfter = (TextView) convertview.findViewById(R.id.wait_me_list_item_apply_after);
			holder.startTime = (TextView) convertview.findViewById(R.id.wait_me_list_item_starttime);
			holder.totalTime = (TextView) convertview.findViewById(R.id.wait_me_list_item_totaltime);
			holder.status = (TextView) convertview.findViewById(R.id.wait_me_list_item_status);
			holder.remark = (TextView) convertview.findViewById(R.id.wait_me_list_item_remark);
			holder.agree = (Button) convertview.findViewById(R.id.approval_agree);
			holder.processing = (Button) convertview.findViewById(R.id.approval_processing);
			holder.denied = (Button) convertview.findViewById(R.id.approval_denied);
			convertview.setTag(holder);
		}else{
			holder = (Holder) convertview.getTag();
		}
		
		holder.memberName.setText(mApplies.get(position).getMember_name());
		// Types 1 and 2 append the server's type name in brackets, while 4 and 5 show only a fixed
		// label.
		if(mApplies.get(position).getAction_type_id() == 1){
			holder.typeName.setText(mContext.getString(R.string.apply_type) +
					mContext.getString(R.string.clocking_leave) +
					"("+ mApplies.get(position).getType_name() +")");
		}else if(mApplies.get(position).getAction_type_id() == 2){
			holder.typeName.setText(mContext.getString(R.string.apply_type) +
					mContext.getString(R.string.clocking_extrawork) +
					"("+ mApplies.get(position).getType_name() +")");
		} else if (mApplies.get(position).getAction_type_id() == 5) {
			holder.typeName.setText(mContext.getString(R.string.apply_type)+mContext.getString(R.string.legwork));
		
		} else if (mApplies.get(position).getAction_type_id() == 4) {
			holder.typeName.setText(mContext.getString(R.string.apply_type)+mContext.getString(R.string.out_work));
		
		}
		// Type 3 shows only the date and hides the total. The other types show a start-to-end
		// range, with times multiplied by 1000, so they are read as seconds (for example 90
		// becomes 90000 ms).
		if(mApplies.get(position).getAction_type_id() == 3){
			holder.typeName.setText(mContext.getString(R.string.apply_type) +
					mContext.getString(R.string.bu_card) +
					"("+ mApplies.get(position).getType_name() +")");
			holder.startTime.setText(mContext.getString(R.string.clocking_time) + 
					DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000l, MMdd) );
			holder.totalTime.setVisibility(View.GONE);
		}else{
			holder.startTime.setText(mContext.getString(R.string.apply_time) +
					DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000l, MMddHHmm) +
					mContext.getString(R.string.to) +
					DateTools.getFormatDate(mApplies.get(position).getAction_end_time() * 1000l, MMddHHmm) );
			// Type 5 hides the total time, though its text is still set below.
			if (mApplies.get(position).getAction_type_id() == 5) {
				holder.totalTime.setVisibility(View.GONE);
			} else {
				holder.totalTime.setVisibility(View.VISIBLE);
			}
			int time = Integer.valueOf(mApplies.get(position).getAction_run_time());
			holder.totalTime.setText(mContext.getString(R.string.total_time)+time+mContext.getString(R.string.hour));
		}
			
		// The status line appears only when pass_leader is neither null nor empty.
		if(mApplies.get(position).getPass_leader() != null && !"".equals(mApplies.get(position).getPass_leader())){
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(mContext.getString(R.string.verify_process) +
					mApplies.get(position).getPass_leader() +
					mContext.getString(R.string.through_this_apply));
		}else{
			holder.status.setVisibility(View.GONE);
		}
		
		holder.remark.setText(mContext.getString(R.string.apply_reason) + "\n" + mApplies.get(position).getContent());
		
		// Listeners are set again on every bind, so a recycled row acts on its current position,
		// not the one it was created for.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(1, mApplies.get(position));
			}
		});
		
		holder.processing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(2, mApplies.get(position));
			}
		});
		
		holder.denied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives confirmCallBack so that confirming a denial reaches
				// submitCallBack through refresh.
				ApprovalDialog dialog = new ApprovalDialog(mContext, mApplies.get(position), confirmCallBack);
				dialog.setConfirmCallBack(confirmCallBack);
				dialog.show();
			}
		});

		// a leave applied for after its start time is marked
		if(mApplies.get(position).getAction_type_id() == 1 && mApplies.get(position).getAdd_date() != null){
			DateTime temp = new DateTime(mApplies.get(position).getAdd_date());
			// Seconds and milliseconds are zeroed, so an add time of 09:30:45 is compared as
			// 09:30:00.
			DateTime addDateTime = new DateTime(temp.getYear(), temp.getMonth(), temp.getDay(),
					temp.getHour(), temp.getMinute(), 0, 0);
			DateTime startDateTime = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time());
			// The marker shows only when compareTo returns exactly 1.
			if (addDateTime.compareTo(startDateTime) == 1){
				holder.txtAfter.setVisibility(View.VISIBLE);
			}else{
				holder.txtAfter.setVisibility(View.GONE);
			}
		}else{
			holder.txtAfter.setVisibility(View.GONE);
		}
		
		return convertview;
	}

	/**
	 * Forwards the dialog's refresh to submitCallBack, and does nothing when none is set.
	 */
	ApprovalDialog.ConfirmCallBack confirmCallBack = new ApprovalDialog.ConfirmCallBack() {
		
		@Override
		public void refresh() {
			debug("adapter refresh");
			if(submitCallBack != null){
				debug("submitCallBack != null onrefresh");
				submitCallBack.onRefresh();
			}
		}
	};

	class Holder{
		TextView memberName;
		TextView typeName;
		TextView txtAfter;
		TextView startTime;
		TextView totalTime;
		TextView status;
		TextView remark;
		Button agree;
		Button processing;
		Button denied;
	}
	
	/**
	 * Called after a decision is stored, so the owner can reload the list.
	 */
	public interface SubmitCallBack{
		public void onRefresh();
	}
	
	private SubmitCallBack submitCallBack;
	private WaitMeApprovalListRefresh waitMeApprovalListRefresh;

	public void setWaitMeApprovalListRefresh(
			WaitMeApprovalListRefresh waitMeApprovalListRefresh) {
		this.waitMeApprovalListRefresh = waitMeApprovalListRefresh;
	}




	private interface WaitMeApprovalListRefresh
	{
		public void onRefresh();
	}

	/**
	 * Shows a blocking progress dialog, then posts token, action_id, status and source "3". Inside
	 * the callback, status names the AjaxStatus, not the int argument.
	 */
	private void submit(final int status,ClockingApply clockingApply){
		ProgressBar_util.startProgressDialog(mContext);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("action_id", clockingApply.getAction_id());
		params.put("status", status);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_APPROVAL, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// The dialog is stopped first, so every outcome below clears it.
				ProgressBar_util.stopProgressDialog();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + json);
				// Any HTTP code other than 200 shows the servers-busy toast without reading the
				// body.
				if(status.getCode() == 200){
					try {
						if(json == null || json.equals("")){
							return;
						}
						JSONObject jo;
						try
						{
							jo = new JSONObject(json);
						}
						catch (JSONException e)
						{
							// Retries without the first character; a second failure goes to the
							// outer catch, which only prints the trace.
							jo = new JSONObject(json.substring(1));
						}
						// A missing or empty code ends the callback with no toast and no refresh.
						if (jo.getString("code") == null || "".equals(jo.getString("code"))) {
							return;
						}
						
						// The code is compared as a string, so only "0" counts as success and
						// triggers onRefresh.
						if (jo.getString("code").equals("0")) {
							Toast.makeText(mContext, R.string.operate_success,
									Toast.LENGTH_LONG).show();
							if(submitCallBack != null){
								submitCallBack.onRefresh();
							}
							
						}else{
							ShowServiceMessage.Show(mContext, jo.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private final static String TAG = "zj";
	private final static boolean DEBUG = true;
	
	/**
	 * Logs under the zj tag only while DEBUG is true and the message is not null.
	 */
	void debug(String msg){
		if(!DEBUG || msg == null){
			return;
		}
		Log.i(TAG, msg);
	}

	

	
}

/*
 * Lists applications awaiting the user's approval. getView fills each row from a ClockingApply and
 * wires three buttons to that row's item. Agree and processing go straight to submit, which posts
 * the decision and on success calls SubmitCallBack.onRefresh. Deny opens ApprovalDialog and
 * forwards its refresh to the same callback. The adapter holds the caller's list object, so
 * changes the caller makes to it show after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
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
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待我审批列表: 每条申请带同意、处理中、拒绝三个按钮, 同意/处理中直接提交, 拒绝先填写意见。
 */
public class WaitMeApprovalListAdapter extends BaseAdapter {

	private static final String MMddHHmm = "MM-dd HH:mm";
	private static final String MMdd = "MM-dd";

	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private AQuery mAQuery;
	/**
	 * May be null; every use is checked.
	 */
	private SubmitCallBack submitCallBack;

	public interface SubmitCallBack {
		public void onRefresh();
	}

	public WaitMeApprovalListAdapter(Context context, ArrayList<ClockingApply> applies, SubmitCallBack submitCallBack) {
		mContext = context;
		mApplies = applies;
		this.submitCallBack = submitCallBack;
		// Tied to the context rather than a view, and used only for the approval requests.
		mAQuery = new AQuery(mContext);
	}

	@Override
	public int getCount() {
		return mApplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mApplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_me_approval_list_item, null);
		}
		// Final so the click listeners capture this row's item; the listeners are reassigned on
		// every bind, so a recycled view never keeps an earlier row's item.
		final ClockingApply apply = mApplies.get(position);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.wait_me_list_item_member).text(apply.getMember_name());
		// 1 请假 2 加班 3 补卡 4 外出 5 外勤
		String type = "";
		// An unknown type id leaves type empty, so only the label shows.
		switch (apply.getAction_type_id()) {
		case 1:
			type = mContext.getString(R.string.clocking_leave) + "(" + apply.getType_name() + ")";
			break;
		case 2:
			type = mContext.getString(R.string.clocking_extrawork) + "(" + apply.getType_name() + ")";
			break;
		case 3:
			type = mContext.getString(R.string.bu_card) + "(" + apply.getType_name() + ")";
			break;
		case 4:
			type = mContext.getString(R.string.out_work);
			break;
		case 5:
			type = mContext.getString(R.string.legwork);
			break;
		}
		aq.id(R.id.wait_me_list_item_type).text(mContext.getString(R.string.apply_type) + type);
		// 请假在开始时间之后才提交的, 标出"事后申请"
		boolean after = false;
		if (apply.getAction_type_id() == 1 && apply.getAdd_date() != null) {
			// add_date is parsed by date4j from its text and both times are cut to the minute: a
			// submission at 09:05:40 against a 09:05:00 start counts as on time, while one at
			// 09:06:10 counts as after.
			DateTime add = new DateTime(apply.getAdd_date()).truncate(DateTime.Unit.MINUTE);
			// Seconds times 1000L is computed as a long; as an int it would overflow once the
			// seconds exceed 2,147,483.
			DateTime start = DateTime.forInstant(apply.getAction_start_time() * 1000L, TimeZone.getDefault());
			after = add.gt(start.truncate(DateTime.Unit.MINUTE));
		}
		aq.id(R.id.wait_me_list_item_apply_after).visibility(after ? View.VISIBLE : View.GONE);
		TextView totalTime = aq.id(R.id.wait_me_list_item_totaltime).getTextView();
		if (apply.getAction_type_id() == 3) {
			// 补卡只有一个时间, 没有时长
			aq.id(R.id.wait_me_list_item_starttime).text(mContext.getString(R.string.clocking_time)
					+ DateTools.getFormatDate(apply.getAction_start_time() * 1000L, MMdd));
			totalTime.setVisibility(View.GONE);
		} else {
			aq.id(R.id.wait_me_list_item_starttime).text(mContext.getString(R.string.apply_time)
					+ DateTools.getFormatDate(apply.getAction_start_time() * 1000L, MMddHHmm)
					+ mContext.getString(R.string.to)
					+ DateTools.getFormatDate(apply.getAction_end_time() * 1000L, MMddHHmm));
			// The text is set regardless of visibility, so reusing the view for another type shows
			// the current hours.
			totalTime.setVisibility(apply.getAction_type_id() == 5 ? View.GONE : View.VISIBLE);
			totalTime.setText(mContext.getString(R.string.total_time) + apply.getAction_run_time() + mContext.getString(R.string.hour));
		}
		// The status line shows only when a previous approver's name is present; otherwise it is
		// hidden so recycled rows don't keep it.
		if (apply.getPass_leader() != null && !"".equals(apply.getPass_leader())) {
			aq.id(R.id.wait_me_list_item_status).visible().text(mContext.getString(R.string.verify_process)
					+ apply.getPass_leader() + mContext.getString(R.string.through_this_apply));
		} else {
			aq.id(R.id.wait_me_list_item_status).gone();
		}
		aq.id(R.id.wait_me_list_item_remark).text(mContext.getString(R.string.apply_reason) + "\n" + apply.getContent());

		((Button) convertView.findViewById(R.id.approval_agree)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(1, apply);
			}
		});
		((Button) convertView.findViewById(R.id.approval_processing)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(2, apply);
			}
		});
		((Button) convertView.findViewById(R.id.approval_denied)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Denial is not submitted here: ApprovalDialog takes the item, and its refresh is
				// forwarded to submitCallBack when one is set.
				new ApprovalDialog(mContext, apply, new ApprovalDialog.ConfirmCallBack() {
					@Override
					public void refresh() {
						if (submitCallBack != null) submitCallBack.onRefresh();
					}
				}).show();
			}
		});
		return convertView;
	}

	/** 提交审批结果: 1 同意, 2 处理中 */
	private void submit(int status, ClockingApply apply) {
		// The dialog is stopped first thing in the callback, so every outcome closes it; a JSON
		// parse failure is only logged.
		ProgressBar_util.startProgressDialog(mContext);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("action_id", apply.getAction_id());
		params.put("status", status);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_APPROVAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// A non-200 status or an empty body shows a busy message and skips the refresh.
				if (status.getCode() != 200 || json == null) {
					Toast.makeText(mContext, R.string.toast_servers_busy, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jo;
					try {
						jo = new JSONObject(json);
					} catch (JSONException e) {
						// If the body doesn't parse, it is parsed again without its first
						// character.
						jo = new JSONObject(json.substring(1));
					}
					if ("0".equals(jo.getString("code"))) {
						Toast.makeText(mContext, R.string.operate_success, Toast.LENGTH_LONG).show();
						// The list is refreshed only when the server returns code "0"; other codes
						// go to ShowServiceMessage.
						if (submitCallBack != null) submitCallBack.onRefresh();
					} else {
						ShowServiceMessage.Show(mContext, jo.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Shows the detail of one attendance request. onCreate inflates the layout, injects the annotated
 * views and reads action_id and time from the intent extras. It then posts the token and action_id
 * to the record-detail address. On a 200 response whose code is 0, the "data" object is stored in
 * mJsonObject, and setView fills the title, date, remark, status badge and a coloured
 * approval-flow line before hiding the progress wrapper. initVariable must run before loadData,
 * because it creates mAQuery and sets mActionId.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordDetailAct extends Activity {

	private static final String TAG = "zj";
	/**
	 * Stays 0 when the extras are missing, and 0 is still sent to the server.
	 */
	private int mActionId;
	private AQuery mAQuery;
	private static final boolean DEBUG = true;
	/**
	 * Prefix of the record title; if it is null, StringBuilder.append writes the text "null".
	 */
	private String mTime;
	@ViewInject(R.id.title_text)
	private TextView mTitle;
	private static final String ACTION_INFO = "action_info";
	private static final String FLOW = "flow";
	private static final String AUDIT_INFO = "audit_info";
	private static final String FLOW_NUM = "flow_num";
	private static final String CONTENT_LIST = "content_list";
	@ViewInject(R.id.workrecord_detail_txt_remark)
	private TextView mTxtRemark;
	@ViewInject(R.id.workrecord_detail_txt_title)
	private TextView mRecordTitle;
	/**
	 * The "data" object of the last successful response; setView reads only this field, so it must
	 * be set first.
	 */
	private JSONObject mJsonObject;
	@ViewInject(R.id.workrecord_detail_btn_state)
	private TextView mBtnStatus;
	@ViewInject(R.id.workrecord_detail_progressbar_wrapper)
	private View mProgressBarWrapper;
	@ViewInject(R.id.workrecord_detail_status_txt_content)
	private TextView mTxtStatus;
	@ViewInject(R.id.workrecord_detail_refuse_wrapper)
	private View mRefuseWrapper;
	@ViewInject(R.id.workrecord_detail_txt_refuse)
	private TextView mTxtRefuse;
	@ViewInject(R.id.workrecord_detail_time)
	private TextView mAppealTime;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workrecord_detail);
		ViewUtils.inject(this);
		ActivityManager.getInstant().saveActivity(this);
		initVariable();
		initData();
		initListener();
	}

	private void initListener() {

	}

	@OnClick(R.id.title_back)
	public void onClick(View v) {
		finish();
	}

	private void initData() {
		mTitle.setText(R.string.buka_detail_title);
		loadData();

	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		// The id is sent as a string, not an int.
		params.put("action_id", String.valueOf(mActionId));
		mAQuery.ajax(HttpAddress.KAOQIN_RECORD_DETAIL, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						debug("result = " + result);
						debug("status = " + status.getCode());
						try {
							// Any non-200 status shows the busy toast. JSON or resource errors
							// only print a stack trace, so the progress wrapper stays visible.
							if (status.getCode() == 200) {
										JSONObject jsonObject = null;
										// If the first parse fails, the whole text is parsed again
										// without its first character; a second failure reaches
										// the outer JSONException catch.
										try {
											jsonObject = new JSONObject(result);
										} catch (JSONException e) {
											// Retry without the leading character
											jsonObject = new JSONObject(result
													.substring(1));
										}
										// Any non-zero code is passed to ShowServiceMessage as a
										// string.
										if (jsonObject != null
												&& jsonObject.getInt("code") == 0) {
											mJsonObject = jsonObject.getJSONObject("data");
											setView();
										} else {
								             ShowServiceMessage.Show(WorkRecordDetailAct.this, jsonObject.getString("code")); 
									    }
							} else {
								Toast.makeText(
										WorkRecordDetailAct.this,
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	void setView() throws JSONException {
		JSONObject action_info = mJsonObject.getJSONObject(ACTION_INFO);
		StringBuilder recordTitle = new StringBuilder();
		recordTitle.append(mTime);
		// Type ids other than 1, 2 and 3 add no label, leaving the title as mTime alone.
		switch (action_info.getInt("action_type_id")) {
		case 1:
			recordTitle.append(getString(R.string.clocking_leave_apply));
			break;
		case 2:
			recordTitle.append(getString(R.string.clocking_extrawork_apply));
			break;
		case 3:
			recordTitle.append(getString(R.string.forget_check));
			break;
		}
		mRecordTitle.setText(recordTitle.toString());
		mAppealTime.setText(action_info.getString("add_date"));
		JSONArray content_list = mJsonObject.getJSONArray(CONTENT_LIST);
		// The remark comes from the first content entry; an empty list makes getJSONObject throw,
		// ending setView early.
		mTxtRemark.setText(content_list.getJSONObject(0).getString("content"));
		switch (action_info.getInt("active")) {
		case 0:
			mBtnStatus.setText(R.string.verifying);
			mBtnStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		case 1:
			mBtnStatus.setText(R.string.passed);
			mBtnStatus.setBackgroundResource(R.drawable.botton_tongyi);
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		// For a denied record, the refusal text is the content of the last entry, which is the
		// first entry when the list has only one.
		case 2:
			mBtnStatus.setText(R.string.denialed);
			mBtnStatus.setBackgroundResource(R.drawable.botton_jujue);
			mRefuseWrapper.setVisibility(View.VISIBLE);
			mTxtRefuse.setText(content_list.getJSONObject(content_list.length() - 1)
					.getString("content"));
			break;
		// Unknown states keep the badge's layout text and background.
		default:
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		}
		ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(
				Color.parseColor("#333333"));
		ForegroundColorSpan redColorSpan = new ForegroundColorSpan(
				Color.parseColor("#ff081d"));
		SpannableStringBuilder builder = new SpannableStringBuilder();
		JSONArray flowArray = mJsonObject.getJSONArray(FLOW);
		int current_member_id = 0;
		// audit_info is compared as text because an empty value arrives as "[]" rather than an
		// object. In that case current_member_id stays 0, and no member is matched unless a flow
		// member_id is 0.
		if (!"[]".equals(mJsonObject.getString(AUDIT_INFO))) {
			JSONObject audit_info = mJsonObject.getJSONObject(AUDIT_INFO);
			current_member_id = audit_info.getInt("audit_member_id");
		}
		
		// Builds the names joined by arrows and paints one name red. For a pending record that is
		// the current auditor, for a passed record the last member, and for a denied record the
		// author of the last content entry when there is more than one entry. Example: flow Li,
		// Wang, Zhao with active 1 gives "Li→Wang→Zhao" with Zhao red.
		flow: for (int i = 0; i < flowArray.length(); i++) {
			JSONObject flow = flowArray.getJSONObject(i);
			JSONObject member_info = flow.getJSONObject("member_id_info");
			int member_id = flow.getInt("member_id");
			String member_name = member_info.getString("member_name");
			// Indexes are taken before appending, so the span covers only this name and not the
			// arrows.
			int startIndex = builder.length();
			int endIndex = startIndex + member_name.length();
			builder.append(member_name);
			if (action_info.getInt("active") == 0) {
				if (current_member_id == member_id) {
					// The same span object is reused. Setting an attached span again moves it, so
					// at most one name ends up red.
					builder.setSpan(redColorSpan, startIndex, endIndex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (action_info.getInt("active") == 1) {
				if (i == flowArray.length() - 1) {
					builder.setSpan(redColorSpan, startIndex, endIndex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// This break happens on the final iteration, so it also skips the
					// trailing-arrow check.
					break flow ;
				}
			} else if (action_info.getInt("active") == 2) {
				if (content_list.length() > 1) {
					int refuseMemberId = content_list.getJSONObject(
							content_list.length() - 1).getInt("member_id");
					if (refuseMemberId == member_id) {
						builder.setSpan(redColorSpan, startIndex, endIndex,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			if (i != flowArray.length() - 1) {
				builder.append("→");
			}
		}
		mTxtStatus.setText(builder);
		// Reached only when every read above succeeded.
		mProgressBarWrapper.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void initVariable() {
		mAQuery = new AQuery(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A missing action_id gives 0, and time is read only for a non-zero id.
			mActionId = bundle.getInt("action_id",0);
			if(mActionId != 0){
				mTime = bundle.getString("time", null);
				if(mTime != null){
					debug("actionId = " + mActionId);
				}
			}
		}
	}

	void debug(String msg) {
		// Null messages are dropped before logging at info level under TAG.
		if (DEBUG && msg != null) {
			Log.i(TAG, msg);
		}
	}
}

/*
 * Collects and submits a clocking application form whose mode comes from the integer "flag" extra.
 * With 2 it shows the overtime title, three fixed type choices and a day/hour block. With 5 it
 * shows the field-work title and hides both the type selector and the day/hour block; any other
 * value shows the leave title. Two date-time pickers set the shared start and end DateTime fields.
 * Each confirmation checks the order against the other end, then either fills the hour box locally
 * (flag 2) or asks the server for leave hours (flag 1). Submitting runs checkForm, posts the
 * fields with AQuery, and on a success code sets the matching global refresh flag and closes the
 * activity.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.kaoqin.SelectTypeDialog;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.LeaveType;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

// 定义常量，用来区分传入的是加班还是请假还是外勤
// 加班    2
// 事假    1
// 外勤    5
public class ExtraWorkApply extends FragmentActivity {

	private final static String TAG = "zj";
	private final static boolean DEBUG = true;

	private ImageButton mBtnBack; // 返回
	private TextView mTxtTitle; // 标题
	private View mSelectType, mStartTime, mEndTime; // 选择加班类型或者选择请假类型  和  开始时间和结束时间
	private DateTimePicker mDateTimePickerForStartTime,mDateTimePickerForEndTime; // 开始时间和结束时间的选择器
	private TextView mTxtStartTime, mTxtEndTime, mTxtTypeName; // 开始时间和结束时间和加班类型或者选择请假类型
	private EditText mEditContent; // 理由
	private SelectTypeDialog mSelectTypeDialog; // 下拉选择器
	/**
	 * Set only by the type dialog's item listener; submit sends its id as type_id in every mode
	 * except 5.
	 */
	private LeaveType mLeaveType; // 请假的时候所选择的请假类型

	private View mWorkTimeWrapper; // 加班时间布局
	private EditText mEditDay, mEditHour; // 天，小时
	private ImageButton mSubmit; // 提交

	/**
	 * Read from the "flag" extra in onCreate and never changed afterwards; it stays 2 when the
	 * intent has no extras or no such key.
	 */
	private int flag = 2; // 区分进入加班和请假还是外勤

	private AQuery mAQuery;
	
	
	/**
	 * Both stay null until the user confirms a choice that passes the order check in the matching
	 * picker, and are reset to null when a choice is rejected. checkForm and both hour
	 * calculations rely on that null state.
	 */
	private DateTime mStartDateTime,mEndDateTime;// 开始的DateTime和结束的DateTime
	/**
	 * A date4j pattern shared by the time labels, the submitted times and the leave-hour request,
	 * so all three send and show the same text form.
	 */
	private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
	/**
	 * Captured once when the activity object is built, so the picker defaults use the date at that
	 * moment, not the date when a picker is opened.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made with saveActivity in onCreate.
		ActivityManager.getInstant().removeActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_work_apply_layout);

		ActivityManager.getInstant().saveActivity(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Must be read before initView, which picks the title, the visible sections and the
			// type dialog from it.
			flag = bundle.getInt("flag", 2);
		}

		initVariable();
		// initView runs before initListener because the listeners attach to views found there and
		// to mSelectTypeDialog, which every initView branch creates.
		initView();
		initListener();
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
	}

	private void initListener() {

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The start and end rows open their own picker instances, both under the fragment tag
		// "picker".
		mStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimePickerForStartTime.show(getSupportFragmentManager()
						.beginTransaction(), "picker");
			}
		});

		mEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimePickerForEndTime.show(getSupportFragmentManager()
						.beginTransaction(), "picker");
			}
		});
		
		mSelectType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectTypeDialog.show(getSupportFragmentManager(), "dialog");
			}
		});

		// The chosen adapter item becomes mLeaveType, and its name replaces the type label text.
		mSelectTypeDialog
				.setOnItemSelectedListener(new SelectTypeDialog.OnItemSelectedListener() {

					@Override
					public void itemClick(AdapterView<?> parent, View view,
							int position) {
						SelectTypeDialog.ListAdapter adapter = (SelectTypeDialog.ListAdapter) parent.getAdapter();
						mLeaveType = (LeaveType) adapter.getItem(position);
						mTxtTypeName.setText(mLeaveType.getName());

					}
				});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 表单验证 */
	private boolean checkForm() {
		// Checks run in a fixed order and stop at the first failure, so the user sees exactly one
		// toast per attempt.
		if (mStartDateTime == null) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_starttime), Toast.LENGTH_LONG).show();
			return false;
		}
		if (mEndDateTime == null) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_endtime), Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Mode 5 hides the type selector, so a type is required only in the other modes.
		if ((flag != 5) && (mLeaveType == null)) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_type), Toast.LENGTH_LONG).show();
			return false;
		}
		// The reason is trimmed first, so text made only of spaces counts as empty.
		if ("".equals(mEditContent.getText().toString().trim())) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
			return false;
		}
		// 当为加班的时候，需要判断天与小时
		if (flag == 2) {
			// Day or hour may be left empty, but not both. A given hour must be below 24, e.g.
			// "23" passes and "24" fails, and Integer.parseInt is applied to the text exactly as
			// typed.
			if (("".equals(mEditDay.getText().toString()))
					&& ("".equals(mEditHour.getText().toString()))) {
				Toast.makeText(this, getResources().getString(R.string.clocking_check_day), Toast.LENGTH_LONG)
						.show();
				return false;
			} else if (!mEditHour.getText().toString().equals("")
					&& Integer.parseInt(mEditHour.getText().toString()) >= 24) {
				Toast.makeText(this, getResources().getString(R.string.clocking_check_hour24), Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}
		
		return true;
	}

	private void initView() {

		mBtnBack = (ImageButton) findViewById(R.id.title_left);
		mTxtTitle = (TextView) findViewById(R.id.title_text);
		mSelectType = findViewById(R.id.clocking_extra_work_apply_type_wrapper);
		mStartTime = findViewById(R.id.clocking_extra_work_apply_startime_wrapper);
		mEndTime = findViewById(R.id.clocking_extra_work_apply_endtime_wrapper);

		//初始化开始的时间的选择器
		mDateTimePickerForStartTime = new DateTimePicker(this, getString(R.string.select_starttime), mPositivelistener,1);
      //初始化开始的时间为用户的上班时间，日期为Android系统的当年当月当天
		mDateTimePickerForStartTime.setmDefaultDate(new DateTime(
				mCalendar.get(Calendar.YEAR), // 年
				mCalendar.get(Calendar.MONTH) + 1, // 月
				mCalendar.get(Calendar.DAY_OF_MONTH), // 日
				GlobalVar.UserInfo.work_start_time_hour, // 时
				GlobalVar.UserInfo.work_start_time_minute, // 分
				0,//秒
				0));//毫秒
      
      //初始化结束的时间的选择器
      mDateTimePickerForEndTime = new DateTimePicker(this,getString(R.string.select_endtime), mPositivelistener,2);
      //初始化结束的时间为用户的下班时间，日期为Android系统的当年当月当天
      mDateTimePickerForEndTime.setmDefaultDate(new DateTime(
				mCalendar.get(Calendar.YEAR), // 年
				mCalendar.get(Calendar.MONTH) + 1, // 月
				mCalendar.get(Calendar.DAY_OF_MONTH), // 日
				GlobalVar.UserInfo.work_end_time_hour, // 时
				GlobalVar.UserInfo.work_end_time_minute, // 分
				0,//秒
				0));//毫秒
		
		mTxtStartTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_starttime);
		mTxtEndTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_endtime);

		mTxtTypeName = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_typename);
		mEditContent = (EditText) findViewById(R.id.clocking_extra_work_apply_edit);

		mWorkTimeWrapper = findViewById(R.id.clocking_extra_time_wrapper);
		mEditDay = (EditText) findViewById(R.id.clocking_extra_apply_day);
		mEditHour = (EditText) findViewById(R.id.clocking_extra_apply_hour);
		
		mSubmit = (ImageButton) findViewById(R.id.title_right);
	
		// Each branch creates mSelectTypeDialog, even in mode 5 where its row is hidden, because
		// initListener registers a listener on it in every mode.
		if (flag == 2) { // 申请加班
			mTxtTitle.setText(getResources().getString(R.string.clocking_extrawork_apply));
			ArrayList<LeaveType> leaveTypes = new ArrayList<LeaveType>();
			// The overtime types are built locally here; the leave and field-work branches pass
			// null as the list to the dialog.
			leaveTypes.add(new LeaveType(1, 0, getString(R.string.normal_time)));
			leaveTypes.add(new LeaveType(2, 0, getString(R.string.weekend)));
			leaveTypes.add(new LeaveType(3, 0, getString(R.string.holiday)));
			mSelectTypeDialog = SelectTypeDialog.newInstance(leaveTypes,
					getString(R.string.select_extrawork_type));
		} else if (flag == 5) { // 申请外勤
			mWorkTimeWrapper.setVisibility(View.GONE);
			mTxtTitle.setText(getResources().getString(R.string.clocking_outwork_apply));
			
			mSelectType.setVisibility(View.GONE);
			mSelectTypeDialog = SelectTypeDialog.newInstance(null,"");
		} else { // 申请请假
			mTxtTitle.setText(getResources().getString(R.string.clocking_leave_apply));
			mSelectTypeDialog = SelectTypeDialog.newInstance(null,getString(R.string.select_leave_type));
		}
	}

	/** 提交表单 */
	private void submit() {
		// Passing checkForm guarantees both DateTimes are set and, outside mode 5, mLeaveType too,
		// so the format and getId calls below have values.
		if (!checkForm()) {
			return;
		}

		// The progress dialog shown here is hidden only at the start of the request callback.
		ProgressDialogUtils.showProgress("提交中...", this);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("start_time", mStartDateTime.format(DATETIME_FORMAT,Locale.getDefault()));
		params.put("end_time", mEndDateTime.format(DATETIME_FORMAT,Locale.getDefault()));

		// The mode value itself is sent as action_type_id.
		params.put("action_type_id", flag);
		if (flag != 5) {
			params.put("type_id", mLeaveType.getId());
		}
		params.put("content", mEditContent.getText().toString()); // 内容
		params.put("source", "3"); 

		// Day and hour are sent whenever their text is non-empty, in any mode; in mode 5 their
		// block is hidden, so they normally stay empty.
		if (!"".equals(mEditDay.getText().toString())) {
			params.put("day", mEditDay.getText().toString());
			debug("day=" + mEditDay.getText().toString());
		}
		if (!"".equals(mEditHour.getText().toString())) {
			params.put("hour", mEditHour.getText().toString());
			debug("hour=" + mEditHour.getText().toString());
		}

		debug("start_time = " + mStartDateTime.format(DATETIME_FORMAT,Locale.getDefault()));
		debug("action_type_id = " + flag);

		mAQuery.ajax(HttpAddress.CLOCKING_APPLY, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressDialogUtils.hideProgress();
						debug("status=" + status.getCode());
						debug("object = " + object);
						// A non-200 status, a null body and a body that cannot be parsed all end
						// with the same connection-error toast.
						if (status.getCode() != 200) {
							Toast.makeText(
									ExtraWorkApply.this,
									getResources().getString(
											R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
							return;
						}
						if (object == null) {
							Toast.makeText(
									ExtraWorkApply.this,
									getResources()
											.getString(
													R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e1) {
							e1.printStackTrace();
							try {
								// When the first parse fails, the body is parsed once more without
								// its first character before giving up.
								jsonObject = new JSONObject(object.substring(1));
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}
						if (jsonObject == null) {
							Toast.makeText(
									ExtraWorkApply.this,
									getResources()
											.getString(
													R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							// The code is compared as the string "0". Success sets only the
							// refresh flag for the current mode and closes the form; any other
							// code is passed to ShowServiceMessage, and the form stays open.
							if ("0".equals(jsonObject.getString("code"))) {
								// 刷新界面
								if (flag == 2) {
									GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = true;
								} else if (flag == 5) {
									GlobalVar.CLOCKING_OUTWORK_REFRESH = true;
								} else {
									GlobalVar.CLOCKING_LEAVE_REFRESH = true;
								}
								finish();
							} else {
								ShowServiceMessage.Show(ExtraWorkApply.this, jsonObject.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 开始时间和结束时间的选择器
	 */
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {
		@Override
		public void onStartDatePositiveClick(DatePicker datePicker,
				TimePicker timePicker) {
			int year = datePicker.getYear();
			// DatePicker months are zero-based while date4j months run from 1 to 12, hence the +1,
			// as with Calendar.MONTH in initView.
			int month = datePicker.getMonth()+1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0); // 获取用户实际选择的DateTime
			// The start picker reopens at the confirmed value, and the end picker default moves to
			// the same day at the user's work end time. Both happen before the order check, so
			// even a rejected start changes both defaults.
			mDateTimePickerForStartTime.setmDefaultDate(mStartDateTime);
			mDateTimePickerForEndTime.setmDefaultDate(new DateTime(
					year, month, day, 
					GlobalVar.UserInfo.work_end_time_hour,
					GlobalVar.UserInfo.work_end_time_minute,
					0,0));

			// A start equal to the end is accepted here; only compareTo returning 1 rejects the
			// start and clears its label and field.
			if (mEndDateTime != null   // 结束时间不为空且开始时间晚于结束时间的时候
					&& mStartDateTime.compareTo(mEndDateTime) == 1) {
				Toast.makeText(ExtraWorkApply.this,"开始时间不能晚于结束时间",Toast.LENGTH_LONG).show();
				mTxtStartTime.setText("");
				mStartDateTime = null;
				return;
			}
			String startTime = mStartDateTime.format(DATETIME_FORMAT,Locale.getDefault());
			mTxtStartTime.setText(startTime);
			
			// Only modes 2 and 1 recalculate. Each calculation returns early until both ends are
			// set, so picking the first end does nothing.
			if (flag == 2) { // 计算工作时间
				calculateWorkHour();
			} else if (flag == 1) { // 选择请假时间
				calculteLeaveHour();
			}

		}

		@Override
		public void onEndDatePositiveClick(DatePicker datePicker,TimePicker timePicker) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth()+1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mEndDateTime = new DateTime(year, month, day, hour, minute, 0, 0); // 获取用户实际选择的DateTime

			if (mStartDateTime != null   // 开始时间不为空且结束时间不晚于开始时间的时候
					&& mEndDateTime.compareTo(mStartDateTime) != 1) {
				Toast.makeText(ExtraWorkApply.this, R.string.toast_extrawork_prompt_1,Toast.LENGTH_LONG).show();
				mTxtEndTime.setText("");
				mEndDateTime = null;
				return;
			}
			// 格式化后获取用户选择的DateTime
			String endTime = mEndDateTime.format(DATETIME_FORMAT,Locale.getDefault());  
			mTxtEndTime.setText(endTime);

			if (flag == 2) { // 计算工作时间
				calculateWorkHour();
			} else if (flag == 1) { // 选择请假时间
				calculteLeaveHour();
			}
		}
	};

	/**
	 * Logs at info level under TAG only while DEBUG is true.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/** 计算工作时间 */
	protected void calculateWorkHour() {
		if (mEndDateTime == null){  
			return;
		}
		if (mStartDateTime == null){  
			return;
		}
		// 当为同一天的时候，起始和截止时间相减
		if (mEndDateTime.isSameDayAs(mStartDateTime)) {
			// Only the hour fields are compared, so minutes are ignored. A start of 9:30 and an
			// end of 17:00 give 17 - 9 = 8, which meets the 8-hour rule and becomes 7. A start of
			// 9:00 and an end of 18:00 give 9, then 8.
			int spt = mEndDateTime.getHour() - mStartDateTime.getHour();
			if (spt >= 8) { // 当该天的工作时间大于8个小时，扣除1个小时
				spt--;
			}
			mEditHour.setText(String.valueOf(spt));
		} else {
			// For different days, the hour box is left unchanged and the user enters the hours by
			// hand.
			Toast.makeText(this, "加班跨天需要自己手动计算", Toast.LENGTH_LONG).show();
		}
	}

	/** 计算请假工作时间 */
	private void calculteLeaveHour() {
		if (mEndDateTime == null){
			return;
		}
		if (mStartDateTime == null){ 
			return;
		}
		
		// Both ends are sent in the same DATETIME_FORMAT text that submit uses.
		String startDate = mStartDateTime.format(DATETIME_FORMAT,Locale.getDefault());
		String endDate = mEndDateTime.format(DATETIME_FORMAT,Locale.getDefault());
		getLeaveHour(startDate, endDate);
	}

	private void getLeaveHour(String startDate, String endDate) {
		// The progress dialog is hidden at the top of the callback, before the null check, so it
		// closes even when no result arrives.
		ProgressDialogUtils.showProgress(getString(R.string.calcuting), this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		params.put("source", "3"); 
		debug("start_date=" + startDate + ", end_date=" + endDate);
		mAQuery.ajax(HttpAddress.CLOCKING_GET_LEAVE_HOUR, params,
				String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressDialogUtils.hideProgress();
						// The HTTP status is not checked here. A null result or a non-zero code
						// leaves the day and hour fields as they were.
						if (result == null) {
							return;
						}
						JSONObject jsonObject;
						try {
							debug("result=" + result);
							jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 0) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								int hour = data.getInt("leaver_total_hour");
								// The server total is split at 8 hours per day: 20 hours gives day
								// 20 / 8 = 2 and hour 20 % 8 = 4, overwriting both fields.
								mEditHour.setText(String.valueOf(hour % 8));
								mEditDay.setText(String.valueOf(hour / 8));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}

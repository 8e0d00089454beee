/*
 * Drives one application form that files an extra-work, leave or business-trip request, chosen by
 * the integer "flag" passed in the launching intent (default 2). onCreate reads the flag, then
 * builds the views, date-time pickers and type dialog, then wires the listeners, which need the
 * views and dialog to exist already. Choosing a start or end time validates the pair and may fill
 * the day and hour fields, either locally or from the server. Submitting checks the form, posts it
 * with AQuery, and on success sets a global refresh flag for the matching list before closing.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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

public class ExtraWorkApply extends FragmentActivity {

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	/**
	 * date4j pattern giving year-month-day hour:minute, e.g. "2014-03-05 09:30"; used both for
	 * display and for every time value sent to the server.
	 */
	private final static String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";

	private View mStartTime, mEndTime, mSelectType;
	private SelectTypeDialog mSelectTypeDialog;
	private DateTimePicker mDateTimePickerForStartTime, mDateTimePickerForEndTime;
	private TextView mTxtStartTime, mTxtEndTime, mTxtTypeName, mTxtTitle;
	private EditText mEditDay, mEditHour, mEditContent;
	private ImageButton mBtnBack, mSubmit;
	private DateTime mStartDateTime, mEndDateTime;
	private LeaveType mLeaveType;
	/**
	 * Decides the title, which fields are shown, which checks checkForm runs, which hours are
	 * computed and which refresh flag is set after a successful submit.
	 */
	private int flag = 2; // flag == 1 请假 , flag == 2 加班 , flag == 5 出差
	private AQuery mAQuery;
	private View mWorkTimeWrapper;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with saveActivity in onCreate so the activity manager never keeps a finished
		// instance.
		ActivityManager.getInstant().removeActivity(this);
	}

	/**
	 * Set up as a field initializer, so it exists before onCreate; it only supplies today's date
	 * for the pickers' default values.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_work_apply_layout);
		ActivityManager.getInstant().saveActivity(this);
		Bundle buldle = getIntent().getExtras();
		// A missing extras bundle or a missing key both fall back to the extra-work form.
		flag = buldle != null ? buldle.getInt("flag", 2) : 2;
		initVariable();
		initView();
		initListener();
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
	}

	private void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});

		mEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});

		mSelectType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSelectTypeDialog.show(getSupportFragmentManager(), "dialog");
			}
		});

		mSelectTypeDialog.setOnItemSelectedListener(new SelectTypeDialog.OnItemSelectedListener() {
			@Override
			public void itemClick(AdapterView<?> parent, View view, int position) {
				SelectTypeDialog.ListAdapter adapter = (SelectTypeDialog.ListAdapter) parent.getAdapter();
				mLeaveType = (LeaveType) adapter.getItem(position);
				mTxtTypeName.setText(mLeaveType.getName());
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	/**
	 * Returns false at the first failed check, after showing a toast for it. The order is start,
	 * end, type (not needed for business trips), then non-blank content. Day/hour entry is
	 * required for extra work and for leave by a dynamically scheduled member. In those cases a
	 * non-empty hour must be below 24, e.g. "24" is rejected and "23" accepted.
	 */
	private boolean checkForm() {
		
		if (mStartDateTime == null) {
			Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_starttime),
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (mEndDateTime == null) {
			Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_endtime),
					Toast.LENGTH_LONG).show();

			return false;
		}
		if (flag != 5 && mLeaveType == null) {
			Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_type),
					Toast.LENGTH_LONG).show();

			return false;
		}
		if ("".equals(mEditContent.getText().toString().trim())) {
			Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_content),
					Toast.LENGTH_LONG).show();

			return false;
		}
		if (flag == 2) {
			if ("".equals(mEditDay.getText().toString()) && "".equals(mEditHour.getText().toString())) {
				Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_day),
						Toast.LENGTH_LONG).show();

				return false;
			}
			if (!mEditHour.getText().toString().equals("")) {
				if (Integer.parseInt(mEditHour.getText().toString()) >= 24) {
					Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_hour24),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		
		// For leave by other members the day and hour come from the server through
		// calculteLeaveHour, so they are not checked here.
		if (flag == 1 && GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER == 1) {
			if ("".equals(mEditDay.getText().toString()) && "".equals(mEditHour.getText().toString())) {
				Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_day),
						Toast.LENGTH_LONG).show();
				return false;
			}
			if (!mEditHour.getText().toString().equals("")) {
				if (Integer.parseInt(mEditHour.getText().toString()) >= 24) {
					Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.clocking_check_hour24),
							Toast.LENGTH_LONG).show();
					return false;
				}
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
		// mPositivelistener is a field initializer, so it is already set when the pickers are
		// built here.
		mDateTimePickerForStartTime = new DateTimePicker(this, getString(R.string.select_starttime),
				mPositivelistener, 1);
		// Calendar months start at 0 but date4j months start at 1, hence the +1. The default start
		// is today at the user's work start time.
		mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar
				.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_start_time_hour,
				GlobalVar.UserInfo.work_start_time_minute, 0, 0));

		mDateTimePickerForEndTime = new DateTimePicker(this, getString(R.string.select_endtime), mPositivelistener, 2);
		mDateTimePickerForEndTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar
				.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_end_time_hour,
				GlobalVar.UserInfo.work_end_time_minute, 0, 0));

		mTxtStartTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_starttime);
		mTxtEndTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_endtime);
		mTxtTypeName = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_typename);
		mEditContent = (EditText) findViewById(R.id.clocking_extra_work_apply_edit);

		mWorkTimeWrapper = findViewById(R.id.clocking_extra_time_wrapper);

		mEditDay = (EditText) findViewById(R.id.clocking_extra_apply_day);
		mEditHour = (EditText) findViewById(R.id.clocking_extra_apply_hour);

		mSubmit = (ImageButton) findViewById(R.id.title_right);
		if (flag == 2) {
			mTxtTitle.setText(getResources().getString(R.string.clocking_extrawork_apply));

			// The three extra-work types are built locally with ids 1 to 3. Leave types are not
			// added here; the dialog gets null instead.
			ArrayList<LeaveType> leaveTypes = new ArrayList<LeaveType>();
			leaveTypes.add(new LeaveType(1, 0, getString(R.string.normal_time)));
			leaveTypes.add(new LeaveType(2, 0, getString(R.string.weekend)));
			leaveTypes.add(new LeaveType(3, 0, getString(R.string.holiday)));
			mSelectTypeDialog = SelectTypeDialog.newInstance(leaveTypes, getString(R.string.select_extrawork_type));

		} else if (flag == 5) {
			// Business trips hide both the day/hour entry and the type selector. The dialog is
			// still created because initListener registers a listener on it unconditionally.
			mWorkTimeWrapper.setVisibility(View.GONE);
			mTxtTitle.setText(getResources().getString(R.string.clocking_outwork_apply));
			mSelectType.setVisibility(View.GONE);
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, "");
		} else {

			mTxtTitle.setText(getResources().getString(R.string.clocking_leave_apply));
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, getString(R.string.select_leave_type));
		}

	}

	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();

			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			mDateTimePickerForStartTime.setmDefaultDate(mStartDateTime);

			mDateTimePickerForEndTime.setmDefaultDate(new DateTime(year, month, day,
					GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));
			// Equal start and end pass this check; the end handler is the one that refuses them.
			if (mEndDateTime != null && mStartDateTime.compareTo(mEndDateTime) == 1) {

				Toast.makeText(ExtraWorkApply.this, R.string.toast_clocking_time_err_1, Toast.LENGTH_LONG).show();
				mTxtStartTime.setText("");
				mStartDateTime = null;
				return;
			}
			String startDateTimeFormat = mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault());
			mTxtStartTime.setText(startDateTimeFormat);
			if (flag == 2) {
				calculateWorkHour();
			} else if (flag == 1 && GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER == 0) {
				calculteLeaveHour();
			}
		
		}

		@Override
		public void onEndDatePositiveClick(DatePicker datePicker, TimePicker timePicker) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();

			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mEndDateTime = new DateTime(year, month, day, hour, minute, 0, 0);

			if (mStartDateTime != null && mEndDateTime.compareTo(mStartDateTime) != 1) {
				Toast.makeText(ExtraWorkApply.this, R.string.toast_extrawork_prompt_1, Toast.LENGTH_LONG).show();
				mTxtEndTime.setText("");
				mEndDateTime = null;

				return;
			}

			String endDateTimeFormat = mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault());
			mTxtEndTime.setText(endDateTimeFormat);
			if (flag == 2) {
				calculateWorkHour();
			} else if (flag == 1 && GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER == 0) {
				calculteLeaveHour();
			}
		}
	};

	/**
	 * Only whole hours are compared and minutes are ignored, e.g. 09:30 to 18:00 gives 18 - 9 = 9,
	 * reduced to 8. Spans across days leave the hour field untouched.
	 */
	protected void calculateWorkHour() {
		// same-day spans of 8 hours or more lose one hour for the break
		if (mEndDateTime != null && mStartDateTime != null) {
			if (mEndDateTime.isSameDayAs(mStartDateTime)) {
				int workHour = mEndDateTime.getHour() - mStartDateTime.getHour();
				if (workHour >= 8)
					workHour--;
				mEditHour.setText(String.valueOf(workHour));
			}
		}
	}

	/**
	 * Does nothing until both ends are chosen, so picking the first time alone sends no request.
	 */
	private void calculteLeaveHour() {

		if (mEndDateTime == null || mStartDateTime == null)
			return;

		String startDate = mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault());
		String endDate = mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault());

		getLeaveHour(startDate, endDate);
	}

	/**
	 * Shows a progress dialog that the callback hides on every path, including a null result. The
	 * server's total is sent as formatted strings in the same pattern used for submitting.
	 */
	private void getLeaveHour(String startDate, String endDate) {
		ProgressDialogUtils.showProgress(getString(R.string.calcuting), this);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		params.put("source", "3");

		if (DEBUG)
			Log.i(TAG, "start_date=" + startDate + ", end_date=" + endDate);

		// The callback runs on the main thread, so it can write the day and hour fields directly.
		// A non-zero code or a JSON error leaves both fields as they were.
		mAQuery.ajax(HttpAddress.KAOQIN_GET_LEAVE_HOUR, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				try {

					if (DEBUG) {
						Log.i(TAG, "result=" + result);
					}

					if (result == null)
						return;

					JSONObject jsonObject = new JSONObject(result);

					int status_flag = jsonObject.getInt("code");
					if (status_flag == 0) {

						jsonObject = jsonObject.getJSONObject("data");

						// total hours split into 8-hour days plus remaining hours
						int hour = jsonObject.getInt("leaver_total_hour");
						// E.g. 20 hours gives 2 days and 4 hours.
						mEditHour.setText(String.valueOf(hour % 8));
						mEditDay.setText(String.valueOf(hour / 8));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every request carries the token, both times, the flag as action_type_id and the content.
	 * type_id is omitted for business trips, where no type is selected. Day and hour are each sent
	 * only when filled in, as the raw text typed or computed.
	 */
	private void submit() {

		if (checkForm()) {
			ProgressDialogUtils.showProgress(getString(R.string.submiting), this);

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("token", Login_util.getInstance().getToken(this));
			params.put("start_time", mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			params.put("end_time", mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			params.put("action_type_id", flag);
			
			
			if (flag != 5) {
				params.put("type_id", mLeaveType.getId());
			}

			params.put("content", mEditContent.getText().toString());
			params.put("source", "3");

			if (!"".equals(mEditDay.getText().toString())) {
				params.put("day", mEditDay.getText().toString());
				debug("day=" + mEditDay.getText().toString());
			}

			if (!"".equals(mEditHour.getText().toString())) {
				params.put("hour", mEditHour.getText().toString());
				debug("hour=" + mEditHour.getText().toString());
			}
			debug("start_time = " + mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			debug("action_type_id = " + flag);
			mAQuery.ajax(HttpAddress.KAOQIN_APPLY, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					ProgressDialogUtils.hideProgress();

					debug("status=" + status.getCode());
					debug("object = " + object);
					// Any non-200 HTTP status, a null body or a body that cannot be parsed all
					// show the same connection-error toast.
					if (status.getCode() != 200) {
						Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
						return;
					}
					if (object == null) {
						Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG)
								.show();
						return;
					}

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(object);

					} catch (JSONException e) {
						e.printStackTrace();
						// retry without the first character
						try {
							// If this second parse also fails, jsonObject stays null and the
							// connection-error toast below is shown.
							jsonObject = new JSONObject(object.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					if (jsonObject == null) {
						Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG)
								.show();
						return;
					}
					try {
						// The code is read as a string, so a numeric 0 or a string "0" in the
						// response both count as success.
						if ("0".equals(jsonObject.getString("code"))) {
							// These global flags are left for other screens to read; they let the
							// list for the submitted kind of request know it should reload.
							if (flag == 2) {
								GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = true;
							} else if (flag == 5) {
								GlobalVar.CLOCKING_OUTWORK_REFRESH = true;
							} else {
								GlobalVar.CLOCKING_LEAVE_REFRESH = true;
							}
							finish();
						} else {
							// Any other code is handed to ShowServiceMessage, and the form stays
							// open so the user can correct and resend.
							ShowServiceMessage.Show(ExtraWorkApply.this, jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private void getDynamicMember() {

		// Sends the request with no parameters, and the callback ignores the response.
		mAQuery.ajax(HttpAddress.KAOQIN_GET_DYNAMICALLY_MEMBER, null, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {

			}
		});
	}

	/**
	 * Logs under the shared tag only while DEBUG is true. Since DEBUG is a compile-time constant,
	 * the compiler drops the body when it is false.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

}

/*
 * Shows one calendar event passed in through the launching intent and lets the user edit or delete
 * it. onCreate reads the event, then runs initVariable, initView, initData and initListener in
 * that order, because each step uses views looked up by the one before it. initData renders the
 * title, the share list and a time range formatted in the zone returned by Utils.getTimeZone. The
 * edit button hands the event's fields to EditEventActivity. The delete button asks for
 * confirmation, sends the token and event id to DEL_SCHEDULE, and on result code 0 removes the
 * local copy and closes the screen.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "EventDetailActivity";
	private static final boolean DEBUG = true;

	private TextView mTxtTitle;
	private TextView mTxtTime;

	/**
	 * Event read from the "event" extra; every init step and click handler reads its fields, so
	 * the starting intent must carry a Serializable Event under that key.
	 */
	private Event mEvent;
	/*日程共享相关控件*/
	private View mShareView;
	private TextView mTxtShare;

	private ImageButton mBtnDelete;
	private ImageButton mBtnBack;
	private TextView mTxtHeadTitle;
	private Button mBtnEditEvent;

	/**
	 * Time zone ID applied only while initData formats the start and end times.
	 */
	private String mTimeZone;

	private AQuery mAQuery;

	/**
	 * Created on the first showProgress call and reused for later requests.
	 */
	private ProgressDialog mProgressDialog;

	private BaseApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_layout);

		Bundle bundle = getIntent().getExtras();
		// Without extras none of the init steps run, so the screen shows only the bare layout and
		// no button has a listener.
		if (bundle != null)
		{
			mEvent = (Event) bundle.getSerializable("event");

			// initView hides mBtnDelete, which initVariable finds, and initData writes into views
			// that initView finds, so these calls must stay in this order.
			initVariable();
			initView();
			initData();
			initListener();
		}
	}

	private void initListener()
	{
		mBtnDelete.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnEditEvent.setOnClickListener(this);
	}

	private void initVariable()
	{
		mApplication = (BaseApplication) this.getApplication();
		mTimeZone = Utils.getTimeZone(this, null);

		mAQuery = new AQuery(this);

		mBtnDelete = (ImageButton) this.findViewById(R.id.title_right);
		mBtnBack = (ImageButton) this.findViewById(R.id.title_left);

		mTxtHeadTitle = (TextView) this.findViewById(R.id.title_text);
	}

	private void initData()
	{
		mTxtHeadTitle.setText("日程详情");

		mBtnDelete.setImageResource(R.drawable.ic_menu_trash_holo_dark);

		mTxtTitle.setText(mEvent.title);

		// Entries are comma separated and each must hold a '|' with the display text after it;
		// "u1|First,u2|Second" shows "First,Second". The share row is shown only here, so with no
		// members it keeps its layout visibility.
		if (mEvent.share_member_ids != null && !"".equals(mEvent.share_member_ids)) {
			String[] memberArray = null;
			if (mEvent.share_member_ids.contains(",")) {
				memberArray = mEvent.share_member_ids.split(",");
			} else {
				memberArray = new String[] { mEvent.share_member_ids };
			}
			StringBuilder memberSB = new StringBuilder(); 
			for( int i = 0; i < memberArray.length; i++) {
				String[] memberString = memberArray[i].split("\\|");
				memberSB.append(memberString[1]);
				if (i < memberArray.length - 1) {
					memberSB.append(",");
				}
			}
			mTxtShare.setText(memberSB.toString());
			mShareView.setVisibility(View.VISIBLE);
		}


		// Date part only, with abbreviated weekday and month; the time part comes from date_flags
		// so the two can be joined differently below.
		int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_ABBREV_MONTH;
		int date_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
		// Follows the device's 12/24-hour setting, so the same event can read "1:00 PM" or
		// "13:00".
		if (DateFormat.is24HourFormat(this))
		{
			date_flags |= DateUtils.FORMAT_24HOUR;
		}
		// The process-wide default zone is swapped so DateUtils formats in mTimeZone; holding the
		// TimeZone class lock keeps other code that locks the same class from running during the
		// swap.
		synchronized (TimeZone.class)
		{
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));

			String startDateString = DateUtils.formatDateTime(this, mEvent.startMillis, flags);
			String endDateString = DateUtils.formatDateTime(this, mEvent.endMillis, flags);

			String startTimeString = DateUtils.formatDateTime(this, mEvent.startMillis, date_flags);
			String endTimeString = DateUtils.formatDateTime(this, mEvent.endMillis, date_flags);
			String oneTimeOnly = null;

			if (!mEvent.allDay)
			{// 非全天事件

				// Comparing formatted dates decides "same day" in the chosen zone, so the date is
				// written once: "<date>, <start> - <end>"; otherwise each side carries its own
				// date.
				if (startDateString.equals(endDateString))
				{
					oneTimeOnly = startDateString + ", " + startTimeString + " - " + endTimeString;
					mTxtTime.setText(oneTimeOnly);
				}
				else
				{
					mTxtTime.setText(startDateString + " " + startTimeString + " - " + endDateString + " "
							+ endTimeString);
				}
			}
			else
			{// 全天事件
				// All-day events show only dates, followed by the all-day label, with a range when
				// start and end fall on different dates.
				if (startDateString.equals(endDateString))
				{
					mTxtTime.setText(startDateString + ", 全天");
				}
				else
				{
					mTxtTime.setText(startDateString + " - " + endDateString + ", 全天");
				}
			}

			// Passing null clears the override so the default zone is taken from the system again.
			TimeZone.setDefault(null);
		}
	}

	private void initView()
	{
		mTxtTitle = (TextView) this.findViewById(R.id.event_detail_txt_title);
		mTxtTime = (TextView) this.findViewById(R.id.event_detail_txt_time);
		mBtnEditEvent = (Button) this.findViewById(R.id.event_detail_btn_editevent);
		mShareView = this.findViewById(R.id.event_detail_share_wrapper);
		mTxtShare = (TextView) this.findViewById(R.id.event_detail_txt_share);
		// Read-only events lose both the edit and delete buttons, so neither handler can be
		// reached for them.
		if (!mEvent.editable)
		{
			mBtnEditEvent.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			showDeleteDialog();
			break;
		case R.id.event_detail_btn_editevent:
			// The event id goes out under the key "calendar_id", alongside the raw start/end
			// millis, all-day flag, title and share string.
			Intent intent = new Intent(this, EditEventActivity.class);
			intent.putExtra("beginTime", mEvent.startMillis);
			intent.putExtra("endTime", mEvent.endMillis);
			intent.putExtra("allDay", mEvent.allDay);
			intent.putExtra("calendar_id", mEvent.id);
			intent.putExtra("title", mEvent.title);
			intent.putExtra("share_member_ids", mEvent.share_member_ids);
			startActivity(intent);
			// Finishing here means that when the editor closes, the user does not come back to
			// this screen.
			finish();
			break;

		default:
			break;
		}
	}

	private void showDeleteDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("要删除此日程吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteEvent();

			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void deleteEvent()
	{
		showProgress("刪除中");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("calendar_id", mEvent.id);
		mAQuery.ajax(HttpAddress.DEL_SCHEDULE, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				// The spinner is dismissed for every response, including failures, before any
				// result is checked.
				hideProgress();
				debug(object);
				// A non-200 status or a null body ends here with no message, leaving the screen
				// open.
				if (status.getCode() == 200 && object != null)
				{
					try
					{
						JSONObject obj = new JSONObject(object);
						int code = obj.getInt("code");
						// Code 0 in the JSON body is the only success case; any other code shows
						// the failure toast.
						if (code == 0)
						{
							// The local copy is removed before the toast and finish, so a
							// DbException here skips both and the screen stays open even though
							// the server accepted the delete.
							DbHelper.deleteEvent(mApplication.mSchedulUtils, mEvent.id);
							Toast.makeText(EventDetailActivity.this, "删除成功", Toast.LENGTH_LONG).show();
							EventDetailActivity.this.finish();
						}
						else
						{
							Toast.makeText(EventDetailActivity.this, "删除失败", Toast.LENGTH_LONG).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}

		});

	}

	private void showProgress(String message)
	{
		// The dialog is cancelable, so the user can close it before the callback arrives.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage(message);
		// When already visible, it is dismissed and shown again so the new message is displayed.
		if (mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();

	}

	private void hideProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}

	void debug(String msg)
	{
		// String.valueOf turns a null body into the text "null" rather than passing null to Log.i.
		if (DEBUG) Log.i(TAG, String.valueOf(msg));
	}
}

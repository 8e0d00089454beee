/*
 * Shows one calendar event with separate start, end and alarm fields, and lets the user edit or
 * delete it. onCreate reads the event from the "event" extra and runs initVariable, initView,
 * initData and initListener in that order, since later steps use views found by earlier ones.
 * Start and end are formatted in the zone from Utils.getTimeZone, while the alarm uses a fixed
 * pattern. Editing forwards the event's fields, including the alarm when one is set, to
 * EditEventActivity. A confirmed delete calls DEL_SCHEDULE and, when the server returns code 0,
 * removes the local row, posts the event's start time on the BusProvider bus and closes.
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
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;
import com.squareup.otto.Produce;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: EventDetailActivity2.java
 * @Description: 日程详情页面
 */
public class EventDetailActivity2 extends Activity implements View.OnClickListener
{

	/**
	 * Same tag as EventDetailActivity, so a log filter on this tag picks up both screens.
	 */
	private static final String TAG = "EventDetailActivity";
	private static final boolean DEBUG = true;

	private TextView mTxtTitle;

	/**
	 * Must be present as a Serializable Event under "event"; every init step and handler
	 * dereferences it.
	 */
	private Event mEvent;
	/*日程共享相关控件*/
	private View mShareView;
	private TextView mTxtShare;

	private ImageButton mBtnDelete;
	private ImageButton mBtnBack;
	private TextView mTxtHeadTitle;
	private Button mBtnEditEvent;

	private String mTimeZone;

	private AQuery mAQuery;

	private ProgressDialog mProgressDialog;

	private BaseApplication mApplication;
	private TextView mTxtStartTime;
	private TextView mTxtEndTime;
	private TextView mTxtAlarmTime;
	/**
	 * Built when the activity is constructed, so it formats in whatever default zone is in effect
	 * at that moment, not in mTimeZone: year-month-day, then 24-hour hour and minute.
	 */
	private SimpleDateFormat yyyyMMddssmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_layout2);

		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is initialized and no click listener is set.
		if (bundle != null)
		{
			mEvent = (Event) bundle.getSerializable("event");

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

		// An alarm_millis of 0 means no alarm, and the alarm field keeps its layout text. This
		// runs before the zone swap below, so the alarm is not shifted into mTimeZone.
		if (mEvent.alarm_millis != 0) {
			Date date = new Date(mEvent.alarm_millis);
			String dateFormat = yyyyMMddssmm.format(date);
			mTxtAlarmTime.setText(dateFormat);
		}
		
		// Each comma-separated entry needs a '|' with the display text after it;
		// "u1|First,u2|Second" becomes "First,Second". Unlike the single-line screen, the row is
		// hidden explicitly when there are no members.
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
		}else{
			mShareView.setVisibility(View.GONE);
		}


		// The date part uses abbreviated weekday and month; the time part comes from date_flags,
		// with 24-hour output when the device is set to it.
		int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_ABBREV_MONTH;
		int date_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
		if (DateFormat.is24HourFormat(this))
		{
			date_flags |= DateUtils.FORMAT_24HOUR;
		}
		// The default zone is swapped for formatting under the TimeZone class lock and then reset
		// to the system zone with setDefault(null).
		synchronized (TimeZone.class)
		{
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));

			String startDateString = DateUtils.formatDateTime(this, mEvent.startMillis, flags);
			String endDateString = DateUtils.formatDateTime(this, mEvent.endMillis, flags);

			String startTimeString = DateUtils.formatDateTime(this, mEvent.startMillis, date_flags);
			String endTimeString = DateUtils.formatDateTime(this, mEvent.endMillis, date_flags);

			if (!mEvent.allDay)
			{// 非全天事件

				// For a timed event on one date, each field reads "<date>, <time>". Across dates
				// the separator is a space, so the comma appears only for same-day events.
				if (startDateString.equals(endDateString))
				{
					
					mTxtStartTime.setText(startDateString + ", " + startTimeString);
					mTxtEndTime.setText(endDateString + ", " + endTimeString);
				}
				else
				{
					mTxtStartTime.setText(startDateString + " " + startTimeString );
					mTxtEndTime.setText(endDateString + " " + endTimeString);
				}
			}
			else
			{// 全天事件
				// For all-day events both branches give the same text: each field shows its own
				// date followed by the all-day label.
				if (startDateString.equals(endDateString))
				{
					mTxtStartTime.setText(startDateString + ", " + "全天" );
					mTxtEndTime.setText(endDateString + ", " + "全天");
				}
				else
				{
					mTxtStartTime.setText(startDateString + ", " + "全天");
					mTxtEndTime.setText(endDateString + ", " + "全天" );
				}
			}

			TimeZone.setDefault(null);
		}
	}

	private void initView()
	{
		mTxtTitle = (TextView) this.findViewById(R.id.event_detail_txt_title);
		mTxtStartTime = (TextView) this.findViewById(R.id.event_starttime_value);
		mTxtEndTime = (TextView) this.findViewById(R.id.event_endtime_value);
		mBtnEditEvent = (Button) this.findViewById(R.id.event_detail_btn_editevent);
		mShareView = this.findViewById(R.id.event_detail_share_wrapper);
		mTxtShare = (TextView) this.findViewById(R.id.event_detail_txt_share);
		mTxtAlarmTime = (TextView)this.findViewById(R.id.event_alarm_value);
		// Read-only events hide both the edit and delete buttons.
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
			Intent intent = new Intent(this, EditEventActivity.class);
			intent.putExtra("beginTime", mEvent.startMillis);
			intent.putExtra("endTime", mEvent.endMillis);
			intent.putExtra("allDay", mEvent.allDay);
			intent.putExtra("calendar_id", mEvent.id);
			intent.putExtra("title", mEvent.title);
			intent.putExtra("share_member_ids", mEvent.share_member_ids);
			// The alarm extra is added only when set, so the editor receives no "alarm_millis" key
			// for an event without an alarm.
			if(mEvent.alarm_millis != 0 ){
				intent.putExtra("alarm_millis", mEvent.alarm_millis);
			}
			startActivity(intent);
			// Finishing means that when the editor closes, the user does not return to this
			// screen.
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
				// The spinner closes on every response; a non-200 status or a null body then ends
				// silently.
				hideProgress();
				debug(object);
				if (status.getCode() == 200 && object != null)
				{
					try
					{
						JSONObject obj = new JSONObject(object);
						int code = obj.getInt("code");
						if (code == 0)
						{
							// A DbException here skips the toast, the bus post and finish, so the
							// screen stays open after a server-side delete.
							DbHelper.deleteEvent(mApplication.mSchedulUtils, mEvent.id);
							Toast.makeText(EventDetailActivity2.this, "删除成功", Toast.LENGTH_LONG).show();
							// The deleted event's start millis is boxed by onNewEvent and posted,
							// so Otto subscribers for Long receive it before the screen closes.
							BusProvider.getInstance().post(onNewEvent(mEvent.startMillis));
							EventDetailActivity2.this.finish();
						}
						else
						{
							Toast.makeText(EventDetailActivity2.this, "删除失败", Toast.LENGTH_LONG).show();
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
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		// One dialog is reused; if already showing, it is dismissed and shown again with the new
		// message.
		mProgressDialog.setMessage(message);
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
	
	/**
	 * Called directly by deleteEvent to box a timestamp as the Long posted on the bus; it returns
	 * its argument unchanged.
	 */
	@Produce
	public Long onNewEvent(long datetime)
	{
		return datetime;
	}

	void debug(String msg)
	{
		// String.valueOf logs a null body as the text "null".
		if (DEBUG) Log.i(TAG, String.valueOf(msg));
	}
}

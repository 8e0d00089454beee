/*
 * Renders one day's events as a vertical list of rows, sorting them with all-day events first and
 * then by start time. Each row shows a time or all-day label, the title with an optional meeting
 * icon, and a completion checkbox that appears only for editable events. Tapping a row opens
 * either the editor or the detail screen. Tapping the checkbox flips the event's is_finish,
 * restyles the row at once and then sends the new state to the server. When the server accepts it,
 * the event's reminder alarm is cancelled and a change signal is posted on the shared bus.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Maps;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每天展开的日程View
 *
 */
public class ScheduleLayout extends LinearLayout {

	private Context mContext;
	/**
	 * The application's shared alarm service, used only to cancel an event's reminder after the
	 * server accepts a finish toggle.
	 */
	private AlarmManager mAlarmManager;
	/**
	 * Bound to this view's context; finishRequest sends the finish request through it.
	 */
	private AQuery mAQuery;
	public ScheduleLayout(Context context) {
		this(context, null);
	}

	public ScheduleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAQuery = new AQuery(context);
		mAlarmManager = BaseApplication.getInstance().getAlarmManager();
	}

	/**
	 * Rebuilds every row from scratch: old children are removed, then the caller's list is sorted
	 * in place, so its order changes too. One inflated row is then appended per event, top to
	 * bottom.
	 */
	public void addSchedule(List<Event> events) {
		removeAllViews();
		sortData(events);
		for (int i = 0; i < events.size(); i++) {
			View childView = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout, null);

			TextView txtDate = (TextView) childView.findViewById(R.id.date);
			TextView txtTitle = (TextView) childView.findViewById(R.id.title);
			ImageView img = (ImageView) childView.findViewById(R.id.circle);
			ImageView chk = (ImageView) childView.findViewById(R.id.chk);
			View topLine = childView.findViewById(R.id.top_line);
			View bottomLine = childView.findViewById(R.id.bottom_line);

			Event event = events.get(i);
			// Event.start is in seconds, so for example 1430445600 becomes 1430445600000 ms before
			// it is converted to a date4j DateTime for the time label.
			Date date = new Date(event.start * 1000L);
			DateTime dateTime = CalendarHelper.convertDateToDateTimeAccurate(date);
			if (event.allDay) {
				txtDate.setText(R.string.scheduledetail_allday_txt);
				img.setImageResource(R.drawable.icon_all_day_event);
			} else {
				txtDate.setText(dateTime.format("hh:mm", Locale.getDefault()));
				img.setImageResource(R.drawable.icon_event);
			}

			// The three trailing spaces make room for the meeting icon. The ImageSpan covers only
			// the last character, so for the title "Plan" (7 characters after padding) the span
			// runs from 6 to 7, leaving two spaces as a gap.
			SpannableString spannableString = new SpannableString(event.title + "   ");
			if (event.is_meeting == 1) {
				ImageSpan span = new ImageSpan(mContext, R.drawable.icon_small_huiyi);
				spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			txtTitle.setText(spannableString);

			// 判断是否可以完成日程
			if (event.editable) {
				// The checkbox is shown only for editable events, so only those can be toggled.
				// The image set in either branch is replaced again by the is_finish styling
				// further down.
				chk.setVisibility(View.VISIBLE);
				chk.setImageResource(event.is_finish == 0 ? R.drawable.event_uncomplete : R.drawable.event_complete);
			} else {
				chk.setVisibility(View.GONE);
				chk.setImageResource(event.is_finish == 0 ? R.drawable.event_uncomplete : R.drawable.event_complete);
			}

			addView(childView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Both listeners hold the same Event object, so a toggle in ChkClickListener changes
			// the instance stored in the caller's list.
			chk.setOnClickListener(new ChkClickListener(event, chk, txtTitle, txtDate));
			childView.setOnClickListener(new ScheduleItemClickListener(event));
			if (events.size() == 0) {
				topLine.setVisibility(View.INVISIBLE);
				bottomLine.setVisibility(View.INVISIBLE);
				return;
			}
			// The connector lines join the round markers vertically. The first row hides its top
			// line and the last row hides its bottom line, so a single event shows neither.
			if (i == 0) {
				// 第一个
				topLine.setVisibility(View.INVISIBLE);
			} else
				topLine.setVisibility(View.VISIBLE);

			if (i == events.size() - 1) {
				// 最后一个
				bottomLine.setVisibility(View.INVISIBLE);
			} else
				bottomLine.setVisibility(View.VISIBLE);

			// setFlags replaces the whole flag set. Finished rows get strike-through plus
			// anti-aliasing, while unfinished rows get 0, which also turns anti-aliasing off.
			// invalidate then forces a redraw, because changing Paint flags alone does not trigger
			// one.
			if (event.is_finish == 1) {
				txtTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.setTextColor(0xffa8abb1);
				txtTitle.setTextColor(0xffa8abb1);
				chk.setImageResource(R.drawable.event_complete);
			} else {
				txtTitle.getPaint().setFlags(0);
				txtDate.getPaint().setFlags(0);
				txtDate.setTextColor(Color.BLACK);
				txtTitle.setTextColor(Color.BLACK);
				chk.setImageResource(R.drawable.event_uncomplete);
			}
			txtTitle.invalidate();
			txtDate.invalidate();
		}
	}

	/**
	 * 排序
	 */
	private void sortData(List<Event> events) {
		// Sorts in place, putting all-day events ahead of timed ones and timed events in ascending
		// order of start seconds.
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event obj1, Event obj2) {
				if(obj1.allDay){
					return -1;
				} else if(obj2.allDay){
					return 1;
				}
				if (obj1.start < obj2.start)
					return -1;
				else
					return obj1.start > obj2.start ? 1 : 0;
			}
		});
	}

	/**
	 * Opens the editor for editable events and the read-only detail screen otherwise, passing the
	 * event as the extra named event.
	 */
	public class ScheduleItemClickListener implements View.OnClickListener {

		private Event event;

		public ScheduleItemClickListener(Event event) {
			this.event = event;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.putExtra("event", event);
			if (event.editable) {
				intent.setClass(mContext, EditEventActivity.class);
				mContext.startActivity(intent);
			} else {
				intent.setClass(mContext, ScheduleDetailActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Holds the row's own text and image views, so a tap restyles only that row.
	 */
	public class ChkClickListener implements View.OnClickListener {

		private Event event;
		private TextView txtDate;
		private TextView txtTitle;
		private ImageView checkBox;

		ChkClickListener(Event event, ImageView checkBox, TextView txtTitle, TextView txtDate) {
			this.event = event;
			this.checkBox = checkBox;
			this.txtDate = txtDate;
			this.txtTitle = txtTitle;
		}

		@Override
		public void onClick(View view) {
			// Offline taps stop here, before the flag flips, so neither the row nor the event
			// changes.
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				Toast.makeText(mContext, R.string.network_unconnected, Toast.LENGTH_LONG).show();
				return;
			}
			// Flips 0 to 1 and any other value to 0. The row is restyled right away, before the
			// server replies.
			event.is_finish = event.is_finish == 0 ? 1 : 0;
			if (event.is_finish == 0) {
				txtTitle.getPaint().setFlags(0);
				txtDate.getPaint().setFlags(0);
				txtDate.setTextColor(Color.BLACK);
				txtTitle.setTextColor(Color.BLACK);
				checkBox.setImageResource(R.drawable.event_uncomplete);
			} else {
				txtTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.setTextColor(0xffa8abb1);
				txtTitle.setTextColor(0xffa8abb1);
				checkBox.setImageResource(R.drawable.event_complete);
			}
			txtTitle.invalidate();
			txtDate.invalidate();
			finishRequest(event);
		}

	}

	/**
	 * Sends the login token, the event id and its new is_finish value, all as strings. Nothing
	 * happens when the HTTP status is not 200, and the local toggle made by the caller is kept in
	 * every case.
	 */
	public void finishRequest(final Event event) {
		HashMap<String, Object> params = Maps.newHashMap();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("calendar_id", String.valueOf(event.id));
		params.put("is_finish", String.valueOf(event.is_finish));
		mAQuery.ajax(HttpAddress.CALENDAR_V3_FINISH, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (status.getCode() == 200) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(object);
						Log.i("zj", "EditEventActivity submit result = " + object);
						if (jsonObject.getInt("code") == 0) {
							// 取消该日程的提醒
							Intent intent = new Intent("com.pelrovio.projectk.alarm");
							intent.putExtra("event", event);
							PendingIntent pi = PendingIntent.getBroadcast(mContext, event.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(pi);
							// Posts a plain Object. ScheduleListActivity's refreshData subscriber
							// takes an Object and reloads its list when it receives one.
							BusProvider.getInstance().post(produceChangeEvent());
						} else {
							// A non-zero code is passed as a string to ShowServiceMessage so the
							// matching server message is shown.
							ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns a new, empty Object each time; it carries no data and serves only as a change
	 * signal.
	 */
	@Produce
	public Object produceChangeEvent() {
		return new Object();
	}

}

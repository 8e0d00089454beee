/*
 * Binds each event to a list row showing its title, its date as year-month-day and its 24-hour
 * time. It also shows a relative-day label chosen by comparing the event's year and day of year
 * with today's. The list is the caller's own, so changes made there show after
 * notifyDataSetChanged. Today is fixed when the adapter is created.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程列表适配器
 */
public class ScheduleListAdapter extends BaseAdapter {
	private int mTodayYear;
	/**
	 * Day of the year (0-based in android Time), captured once together with the year; the labels
	 * in getView compare against these two values.
	 */
	private int mYearDay;
	private final String YYYYMMDD = "%Y-%m-%d";
	private final String HHMM = "%H:%M";
	private List<Event> mEvents = new ArrayList<>();
	private Context mContext;


	public ScheduleListAdapter(List<Event> events, Context context) {
		mContext = context;
		mEvents = events;
		Time todayTime = new Time();
		todayTime.set(System.currentTimeMillis());  //创建表示当前时间的 Time 对象
		mTodayYear = todayTime.year;
		mYearDay = todayTime.yearDay;
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public Event getItem(int i) {
		return mEvents.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
		}
		TextView txtTitle = ViewHolderUtils.get(view, R.id.txt_title);
		TextView txtDate = ViewHolderUtils.get(view, R.id.date);
		TextView txtDay = ViewHolderUtils.get(view, R.id.day);
		TextView txtTime = ViewHolderUtils.get(view, R.id.time);

		Event event = getItem(i);
		txtTitle.setText(event.title);

		Time time = new Time();            //创建Time对象
		// start is in seconds, so it is scaled to milliseconds; the two formats then give text
		// such as 2015-04-03 and 14:05.
		time.set(event.start * 1000l);         //从毫秒数设置
		txtDate.setText(time.format(YYYYMMDD));    //取得日期数据
		txtTime.setText(time.format(HHMM));    //取得时间数据

		// A label needs the same year. With today at day 100, an event on day 99 gets the
		// yesterday label, days 101 and 102 get the next two labels, and any other day is left
		// blank.
		if (mTodayYear == time.year && mYearDay == time.yearDay) {
			txtDay.setText(mContext.getString(R.string.schedule2_txt_26));
		} else if (mTodayYear == time.year && mYearDay - 1 == time.yearDay) {
			txtDay.setText(mContext.getString(R.string.main_yesterday));
		} else if (mTodayYear == time.year && mYearDay + 1 == time.yearDay) {
			txtDay.setText(R.string.schedule2_txt_27);
		} else if (mTodayYear == time.year && mYearDay + 2 == time.yearDay) {
			txtDay.setText(R.string.schedule2_txt_28);
		} else {
			txtDay.setText("");
		}

		return view;
	}
}

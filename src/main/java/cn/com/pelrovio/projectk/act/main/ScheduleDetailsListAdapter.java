/*
 * Shows one day's schedule events as a timeline list. Each row has a solid or hollow circle, a
 * start time or an all-day label, a title, and connector lines above and below. setItems swaps in
 * a new event set and tells the owning detail fragment whether to show the list, a progress view
 * or a no-data view, based on the loaded set kept by the schedule fragment. Rows are read by
 * turning the HashSet into an array, so their order is the set's iteration order and is never
 * sorted by start time.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.home.ScheduleFragment;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.schedule2.Event;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.HashSet;

public class ScheduleDetailsListAdapter extends BaseAdapter {
	/**
	 * Replaced by reference in setItems and may become null there; getCount treats null as zero
	 * rows.
	 */
	private HashSet<Event> mSchedules = new HashSet<Event>();
	private Context mContext;
	private ScheduleDetailFragment mFragment;
	/**
	 * One Time object is reused for every bound row, so no Time is allocated per bind.
	 */
	private Time mTime;
	private ScheduleFragment mScheduleFragment;
	private String mDate;

	public ScheduleDetailsListAdapter(Context cxt, ScheduleDetailFragment fragment) {
		mContext = cxt;
		mFragment = fragment;
		
		mTime = new Time();
		
		// The context must be a MainActivity whose mFragments entry 2 is a ScheduleFragment, or
		// these casts throw ClassCastException.
		MainActivity mainActivity = ((MainActivity) cxt);
		mScheduleFragment = (ScheduleFragment) mainActivity.mFragments.get(2);
	}

	@Override
	public int getCount() {
		return mSchedules == null ? 0 : mSchedules.size();
	}

	@Override
	public Event getItem(int position) {
		// Copies the whole set to an array on every call, so each lookup costs O(n), and an
		// out-of-range position throws ArrayIndexOutOfBoundsException.
		return (Event) mSchedules.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(R.layout.main_schedule_list_item, null);
		}

		ImageView iv_circle = (ImageView) ViewHolderUtils.get(convertview, R.id.circle);
		View mViewTopLine = ViewHolderUtils.get(convertview, R.id.top_line);
		View mViewBottomLine = ViewHolderUtils.get(convertview, R.id.bottom_line);
		TextView tv_date = (TextView) ViewHolderUtils.get(convertview, R.id.date);
		TextView tv_title = (TextView) ViewHolderUtils.get(convertview, R.id.title);

		Event s = getItem(position);

		if (s.allDay) {
			iv_circle.setImageResource(R.drawable.circle_solid);
			tv_date.setText(R.string.scheduledetail_allday_txt);
		} else {
			iv_circle.setImageResource(R.drawable.circle_hollow);
			// start is in seconds and the 1000L factor keeps the product in long milliseconds,
			// e.g. 90 becomes 90000; "%H:%M" then gives a 24-hour time in the default time zone.
			mTime.set(s.start * 1000L);
			tv_date.setText(mTime.format("%H:%M"));
		}

		// Concatenating with "" turns a null title into the text "null".
		tv_title.setText(s.title + "");
		
		// The else branch resets the flags to 0 because a recycled row may still have
		// strike-through from an earlier finished event; this also clears anti-aliasing.
		if(s.is_finish == 1){
			tv_title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			tv_date.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}else{
			tv_title.getPaint().setFlags(0);
			tv_date.getPaint().setFlags(0);
		}

		// With a single row the position checks below also hide both lines, so the two paths
		// agree.
		if (getCount() <= 1) {
			mViewTopLine.setVisibility(View.INVISIBLE);
			mViewBottomLine.setVisibility(View.INVISIBLE);
		}

		// Both lines get an explicit visibility in every branch because recycled rows keep
		// whatever state their last position left.
		if (position == 0) {
			mViewTopLine.setVisibility(View.INVISIBLE);
		} else {
			mViewTopLine.setVisibility(View.VISIBLE);
		}

		if (position == getCount() - 1) {
			mViewBottomLine.setVisibility(View.INVISIBLE);
		} else {
			mViewBottomLine.setVisibility(View.VISIBLE);
		}

		return convertview;
	}

	/**
	 * Does not call notifyDataSetChanged; it only stores the data and picks which view the
	 * fragment shows.
	 */
	public void setItems(HashSet<Event> schedules, String date) {
		mSchedules = schedules;
		mDate = date;

		// An empty or null set means no data if mLoadedMonth already contains this date string,
		// and means still loading otherwise.
		if (mSchedules == null || mSchedules.size() == 0) {
			if (mScheduleFragment.mLoadedMonth.contains(mDate)) {
				showNoData();
			} else {
				showProgress();
			}
		} else {
			showListView();
		}
	}
	
	protected void showListView(){
		mFragment.showListView();
	}
	
	protected void showProgress(){
		mFragment.showProgress();
	}
	
	protected void showNoData(){
		mFragment.showNoData();
	}
}

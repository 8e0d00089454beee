// Stand-in for Android Week View (com.alamkanak.view, the copy of alamkanak's library that the
// app's widget library carried; the served com.github.alamkanak:android-week-view has another
// package): one event that WeekView shows.
package com.alamkanak.view;

import java.util.Calendar;

public class WeekViewEvent {

	private long mId;
	private String mName;
	private Calendar mStartTime;
	private Calendar mEndTime;
	private int mColor;

	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		mId = id;
		mName = name;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getEndTime() {
		return mEndTime;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}

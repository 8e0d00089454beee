// Stand-in for Android Week View (com.alamkanak.view, the copy of alamkanak's library that the
// app's widget library carried; the served com.github.alamkanak:android-week-view has another
// package). A calendar of noOfVisibleDays days from today: a header row of dates, an hour column
// and the events of those days, which it asks of the MonthChangeListener month by month.
// Scrolls up and down; a fling sideways moves by the visible days. A tap or long press on an
// event goes to the listeners. Reads noOfVisibleDays, hourHeight, textSize, eventTextSize,
// eventTextColor and columnGap of the widget library's WeekView attributes.
package com.alamkanak.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.androidwidgetlibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeekView extends View {

	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}

	public interface MonthChangeListener {
		/** newMonth counts from 1 */
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	private EventClickListener mEventClickListener;
	private EventLongPressListener mEventLongPressListener;
	private MonthChangeListener mMonthChangeListener;

	private int mNumberOfVisibleDays = 3;
	private float mHourHeight;
	private float mTextSize;
	private float mEventTextSize;
	private int mEventTextColor = Color.WHITE;
	private float mColumnGap;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar mFirstDay;
	private float mScrollY;
	/** the events of each month asked for, by year * 12 + month (from 0) */
	private final Map<Integer, List<WeekViewEvent>> mMonths = new HashMap<Integer, List<WeekViewEvent>>();
	/** the events drawn last, with where */
	private final List<Object[]> mDrawn = new ArrayList<Object[]>();
	private final GestureDetector mGestureDetector;

	private final DateTimeInterpreter mInterpreter = new DateTimeInterpreter() {
		@Override
		public String interpretDate(Calendar date) {
			return String.format(Locale.getDefault(), "%d/%d", date.get(Calendar.MONTH) + 1,
					date.get(Calendar.DAY_OF_MONTH));
		}

		@Override
		public String interpretTime(int hour) {
			return String.format(Locale.getDefault(), "%02d:00", hour);
		}
	};

	public WeekView(Context context) {
		this(context, null);
	}

	public WeekView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		mHourHeight = 50 * dp;
		mTextSize = 12 * sp;
		mEventTextSize = 12 * sp;
		mColumnGap = 2 * dp;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeekView, defStyleAttr, 0);
			mNumberOfVisibleDays = a.getInteger(R.styleable.WeekView_noOfVisibleDays, mNumberOfVisibleDays);
			mHourHeight = a.getDimension(R.styleable.WeekView_hourHeight, mHourHeight);
			mTextSize = a.getDimension(R.styleable.WeekView_textSize, mTextSize);
			mEventTextSize = a.getDimension(R.styleable.WeekView_eventTextSize, mEventTextSize);
			mEventTextColor = a.getColor(R.styleable.WeekView_eventTextColor, mEventTextColor);
			mColumnGap = a.getDimension(R.styleable.WeekView_columnGap, mColumnGap);
			a.recycle();
		}
		mFirstDay = Calendar.getInstance();
		startOfDay(mFirstDay);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float max = Math.max(0, 24 * mHourHeight + headerHeight() - getHeight());
				mScrollY = Math.max(0, Math.min(max, mScrollY + distanceY));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					mFirstDay.add(Calendar.DATE, velocityX < 0 ? mNumberOfVisibleDays : -mNumberOfVisibleDays);
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Object[] hit = eventAt(e.getX(), e.getY());
				if (hit != null && mEventClickListener != null) {
					mEventClickListener.onEventClick((WeekViewEvent) hit[0], (RectF) hit[1]);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				Object[] hit = eventAt(e.getX(), e.getY());
				if (hit != null && mEventLongPressListener != null) {
					mEventLongPressListener.onEventLongPress((WeekViewEvent) hit[0], (RectF) hit[1]);
				}
			}
		});
	}

	public void setOnEventClickListener(EventClickListener listener) {
		mEventClickListener = listener;
	}

	public void setEventLongPressListener(EventLongPressListener listener) {
		mEventLongPressListener = listener;
	}

	public void setMonthChangeListener(MonthChangeListener listener) {
		mMonthChangeListener = listener;
		mMonths.clear();
		invalidate();
	}

	private static void startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private float headerHeight() {
		return mTextSize * 2.5f;
	}

	private Object[] eventAt(float x, float y) {
		for (int i = mDrawn.size() - 1; i >= 0; i--) {
			if (((RectF) mDrawn.get(i)[1]).contains(x, y)) {
				return mDrawn.get(i);
			}
		}
		return null;
	}

	private List<WeekViewEvent> monthEvents(Calendar day) {
		int key = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH);
		List<WeekViewEvent> events = mMonths.get(key);
		if (events == null && mMonthChangeListener != null) {
			events = mMonthChangeListener.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
			mMonths.put(key, events != null ? events : new ArrayList<WeekViewEvent>());
		}
		return events != null ? events : new ArrayList<WeekViewEvent>();
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mDrawn.clear();
		mPaint.setTextSize(mTextSize);
		float timeWidth = mPaint.measureText("00:00") + 2 * mColumnGap;
		float header = headerHeight();
		float dayWidth = (getWidth() - timeWidth) / mNumberOfVisibleDays;
		Calendar today = Calendar.getInstance();

		// hour lines and labels
		for (int hour = 0; hour < 24; hour++) {
			float y = header + hour * mHourHeight - mScrollY;
			if (y < header - mHourHeight || y > getHeight()) {
				continue;
			}
			mPaint.setColor(Color.LTGRAY);
			canvas.drawLine(timeWidth, y, getWidth(), y, mPaint);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(mInterpreter.interpretTime(hour), mColumnGap, y + mTextSize, mPaint);
		}

		Calendar day = (Calendar) mFirstDay.clone();
		for (int d = 0; d < mNumberOfVisibleDays; d++, day.add(Calendar.DATE, 1)) {
			float left = timeWidth + d * dayWidth;
			// the day's events, each in the first column free at its start
			List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
			for (WeekViewEvent e : monthEvents(day)) {
				if (sameDay(e.getStartTime(), day)) {
					events.add(e);
				}
			}
			java.util.Collections.sort(events, new java.util.Comparator<WeekViewEvent>() {
				@Override
				public int compare(WeekViewEvent a, WeekViewEvent b) {
					return a.getStartTime().compareTo(b.getStartTime());
				}
			});
			List<Calendar> columnEnds = new ArrayList<Calendar>();
			int[] columns = new int[events.size()];
			for (int i = 0; i < events.size(); i++) {
				WeekViewEvent e = events.get(i);
				int c = 0;
				while (c < columnEnds.size() && columnEnds.get(c).after(e.getStartTime())) {
					c++;
				}
				if (c == columnEnds.size()) {
					columnEnds.add(e.getEndTime());
				} else {
					columnEnds.set(c, e.getEndTime());
				}
				columns[i] = c;
			}
			float columnWidth = dayWidth / Math.max(1, columnEnds.size());
			for (int i = 0; i < events.size(); i++) {
				WeekViewEvent e = events.get(i);
				float start = e.getStartTime().get(Calendar.HOUR_OF_DAY) + e.getStartTime().get(Calendar.MINUTE) / 60f;
				float end = sameDay(e.getEndTime(), day)
						? e.getEndTime().get(Calendar.HOUR_OF_DAY) + e.getEndTime().get(Calendar.MINUTE) / 60f : 24;
				RectF rect = new RectF(left + columns[i] * columnWidth + mColumnGap / 2,
						header + start * mHourHeight - mScrollY,
						left + (columns[i] + 1) * columnWidth - mColumnGap / 2,
						header + end * mHourHeight - mScrollY);
				if (rect.bottom <= header || rect.top >= getHeight()) {
					continue;
				}
				mPaint.setColor(e.getColor() != 0 ? e.getColor() : Color.rgb(0x59, 0xdb, 0xe0));
				canvas.drawRect(rect, mPaint);
				mPaint.setColor(mEventTextColor);
				mPaint.setTextSize(mEventTextSize);
				canvas.save();
				canvas.clipRect(rect);
				canvas.drawText(e.getName() != null ? e.getName() : "", rect.left + mColumnGap,
						rect.top + mEventTextSize, mPaint);
				canvas.restore();
				mPaint.setTextSize(mTextSize);
				mDrawn.add(new Object[] { e, rect });
			}
			// the day's header, over the events scrolled under it
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(left, 0, left + dayWidth, header, mPaint);
			mPaint.setColor(sameDay(day, today) ? Color.rgb(0x27, 0x89, 0xe4) : Color.DKGRAY);
			canvas.drawText(mInterpreter.interpretDate(day), left + mColumnGap, header * 0.6f, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, timeWidth, header, mPaint);
	}
}

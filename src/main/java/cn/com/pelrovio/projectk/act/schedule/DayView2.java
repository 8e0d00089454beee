/*
 * Keeps the shown range as a first Julian day plus numDays, and a vertical offset mViewStartY in
 * pixels below 00:00. reloadEvents has the loader fill mLoadingEvents for that range; on success
 * the list is copied, layoutEvents turns each timed event into per-day rectangles, and a fade
 * raises the alpha. onDraw paints those rectangles and tap hit-testing reads the same ones, so
 * both are correct only after layoutEvents has run for the current size and events. Title,
 * day-change and view-event messages go to the controller.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Day view of a meeting room: hours down the left, the room's events of numDays days as coloured
 * blocks (side by side where they overlap), all-day events in a strip on top and a red line at the
 * current time. Scrolls up and down; a sideways swipe moves to the previous or next day (event 99
 * to the controller, whose time is then that day); a tap selects an hour or an event (event 2).
 */
public class DayView2 extends View {

	/**
	 * Type bits sent to the controller; handlers receive them only where their masks have the same
	 * bit.
	 */
	private static final long VIEW_EVENT = 2L;
	private static final long DAY_CHANGED = 99L;
	private static final long UPDATE_TITLE = 1024L;

	private static final int HOURS = 24;
	private static final int MINUTES_PER_DAY = HOURS * 60;

	private final CalendarController mController;
	private final EventLoader mEventLoader;
	private final int mNumDays;
	private final String mRoomId;

	private final float mDensity;
	/**
	 * 56dp per hour: 168px on a density-3 screen, so 4032px for the whole day.
	 */
	private final int mHourHeight;
	/**
	 * Width of the hour label column; day columns start at this x.
	 */
	private final int mHoursWidth;
	private final int mAllDayHeight;

	/**
	 * Supplies the date and the time zone for every Time made in this view.
	 */
	private final Time mBaseDate;
	/**
	 * Julian day of the leftmost column; the range ends at lastJulianDay.
	 */
	private int mFirstJulianDay;
	private int mSelectionDay;
	private int mSelectionHour;
	private Event mSelectedEvent;

	private ArrayList<Event> mEvents = new ArrayList<Event>();
	/**
	 * Handed to the loader to fill; the success callback copies it into mEvents rather than
	 * sharing it.
	 */
	private final ArrayList<Event> mLoadingEvents = new ArrayList<Event>();
	/**
	 * First day of the last requested load; -1 makes the next reloadEvents request again.
	 */
	private int mLoadedFirstJulianDay = -1;
	/** Where each event of the shown days is drawn, per day. */
	private final HashMap<Event, RectF> mEventRects = new HashMap<Event, RectF>();
	/** Every segment of each event, one per shown day it covers. */
	private final HashMap<Event, List<RectF>> mEventDayRects = new HashMap<Event, List<RectF>>();
	/**
	 * Alpha of event blocks and titles, 0 to 255, driven by the fade through setEventsAlpha.
	 */
	private int mEventsAlpha = 255;
	private android.animation.ObjectAnimator mEventsFade;

	/**
	 * Pixels of the hour grid scrolled above the visible area, kept within 0 to maxViewStartY.
	 */
	private int mViewStartY;
	private final OverScroller mScroller;
	private final GestureDetector mGestureDetector;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable mUpdateCurrentTime = new Runnable() {
		@Override
		public void run() {
			invalidate();
			long now = System.currentTimeMillis();
			// Waits until the next whole minute: at 10:00:42.500, now % 60000 is 42500, so the
			// delay is 17500ms and the red line moves as the minute turns.
			postDelayed(this, 60000 - now % 60000);
		}
	};

	public DayView2(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
			EventLoader eventLoader, int numDays, String roomId) {
		super(context);
		mController = controller;
		mEventLoader = eventLoader;
		// Values below 1 become 1, which keeps dayWidth from dividing by zero.
		mNumDays = numDays < 1 ? 1 : numDays;
		mRoomId = roomId;

		mDensity = context.getResources().getDisplayMetrics().density;
		mHourHeight = (int) (56 * mDensity);
		mHoursWidth = (int) (52 * mDensity);
		mAllDayHeight = (int) (26 * mDensity);
		mTextPaint.setTextSize(12 * mDensity);

		mBaseDate = new Time(Utils.getTimeZone(context, null));
		mBaseDate.setToNow();
		// Opens on today, with the current hour selected.
		setDay(mBaseDate);
		mSelectionHour = mBaseDate.hour;

		mScroller = new OverScroller(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		setFocusable(true);
		setClickable(true);
	}

	private static int julianDay(Time time) {
		long millis = time.toMillis(true);
		// Converts the wall time to millis, then to a day number using the Time's own UTC offset,
		// so days change at local midnight.
		return Time.getJulianDay(millis, time.gmtoff);
	}

	private void setDay(Time time) {
		mSelectionDay = julianDay(time);
		// Selecting a day also makes it the first column, so the selected day is leftmost after
		// this call.
		mFirstJulianDay = mSelectionDay;
	}

	private int lastJulianDay() {
		// Inclusive: a first day of 2457000 with 3 days ends at 2457002.
		return mFirstJulianDay + mNumDays - 1;
	}

	/**
	 * Tells the controller which days are shown (event 1024).
	 */
	public void updateTitle() {
		Time start = new Time(mBaseDate.timezone);
		start.setJulianDay(mFirstJulianDay);
		Time end = new Time(mBaseDate.timezone);
		end.setJulianDay(lastJulianDay());
		// The end is set to 23:59 of the last day so the title covers the whole range; normalize
		// fixes the remaining fields.
		end.hour = 23;
		end.minute = 59;
		end.normalize(true);
		mController.sendEvent(this, UPDATE_TITLE, start, end, -1, 0);
	}

	/**
	 * Shows the day of time; unless ignoreTime, its hour is selected and scrolled into view.
	 * animateToday: scroll there smoothly rather than jump.
	 */
	public void setSelected(Time time, boolean ignoreTime, boolean animateToday) {
		mBaseDate.set(time);
		setDay(mBaseDate);
		// A selected event may not belong to the new day, so the selection falls back to the hour.
		mSelectedEvent = null;
		if (!ignoreTime) {
			mSelectionHour = time.hour;
			// Puts the hour at the top, clamped: hour 23 on a grid taller than the view scrolls
			// only as far as maxViewStartY.
			int y = Math.max(0, Math.min(maxViewStartY(), mSelectionHour * mHourHeight));
			// Without a height there is nothing to animate against, so the offset jumps straight
			// there.
			if (animateToday && getHeight() > 0) {
				mScroller.forceFinished(true);
				mScroller.startScroll(0, mViewStartY, 0, y - mViewStartY, 400);
			} else {
				mViewStartY = y;
			}
		}
		invalidate();
	}

	/**
	 * -1 if time lies before the shown days, 1 after them, 0 within.
	 */
	public int compareToVisibleTimeRange(Time time) {
		// Only the Julian day is compared, so any time on the last shown day counts as within.
		int day = julianDay(time);
		if (day < mFirstJulianDay) {
			return -1;
		}
		if (day > lastJulianDay()) {
			return 1;
		}
		return 0;
	}

	public int getFirstVisibleHour() {
		// Integer division: an offset of 1.5 hour rows reports hour 1.
		return mViewStartY / mHourHeight;
	}

	public void setFirstVisibleHour(int firstVisibleHour) {
		mViewStartY = Math.max(0, firstVisibleHour * mHourHeight);
		// Clamping needs a measured height; before that the value is only kept at 0 or above, and
		// onSizeChanged clamps it later.
		if (getHeight() > 0) {
			mViewStartY = Math.min(mViewStartY, maxViewStartY());
		}
		invalidate();
	}

	/**
	 * The selected day and hour, in millis.
	 */
	public long getSelectedTimeInMillis() {
		Time time = new Time(mBaseDate.timezone);
		time.setJulianDay(mSelectionDay);
		time.hour = mSelectionHour;
		time.minute = 0;
		time.second = 0;
		// normalize(true) returns the millis and ignores the DST flag, working it out from the
		// zone.
		return time.normalize(true);
	}

	public Event getSelectedEvent() {
		return mSelectedEvent;
	}

	public boolean isEventSelected() {
		return mSelectedEvent != null;
	}

	/**
	 * An event of one hour at the selected day and hour.
	 */
	public Event getNewEvent() {
		Event event = new Event();
		event.startDay = mSelectionDay;
		event.endDay = mSelectionDay;
		event.startTime = mSelectionHour * 60;
		event.endTime = event.startTime + 60;
		event.startMillis = getSelectedTimeInMillis();
		event.endMillis = event.startMillis + 60 * 60 * 1000L;
		if (mRoomId != null) {
			// roomId must be digits when it is not null, or parseInt throws NumberFormatException.
			event.meeting_room_id = Integer.parseInt(mRoomId);
		}
		return event;
	}

	/**
	 * Forgets the loaded events, so the next reloadEvents reads them again.
	 */
	public void clearCachedEvents() {
		// Only the marker is reset; mEvents stays on screen until a new load replaces it.
		mLoadedFirstJulianDay = -1;
	}

	/**
	 * Loads the events of the shown days (unless loaded already) and fades them in.
	 */
	public void reloadEvents() {
		// Skips when the same first day was already requested, even if that load is still running.
		if (mLoadedFirstJulianDay == mFirstJulianDay) {
			return;
		}
		final int firstDay = mFirstJulianDay;
		// Marked before the load starts, so repeated calls during it do not request again.
		mLoadedFirstJulianDay = firstDay;
		mEventLoader.loadEventsInBackground(mNumDays, mLoadingEvents, firstDay, mRoomId, new Runnable() {
			@Override
			public void run() {
				// The view may have moved to other days while loading; a result for an old range
				// is dropped.
				if (firstDay != mFirstJulianDay) {
					return;
				}
				mEvents = new ArrayList<Event>(mLoadingEvents);
				// contains uses Event.equals; a selected event missing from the new list is
				// unselected.
				if (mSelectedEvent != null && !mEvents.contains(mSelectedEvent)) {
					mSelectedEvent = null;
				}
				layoutEvents();
				stopEventsAnimation();
				// The animator finds setEventsAlpha and getEventsAlpha by the property name
				// eventsAlpha, so those methods must stay public and keep matching names.
				mEventsFade = android.animation.ObjectAnimator.ofInt(DayView2.this, "eventsAlpha", 0, 255);
				mEventsFade.setDuration(300);
				mEventsFade.start();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// On failure the marker is cleared so that a later reloadEvents retries, but only
				// when no newer load has replaced it.
				if (mLoadedFirstJulianDay == firstDay) {
					mLoadedFirstJulianDay = -1;
				}
			}
		});
	}

	/** Used by the fade-in of the events. */
	public void setEventsAlpha(int alpha) {
		mEventsAlpha = alpha;
		invalidate();
	}

	public int getEventsAlpha() {
		return mEventsAlpha;
	}

	public void stopEventsAnimation() {
		if (mEventsFade != null) {
			mEventsFade.cancel();
			mEventsFade = null;
		}
		// cancel leaves the alpha wherever it stopped, so it is reset to fully opaque.
		mEventsAlpha = 255;
	}

	/**
	 * Takes up the device's time zone again after the screen comes back.
	 */
	public void handleOnResume() {
		String tz = Utils.getTimeZone(getContext(), null);
		if (!TextUtils.equals(tz, mBaseDate.timezone)) {
			// switchTimezone keeps the instant and changes the wall fields, so the day is worked
			// out again and the events placed for the old zone are forgotten.
			mBaseDate.switchTimezone(tz);
			setDay(mBaseDate);
			clearCachedEvents();
		}
		invalidate();
	}

	/**
	 * Redraws the current time line now and at each full minute.
	 */
	public void restartCurrentTimeUpdates() {
		removeCallbacks(mUpdateCurrentTime);
		// Removing first keeps a single chain of minute updates, however many times this is
		// called.
		post(mUpdateCurrentTime);
	}

	/**
	 * Stops the minute updates and any scrolling, and drops the selected event.
	 */
	public void cleanup() {
		removeCallbacks(mUpdateCurrentTime);
		mScroller.forceFinished(true);
		mSelectedEvent = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-reposting update so that it does not keep running while detached.
		removeCallbacks(mUpdateCurrentTime);
	}

	// ---- layout of the events ----

	private boolean hasAllDay() {
		for (Event event : mEvents) {
			if (event.allDay) {
				return true;
			}
		}
		return false;
	}

	private int gridTop() {
		// The all-day strip appears only while some loaded event is all day, and it moves the
		// whole grid down by mAllDayHeight.
		return hasAllDay() ? mAllDayHeight : 0;
	}

	private int maxViewStartY() {
		// Grid height minus the visible grid: with 4032px of rows, a 1600px view and a 78px strip
		// shows 1522px, so the maximum is 2510.
		return Math.max(0, HOURS * mHourHeight - (getHeight() - gridTop()));
	}

	private float dayWidth() {
		// Pixels per day column: a width of 1080, a label column of 156 and 3 days give 308 each.
		return (getWidth() - mHoursWidth) / (float) mNumDays;
	}

	/**
	 * Places each timed event of each shown day in a column so that overlapping events sit side
	 * by side. Rects are in grid coordinates (y 0 is 00:00 of the day).
	 */
	private void layoutEvents() {
		mEventRects.clear();
		// Both maps are rebuilt from scratch, so events no longer in mEvents keep no rectangles.
		mEventDayRects.clear();
		float dayWidth = dayWidth();
		for (int d = 0; d < mNumDays; d++) {
			int day = mFirstJulianDay + d;
			List<Event> dayEvents = new ArrayList<Event>();
			for (Event event : mEvents) {
				// Takes every timed event covering this day, including ones that started earlier
				// or end later.
				if (!event.allDay && event.startDay <= day && event.endDay >= day) {
					dayEvents.add(event);
				}
			}
			final int fDay = day;
			Collections.sort(dayEvents, new Comparator<Event>() {
				@Override
				public int compare(Event a, Event b) {
					// Sorting by start within this day puts carried-over events, which start at
					// minute 0 here, first.
					return startMinute(a, fDay) - startMinute(b, fDay);
				}
			});
			// 分组: 一组内的事件相互重叠(传递), 组内按列排放
			int i = 0;
			// Example: A 9:00-10:00, B 9:30-11:00 and C 10:00-10:30 share a group with two
			// columns, and C reuses column 0 because A ended at minute 600; D 11:00-12:00 starts
			// at 660, not before groupEnd 660, so it opens a new group at full width.
			while (i < dayEvents.size()) {
				List<Event> group = new ArrayList<Event>();
				List<Integer> columnEnds = new ArrayList<Integer>();
				HashMap<Event, Integer> columns = new HashMap<Event, Integer>();
				int groupEnd = -1;
				while (i < dayEvents.size()
						&& (group.isEmpty() || startMinute(dayEvents.get(i), day) < groupEnd)) {
					Event event = dayEvents.get(i);
					int start = startMinute(event, day);
					int end = endMinute(event, day);
					int column = 0;
					// Picks the first column whose last event ended by this start; when an end
					// equals the next start, the two events share a column.
					while (column < columnEnds.size() && columnEnds.get(column) > start) {
						column++;
					}
					if (column == columnEnds.size()) {
						columnEnds.add(end);
					} else {
						columnEnds.set(column, end);
					}
					columns.put(event, column);
					group.add(event);
					groupEnd = Math.max(groupEnd, end);
					i++;
				}
				// Every event in a group gets the same width, set by that group's column count.
				float columnWidth = dayWidth / columnEnds.size();
				for (Event event : group) {
					float left = mHoursWidth + d * dayWidth + columns.get(event) * columnWidth;
					float top = startMinute(event, day) * mHourHeight / 60f;
					// At least a quarter hour tall: a 5-minute event on 168px rows is drawn 42px
					// high instead of 14px.
					float bottom = Math.max(top + mHourHeight / 4f, endMinute(event, day) * mHourHeight / 60f);
					RectF rect = new RectF(left, top, left + columnWidth, bottom);
					// For an event spanning several days, later days overwrite this entry; drawing
					// and taps use the per-day lists.
					mEventRects.put(event, rect);
					List<RectF> rects = mEventDayRects.get(event);
					if (rects == null) {
						rects = new ArrayList<RectF>();
						mEventDayRects.put(event, rects);
					}
					rects.add(rect);
				}
			}
		}
		invalidate();
	}

	private static int startMinute(Event event, int day) {
		// An event that began on an earlier day starts at minute 0 of this one.
		return event.startDay < day ? 0 : event.startTime;
	}

	private static int endMinute(Event event, int day) {
		// Ends at 1440 when the event runs past this day; otherwise at least one minute after its
		// start, so a zero-length event still has height.
		return event.endDay > day ? MINUTES_PER_DAY : Math.max(event.endTime, startMinute(event, day) + 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new height can lower the allowed maximum, so the offset is clamped again; the
		// rectangles depend on width, so they are rebuilt.
		mViewStartY = Math.min(mViewStartY, maxViewStartY());
		layoutEvents();
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int gridTop = gridTop();
		float dayWidth = dayWidth();
		canvas.drawColor(Color.WHITE);

		// 全天事件
		if (gridTop > 0) {
			mPaint.setColor(Color.parseColor("#f2f2f2"));
			canvas.drawRect(0, 0, width, gridTop, mPaint);
			mTextPaint.setColor(Color.parseColor("#999999"));
			// The baseline sits a third of the text size below the middle of the strip, which
			// roughly centres the label.
			canvas.drawText("全天", 4 * mDensity, gridTop / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
			for (Event event : mEvents) {
				if (!event.allDay) {
					continue;
				}
				// Clips a multi-day event to the shown columns: an event from first-1 to first+1
				// with 3 days shown spans columns 0 and 1.
				int from = Math.max(event.startDay, mFirstJulianDay) - mFirstJulianDay;
				int to = Math.min(event.endDay, lastJulianDay()) - mFirstJulianDay;
				RectF rect = new RectF(mHoursWidth + from * dayWidth + mDensity, 2 * mDensity,
						mHoursWidth + (to + 1) * dayWidth - mDensity, gridTop - 2 * mDensity);
				drawEvent(canvas, event, rect);
			}
		}

		canvas.save();
		// Everything from here on is in grid coordinates: the clip keeps the grid below the strip,
		// and the translate maps y 0 to 00:00 shifted by the scroll.
		canvas.clipRect(0, gridTop, width, height);
		canvas.translate(0, gridTop - mViewStartY);

		// 选中的小时
		if (mSelectedEvent == null && mSelectionDay >= mFirstJulianDay && mSelectionDay <= lastJulianDay()) {
			// The hour is highlighted only when no event is selected and the selected day is on
			// screen.
			mPaint.setColor(Color.parseColor("#e6f2fb"));
			float left = mHoursWidth + (mSelectionDay - mFirstJulianDay) * dayWidth;
			canvas.drawRect(left, mSelectionHour * mHourHeight, left + dayWidth,
					(mSelectionHour + 1) * mHourHeight, mPaint);
		}

		// 小时线和时间
		mPaint.setColor(Color.parseColor("#dddddd"));
		mPaint.setStrokeWidth(1);
		mTextPaint.setColor(Color.parseColor("#999999"));
		// Draws 25 lines so the grid is closed at the bottom; labels are drawn only for hours 0 to
		// 23.
		for (int hour = 0; hour <= HOURS; hour++) {
			int y = hour * mHourHeight;
			canvas.drawLine(mHoursWidth, y, width, y, mPaint);
			if (hour < HOURS) {
				canvas.drawText(String.format("%02d:00", hour), 6 * mDensity, y + mTextPaint.getTextSize(), mTextPaint);
			}
		}
		// numDays + 1 vertical lines mark the left edge and each column's right edge.
		for (int d = 0; d <= mNumDays; d++) {
			float x = mHoursWidth + d * dayWidth;
			canvas.drawLine(x, 0, x, HOURS * mHourHeight, mPaint);
		}

		// 事件
		for (Event event : mEvents) {
			// Events without rectangles, such as all-day ones, are skipped here.
			List<RectF> rects = mEventDayRects.get(event);
			if (rects != null) {
				for (RectF rect : rects) {
					drawEvent(canvas, event, rect);
				}
			}
		}

		// 当前时间
		Time now = new Time(mBaseDate.timezone);
		now.setToNow();
		int today = julianDay(now);
		if (today >= mFirstJulianDay && today <= lastJulianDay()) {
			// Minutes since midnight scaled to rows: 14:30 is 870 minutes, and 870 * 168 / 60 =
			// 2436px.
			float y = (now.hour * 60 + now.minute) * mHourHeight / 60f;
			float left = mHoursWidth + (today - mFirstJulianDay) * dayWidth;
			mPaint.setColor(Color.parseColor("#fb6a59"));
			mPaint.setStrokeWidth(2 * mDensity);
			canvas.drawLine(left, y, left + dayWidth, y, mPaint);
			canvas.drawCircle(left, y, 3 * mDensity, mPaint);
			mPaint.setStrokeWidth(1);
		}
		canvas.restore();
	}

	private void drawEvent(Canvas canvas, Event event, RectF rect) {
		// Inset by one dp on each side, leaving a gap between neighbouring blocks.
		RectF box = new RectF(rect.left + mDensity, rect.top + mDensity, rect.right - mDensity, rect.bottom - mDensity);
		mPaint.setColor(event.color);
		// setColor resets the alpha to the colour's own, so alpha is set after it; unselected
		// blocks use three quarters of the fade alpha, 191 when fully faded in.
		mPaint.setAlpha(event == mSelectedEvent ? mEventsAlpha : mEventsAlpha * 3 / 4);
		canvas.drawRoundRect(box, 3 * mDensity, 3 * mDensity, mPaint);
		// The paint is shared, so the alpha goes back to full for whatever is drawn next.
		mPaint.setAlpha(255);
		if (event.title == null) {
			return;
		}
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAlpha(mEventsAlpha);
		float pad = 3 * mDensity;
		// The title is cut with an ellipsis to the box width minus padding; a box narrower than
		// the padding gives a width of 0.
		CharSequence text = TextUtils.ellipsize(event.title, mTextPaint, Math.max(0, box.width() - 2 * pad),
				TextUtils.TruncateAt.END);
		canvas.save();
		// The clip keeps titles inside short boxes that are less than a text line tall.
		canvas.clipRect(box);
		canvas.drawText(text, 0, text.length(), box.left + pad, box.top + pad + mTextPaint.getTextSize(), mTextPaint);
		canvas.restore();
		mTextPaint.setAlpha(255);
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// onDown returns true, so the detector claims each gesture, and super handles only events
		// that no callback consumed.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While a fling or animated scroll runs, each frame moves the offset and asks for another
		// frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			mViewStartY = mScroller.getCurrY();
			invalidate();
		}
	}

	private Event eventAt(float x, float y) {
		int gridTop = gridTop();
		if (y < gridTop) {
			// In the all-day strip only the column matters, and the first all-day event covering
			// that day wins.
			int d = (int) ((x - mHoursWidth) / dayWidth());
			int day = mFirstJulianDay + d;
			for (Event event : mEvents) {
				if (event.allDay && event.startDay <= day && event.endDay >= day) {
					return event;
				}
			}
			return null;
		}
		// Screen y to grid y: drop the strip and add back the scroll, matching the translate in
		// onDraw.
		float gridY = y - gridTop + mViewStartY;
		for (Event event : mEvents) {
			List<RectF> rects = mEventDayRects.get(event);
			if (rects != null) {
				for (RectF rect : rects) {
					if (rect.contains(x, gridY)) {
						return event;
					}
				}
			}
		}
		return null;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any running fling at once.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps on the hour labels select nothing.
			if (e.getX() < mHoursWidth) {
				return false;
			}
			Event event = eventAt(e.getX(), e.getY());
			// Clamped so that a tap at the far right stays in the last column.
			int d = Math.min(mNumDays - 1, (int) ((e.getX() - mHoursWidth) / dayWidth()));
			mSelectionDay = mFirstJulianDay + d;
			mSelectedEvent = event;
			// Taps in the all-day strip leave the hour as it was.
			if (e.getY() >= gridTop()) {
				// Example: screen y 500 with a 78px strip and offset 2436 is grid y 2858, which is
				// hour 17 on 168px rows; the result is capped at 23.
				mSelectionHour = Math.min(HOURS - 1, (int) ((e.getY() - gridTop() + mViewStartY) / mHourHeight));
			}
			invalidate();
			if (event != null) {
				Time start = new Time(mBaseDate.timezone);
				start.set(event.startMillis);
				Time end = new Time(mBaseDate.timezone);
				end.set(event.endMillis);
				// Sends the tapped event's own times and id, so the controller's time moves to the
				// event's start.
				mController.sendEvent(DayView2.this, VIEW_EVENT, start, end, event.id, 0);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is positive when the finger moves up, so later hours scroll in; the offset
			// is clamped to the grid.
			mViewStartY = Math.max(0, Math.min(maxViewStartY(), mViewStartY + (int) distanceY));
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Counts as a day change only when the swipe is mostly sideways, at more than twice
			// the vertical speed, and longer than 40dp; e1 is checked because the detector may
			// pass null.
			if (Math.abs(velocityX) > Math.abs(velocityY) * 2 && e1 != null
					&& Math.abs(e2.getX() - e1.getX()) > 40 * mDensity) {
				// 左滑下一天, 右滑上一天
				Time day = new Time(mBaseDate.timezone);
				// Moves by a whole page of numDays, and a left swipe with negative velocityX goes
				// forward; the view's own range is not changed here.
				day.setJulianDay(mFirstJulianDay + (velocityX < 0 ? mNumDays : -mNumDays));
				day.hour = mSelectionHour;
				day.normalize(true);
				mController.sendEvent(DayView2.this, DAY_CHANGED, day, null, -1, 0);
				return true;
			}
			// Otherwise it is a vertical fling, bounded to 0 through maxViewStartY, which
			// computeScroll applies frame by frame.
			mScroller.fling(0, mViewStartY, 0, (int) -velocityY, 0, 0, 0, maxViewStartY());
			invalidate();
			return true;
		}
	}
}

/*
 * Shows one meeting room's schedule as a day view inside a ViewSwitcher, under a seven-day strip
 * for the week of the selected date and a header whose arrow opens a popup list of rooms. The host
 * MeetingRoomDetailActivity2 holds the shared state: the room list, the current room id and name,
 * and the meeting details that loadData fetches. loadData clears the stored events, posts the
 * selected date, turns the returned meetings into Event rows saved through DbHelper, then moves
 * the day view with goToZJ and sends event 999 through CalendarController. Week cells and the
 * today button change mSelectedDay and reload; picking a room in the popup only updates the
 * activity and sends 999.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a CalendarController.EventHandler so the controller can route navigation and change
 * events here, and as a ViewFactory so the ViewSwitcher builds its two DayView2 pages through
 * makeView.
 */
@SuppressLint("ValidFragment")
public class DayFragment2 extends Fragment implements
		CalendarController.EventHandler, ViewSwitcher.ViewFactory {
	/**
	 * Both DayView2 pages built by makeView get this same id.
	 */
	private static final int VIEW_ID = 1;
	/**
	 * The date on screen. The constructors, week cells, the today button and goTo set it, loadData
	 * sends its date part, and setScollHeight overwrites its hour.
	 */
	public Time mSelectedDay = new Time();
	EventLoader mEventLoader;
	private View mView;
	protected ViewSwitcher mViewSwitcher;
	protected ProgressBar mProgressBar;
	protected Animation mInAnimationForward;
	protected Animation mOutAnimationForward;
	protected Animation mInAnimationBackward;
	protected Animation mOutAnimationBackward;
	protected static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";
	private static final String BUNDLE_KEY_NUM_DAYS = "key_num_days";
	private View mHeaderView;
	private View mHeader;
	private TextView mHeadTitle;
	private ImageView mImgArrow;
	private ImageButton mHeadLeftImg;
	private PopupWindow mPopupWindow;
	private LinearLayout mHeaderRow;
	private LinearLayout mDayRow;
	/**
	 * Captured once in onCreate. initWeekView compares cells against it to mark today, and the
	 * today button jumps back to it.
	 */
	private Time mToday = new Time();
	private ObjectAnimator mRotateAnimator;
	/**
	 * onCreate replaces this with the host activity's own list, so the popup adapter and the
	 * header checks read the activity's rooms.
	 */
	public List<MeetingRoom> mRooms = Lists.newArrayList();
	/**
	 * Turns calendar dates into day numbers, which updateData stores as each event's startDay and
	 * endDay.
	 */
	private JDCalculator mJD = new JDCalculator();
	private ImageView mImgToday;
	public TextView mTxtSelectDate;
	private ImageButton mNewEvent;

	/**
	 * Selects the current moment; mNumDays stays 0 unless saved state supplies a value.
	 */
	public DayFragment2() {
		mSelectedDay.setToNow();
	}

	/**
	 * A timeMillis of 0 means now, so DayFragment2(0, 1) shows the current moment with one day per
	 * page; mNumDays is later passed to every DayView2.
	 */
	public DayFragment2(long timeMillis, int numOfDays) {
		mNumDays = numOfDays;
		if (timeMillis == 0) {
			mSelectedDay.setToNow();
		} else {
			mSelectedDay.set(timeMillis);
		}
	}

	private int mNumDays;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Passing mNumDays as the default keeps the constructor's value when the bundle has no
			// entry for the key.
			mNumDays = savedInstanceState.getInt(BUNDLE_KEY_NUM_DAYS, mNumDays);
		}
		Context context = getActivity();
		// The host must be a MeetingRoomDetailActivity2, or this cast throws; the same cast recurs
		// throughout the class.
		mRooms = ((MeetingRoomDetailActivity2) getActivity()).mRooms;
		// goTo and goToZJ use the forward pair when the target lies after the visible range and
		// the backward pair when it lies before.
		mInAnimationForward = AnimationUtils.loadAnimation(context,
				R.anim.slide_left_in);
		mOutAnimationForward = AnimationUtils.loadAnimation(context,
				R.anim.slide_left_out);
		mInAnimationBackward = AnimationUtils.loadAnimation(context,
				R.anim.slide_right_in);
		mOutAnimationBackward = AnimationUtils.loadAnimation(context,
				R.anim.slide_right_out);
		// Its background thread is started in resumeDoEvent and stopped in onPause.
		mEventLoader = new EventLoader(context);
		mToday.setToNow();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.day_fragment, null);
		mViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.switcher);
		mHeaderView = mView.findViewById(R.id.headerview);
		mImgToday = (ImageView) mView.findViewById(R.id.img_today);
		mTxtSelectDate = (TextView) mView.findViewById(R.id.txt_month_title);

		// setFactory makes the switcher call makeView twice at once, once for each page, so
		// mViewSwitcher must be assigned first because makeView hands it to each DayView2.
		mViewSwitcher.setFactory(this);
		mViewSwitcher.getCurrentView().requestFocus();

		((DayView2) mViewSwitcher.getCurrentView()).updateTitle();

		mHeader = mView.findViewById(R.id.clocking_head_arrow_wrapper);
		mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
		mImgArrow = (ImageView) mView.findViewById(R.id.clocking_head_arrow);
		mHeadLeftImg = (ImageButton) mView
				.findViewById(R.id.head_imgbtn_left);
		mNewEvent = (ImageButton) mView.findViewById(R.id.new_event);
		mHeadTitle.setText(((MeetingRoomDetailActivity2) getActivity()).meeting_name);

		// A single OnClick class serves all four views and tells them apart by view id.
		mHeadLeftImg.setOnClickListener(new OnClick());
		mNewEvent.setOnClickListener(new OnClick());
		mHeader.setOnClickListener(new OnClick());
		mImgToday.setOnClickListener(new OnClick());

		mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));

		// With no rooms the arrow is hidden, and OnClick also ignores header taps, so the popup
		// never opens on an empty list.
		if (mRooms == null || mRooms.size() == 0) {
			mImgArrow.setVisibility(View.GONE);
		}

		// rotateArrow flips the bitmap once here; later, rotateImg animates the view from 0 to
		// -180 degrees and the popup's dismiss listener reverses that.
		rotateArrow();
		// Must run before initWeekView, because initWeekView does nothing while mDayRow is still
		// null.
		initHeadview();

		initWeekView();

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both loadData callbacks hide this dialog, whatever the outcome.
		ProgressDialogUtils.showProgress("加载中...", false, getActivity());
		loadData();
	}

	private void rotateArrow() {
		// The arrow's drawable must be a BitmapDrawable, or this cast throws.
		BitmapDrawable drawable = (BitmapDrawable) mImgArrow.getDrawable();
		Bitmap bmp = drawable.getBitmap();
		Matrix matrix = new Matrix();
		// A -180 degree turn draws the bitmap upside down; createBitmap with filtering true builds
		// the rotated copy.
		matrix.postRotate(-180f);
		Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		mImgArrow.setImageBitmap(bmp1);
	}

	public void rotateImg() {
		// A new animator is made on each tap; onDismiss reverses the latest one, bringing the
		// arrow back to 0 degrees.
		mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation",
				new float[] { 0f, -180f });
		mRotateAnimator.setDuration(200);
		mRotateAnimator.start();
	}

	private void showPopWindow() {
		// The popup is built on the first tap and reused; its adapter reads mRooms each time, so
		// later room changes still appear.
		if (mPopupWindow == null) {
			ListView mPopListView = (ListView) LayoutInflater.from(
					getActivity())
					.inflate(R.layout.schedule_auth_members_layout, null);
			mPopListView.setAdapter(popupListAdapter);
			mPopListView.setOnItemClickListener(onItemClickListener);
			// 先度量一下再计算
			mPopListView.measure(0, 0);

			mPopupWindow = new PopupWindow(getActivity());
			mPopupWindow.setContentView(mPopListView);

			mPopupWindow.setWidth(DisplayUtil.dip2px(getActivity(), 140));
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mRotateAnimator.reverse();
				}
			});

		}

		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
		// The x offset centres the popup under the header: with a 1080-pixel header and a 140dp
		// width of 420 pixels at density 3, the offset is 540 minus 210, or 330.
		mPopupWindow.showAsDropDown(mHeaderView,
				mHeaderView.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
	}

	private void initHeadview() {
		mHeaderRow = (LinearLayout) mView.findViewById(R.id.row_container);
		mDayRow = (LinearLayout) mView.findViewById(R.id.day_container);
		// getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), so the loop from 1
		// to 7 labels the columns Sunday first, matching the week strip.
		DateFormatSymbols mSymbols = new DateFormatSymbols();
		String temp[] = mSymbols.getShortWeekdays();

		int i = 1;
		while (i <= 7) {
			TextView view = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.cell_header, null);
			// A width of 0 with weight 1 splits the row into seven equal columns.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setText(temp[i]);
			param.weight = 1;
			param.setMargins(DisplayUtil.dip2px(getActivity(), 1), 0,
					DisplayUtil.dip2px(getActivity(), 1), 0);

			mHeaderRow.addView(view, param);

			i++;
		}
	}

	/**
	 * Callers show the progress dialog before calling this. The request runs asynchronously, and
	 * everything after the response happens in the callbacks below.
	 */
	public void loadData() {

		try {
			// Stored events are deleted before the request, so after a failed request the store
			// stays empty.
			DbHelper.deleteAllEvent(BaseApplication.getInstance().mSchedulUtils);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// 加载Events
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		// Only the date part of mSelectedDay is sent, as year, month and day joined by hyphens.
		params.addBodyParameter("today", mSelectedDay.format("%Y-%m-%d"));

		BaseApplication.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								ProgressDialogUtils.hideProgress();
								// The fragment may have been detached by the time the response
								// arrives; returning early avoids using a null activity.
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(getActivity(), R.string.error_connect,
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ProgressDialogUtils.hideProgress();
								if (getActivity() == null) {
									return;
								}
								if (responseInfo.statusCode != 200) {
									Toast.makeText(getActivity(),
											R.string.error_connect,
											Toast.LENGTH_LONG).show();
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										// A non-zero code is passed as a string to
										// ShowServiceMessage, and the view is then left unchanged.
										if (jsonObject.getInt("code") != 0) {
											ShowServiceMessage.Show(getActivity(),
													jsonObject.getString("code"));
										} else {
											((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails = MeetingDetail
													.json2List(jsonObject
															.getString("data"));

											// updateData and setScollHeight run only when meetings
											// came back, but goToZJ and event 999 always follow a
											// successful parse.
											if (((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails != null
													&& ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
															.size() != 0) {
												updateData();
												setScollHeight();
											}

											// With ignoreTime false this selects mSelectedDay
											// together with any hour that setScollHeight just set.
											DayFragment2.this.goToZJ(mSelectedDay,
													false, false);
											CalendarController
													.getInstance(getActivity())
													.sendEvent(this, 999, null,
															null, 0, 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							// Builds one Event for each MeetingDetail and saves the batch. Start
							// and end values are seconds and are multiplied by 1000L, which keeps
							// the product in long arithmetic.
							private void updateData() {
								List<Event> events = new ArrayList<Event>();
								for (int i = 0; i < ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
										.size(); i++) {
									MeetingDetail detail = ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
											.get(i);
									Time startTime = new Time();
									Time endTime = new Time();
									startTime
											.set(detail.start_time * 1000L);
									endTime
											.set(detail.end_time * 1000L);

									Event event = new Event();
									event.id = detail.id;
									event.allDay = detail.allDay;
									// An event is editable only when the current user owns it and
									// its id is non-zero.
									if (detail.member_id.equals(GlobalVar.UserInfo.member_id)&&detail.id!=0) {
										event.editable = true;
									}else {
										event.editable = false;
									}
									event.title = detail.title;
									event.meeting_room_id=detail.meeting_room_id;

									if (detail.className != null&& detail.className.equals("mine")) {
										event.color = Color.parseColor("#f89757");
									} else {
										event.color = Color
												.parseColor("#4dc885");
									}
									event.startMillis = startTime
											.toMillis(true);
									event.endMillis = endTime.toMillis(true);
									// Minutes since midnight: a 9:30 start gives 9 times 60 plus
									// 30, which is 570.
									event.startTime = startTime.hour * 60
											+ startTime.minute;
									event.endTime = endTime.hour * 60
											+ endTime.minute;
									// Time.month counts from 0, so it is raised by one before it
									// goes to getJDN.
									event.startDay = (int) mJD.getJDN(
											startTime.year,
											startTime.month + 1,
											startTime.monthDay, false, false);
									event.endDay = (int) mJD.getJDN(
											endTime.year, endTime.month + 1,
											endTime.monthDay, false, false);
									events.add(event);
								}

								// DbHelper is called only when at least one event was built.
								if (events.size() != 0) {
									try {
										DbHelper.saveOrUpdateData2Db(
												BaseApplication
														.getInstance().mSchedulUtils,
												events);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						});

	}

	/**
	 * Rebuilds the seven day cells for the Sunday-to-Saturday week that contains mSelectedDay,
	 * styling the selected day, today and the other days differently.
	 */
	public void initWeekView() {

		if (mDayRow != null) {
			mDayRow.removeAllViews();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mSelectedDay.toMillis(true));
			cal.get(Calendar.DAY_OF_YEAR);
			cal.get(Calendar.YEAR);
			cal.get(Calendar.MONTH);
			// 第一天设置为周日
			int dow = cal.get(Calendar.DAY_OF_WEEK);
			// 重设日期
			cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - dow);
			// The calendar now sits on the week's Sunday. For a Wednesday, DAY_OF_WEEK is 4, so
			// adding SUNDAY (1) minus 4 steps back three days.
			int i = 0;
			while (i < 7) {
				boolean isSelect = false;
				// The selected style takes precedence over the today style when both apply.
				if (mSelectedDay.year == cal.get(Calendar.YEAR)
						&& mSelectedDay.month == cal.get(Calendar.MONTH)
						&& mSelectedDay.monthDay == cal
								.get(Calendar.DAY_OF_MONTH))
					isSelect = true;

				boolean inMonth = cal.get(Calendar.MONTH) == mToday.month;
				boolean inYear = cal.get(Calendar.YEAR) == mToday.year;
				boolean isToday = inMonth && inYear
						&& cal.get(Calendar.DAY_OF_MONTH) == mToday.monthDay;
				TextView view = (TextView) LayoutInflater.from(getActivity())
						.inflate(R.layout.cell_day, null);
				// The tag keeps the cell's millis, including mSelectedDay's time of day, for
				// OnWeekViewClickListener to read back.
				view.setTag(cal.getTimeInMillis());
				view.setOnClickListener(new OnWeekViewClickListener());
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.weight = 1;
				// These margins are raw pixels, while the header row's margins are converted from
				// dp.
				param.leftMargin = 5;
				param.rightMargin = 5;
				if (isSelect) {
					view.setTextColor(Color.WHITE);
					view.setBackgroundResource(R.drawable.schedule_dayview_select_bg);
				} else if (isToday) {
					view.setTextColor(Color.parseColor("#fffb6a59"));
					view.setBackgroundColor(Color.WHITE);
				} else {
					view.setTextColor(Color.parseColor("#ff333333"));
					view.setBackgroundColor(Color.WHITE);
				}

				view.setText(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
				mDayRow.addView(view, param);
				// Adding one day rolls over month and year ends, so a week that crosses into a new
				// month still shows the correct day numbers.
				cal.add(Calendar.DATE, 1);
				i++;
			}
		}
	}

	private class OnWeekViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds a boxed Long; parsing its string form brings back the cell's millis.
			long timeMillions = Long.parseLong(v.getTag().toString());
			mSelectedDay.set(timeMillions);
			mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));
			initWeekView();

			ProgressDialogUtils.showProgress("加载中...", false, getActivity());
			loadData();
		}

	}

	@Override
	public View makeView() {

		// Refreshes mSelectedDay's timezone first, so the new page is selected in the current
		// zone.
		mTZUpdater.run();
		// Each DayView2 receives the room id held by the activity when it is built.
		String room_id = ((MeetingRoomDetailActivity2) getActivity()).meeting_room_id;
		
		DayView2 view = new DayView2(getActivity(),
				CalendarController.getInstance(getActivity()), mViewSwitcher,
				mEventLoader, mNumDays, room_id);
		view.setId(VIEW_ID);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		view.setSelected(mSelectedDay, false, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeDoEvent();
	}

	/**
	 * Resumes both switcher pages, because the hidden page becomes visible on the next goTo.
	 */
	public void resumeDoEvent() {
		mEventLoader.startBackgroundThread();

		mTZUpdater.run();
		eventsChanged();

		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();

		view = (DayView2) mViewSwitcher.getNextView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_KEY_NUM_DAYS, mNumDays);
		long time = getSelectedTimeInMillis();
		if (time != -1) {
			outState.putLong(BUNDLE_KEY_RESTORE_TIME, time);
		}
	}

	@Override
	public void onPause() {
		// Mirrors resumeDoEvent: it cleans up both pages and stops the loader's background thread.
		super.onPause();

		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		view.cleanup();
		view = (DayView2) mViewSwitcher.getNextView();
		view.cleanup();

		mEventLoader.stopBackgroundThread();
		view.stopEventsAnimation();
		((DayView2) mViewSwitcher.getNextView()).stopEventsAnimation();
	}

	void startProgressSpinner() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	void stopProgressSpinner() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * compareToVisibleTimeRange returns 0 when the time is on screen, and a positive or negative
	 * value when it lies after or before the visible range. Off-screen targets are prepared on the
	 * hidden page, which is then shown with a slide in that direction.
	 */
	public void goToZJ(Time goToTime, boolean ignoreTime, boolean animateToday) {
		
		// Before onCreateView there is no switcher, so the time is only stored; makeView applies
		// it later.
		if (mViewSwitcher == null) {
			// The view hasn't been set yet. Just save the time and use it
			// later.
			mSelectedDay.set(goToTime);
			return;
		}
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		int diff = view.compareToVisibleTimeRange(goToTime);

		if (diff == 0) {
			// In visible range
			view.setSelected(goToTime, ignoreTime, animateToday);
		} else {
			// Not visible
			if (diff > 0) {
				mViewSwitcher.setInAnimation(mInAnimationForward);
				mViewSwitcher.setOutAnimation(mOutAnimationForward);
			} else {
				mViewSwitcher.setInAnimation(mInAnimationBackward);
				mViewSwitcher.setOutAnimation(mOutAnimationBackward);
			}
			view = (DayView2) mViewSwitcher.getNextView();
			// With ignoreTime set, the new page keeps the current page's scroll position instead
			// of moving to the target hour.
			if (ignoreTime) {
				view.setFirstVisibleHour(((DayView2) mViewSwitcher
						.getCurrentView()).getFirstVisibleHour());
			}
			view.setSelected(goToTime, ignoreTime, animateToday);
			view.reloadEvents();
			mViewSwitcher.showNext();
			view.requestFocus();
			view.updateTitle();
			view.restartCurrentTimeUpdates();
		}
	}

	/**
	 * Follows the same steps as goToZJ and is the one that handleEvent calls for event type 32.
	 */
	private void goTo(Time goToTime, boolean ignoreTime, boolean animateToday) {
		if (mViewSwitcher == null) {
			// The view hasn't been set yet. Just save the time and use it
			// later.
			mSelectedDay.set(goToTime);
			return;
		}
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		int diff = view.compareToVisibleTimeRange(goToTime);
		Log.e("zj", "2diff------" + diff);
		if (diff == 0) {
			// In visible range
			view.setSelected(goToTime, ignoreTime, animateToday);
		} else {
			// Not visible
			if (diff > 0) {
				mViewSwitcher.setInAnimation(mInAnimationForward);
				mViewSwitcher.setOutAnimation(mOutAnimationForward);
			} else {
				mViewSwitcher.setInAnimation(mInAnimationBackward);
				mViewSwitcher.setOutAnimation(mOutAnimationBackward);
			}
			view = (DayView2) mViewSwitcher.getNextView();
			if (ignoreTime) {
				view.setFirstVisibleHour(((DayView2) mViewSwitcher
						.getCurrentView()).getFirstVisibleHour());
			}
			view.setSelected(goToTime, ignoreTime, animateToday);
			view.reloadEvents();
			mViewSwitcher.showNext();
			view.requestFocus();
			view.updateTitle();
			view.restartCurrentTimeUpdates();
		}
	}

	/**
	 * Returns -1 when no switcher or current view exists yet.
	 */
	public long getSelectedTimeInMillis() {
		long time = -1;
		if (mViewSwitcher != null) {
			DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
			if (view != null) {
				time = view.getSelectedTimeInMillis();
			}
		}
		return time;
	}

	/**
	 * Works only while the fragment is attached, because it needs getActivity(); normalize(true)
	 * recomputes the date fields in the new zone.
	 */
	private final Runnable mTZUpdater = new Runnable() {
		@Override
		public void run() {
			if (isAdded()) {
				String tz = Utils.getTimeZone(getActivity(), mTZUpdater);
				mSelectedDay.timezone = tz;
				mSelectedDay.normalize(true);
			}
		}
	};

	@Override
	public void eventsChanged() {
		if (mViewSwitcher != null) {
			DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
			view.clearCachedEvents();
			view.reloadEvents();

			view = (DayView2) mViewSwitcher.getNextView();
			view.clearCachedEvents();
		}
	}

	Event getSelectedEvent() {
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		return view.getSelectedEvent();
	}

	boolean isEventSelected() {
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		return view.isEventSelected();
	}

	Event getNewEvent() {
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		return view.getNewEvent();
	}

	public DayView2 getNextView() {
		return (DayView2) mViewSwitcher.getNextView();
	}

	/**
	 * Dispatches on the clicked view's id for the back button, the new-event button, the header
	 * arrow and the today image.
	 */
	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.clocking_head_arrow_wrapper:
				if (mRooms == null || mRooms.size() == 0) {
					return;
				}
				rotateImg();
				showPopWindow();
				break;

			case R.id.head_imgbtn_left:
				getActivity().finish();
				break;
			case R.id.new_event:
				intent = new Intent(getActivity(), CreateRoomActivity.class);
				intent.putExtra("room_name", ((MeetingRoomDetailActivity2) getActivity()).meeting_name);
				// The activity's room id must be a decimal integer string, or parseInt throws.
				intent.putExtra("room_id",
						Integer.parseInt(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id));
				startActivity(intent);
				break;
			case R.id.img_today:
				// Returns to the moment captured in onCreate, then refreshes the date label, the
				// week strip and the data, just as a week-cell tap does.
				mSelectedDay.set(mToday.toMillis(true));
				mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));
				initWeekView();
				ProgressDialogUtils.showProgress("加载中...", false, getActivity());
				loadData();
				break;
			}
		}
	}

	/**
	 * Each row shows a room name read from mRooms at that position.
	 */
	private BaseAdapter popupListAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_item_members_layout, null);
			TextView textView = (TextView) view
					.findViewById(R.id.popup_item_title);
			textView.setText(mRooms.get(position).getRoom_name());
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mRooms.get(position);
		}

		@Override
		public int getCount() {
			return mRooms.size();
		}
	};

	/**
	 * Switches the room shown in the header and stored on the activity, closes the popup and sends
	 * event 999; it does not call loadData itself.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			mHeadTitle.setText(mRooms.get(position).getRoom_name());
			((MeetingRoomDetailActivity2) getActivity()).meeting_room_id = String.valueOf(mRooms
					.get(position).getMeeting_room_id());
			((MeetingRoomDetailActivity2) getActivity()).meeting_name = mRooms.get(
					position).getRoom_name();
			CalendarController.getInstance(getActivity()).sendEvent(this, 999,
					null, null, 0, 0);
		}
	};

	@Override
	public long getSupportedEventTypes() {
		// 160 is 32 plus 128, the two event types that handleEvent acts on.
		return 160L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo msg) {
		// Bit 1 of extraLong means ignoreTime and bit 8 means animateToday.
		if (msg.eventType == 32L) {
			// Move the hidden view to that time
			goTo(msg.selectedTime,
					(msg.extraLong & 1L) != 0,
					(msg.extraLong & 8L) != 0);

		} else if (msg.eventType == 128L) {
			eventsChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 获取时间
	 */
	private void setScollHeight() {
		// Keeps only meetings whose room id matches the activity's current room. The first match
		// in list order supplies the start hour copied into mSelectedDay, so the goToZJ call that
		// follows scrolls to that meeting.
		Collection<MeetingDetail> details = Collections2.filter(
				((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails, new Predicate<MeetingDetail>() {

					@Override
					public boolean apply(MeetingDetail detail) {
						return detail.meeting_room_id == Integer
								.valueOf(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id);
					}
				});
		if (details == null || details.size() == 0) {
			return;
		}
		MeetingDetail detail = (MeetingDetail) details.toArray()[0];
		Time time = new Time();
		time.set(detail.start_time * 1000L);
		mSelectedDay.hour = time.hour;
	};

}

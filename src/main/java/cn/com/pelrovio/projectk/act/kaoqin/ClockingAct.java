/*
 * Hosts the attendance screens in one activity with a sliding side menu: each menu row, matched by
 * its label text, swaps a lazily created fragment into the sliding_content area. Before the swap,
 * the matching show method reconfigures the shared ClockingHeadView title, arrow, right button and
 * member-list listener for that screen. The launching intent's subId picks the first screen.
 * onNewIntent reopens the record screen, optionally with a date that the record or plan calendar
 * moves to once. State shared with the fragments lives in public fields: the picked member id, two
 * calendar helpers, a single-thread executor, an AQuery instance and the image chooser that
 * check-in uses, whose results come back through onActivityResult.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.clender.CalendarUtil;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.example.androidwidgetlibrary.slidingmenu2.SlidingMenu;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClockingAct extends BaseFragActivity {
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	/**
	 * Copied into mAppId at the start of onCreate, and passed with the menu rows to the
	 * notification counter in onResume.
	 */
	public static final int APP_ID = 23;
	public static final int SUB_ID_ONE = 75;// 请假记录
	public static final int SUB_ID_TWO = 76;// 加班申请
	public static final int SUB_ID_THREE = 77;// 考勤记录
	public static final int SUB_ID_FOUR = 78;
	public static final int SUB_ID_FIVE = 80;// 待我批复
	public static final int SUB_ID_SIX = 79;// 外勤申请
	public static final int SUB_ID_SEVEN = 92;// 排班管理

	/**
	 * Each fragment field stays null until its show method first runs, and is then reused, so a
	 * screen keeps its instance when the user switches away and back.
	 */
	private Fragment mWorkRecordFragment, mOverviewFragment;
	private Fragment mExtraWorkFragment;

	private ImageButton mBtnShowMenu;
	public SlidingMenu menu;
	private Fragment mCheckInFragment, mCheckInOutwork, mTodayOutWorkListFragment;
	/**
	 * Shared header for all screens; each show method reconfigures it before swapping its fragment
	 * in.
	 */
	public ClockingHeadView mClockingHeadView;
	private Fragment mWorkPlanFragment, mWaitMeApprovalListFragment,
			mHaveBeenApprovalListFragment, mLeaveRecordFragment,
			mOutworkApplyFragment, mCheckRecordFragment;

	private ListView menuListView;
	private Effect_shade_ImageView userimage;

	public AQuery mAQuery;

	/**
	 * Single-thread executor: queued work runs one task at a time, in submission order. It is
	 * public, so code holding this activity can queue on it.
	 */
	public ExecutorService mExecutorService;
	/**
	 * Member picked in the header's member list. It starts at 0 and is only changed by those list
	 * listeners. The apply buttons open the apply screen only while it is 0, and it is read at
	 * click time.
	 */
	public int mCurrentMemberId;
	/**
	 * Separate calendar helpers for the record and plan screens, so each keeps its own position
	 * and a pending date is moved on the right one.
	 */
	public CalendarUtil mRecordCalendarUtil, mPlanCalendarUtil;
	/**
	 * Date waiting to be shown, set by onNewIntent. showRecord or showWorkPlan moves the calendar
	 * to it and then clears it, so the jump happens once. It stays set while the target calendar
	 * fragment does not exist yet.
	 */
	public DateTime mCheckDate;
	/**
	 * Created by takePicture1 or reinitializeImageChooser, and used in onTakePictureResult to
	 * finish the photo result.
	 */
	public ImageChooserManager mImageChooserManager;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debug("ClockingAct onCreate");
		// Set before super.onCreate, so the id is already in place while the base class runs its
		// own setup.
		mAppId = ClockingAct.APP_ID;
		ActivityManager.getInstant().finishActivity(ClockingAct.class); // 关闭所有该Activity
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kaoqin_content_replace);

		mExecutorService = Executors.newSingleThreadExecutor();
		mAQuery = new AQuery(this);

		mRecordCalendarUtil = new CalendarUtil();
		mPlanCalendarUtil = new CalendarUtil();

		// initView must run before initListener and before the subId switch below. It finds the
		// menu button and the menu list, and creates menuAdapter; calling them in another order
		// would hit null fields.
		initView();
		initListener();

		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// The avatar is only taken from the AQuery cache. When it is not cached, the image keeps
		// its layout default; the click handler is set either way.
		Bitmap preset = mAQuery.getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(ClockingAct.this,
						PersonInfoAct.class);
				personintent.putExtra("isME", true);
				// Request code 0 has no case in onActivityResult below, so the result from this
				// screen only reaches super.
				startActivityForResult(personintent, 0);
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// A missing subId reads as 0 and falls to the default record screen. So does any value
			// without a case, SUB_ID_THREE included.
			int subId = bundle.getInt("subId", 0);
			switch (subId) {
			// 61 and SUB_ID_SEVEN both open the plan screen. The index given to setSelectedItem in
			// each case is the row to highlight, counted in the order getMenuBeans adds rows.
			case 61:
			case SUB_ID_SEVEN:
				showWorkPlan();
				menuAdapter.setSelectedItem(10);
				break;
			case SUB_ID_ONE:
				showLeaveRecord();
				menuAdapter.setSelectedItem(3);
				break;
			case SUB_ID_TWO:
				showExtraWork();
				menuAdapter.setSelectedItem(2);
				break;
			case SUB_ID_FIVE:
				showApprovedList();
				menuAdapter.setSelectedItem(4);
				break;
			case SUB_ID_SIX:
				showOutworkApply();
				menuAdapter.setSelectedItem(9);
				break;
			default:
				// Only the fragment is swapped here; the header keeps the state initView gave it.
				changeFragment(R.id.sliding_content, mWorkRecordFragment);
				break;
			}
		} else {
			changeFragment(R.id.sliding_content, mWorkRecordFragment);
		}
	}

	private void initListener() {
		mBtnShowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlidmenuMenu();
			}
		});

		// Dispatch compares the tapped row's label with each string resource instead of using the
		// position, so the shift caused by the conditional plan row does not change which screen
		// opens. A label matching none of the strings only moves the highlight.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuAdapter.setSelectedItem(position);
				SlideMenuBean bean = (SlideMenuBean) parent.getAdapter()
						.getItem(position);
				if (getString(R.string.clocking_overview).equals(
						bean.getContent())) {// 考勤概况
					showOverview();
				} else if (getString(R.string.clocking_clocking_recode).equals(
						bean.getContent())) {// 考勤记录
					showRecord();
				} else if (getString(R.string.clocking_leave_recode).equals(
						bean.getContent())) {// 请假记录
					showLeaveRecord();
				} else if (getString(R.string.clocking_extrawork_recode)
						.equals(bean.getContent())) {// 加班记录
					showExtraWork();
				} else if (getString(R.string.clocking_wait_approved).equals(
						bean.getContent())) {// 待我批复
					showApprovedList();
				} else if (getString(R.string.clocking_have_been_approved)
						.equals(bean.getContent())) {// 我已批复
					showHaveBeenApprrovedList();
				} else if (getString(R.string.clocking_today_out_work).equals(
						bean.getContent())) {// 今日外勤表
					showToday();
				} else if (getString(R.string.clocking_check_in).equals(
						bean.getContent())) {// 考勤签到
					showCheckIn();
				} else if (getString(R.string.clocking_check_in_outwork)
						.equals(bean.getContent())) {// 考勤签到-外勤
					showCheckInOutwork();
				} else if (getString(R.string.clocking_outwork_apply).equals(
						bean.getContent())) {// 外勤申请
					showOutworkApply();
				} else if (getString(R.string.clocking_work_plan).equals(
						bean.getContent())) {// 排班管理
					showWorkPlan();
				} else if (getString(R.string.clocking_check_record).equals(bean.getContent())) {
					showCheckRecord();
				}
			}

		});
	}

	/**
	 * Shows the plan screen with the member name as title and no arrow or right button. The
	 * pending date is applied after changeFragment; when the plan calendar fragment does not exist
	 * yet, the date is kept for a later call.
	 */
	protected void showWorkPlan() {
		if (mWorkPlanFragment == null)
			mWorkPlanFragment = new WorkPlanFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();

		changeFragment(R.id.sliding_content, mWorkPlanFragment);
		showSlidmenuContent(true);
		if (mCheckDate != null
				&& mPlanCalendarUtil.caldroidFragment != null) {
			mPlanCalendarUtil.moveToDateTime(mCheckDate);
			mCheckDate = null;
		}
	}

	/**
	 * Fixed title taken from the string resource, false passed to setInitVisible, and no right
	 * button or arrow; no member-list listener is installed here.
	 */
	private void showCheckRecord() {
		if (mCheckRecordFragment == null)
			mCheckRecordFragment = new CheckRecordFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_check_record));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();

		changeFragment(R.id.sliding_content, mCheckRecordFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Shows the overview with the member-name title and the arrow, and installs a member-list
	 * listener that reloads the overview for the picked person.
	 */
	private void showOverview() {
		if (mOverviewFragment == null)
			mOverviewFragment = new OverviewFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.showArrow();
		// The listener is replaced each time a screen installs one, so a pick in the member list
		// reloads only the fragment of the screen that set it last.
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
						Person person = (Person) adapter.getItem(position);
						// The id goes into the shared field, so the apply buttons on other screens
						// also see the chosen member. The fragment's year and data lists are
						// cleared before loadData, so the previous member's entries are gone
						// before the new load starts.
						mCurrentMemberId = person.getMember_id();
						((OverviewFragment) mOverviewFragment).mYears.clear();
						((OverviewFragment) mOverviewFragment).mOverviews
								.clear();
						((OverviewFragment) mOverviewFragment)
								.loadData(mCurrentMemberId);
						((OverviewFragment) mOverviewFragment).setProgress();
					}
				});

		changeFragment(R.id.sliding_content, mOverviewFragment);
		showSlidmenuContent(true);
	}

	private void initView() {
		mBtnShowMenu = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mClockingHeadView = (ClockingHeadView) findViewById(R.id.clocking_headview);

		menu = initSlidMenu();
		menu.addIgnoredView(findViewById(R.id.sliding_content));
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		initMenuList(menuListView);

		// Created here because the record fragment is the default screen that onCreate falls back
		// to and that onNewIntent always shows.
		if (mWorkRecordFragment == null) {
			mWorkRecordFragment = new WorkRecordFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
	}

	private void initMenuList(ListView menuListView) {
		// The adapter is kept in the inherited menuAdapter field, which onCreate, the item
		// listener, onResume and onNewIntent use.
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * Fixed-title screen for items waiting for approval. It shares the header setup of the other
	 * list screens without a member picker.
	 */
	private void showApprovedList() {
		if (mWaitMeApprovalListFragment == null)
			mWaitMeApprovalListFragment = new WaitMeApprovalListFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_wait_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWaitMeApprovalListFragment);
		showSlidmenuContent(true);
	}

	private void showHaveBeenApprrovedList() {
		if (mHaveBeenApprovalListFragment == null)
			mHaveBeenApprovalListFragment = new HaveBeenApprovalListFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_have_been_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mHaveBeenApprovalListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Shows the overtime list with a write icon on the right button, the member-name title and the
	 * arrow. Its member-list listener follows the same clear-then-load steps as the overview.
	 */
	private void showExtraWork() {
		if (mExtraWorkFragment == null)
			mExtraWorkFragment = new ExtraWorkFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 means no member has been picked from the header list. ExtraWorkApply is
				// started here without a flag, while the leave and outwork screens pass flag 1 and
				// flag 5.
				if (mCurrentMemberId == 0) {
					startActivity(new Intent(ClockingAct.this,
							ExtraWorkApply.class));
				} else {
					Toast.makeText(
							ClockingAct.this,
							R.string.toast_apply_prompt_1,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
						Person person = (Person) adapter.getItem(position);
						mCurrentMemberId = person.getMember_id();
						((ExtraWorkFragment) mExtraWorkFragment).mYears.clear();
						((ExtraWorkFragment) mExtraWorkFragment).mApplies
								.clear();
						((ExtraWorkFragment) mExtraWorkFragment)
								.loadData(mCurrentMemberId);
						((ExtraWorkFragment) mExtraWorkFragment).setProgress();
					}
				});

		changeFragment(R.id.sliding_content, mExtraWorkFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Same layout as the overtime screen, but the apply button starts ExtraWorkApply with flag 1
	 * and the member listener reloads the leave fragment.
	 */
	private void showLeaveRecord() {
		if (mLeaveRecordFragment == null)
			mLeaveRecordFragment = new LeaveFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this,
							ExtraWorkApply.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else {
					Toast.makeText(
							ClockingAct.this,
							R.string.toast_apply_prompt_2,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
						Person person = (Person) adapter.getItem(position);
						mCurrentMemberId = person.getMember_id();
						((LeaveFragment) mLeaveRecordFragment).mYears.clear();
						((LeaveFragment) mLeaveRecordFragment).mApplies
								.clear();
						((LeaveFragment) mLeaveRecordFragment)
								.loadData(mCurrentMemberId);
						((LeaveFragment) mLeaveRecordFragment).setProgress();
					}
				});

		changeFragment(R.id.sliding_content, mLeaveRecordFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Same layout again; the apply button passes flag 5 and shows its own prompt when a member
	 * other than 0 is picked.
	 */
	private void showOutworkApply() {
		if (mOutworkApplyFragment == null)
			mOutworkApplyFragment = new OutworkApplyFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this,
							ExtraWorkApply.class);
					intent.putExtra("flag", 5);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this,
							R.string.toast_apply_prompt_3,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
						Person person = (Person) adapter.getItem(position);
						mCurrentMemberId = person.getMember_id();
						((OutworkApplyFragment) mOutworkApplyFragment).mYears
								.clear();
						((OutworkApplyFragment) mOutworkApplyFragment).mApplies
								.clear();
						((OutworkApplyFragment) mOutworkApplyFragment)
								.loadData(mCurrentMemberId);
						((OutworkApplyFragment) mOutworkApplyFragment)
								.setProgress();
					}
				});

		changeFragment(R.id.sliding_content, mOutworkApplyFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Same pending-date handling as showWorkPlan, but on the record calendar; onNewIntent sets
	 * mCheckDate right before calling this.
	 */
	private void showRecord() {
		if (mWorkRecordFragment == null) {
			mWorkRecordFragment = new WorkRecordFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWorkRecordFragment);
		showSlidmenuContent(true);
		if (mCheckDate != null
				&& mRecordCalendarUtil.caldroidFragment != null) {
			mRecordCalendarUtil.moveToDateTime(mCheckDate);
			mCheckDate = null;
		}
	}

	/**
	 * Fixed-title screen for today's outwork list, with no right button or arrow.
	 */
	private void showToday() {
		if (mTodayOutWorkListFragment == null)
			mTodayOutWorkListFragment = new TodayOutWorkList();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_today_out_work));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mTodayOutWorkListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Turns the right button into a confirm button. Its click handler checks location, address,
	 * place choice, photo and network in that order, shows the prompt for the first check that
	 * fails, and calls submit only when all of them pass.
	 */
	private void showCheckIn() {
		if (mCheckInFragment == null)
			mCheckInFragment = new CheckInFragment2();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_check_in));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon
				.setImageResource(R.drawable.icon_btn_confrim_btn_selector);

		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 签到
				CheckInFragment2 cif = (CheckInFragment2) mCheckInFragment;
				// The checks read the fragment's fields at click time. The place check applies
				// only when the address offers a non-empty place list. A photo is required only
				// when getNeed_take_photo returns 1, and a file of length 0 counts as missing.
				if (cif.IS_LOCATION_SUCCESS == false) {
					Toast.makeText(
							ClockingAct.this,
							R.string.toast_check_prompt_5,
							Toast.LENGTH_LONG).show();
				} else if (cif.mAddress == null) {
					Toast.makeText(
							ClockingAct.this,
							R.string.toast_check_prompt_6,
							Toast.LENGTH_LONG).show();
				} else if (cif.mAddress.getPlace_list() != null
						&& cif.mAddress.getPlace_list().size() != 0
						&& cif.mPlace == null) {
					Toast.makeText(ClockingAct.this,
							R.string.toast_check_prompt_7,
							Toast.LENGTH_LONG).show();
				} else if (cif.mAddress.getNeed_take_photo() == 1
						&& (cif.mImageFile == null || cif.mImageFile.length() == 0)) {
					Toast.makeText(
							ClockingAct.this,
							R.string.toast_check_prompt_9,
							Toast.LENGTH_LONG).show();
				} else if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
					Toast.makeText(ClockingAct.this,
							R.string.toast_net_error, Toast.LENGTH_LONG).show();
				} else {
					cif.submit();
				}
			}
		});

		changeFragment(R.id.sliding_content, mCheckInFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Same confirm flow as check-in, on the outwork fragment, with only the location, photo and
	 * network checks, in that order.
	 */
	private void showCheckInOutwork() {
		if (mCheckInOutwork == null)
			mCheckInOutwork = new OutworkCheckInFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_check_in_outwork));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon
				.setImageResource(R.drawable.icon_btn_confrim_btn_selector);

		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 外勤签到
				OutworkCheckInFragment ocif = (OutworkCheckInFragment) mCheckInOutwork;
				if (ocif.IS_LOCATION_SUCCESS == false) {
					Toast.makeText(ClockingAct.this,
							R.string.toast_check_prompt_5, Toast.LENGTH_LONG).show();
				} else if (ocif.mAddress.getNeed_take_photo() == 1
						&& (ocif.mImageFile == null || ocif.mImageFile.length() == 0)) {
					Toast.makeText(ClockingAct.this,
							R.string.toast_check_prompt_9, Toast.LENGTH_LONG).show();
				} else if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
					Toast.makeText(ClockingAct.this,
							R.string.toast_net_error, Toast.LENGTH_LONG).show();
				} else {
					ocif.submit();
				}
			}
		});

		changeFragment(R.id.sliding_content, mCheckInOutwork);
		showSlidmenuContent(true);
	}

	/**
	 * Builds the side-menu rows, appends them to the inherited menuBeans list and returns that
	 * list. Record is added before overview, so it is the first row. The plan row is added only
	 * when IS_KAOQIN_DYNAMICALLY_MEMBER is 1; otherwise the check-record row takes its place.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean bean02 = new SlideMenuBean();
		bean02.setContent(getString(R.string.clocking_overview));
		bean02.setDrawable(getResources().getDrawable(R.drawable.clock_gaikuang));

		SlideMenuBean bean03 = new SlideMenuBean();
		bean03.setContent(getResources()
				.getString(R.string.clocking_clocking_recode));
		bean03.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
		// Only the record, overtime, leave and waiting-approval rows get a message app id, each
		// set to one of the sub ids declared above.
		bean03.setMessageAppID(String.valueOf(SUB_ID_THREE));

		SlideMenuBean bean04 = new SlideMenuBean();
		bean04.setContent(getResources()
				.getString(R.string.clocking_extrawork_recode));
		bean04.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		bean04.setMessageAppID(String.valueOf(SUB_ID_TWO));

		SlideMenuBean bean05 = new SlideMenuBean();
		bean05.setContent(getResources().getString(R.string.clocking_leave_recode));
		bean05.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		bean05.setMessageAppID(String.valueOf(SUB_ID_ONE));

		SlideMenuBean bean06 = new SlideMenuBean();
		bean06.setContent(getResources().getString(R.string.clocking_wait_approved));
		bean06.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
		bean06.setMessageAppID(String.valueOf(SUB_ID_FIVE));

		SlideMenuBean bean07 = new SlideMenuBean();
		bean07.setContent(getResources().getString(
				R.string.clocking_have_been_approved));
		bean07.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));

		SlideMenuBean bea08 = new SlideMenuBean();
		bea08.setContent(getResources().getString(R.string.clocking_today_out_work));
		bea08.setDrawable(getResources().getDrawable(R.drawable.clock_outwork));

		SlideMenuBean bea09 = new SlideMenuBean();
		bea09.setContent(getResources().getString(R.string.clocking_check_in));
		bea09.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));
		
		SlideMenuBean bea010 = new SlideMenuBean();
		bea010.setContent(getResources().getString(R.string.clocking_check_in_outwork));
		bea010.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));

		SlideMenuBean bea011 = new SlideMenuBean();
		bea011.setContent(getResources().getString(R.string.clocking_outwork_apply));
		bea011.setDrawable(getResources().getDrawable(R.drawable.icon_faqiliucheng));
		
		SlideMenuBean bea012 = new SlideMenuBean();
		bea012.setContent(getString(R.string.clocking_work_plan));
		bea012.setDrawable(getResources().getDrawable(R.drawable.icon_paiban));

		SlideMenuBean bea013 = new SlideMenuBean();
		bea013.setContent(getString(R.string.clocking_check_record));
		bea013.setDrawable(getResources().getDrawable(R.drawable.icon_paiban));
		
		menuBeans.add(bean03);
		menuBeans.add(bean02);
		menuBeans.add(bean04);
		menuBeans.add(bean05);
		menuBeans.add(bean06);
		menuBeans.add(bean07);
		menuBeans.add(bea08);
		menuBeans.add(bea09);
		menuBeans.add(bea010);
		menuBeans.add(bea011);
		if (GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER == 1){
			menuBeans.add(bea012);
		}
		menuBeans.add(bea013);

		return menuBeans;
	}

	@Override
	protected void onResume() {
		debug("ClocingAct onResume");
		// Counts are refreshed on every resume, and notifyDataSetChanged makes the menu list
		// redraw with them.
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		menuAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		debug("ClockingAct onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		debug("ClockingAct onNewIntent");
		// setIntent replaces the stored intent, so getIntent here and later returns the new one
		// instead of the intent that created the activity.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			int subId = bundle.getInt("subId", 0);
			// Only SUB_ID_THREE carries a date. An empty or missing date leaves mCheckDate as it
			// was. Whatever the subId, the record screen is shown next.
			if (subId == SUB_ID_THREE) {
				String date = bundle.getString("date",null);
				if (date != null && !date.equals("")){
					mCheckDate = new DateTime(date);
				}
			}
		}
		showRecord();
		menuAdapter.setSelectedItem(1);
	}
	
	/**
	 * Opens the image chooser with request code 294 and the ProjectK/check_in folder, and sends
	 * the result to the check-in fragment. Exceptions from choose are only printed, so a failure
	 * leaves the screen unchanged with no message.
	 */
	public void takePicture1(){
		mImageChooserManager = new ImageChooserManager(this, 294, 
				"ProjectK/check_in", true);
		mImageChooserManager.setImageChooserListener((CheckInFragment2)mCheckInFragment);
		try {
			mImageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new manager when this instance has none, then lets it handle the returned data
	 * under the given request code.
	 */
	public void onTakePictureResult(int requestCode, Intent data) {
		 if (mImageChooserManager == null) {
             reinitializeImageChooser();
         }
		 mImageChooserManager.submit(requestCode, data);
	}
	
	/**
	 * Recreates the manager with the same request code, folder and listener as takePicture1, then
	 * calls reinitialize with that folder.
	 */
	private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(this,
        		294, "ProjectK/check_in", true);
        mImageChooserManager.setImageChooserListener((CheckInFragment2)mCheckInFragment);
        mImageChooserManager.reinitialize("ProjectK/check_in");
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The outer switch is on the result code. Only RESULT_OK looks at the request code, and
		// there 291 and 294 are both passed on as 294. A result code of 999 goes to the check-in
		// fragment whatever the request code was.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 291:
			case 294:
				onTakePictureResult(294, data);
				break;
			}
			break;
		case 999:
			((CheckInFragment2)mCheckInFragment).onFragmentResult(data);
			break;
		}
	}
}

/*
 * Hosts the attendance screens in a sliding-menu activity. A side list of ten entries picks which
 * content fragment fills R.id.sliding_content, and a shared ClockingHeadView header is
 * reconfigured for each one. Every show method creates its fragment on first use and caches it,
 * sets the header title, arrow and right button, rebinds the header's member-list listener so that
 * picking another member reloads that fragment, then swaps the fragment in. The launching intent's
 * subId extra picks the first screen in onCreate, while onNewIntent goes to the work record with
 * an optional date that showRecord uses once. Photo capture for the two check-in fragments runs
 * through ImageChooserManager with request code 294 and comes back through onActivityResult.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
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
    private static final String TAG = "zj";

    /**
     * Assigned to mAppId in onCreate and passed with menuBeans to the notification counter in
     * onResume. The SUB_ID values below are the subId extras that onCreate switches on, and four
     * of them are also stored on menu entries as messageAppID strings.
     */
    public static final int APP_ID_CLOCKING = 3;
    /**
     * 请假
     */
    public static final int SUB_ID_ONE = 10;
    /**
     * 加班申请
     */
    public static final int SUB_ID_TWO = 11;
    /**
     * 工作记录
     */
    public static final int SUB_ID_THREE = 12;
    /**
     * Has no case in onCreate's switch, so an intent that carries it falls to the default branch
     * and attaches no fragment there.
     */
    public static final int SUB_ID_FOUR = 13;
    /**
     * 等我审批
     */
    public static final int SUB_ID_FIVE = 14;


    private ImageButton mBtnShowMenu;
    /**
     * Each content fragment field starts null and is created by its show method on first use, then
     * reused. A fragment keeps its loaded lists when the user leaves it and later returns.
     */
    private Fragment mHaveBeenApprovalListFragment;
    private Fragment mWaitMeApprovalListFragment;
    private Fragment mWorkRecordFragment;
    private Fragment mLeaveRecordFragment;
    private Fragment mExtraWorkFragment;
    private Fragment mOutworkApplyFragment;
    private Fragment mOverviewFragment;
    private Fragment mTodayOutWorkListFragment;
    private Fragment mCheckInFragment;
    private Fragment mCheckInOutwork;
    private ListView menuListView;
    public SlidingMenu menu;
    public AQuery mAQuery;
    /**
     * Pending date taken from a "date" extra. showRecord moves the calendar to it and then clears
     * it, but leaves it set while CalendarUtil has no caldroid fragment yet.
     */
    public DateTime mCheckDate;
    public CalendarUtil mCalendarUtil;
    public ClockingHeadView mClockingHeadView;
    /**
     * Member most recently chosen in the header's member list. It stays 0 until a member is
     * picked, and the three apply buttons open their form only while it is 0.
     */
    public int mCurrentMemberId;
    /**
     * A single worker thread, so tasks submitted to it run one at a time, in the order they were
     * submitted.
     */
    public ExecutorService mExecutorService;
    /**
     * The chooser most recently built by takePicture1, takePicture2 or reinitializeImageChooser.
     * onTakePictureResult passes the returned data to it.
     */
    public ImageChooserManager mImageChooserManager;

    private Effect_shade_ImageView userimage;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        debug("ClockingAct onCreate");
        // Assigned before super.onCreate runs, so the value is already in place during the base
        // class setup and later in onResume.
        mAppId = APP_ID_CLOCKING;
        ActivityManager.getInstant().finishActivity(ClockingAct.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clocking_content_replace);
        mExecutorService = Executors.newSingleThreadExecutor();
        mAQuery = new AQuery(this);
        mCalendarUtil = new CalendarUtil();
        // initView has to run before initListener, because initListener attaches listeners to
        // mBtnShowMenu and menuListView, and initView is what looks those views up.
        initView();
        initListener();

        userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
        // Uses the avatar only if it is already cached. Without it, the picture is skipped; the
        // tap-to-open-profile listener is set either way.
        Bitmap preset = mAQuery.getCachedImage(GlobalVar.UserInfo.avatar);
        if (preset != null) {
            userimage.setImageBitmap(preset);
        }
        userimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent personintent = new Intent(ClockingAct.this, PersonInfoAct.class);
                personintent.putExtra("isME", true);
                // Request code 0 matches neither picture code in onActivityResult, so an OK result
                // from the profile screen is not acted on there.
                startActivityForResult(personintent, 0);
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing subId reads as 0. Like SUB_ID_FOUR or any other unlisted value, it hits
            // the default branch, so an intent that has extras but no known subId attaches no
            // content fragment.
            int subId = bundle.getInt("subId", 0);
            switch (subId) {
                case SUB_ID_ONE:
                    showLeaveRecord();
                    // Position 3 in getMenuBeans' order is the leave entry, and position 2 is
                    // extra work.
                    menuAdapter.setSelectedItem(3);
                    break;
                case SUB_ID_TWO:
                    showExtraWork();
                    menuAdapter.setSelectedItem(2);
                    break;
                case SUB_ID_THREE:
                    // The date is parsed before showRecord runs so that showRecord can move the
                    // calendar to it. An absent or empty string leaves mCheckDate unchanged.
                    String date = bundle.getString("date", null);
                    if (date != null && !date.equals(""))
                        mCheckDate = new DateTime(date);
                    showRecord();
                    menuAdapter.setSelectedItem(1);
                    break;
                case SUB_ID_FIVE:
                    showApprovedList();
                    menuAdapter.setSelectedItem(4);
                    break;
                // This value has no named constant. It opens the already-approved list, which is
                // position 5 in the menu.
                case 19:
                    showHaveBeenApprrovedList();
                    menuAdapter.setSelectedItem(5);
                    break;
                default:
                    break;
            }
        } else {
            // With no extras, the work record fragment is swapped in directly rather than through
            // showRecord. The header therefore keeps the setup and the member listener that
            // initView gave it.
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
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked selected before dispatch, even when its text matches no
                // branch below.
                menuAdapter.setSelectedItem(position);
                SlideMenuBean mb = (SlideMenuBean) parent.getAdapter().getItem(position);
                // Dispatch compares the tapped entry's display text with the same string resources
                // that getMenuBeans used to label the entries. An entry's label and its branch
                // must keep using one resource, or the tap does nothing more than highlight the
                // row.
                if (getString(R.string.clocking_overview).equals(mb.getContent())) {
                    showOverview();
                } else if (getString(R.string.clocking_clocking_recode).equals(mb.getContent())) {
                    showRecord();
                } else if (getString(R.string.clocking_leave_recode).equals(mb.getContent())) {
                    showLeaveRecord();
                } else if (getString(R.string.clocking_extrawork_recode).equals(mb.getContent())) {
                    showExtraWork();
                } else if (getString(R.string.clocking_wait_approved).equals(mb.getContent())) {
                    showApprovedList();
                } else if (getString(R.string.clocking_have_been_approved).equals(mb.getContent())) {
                    showHaveBeenApprrovedList();
                } else if (getString(R.string.clocking_today_out_work).equals(mb.getContent())) {
                    showToday();
                } else if (getString(R.string.clocking_check_in).equals(mb.getContent())) {
                    showCheckIn();
                } else if (getString(R.string.clocking_check_in_outwork).equals(mb.getContent())) {
                    showCheckInOutwork();
                } else if (getString(R.string.clocking_outwork_apply).equals(mb.getContent())) {
                    showOutworkApply();
                }
            }
        });
    }

    private void showOverview() {
        if (mOverviewFragment == null) mOverviewFragment = new OverviewFragment();
        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.hideRightButton();
        mClockingHeadView.setInitVisible(true);
        mClockingHeadView.showArrow();
        // Replaces whatever member listener the previous screen set. Picking a member clears the
        // overview's year and entry lists before loading data for the new id, so the new member's
        // rows are not appended to the old ones; setProgress is then called.
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                mCurrentMemberId = person.getMember_id();

                ((OverviewFragment) mOverviewFragment).mYears.clear();
                ((OverviewFragment) mOverviewFragment).mOverviews.clear();
                ((OverviewFragment) mOverviewFragment).loadData(mCurrentMemberId);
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

        // Needs menuListView, which the line above has just looked up inside the sliding menu.
        initMenuList(menuListView);

        // Created here because onCreate's no-extras path swaps this fragment in without calling
        // showRecord.
        if (mWorkRecordFragment == null) mWorkRecordFragment = new WorkRecordFragment();

        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.hideRightButton();
        mClockingHeadView.showArrow();
        // Clears the fragment's record and point maps, its month map when that map is non-null,
        // and the calendar's background dates, refreshes the calendar, then reloads. loadData
        // takes no id here, so the chosen member is held only in the public mCurrentMemberId
        // field.
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {

            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                mCurrentMemberId = person.getMember_id();

                ((WorkRecordFragment) mWorkRecordFragment).mWorkRecordMap.clear();

                if (((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap != null) {
                    ((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap.clear();
                }


                ((WorkRecordFragment) mWorkRecordFragment).mPointMap.clear();
                // Requires mWorkRecordMap, mPointMap and mCalendarUtil.caldroidFragment to exist
                // by the time a member is picked, because none of them is null-checked.
                mCalendarUtil.clearBackgroundDates();
                mCalendarUtil.caldroidFragment.notifyDataChange();
                ((WorkRecordFragment) mWorkRecordFragment).loadData();
            }
        });
    }

    private void initMenuList(ListView listView) {
        // menuAdapter is an inherited field. onCreate's setSelectedItem calls and onResume's
        // notifyDataSetChanged both depend on this assignment, so it must come first.
        menuAdapter = new Menu_Adapter(this, getMenuBeans());
        listView.setAdapter(menuAdapter);
    }

    /**
     * Fixed-title screen: the header hides its arrow and right button and does not rebind the
     * member listener, so the listener left by the previous screen stays attached.
     */
    private void showApprovedList() {
        if (mWaitMeApprovalListFragment == null) mWaitMeApprovalListFragment = new WaitMeApprovalListFragment();
        mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_wait_approved));
        mClockingHeadView.setInitVisible(false);
        mClockingHeadView.hideRightButton();
        mClockingHeadView.hideArrow();
        changeFragment(R.id.sliding_content, mWaitMeApprovalListFragment);
        showSlidmenuContent(true);
    }

    /**
     * Same header setup as showApprovedList, but with the already-approved title and fragment.
     */
    private void showHaveBeenApprrovedList() {
        if (mHaveBeenApprovalListFragment == null) mHaveBeenApprovalListFragment = new HaveBeenApprovalListFragment();
        mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_have_been_approved));
        mClockingHeadView.setInitVisible(false);
        mClockingHeadView.hideRightButton();
        mClockingHeadView.hideArrow();
        changeFragment(R.id.sliding_content, mHaveBeenApprovalListFragment);
        showSlidmenuContent(true);
    }

    private void showExtraWork() {
        if (mExtraWorkFragment == null) mExtraWorkFragment = new ExtraWorkFragment();
        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.setInitVisible(true);
        mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
        mClockingHeadView.showRightButton();
        mClockingHeadView.showArrow();
        // The right icon's click listener is replaced every time this screen is shown. It opens
        // ExtraWorkApply without a flag, and only while mCurrentMemberId is 0; for any other
        // member it shows a toast instead.
        mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMemberId == 0) {
                    startActivity(new Intent(ClockingAct.this, ExtraWorkApply.class));
                } else {
                    Toast.makeText(ClockingAct.this, R.string.toast_apply_prompt_1, Toast.LENGTH_LONG).show();
                }
            }
        });
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                // The id is stored before the lists are cleared and reloaded, so the fragment
                // loads rows for this member only.
                mCurrentMemberId = person.getMember_id();

                ((ExtraWorkFragment) mExtraWorkFragment).mYears.clear();
                ((ExtraWorkFragment) mExtraWorkFragment).mApplies.clear();
                ((ExtraWorkFragment) mExtraWorkFragment).loadData(mCurrentMemberId);
                ((ExtraWorkFragment) mExtraWorkFragment).setProgress();
            }
        });
        changeFragment(R.id.sliding_content, mExtraWorkFragment);
        showSlidmenuContent(true);
    }

    private void showLeaveRecord() {
        if (mLeaveRecordFragment == null) mLeaveRecordFragment = new LeaveFragment();
        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.setInitVisible(true);
        mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
        mClockingHeadView.showRightButton();
        mClockingHeadView.showArrow();
        mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMemberId == 0) {
                    // Opens the same form as extra work but with flag 1. The outwork apply screen
                    // passes flag 5, and extra work passes no flag.
                    Intent intent = new Intent(ClockingAct.this, ExtraWorkApply.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(ClockingAct.this, R.string.toast_apply_prompt_2, Toast.LENGTH_LONG).show();
                }
            }
        });
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                mCurrentMemberId = person.getMember_id();

                ((LeaveFragment) mLeaveRecordFragment).mYears.clear();
                ((LeaveFragment) mLeaveRecordFragment).mApplies.clear();
                ((LeaveFragment) mLeaveRecordFragment).loadData(mCurrentMemberId);
                ((LeaveFragment) mLeaveRecordFragment).setProgress();
            }
        });
        changeFragment(R.id.sliding_content, mLeaveRecordFragment);
        showSlidmenuContent(true);
    }

    /**
     * Same pattern as showLeaveRecord. The apply button passes flag 5, and picking a member clears
     * and reloads the outwork apply fragment.
     */
    private void showOutworkApply() {
        if (mOutworkApplyFragment == null) mOutworkApplyFragment = new OutworkApplyFragment();
        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.setInitVisible(true);
        mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
        mClockingHeadView.showRightButton();
        mClockingHeadView.showArrow();
        mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMemberId == 0) {
                    Intent intent = new Intent(ClockingAct.this, ExtraWorkApply.class);
                    intent.putExtra("flag", 5);
                    startActivity(intent);
                } else {
                    Toast.makeText(ClockingAct.this, R.string.toast_apply_prompt_3, Toast.LENGTH_LONG).show();
                }
            }
        });
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                mCurrentMemberId = person.getMember_id();

                ((OutworkApplyFragment) mOutworkApplyFragment).mYears.clear();
                ((OutworkApplyFragment) mOutworkApplyFragment).mApplies.clear();
                ((OutworkApplyFragment) mOutworkApplyFragment).loadData(mCurrentMemberId);
                ((OutworkApplyFragment) mOutworkApplyFragment).setProgress();
            }
        });
        changeFragment(R.id.sliding_content, mOutworkApplyFragment);
        showSlidmenuContent(true);
    }

    private void showRecord() {
        if (mWorkRecordFragment == null) mWorkRecordFragment = new WorkRecordFragment();
        mClockingHeadView.setMemberNameToTitle();
        mClockingHeadView.hideRightButton();
        mClockingHeadView.showArrow();
        // The same member listener that initView sets, bound again here because other screens
        // replace it.
        mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {

            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockingHeadView.Adapter adapter = (ClockingHeadView.Adapter) parent.getAdapter();
                Person person = (Person) adapter.getItem(position);
                mCurrentMemberId = person.getMember_id();

                ((WorkRecordFragment) mWorkRecordFragment).mWorkRecordMap.clear();

                if (((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap != null) {
                    ((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap.clear();
                }

                ((WorkRecordFragment) mWorkRecordFragment).mPointMap.clear();
                mCalendarUtil.clearBackgroundDates();
                mCalendarUtil.caldroidFragment.notifyDataChange();
                ((WorkRecordFragment) mWorkRecordFragment).loadData();
            }
        });
        changeFragment(R.id.sliding_content, mWorkRecordFragment);
        showSlidmenuContent(true);
        // The calendar can only be moved once CalendarUtil holds its caldroid fragment. Until then
        // mCheckDate stays set, and a later showRecord applies it. Clearing it afterwards stops a
        // later return to this screen from jumping back to that date.
        if (mCheckDate != null && mCalendarUtil.caldroidFragment != null) {
            mCalendarUtil.moveToDateTime(mCheckDate);
            mCheckDate = null;
        }
    }

    /**
     * Fixed-title screen for today's outwork list, with the same header setup as the approval
     * lists.
     */
    private void showToday() {
        if (mTodayOutWorkListFragment == null) mTodayOutWorkListFragment = new TodayOutWorkList();
        mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_today_out_work));
        mClockingHeadView.setInitVisible(false);
        mClockingHeadView.hideRightButton();
        mClockingHeadView.hideArrow();
        changeFragment(R.id.sliding_content, mTodayOutWorkListFragment);
        showSlidmenuContent(true);
    }

    private void showCheckIn() {
        if (mCheckInFragment == null) mCheckInFragment = new CheckInFragment2();
        mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_check_in));
        mClockingHeadView.setInitVisible(false);
        mClockingHeadView.showRightButton();
        mClockingHeadView.hideArrow();
        mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
        // The checks run in order, and the first one that fails shows its toast and stops.
        // Location must have succeeded, an address must be known, and a place must be chosen when
        // the address lists any places. When need_take_photo is 1 a non-empty photo file must
        // exist, and the network must be connected. For example, with places listed and mPlace
        // null, the place toast is shown even if the photo is also missing.
        mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInFragment2 fragment = (CheckInFragment2) mCheckInFragment;
                if (!fragment.IS_LOCATION_SUCCESS) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_5, Toast.LENGTH_LONG).show();
                } else if (fragment.mAddress == null) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_6, Toast.LENGTH_LONG).show();
                } else if (fragment.mAddress.getPlace_list() != null && fragment.mAddress.getPlace_list().size() != 0 && fragment.mPlace == null) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_7, Toast.LENGTH_LONG).show();
                } else if (fragment.mAddress.getNeed_take_photo() == 1 && (fragment.mImageFile == null || fragment.mImageFile.length() == 0)) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_9, Toast.LENGTH_LONG).show();
                } else if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
                    Toast.makeText(ClockingAct.this, R.string.toast_net_error, Toast.LENGTH_LONG).show();
                } else {
                    fragment.submit();
                }
            }
        });
        changeFragment(R.id.sliding_content, mCheckInFragment);
        showSlidmenuContent(true);
    }

    private void showCheckInOutwork() {
        if (mCheckInOutwork == null) mCheckInOutwork = new OutworkCheckInFragment();
        mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_check_in_outwork));
        mClockingHeadView.setInitVisible(false);
        mClockingHeadView.showRightButton();
        mClockingHeadView.hideArrow();
        mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
        // A shorter version of the check-in checks: location first, then a non-empty photo when
        // getOutwork_need_take_photo() returns 1, then the network. The address and place checks
        // of showCheckIn are not made here.
        mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutworkCheckInFragment fragment = (OutworkCheckInFragment) mCheckInOutwork;
                if (!fragment.IS_LOCATION_SUCCESS) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_5, Toast.LENGTH_LONG).show();
                } else if (fragment.mAddress.getOutwork_need_take_photo() == 1 && (fragment.mImageFile == null || fragment.mImageFile.length() == 0)) {
                    Toast.makeText(ClockingAct.this, R.string.toast_check_prompt_9, Toast.LENGTH_LONG).show();
                } else if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
                    Toast.makeText(ClockingAct.this, R.string.toast_net_error, Toast.LENGTH_LONG).show();
                } else {
                    fragment.submit();
                }
            }
        });
        changeFragment(R.id.sliding_content, mCheckInOutwork);
        showSlidmenuContent(true);
    }

    /**
     * Builds ten entries and appends them to the inherited menuBeans list in display order, with
     * work record first and overview second. The setSelectedItem positions refer to this order.
     * The method appends rather than replaces, so each call adds ten more rows; initMenuList calls
     * it once.
     */
    public List<SlideMenuBean> getMenuBeans() {
        SlideMenuBean overview = new SlideMenuBean();
        overview.setContent(getString(R.string.clocking_overview));
        overview.setDrawable(getResources().getDrawable(R.drawable.clock_gaikuang));

        SlideMenuBean workRecord = new SlideMenuBean();
        workRecord.setContent(getResources().getString(R.string.clocking_clocking_recode));
        workRecord.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
        // Only the work record, extra work, leave and waiting-approval entries get a messageAppID,
        // set to their SUB_ID as a string; for work record that is "12".
        workRecord.setMessageAppID(SUB_ID_THREE + "");

        SlideMenuBean extraWork = new SlideMenuBean();
        extraWork.setContent(getResources().getString(R.string.clocking_extrawork_recode));
        extraWork.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
        extraWork.setMessageAppID(SUB_ID_TWO + "");

        SlideMenuBean leaveRecord = new SlideMenuBean();
        leaveRecord.setContent(getResources().getString(R.string.clocking_leave_recode));
        leaveRecord.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
        leaveRecord.setMessageAppID(SUB_ID_ONE + "");

        SlideMenuBean approvedList = new SlideMenuBean();
        approvedList.setContent(getResources().getString(R.string.clocking_wait_approved));
        approvedList.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
        approvedList.setMessageAppID(SUB_ID_FIVE + "");

        SlideMenuBean haveBeenApprovedList = new SlideMenuBean();
        haveBeenApprovedList.setContent(getResources().getString(R.string.clocking_have_been_approved));
        haveBeenApprovedList.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));

        SlideMenuBean todayOutWorkList = new SlideMenuBean();
        todayOutWorkList.setContent(getResources().getString(R.string.clocking_today_out_work));
        todayOutWorkList.setDrawable(getResources().getDrawable(R.drawable.clock_outwork));

        SlideMenuBean checkIn = new SlideMenuBean();
        checkIn.setContent(getResources().getString(R.string.clocking_check_in));
        checkIn.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));

        SlideMenuBean checkInOutwork = new SlideMenuBean();
        checkInOutwork.setContent(getResources().getString(R.string.clocking_check_in_outwork));
        checkInOutwork.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));

        SlideMenuBean outworkApply = new SlideMenuBean();
        outworkApply.setContent(getResources().getString(R.string.clocking_outwork_apply));
        outworkApply.setDrawable(getResources().getDrawable(R.drawable.icon_faqiliucheng));

        menuBeans.add(workRecord);
        menuBeans.add(overview);
        menuBeans.add(extraWork);
        menuBeans.add(leaveRecord);
        menuBeans.add(approvedList);
        menuBeans.add(haveBeenApprovedList);
        menuBeans.add(todayOutWorkList);
        menuBeans.add(checkIn);
        menuBeans.add(checkInOutwork);
        menuBeans.add(outworkApply);

        return menuBeans;
    }

    @Override
    protected void onResume() {
        debug("ClocingAct onResume");
        // On every resume, the counts for this app id are written into menuBeans, and the adapter
        // is then notified so the side menu redraws them.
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
        // Makes later getIntent calls return this new intent rather than the one that first
        // started the activity.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            int subId = bundle.getInt("subId", 0);
            if (subId == SUB_ID_THREE) {
                String date = bundle.getString("date", null);
                if (date != null && !date.equals(""))
                    mCheckDate = new DateTime(date);
            }

        }
        // The work record screen is shown whatever subId arrives. Only SUB_ID_THREE also reads the
        // date.
        showRecord();
        menuAdapter.setSelectedItem(1);
    }

    public void takePicture1() {
        // Every call builds a new chooser with request code 294, with the check-in fragment as its
        // listener, and replaces the previous chooser. The result therefore reaches the fragment
        // that started the latest capture. Exceptions from choose are only printed.
        mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
        mImageChooserManager.setImageChooserListener((CheckInFragment2) mCheckInFragment);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture2() {
        // Same as takePicture1, except that the picture is delivered to the outwork check-in
        // fragment.
        mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
        mImageChooserManager.setImageChooserListener((OutworkCheckInFragment) mCheckInOutwork);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTakePictureResult(int requestCode, Intent data) {
        // The chooser is null when this instance never created one, for instance after Android
        // recreated the activity while the camera was open. It is then rebuilt, bound to the
        // check-in fragment, before the returned data is submitted.
        if (mImageChooserManager == null) {
            reinitializeImageChooser();
        }
        mImageChooserManager.submit(requestCode, data);
    }

    private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
        mImageChooserManager.setImageChooserListener((CheckInFragment2) mCheckInFragment);
        // Given the same folder as the constructor, so the rebuilt chooser works with the same
        // check_in directory as the takePicture methods.
        mImageChooserManager.reinitialize("ProjectK/check_in");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode. RESULT_OK with request code 291 or 294 is forwarded as 294,
        // the chooser's code. Result code 999 goes to the check-in fragment whatever the request
        // code was, and any other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 291 || requestCode == 294) {
                    onTakePictureResult(294, data);
                }
                break;
            case 999:
                ((CheckInFragment2) mCheckInFragment).onFragmentResult(data);
                break;
            default:
                break;
        }
    }
}

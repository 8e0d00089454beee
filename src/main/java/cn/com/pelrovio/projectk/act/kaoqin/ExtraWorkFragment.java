/*
 * Shows clocking apply records (requested with type 2) month by month in a pager whose pages reuse
 * four list fragments and four list adapters, picked by position modulo four. Records are fetched
 * a whole year at a time into mApplies, and each requested year is noted in mYears. Each visible
 * adapter is given the slice of mApplies for the month it shows. Swiping or tapping an arrow moves
 * mCurrentDateTime by one month, refills the adapters around the new page and fetches the year if
 * it is not yet in mYears. A long press on a record whose active value is 0 offers to undo it with
 * a delete request; pull-to-refresh and the global refresh flag clear all cached years and reload
 * the current one.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班记录
 */
@SuppressLint("ValidFragment")
public class ExtraWorkFragment extends Fragment implements
        ExtraWorkListViewFragment.OnListviewRefreshListener {

    /** ViewPager显示的月数 */
    public static final int NUMBER_OF_PAGES = 4;

    /** 标题日期显示的日期格式 */
    public static final String DATETIME_FORMAT = "YYYY-M月";

    /** 是否输出调试日志 */
    private static final boolean DEBUG = true;

    /** 记录当前页 */
    private MyPageChangeListener myPageChangeListener;

    /** 已申请的打卡实体集合 */
    public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();

    /** FragmentPagerAdapter */
    private ExtraWorkViewPagerAdapter mViewPagerAdapter;

    /** debug */
    private static final String TAG = "zj";

    /** 是否正在请求网络数据 */
    private boolean isRequest = false;

    /** ExtraWorkListViewAdapter Adapter集合 */
    private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();

    /** 打卡活动 */
    private ClockingAct mClockingAct;

    /** 主布局 */
    private View mRootView;

    /** 查询年集合 */
    public HashSet<Integer> mYears = new HashSet<Integer>();

    /** InfinitePagerAdapter */
    private InfinitePagerAdapter mInfinitePagerAdapter;

    /** InfiniteViewPager */
    private InfiniteViewPager mViewPager;

    /** 时间左箭头 */
    private ImageView mLeftArrow;

    /** 时间右箭头 */
    private ImageView mRightArrow;

    /** 日期标题 */
    private TextView mDateTitle;

    /** AQuery */
    private AQuery mAQuery;

    /** 当前日期 */
    private DateTime mCurrentDateTime;

    /**
     * Reloads only when the global refresh flag has been set; both caches are cleared first so the
     * reply is not appended to old records, and the flag is reset so the next resume does not
     * fetch again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalVar.CLOCKING_EXTRA_WORK_REFRESH) {
            debug("ExtraWorkFragment loadData memberId ="
                    + mClockingAct.mCurrentMemberId);
            mYears.clear();
            mApplies.clear();
            loadData(mClockingAct.mCurrentMemberId);

            GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // resolved against the container.
        mRootView = inflater.inflate(R.layout.kaoqin_extrawork_layout, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("ExtraWorkFragment onViewCreated");
        // Order matters: initVariable supplies the activity and AQuery used by initView and
        // loadData, initView finds the pager, arrows and title that initData fills, and
        // initListener needs the pager adapter already set.
        initVariable();
        initView();

        initData();

        initListener();

        mClockingAct.menu.addIgnoredView(mAQuery.id(
                R.id.clocking_extrawork_viewPage).getView());
    }

    private void initListener() {
        myPageChangeListener = new MyPageChangeListener();
        // The listener's currentPage is what the arrows step from and what onPageSelected compares
        // against to tell a backward move from a forward one.
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only moves the pager one position, with animation; the month change itself
                // happens in onPageSelected.
                mViewPager.setCurrentItem(
                        myPageChangeListener.currentPage - 1, true);
            }
        });
        mRightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(
                        myPageChangeListener.currentPage + 1, true);
            }
        });

    }

    private void initData() {
        // Starts at today in the device time zone; only year and month are used, and
        // DATETIME_FORMAT renders the four-digit year, the unpadded month and the 月 suffix.
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
                Locale.getDefault()));

        initListView();

        // 首次访问服务器
        loadData(mClockingAct.mCurrentMemberId,
                mCurrentDateTime.getYear().intValue());
    }

    private void initListView() {
        // One adapter per pager page, all built on the shared mApplies list until setmClockings
        // gives each its own month slice.
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,
                    mApplies));
        }
        mViewPagerAdapter = new ExtraWorkViewPagerAdapter(
                getChildFragmentManager());

        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
                .getFragments();
        // Pairs adapter i with fragment i, so a page index from getCurrent addresses a matching
        // adapter and fragment; every fragment reports pull-to-refresh and long presses back to
        // this class.
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
            ExtraWorkListViewFragment fragment = fragments.get(i);
            fragment.setListAdapter(listViewAdapter);
            fragment.setOnRefreshListener(this);
            fragment.setOnItemLongClickListener(onItemLongClickListener);
        }

        // Pager positions such as the starting 1000 are folded back onto these four pages by
        // getCurrent, getNext and getPrevious.
        mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);

    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Uses the adapter of the page at mCurrentPosition, which is the month on screen.
            final ExtraWorkListViewAdapter currentAdapter = mListAdapters
                    .get(getCurrent(mCurrentPosition));
            // 由于ListView第一个不是数据项，所以减去1
            final ClockingApply apply = (ClockingApply) currentAdapter
                    .getItem(position - 1);
            // Only records with active equal to 0 get the undo dialog; for any other value nothing
            // happens, yet returning true still consumes the long press.
            int active = apply.getActive();
            if (active == 0) {
                ComfirmDialogUtil
                        .showDialogListener(
                                getActivity(),
                                getString(R.string.dialog_undo_extrawork),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface mDialogInterface,
                                            int mWhich) {
                                        // Sends the record's action_id; the list itself is not
                                        // changed here but only after the server answers in
                                        // deleteLeave.
                                        deleteLeave(apply.getAction_id());
                                    }
                                });
            }

            return true;
        }
    };

    /**
     * Pager position of the visible page, set first in onPageSelected; it starts at 1000 like
     * currentPage, and 1000 % 4 is 0, so page index 0 is current at start.
     */
    private int mCurrentPosition = 1000;

    /**
     * 删除申请
     * 
     * @param action_id
     */
    public void deleteLeave(final int action_id) {
        // The dialog is stopped at the top of the callback, whatever the status.
        ProgressBar_util.startProgressDialog(getActivity());

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("action_id", action_id);// 申请实体的Action_id
        mAQuery.ajax(HttpAddress.KAOQIN_DELETE_ACTION, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {
                        ProgressBar_util.stopProgressDialog();
                        debug("url = " + url);
                        debug("status = " + status.getCode());
                        debug("object = " + object);
                        try {
                            // Only HTTP 200 is parsed; any other status shows the generic
                            // connection error toast.
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    // If the body does not parse, a second try drops its first
                                    // character; should that fail too, the JSONException reaches
                                    // the outer handler and is only printed, with no message to
                                    // the user.
                                    jsonObject = new JSONObject(
                                            object.substring(1));
                                    e.printStackTrace();
                                }

                                // A code of "0" means success; any other code is handed to
                                // ShowServiceMessage for display.
                                if (jsonObject != null
                                        && "0".equals(jsonObject
                                                .getString("code"))) {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.undo_success),
                                            Toast.LENGTH_LONG).show();
                                    // 申请已经撤销
                                    ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter
                                            .getItem(getCurrent(mCurrentPosition));
                                    // Puts the visible page's list fragment into its refreshing
                                    // state; this class is that fragment's refresh listener (see
                                    // initListView), and onRefresh is where the caches are cleared
                                    // and reloaded.
                                    fragment.setOnRefreshing();
                                } else {
                                    ShowServiceMessage.Show(mClockingAct,
                                            jsonObject.getString("code"));
                                }
                            } else {
                                Toast.makeText(
                                        mClockingAct,
                                        mClockingAct.getResources()
                                                .getString(
                                                        R.string.toast_public_connecterror),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public void loadData(int memberId) {
        // Public entry that fetches the year of the month currently shown.
        loadData(memberId, mCurrentDateTime.getYear().intValue());
    }

    private void loadData(final int memberId, final int year) {
        // isRequest is set before setProgress so the visible page shows its spinner and hides both
        // the empty notice and the list.
        isRequest = true;
        setProgress();

        // Stores the member on the activity, where later reloads from onResume, onRefresh and page
        // changes read it back.
        mClockingAct.mCurrentMemberId = memberId;
        // The year is recorded before any reply, so onPageSelected will not request it again even
        // if this request fails, until onRefresh or onResume clears mYears.
        mYears.add(year);
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // A member id of 0 sends no member_id parameter at all.
        if (mClockingAct.mCurrentMemberId != 0) {
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }

        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", 2);
        params.put("action_time", year);// 查询的年
        params.put("source", "3");

        debug("ajax");
        mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {
                        // Cleared at the top of the callback so the setProgress call at its end
                        // sees the finished state; the wrapper progress view is hidden at the same
                        // time.
                        isRequest = false;
                        mAQuery.id(R.id.extra_work_progress_wrapper).getView()
                                .setVisibility(View.GONE);

                        debug("url = " + url);
                        debug("status = " + status.getCode());
                        debug("object = " + object);
                        try {
                            if (status.getCode() == 200) {// 正确返回
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    jsonObject = new JSONObject(
                                            object.substring(1));
                                    e.printStackTrace();
                                }
                                if (jsonObject != null
                                        && "0".equals(jsonObject
                                                .getString("code"))) {
                                    debug("code = 0");
                                    String jsonStr = jsonObject
                                            .getString("data");
                                    debug("jsonstr = " + jsonStr);
                                    // An empty data string adds nothing, but the page adapters are
                                    // refilled either way.
                                    if (jsonStr != null && !jsonStr.equals("")) {
                                        debug("jsonStr != null");
                                        ArrayList<ClockingApply> data = ClockingApply
                                                .json2List(jsonStr);
                                        if (data != null && data.size() != 0) {
                                            // 有数据返回
                                            debug("data.size = " + data.size());
                                            // Records are appended, not replaced, so mApplies
                                            // builds up every fetched year; callers clear it first
                                            // when a full reload is wanted.
                                            mApplies.addAll(data);
                                        }
                                    }
                                    /** 对所服务的月份进行设置 */
                                    setListViewAdapter();

                                    /** 通知listview刷新 */
                                    refreshView();
                                } else {
                                    ShowServiceMessage.Show(mClockingAct,
                                            jsonObject.getString("code"));
                                }
                            } else {
                                Toast.makeText(
                                        mClockingAct,
                                        mClockingAct.getResources()
                                                .getString(
                                                        R.string.toast_public_connecterror),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after each caught failure, ending pull-to-refresh
                        // on all four pages, not only the visible one.
                        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
                                .getFragments();
                        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
                            // 设置下拉刷新完成
                            ExtraWorkListViewFragment myRecordListViewFragment = fragments
                                    .get(i);
                            myRecordListViewFragment.setRefreshComplete();
                        }
                        // With isRequest now false, this picks between the empty notice and the
                        // list for the visible page.
                        setProgress();
                    }
                });
    }

    /**
     * 取出指定年月的申请记录
     * 
     * @param year
     * @param month
     * @return
     */
    public ArrayList<ClockingApply> getListViewData(int year, int month) {
        // Builds a new list by scanning all of mApplies; an empty mApplies gives an empty list
        // rather than null.
        ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();
        if (mApplies == null || mApplies.size() == 0)
            return clockings;
        for (ClockingApply apply : mApplies) {
            if (apply.getYear() == year && apply.getMonth() == month) {
                clockings.add(apply);
            }
        }
        return clockings;
    }

    /**
     * The pager is looked up on the activity, while the arrows and title come from this fragment's
     * own root view.
     */
    private void initView() {
        mViewPager = (InfiniteViewPager) mClockingAct
                .findViewById(R.id.clocking_extrawork_viewPage);
        mLeftArrow = (ImageView) mRootView
                .findViewById(R.id.clocking_extrawork_left_arrow);
        mRightArrow = (ImageView) mRootView
                .findViewById(R.id.clocking_extrawork_right_arrow);
        mDateTitle = (TextView) mRootView
                .findViewById(R.id.clocking_extrawork_date_title);
    }

    private void initVariable() {
        // The host activity is cast to ClockingAct; its member id, menu and shared AQuery are used
        // throughout.
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    /**
     * 为当前、下一个和上一个月份设置对应ListViewAdapter的数据
     */
    private void setListViewAdapter() {
        // Only three of the four adapters are refilled: for mCurrentPosition 1000 the current
        // index is 0, next is 1 and previous is 3, so index 2 keeps its earlier data.
        ExtraWorkListViewAdapter currentAdapter = mListAdapters
                .get(getCurrent(mCurrentPosition));
        ExtraWorkListViewAdapter nextAdapter = mListAdapters
                .get(getNext(mCurrentPosition));
        ExtraWorkListViewAdapter prevAdapter = mListAdapters
                .get(getPrevious(mCurrentPosition));
        // LastDay clamps a day that does not exist in the target month, so a 31st moved one month
        // into a 30-day month lands on the 30th instead of spilling into the month after.
        DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
                DateTime.DayOverflow.LastDay);
        DateTime prevDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
                DateTime.DayOverflow.LastDay);
        currentAdapter.setmClockings(getListViewData(
                mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
        nextAdapter.setmClockings(getListViewData(nextDateTime.getYear(),
                nextDateTime.getMonth()));
        prevAdapter.setmClockings(getListViewData(prevDateTime.getYear(),
                prevDateTime.getMonth()));
    }

    private void refreshView() {
        // 通知Listview刷新
        for (ExtraWorkListViewAdapter adapter : mListAdapters) {
            // All four adapters are notified, including any whose data was not changed.
            adapter.notifyDataSetChanged();
        }
    }

    public void setProgress() {
        debug("ExtraWorkFragment setProgress");
        int currentIndex = getCurrent(mCurrentPosition);
        ExtraWorkListViewAdapter adapter = mListAdapters.get(currentIndex);
        ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter
                .getItem(currentIndex);
        // Starts from the request state: a request in flight shows the spinner and hides the empty
        // notice and the list.
        if (isRequest) {
            fragment.showProgress();
            fragment.hideNoRecord();
            fragment.hideListview();
        } else {
            fragment.hideProgress();
        }
        // Three outcomes: requesting with no records leaves only the spinner; idle with no records
        // shows the empty notice; any records show the list even during a request, since this
        // branch undoes the spinner set above, e.g. isRequest true with three records ends with
        // the list visible.
        if (!isRequest && adapter.getmClockings().size() == 0) {
            // 不是正在请求并且没有数据
            fragment.hideProgress();
            fragment.showNoRecord();
            fragment.hideListview();
        } else if (adapter.getmClockings().size() != 0) {
            // 显示ListView
            fragment.hideProgress();
            fragment.hideNoRecord();
            fragment.showListview();
        }
    }

    /**
     * ViewPager当前页的位置
     * 
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /** 当前页 */
        public int currentPage = 1000;

        private ArrayList<ExtraWorkListViewAdapter> listAdapters;

        /**
         * mCurrentPosition is updated first because setProgress and loadData find the visible page
         * through it, while currentPage keeps the previous position until the end so
         * refreshAdapters can compare the two.
         */
        @Override
        public void onPageSelected(int position) {
            /** 重置当前索引位置 */
            mCurrentPosition = position;

            debug("ExtraWorkFragment onPageSelected");
            refreshAdapters(position);
            refreshView();

            debug("years ----> " + mYears.toString());
            // A month step into a year not yet requested fetches that year; otherwise the page
            // state is set from the records already held.
            if (!mYears.contains(mCurrentDateTime.getYear())) {
                loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime
                        .getYear().intValue());
            } else {
                setProgress();
            }

            // 更新mDateTitle的值
            mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
                    Locale.getDefault()));
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * 刷新并且取相应的月份
         * 
         * @param position
         */
        private void refreshAdapters(int position) {
            // Adapters are chosen from the new position before mCurrentDateTime moves.
            ExtraWorkListViewAdapter currentAdapter = mListAdapters
                    .get(getCurrent(position));
            ExtraWorkListViewAdapter nextAdapter = mListAdapters
                    .get(getNext(position));
            ExtraWorkListViewAdapter previousAdapter = mListAdapters
                    .get(getPrevious(position));
            // Same position as before, as on a first selection: adapter i gets the records for the
            // month i months after mCurrentDateTime, filtered by mCurrentDateTime's year.
            if (currentPage == position) {
                debug("currentPage == position");
                for (int i = 0; i < mListAdapters.size(); i++) {
                    ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
                    DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0,
                            0, DateTime.DayOverflow.LastDay);
                    ArrayList<ClockingApply> applies = getListViewData(
                            mCurrentDateTime.getYear(), dateTime.getMonth());
                    adapter.setmClockings(applies);
                }
            } else if (currentPage > position) {// swipe left
                debug("currentPage > position" + " swipe left " + " currentPage = "
                        + currentPage + " , position = " + position);

                /** 更新当前时间 */
                mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
                        DateTime.DayOverflow.LastDay);

                /** 更新月份,并且更新adapter */
                currentAdapter.setmClockings(getListViewData(
                        mCurrentDateTime.getYear(),
                        mCurrentDateTime.getMonth()));

                /** 更新月份,并且更新adapter */
                previousAdapter
                        .setmClockings(getListViewData(mCurrentDateTime
                                .minus(0, 1, 0, 0, 0, 0, 0,
                                        DateTime.DayOverflow.LastDay).getYear(),
                                mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
                                        DateTime.DayOverflow.LastDay)
                                        .getMonth()));

            } else if (currentPage < position) {// swipe right
                debug("currentPage < position" + " swipe right "
                        + "currentPage = " + currentPage + " , position = "
                        + position);

                /** 更新当前时间 */
                mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
                        DateTime.DayOverflow.LastDay);

                /** 更新月份,并且更新adapter */
                currentAdapter.setmClockings(getListViewData(
                        mCurrentDateTime.getYear(),
                        mCurrentDateTime.getMonth()));

                /** 更新月份,并且更新adapter */
                nextAdapter.setmClockings(getListViewData(mCurrentDateTime
                        .plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay)
                        .getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
                        DateTime.DayOverflow.LastDay).getMonth()));

            }
        }

        public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
            return listAdapters;
        }

        public void setListAdapters(
                ArrayList<ExtraWorkListViewAdapter> listAdapters) {
            this.listAdapters = listAdapters;
        }
    }

    private int getNext(int position) {
        // Position 1000 gives 1001 % 4 = 1.
        return (position + 1) % NUMBER_OF_PAGES;
    }

    private int getPrevious(int position) {
        // Adding NUMBER_OF_PAGES - 1 instead of subtracting 1 keeps the result non-negative:
        // position 0 gives (0 + 3) % 4 = 3.
        return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
    }

    public int getCurrent(int position) {
        // Index into mListAdapters and the pager adapter's fragments; position 1002 gives 2.
        return position % NUMBER_OF_PAGES;
    }

    /**
     * Logs at info level under TAG only while DEBUG is true.
     */
    void debug(String message) {
        if (DEBUG)
            Log.i(TAG, message);
    }

    @Override
    public void onRefresh() {
        // Drops every cached year, not just the current one, so other years are fetched again when
        // a page move reaches them.
        mYears.clear();
        mApplies.clear();
        loadData(mClockingAct.mCurrentMemberId);
    }
}

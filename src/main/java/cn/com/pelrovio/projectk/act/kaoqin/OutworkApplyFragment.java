/*
 * Shows a member's outwork applications month by month in a swipeable pager whose positions cycle
 * over four list pages, each with its own list adapter. Records are fetched from the server one
 * year at a time into a shared list, and the years already requested are remembered so that paging
 * into a new year triggers one more request. After each response or page change, the adapters for
 * the current, next and previous pages are refilled by filtering the shared list on year and
 * month. setProgress then switches the current page between its progress, empty and list views.
 * Pull-to-refresh, or a set global flag on resume, clears both caches and reloads the current
 * year.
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
 * Registered as the refresh listener of each of the four list fragments; see onRefresh.
 */
@SuppressLint("ValidFragment")
public class OutworkApplyFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener {

    /**
     * date4j pattern for the title: four-digit year, a hyphen, the month number without padding,
     * then the 月 character.
     */
    public static final String DATETIME_FORMAT = "YYYY-M月";

    private static final String TAG = "zj";
    private static final boolean DEBUG = true;
    /**
     * Count of list adapters and pager fragments, and also the modulus that maps a pager position
     * to one of them, so initListView expects the pager adapter to supply at least this many
     * fragments.
     */
    public static final int NUMBER_OF_PAGES = 4;

    private MyPageChangeListener myPageChangeListener;

    private AQuery mAQuery;
    private DateTime mCurrentDateTime;
    private ClockingAct mClockingAct;
    private InfinitePagerAdapter mInfinitePagerAdapter;
    private InfiniteViewPager mViewPager;
    private ExtraWorkViewPagerAdapter mViewPagerAdapter;
    private TextView mDateTitle;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * True from the start of loadData until its callback runs; setProgress reads it to decide
     * whether the progress view shows.
     */
    private boolean isRequest = false;

    /**
     * One adapter per pager fragment, index-aligned with mViewPagerAdapter.getFragments(); each
     * holds the filtered list for the month its page shows.
     */
    private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<>();
    /**
     * Applies for every year fetched since the last clear, appended to by each successful loadData
     * and never filtered in place.
     */
    public ArrayList<ClockingApply> mApplies = new ArrayList<>();
    /**
     * Years already requested since the last clear; onPageSelected requests a year only when it is
     * missing here.
     */
    public HashSet<Integer> mYears = new HashSet<>();

    @Override
    public void onResume() {
        super.onResume();
        // A set flag means the data is stale. Both caches are cleared before the reload because
        // loadData only appends, and the flag is reset so the next resume doesn't reload again.
        if (GlobalVar.CLOCKING_OUTWORK_REFRESH) {
            mYears.clear();
            mApplies.clear();
            loadData(mClockingAct.mCurrentMemberId);
            GlobalVar.CLOCKING_OUTWORK_REFRESH = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means no container supplies layout params for the root
        // view.
        return inflater.inflate(R.layout.kaoqin_outwork_apply_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("LeaveFragment onViewCreated");
        // Order matters: initVariable supplies the activity and AQuery that initView uses, and
        // initData needs those views and builds the adapters that the pager listener and
        // setProgress rely on.
        initVariable();
        initView();
        initData();
        initListener();
        mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_outwork_apply_viewPage).getView());
    }

    private void initListener() {
        myPageChangeListener = new MyPageChangeListener();
        // The listener's currentPage starts at 1000 like mCurrentPosition, so the arrows step one
        // page from the last selected position, and that change then goes through onPageSelected
        // like a swipe.
        mViewPager.setOnPageChangeListener(myPageChangeListener);

        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
            }
        });
        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
            }
        });
    }

    private void initData() {
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));

        initListView();

        loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
    }

    /**
     * All four adapters start on the shared mApplies list and are later given filtered lists by
     * setmClockings. Fragment i is paired with adapter i and reports pull-to-refresh back to this
     * fragment, and the four-page adapter is wrapped in InfinitePagerAdapter before being set on
     * the pager.
     */
    private void initListView() {
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));

        mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());

        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
            ExtraWorkListViewFragment fragment = fragments.get(i);
            fragment.setListAdapter(listViewAdapter);
            fragment.setOnRefreshListener(this);
        }
        mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);
    }

    /**
     * Posts the token and action id to the delete endpoint behind a progress dialog. On HTTP 200
     * with code "0" it toasts success and asks the current page's fragment to start refreshing.
     * Any other code goes to ShowServiceMessage, and any other HTTP status shows the
     * connection-error toast.
     */
    public void deleteLeave(int actionId) {
        ProgressBar_util.startProgressDialog(getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("action_id", actionId);
        mAQuery.ajax(HttpAddress.KAOQIN_DELETE_ACTION, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e) {
                            // A body that doesn't parse is parsed again without its first
                            // character; if that fails too, the JSONException reaches the outer
                            // catch, which only prints it.
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (jsonObject != null && "0".equals(jsonObject.getString("code"))) {
                            Toast.makeText(getActivity(), R.string.undo_success, Toast.LENGTH_LONG)
                                    .show();
                            // getCurrent turns the pager position into the fragment index 0 to 3;
                            // for example, position 1001 gives fragment 1.
                            ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
                            fragment.setOnRefreshing();
                        } else {
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }
                    } else {
                        Toast.makeText(mClockingAct, getResources().getString(R.string.toast_public_connecterror),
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
        loadData(memberId, mCurrentDateTime.getYear());
    }

    /**
     * Fetches one year of outwork applies for the member and appends them to mApplies. The year is
     * added to mYears before the response arrives, so a page change within that year sends no
     * second request while this one is pending. A member id of 0 sends no member_id parameter.
     */
    public void loadData(int memberId, final int year) {
        isRequest = true;
        // With isRequest set, this shows the progress view only if the current page's list is
        // empty; a page that already has records keeps showing them.
        setProgress();
        // Stored on the activity, so later reloads from onResume, onRefresh and page changes reuse
        // this member.
        mClockingAct.mCurrentMemberId = memberId;
        mYears.add(year);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (mClockingAct.mCurrentMemberId != 0) {
            params.put("member_id", mClockingAct.mCurrentMemberId);
        }
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", 5);
        params.put("action_time", year);
        params.put("source", "3");
        mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Cleared first so the final setProgress call treats the request as finished, even
                // when the status is an error or parsing fails.
                isRequest = false;
                mAQuery.id(R.id.outwork_progress_wrapper).getView().setVisibility(View.GONE);
                debug("url = " + url);
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e) {
                            // Same retry as in deleteLeave: the body is parsed again without its
                            // first character.
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (jsonObject != null && "0".equals(jsonObject.getString("code"))) {
                            String jsonStr = jsonObject.getString("data");
                            // An empty data string adds nothing, but the adapters are refilled
                            // either way. The refresh-complete and progress calls below still run.
                            if (jsonStr != null && !jsonStr.equals("")) {
                                ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
                                if (data != null && data.size() != 0) {
                                    mApplies.addAll(data);
                                }
                            }
                            // Refills only the current, next and previous adapters from the
                            // enlarged mApplies, then notifies all four.
                            setListViewAdapter();
                            refreshView();
                        } else {
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }
                    } else {
                        Toast.makeText(mClockingAct,
                                getResources().getString(R.string.toast_public_connecterror),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every response, successful or not, so each fragment's refresh
                // indicator is ended and the current page's views are recomputed.
                ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
                for (int i = 0; i < NUMBER_OF_PAGES; i++) {
                    fragments.get(i).setRefreshComplete();
                }
                setProgress();
            }
        });
    }

    /**
     * Builds a new list of the applies whose year and month both match, with period compared to
     * getMonth. It returns an empty list when nothing matches or nothing is loaded, so callers can
     * hand the result straight to an adapter.
     */
    public ArrayList<ClockingApply> getListViewData(int year, int period) {
        ArrayList<ClockingApply> clockings = new ArrayList<>();
        if (mApplies == null || mApplies.size() == 0) {
            return clockings;
        }

        for (ClockingApply apply : mApplies)
            if (apply.getYear() == year && apply.getMonth() == period) {
                clockings.add(apply);
            }
        return clockings;
    }

    /**
     * Views are found through the activity rather than the inflated view, so these IDs must be
     * reachable in the activity's hierarchy when onViewCreated runs.
     */
    private void initView() {
        mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_outwork_apply_viewPage);
        mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_outwork_left_arrow);
        mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_outwork_right_arrow);
        mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_outwork_date_title);
    }

    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    /**
     * Example: at position 1000 the current adapter is 0, next is 1 and previous is 3. The next
     * and previous months come from shifting mCurrentDateTime by one month, with the day clamped
     * to that month's last day. In December the next month is January of the following year, whose
     * adapter stays empty until that year is loaded.
     */
    private void setListViewAdapter() {
        ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
        ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
        ExtraWorkListViewAdapter prevAdapter = mListAdapters.get(getPrevious(mCurrentPosition));
        DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime prevDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

        currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
        nextAdapter.setmClockings(getListViewData(nextDateTime.getYear(), nextDateTime.getMonth()));
        prevAdapter.setmClockings(getListViewData(prevDateTime.getYear(), prevDateTime.getMonth()));
    }

    private void refreshView() {
        for (ExtraWorkListViewAdapter adapter : mListAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Traces: during a request on an empty page, the progress view shows and the other two views
     * hide. During a request on a page with records, the second branch overrides the first and
     * shows the list. After the request, an empty page shows the no-record view and a non-empty
     * page shows the list.
     */
    public void setProgress() {
        int currentPosition = getCurrent(mCurrentPosition);
        ExtraWorkListViewAdapter adapter = mListAdapters.get(currentPosition);
        ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(currentPosition);

        if (isRequest) {
            fragment.showProgress();
            fragment.hideNoRecord();
            fragment.hideListview();
        } else {
            fragment.hideProgress();
        }

        if (!isRequest && adapter.getmClockings().size() == 0) {
            fragment.hideProgress();
            fragment.showNoRecord();
            fragment.hideListview();
        } else if (adapter.getmClockings().size() != 0) {
            fragment.hideProgress();
            fragment.hideNoRecord();
            fragment.showListview();
        }
    }

    // Pager positions map cyclically onto the four list adapters.
    private int getNext(int position) {
        // Example: getNext(1003) is 0, wrapping from the last adapter to the first.
        return (position + 1) % NUMBER_OF_PAGES;
    }

    private int getPrevious(int position) {
        // Adding NUMBER_OF_PAGES first keeps the operand non-negative at position 0:
        // getPrevious(0) is 3, and so is getPrevious(1000).
        return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
    }

    public int getCurrent(int position) {
        return position % NUMBER_OF_PAGES;
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private ArrayList<ExtraWorkListViewAdapter> listAdapters;
        /**
         * Last selected pager position. refreshAdapters compares the new position with it to tell
         * a move back from a move forward, so onPageSelected updates it only after that
         * comparison.
         */
        public int currentPage = 1000;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Moves mCurrentDateTime one month for each page change and refills the adapters that need
         * new months. An unchanged position refills all four adapters by list index, giving
         * adapter i the month i months after the current one. A move back refills the current and
         * previous adapters, since the next adapter already holds the month just left; a move
         * forward is the mirror case. For example, going from 1000 to 1001 gives adapter 1 the new
         * month and adapter 2 the month after it.
         */
        private void refreshAdapters(int position) {
            ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
            ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
            ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));

            if (currentPage == position) {
                debug("currentPage == position");
                for (int i = 0; i < mListAdapters.size(); i++) {
                    ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
                    DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                    ArrayList<ClockingApply> applies = getListViewData(mCurrentDateTime.getYear(), dateTime.getMonth());
                    adapter.setmClockings(applies);
                }
            } else if (currentPage > position) {
                debug("currentPage > position swipe left " + " currentPage = " + currentPage + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                previousAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            } else if (currentPage < position) {
                debug("currentPage < position swipe right " + "currentPage = " + currentPage + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                nextAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Set first so that setProgress and loadData below act on the newly selected page.
            mCurrentPosition = position;
            debug("LeaveFragment onPageSelected");
            refreshAdapters(position);
            refreshView();

            debug("years ----> " + mYears.toString());
            // mCurrentDateTime has already moved, so crossing a year boundary, such as backing
            // from January into December, finds the new year missing from mYears and loads it;
            // otherwise only the page's views are updated.
            if (!mYears.contains(mCurrentDateTime.getYear())) {
                loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
            } else {
                setProgress();
            }
            mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
            return listAdapters;
        }

        public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters) {
            this.listAdapters = listAdapters;
        }
    }

    /**
     * Position of the selected pager page. It starts at 1000 to match currentPage, and 1000 % 4 =
     * 0 makes adapter 0 the first current page.
     */
    private int mCurrentPosition = 1000;

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
            final ClockingApply apply = (ClockingApply) currentAdapter.getItem(position - 1);
            if (apply.getActive() == 0) {
                ComfirmDialogUtil.showDialogListener(
                        getActivity(),
                        getString(R.string.prompt_cancel_leave),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteLeave(apply.getAction_id());
                            }
                        });
            }
            return true;
        }
    };

    /**
     * Logs at info level under TAG only while DEBUG is true.
     */
    void debug(String str) {
        if (DEBUG) {
            Log.i(TAG, str);
        }
    }

    @Override
    public void onRefresh() {
        mYears.clear();
        mApplies.clear();
        loadData(mClockingAct.mCurrentMemberId);
    }

}

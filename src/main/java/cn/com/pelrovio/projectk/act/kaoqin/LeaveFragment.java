/*
 * Shows leave records one month at a time in a swipeable pager, where each pager position maps
 * onto one of four list pages by position modulo four. Records are fetched from the server a year
 * at a time and appended to mApplies. mYears keeps the years already requested, so paging within a
 * loaded year sends no new request. On each page change the shown month moves by one, the current,
 * previous and next slots are refilled by filtering mApplies by year and month, and a fetch starts
 * if that year is not loaded. Long-pressing a pending record offers to cancel it with a delete
 * request.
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

@SuppressLint("ValidFragment")
public class LeaveFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener {
    /**
     * date4j pattern for the month title shown above the pager.
     */
    public static final String DATETIME_FORMAT = "YYYY-M月";
    private static final boolean DEBUG = true;
    private static final String TAG = "zj";
    /**
     * Number of list pages and adapters. Pager positions wrap onto slots 0 to 3 by modulo, so the
     * slot helpers and both loops rely on this matching the four adapters added in initListView.
     */
    public static final int NUMBER_OF_PAGES = 4;
    private ClockingAct mClockingAct;
    private InfiniteViewPager mViewPager;
    private InfinitePagerAdapter mInfinitePagerAdapter;
    private ExtraWorkViewPagerAdapter mViewPagerAdapter;
    private ImageView mLeftArrow, mRightArrow;
    private TextView mDateTitle;
    private AQuery mAQuery;
    /**
     * Starts as today's date and moves one month per page change. Its year and month decide which
     * records each page shows and which year is fetched.
     */
    private DateTime mCurrentDateTime;
    //特殊列表的Adapter
    private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
    //所有的打卡补签信息
    public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
    /**
     * True from the start of loadData until its response arrives; setProgress reads it to decide
     * whether to show the spinner.
     */
    private boolean isRequest = false;
    private MyPageChangeListener myPageChangeListener;
    /**
     * Years already requested. onPageSelected checks it to decide whether to fetch, and full
     * reloads clear it together with mApplies.
     */
    public HashSet<Integer> mYears = new HashSet<Integer>();
    /**
     * The last selected pager position. Since 1000 % 4 = 0, slot 0 is the current page before any
     * page change.
     */
    private int mCurrentPosition = 1000;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set outside this class. Resetting it after the reload means each time it is
        // set triggers one reload on the next resume.
        if (GlobalVar.CLOCKING_LEAVE_REFRESH){
            // Both collections are cleared so the reload starts from an empty record list instead
            // of appending to the old one.
            mYears.clear();
            mApplies.clear();
            loadData(mClockingAct.mCurrentMemberId);
            GlobalVar.CLOCKING_LEAVE_REFRESH = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kaoqin_leave_record_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("LeaveFragment onViewCreated");
        // The order matters. initVariable supplies the activity and AQuery that the others use,
        // initView finds the pager that initData's adapter setup needs, and initListener needs the
        // pager and arrows already bound.
        initVariable();
        initView();
        initData();
        initListener();
        mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_leave_viewPage).getView());
    }

    private void initListener(){
        myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one position from the last selected page; onPageSelected then shifts the
                // month.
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

    private void initData(){
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
        initListView();
        // The first fetch covers only the year of today's month; other years load as paging
        // reaches them.
        loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
    }

    //初始化四个list
    private void initListView(){
        mListAdapters.clear();
        mApplies.clear();
        mYears.clear();
        // All four adapters start over the shared mApplies list. setListViewAdapter and
        // refreshAdapters later give each slot its own filtered month list.
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());
        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
        // Fragment i is paired with adapter i, so one slot index from getCurrent, getNext or
        // getPrevious selects both.
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
            ExtraWorkListViewFragment fragment = fragments.get(i);
            fragment.setListAdapter(listViewAdapter);
            fragment.setOnRefreshListener(this);
            fragment.setOnItemLongClickListener(onItemLongClickListener);
        }
        mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The clicked list belongs to the slot of the last selected position. The adapter
            // index used is the row position minus one.
            ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
            final ClockingApply apply = (ClockingApply) currentAdapter.getItem(position - 1);

            // Only records whose active value is 0 get the cancel prompt. The long click is
            // consumed either way by returning true.
            if (apply.getActive() == 0) {
                ComfirmDialogUtil.showDialogListener(getActivity(), getString(R.string.prompt_cancel_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLeave(apply.getAction_id());
                    }
                });
            }

            return true;
        }
    };


    //删除请假
    public void deleteLeave(int action_id){
        // The spinner is stopped in the callback whatever the status. The request sends the login
        // token and the record's action id.
        ProgressBar_util.startProgressDialog(getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("action_id", action_id);

        mAQuery.ajax(HttpAddress.KAOQIN_DELETE_ACTION, params, String.class , new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                ProgressBar_util.stopProgressDialog();
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try{
                    // A non-200 status shows a connection-error toast. A body that fails to parse
                    // is retried without its first character, and a second failure ends in the
                    // JSONException catch.
                    if (status.getCode() == 200){
                        JSONObject jsonObject ;
                        try{
                            jsonObject = new JSONObject(object);
                        }catch(JSONException e){
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        // Server code "0" means success and puts the current page into its
                        // refreshing state; any other code is passed to ShowServiceMessage.
                        if (jsonObject != null && "0".equals(jsonObject.getString("code"))){
                            Toast.makeText(getActivity(), R.string.undo_success, Toast.LENGTH_LONG).show();
                            ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
                            fragment.setOnRefreshing();
                        }else{
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }
                    }else{
                        Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
                    }
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载网络数据
     * @param memberId
     */
    public void loadData(int memberId){
        // Needs mCurrentDateTime, which initData sets. Loads the year of the month now shown.
        loadData(memberId, mCurrentDateTime.getYear());
    }

    public void loadData(int memberId, int actionTime){
        // The flag is set before setProgress so the current page switches to its spinner at once.
        isRequest = true;
        setProgress();

        // The member is stored on the activity, so later reloads from onResume, onRefresh and page
        // changes reuse it.
        mClockingAct.mCurrentMemberId = memberId;

        //不论网络请求是否成功,均需要将已经加载过的日期添加到集合中
        mYears.add(actionTime);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A member id of 0 sends no member_id parameter.
        if(mClockingAct.mCurrentMemberId != 0){
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", 1);
        params.put("action_time", actionTime);
        params.put("source", "3");

        debug("type=1");
        debug("action_time="+actionTime);
        debug("ajax");

        mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params , String.class , new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Cleared first so the final setProgress picks the no-record or list state rather
                // than the spinner.
                isRequest = false;
                mAQuery.id(R.id.clocking_leave_progress_wrapper).getView().setVisibility(View.GONE);
                debug("url = " + url);
                debug("status = "+status.getCode());
                debug("object = "+object);
                try{
                    if (status.getCode() == 200){
                        JSONObject jsonObject ;
                        try{
                            jsonObject = new JSONObject(object);
                        }catch(JSONException e){
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }

                        if (jsonObject != null && "0".equals(jsonObject.getString("code"))){
                            String jsonStr = jsonObject.getString("data");
                            debug("jsonstr = " + jsonStr);
                            // An empty "data" string adds nothing, but the adapters are refilled
                            // either way, so records cleared before the request leave the screen.
                            if(jsonStr != null && !jsonStr.equals("")){
                                ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
                                if(data != null && data.size() != 0){
                                    debug("data.size = " + data.size());
                                    // Each year's records are appended to those of years already
                                    // loaded; full reloads clear mApplies first.
                                    mApplies.addAll(data);
                                }
                            }
                            // Only the current, next and previous slots are refilled from the
                            // grown list, and refreshView then notifies all four adapters.
                            setListViewAdapter();
                            refreshView();

                        }else{
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }
                    }else{
                        Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
                    }
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }

                //onRefreshComplete
                ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
                // Runs after every outcome, including caught parse errors, so all four pages leave
                // their refreshing state.
                for(int i = 0; i < NUMBER_OF_PAGES; i++){
                    fragments.get(i).setRefreshComplete();
                }

                setProgress();
            }
        });
    }

    /**
     * Scans mApplies linearly for one year and month. It returns a new list, empty when nothing
     * matches, so after filtering no adapter holds the master list.
     */
    public ArrayList<ClockingApply> getListViewData(int mYear, int mMonth){
        debug("getListViewData");
        ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();
        if(mApplies != null && mApplies.size() != 0){
            debug("mApplies != null");
            for (ClockingApply apply : mApplies){
                if (apply.getYear() == mYear && apply.getMonth() == mMonth){
                    clockings.add(apply);
                }
            }
        }
        return clockings;
    }

    private void initView(){
        // Views are looked up through the activity, so these ids must be present in its view
        // hierarchy when onViewCreated runs.
        mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_leave_viewPage);
        mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_leave_left_arrow);
        mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_leave_right_arrow);
        mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_leave_date_title);
    }

    private void initVariable(){
        // The host activity must be a ClockingAct, or this cast throws.
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    private void setListViewAdapter(){
        // Example: position 1001 gives current slot 1, next slot 2 and previous slot 0; the fourth
        // slot keeps its old list.
        ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
        ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
        ExtraWorkListViewAdapter prevAdapter = mListAdapters.get(getPrevious(mCurrentPosition));
        // LastDay clamps day overflow: stepping a month from the 31st lands on the last day of a
        // shorter month instead of rolling into the month after.
        DateTime dateTimeNext = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime dateTimePrev = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
        nextAdapter.setmClockings(getListViewData(dateTimeNext.getYear(), dateTimeNext.getMonth()));
        prevAdapter.setmClockings(getListViewData(dateTimePrev.getYear(), dateTimePrev.getMonth()));
    }

    private void refreshView(){
        for(ExtraWorkListViewAdapter adapter : mListAdapters){
            adapter.notifyDataSetChanged();
        }
    }

    //设置进度条
    public void setProgress(){

        // While a request runs the spinner is shown. If the current slot already has records, the
        // second branch hides the spinner again and shows the list, so existing records stay
        // visible during a reload.
        int currentPage = getCurrent(mCurrentPosition);

        ExtraWorkListViewAdapter adapter = mListAdapters.get(currentPage);
        ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(currentPage);

        if(isRequest){
            fragment.showProgress();
            fragment.hideNoRecord();
            fragment.hideListview();
        }else{
            fragment.hideProgress();
        }

        // Once the request is done, an empty slot shows the no-record view.
        if(!isRequest && adapter.getmClockings().size() == 0){
            fragment.hideProgress();
            fragment.showNoRecord();
            fragment.hideListview();
        }else if(adapter.getmClockings().size() != 0){
            fragment.hideProgress();
            fragment.hideNoRecord();
            fragment.showListview();
        }
    }

    private int getNext(int position) {
        // Wraps slot 3 round to 0.
        return (position + 1) % NUMBER_OF_PAGES;
    }

    // I use this to determine the previous page in the view pager
    private int getPrevious(int position) {
        // Adding three instead of subtracting one keeps the result non-negative: position 0 gives
        // slot 3.
        return (position + (NUMBER_OF_PAGES - 1)) % NUMBER_OF_PAGES;
    }

    public int getCurrent(int position) {
        // Example: 1001 % 4 = 1.
        return position % NUMBER_OF_PAGES;
    }

    /**
     * Turns pager selections into month steps. currentPage holds the previously selected position,
     * and it must change only after refreshAdapters has compared against it.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private ArrayList<ExtraWorkListViewAdapter> listAdapters;
        /**
         * Starts at the same 1000 as mCurrentPosition, so the first selection is compared against
         * the starting position.
         */
        public int currentPage = 1000;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        private void refreshAdapters(int position){
            ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
            ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
            ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));

            // Same position: slot i is refilled with the month i steps after the current one,
            // regardless of which slot is showing.
            if(currentPage == position){
                debug("currentPage == position");
                for(int i = 0; i < mListAdapters.size(); i++){
                    ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
                    DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                    ArrayList<ClockingApply> applies = getListViewData(dateTime.getYear(), dateTime.getMonth());
                    adapter.setmClockings(applies);
                }
            }else if(currentPage > position){
                //向左滑动
                debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = " + position);
                //当前显示
                mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

                currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));

                //上一页的数据
                previousAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
                        mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            }else if(currentPage < position){
                //向右滑动
                debug("currentPage < position swipe right currentPage = " + currentPage + " , position = " + position);
                //当前显示
                mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

                currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));

                //下一页的数据
                nextAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
                        mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            }
        }

        @Override
        public void onPageSelected(int position) {

            // Set first so that setProgress and any loadData callback act on the newly selected
            // slot.
            mCurrentPosition = position;

            debug("LeaveFragment onPageSelected");
            refreshAdapters(position);
            refreshView();
            //刷新界面
            //首先在mYears中查找
            debug("years ----> " + mYears.toString());
            // A fetch starts only when the new month's year is not in mYears. Paging back from
            // January to the December before triggers one; paging within a year does not.
            if(!mYears.contains(mCurrentDateTime.getYear())){
                loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
            }else
                setProgress();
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

    void debug(String msg){
        // Writes to the Android log only while DEBUG is true.
        if(DEBUG) Log.i(TAG, msg);
    }

    @Override
    public void onRefresh() {
        // Clears the loaded years and records together, then reloads only the shown month's year;
        // other years are fetched again as paging reaches them.
        mYears.clear();
        mApplies.clear();
        loadData(mClockingAct.mCurrentMemberId);
    }
}

/*
 * Shows the hot-course tab as a paged pull-to-refresh list and opens a course's detail screen when
 * a row is tapped. onViewCreated injects the views, builds the AQuery client and the adapter, then
 * starts the first load; each pull calls getCourses, whose callback writes into mCourses. mCourses
 * is the same list object the adapter reads, so a change followed by notifyDataSetChanged redraws
 * the rows. Pulling down reloads from offset 0, and pulling up appends from the current size.
 * Pull-up is switched off once a page comes back short.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门课程
 */
public class HotCourseFragment extends Fragment {
    private static final String TAG = "zj";
    /**
     * Page size sent as per_page, and the threshold below which a response is taken as the last
     * page.
     */
    private static final int ITEM_NUMBER = 10;
    private static final boolean DEBUG = true;

    @ViewInject(R.id.title_text)
    private TextView mTitle;
    @ViewInject(R.id.course_hot_listview)
    private PullToRefreshListView mListView;
    // 数据
    private HotCourseListAdapter mListAdapter;
    /**
     * Handed to HotCourseListAdapter, which keeps this same reference, so it must be mutated in
     * place (clear/addAll) rather than reassigned.
     */
    private ArrayList<Course> mCourses = new ArrayList<Course>();
    private AQuery mAQuery;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.hot_course_layout, container, false);
        ImageView mBack = (ImageView)view.findViewById(R.id.title_image_l);
        mBack.setVisibility(View.INVISIBLE);
        
        // Fills the @ViewInject fields from this view; mTitle and mListView stay null until this
        // runs, and onViewCreated relies on them.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("HotCourseFragment onViewCreated");
        // Order matters: initVariable creates mAQuery and mListAdapter, which initData and the
        // first getCourses call use.
        initVariable();
        initData();
        initListener();
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the header with the current date and time, abbreviated, as the "last
                // updated" text.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Offset 0 makes the callback clear mCourses before adding, so a pull-down
                // replaces the list instead of appending to it.
                getCourses(0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The number already loaded is the next offset; with 10 courses shown, the request
                // asks for items starting at offset 10.
                getCourses(mCourses.size());

            }

        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                Intent courseDetailIntent = new Intent(getActivity(), CourseDetail.class);
                // The pull-to-refresh list counts its header as row 0, so position 1 maps to
                // adapter item 0.
                Course course = mListAdapter.getItem(position - 1);
                courseDetailIntent.putExtra("course", course.getCourse_id());
               startActivity(courseDetailIntent);
            }

        });
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mAQuery = new AQuery(getActivity());
        mListAdapter = new HotCourseListAdapter(getActivity(), mCourses);
    }

    private void initData() {
        mListView.setAdapter(mListAdapter);
        mTitle.setText(getString(R.string.main_tab2));
        loadData();
    }

    private void loadData() {
        // Puts the list into its refreshing look while the first page is fetched directly below.
        mListView.setRefreshing();
        getCourses(0);
    }

    /**
     * 获取课程信息 列表
     */
    private void getCourses(final int offset) {
        // Query parameters are the token, the start offset and the page size.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", HttpAddress.TOKEN);
        map.put("offset", offset);
        map.put("per_page", ITEM_NUMBER);
        mAQuery.ajax(HttpAddress.COURSES, map, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The mode is reset to BOTH on every response, so a short page can turn pull-up
                // off and a later full refresh turns it back on.
                mListView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mListView.setMode(Mode.BOTH);
                mListView.onRefreshComplete();
                // AQuery passes a null result when the request failed, so the list shows the
                // empty-state image and a connection toast.
                if (result == null) {
                    mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();

                } else {
                    debug("result = " + result.toString());
                    try {
                        JSONObject job = new JSONObject(result);
                        // A non-zero code is a server-side error; its code string is handed to
                        // ShowServiceMessage for display.
                        if (job.getInt("code") != 0) {
                            mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                            ShowServiceMessage.Show(getActivity(), job.getString("code"));
                        } else {
                            Gson gson = new Gson();
                            // The "data" field holds a JSON array that Gson maps onto Course
                            // objects.
                            List<Course> moredata = gson.fromJson(job.getString("data"),
                                    new TypeToken<List<Course>>() {
                                    }.getType());
                            if (offset == 0) { // 刷新
                                mCourses.clear();
                            }
                            // An empty page sets the empty-state background but leaves any courses
                            // already loaded in place.
                            if(moredata != null && moredata.size() != 0) {
                                mCourses.addAll(moredata);
                            } else {
                                mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                            }
                            
                            // Example: a first load returning 7 leaves 7 < 10, so only pull-down
                            // remains. A full 10 keeps BOTH; a following pull-up returning 3 gives
                            // 3 < 10, and pull-up is turned off.
                            if (mCourses.size() < ITEM_NUMBER || moredata == null || moredata.size() < ITEM_NUMBER) {// 加载更多， 显示已加载完全
                                mListView.setMode(Mode.PULL_FROM_START);
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void debug(String msg) {
        // Logs only while the DEBUG constant is true, under the TAG tag.
        if (DEBUG)
            Log.i(TAG, msg);
    }
}

/*
 * Shows a paged list of tasks for one type and finished flag, fetched by POST from the task index
 * endpoint. The type and flag come from the arguments set by newInstance, or from saved state
 * after recreation. They are sent with every request along with the login token. Pull down reloads
 * from offset 0 and replaces the list, while pull up uses the current list size as the offset and
 * appends. The list also reloads when an Integer is posted on the event bus or when the detail
 * screen returns result code 100, 101 or 102.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TaskStatusFragment extends Fragment
{
    /**
     * Task type sent as the "type" parameter and passed to the adapter and the detail screen; 4 is
     * also the fallback when the arguments lack it.
     */
    private int mType = 4;
    /**
     * Chooses the status parameter: true sends "2", false sends "1".
     */
    private boolean mFinished = true;
    private View mRootView;
    public  PullToRefreshListView mListView;
    public TaskListAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private List<TaskBean> mTasks = Lists.newArrayList();
    private HttpUtils mHttpUtils;
    private View mNoDataView;

    /**
     * Keeps both settings in the arguments bundle so they survive fragment recreation;
     * initVariable reads them back under the same keys.
     */
    public static TaskStatusFragment newInstance(int type, boolean finished)
    {
        TaskStatusFragment fragment = new TaskStatusFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("finished", finished);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before onViewCreated builds the adapter, which reads mType.
        initVariable(savedInstanceState);
        mRootView = inflater.inflate(R.layout.task_status_layout, container, false);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        mNoDataView = mRootView.findViewById(R.id.nodata_wrapper);
        
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        mAdapter = new TaskListAdapter(getActivity(), mTasks, mType);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadDataFromServer(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The offset is the number of tasks already shown: with 20 loaded, the request
                // starts at 20 and the reply is appended rather than clearing the list.
                loadDataFromServer(mTasks.size());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewCreatTaskActivity.class);
                // Item positions run one ahead of mTasks indices here, so position 1 opens
                // mTasks.get(0); the result of the detail screen comes back in onActivityResult.
                intent.putExtra("taskDetailBean", (Serializable) mTasks.get(position - 1));
                intent.putExtra("myType", mType);
                startActivityForResult(intent, 0);
            }
        });
        // Puts the list into its refreshing state and fires the refresh listener, which performs
        // the first load from offset 0.
        mListView.setRefreshing();
    }
    
    private void initVariable(Bundle savedInstanceState)
    {
        // Saved state takes priority over the arguments; onSaveInstanceState writes both keys, so
        // a restored bundle holds them.
        if (savedInstanceState != null)
        {
            mType = savedInstanceState.getInt("type");
            mFinished = savedInstanceState.getBoolean("finished");
        } else
        {
            mType = getArguments().getInt("type", 4);
            mFinished = getArguments().getBoolean("finished");
        }
    }
    
    /**
     * Any Integer posted on the bus triggers a reload and its value is ignored; delivery only
     * happens between onAttach and onDetach, while this fragment is registered.
     */
    @Subscribe
    public void refreshData(Integer type)
    {
        mListView.setRefreshing();
    }

    void loadData(int offset)
    {
        loadDataFromServer(offset);
    }

    void loadDataFromServer(final int offset)
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", String.valueOf(offset));// 当前加载数据的位置
        params.addBodyParameter("type", String.valueOf(mType));
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        params.addBodyParameter("status", mFinished ? "2" : "1");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.TASKINDEX_V3, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // The refresh indicator is cleared before the activity check so the spinner stops
                // even if the fragment was detached while the request was in flight; without an
                // activity there is no context for the toast.
                mListView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                mListView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (data.result != null) {
                        JSONObject datas = new JSONObject(data.result);
                        // A non-zero code is passed to ShowServiceMessage as a string, and the
                        // list is left unchanged.
                        if(datas.getInt("code")!=0){
                            ShowServiceMessage.Show(getActivity(), "" + datas.getInt("code"));
                        }else {
                            List<TaskBean> initals = TaskBean.json2List(datas.getString("data"));
                            // An empty page only shows the no-more-data toast; processing
                            // continues, so a reload from offset 0 still empties the list.
                            if (initals == null || initals.size() == 0 || "[]".equals(datas.getString("data"))) {
                                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            // Offset 0 means a fresh load, so old rows are dropped before the new
                            // page is added.
                            if (offset == 0) {
                                mTasks.clear();
                            }
                            if (!"[]".equals(initals) && initals.size() != 0) {
                                mTasks.addAll(initals);
                            }
                            // The placeholder view is shown whenever the merged list is empty, for
                            // example after a pull-down that returns no rows.
                            if (mTasks == null || mTasks.size() == 0) {
                                mNoDataView.setVisibility(View.VISIBLE);
                            }else {
                                mNoDataView.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A null body is turned into an exception so it shares the server-busy
                        // toast with malformed JSON or missing keys.
                        throw new NullPointerException();
                    }
                }catch (Exception e)
                {
                    Toast.makeText(getActivity(), R.string.toast_servers_busy, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("type", mType);
        outState.putBoolean("finished", mFinished);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registering here pairs with unregistering in onDetach, so bus events reach refreshData
        // only while the fragment is attached.
        BusProvider.getInstance().register(this);
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100, 101 and 102 each reload the list in the same way, and any other code
        // leaves it as it is; the null check covers a result that arrives before the view exists.
        switch (resultCode)
        {
            case 100:
            {
                if (mListView != null)
                {
                    mListView.setRefreshing();
                }
            }
            break;
            case 101:
            {
                if (mListView != null)
                {
                    mListView.setRefreshing();
                }
            }
            break;
            case 102:
            {
                if (mListView != null)
                {
                    mListView.setRefreshing();
                }
            }
            break;
            default:
                break;
        }
    }
}

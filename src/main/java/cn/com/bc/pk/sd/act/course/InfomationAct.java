/*
 * Lists the materials of one course, whose id comes from the launching Intent under "course_id",
 * and starts a download screen for a tapped item. onCreate injects the views, creates the adapter,
 * registers the listeners and then sets the list refreshing. That triggers onRefresh, which calls
 * loadData(0). loadData fetches the whole list through the mHttpUtils client inherited from
 * BaseActivity, and its callback refills mInfomations, which the adapter shares.
 */
package cn.com.bc.pk.sd.act.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 该类用于查看课程的资料
 *
 */
public class InfomationAct extends BaseActivity {

    //UI
    @ViewInject(R.id.title_text)
    TextView mTxtTitle;
    @ViewInject(R.id.infomation_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.title_image_l)
    private ImageView mImgBack;
    
    //VALUE
    private InfomationListAdapter mListAdapter;
    /**
     * Shared with InfomationListAdapter by reference; the response callback clears and refills it
     * in place.
     */
    private List<Infomation> mInfomations = new ArrayList<Infomation>();
    /**
     * Sent as the course_id request parameter; without it no adapter is created.
     */
    private String mCourseId;
    private static final int ITEM_NUMBER = 10;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infomation_layout);
        // Injects the @ViewInject fields from the content view, which must already be set by
        // setContentView.
        ViewUtils.inject(this);
        initVariable();
        // The listeners are registered before initData so that setRefreshing in initData reaches
        // the refresh listener and starts the first load.
        initListener();
        initData();
    }
    
    private void initData() {
        mTxtTitle.setText("资料");
        // Starts the refresh state; the library then calls onRefresh, which performs the actual
        // request.
        mListView.setRefreshing();
    }
    
    @SuppressLint("NewApi")
    private void initVariable() {
        Intent lastIntent = getIntent();
        Bundle bundle = lastIntent.getExtras();
        // The course id is read from the extras bundle under "course_id".
        mCourseId = bundle.getString("course_id");
        if(mCourseId!=null) {
            mListAdapter = new InfomationListAdapter(this, mInfomations);
            mListView.setAdapter(mListAdapter);
        }
    }

    private void initListener() {
        mImgBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InfomationAct.this.finish();
            }
        });
        
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the header's last-updated
                // label.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Every pull is a full reload; offset 0 makes the callback clear the list first.
                loadData(0);
            }
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is reduced by one because the pull-to-refresh header takes row 0.
                Infomation infomation = mInfomations.get(position-1);
                String url = infomation.getPath();
                // Paths without an http prefix are treated as server-relative and joined onto
                // GL_ADDRESS; absolute URLs are used as given.
                if(!url.startsWith("http")){
                    url = HttpAddress.GL_ADDRESS + url;
                }
                // Starts whatever activity handles this action string, passing the file name and
                // the resolved URL as extras.
                Intent mIntent = new Intent("cn.com.pelrovio.projectk.docDownLoad");
                mIntent.putExtra("FileName", infomation.getTitle());
                mIntent.putExtra("DownLoadUrl", url);
                startActivity(mIntent);
            }
        });
    }
    
    /**
     * offset decides only whether the list is cleared; it is not sent to the server, so each
     * response holds the full list.
     */
    private void loadData(final int offset) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("token", HttpAddress.TOKEN);
        requestParams.addQueryStringParameter("course_id", mCourseId);
        // 10 * 300 = 3000 is set as the cache expiry for this request, so a repeat within that
        // window can be answered from the cache.
        mHttpUtils.configCurrentHttpCacheExpiry(10 * 300);
        mHttpUtils.send(HttpMethod.GET, HttpAddress.INFOMATION_LIST, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure the refresh spinner is stopped and the empty-state image
                // and a connection toast are shown.
                mListView.onRefreshComplete();
                mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                mListView.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                debug("result = " + info.result);
                debug("cache = " + info.resultFormCache);
                debug("reasonPhrase = " + info.reasonPhrase);
                mListView.onRefreshComplete();
                // A response counts as usable when the HTTP status is 200 or it was served from
                // the cache; anything else is treated as a connection error.
                if (info == null || !(info.statusCode == 200 || info.resultFormCache)) {
                    mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                } else {
                    if (info.result == null) {
                        mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject mJson = new JSONObject(info.result);
                            if (mJson.getInt("code") != 0) {
                                mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "暂无数据");
                                ShowServiceMessage.Show(getActivity(), mJson.getString("code"));
                            } else {
                                // Infomation.json2List turns the "data" JSON into the list items.
                                List<Infomation> discussions = Infomation.json2List(mJson.getString("data"));
                                if (offset == 0) { // 刷新
                                    mInfomations.clear();
                                    // The adapter is notified right after clearing, so the rows
                                    // never point at removed entries, even when the new data is
                                    // empty.
                                    mListAdapter.notifyDataSetChanged();
                                }

                                // An empty or null result adds nothing; the check below then shows
                                // the empty-state image.
                                if (discussions == null || discussions.size() == 0) {
                                } else {
                                    mInfomations.addAll(discussions);
                                    mListAdapter.notifyDataSetChanged();
                                }

                                // The empty-state image is shown only when the list is empty after
                                // the update, whether the server returned nothing or the refresh
                                // cleared it.
                                if (mInfomations != null
                                        && mInfomations.size() == 0) {
                                    mListView
                                            .setFailureLoadBg(
                                                    R.drawable.pub_fauseload_icon,
                                                    "暂无数据");
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}

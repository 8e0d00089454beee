/*
 * Shows a paged list of questions for one tab (6 or 9) from the QUESTION_MY endpoint, ten at a
 * time. Pull-down reloads from offset zero and replaces the list, while pull-up asks for the next
 * page at the current list size and appends it. Both go through getListDatas, which fills the
 * listDatas list that the adapter reads. Each tab's first page is cached so a failed first load
 * can still show rows. Tapping a row opens the detail screen, and its result updates that row's
 * answer count.
 */
package cn.com.pelrovio.projectk.act.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.PreferenceUtilUse;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists questions for one tab, QTAG_MINE or QTAG_COLLECTED, sent to the server as
 * the "tab" parameter. The tab is kept in the arguments, so the system can recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class QuestionMyAndFavFg extends Fragment {
    PullToRefreshListView mListView;
    private View         mainView;
    private AQuery       mAq;
    QListAdapter        mAadapter;
    List<QuestionBean>   listDatas = new ArrayList<QuestionBean>();
    /**
     * Tab numbers are sent as the "tab" request parameter and are also appended to the cache key.
     */
    public static final int     QTAG_MINE = 6;
    public static final int     QTAG_COLLECTED = 9;
    /**
     * onCreateView overwrites this from the arguments, so the default only holds until the view is
     * created.
     */
    private int QTAG = QTAG_MINE;
    public QuestionMyAndFavFg() {
    }

    /**
     * onCreateView reads the bundle copy, not the field set here.
     */
    public QuestionMyAndFavFg(int qtag) {
        this.QTAG = qtag;
        Bundle args = new Bundle();
        args.putInt("QTAG", qtag);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QTAG = getArguments().getInt("QTAG");
        mainView = inflater.inflate(R.layout.question_list, null);
        mAq = new AQuery(mainView);
        initWidget();
        // Tab 6 gets question_txt_13 as its title; any other value, including 9, gets
        // question_txt_14.
        if (QTAG == QTAG_MINE) {
            mAq.id(R.id.title_text).text(R.string.question_txt_13);
        } else {
            mAq.id(R.id.title_text).text(R.string.question_txt_14);
        }
        return mainView;
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        // The adapter is given the same listDatas instance that getListDatas clears and fills, so
        // notifyDataSetChanged alone is enough to show new rows.
        mAadapter = new QListAdapter(getActivity(), listDatas);
        mAadapter.setCanCollect(false);
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
        mListView.setAdapter(mAadapter);
        // Listeners are registered before setRefreshing, so the refresh it starts reaches the
        // listener and triggers the first load.
        initListener();
        mListView.setRefreshing();

        // The cast requires the host activity to be a BaseFragActivity, whose sliding menu the
        // back button opens.
        ImageButton back = (ImageButton) mainView.findViewById(R.id.title_left);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
            }
        });
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // 刷新模式
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts at offset 0, which makes the callback clear the list
                // and rewrite the cache.
                getListDatas(0);
            }

            // Pull-up uses the current item count as the offset: with 20 rows loaded it asks for
            // offset 20 and appends up to 10 more.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 刷新请求
                getListDatas(listDatas.size());

            }
        });

        // 点击item
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionDetialAct.class);
                // The bean is read through the list view's own adapter at the raw click position,
                // while position - 1 is what the detail screen gets back to onActivityResult,
                // which then uses it directly as an index into mAadapter.
                QuestionBean bean= (QuestionBean) mListView.getRefreshableView().getAdapter().getItem(position);
                intent.putExtra("QuestionBean", bean);
                intent.putExtra("position", position - 1);
                // Request code 256 is the one onActivityResult handles.
                startActivityForResult(intent, 256);
            }
        });

        mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);

        mAq.id(R.id.title_right).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QNewORCommentAct.class);
                intent.putExtra("Q_OPERATE_TYPE", 110);
                // Started through the activity with a plain code of 110, so the result goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 110);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Only RESULT_OK is handled. For request 256 a replynum of 0 counts as no change, so the
        // row keeps its old answer count.
        if (resultCode == activity.RESULT_OK)
            switch (requestCode) {
                case 256:
                    int position = data.getIntExtra("position", 0);
                    int replynum = data.getIntExtra("replynum", 0);
                    QuestionBean bean = (QuestionBean) mAadapter.getItem(position);
                    if (replynum != 0){
                        bean.setAnswernum(replynum);
                        mAadapter.notifyDataSetChanged();
                    }
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 获取列表数据 */
    private void getListDatas(final int offset) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Every request sends the login token, fixed source and version values, the tab, the
        // offset and a page size of 10.
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("tab", QTAG);
        params.put("offset", offset);
        params.put("perpage", 10);
        mAq.ajax(HttpAddress.QUESTION_MY, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Appending the tab to the URL gives each tab its own cache entry, for example the
                // URL followed by "6" and by "9".
                String urlQ = url+QTAG;
                // The refresh indicator is stopped first so that it ends on every outcome,
                // including errors.
                mListView.onRefreshComplete();
                // A null body means the request failed. For a first-page request the last cached
                // first page is shown instead.
                if (object == null) {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    // Only a failed first-page request falls back to the cache; a failed later
                    // page just shows the toast.
                    if (offset == 0) {
                        object = PreferenceUtilUse.getInstance().getPreferenceCach(urlQ, "question", getActivity());
                    }
                }
                if (object != null) {
                    // Strips byte order marks so the text handed to JSONObject begins with the
                    // JSON itself.
                    String object_str = object.replace("\ufeff", "");
                    try {
                        JSONObject json_obj = new JSONObject(object_str);
                        // A non-zero code leaves the list as it is and shows the server message
                        // for that code.
                        if (json_obj.getInt("code") != 0) {
                            ShowServiceMessage.Show(getActivity(), "" + json_obj.getInt("code"));
                        } else {
                            JSONArray json_data = json_obj.getJSONArray("data");
                            // Only a successful first page is cached and replaces the list; later
                            // pages are appended after the rows already shown.
                            if (offset == 0) {
                                // 缓存
                                PreferenceUtilUse.getInstance().setPreferenceCach(urlQ, "question", getActivity(), object_str);

                                listDatas.clear();
                            }
                            for (int i = 0; i < json_data.length(); i++) {
                                // A malformed entry is skipped so the rest of the page still
                                // appears.
                                try {
                                    listDatas.add(QuestionBean.getBean(json_data.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mAadapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 设置刷新 */
    public void setRefreshing() {
        // Lets the host start a refresh from outside, the same way initWidget starts the first
        // load.
        mListView.setRefreshing();
    }
}

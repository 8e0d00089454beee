/*
 * Shows a pull-to-refresh list of question entries loaded page by page from the server under tab
 * 5. Pulling down reloads from offset 0, and pulling up appends the next page from the current
 * list size. Both the adapter and the network callback work on the shared listDatas list. Each
 * first-page response is cached in preferences and loaded again when a later first-page request
 * gets no response. Tapping a row opens the detail screen with extras chosen by the entry's
 * thetype, and results come back through onActivityResult to patch a row's answer count or start a
 * new refresh.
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
 * The list content lives in listDatas, which is shared by reference with the adapter and only
 * changed inside the ajax callback, so every change must be followed by notifyDataSetChanged.
 */
@SuppressLint("ValidFragment")
public class QuestionAltmeFg extends Fragment {
    /**
     * Sent as the "tab" request parameter and appended to the cache key, so this list's cached
     * first page is kept apart from other tabs.
     */
    public static final int QTAG_ALTME = 5;

    private View mainView;
    private AQuery mAq;

    PullToRefreshListView mListView;
    List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
    QAltmeAdapter mAadapter;

    public QuestionAltmeFg() {
        super();
    }

    private int QTAG = QTAG_ALTME;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.question_list, null);
        mAq = new AQuery(mainView);
        initWidget();
        mAq.id(R.id.title_text).text(R.string.refertome);
        return mainView;
    }

    private void initWidget() {
        // The adapter gets the same list instance that getListDatas later clears and fills, not a
        // copy.
        mAadapter = new QAltmeAdapter(getActivity(), listDatas);
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
        mListView.setAdapter(mAadapter);
        initListener();
        // Starts the first load through the refresh listener, so initListener must have run before
        // this call.
        mListView.setRefreshing();
        ImageButton back = (ImageButton) mainView.findViewById(R.id.title_left);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
            }
        });

    }

    private void initListener() {

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // Offset 0 means a fresh first page: the callback clears the list, caches the response
            // and may fall back to the cache on a failed connection.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                getListDatas(0);
            }

            // Using the current size as the offset appends the next page; with 20 rows loaded the
            // request asks for offset 20 and perpage 10.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                getListDatas(listDatas.size());

            }
        });
        mListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {

                        // getItem goes through the list view's own adapter, which counts the pull
                        // header row, while the detail screen gets position - 1, the index in
                        // listDatas; the first question is tapped at position 1 and sent as 0.
                        QuestionBean bean = (QuestionBean) mListView
                                .getRefreshableView().getAdapter().getItem(position);
                        // Type 2 uses request code 257 with FROM_INTERNET 2, type 3 uses request
                        // code 256 with no extra flags, and any other type starts the screen
                        // without waiting for a result.
                        if (bean.getThetype() == 2) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), QuestionDetialAct.class);
                            intent.putExtra("QuestionBean", bean);
                            intent.putExtra("position", position - 1);
                            intent.putExtra("FROM_INTERNET", 2);
                            intent.putExtra("DETIAL_TYPE", 256 + 1);
                            startActivityForResult(intent, 256 + 1);
                        } else if (bean.getThetype() == 3) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), QuestionDetialAct.class);
                            intent.putExtra("QuestionBean", bean);
                            intent.putExtra("position", position - 1);
                            startActivityForResult(intent, 256);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), QuestionDetialAct.class);
                            intent.putExtra("QuestionBean", bean);
                            intent.putExtra("position", position - 1);// 减去一个下拉头
                            intent.putExtra("FROM_INTERNET", 1);
                            startActivity(intent);
                        }

                    }
                });

        mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);
        mAq.id(R.id.title_right).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QNewORCommentAct.class);
                intent.putExtra("Q_OPERATE_TYPE", 110);
                // Started from the host activity rather than the fragment, so the 110 result
                // arrives in the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 110);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. For 256 the returned position is used directly as
        // the adapter index, matching the position - 1 sent when the row was tapped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                int position = data.getIntExtra("position", 0);
                int replynum = data.getIntExtra("replynum", 0);
                QuestionBean bean = (QuestionBean) mAadapter.getItem(position);
                // A reply count of 0, which is also the default when the extra is missing, leaves
                // the row unchanged.
                if (replynum != 0) {
                    bean.setAnswernum(replynum);
                    mAadapter.notifyDataSetChanged();
                }
            } else {
                if (requestCode == 110) {
                    mListView.setRefreshing();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one page request of up to 10 items starting at offset. The callback either replaces
     * the list (offset 0) or appends to it, and only a code 0 response with a data array changes
     * the list.
     */
    private void getListDatas(final int offset) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("tab", QTAG);
        params.put("offset", offset);
        params.put("perpage", 10);

        mAq.ajax(HttpAddress.QUESTION_MY, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object_str, AjaxStatus status) {

                        // Cache key for the first page: the callback URL with the tab value 5
                        // appended.
                        final String urlQ = url + QTAG;

                        // Stops the refresh indicator before any branching, so it also ends on a
                        // failed connection or a bad response.
                        mListView.onRefreshComplete();
                        if (object_str == null) {
                            Toast.makeText(getActivity(), R.string.error_connect,
                                    Toast.LENGTH_SHORT).show();
                            // On a network failure of a first-page load the last cached first
                            // page is loaded. If nothing is cached, object_str stays null and the
                            // list is left as it is.
                            if (offset == 0) {
                                object_str = PreferenceUtilUse.getInstance()
                                        .getPreferenceCach(urlQ, "question",
                                                getActivity());
                            }
                        }
                        if (object_str != null) {
                            // Removes byte-order marks, which JSONObject would otherwise fail to
                            // parse.
                            object_str = object_str.replace("\ufeff", "");
                            try {

                                JSONObject json_obj = new JSONObject(object_str);
                                // A non-zero code is handed to ShowServiceMessage as text and the
                                // list stays as it was.
                                if (json_obj.getInt("code") != 0) {
                                    ShowServiceMessage.Show(getActivity(), json_obj
                                            .getInt("code") + "");
                                } else {
                                    JSONArray json_data = json_obj
                                            .getJSONArray("data");
                                    // Only first-page responses are cached, and only they clear
                                    // the list, so a cached fallback replaces the rows instead of
                                    // appending to them.
                                    if (offset == 0) {
                                        PreferenceUtilUse.getInstance()
                                                .setPreferenceCach(urlQ, "question",
                                                        getActivity(), object_str);
                                        listDatas.clear();
                                    }
                                    for (int i = 0; i < json_data.length(); i++) {

                                        // Each item is parsed on its own, so one bad element is
                                        // skipped and the rest of the page is still added.
                                        try {
                                            listDatas.add(QuestionBean.getBean(json_data.getJSONObject(i)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    mAadapter.notifyDataSetChanged();

                                }

                            } catch (Exception ex) {
                                // Parse errors for the whole response, such as a missing code or
                                // data key, are only logged, and the list is left unchanged.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

}

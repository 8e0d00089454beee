/*
 * Shows questions for tab 7 from the QUESTION_MY endpoint, with pull-down reload, pull-up paging
 * and a cached first page, along the same load path as the tab 6/9 list. getListDatas fills
 * listDatas, and the inner QListAdapter reads that list directly to draw each row. A row's praise
 * button flips the praise state and count locally at once, then sends QUESTION_PRAISE. The local
 * change is flipped back if the server answers with a non-zero code. Tapping a row opens the
 * detail screen without waiting for a result.
 */
package cn.com.pelrovio.projectk.act.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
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

@SuppressLint("ValidFragment")
public class QuestionMyAnsweredFg extends Fragment {
    PullToRefreshListView mListView;
    private View         mainView;
    private AQuery       mAq;
    QListAdapter        mAadapter;
    List<QuestionBean>   listDatas = new ArrayList<QuestionBean>();

    public static final int     QTAG_ANSWERED   = 7;
    /**
     * Fixed at 7. This class has no constructor or argument that changes it.
     */
    private int QTAG = QTAG_ANSWERED;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.question_list, null);
        mAq = new AQuery(mainView);
        initWidget();
        mAq.id(R.id.title_text).text(R.string.question_txt_15);
        return mainView;
    }

    /**
     * 初始化控件
     */
    private void initWidget() {

        // The adapter shares listDatas with this fragment, so clearing or appending here and then
        // notifying is all it takes to update the rows.
        mAadapter = new QListAdapter(getActivity(), listDatas);
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
        mListView.setAdapter(mAadapter);
        initListener();
        // initListener runs before setRefreshing so the refresh started here reaches the listener
        // and loads the first page.
        mListView.setRefreshing();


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
                // Offset 0 makes the callback clear the list and rewrite the cached first page.
                getListDatas(0);
            }

            // The current item count is the next offset: with 10 rows loaded, pull-up requests
            // offset 10 and appends up to 10 more.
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
                QuestionBean bean= (QuestionBean) mListView.getRefreshableView().getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionDetialAct.class);
                intent.putExtra("QuestionBean", bean);
                intent.putExtra("position", position - 1);
                intent.putExtra("FROM_INTERNET", 1);
                // Started with startActivity, so no result comes back here. FROM_INTERNET 1 and
                // position - 1 are passed to the detail screen as extras.
                startActivity(intent);
            }
        });

        mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);

        mAq.id(R.id.title_right).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QNewORCommentAct.class);
                intent.putExtra("Q_OPERATE_TYPE", 110);
                // Started through the activity with code 110, so the activity's onActivityResult
                // receives the result, not this fragment's.
                getActivity().startActivityForResult(intent, 110);
            }
        });

    }

    /** 获取列表数据 */
    private void getListDatas(final int offset) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("tab", QTAG);
        params.put("offset", offset);
        params.put("perpage", 10);
        mAq.ajax(HttpAddress.QUESTION_MY, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Appending 7 gives this list its own cache entry, separate from tabs 6 and 9 even
                // though all three use the same URL.
                String urlM = url+QTAG;
                // Stopping the indicator before any branch ensures it ends on success, failure and
                // parse errors alike.
                mListView.onRefreshComplete();
                // If the first-page request fails, the cached first page is used.
                if (object == null) {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    if (offset == 0) {
                        // Only the first page falls back to the cache; a failed later page leaves
                        // the list as it was.
                        object = PreferenceUtilUse.getInstance().getPreferenceCach(urlM, "question", getActivity());
                    }
                }
                if (object != null) {
                    // Byte order marks are removed so JSONObject sees text that starts with the
                    // JSON.
                    String object_str = object.replace("\ufeff", "");
                    try {
                        JSONObject json_obj = new JSONObject(object_str);
                        // A non-zero code shows the server message for it and leaves the list
                        // unchanged.
                        if (json_obj.getInt("code") != 0) {
                            ShowServiceMessage.Show(getActivity(), "" + json_obj.getInt("code"));
                        } else {
                            JSONArray json_data = json_obj.getJSONArray("data");
                            // A successful first page is cached and replaces the list; later pages
                            // are appended.
                            if (offset == 0) {
                                // 缓存
                                PreferenceUtilUse.getInstance().setPreferenceCach(urlM, "question", getActivity(), object_str);

                                listDatas.clear();
                            }
                            for (int i = 0; i < json_data.length(); i++) {
                                try {
                                    // A malformed entry is skipped so the rest of the page is
                                    // still added.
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

    /** listview 适配器 */
    private class QListAdapter extends BaseAdapter {
        Context context;
        /**
         * The fragment's list instance itself, assigned rather than copied, so rows reflect every
         * change the fragment makes to it.
         */
        List<QuestionBean> listDatas;

        QListAdapter(Context context, List<QuestionBean> listDatas) {
            this.context = context;
            this.listDatas = listDatas;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Recycled row views are reused, and only a missing one is inflated. Every field below
            // is set on each bind, so no values linger from the previous row.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.question_list_item, null);
            }
            AQuery aq = new AQuery(contentView);
            QuestionBean question = (QuestionBean) getItem(position);
            // 用户头像
            String avator = question.getAvatar();
            // Avatar paths without an http prefix are treated as relative and prefixed with
            // GL_ADDRESS. For example, "/a.png" becomes GL_ADDRESS + "/a.png".
            if (!avator.startsWith("http"))
                avator = HttpAddress.GL_ADDRESS + avator;
            // Loads with memory and file caching, a target width of 60, and the default avatar as
            // the fallback.
            aq.id(R.id.img_avator).image(avator, true, true, 60, R.drawable.user_default_avator);

            // 姓名
            aq.id(R.id.txt_name).text(question.getMember_name());
            // 内容
            aq.id(R.id.txt_content).text(RichtextParse.formatContentNoClick(question.getContent(), context));
            aq.id(R.id.txt_collectnum).text("" + question.getMfav());
            aq.id(R.id.txt_replynum).text("" + question.getAnswernum());
            // 回复时间
            aq.id(R.id.txt_date).text(question.getCreate_datetime());

            // These are the values txt_collectnum and txt_replynum finally show: commendnum and
            // reply_num, set after the earlier texts.
            aq.id(R.id.txt_collectnum).text("" + question.getCommendnum());
            aq.id(R.id.img_collect).image(R.drawable.icon_zan_2);
            aq.id(R.id.txt_replynum).text("" + question.getReply_num());
            aq.id(R.id.txt_tag).text(R.string.question_txt_3);
            aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.centry_green));

            // Click handlers are bound again on every bind, using this bind's position.
            setOnclickListener(aq, position);
            return contentView;
        }

        private void setOnclickListener(final AQuery aq, final int position) {
            aq.id(R.id.bt_collect).clicked(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Disabling the tapped button blocks further taps on it until the callback
                    // turns it back on.
                    v.setClickable(false);
                    final QuestionBean bean = listDatas.get(position);
                    // Optimistic toggle: with is_commend 0 and commendnum 4, the row shows 1 and 5
                    // at once. A server rejection turns it back to 0 and 4.
                    if (bean.getIs_commend() == 0) {
                        bean.setIs_commend(1);
                        bean.setCommendnum(bean.getCommendnum() + 1);
                    } else {
                        bean.setIs_commend(0);
                        bean.setCommendnum(bean.getCommendnum() - 1);
                    }
                    notifyDataSetChanged();
                    // 点赞
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("token", Login_util.getInstance().getToken(context));
                    params.put("source", "3");
                    params.put("version", "21");
                    // Only reply_id identifies the target. No direction is sent, so praising and
                    // un-praising send the same request.
                    params.put("reply_id", listDatas.get(position).getReply_id());
                    AQuery httpAq = new AQuery(v);
                    httpAq.ajax(HttpAddress.QUESTION_PRAISE, params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            // position was captured when the row was bound, so the bean is looked
                            // up by that index when the reply arrives.
                            QuestionBean bean = listDatas.get(position);
                            // The button is re-enabled before any branch, so it comes back on
                            // every outcome.
                            v.setClickable(true);
                            if (object == null) {
                                Toast.makeText(context, R.string.error_connect, Toast.LENGTH_SHORT).show();
                            } else {
                                String object_str = object.replace("\ufeff", "");
                                try {
                                    JSONObject json_obj = new JSONObject(object_str);
                                    if (json_obj.getInt("code") != 0) {
                                        // A non-zero code undoes the local toggle by applying the
                                        // same flip again.
                                        if (bean.getIs_commend() == 0) {
                                            bean.setIs_commend(1);
                                            bean.setCommendnum(bean.getCommendnum() + 1);
                                        } else {
                                            bean.setIs_commend(0);
                                            bean.setCommendnum(bean.getCommendnum() - 1);
                                        }
                                        ShowServiceMessage.Show(context, json_obj.getString("code"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Notifying in every case makes the row show the final praise state
                            // and count.
                            QListAdapter.this.notifyDataSetChanged();
                        }
                    });

                }
            });

            // In this list the reply button in each row is made non-clickable.
            aq.id(R.id.bt_reply).clickable(false);

        }

    }

}

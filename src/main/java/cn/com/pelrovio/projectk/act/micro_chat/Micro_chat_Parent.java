/*
 * Shows one tab of chat posts in a pull-to-refresh list and pages them from the server by offset.
 * A pull down reloads from offset 0, and a pull up asks for the next page starting at the current
 * item count. Both paths end in resolveJson, which turns a JSON array into beans in listDatas, the
 * list the adapter also reads. The first page of each tab is kept in the preference cache so it
 * can be shown offline. Tapping a post opens a detail screen for a result, and onActivityResult
 * then replaces or removes that post in place.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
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
public class Micro_chat_Parent extends Fragment {
    AQuery aq;
    PullToRefreshListView mListview;
    Micro_Chat_Adapter adapter;
    TextView title_text;
    TextView txtPublishStatus;
    /**
     * Selects which feed the server returns and which cache key is used, and tabs 6 and 7 also
     * change what detail screens receive.
     */
    private int tab = 0;
    private String title_str = null;
    /**
     * Shared with the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged on the adapter.
     */
    List<Micro_Chat_bean> listDatas = new ArrayList<>();

    public Micro_chat_Parent() {
        super();
    }

    public Micro_chat_Parent(int tab, String title_str) {
        this.tab = tab;
        this.title_str = title_str;
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putString("title_str", title_str);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads from arguments rather than the fields, because a recreated fragment has only its
        // Bundle, so getArguments must not be null here.
        tab = getArguments().getInt("tab");
        title_str = getArguments().getString("title_str");
        View v = inflater.inflate(R.layout.micro_chat_list, null);
        initView(v);
        return v;
    }

    public void initView(View v) {
        aq = new AQuery(this.getActivity());
        aq.id(v.findViewById(R.id.public_add_homepage)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MicroChatUtil.newChat(getActivity());
            }
        });
        aq.id(v.findViewById(R.id.public_back_homepage)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Micro_chatAct) getActivity()).showSlidmenuMenu();
            }
        });
        title_text = (TextView) v.findViewById(R.id.main_settext);
        txtPublishStatus = (TextView) v.findViewById(R.id.txt_publish);
        title_text.setText(title_str);
        mListview = (PullToRefreshListView) v.findViewById(R.id.Micro_Chat_listview);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMicro_Chats(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMicro_Chats(listDatas.size());
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
                Intent intent = new Intent();
                // List positions are one ahead of listDatas indices because of the refresh list's
                // header row, so position 1 is item 0.
                Micro_Chat_bean bean = (Micro_Chat_bean) adapter.getItem(position - 1);
                intent.putExtra("microChatBean", bean);
                if (tab == 6 || tab == 7) {
                    intent.putExtra("WEILIAO_TYPE", 1);
                }
                if (bean.getExpand_type() == 1) {
                    intent.setClass(getActivity(), Micro_VoteDetail.class);
                } else {
                    intent.setClass(getActivity(), Micro_chat_detail.class);

                }
                // The request code carries the position, so position 3 gives code 10003, which
                // onActivityResult maps back to index 2.
                startActivityForResult(intent, position + 10000);
            }
        });
        adapter = new Micro_Chat_Adapter(getActivity(), listDatas);
        mListview.setAdapter(adapter);
        // No other code here calls getMicro_Chats at start, so the first page load depends on this
        // refresh firing the pull-down listener.
        mListview.setRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity p = getActivity();
        // Any OK result is treated as coming from the detail screen launched on item click.
        if (resultCode == p.RESULT_OK) {
            // The old bean is always removed, and the returned one is put back at the same index
            // unless the detail screen sent Delete set to 1.
            listDatas.remove(requestCode - 10000 - 1);
            if (data.getIntExtra("Delete", 0) != 1)
                listDatas.add(requestCode - 10000 - 1, (Micro_Chat_bean) data.getSerializableExtra("microChatBean"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads one page starting at offset. Offline, only the first page is served, from the cache
     * under "weibo_" plus the tab; offline paging only ends the pull.
     */
    public void getMicro_Chats(final int offset) {
        try {

            // Offline, the pull is ended at once, and only a first-page request reads the cache,
            // so pulling up offline just stops the spinner.
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                mListview.onRefreshComplete();

                if (offset == 0) {
                    final String jsonData = CachePreferencesUtils.getCache(getActivity(), "weibo_" + String.valueOf(tab));
                    resolveJson(offset, jsonData);

                }
            } else {
                loadDataFromServer(offset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors end the refresh after a one-second delay on the main thread instead of
            // at once.
            Handler handler = new Handler(getActivity().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListview.onRefreshComplete();
                }
            }, 1000);

        }
    }

    /**
     * 从服务器取得数据
     */
    public void loadDataFromServer(final int offset) {
        // The offset is the number of posts already held, so with 20 loaded a pull up sends offset
        // 20.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("offset", offset);
        params.put("tab", tab);
        aq.ajax(HttpAddress.MICRO_CHAT_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // Switches back to both pull directions, undoing the pull-down-only mode set when
                // an earlier load came back empty.
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
                mListview.onRefreshComplete();
                // A null result is treated as a connection failure: the user gets a toast and the
                // list shows the failure background.
                if (result == null) {// 连接失败,
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.toast_micro_chat_connecterror));
                } else {
                    JSONObject mJson;
                    try {
                        try {
                            mJson = new JSONObject(result);
                        } catch (Exception e) {
                            // If the body does not parse, one more try is made with its first
                            // character dropped, and a second failure falls through to the outer
                            // JSONException handler.
                            mJson = new JSONObject(result.substring(1));
                        }
                        // A non-zero code is passed to ShowServiceMessage and leaves the current
                        // list unchanged.
                        if (mJson.getInt("code") != 0) {
                            ShowServiceMessage.Show(getActivity(), mJson.getString("code"));
                        } else {
                            final String jsonData = mJson.getString("data");
                            // 缓存第一页数据
                            if (offset == 0 && jsonData != null && jsonData.length() != 0) {
                                // Only a non-empty first page replaces the cache, so an empty
                                // reply keeps the last good copy.
                                CachePreferencesUtils.writeCache(getActivity(), "weibo_" + String.valueOf(tab), jsonData);
                            }
                            resolveJson(offset, jsonData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void refreshNotificationCount() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Missing keys fall back to the opt defaults, empty text or zero, so a partial object still
     * yields a bean.
     */
    private Micro_Chat_bean getChatBean(JSONObject job) {
        Micro_Chat_bean bean = new Micro_Chat_bean();
        try {
            // The avatar is only set when the field is non-empty, so the bean keeps its own
            // default otherwise.
            if (job.optString("avatar") != null && !job.optString("avatar").equals(""))
                bean.setAvatar(job.optString("avatar"));
            bean.setNickname(job.optString("nickname"));
            bean.setCompany_id(job.optInt("company_id"));
            bean.setContent(job.optString("content"));
            bean.setCreate_date(job.optString("create_date"));
            bean.setCreate_time(job.optLong("create_time"));
            bean.setIchat_id(job.optInt("ichat_id"));
            bean.setImages(job.optString("images"));
            bean.setIsDiged(job.optInt("isDiged"));
            bean.setIsFaved(job.optInt("isFaved"));
            bean.setMdig(job.optInt("mdig"));
            bean.setMember_id(job.optInt("member_id"));
            bean.setMember_name(job.optString("member_name"));
            bean.setMfav(job.optInt("mfav"));
            bean.setMreply(job.optInt("mreply"));
            bean.setAddress(job.optString("address"));
            bean.setParent_id(job.optInt("parent_id"));
            bean.setSource(job.optString("source"));
            bean.setTransnum(job.optInt("transnum"));
            bean.setViewnum(job.optInt("viewnum"));
            bean.setExpand_type(job.optInt("expand_type"));
            bean.setExpand_id(job.optInt("expand_id"));
            bean.setVote_data(job.optString("vote_data"));
            bean.setMedia(job.optString("media"));
            bean.setMedia_type(job.optInt("media_type"));
            if (job.optJSONObject("parent") != null) {
                // A nested parent object is converted by the same method recursively, and each
                // level of nesting becomes its own bean.
                bean.setParent(getChatBean(job.getJSONObject("parent")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public void onPause() {
        // Releases the adapter's media player whenever the fragment leaves the foreground.
        adapter.releaseMediaPlayer();
        super.onPause();
    }

    /**
     * Scrolls to the top and starts a refresh, so the list reloads from the first page.
     */
    public void notifyDataSetChanged() {
        mListview.getRefreshableView().setSelection(0);
        mListview.setRefreshing();
    }

    /**
     * Throws JSONException when jsonData is not a JSON array, which getMicro_Chats catches on the
     * offline path.
     */
    public void resolveJson(int offset, String jsonData) throws JSONException {
        mListview.onRefreshComplete();
        mListview.setVisibility(View.VISIBLE);
        JSONArray json_data = new JSONArray(jsonData);
        // Offset 0 replaces the whole list, and any other offset appends the page after the items
        // already held.
        if (offset == 0) {
            listDatas.clear();
        }
        for (int i = 0; i < json_data.length(); i++) {
            JSONObject job = json_data.getJSONObject(i);
            listDatas.add(getChatBean(job));

        }
        if (listDatas.size() == 0) {// 当前一条数据都没有,显示没有数据提示
            // With nothing to show, pull up is turned off and the empty-state background is shown;
            // loadDataFromServer turns both directions back on later.
            mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration on the shared bus lasts from attach to detach, so this fragment gets bus
        // events for that whole time.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

}

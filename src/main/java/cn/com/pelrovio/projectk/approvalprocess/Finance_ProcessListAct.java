/*
 * Shows a pull-to-refresh list of approval flow templates loaded from the server, and opens the
 * matching form activity when a row is tapped. The first load starts at the end of initWidget, and
 * every later pull calls getListDatas. That call's callback rebuilds listDatas from the JSON reply
 * and tells GdvAddapter to redraw. listDatas is the one store shared by the adapter, the click
 * handler and the network callback. A tap looks up the row's type_id in
 * Process2Activity.processMap to get a class name, then passes the whole bean plus its ids and
 * title as extras.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_ProcessListAct extends BaseActivity {
    public static final int PROCESS_FINANCE = 0;
    public static final int PROCESS_PERSONEL = 0;
    private AQuery mAq;
    private PullToRefreshListView mListView;
    /**
     * Backing list for GdvAddapter and the click handler; it is refilled in place on each
     * successful load, so the adapter keeps the same list object throughout.
     */
    private List<ApvProcessListBean> listDatas = new ArrayList<ApvProcessListBean>();
    public static final String PROCESSNAME = "ProcessCategory";
    private GdvAddapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.approvalprocess_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.approveprocess_start_new_finance);
        mAq = new AQuery(getActivity());
        initWidget();
    }

    /**
     * Sets the adapter, click listener and refresh listener before calling setRefreshing, so the
     * refresh listener is already in place when the first load fires.
     */
    private void initWidget() {
        mListView = (PullToRefreshListView) findViewById(R.id.public_listview);
        adapter = new GdvAddapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clicked positions run one ahead of listDatas, hence position - 1; the local
                    // named flow_id holds the bean's type_id, which is the processMap key.
                    int flow_id = listDatas.get(position - 1).getType_id();
                    // A type_id missing from processMap gives a null class name, and Class.forName
                    // then throws; that, like a class that cannot be found, lands in the catch
                    // below and shows a toast instead of crashing.
                    Intent intent = new Intent(getActivity(), Class.forName(Process2Activity.processMap.get(flow_id)));
                    intent.putExtra("ApvProcessListBean", (Serializable) listDatas.get(position - 1));
                    intent.putExtra("flow_id", listDatas.get(position - 1).getFlow_id());
                    intent.putExtra("type_id", flow_id);
                    intent.putExtra("title", listDatas.get(position - 1).getTitle());
                    // Types 3 and 4 open one shared trip form and types 5 and 6 one shared
                    // entertainment form, so these extras tell the shared activity which variant
                    // to show; for example type 4 sends bussinesstriptype 0.
                    if (flow_id == 3) {
                        intent.putExtra("bussinesstriptype", 1);
                    } else if (flow_id == 4) {
                        intent.putExtra("bussinesstriptype", 0);
                    } else if (flow_id == 6) {
                        intent.putExtra("Entertaintype", 1);
                    } else if (flow_id == 5) {
                        intent.putExtra("Entertaintype", 0);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.noentry_form_go_web_application), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getListDatas();
            }
        });
        // Starts the first load through the refresh listener above rather than by calling
        // getListDatas directly.
        mListView.setRefreshing();
    }

    private void getListDatas() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        mAq.ajax(HttpAddress.APPROVALPROCESS_FINANCELIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Stops the refresh spinner first, so it ends whatever the outcome of the request.
                mListView.onRefreshComplete();
                if (status.getCode() == 200) {
                    Log.i("======APPROVALPROCESS_FINANCELIST======", object);
                    try {
                        JSONObject object_str = null;
                        try {
                            object_str = new JSONObject(object);

                        } catch (JSONException e) {
                            // retry without the leading character
                            object_str = new JSONObject(object.substring(1));
                        }

                        // A code of 0 marks success; any other code is passed to
                        // ShowServiceMessage as text, and the rows already shown stay on screen.
                        if (object_str.getInt("code") == 0) {
                            // The list is cleared only after success is confirmed, so a failed
                            // request keeps the previous rows.
                            listDatas.clear();
                            JSONArray arrays = object_str.getJSONObject("data").getJSONArray("flow_list");
                            for (int i = 0; i < arrays.length(); i++) {
                                ApvProcessListBean bean = new ApvProcessListBean();
                                JSONObject jobj = arrays.getJSONObject(i);
                                bean.setTitle(jobj.getString("title"));
                                int typeID = jobj.getInt("type_id");
                                    bean.setType_id(typeID);
                                    bean.setFlow_id(jobj.getInt("flow_id"));
                                    // files and content are read with optString, so a missing one
                                    // does not stop parsing; title, type_id, flow_id,
                                    // audit_process and audit_process_key are required and throw
                                    // if absent.
                                    String files = jobj.optString("files");
                                    bean.setFiles(files);
                                    String content = jobj.optString("content");
                                    bean.setContent(content);
                                    bean.setCurrent_audit_process(jobj.getString("audit_process"));
                                    // Copies the audit_process_key array into a String[]; an empty
                                    // array gives a zero-length one.
                                    JSONArray current_audit_process_key = jobj.getJSONArray("audit_process_key");
                                    String[] strs = new String[current_audit_process_key.length()];
                                    for (int j = 0; j < strs.length; j++) {
                                        strs[j] = current_audit_process_key.getString(j);
                                    }
                                    bean.setCurrent_audit_process_key(strs);
                                    listDatas.add(bean);


                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ShowServiceMessage.Show(getActivity(), object_str.getInt("code") + "");
                        }
                    } catch (JSONException e1) {
                        // A parse error can strike partway through the loop, after the clear;
                        // redrawing here shows whatever beans were added before the bad entry.
                        adapter.notifyDataSetChanged();
                        e1.printStackTrace();
                    }

                } else {
                    // Any non-200 status, including a network failure, shows the failure
                    // background and leaves the current rows in place.
                    mListView.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.network_failed_try_refresh_));
                }
            }
        });
    }

    /**
     * Shows each bean's title in a dayweekly_adapter_item row and reuses recycled views when
     * given; getItemId returns 0 for every row, so row ids carry no meaning.
     */
    class GdvAddapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dayweekly_adapter_item, null);
            }
            AQuery aq = new AQuery(convertView);
            ApvProcessListBean bean = listDatas.get(position);
            aq.id(R.id.listitem_name).text(bean.getTitle());
            return convertView;
        }

    }
}

/*
 * Shows the members of the signed-in user's department in a pull-to-refresh list. Creating the
 * view sets the list refreshing, and that runs the refresh listener, which calls getGroutMembers
 * with GlobalVar.UserInfo.department_id. The callback refills listdata_menbers and sends message
 * 1, and the handler then creates the adapter or tells it the data changed. Tapping a row opens
 * that member's details through ContactsAct, and the search field opens Organization_serchAct.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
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
public class Groups_MyDepartment extends Fragment {

    AQuery aq;

    PullToRefreshListView listview;

    ImageButton back;

    private View mainView;

    /**
     * Cleared and refilled in place on each successful load, so the adapter built from it the
     * first time keeps seeing current data.
     */
    private List<Contacts_Org> listdata_menbers = new ArrayList<Contacts_Org>();

    Org_Addapter addapter;//adapter

    EditText serch;



    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
     * Message 1 means the member list was reloaded, and 4 and 5 both show the connection-error
     * toast.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            ProgressBar_util.stopProgressDialog();
            switch(msg.what){
                case 1:
                    // The first load builds the adapter on the list object itself. Later loads
                    // only call notifyDataSetChanged, since the object is the same.
                    if(addapter == null){
                        addapter = new Org_Addapter(getActivity(), listdata_menbers , listview.getRefreshableView() ,true);
                        listview.setAdapter(addapter);
                    }else {
                        addapter.notifyDataSetChanged();
                    }

                    break;
                case 4:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    break;

            }
        };
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.contact_organization, container, false);
        aq = new AQuery(getActivity());

        listview = (PullToRefreshListView) mainView.findViewById(R.id.contacts_org_listview);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date and time in abbreviated form, shown as the
                // last-updated text in the pull header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Each pull reloads the whole department from the department id in GlobalVar, not
                // a page of it.
                getGroutMembers(GlobalVar.UserInfo.department_id);
            }
        });

        // The list starts with no adapter, and setRefreshing then puts it in its refreshing state,
        // which runs the listener above and starts the first load.
        listview.setAdapter(null);
        listview.setRefreshing();

        serch = (EditText) mainView.findViewById(R.id.contacts_org_serch);

        back = (ImageButton) mainView.findViewById(R.id.contacts_org_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ContactsAct)getActivity()).starttoPersonInfo(listdata_menbers.get(position - 1).getTag());
            }
        });

        initWidget_Linsener();

        return mainView;
    }

    private void initWidget_Linsener() {
        serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the whole view up by the height of the search field's parent before the
                // search screen opens; onActivityResult scrolls it back on request code 100.
                mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Organization_serchAct.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            mainView.scrollTo(0, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Loads the members of one department by posting the token, source 3 and the department id.
     * The callback refills the shared list and tells the handler to refresh the list.
     */
    private void getGroutMembers(String department_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("department_id", department_id);

        aq.ajax(HttpAddress.DEPARTMENT_MENBER, params, String.class, new AjaxCallback<String>() {

            public void callback(String url, String object_str,
                                 AjaxStatus status) {
                // The refresh indicator is closed first, so it ends for every outcome, including a
                // null body or a parse failure.
                listview.onRefreshComplete();
                if (object_str == null) {
                    // With no body the list shows the connection-failed background and text, and
                    // listdata_menbers keeps whatever the previous load put in it.
                    listview.setFailureLoadBg(R.drawable.pub_connectfailed,getString(R.string.load_error_txt));
                }
                else {
                    JSONObject object;
                    try {
                        try {
                            // If the body does not parse, one leading character is dropped and
                            // parsing is tried once more. A second failure lands in the outer
                            // catch and only prints the stack trace.
                            object = new JSONObject(object_str);
                        } catch (JSONException e) {
                            object_str = object_str.substring(1);
                            object = new JSONObject(object_str);
                        }

                        if (object.getInt("code") == 0) {
                            JSONArray jsons = object.getJSONArray("data");
                            listdata_menbers.clear();
                            for (int i = 0; i < jsons.length(); i++) {
                                JSONObject job = jsons.getJSONObject(i);
                                Contacts_Org contacts_org = new Contacts_Org();

                                contacts_org.setName(job.getString("member_name"));
                                contacts_org.setIcon(job.getString("avatar"));
                                contacts_org.setPhone(job.getString("phone"));
                                contacts_org.setMobile(job.getString("mobile"));
                                contacts_org.setMessage(job.getString("email"));
                                contacts_org.setPosition_id(job.getInt("position_id"));
                                contacts_org.setPosition(job.getString("position_name"));
                                contacts_org.setTag(job.getString("member_id"));
                                contacts_org.setNickname(job.getString("nickname"));
                                contacts_org.setIshaschild(false);
                                // Each member is also appended to Organization.listdata_menbers,
                                // besides this fragment's own list.
                                Organization.listdata_menbers.add(contacts_org);
                                listdata_menbers.add(contacts_org);
                            }
                            // An empty department shows the no-data background but still sends
                            // message 1, so an adapter is created over the empty list.
                            if(listdata_menbers.size() == 0){
                                listview.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
                            }

                            handler.sendEmptyMessage(1);
                        }
                        else {
                            // A non-zero server code is shown through ShowServiceMessage and no
                            // message is sent, so the list keeps its earlier contents.
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}

/*
 * Shows the groups the signed-in user belongs to as an expandable list, with each group's members
 * as its children. getGroups posts the token to the group-list address, builds one Contacts_Group
 * per entry, and starts a member request for each one. Each member callback fills that group's
 * child list and sends message 1 to the handler. The handler counts these messages and builds the
 * adapter only once the count reaches the number of groups. Tapping a member opens that person's
 * details in ContactsAct, and tapping the search field opens Organization_serchAct.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Groups_Interest extends  Fragment{

    AQuery aq;

    GroupListView listview;

    ImageButton back;


    ProgressBar progressbar;

    private View  mainView;


    /**
     * Filled in the order of the response's data array, so groupPosition in the child-click
     * listener indexes straight into it; the same list object is handed to the adapter.
     */
    private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();

    /**
     * Stays null until every member request has reported, then is created once and never replaced.
     */
    private Group_Adapter addapter;//adapter

    EditText serch;

    /**
     * groupNum is set from the data array length in getGroups, and loadedGroupNum counts member
     * requests that have finished in any way; the list is shown only when the two are equal.
     */
    private int groupNum;
    private int loadedGroupNum;


    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
     * Message 1 means one group's member request finished, and 4 means the group list came back
     * with no body. Every message, including ones that change nothing, first closes any progress
     * dialog.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            ProgressBar_util.stopProgressDialog();
            switch(msg.what){
                case 1:
                    loadedGroupNum++;
                    // For example, with three groups groupNum is 3, and the list appears on the
                    // third message 1 whatever order the member responses arrive in.
                    if (loadedGroupNum == groupNum) {
                        progressbar.setVisibility(View.GONE);
                        // Guards against building a second adapter if more completion messages
                        // arrive after the list is already shown.
                        if (addapter == null) {
                            addapter = new Group_Adapter(getActivity(), listview , groups);
                            listview.setAdapter(addapter);
                        }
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
        mainView = inflater.inflate(R.layout.contact_group, container, false);

        aq = new AQuery(getActivity());

        listview = (GroupListView) mainView.findViewById(R.id.contacts_group_listview);

        TextView title = (TextView) mainView.findViewById(R.id.title_text);

        title.setText(R.string.contact_groups);

        // The header view is inflated with no parent, so its root layout parameters from XML are
        // not applied against a container.
        listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));

        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                ((ContactsAct)getActivity()).starttoPersonInfo(""+groups.get(groupPosition).getChild().get(childPosition).getId());
                return false;
            }
        });

        serch = (EditText) mainView.findViewById(R.id.contacts_group_serch);

        back = (ImageButton) mainView.findViewById(R.id.contacts_group_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragActivity)getActivity()).showSlidmenuMenu();
            }
        });

        progressbar = (ProgressBar) mainView.findViewById(R.id.main_funct_progress);

        // The request is started before the listeners are attached, but its result only reaches
        // the screen later through the callback, by which time the views are set up.
        getGroups();

        initWidget_Linsener();

        return mainView;
    }


    private void initWidget_Linsener() {
        serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the whole view up by the height of the search field's parent so the
                // search screen opens from a shifted layout; onActivityResult scrolls it back.
                mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
                Intent intent = new Intent();
                intent.setClass(getActivity(),Organization_serchAct.class);
                // Request code 100 is what onActivityResult checks to undo the scroll, whatever
                // result code the search screen returns.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100){
            mainView.scrollTo(0, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the group list and then starts one member request per group. The progress bar stays
     * visible until the handler sees all member requests finish, or until an empty list is
     * returned.
     */
    private void getGroups() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // The request always sends source 3 and group_type 1 together with the login token.
        params.put("source", "3");
        params.put("group_type", "1");

        aq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {

            public void callback(String url, String object_str,
                                 AjaxStatus status) {
                // With no body, message 4 shows a connection-error toast, and no member requests
                // are started.
                if (object_str == null) {
                    handler.sendEmptyMessage(4);
                }
                else {
                    JSONObject object;
                    try {
                        // If the body does not parse, one leading character is dropped and parsing
                        // is tried once more. A second failure falls through to the outer catch,
                        // which only prints the stack trace.
                        try {
                            object = new JSONObject(object_str);
                        } catch (JSONException e) {
                            object_str = object_str.substring(1);
                            object = new JSONObject(object_str);
                        }

                        if (object.getInt("code") == 0) {
                            JSONArray jsons = object.getJSONArray("data");
                            // Clearing before refilling keeps a repeated load from appending
                            // duplicate groups.
                            groups.clear();
                            groupNum = jsons.length();
                            // With zero groups no member request will ever send message 1, so the
                            // progress bar has to be hidden here.
                            if(jsons.length() == 0){
                                progressbar.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsons.length(); i++) {
                                JSONObject job = jsons.getJSONObject(i);
                                Contacts_Group group = new Contacts_Group();
                                group.setId(job.getInt("group_id"));
                                group.setName(job.getString("group_name"));
                                group.setIcon(job.getString("group_logo"));
                                // The group's create_time is kept in the nickname field and the
                                // leader's name in the position field, which is where the adapter
                                // is given them.
                                group.setNickname(job.getString("create_time"));
                                group.setPosition(job.getString("group_leader_name"));
                                // The member request starts before the group is added, but its
                                // callback only mutates this same object, so the group is already
                                // in the list when its children arrive.
                                getGroutMembers(group);
                                groups.add(group);
                            }
                        }
                        else {
                            // A non-zero server code is passed as a string to ShowServiceMessage,
                            // and the progress bar is left showing.
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Fetches one group's members and stores them as its children. Every branch of the callback,
     * whether null body, success, server error or parse failure, calls setChild and sends exactly
     * one message 1, so the handler's counter can reach groupNum.
     */
    private void getGroutMembers(final Contacts_Group group) {
        // Collects the members and is attached to the group on every path, so a failed request
        // leaves an empty child list rather than a null one.
        final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("group_id", group.getId());
        aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class, new AjaxCallback<String>() {

            public void callback(String url, String object_str,
                                 AjaxStatus status) {
                if (object_str == null) {
                    // A null body still reports completion, so a failed member request does not
                    // keep the whole list from appearing; that group gets an empty child list.
                    group.setChild(childs);
                    handler.sendEmptyMessage(1);
                }
                else {
                    Log.i("========GROUP_LIST_MEMBERS==========",object_str);
                    JSONObject object;
                    try {
                        try {
                            object = new JSONObject(object_str);
                        } catch (JSONException e) {
                            object_str = object_str.substring(1);
                            object = new JSONObject(object_str);
                        }

                        if (object.getInt("code") == 0) {
                            JSONArray jsonarray = object.getJSONArray("data");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                Contacts_Group child = new Contacts_Group();
                                JSONObject job = jsonarray.getJSONObject(i);
                                int memberID = job.getInt("member_id");
                                // A group_leader value of 1 marks the leader; any other value is
                                // treated as an ordinary member.
                                if(job.getInt("group_leader") == 1)    {
                                    child.setLeader(true);}
                                else{
                                    child.setLeader(false);
                                    // Only non-leaders get position_name, so a leader's position
                                    // stays whatever Contacts_Group holds by default.
                                    child.setPosition(job.getString("position_name"));}
                                // member_id is the value the child-click listener later passes to
                                // the person-info screen.
                                child.setId(memberID);
                                child.setName(job.getString("member_name"));
                                child.setNickname(job.getString("nickname"));
                                child.setPosition_id(job.getInt("position_id"));
                                child.setMessage(job.getString("email"));
                                child.setIcon(job.getString("avatar"));
                                child.setPhone(job.getString("phone"));
                                child.setMobile(job.getString("mobile"));
                                childs.add(child);
                            }
                            group.setChild(childs);
                            handler.sendEmptyMessage(1);
                        }
                        else {
                            group.setChild(childs);
                            handler.sendEmptyMessage(1);
                            // The completion message is sent before the server message is shown,
                            // so an error for one group still counts towards showing the list.
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body or missing field still counts as finished. Any members
                        // parsed before the failing entry stay in the list.
                        group.setChild(childs);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });

    }




}

/*
 * Shows the user's project teams as an expandable list whose groups are teams and whose children
 * are team members. onCreate wires the views and starts getGroups, which fetches the team list
 * and, for each team, sends a separate member request through getGroutMembers. Every member
 * callback fills its team's child list and posts message 1 to the shared handler. The handler
 * counts those answers in loadedGroupNum against groupNum and attaches the adapter only when the
 * two match. A null team-list response posts message 4 instead, which shows a connection-error
 * toast.
 */
package cn.com.pelrovio.projectk.act.contactHome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.Group_Adapter;
import cn.com.pelrovio.projectk.act.contacts.Organization_serchAct;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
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

public class ProjectTeamActivity extends BaseActivity{
	
	ImageButton back;
	AQuery aq;
	GroupListView  listview;
	ProgressBar progressbar;
	EditText serch;
	/**
	 * Team list shared by the parse loop, the child-click listener and the adapter; each entry's
	 * child list is filled later by its member request.
	 */
	private List<Contacts_Group> groups=new ArrayList<>(); 
	/**
	 * Number of teams in the last successful team-list response; the handler compares
	 * loadedGroupNum against it.
	 */
	private int groupNum ;
	/**
	 * Member responses received so far; only the handler increments it.
	 */
	private int loadedGroupNum ;
	/**
	 * Created at most once, when the last member response arrives, so the list shows nothing until
	 * every team has answered.
	 */
	private Group_Adapter addapter;
	private View mainView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.contact_group);
		aq = new AQuery(getActivity());
		
		TextView tv = (TextView) findViewById(R.id.title_text);
		tv.setText(R.string.contact_progectteam);		
		listview =(GroupListView) findViewById(R.id.contacts_group_listview);
		listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));
	    listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child index points into the tapped team's own child list, which
				// getGroutMembers has set by the time the adapter exists; the member id is passed
				// on as a string.
				starttoPersonInfo(groups.get(groupPosition).getChild().get(childPosition).getId()+"");
				return false;
			}
		});
		
		mainView = findViewById(R.id.contacts_group_main_sublay);
		serch = (EditText) findViewById(R.id.contacts_group_serch);
		back =(ImageButton) findViewById(R.id.contacts_group_back);

		back.setImageResource(R.drawable.pub_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressbar = (ProgressBar) findViewById(R.id.main_funct_progress);
		getGroups();
		initWidget_Linsener();
	}
	
	private void initWidget_Linsener(){
		serch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the main layout up by the height of the search box's parent before
				// opening the search screen; for example, a 120 px tall parent shifts the content
				// 120 px up. onActivityResult scrolls it back.
				mainView.scrollTo(0, ((View)v.getParent()).getMeasuredHeight());
				Intent intent=new Intent();
				intent.setClass(getActivity(),Organization_serchAct.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search request (code 100) restores the scroll, whatever its result code, so a
		// cancelled search also resets it.
		if(requestCode == 100){
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getGroups(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "0");
		aq.ajax(HttpAddress.GROUP_LIST,params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if(object_str==null){
					// A null body is treated as a connection failure and posted as message 4.
					ProjectTeamActivity.this.handler.sendEmptyMessage(4);
				}else{
					JSONObject object;
					try {
						try{
							object = new JSONObject(object_str);
						}catch(JSONException e){
							// If the body does not parse, it is parsed again without its first
							// character, for example a body with one extra character before the
							// opening brace; if that also fails, the outer catch only logs the
							// error.
							object = new JSONObject(object_str.substring(1));
						}
						int code = object.getInt("code");
						if(code == 0){
							JSONArray jsons = object.getJSONArray("data");
							groups.clear();
							// Set before the loop sends any member request, so the handler
							// compares against this response's total.
							groupNum = jsons.length();
							if(jsons.length()==0){
								// With no teams, no member request is sent and the handler never
								// hides the progress bar, so it is hidden here instead and no
								// adapter is created.
								progressbar.setVisibility(View.GONE);
							}
							for(int i = 0 ; i < jsons.length(); i++){
								JSONObject json = jsons.getJSONObject(i);
								Contacts_Group g = new Contacts_Group();
								g.setId(json.getInt("group_id"));
								g.setName(json.getString("group_name"));																		
								g.setIcon(json.getString("group_logo"));
								g.setNickname(json.getString("create_time"));
								g.setPosition(json.getString("group_leader_name"));//负责人
								// The member request is sent before the team is added; its result
								// arrives later through a callback that only touches this object.
								getGroutMembers(g);
								groups.add(g);							
							}						
						}else{
							// A non-zero code is handed to ShowServiceMessage as a string, and no
							// member requests are sent in that case.
							ShowServiceMessage.Show(getActivity(),object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		});
	}

	/**
	 * Loads the members of one group into its child list and tells the handler once per group,
	 * whatever the outcome of the request.
	 */
	private void getGroutMembers(final Contacts_Group g){
		// One list per team, captured by the callback; it is attached to the team on every outcome
		// and stays empty if the request failed.
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
 
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", g.getId());
		aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class,new AjaxCallback<String>(){			
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if(object_str == null){
					// A null response still counts as one answered group, so one failed request
					// does not stop the list from appearing; that group gets an empty child list.
					g.setChild(childs);
					ProjectTeamActivity.this.handler.sendEmptyMessage(1);
				}else{
					JSONObject object;
					try {
						try{
							object = new JSONObject(object_str);
						}catch(JSONException e){
							// Same leading-character retry as in getGroups.
							object = new JSONObject(object_str.substring(1));
						}
						int code = object.getInt("code");	
						if(code == 0){
							JSONArray jsonarray = object.getJSONArray("data");
							for(int i = 0 ;i < jsonarray.length(); i++){
								Contacts_Group gm = new Contacts_Group();
								JSONObject data = jsonarray.getJSONObject(i);
								int memberID = data.getInt("member_id");
								int group_leader = data.getInt("group_leader");
								// Leaders are flagged and get no position name, while every other
								// member reads position_name. A non-leader entry without that key
								// therefore throws, and the catch below keeps the members parsed
								// so far.
								if(group_leader == 1){
									gm.setLeader(true);
								}else{
									gm.setLeader(false);
									gm.setPosition(data.getString("position_name"));
								}
								gm.setId(memberID);
								gm.setName(data.getString("member_name"));
								gm.setNickname(data.getString("nickname"));
								gm.setPosition_id(data.getInt("position_id"));
								gm.setMessage(data.getString("email"));
								gm.setIcon(data.getString("avatar"));
								gm.setPhone(data.getString("phone"));
								gm.setMobile(data.getString("mobile"));
								childs.add(gm);	
							}
							g.setChild(childs);
							ProjectTeamActivity.this.handler.sendEmptyMessage(1);
						}else{							
							// A non-zero code still posts message 1, so the team counts as
							// answered, with an empty child list.
							ShowServiceMessage.Show(getActivity(),object.getString("code"));
							g.setChild(childs);
							ProjectTeamActivity.this.handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error keeps whatever members were added before it and still
						// posts message 1.
						g.setChild(childs);
						ProjectTeamActivity.this.handler.sendEmptyMessage(1);
					}
				}
			}			
		});
	}
	
	//循环请求群员
	private Handler handler = new Handler(){		
		public void handleMessage(android.os.Message msg) {
			// Every message, the error ones included, dismisses the progress dialog.
			ProgressBar_util.stopProgressDialog();		
			switch (msg.what) {
			case 1:
				// For example, with 3 teams the adapter is built on the third message, whatever
				// order the teams answer in.
				loadedGroupNum ++;
				// Equality is tested, not at-least; every member request reports exactly once,
				// whatever its outcome, so the count reaches the total once all have answered.
				if(loadedGroupNum == groupNum){	
					progressbar.setVisibility(View.GONE);
					if(addapter == null){
						// The adapter receives the groups list itself, so it sees the child lists
						// the callbacks already set.
						addapter = new Group_Adapter(getActivity(),listview,groups);
						listview.setAdapter(addapter);
					}
				}
				break;
			case 4:
				// Posted by getGroups when the team-list response body is null.
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	public void starttoPersonInfo(String UserId){
		Intent intent = new Intent(this,PersonInfoAct.class);
		intent.putExtra("UserID", UserId);
		startActivity(intent);
	}

}

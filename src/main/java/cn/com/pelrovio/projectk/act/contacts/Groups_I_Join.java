/*
 * Lists the groups the user has joined, in two stages: one request fetches the groups, then one
 * request per group fetches its members. Each member response fills that group's child list and
 * posts message 1 to the handler. The handler counts these and builds the adapter only once the
 * count equals the number of groups. The groups list, groupNum, loadedGroupNum and addapter are
 * shared between the callbacks and the handler, and onCreateView resets the counter and the
 * adapter before starting the first request. Messages 4 and 5 show a connection-error toast.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Groups_I_Join extends Fragment {

	private View mainView;

	GroupListView listview;
	private Group_Adapter addapter;
	/**
	 * The same list object is handed to the adapter, so the groups are filled in place rather than
	 * replaced.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	AQuery aq;
	EditText serch;
	ImageButton back;
	ProgressBar progressbar;
	private int groupNum;
	private int loadedGroupNum;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message hides the spinner, including the first member response.
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// The adapter is built only once every group has reported back. Every member
				// request sends 1 once, whether it succeeds or fails.
				loadedGroupNum++;
				// The null check keeps a second adapter from being built. With 3 groups, the
				// adapter is set on the third message 1. With no groups, no message 1 ever
				// arrives, which is why getGroups hides the spinner itself.
				if(loadedGroupNum == groupNum && addapter == null){
					addapter = new Group_Adapter(getActivity(), listview, groups);
					listview.setAdapter(addapter);
				}
				
				break;
			case 4:
				//请求结果为空/网络错误
				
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		mainView = inflater.inflate(R.layout.contact_group, container, false);
		aq = new AQuery(getActivity());
		listview = (GroupListView) mainView
				.findViewById(R.id.contacts_group_listview);
		TextView title = (TextView) mainView.findViewById(R.id.title_text);
		title.setText(R.string.contact_addgroups);
		// The header uses the same layout as the group rows, so configureQQHeader can fill it with
		// the same view ids.
		listview
				.setHeaderView(getActivity().getLayoutInflater().inflate(
						R.layout.contact_group_title_addapter, null));
		// Hands the member id as text to the host activity, which therefore must be a ContactsAct.
		// Returning false leaves the click unconsumed.
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				((ContactsAct) getActivity()).starttoPersonInfo(groups.get(groupPosition).getChild().get(childPosition).getId() + "");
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
		progressbar = (ProgressBar) mainView
				.findViewById(R.id.main_funct_progress);
		// The fragment's fields outlive its view, so the counter and adapter are reset here before
		// the new load starts.
		addapter = null;
		loadedGroupNum = 0;
		getGroups();
		initWidget_Linsener();
		return this.mainView;
	}

	private void initWidget_Linsener() {
		// Scrolls the view up by the search bar's parent height, then opens search with request
		// code 100. The scroll is undone when that request returns.
		serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = (View) v.getParent();
				mainView.scrollTo(0, view.getMeasuredHeight());
				Intent intent = new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				startActivityForResult(intent, 100);

			}
		});
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getGroups() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "2");
		params.put("group_owner", "2");// 我加入的
		aq.ajax(HttpAddress.GROUP_LIST, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// A null body means no data came back, so the handler shows the
						// connection-error toast.
						if (object_str == null) {
							// 请求错误，没有真正请求到数据
							handler.sendEmptyMessage(4);
						} else {
							Log.i("======i-joined===", object_str.toString());
							try {
								JSONObject object = null;
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									// 去掉返回内容的第一个字符后重新解析
								    object = new JSONObject(object_str.substring(1));
								}
								// On a non-zero code, the server message for that code is shown
								// and the method returns. The list, groupNum and spinner are then
								// left as they were.
								int code = object.getInt("code");
								if (code != 0) {
									ShowServiceMessage.Show(getActivity(), object.getString("code"));
									return;
								}
								JSONArray jsons = object.getJSONArray("data");
								// Cleared before refilling so that a repeated load does not
								// duplicate groups.
								groups.clear();
								// Set before any member request starts, so the handler knows how
								// many responses to wait for. If parsing stops partway through the
								// loop, fewer requests are started than this count.
								groupNum = jsons.length();
								if(groupNum == 0){
									progressbar.setVisibility(View.GONE);
								}
								for (int i = 0; i < jsons.length(); i++) {
									JSONObject job = jsons.getJSONObject(i);
									final Contacts_Group group = new Contacts_Group();
									group.setId(job.getInt("group_id"));// 群组的id
									group.setName(job.getString("group_name"));// 群组的名字
									group.setIcon(job.getString("group_logo"));// 群组的头像
									// The nickname field carries the creation time, which the
									// adapter labels as such.
									group.setNickname(job.getString("create_time"));// 群组的创建时间,
									group.setPosition(job
											.getString("group_leader_name"));// 群组领导人的名字
									// The request starts before the group is added to the list.
									// Its callback writes to this same object, so the child list
									// appears in place once it arrives.
									getGroutMembers(group);
									groups.add(group);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Fetches one group's members and, on every path, sets a child list on the group and posts
	 * message 1 exactly once.
	 */
	private void getGroutMembers(final Contacts_Group group) {
		// One list per group, set on the group once the whole response has parsed, or empty when
		// the request fails.
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		// The group id is the value parsed from group_id in getGroups.
		params.put("group_id", group.getId());
		aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str == null) {
							// 请求错误，没有真正请求到数据
							group.setChild(childs);
							handler.sendEmptyMessage(1);
						} else {
							try {
								JSONObject object = null;
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									// 去掉返回内容的第一个字符后重新解析
								    object = new JSONObject(object_str.substring(1));
								}
								Log.i("======i-GROUP_LIST_MEMBERS===", object_str.toString());
								int code = object.getInt("code");
								if (code != 0) {
									ShowServiceMessage.Show(getActivity(), object.getString("code"));
									group.setChild(childs);
									handler.sendEmptyMessage(1);
									return;
								}
								JSONArray jsonarray = object.getJSONArray("data");
								for (int i = 0; i < jsonarray.length(); i++) {
									Contacts_Group child = new Contacts_Group();
									JSONObject job = jsonarray.getJSONObject(i);
									int memberID = job.getInt("member_id");
									// Only non-leaders get position_name; a leader's position
									// stays whatever a new Contacts_Group holds.
									if (job.getInt("group_leader") == 1) {
										child.setLeader(true);
									} else {
										child.setLeader(false);
										child.setPosition(job.getString("position_name"));
									}
									child.setId(memberID);
									child.setName(job.getString("member_name"));
									child.setNickname(job.getString("nickname"));// 成员的属性
									child.setPosition_id(job.getInt("position_id"));
									// The email is stored through setMessage.
									child.setMessage(job.getString("email"));
									child.setIcon(job.getString("avatar"));
									child.setPhone(job.getString("phone"));
									child.setMobile(job.getString("mobile"));
									childs.add(child);
								}
								// Set with the parsed members on success; on failure the group
								// gets an empty child list instead.
								group.setChild(childs);
								//判断是否获取到了全部的群成员.
								handler.sendEmptyMessage(1);
							} catch (JSONException e) {
								e.printStackTrace();
								// Uses a fresh empty list, so any members parsed before the error
								// are dropped.
								group.setChild(new ArrayList<Contacts_Group>());
								handler.sendEmptyMessage(1);
							}

						}
					}
				});
	}

}

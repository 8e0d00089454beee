/*
 * Shows the user's project teams as an expandable list, with each team opening to its members.
 * onCreateView inflates the layout and calls getGroups, which fetches the team list and then sends
 * one member request per team through getGroutMembers. Each member reply, good or bad, posts
 * message 1 to the handler. The handler counts these replies against groupNum and installs the
 * adapter once all of them have arrived. groups is shared by the callbacks, the adapter and the
 * child-click listener, so its order decides which team a click position maps to.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
public class Groups_Pro extends Fragment {

	/**
	 * Teams in server order; each entry's child list is filled in later by that team's own member
	 * request.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();

	GroupListView listview;
	private Group_Adapter addapter;
	EditText serch;
	ImageButton back;
	AQuery aq;
	ProgressBar progressbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.contact_group, container, false);
		aq = new AQuery(getActivity());
		TextView title = (TextView) mainView.findViewById(R.id.title_text);
		title.setText(R.string.contact_progectteam);
		listview = (GroupListView) mainView
				.findViewById(R.id.contacts_group_listview);
		listview.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.contact_group_title_addapter, null));
		// Both positions index straight into groups, and the member id becomes a string by joining
		// it to an empty string; the host must be a ContactsAct or the cast throws
		// ClassCastException.
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				((ContactsAct) getActivity()).starttoPersonInfo(""
						+ groups.get(groupPosition).getChild()
								.get(childPosition).getId());
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});

		serch = (EditText) mainView.findViewById(R.id.contacts_group_serch);
		back = (ImageButton) mainView.findViewById(R.id.contacts_group_back);

		// The host activity must extend BaseFragActivity; tapping back opens its sliding menu
		// rather than leaving the screen.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});

		progressbar = (ProgressBar) mainView
				.findViewById(R.id.main_funct_progress);

		// Starts the team request; the list stays empty, with the progress bar showing, until
		// every member reply has been counted.
		getGroups();
		initWidget_Linsener();
		return mainView;
	}

	/**
	 * Root of the inflated layout, kept so the search listener can scroll it and onActivityResult
	 * can scroll it back.
	 */
	private View mainView;

	private void initWidget_Linsener() {
		serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the whole layout up by the height of the search box's parent, which
				// hides that bar while the search screen is open.
				mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
				Intent intent = new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				// Request code 100 is the value onActivityResult matches to reset the scroll.
				startActivityForResult(intent, 100);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the search screen's code resets the scroll, whatever the result code, so a
		// cancelled search also restores the layout.
		if (requestCode == 100) {
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the global progress dialog first, whatever its code.
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 1:
				// Counts member replies; the adapter is built only once every group has answered.
				// Every member request sends one message, whether it succeeds or fails.
				loadedGroupNum++;
				// Example: with three teams groupNum is 3, and the adapter is attached when the
				// third reply raises loadedGroupNum to 3; the null check below keeps it to one
				// adapter per fragment instance.
				if (loadedGroupNum == groupNum) {
					progressbar.setVisibility(View.GONE);
					if (addapter == null) {
						addapter = new Group_Adapter(getActivity(), listview,
								groups);
						listview.setAdapter(addapter);
					}
				}
				break;
			// Codes 4 and 5 both show the connection-error toast; getGroups posts 4 when the team
			// request returns no body.
			case 4:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror,
						Toast.LENGTH_SHORT).show();
				break;

			}

		}
	};
	/**
	 * Team count from the last team reply; it is set before any member request is sent, so the
	 * handler compares against the count for that reply.
	 */
	private int groupNum;
	private int loadedGroupNum;

	/**
	 * Fetches the team list with source 3 and group_type 0, rebuilds groups from its data array
	 * and starts one member request per team.
	 */
	private void getGroups() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "0");

		aq.ajax(HttpAddress.GROUP_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// A null body means the request failed: message 4 shows an error, no
						// member requests are sent and the adapter is not attached.
						if (object_str == null) {
							handler.sendEmptyMessage(4);
							return;
						}
						try {
							JSONObject object;
							// If the body does not parse, parsing is retried with its first
							// character removed; a second failure falls to the outer catch.
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								object = new JSONObject(object_str
										.substring(1));
							}
							// A nonzero code is handed to ShowServiceMessage and nothing is
							// loaded.
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(
										getActivity(),
										object.getString("code"));
								return;
							}
							JSONArray jsons = object.getJSONArray("data");
							groups.clear();
							groupNum = jsons.length();
							// With no teams, no member reply will ever arrive, so the progress bar
							// is hidden here rather than by the handler.
							if (jsons.length() == 0) {
								progressbar.setVisibility(View.GONE);
							}
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject job = jsons.getJSONObject(i);
								Contacts_Group group = new Contacts_Group();
								group.setId(job.getInt("group_id"));
								group.setName(job.getString("group_name"));
								group.setIcon(job.getString("group_logo"));
								// The creation time is kept in the nickname field and the leader's
								// name in the position field of Contacts_Group.
								group.setNickname(job.getString("create_time"));
								group.setPosition(job
										.getString("group_leader_name"));
								// The member reply is handled asynchronously after this loop
								// finishes, so the team is already in groups when its children are
								// attached.
								getGroutMembers(group);
								groups.add(group);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fetches one team's members and attaches them to group, posting message 1 once per call on
	 * each handled path: missing body, nonzero code, full parse or JSON failure.
	 */
	private void getGroutMembers(final Contacts_Group group) {
		// Collects parsed members; it is set on the group on every handled path, even when empty.
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", group.getId());

		aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str == null) {
							group.setChild(childs);
							handler.sendEmptyMessage(1);
							return;
						}
						try {
							JSONObject object;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								object = new JSONObject(object_str
										.substring(1));
							}
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(
										getActivity(),
										object.getString("code"));
								group.setChild(childs);
								handler.sendEmptyMessage(1);
								return;
							}
							JSONArray jsonarray = object.getJSONArray("data");
							for (int i = 0; i < jsonarray.length(); i++) {
								Contacts_Group child = new Contacts_Group();
								JSONObject job = jsonarray.getJSONObject(i);

								int memberID = job.getInt("member_id");

								// Leaders are flagged and skip position_name, while other members
								// carry their position name; position_id is read for both.
								if (job.getInt("group_leader") == 1) {

									child.setLeader(true);
								} else {
									child.setLeader(false);
									child.setPosition(job
											.getString("position_name"));
								}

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
							// The member list is attached only after the whole array has parsed;
							// a failed reply gets it empty.
							group.setChild(childs);
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							group.setChild(new ArrayList<Contacts_Group>());
							handler.sendEmptyMessage(1);
						}
					}
				});
	}
}

/*
 * Lists the user's groups of one type in an expandable list, with each group's members nested
 * under it. onCreate wires the views and calls getGroups, which fetches the group list and, for
 * each group, calls getGroutMembers to load that group's child list. Every member request,
 * whatever its outcome, posts message 1 to the handler. The handler counts these messages against
 * groupNum and builds the adapter once the two are equal. The groups list is shared by the network
 * callbacks, the adapter and the child-click listener, which indexes into it by position.
 */
package cn.com.pelrovio.projectk.act.contactHome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class InteresGroupActivity extends BaseActivity
{
	GroupListView listview;
	EditText serch;
	ImageButton back;
	AQuery aq;

	private View mainView;

	private Group_Adapter addapter;
	/**
	 * Filled by getGroups in server order, so positions here match the group positions the list
	 * view reports on a child click.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_group);

		aq = new AQuery(getActivity());

		// Scrolled up when the search field is tapped and scrolled back in onActivityResult.
		mainView = findViewById(R.id.contacts_group_main_sublay);

		listview = (GroupListView) findViewById(R.id.contacts_group_listview);
		((TextView) findViewById(R.id.title_text)).setText(R.string.contact_groups);

		listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Maps the clicked group and child positions back through groups to a member id
				// and opens that profile; returning false leaves the click unconsumed.
				starttoPersonInfo(groups.get(groupPosition).getChild().get(childPosition).getId() + "");
				return false;
			}
		});

		serch = (EditText) findViewById(R.id.contacts_group_serch);
		back = (ImageButton) findViewById(R.id.contacts_group_back);
		back.setImageResource(R.drawable.pub_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		progressbar = (ProgressBar) findViewById(R.id.main_funct_progress);

		getGroups();
		initWidget_Linsener();
	}

	private void initWidget_Linsener()
	{

		serch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Scrolls the layout's content up by the height of the search field's parent while
				// the search screen opens.
				mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
				Intent intent = new Intent();

				intent.setClass(getActivity(), Organization_serchAct.class);
				// Request code 100 is what onActivityResult checks to undo the scroll.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// resultCode is not checked, so any return from request 100, including a cancel, resets
		// the scroll.
		if(requestCode==100)
			mainView.scrollTo(0, 0);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts finished member requests; compared with groupNum, the number of groups in the last
	 * list response.
	 */
	private int loadedGroupNum;
	private int groupNum;
	/**
	 * Built on the thread that constructs the activity, so messages are handled on the main thread
	 * and may touch views. Message 1 means one group's members are done; 4 and 5 both show the
	 * connection-error toast.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs for every message, whatever its kind.
			ProgressBar_util.stopProgressDialog();
			switch(msg.what)
			{
			case 1:

				loadedGroupNum++;
				// Example: a list of three groups sets groupNum to 3, and the adapter is built on
				// the third message 1, when every group already has its child list.
				if(loadedGroupNum == groupNum)
				{
					progressbar.setVisibility(View.GONE);
					if(addapter == null)
					{
						addapter = new Group_Adapter(getActivity(), listview, groups);
						listview.setAdapter(addapter);
					}
				}
				break;

			case 5:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;

			case 4:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Requests the group list with the login token, source 3 and group type 1. A null body posts
	 * message 4.
	 */
	private void getGroups()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "1");

		aq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object_str, AjaxStatus status)
			{
				if(object_str == null)
				{
					handler.sendEmptyMessage(4);
					return;
				}

				try
				{
					JSONObject object = null;
					try
					{
						object = new JSONObject(object_str);
					}
					catch (JSONException e)
					{
						// retry without the first character
						object = new JSONObject(object_str.substring(1));
					}
					
					int code = object.getInt("code");
					// A nonzero code is handed to ShowServiceMessage and parsing stops, so groups
					// and groupNum keep their earlier values.
					if(code != 0)
					{
						ShowServiceMessage.Show(getActivity(), object.getString("code"));
						return;
					}
					JSONArray jsons = object.getJSONArray("data");
					groups.clear();
					// Set before any member request is sent, so the handler always compares
					// against the full count.
					groupNum = jsons.length();

					// With no groups, no member request is sent and no message 1 arrives, so the
					// bar is hidden here.
					if(jsons.length() == 0)
						progressbar.setVisibility(View.GONE);

					for (int i = 0 ; i < jsons.length() ; i++)
					{
						JSONObject job = jsons.getJSONObject(i);
						Contacts_Group group = new Contacts_Group();

						group.setId(job.getInt("group_id"));
						group.setName(job.getString("group_name"));
						group.setIcon(job.getString("group_logo"));
						// The group's nickname field holds the creation time and its position
						// field holds the leader's name.
						group.setNickname(job.getString("create_time"));
						group.setPosition(job.getString("group_leader_name"));

						// The member request goes out before the group is added, but AQuery
						// delivers callbacks on the main thread, so no member callback runs until
						// this loop has added every group.
						getGroutMembers(group);
						groups.add(group);
					}

				}
				catch (JSONException e)
				{
					// A malformed list response is only logged.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every path (null body, nonzero code, parse error or success) sets the group's child list and
	 * posts exactly one message 1, so loadedGroupNum can reach groupNum.
	 */
	private void getGroutMembers(final Contacts_Group group)
	{
		// A fresh list per call, so each group holds its own member list.
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", group.getId());

		aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object_str, AjaxStatus status)
			{
				if(object_str == null)
				{
					// A null body still counts as finished, so the total can be reached. This
					// group's child list is left empty.
					group.setChild(childs);
					handler.sendEmptyMessage(1);
					return;
				}

				Log.i("========GROUP_LIST_MEMBERS==========", object_str);

				try
				{
					JSONObject object = null;
					try
					{
						object = new JSONObject(object_str);
					}
					catch (JSONException e)
					{
						// retry without the first character
						object = new JSONObject(object_str.substring(1));
					}

					int code = object.getInt("code");
					if(code != 0)
					{
						ShowServiceMessage.Show(getActivity(), object.getString("code"));
						// A service error still counts as finished, with an empty member list.
						group.setChild(childs);
						handler.sendEmptyMessage(1);
						return;
					}

					JSONArray jsonarray = object.getJSONArray("data");
					for (int i = 0 ; i < jsonarray.length() ; i++)
					{
						Contacts_Group child = new Contacts_Group();
						JSONObject job = jsonarray.getJSONObject(i);
						int memberID = 0;
						memberID = job.getInt("member_id");

						// Leaders get no position name; all other members take theirs from
						// position_name.
						if(job.getInt("group_leader") == 1)
						{
							child.setLeader(true);
						}
						else
						{
							child.setLeader(false);
							child.setPosition(job.getString("position_name"));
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
					group.setChild(childs);
					handler.sendEmptyMessage(1);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A parse failure partway through keeps the members read before it. For
					// example, if the third entry lacks a field, the first two are kept.
					group.setChild(childs);
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Opens PersonInfoAct for one member, passing the id under the extra key UserID.
	 */
	public void starttoPersonInfo(String UserId)
	{
		Intent intent = new Intent(this, PersonInfoAct.class);
		intent.putExtra("UserID", UserId);
		startActivity(intent);
	}
}

/*
 * Shows the groups returned for group type 2 and owner 2 in an expandable list, with each group's
 * members nested under it. onCreate sets up the views and calls getGroups, which parses the group
 * list and starts a getGroutMembers request for each group. Each member request ends by posting
 * message 1. The handler counts these messages and sets the adapter once the count reaches
 * groupNum. The groups list is shared between the callbacks, the adapter and the child-click
 * listener, which looks up members by position.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity
{
	GroupListView listview;
	EditText serch;
	ImageButton back;
	AQuery aq;

	private Group_Adapter addapter;
	/**
	 * Kept in server order, so a clicked group position indexes straight into it.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	ProgressBar progressbar;
	private View mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_group);

		aq = new AQuery(getActivity());

		listview = (GroupListView) findViewById(R.id.contacts_group_listview);
		((TextView) findViewById(R.id.title_text)).setText(R.string.contact_addgroups);

		listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Resolves the clicked member through groups and opens the profile with the id as
				// a string; returning false does not consume the click.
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
		// Looked up before any listener can fire, since both the search click and onActivityResult
		// scroll it.
		mainView = findViewById(R.id.contacts_group_main_sublay);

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

				// Moves the content up by the height of the search field's parent before the
				// search screen starts.
				mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
				Intent intent = new Intent();

				intent.setClass(getActivity(), Organization_serchAct.class);
				// onActivityResult keys its scroll reset on request code 100.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Any return from request 100, whatever the result code, scrolls the layout back to the
		// top.
		if (requestCode == 100)
			mainView.scrollTo(0, 0);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each message 1 adds one to loadedGroupNum. groupNum comes from the last list response.
	 */
	private int loadedGroupNum;
	private int groupNum;
	/**
	 * Bound to the main thread, so its cases update views directly. Messages 4 and 5 show the same
	 * connection-error toast.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs on any message, so the bar is hidden as soon as the first group's members
			// arrive, before the list is filled.
			progressbar.setVisibility(View.GONE);
			switch (msg.what)
			{
			case 1:
				loadedGroupNum++;
				// Example: with two groups, the first message 1 brings the count to 1 and does
				// nothing more; the second reaches 2 and sets the adapter.
				if (loadedGroupNum == groupNum)
				{
					if (addapter == null)
					{
						addapter = new Group_Adapter(getActivity(), listview,
								groups);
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
	 * Fetches the group list with the login token, source 3, group type 2 and owner 2. A null body
	 * posts message 4.
	 */
	private void getGroups()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");

		params.put("group_type", "2");

		params.put("group_owner", "2");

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
					Log.i("======i-joined===",  object_str.toString());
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
					// A nonzero code is shown through ShowServiceMessage and the response is
					// dropped without touching groups.
					if(code != 0)
					{
						ShowServiceMessage.Show(getActivity(), object.getString("code"));
						return;
					}
					JSONArray jsons = object.getJSONArray("data");
					groups.clear();
					// Recorded before the member requests go out, so the handler has the full
					// total to compare against.
					groupNum = jsons.length();

					// An empty list sends no member requests and so no message 1, so the bar is
					// hidden here.
					if(jsons.length() == 0)
						progressbar.setVisibility(View.GONE);

					for (int i = 0 ; i < jsons.length() ; i++)
					{
						JSONObject job = jsons.getJSONObject(i);
						Contacts_Group group = new Contacts_Group();

						group.setId(job.getInt("group_id"));
						group.setName(job.getString("group_name"));
						group.setIcon(job.getString("group_logo"));
						// Creation time is stored in the nickname field and the leader's name in
						// the position field.
						group.setNickname(job.getString("create_time"));
						group.setPosition(job.getString("group_leader_name"));

						// The request is sent before the group is added, but callbacks run later
						// on the main thread, after the loop ends.
						getGroutMembers(group);
						groups.add(group);
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads one group's members and attaches them to it. Each outcome (null body, service error,
	 * parse error or success) posts one message 1, so the count can still reach groupNum.
	 */
	private void getGroutMembers(final Contacts_Group group)
	{
		// A new list per group, attached to the group whether or not parsing completes.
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
				if (object_str == null)
				{
					// A null body still counts toward groupNum. The group's child list stays
					// empty.
					group.setChild(childs);
					handler.sendEmptyMessage(1);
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
					
					Log.i("======i-GROUP_LIST_MEMBERS===",  object_str.toString());
					
					int code = object.getInt("code");
					if(code != 0)
					{
						ShowServiceMessage.Show(getActivity(), object.getString("code"));
						// A service error attaches an empty member list and still counts the group
						// as done.
						group.setChild(childs);
						handler.sendEmptyMessage(1);
						return;
					}
					JSONArray jsonarray = object.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++)
					{
						Contacts_Group child = new Contacts_Group();
						JSONObject job = jsonarray.getJSONObject(i);
						int memberID = 0;
						memberID = job.getInt("member_id");

						// Only members whose group_leader is not 1 read position_name.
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
					// Members parsed before the failing entry stay in the list. For example, a bad
					// fourth entry leaves three members.
					group.setChild(childs);
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Starts PersonInfoAct with the member id under the extra key UserID.
	 */
	public void starttoPersonInfo(String UserId)
	{
		Intent intent = new Intent(this, PersonInfoAct.class);
		intent.putExtra("UserID", UserId);
		startActivity(intent);
	}
}

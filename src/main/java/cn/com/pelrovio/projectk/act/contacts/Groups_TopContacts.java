/*
 * Lists the user's frequent or most recent contacts, with a pair of tabs to switch between the
 * two. Each tab click clears listdatas, refreshes the adapter and calls getMembers with that tab's
 * keyword. The reply callback refills the same list object the adapter holds and notifies it. A
 * row click opens PersonInfoAct with that contact's member id.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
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
public class Groups_TopContacts extends Fragment {
	/**
	 * Shared with the adapter, so it is cleared and filled in place rather than replaced.
	 */
	List<Contacts_Org> listdatas = new ArrayList<Contacts_Org>();
	ListView listview;
	Org_Addapter addapter;
	EditText serch;
	ImageButton back;
	AQuery aq;
	ProgressBar progressbar;
	/**
	 * Keywords sent as the type parameter of the search request, one per tab; the first load uses
	 * the frequently keyword.
	 */
	private final String keyword_last = "nearest";
	private final String keyword_time = "frequently";
	TextView lastSerch;
	TextView timeSerch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_topcontacts, container,
				false);
		aq = new AQuery(getActivity());
		listview = (ListView) v.findViewById(R.id.contacts_org_listview);
		lastSerch = (TextView) v.findViewById(R.id.contact_topcontact_last);
		timeSerch = (TextView) v.findViewById(R.id.contact_topcontact_times);
		progressbar = (ProgressBar) v.findViewById(R.id.main_funct_progress);
		// Built before any request so that every callback has an adapter to notify.
		addapter = new Org_Addapter( getActivity(), listdatas, listview ,true);
		listview.setAdapter(addapter);
		getMembers(keyword_time);
		lastSerch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen tab's parent turns centry_gray and the other deep_gray; rows are
				// cleared before the request so the old tab's contacts do not show while loading.
				if(addapter != null){
					((View)lastSerch.getParent()).setBackgroundResource(R.color.centry_gray);
					((View)timeSerch.getParent()).setBackgroundResource(R.color.deep_gray);
					listdatas.clear();
					addapter.notifyDataSetChanged();
					progressbar.setVisibility(View.VISIBLE);
					getMembers(keyword_last);
				}
			}
		});
		timeSerch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(addapter != null){
					((View)lastSerch.getParent()).setBackgroundResource(R.color.deep_gray);
					((View)timeSerch.getParent()).setBackgroundResource(R.color.centry_gray);
					listdatas.clear();
					addapter.notifyDataSetChanged();
					progressbar.setVisibility(View.VISIBLE);
					getMembers(keyword_time);
				}
			}
		});

		serch = (EditText) v.findViewById(R.id.contacts_org_serch);
		back = (ImageButton) v.findViewById(R.id.contacts_org_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), PersonInfoAct.class);
				// The tag holds member_id as read from the reply and is passed on as the UserID
				// extra.
				intent.putExtra("UserID", listdatas.get(position).getTag());
				startActivity(intent);
			}
		});

		return v;
	}

	// 获取常用联系人
	private void getMembers(String keyword) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("type",keyword);
		// Sends source 3 and the given keyword as type.
		aq.ajax(HttpAddress.SEARTECH_PERSON, params, String.class,new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,AjaxStatus status) {
						// The bar is hidden as soon as any reply arrives, including failures.
						progressbar.setVisibility(View.GONE);
						
						// A null body means the request failed; the list keeps what it showed,
						// which is empty after a tab click.
						if (object_str == null) {
							Toast.makeText(
									getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						progressbar.setVisibility(View.GONE);
						Log.e("====SEARTECH_PERSON========", object_str
								.toString());
						JSONObject object;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e1) {
							// Retries without the first character; if that also fails, the reply
							// is dropped.
							try {
								object = new JSONObject(object_str.substring(1));
							} catch (JSONException e) {
								progressbar.setVisibility(View.GONE);
								e.printStackTrace();
								return;
							}
						}
						try {
							// A nonzero code is shown through ShowServiceMessage, and the list is
							// left unchanged.
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(),
										object.getString("code"));
								return;
							}
							JSONArray jsons = object.getJSONArray("data");
							listdatas.clear();
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject job = jsons.getJSONObject(i);
								Contacts_Org org = new Contacts_Org();
								org.setName(job.getString("member_name"));
								org.setIcon(job.getString("avatar"));
								
								org.setPhone(job.getString("phone"));
								org.setMobile(job.getString("mobile"));
								org.setMessage(job.getString("email"));
								org.setPosition(job.getString("position_name"));
								org.setTag(job.getString("member_id"));
								org.setNickname(job.getString("nickname"));
								// Every contact is a leaf row with no children.
								org.setIshaschild(false);
								listdatas.add(org);
							}
							addapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// Rows parsed before the failing entry stay in the list and are shown.
							addapter.notifyDataSetChanged();
							progressbar.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				});
	}
}

/*
 * Shows the frequent-contacts list: the first row is a menu and the rows after it are contacts
 * loaded from the server. When the view is created, it builds the adapter over a list that holds
 * only a null placeholder at index 0 and registers the refresh and item-click listeners. Pulling
 * in either direction calls getMembers, whose callback parses the JSON reply into Contacts_Org
 * entries and replaces the list's contents in place before notifying the adapter. Tapping a
 * contact row opens that person's details.
 */
package cn.com.pelrovio.projectk.act.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contactHome.ContactsContactlActivity;
import cn.com.pelrovio.projectk.act.contactHome.ExternalContactActivity;
import cn.com.pelrovio.projectk.act.contactHome.InteresGroupActivity;
import cn.com.pelrovio.projectk.act.contactHome.MyGroupActivity;
import cn.com.pelrovio.projectk.act.contactHome.OrganizationStructureActivity;
import cn.com.pelrovio.projectk.act.contactHome.ProjectTeamActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class Contacts_main_fragment extends Fragment{
	private View mRootView;
	private AQuery mAq;
	private PullToRefreshListView contactsListview;
	ContactsListAdapter contactsListAdapter;
	ProgressBar progressbar;
	/**
	 * Sent as the type parameter on every member request made by this fragment.
	 */
	private final String keyword_time = "frequently";
	public static ScrollView scrollView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the XML root are not applied against
		// the container.
		mRootView = inflater.inflate(R.layout.contact_main_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAq = new AQuery(getActivity());
		initView();
		initData();
	}

	/**
	 * Each of the six menu entries is looked up by id through mAq, which was built from the
	 * activity, and given the shared listener.
	 */
	private void initListener() {
		//新联系人
		mAq.id(R.id.contact_linerlayout).getView().setOnClickListener(onclickListener);
		//外部联系人 
		mAq.id(R.id.external_contacts_linearlayout).getView().setOnClickListener(onclickListener);
		//组织架构
		mAq.id(R.id.organization_structure_linearlayout).getView().setOnClickListener(onclickListener);
		//我的群组
		mAq.id(R.id.my_group_linearlayout).getView().setOnClickListener(onclickListener);
		//项目团队
		mAq.id(R.id.project_team_linearlayout).getView().setOnClickListener(onclickListener);
		//兴趣群组
		mAq.id(R.id.interest_group_linearlayout).getView().setOnClickListener(onclickListener);

	}

	private void initView() {
		contactsListview = (PullToRefreshListView) mRootView.findViewById(R.id.lsitview_frequent_contacts);
		contactsListview.setRefreshing();
	}
	private void initData() {
	    // listdatas is a field and outlives a recreated view, so clearing it first keeps a second
	    // pass from adding a second placeholder.
	    listdatas.clear();
	    //顶部模块整体显示
	    listdatas.add(null);
		// Built with isFirstPage true, so collapsing a header never shows the adapter's external
		// image again.
		contactsListAdapter = new ContactsListAdapter(getActivity(), listdatas,contactsListview,true);
		contactsListview.setAdapter(contactsListAdapter);
		// Both pull directions run the same full reload with the same keyword; there is no paging.
		contactsListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the abbreviated current date and time.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 加载数据
                getMembers(keyword_time);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 加载数据
                getMembers(keyword_time);
            }
        });
		
		contactsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// position - 1 indexes listdatas, so position 2 opens listdatas entry 1, the first
            	// contact. Positions 0 and 1 are skipped, which also keeps the null placeholder at
            	// index 0 from being read.
            	if(position>1){
   				 Intent intent =new Intent(getActivity(),PersonInfoAct.class);
   				 intent.putExtra("UserID", listdatas.get(position - 1).getTag());
   				 startActivity(intent);
            	}
            }
        });
	}
	
	/**
	 * Posts the login token, source "3" and the given type to the member-search address. AQuery
	 * delivers the callback on the main thread, so it can update views directly.
	 */
	private void getMembers(final String keyword) {
		String url = HttpAddress.SEARTECH_PERSON;
        Map<String, Object> params = new HashMap<String, Object>();
    	params.put("token",Login_util.getInstance().getToken(getActivity()));
    	params.put("source", "3");
    	params.put("type", keyword);
		mAq.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// A null body means the request produced no response, so the spinner is stopped
				// and a connection-error toast is shown.
				if (object_str == null) {
					contactsListview.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
				} else {
				    // The spinner is stopped before parsing, so it ends even if the JSON turns out
				    // to be invalid.
				    contactsListview.onRefreshComplete();
		            Log.e("====SEARTECH_PERSON========", object_str.toString());
					JSONObject object;
					try {
						// If the body does not parse, it is parsed once more without its first
						// character, which handles one stray character before the JSON object. A
						// second failure goes to the outer catch.
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							object = new JSONObject(object_str.substring(1));
						}
						// Code 0 means success; any other code is passed as a string to
						// ShowServiceMessage.
						if (object.getInt("code") == 0) {
							JSONArray jsons =object.getJSONArray("data");
						    // Building the new rows with the null at index 0 keeps row 0
						    // as the top menu after every reload.
						    List<Contacts_Org> newdatas = new ArrayList<Contacts_Org>();
						    //顶部模块整体显示
						    newdatas.add(null);
	                        JSONObject job = null;
					        for (int i = 0; i < jsons.length(); i++) {
	                            // getString throws if any field is missing. The catch then skips
	                            // the rest, so the list keeps its current rows.
	                            job = jsons.getJSONObject(i);
	                            Contacts_Org org = new Contacts_Org();
	                            org.setName(job.getString("member_name"));
	                            org.setIcon(job.getString("avatar"));
	                            org.setPhone(job.getString("phone"));
	                            org.setMobile(job.getString("mobile"));
	                            org.setMessage(job.getString("email"));
	                            org.setPosition(job.getString("position_name"));
	                            org.setTag(job.getString("member_id"));
	                            org.setNickname(job.getString("nickname"));
	                            // With no children, the adapter draws each entry as a person row.
	                            org.setIshaschild(false);
	                            newdatas.add(org);
	                        }
	                        // The list is replaced in place because the adapter holds this same
	                        // list object; assigning a new list would leave the adapter showing
	                        // the old rows.
	                        listdatas.clear();
	                        listdatas.addAll(newdatas);
	                        contactsListAdapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
					} catch (JSONException e) {
						// On any parse failure the list keeps its previous rows and only the stack
						// trace is printed.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//item项
	List<Contacts_Org> listdatas = new ArrayList<Contacts_Org>();
	
	/**
	 * Returns 20 generated strings, each a fixed prefix followed by its index 0 to 19.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			data.add("测试数据" + i);
		}
		return data;
	}
	

	/**
	 * The same id-to-activity mapping as the adapter's listener, started through the fragment; an
	 * unknown id does nothing.
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_linerlayout:
                    Intent contactIntent = new Intent(getActivity(), ContactsContactlActivity.class);
                    startActivity(contactIntent);
                    break;
                case R.id.external_contacts_linearlayout:
                    Intent externalIntent = new Intent(getActivity(), ExternalContactActivity.class);
                    startActivity(externalIntent);
                    break;
                case R.id.organization_structure_linearlayout:
                    Intent organizationIntent = new Intent(getActivity(), OrganizationStructureActivity.class);
                    startActivity(organizationIntent);
                    break;
                case R.id.my_group_linearlayout:
                    Intent mygroupIntent = new Intent(getActivity(), MyGroupActivity.class);
                    startActivity(mygroupIntent);
                    break;
                case R.id.project_team_linearlayout:
                    Intent projectteamIntent = new Intent(getActivity(), ProjectTeamActivity.class);
                    startActivity(projectteamIntent);
                    break;
                case R.id.interest_group_linearlayout:
                    Intent interestgroupIntent = new Intent(getActivity(), InteresGroupActivity.class);
                    startActivity(interestgroupIntent);
                    break;

                default:
                    break;
            }
        }
    };
	
}

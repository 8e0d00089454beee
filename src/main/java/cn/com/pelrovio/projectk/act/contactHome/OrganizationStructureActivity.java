/*
 * Shows a company's department tree and lets the user open departments level by level. Creating
 * the activity starts a pull-to-refresh, whose listener calls getDepartment. The response is
 * flattened into the static listdata_department, with nested childs added recursively and tagged
 * with their parent's id. Handler message 1 then keeps only the root rows and binds them to a new
 * Org_Structure_Addapter, which stacks department views in the static listviewLay. Tapping search
 * scrolls the main view and opens the search screen; returning from it scrolls the view back.
 */
package cn.com.pelrovio.projectk.act.contactHome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.Organization_serchAct;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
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

public class OrganizationStructureActivity extends BaseActivity {
	PullToRefreshListView listview;
	ImageButton back;
	EditText serch;
	private List<Contacts_Org> listdata=new ArrayList<Contacts_Org>();
	/**
	 * Static, so the lists outlive this instance; they are emptied before each request and in
	 * onDestroy.
	 */
	public static List<Contacts_Org> listdata_department=new ArrayList<Contacts_Org>();
	public static List<Contacts_Org> listdata_menbers=new ArrayList<Contacts_Org>();
	/**
	 * Set in onCreate; the adapter adds department views to it and removes them again.
	 */
	public static FrameLayout listviewLay;
	AQuery aq;
	String company_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_organization);
		aq=new AQuery(getActivity());
		((TextView) findViewById(R.id.title_text)).setText(R.string.contact_structure);
		listview=(PullToRefreshListView) findViewById(R.id.contacts_org_listview);
		listviewLay=(FrameLayout) findViewById(R.id.contacts_org_listview_lay);
		mainView=findViewById(R.id.contacts_org_main_sublay);
		serch=(EditText) findViewById(R.id.contacts_org_serch);
		back=(ImageButton) findViewById(R.id.contacts_org_back);
		back.setImageResource(R.drawable.pub_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								label);
				getDepartment();
			}
		});
		listview.setAdapter(null);
		// setRefreshing starts the first load through the refresh listener, which calls
		// getDepartment.
		listview.setRefreshing();
		initWidget_Linsener();
		
	}
	private void initWidget_Linsener()
	{
		serch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls the main view up by the height of the search box's parent;
				// onActivityResult scrolls back for request 100.
				mainView.scrollTo(0, ((View)v.getParent()).getMeasuredHeight());
				Intent intent=new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	private View mainView;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100)
		{
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getDepartment() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("department_id ", "0");
        params.put("source", "3");
        // Both lists are emptied before the request, so a refresh rebuilds them from nothing.
        listdata_department.clear();
        listdata_menbers.clear();
		aq.ajax(HttpAddress.DEPARTMENT, params, String.class,new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object_str,AjaxStatus status) {
					// The refresh indicator stops first whatever the outcome; a null body means
					// the request failed.
					listview.onRefreshComplete();
					if (object_str == null) {
						listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
					} else {
						Log.e("=================", object_str);
						// Any JSONException, including one from the retry, is only printed, and
						// the list is not rebuilt.
						try {
							JSONObject object;
							// retry without the first character if the response does not parse as is
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								object = new JSONObject(object_str.length() > 0 ? object_str.substring(1) : object_str);
							}
							
							if (object.getInt("code") == 0) {
								JSONArray jsons = object.getJSONArray("data");
								for (int i = 0; i < jsons.length(); i++) {
									JSONObject job = jsons.getJSONObject(i);
									Contacts_Org bean = new Contacts_Org();
									// Overwritten for each entry, so it ends up holding the last
									// department's company_id.
									company_id=job.getString("company_id");
									bean.setFather_tag("-1");
									bean.setTag(job.getString("department_id"));
									bean.setName(job.getString("department_name"));
									bean.setIshaschild(true);
									bean.setDepartment_leader_name(
											job.getString("department_leader_name"));
									bean.setIs_department_member(
											job.getInt("is_department_member"));
									bean.setDeep_level(job.getInt("deep_level"));
									// Descendants are added before their parent: a root A with
									// child B yields [B, A]. Root order among themselves is
									// preserved.
									getRecursiveDepartment(job.getJSONArray("childs"),job.getString("department_id"));
									listdata_department.add(bean);
								}
								// An empty result shows the no-data background, but message 1 is
								// still sent and binds an empty adapter.
								if(listdata_department.size()==0)
								{
									listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
								}
								handler.sendEmptyMessage(1);
							} else {
								// A nonzero code stops the progress dialog and shows the server
								// message for that code.
								ProgressBar_util.stopProgressDialog();
								ShowServiceMessage.Show(getActivity(),object.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		);
	}
	/**
	 * Depth-first recursion that stamps each child with fatherTag; a child that fails to parse is
	 * skipped, and its siblings are still read.
	 */
	public void getRecursiveDepartment(JSONArray children,String fatherTag)
	{
		for (int i = 0; i < children.length(); i++) {
			try {
				JSONObject job = children.getJSONObject(i);
				Contacts_Org bean = new Contacts_Org();
				bean.setFather_tag(fatherTag);
				bean.setTag(job.getString("department_id"));
				bean.setName(job.getString("department_name"));
				bean.setIshaschild(true);
				bean.setDepartment_leader_name(
						job.getString("department_leader_name"));
				bean.setIs_department_member(
						job.getInt("is_department_member"));
				bean.setDeep_level(job.getInt("deep_level"));
				getRecursiveDepartment(job.getJSONArray("childs"),job.getString("department_id"));
				listdata_department.add(bean);
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		listdata_department.clear();
		listdata_menbers.clear();
	}
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is stopped for every message, including unknown ones.
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 1:
				// Only rows whose father tag is "-1" are shown at the first level; nested
				// departments stay in listdata_department.
				listdata.clear();
				for(int i=0;i<listdata_department.size();i++)
				{
					Contacts_Org bean=listdata_department.get(i);
					if(bean.getFather_tag().equals("-1"))
					{
						listdata.add(bean);
					}
				}
				// A new adapter is built on each refresh over the inner ListView, with isFirstPage
				// true.
				Org_Structure_Addapter adapter=new Org_Structure_Addapter(getActivity(),listdata,listview.getRefreshableView(),true);
				listview.setAdapter(adapter);
				break;
			// Messages 4 and 5 both show the same connection-error toast.
			case 4:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}

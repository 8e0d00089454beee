/*
 * Shows a company's department tree in a pull-to-refresh list. Each refresh calls getDepartment,
 * which sends the login token to the department endpoint. The reply is flattened, through
 * getRecursiveDepartment, into the static listdata_department. Handler message 1 then keeps only
 * the top-level departments and binds a new Org_Addapter to them. The static listviewLay is the
 * container that Org_Addapter adds sub views to and removes them from. The search field scrolls
 * the main view and opens the search screen, and onActivityResult scrolls it back.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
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

public class Organization extends Fragment {
	/**
	 * Top-level departments only, rebuilt each time handler message 1 runs.
	 */
	private List<Contacts_Org> listdata = new ArrayList<Contacts_Org>();

	/**
	 * Static, so it outlives the fragment; it holds every department of the tree, each child
	 * placed before its parent.
	 */
	public static List<Contacts_Org> listdata_department = new ArrayList<Contacts_Org>();
	public static List<Contacts_Org> listdata_menbers = new ArrayList<Contacts_Org>();
	AQuery aq;
	/**
	 * Reassigned on each onCreateView, so it always points to this fragment's current layout.
	 */
	public static FrameLayout listviewLay;
	PullToRefreshListView listview;
	EditText serch;
	ImageButton back;
	/**
	 * Overwritten for each top-level department, so the last one parsed wins.
	 */
	String company_id;
	private View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_organization, container, false);
		aq = new AQuery(getActivity());
		((TextView) v.findViewById(R.id.title_text)).setText(R.string.contact_structure);
		listview = (PullToRefreshListView) v.findViewById(R.id.contacts_org_listview);
		listviewLay = (FrameLayout) v.findViewById(R.id.contacts_org_listview_lay);
		mainView = v.findViewById(R.id.contacts_org_main_sublay);
		serch = (EditText) v.findViewById(R.id.contacts_org_serch);
		back = (ImageButton) v.findViewById(R.id.contacts_org_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getDepartment();
			}
		});
		// Puts the list into the refresh state, and the refresh listener then loads the first
		// data.
		listview.setAdapter(null);
		listview.setRefreshing();

		initWidget_Linsener();
		return v;
	}

	private void initWidget_Linsener() {

		serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Scrolls the main view up by the height of the search field's parent before
				// opening search with request code 100.
				mainView.scrollTo(0, (((View) v.getParent()).getMeasuredHeight()));

				Intent intent = new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				startActivityForResult(intent, 100);

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the code used to open search; the scroll is undone whatever the result code.
		if (requestCode == 100) {
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getDepartment() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("department_id ", "0");
		params.put("source", "3");
		// Both static lists are emptied before the request, so they stay empty until the reply is
		// parsed.
		listdata_department.clear();

		listdata_menbers.clear();

		aq.ajax(HttpAddress.DEPARTMENT, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// Replies that arrive after the fragment is detached are dropped, since getString
				// and getActivity need it attached.
				if (!isAdded()) return;
				listview.onRefreshComplete();
				// A null body means the request failed, so the failure background is shown instead
				// of data.
				if (null == object_str) {
					listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));

				} else {
					Log.e("=================", object_str);

					JSONObject object;
					try {
						try {
							// If the retried parse also fails, the outer catch logs it and no
							// adapter is set.
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// Retry without the first character of the response
							object = new JSONObject(object_str.length() > 0 ? object_str.substring(1) : object_str);
						}
						// Code 0 means success; any other code is passed to ShowServiceMessage.
						if (0 == object.getInt("code")) {
							JSONArray jsons = object.getJSONArray("data");
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject job = jsons.getJSONObject(i);
								Contacts_Org org = new Contacts_Org();
								company_id = job.getString("company_id");
								org.setFather_tag("-1");
								org.setTag(job.getString("department_id"));
								org.setName(job.getString("department_name"));
								org.setIshaschild(true);
								org.setDepartment_leader_name(job.getString("department_leader_name"));
								org.setIs_department_member(job.getInt("is_department_member"));
								org.setDeep_level(job.getInt("deep_level"));
								// Children are added before their parent; department A with child
								// B gives [B, A].
								getRecursiveDepartment(job.getJSONArray("childs"), job.getString("department_id"));
								listdata_department.add(org);

							}
							// An empty tree shows the no-data background, and message 1 still
							// binds an empty adapter.
							if (listdata_department.size() == 0) {
								listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
							}

							handler.sendEmptyMessage(1);

						} else {
							ProgressBar_util.stopProgressDialog();
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			}

		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is stopped for every message, whatever its code.
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 1:
				listdata.clear();
				// Only top-level departments are shown on the first page
				for (int i = 0; i < listdata_department.size(); i++) {
					Contacts_Org org = listdata_department.get(i);
					// Only entries parsed at the top level get father tag "-1", so nested ones are
					// left out here.
					if (org.getFather_tag().equals("-1"))
						listdata.add(org);
				}

				// A new adapter each refresh, on the inner ListView, marked as the first page.
				Org_Addapter addapter = new Org_Addapter(getActivity(), listdata, listview.getRefreshableView(), true);
				listview.setAdapter(addapter);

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

	/**
	 * Adds the given child departments and all their descendants to listdata_department.
	 */
	public void getRecursiveDepartment(JSONArray childs, String father_id) {
		// Each child gets father_id as its father tag. A child whose fields fail to parse is
		// skipped without being added, and the loop goes on with its siblings.
		for (int i = 0; i < childs.length(); i++) {
			try {
				JSONObject job = childs.getJSONObject(i);
				Contacts_Org org = new Contacts_Org();
				org.setFather_tag(father_id);
				org.setTag(job.getString("department_id"));
				org.setName(job.getString("department_name"));
				org.setIshaschild(true);
				org.setDepartment_leader_name(job.getString("department_leader_name"));
				org.setIs_department_member(job.getInt("is_department_member"));
				org.setDeep_level(job.getInt("deep_level"));
				getRecursiveDepartment(job.getJSONArray("childs"), job.getString("department_id"));
				listdata_department.add(org);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static lists would outlive the fragment, so they are emptied here.
		listdata_department.clear();
		listdata_menbers.clear();

	}

}

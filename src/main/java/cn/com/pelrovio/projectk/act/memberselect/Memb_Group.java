/*
 * Lists groups as checkable rows for picking whole groups. The list comes from cache slot 2 of
 * Cakecontrol or from a GROUP_LIST request, and Gson turns its data array into GroupBean rows that
 * replace listdatas. Each tap flips one row's checked flag and redraws through the inner AdpGroup.
 * getSelectDatas turns the checked rows into type 2 SortModel entries. The layout is the one
 * Memb_Department inflates, so the same list and progress ids apply.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Memb_Group {
	Activity act;
	View mainView;
	/**
	 * Shared by the click listener, the parser and AdpGroup; ListView positions index straight
	 * into it.
	 */
	private List<GroupBean> listdatas = new ArrayList<GroupBean>();
	AdpGroup addapter;
	ListView mListView;
	HashSet<SortModel> mSelectGroups = new HashSet<SortModel>();

	public Memb_Group(Activity act) {
		super();
		this.act = act;
		this.mainView = LayoutInflater.from(act).inflate(R.layout.memberselect_dapartment, null);
		mListView = (ListView) mainView.findViewById(R.id.contacts_org_listview);
		addapter = new AdpGroup();
		mListView.setAdapter(addapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each tap toggles the flag, so two taps leave the row unchecked.
				listdatas.get(arg2).setChecked(!listdatas.get(arg2).isChecked);
				addapter.notifyDataSetChanged();
			}
		});
		getGroups();
	}

	private void getGroups() {
		// A cached response skips the request entirely.
		String json_str = Cakecontrol.getMemberscake(act, 2);
		if (json_str != null) {
			paseJsonStr(json_str);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(act));
			params.put("source", "3");
			params.put("group_type", "2");
			AQuery aq = new AQuery(act);
			aq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					paseJsonStr(object_str);
				}
			});
		}
	}

	private void paseJsonStr(String json_str) {
		// Hidden on every outcome, including a null response, which only shows a connection-error
		// toast.
		mainView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
		if (json_str == null) {
			Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject object = null;
				try {
					object = new JSONObject(json_str);
				} catch (JSONException e) {
					// One retry drops the first character; a second failure is logged by the outer
					// catch and the list is left as it was.
					object = new JSONObject(json_str.substring(1));
				}
				if (object.getInt("code") == 0) {
					// Only a code-0 response is cached, so slot 2 is written here with data that
					// already parsed.
					Cakecontrol.setMembersCake(act, json_str, 2);
					JSONArray jsons = object.getJSONArray("data");
					Gson gson = new Gson();
					List<GroupBean> listdata = gson.fromJson(jsons.toString(), new TypeToken<List<GroupBean>>() {
					}.getType());
					listdatas.clear();
					listdatas.addAll(listdata);
					addapter.notifyDataSetChanged();
				} else {
					ShowServiceMessage.Show(act, object.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a type 2 SortModel carrying the group's id and name for each checked row. The set
	 * persists across calls, so nothing added earlier is removed when a row is later unchecked.
	 */
	public HashSet<SortModel> getSelectDatas() {
		for (GroupBean bean : listdatas) {
			if (bean.isChecked()) {
				SortModel sortbean = new SortModel();
				sortbean.setGroup_id(bean.getGroup_id() + "");
				sortbean.setGroup_name(bean.getGroup_name());
				sortbean.setType(2);
				mSelectGroups.add(sortbean);
			}
		}
		return mSelectGroups;
	}

	public View getContentView() {
		return mainView;
	}

	/**
	 * Draws each GroupBean with a check icon for its flag and a logo loaded from GL_ADDRESS plus
	 * its stored path with corner radius 4. Name, leader and creation-time lines are built from
	 * string resources.
	 */
	class AdpGroup extends BaseAdapter {
		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listdatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				// A recycled row is reused as is; every field is rewritten below, so no earlier
				// row's values remain.
				convertView = LayoutInflater.from(act).inflate(R.layout.contact_group_title_addapter, null);
			}
			GroupBean bean = listdatas.get(arg0);
			AQuery aq = new AQuery(convertView);
			if (bean.isChecked()) {
				aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan_press);
			} else {
				aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan);
			}
			ImageOptions options = new ImageOptions();
			options.round = 4;
			aq.id(R.id.contact_org_addapter_image).image(HttpAddress.GL_ADDRESS + bean.getGroup_logo(), options);
			aq.id(R.id.contact_org_addapter_name).text(bean.getGroup_name());
			aq.id(R.id.contact_org_addapter_position).text(act.getResources().getString(R.string.contacts_leader) + ":" + bean.getGroup_leader_name());
			aq.id(R.id.contact_org_addapter_t_time).text(act.getResources().getString(R.string.contacts_group_creattime) + ":" + bean.getCreate_time());
			return convertView;
		}
	}
}

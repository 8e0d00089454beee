/*
 * Shows the department tree as one flat, expandable list for picking departments. Data comes from
 * cache slot 1 of Cakecontrol or from a DEPARTMENT request with department_id 0, and Gson turns
 * its data array into DepartBean rows that replace listdatas. Tapping a department with children
 * inserts them under it or collapses them. getSelectDatas turns checked departments into type 1
 * SortModel entries.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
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

public class Memb_Department {

	Activity act;
	View mainView;
	ListView mListView;
	public List<DepartBean> listdatas = new ArrayList<DepartBean>();
	AdpMemb_Department addapter;
	HashSet<SortModel> mSelectGroups = new HashSet<SortModel>();

	public Memb_Department(Activity act) {
		super();
		this.act = act;
		this.mainView = LayoutInflater.from(act).inflate(R.layout.memberselect_dapartment, null);
		this.mListView = (ListView) mainView.findViewById(R.id.contacts_org_listview);
		addapter = new AdpMemb_Department(act, listdatas);
		this.mListView.setAdapter(addapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				DepartBean bean = listdatas.get(arg2);
				// A row without children does nothing on tap.
				if (bean.getChilds() == null || bean.getChilds().size() == 0) {

				} else {
					if (bean.isExpanbled) {
						// Expanded descendants are collapsed and removed along with the direct
						// children.
						DepartmentFragment.collapseDepartment(bean, listdatas);

					} else {
						bean.setExpanbled(true);
						// Children go right after the tapped row: with rows [A, B] and A holding
						// [A1, A2], tapping position 0 gives [A, A1, A2, B].
						listdatas.addAll(arg2 + 1, bean.getChilds());

					}
					addapter.notifyDataSetChanged();
				}
			}
		});
		getDepartment();
	}

	private void getDepartment() {
		String json_str = Cakecontrol.getMemberscake(act, 1);
		if (json_str != null) {
			paseJsonStr(json_str);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(act));
			params.put("department_id", "0");
			params.put("source", "3");
			AQuery aq = new AQuery(act);
			aq.ajax(HttpAddress.DEPARTMENT, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					paseJsonStr(object_str);
				}
			});
		}

	}

	/**
	 * The progress view is hidden first, so it disappears on every outcome; a null response only
	 * shows a connection-error toast.
	 */
	private void paseJsonStr(String object_str) {
		mainView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
		if (object_str == null) {
			Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject object = null;
				try {
					object = new JSONObject(object_str);
				} catch (JSONException e) {
					// One retry drops the first character; a second failure reaches the outer
					// catch and the rows stay unchanged.
					object = new JSONObject(object_str.substring(1));
				}
				if (object.getInt("code") == 0) {
					// Only a code-0 response is stored in slot 1 here.
					Cakecontrol.setMembersCake(act, object_str, 1);
					JSONArray jsons = object.getJSONArray("data");
					Gson gson = new Gson();
					List<DepartBean> listdata = gson.fromJson(jsons.toString(), new TypeToken<List<DepartBean>>() {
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
	 * A checked department becomes one type 1 SortModel and its children are not visited. Children
	 * of an expanded department are not recursed into because, when this is called with listdatas,
	 * they already sit in the flat list and are visited there. Results build up in mSelectGroups
	 * across calls.
	 */
	public HashSet<SortModel> getSelectDatas(List<DepartBean> listdata) {
		for (DepartBean bean : listdata) {
			if (bean.isChecked()) {
				SortModel sortbean = new SortModel();
				sortbean.setDepartment_id(bean.getDepartment_id() + "");
				sortbean.setDepartment_name(bean.getDepartment_name());
				sortbean.setType(1);
				mSelectGroups.add(sortbean);
			} else {
				if (!bean.isExpanbled) {
					if (bean.getChilds() != null && bean.getChilds().size() > 0) {
						getSelectDatas(bean.getChilds());
					}
				}
			}
		}
		return mSelectGroups;
	}

	public View getContentView() {
		return mainView;
	}
}

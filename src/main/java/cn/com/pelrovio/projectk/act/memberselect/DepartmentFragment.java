/*
 * Shows the department tree as one flat list in which a tap expands or collapses a department in
 * place. The tree comes from the type 1 cache or, if that is empty or expired, from the server.
 * paseJsonStr replaces mDepartments with the top-level departments, each carrying its children.
 * Expanding inserts a department's children right after it; collapsing removes them along with the
 * rows of any expanded descendants.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentFragment extends SelectBaseFragment {

	private ListView mListView;

	private AQuery mAQuery;

	private AdpMemb_Department addapter;

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.memberselect_dapartment, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one-to-one to mDepartments, so position indexes the flat list directly.
				DepartBean bean = mDepartments.get(position);

				if (bean.getChilds() == null || bean.getChilds().size() == 0) {
					return;
				}

				if (bean.isExpanbled) {
					// Expanded descendants are collapsed and removed along with the direct
					// children.
					collapseDepartment(bean, mDepartments);
				} else {
					bean.setExpanbled(true);
					// Children go in directly after the parent; e.g. with rows [A, C], expanding A
					// with children [B1, B2] gives [A, B1, B2, C].
					mDepartments.addAll(position + 1, bean.getChilds());
				}

				addapter.notifyDataSetChanged();

			}
		});
	}

	/** Collapses bean and its expanded descendants, removing their rows from departments. */
	static void collapseDepartment(DepartBean bean, List<DepartBean> departments) {
		bean.setExpanbled(false);
		if (bean.getChilds() == null) {
			return;
		}
		// Deeper rows go first: with rows [A, B, D, C] where B is expanded with child D,
		// collapsing A collapses B, removing D, then removes B and C, leaving [A]. Without this
		// recursion D would stay in the list and B would still be marked expanded.
		for (DepartBean child : bean.getChilds()) {
			if (child.isExpanbled) {
				collapseDepartment(child, departments);
			}
		}
		departments.removeAll(bean.getChilds());
	}

	private void initData() {
		addapter = new AdpMemb_Department(getActivity(), mDepartments);
		mListView.setAdapter(addapter);

		getDepartment();
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
	}

	private void getDepartment() {
		String json_str = Cakecontrol.getMemberscake(getActivity(), 1);
		if(json_str!=null){
			paseJsonStr(json_str);
		}else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("department_id", "0");
			params.put("source", "3");

			mAQuery.ajax(HttpAddress.DEPARTMENT, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					// The reply is passed on unchanged; a null reply from a failed request is
					// handled in paseJsonStr.
					paseJsonStr(object_str);
				}
			});
		}
	}

	private void paseJsonStr(String object_str) {
		// The progress view is hidden first so it goes away on every outcome, including a failed
		// request and a parse error.
		mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
		if (object_str == null) {
			Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		} else {

			JSONObject object;
			try {
				object = new JSONObject(object_str);
			} catch (JSONException e) {
				// 去掉首字符后重新解析
				String newStr = object_str.substring(1);
				try {
					object = new JSONObject(newStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
			}
			try {
				if (object.getInt("code") == 0) {
					// The original string, with that first character, is what gets cached, so a
					// cached reply goes through the same retry when read back.
					Cakecontrol.setMembersCake(getActivity(), object_str, 1);
					JSONArray jsons = object.getJSONArray("data");
					Gson gson = new Gson();
					List<DepartBean> listdata = gson.fromJson(jsons.toString(), new TypeToken<List<DepartBean>>() {
					}.getType());
					// Clearing first drops any expanded rows, so the list restarts with only the
					// top-level departments from the reply.
					mDepartments.clear();
					mDepartments.addAll(listdata);
					addapter.notifyDataSetChanged();
				} else {
					ShowServiceMessage.Show(getActivity(), object.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static DepartmentFragment newInstance() {
		DepartmentFragment fragment = new DepartmentFragment();
		return fragment;
	}
}

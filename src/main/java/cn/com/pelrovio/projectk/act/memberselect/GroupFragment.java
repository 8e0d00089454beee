/*
 * Lists chat groups for selection; each tap flips a group's checked flag and redraws its radio
 * icon, and several groups can be checked at once. Groups come from the type 2 cache or else from
 * the server, and both sources go through paseJsonStr, which replaces mGroups with the parsed
 * entries. The inner adapter reads mGroups directly, so every change to that list has to be
 * followed by notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.os.Bundle;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends SelectBaseFragment {

	private ListView mListView;
	private AdpGroup mAdapter;
	
	private AQuery mAQuery;
	
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The department layout is reused here; only its list view and progress view are looked
		// up.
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
				// The checked state lives on the GroupBean itself, so it survives scrolling but
				// not a reload of the list.
				mGroups.get(position).setChecked(!mGroups.get(position).isChecked);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		mAdapter = new AdpGroup();
		mListView.setAdapter(mAdapter);
		getGroups();
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
	}
	
	private void getGroups() {
		String json_str = Cakecontrol.getMemberscake(getActivity(), 2);
		if(json_str != null){
			paseJsonStr(json_str);
		}else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("group_type", "2");

			mAQuery.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					paseJsonStr(object_str);
				}
			});
		}
	}

	private void paseJsonStr(String json_str) {
		// Hidden before any check, so the progress view goes away whether the reply is null,
		// unparsable or rejected.
		mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
		if (json_str == null) {
			Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject object;
			try {
				object = new JSONObject(json_str);
			} catch (JSONException e) {
				// 去掉首字符后重新解析
				String newStr = json_str.substring(1);
				try {
					object = new JSONObject(newStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
			}
			try {
				if (object.getInt("code") == 0) {
					// The string is cached as received, including any first character that had to
					// be dropped to parse it.
					Cakecontrol.setMembersCake(getActivity(), json_str, 2);
					JSONArray jsons = object.getJSONArray("data");
					Gson gson = new Gson();
					List<GroupBean> listdata = gson.fromJson(jsons.toString(), new TypeToken<List<GroupBean>>() {
					}.getType());
					// Gson builds fresh GroupBean objects from the data array, so groups checked
					// before the reload come back unchecked.
					mGroups.clear();
					mGroups.addAll(listdata);
					mAdapter.notifyDataSetChanged();

				} else {
					ShowServiceMessage.Show(getActivity(), object.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static GroupFragment newInstance() {
		GroupFragment fragment = new GroupFragment();
		return fragment;
	}

	/**
	 * Draws each row straight from mGroups at its position, with no row holder; a new AQuery wraps
	 * the row on every call.
	 */
	class AdpGroup extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled; every field below is set on each call,
			// so a reused row shows nothing from its previous group.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_group_title_addapter, null);
			}

			GroupBean bean = mGroups.get(position);
			AQuery aq = new AQuery(convertView);
			// Both branches set the icon, which matters for recycled rows: the pressed icon when
			// checked, the plain one otherwise.
			if (bean.isChecked()) {
				aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan_press);
			} else {
				aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan);
			}
			ImageOptions options = new ImageOptions();
			options.round = 4;
			// The logo path from the bean is appended to HttpAddress.GL_ADDRESS and loaded with
			// corners rounded by 4.
			aq.id(R.id.contact_org_addapter_image).image(HttpAddress.GL_ADDRESS + bean.getGroup_logo(), options);
			aq.id(R.id.contact_org_addapter_name).text(bean.getGroup_name());
			// Each label is the resource text, a colon, then the value, e.g. the leader label
			// followed by ":" and the leader's name.
			aq.id(R.id.contact_org_addapter_position).text(getActivity().getResources().getString(R.string.contacts_leader) + ":" + bean.getGroup_leader_name());
			aq.id(R.id.contact_org_addapter_t_time).text(getActivity().getResources().getString(R.string.contacts_group_creattime) + ":" + bean.getCreate_time());
			return convertView;
		}

	}
}

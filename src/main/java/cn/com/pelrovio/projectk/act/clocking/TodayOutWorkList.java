/*
 * Shows who is absent today. A single request fills mDatas from the data.today_leave_list array,
 * and the anonymous adapter renders each entry with avatar, name, leave type and start and end
 * times. The list or a no-data notice is then shown depending on whether anything came back, under
 * a title made from today's date and a label.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日请假/外出人员列表 (GET_NOW_LEAVE_LIST, data.today_leave_list)
 */
public class TodayOutWorkList extends Fragment {

	private ListView mListView;
	private AQuery mAQuery;
	/**
	 * Shared with the adapter; the callback replaces its contents in place and then notifies.
	 */
	private List<OutWorkBean> mDatas = new ArrayList<OutWorkBean>();

	/** 字段名与服务器 JSON 的键一致 */
	static class OutWorkBean {
		String avatar;
		String member_name;
		int member_id;
		String leave_type_name;
		String action_start_date;
		String action_end_date;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clocking_today, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bound to the fragment's view so the id lookups below resolve inside this layout.
		mAQuery = new AQuery(view);
		mListView = (ListView) view.findViewById(R.id.clocking_outworklist_list);
		// The adapter starts with an empty list; rows appear once the callback notifies it.
		mListView.setAdapter(mAdapter);
		mAQuery.id(R.id.clocking_outworklist_text).text(DateTools.getCurrentDate() + getString(R.string.absentee_list));
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.GET_NOW_LEAVE_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (getView() == null) return;
				// The spinner is hidden for every response that reaches a live view.
				mAQuery.id(R.id.pub_progress).gone();
				// A null body leaves the list and its visibility as they were.
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(object);
					} catch (JSONException e) {
						// If the body doesn't parse, it is parsed again without its first
						// character.
						jsonObject = new JSONObject(object.substring(1));
					}
					// getInt also accepts a numeric string, so both "0" and 0 count as success.
					if (jsonObject.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
					} else {
						// A missing data or today_leave_list key throws JSONException, which is
						// caught and keeps the previous rows.
						String data = jsonObject.getJSONObject("data").getString("today_leave_list");
						List<OutWorkBean> list = new Gson().fromJson(data, new TypeToken<List<OutWorkBean>>() {
						}.getType());
						mDatas.clear();
						// A null list from Gson, such as for a JSON null, leaves the list empty.
						if (list != null) mDatas.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, a server error code or a parse failure, so an empty result
				// swaps the list for the no-data notice.
				boolean empty = mDatas.isEmpty();
				mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
				mAQuery.id(R.id.listview_wrapper).visibility(empty ? View.GONE : View.VISIBLE);
				mAQuery.id(R.id.nodata).visibility(empty ? View.VISIBLE : View.GONE);
			}
		});
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter, null);
			}
			OutWorkBean bean = mDatas.get(position);
			AQuery aq = new AQuery(convertView);
			String avatar = bean.avatar;
			// Relative avatar paths get the server prefix; anything starting with "http",
			// including https, is used as is.
			if (avatar != null && !avatar.startsWith("http")) {
				avatar = HttpAddress.GL_ADDRESS + avatar;
			}
			// No memory cache, file cache on, target width 50, and the default avatar as the
			// fallback.
			aq.id(R.id.clocking_outwork_adp_avator).image(avatar, false, true, 50, R.drawable.user_default_avator);
			aq.id(R.id.clocking_outwork_adp_name).text(bean.member_name);
			aq.id(R.id.clocking_outwork_adp_categary).text(bean.leave_type_name);
			aq.id(R.id.clocking_outwork_adp_time).text(bean.action_start_date);
			aq.id(R.id.clocking_outwork_adp_backtime).text(bean.action_end_date);
			return convertView;
		}
	};
}

/*
 * Shows the members on leave today as a list headed by the current date. onCreate binds the views,
 * then starts a request authenticated with the login token. On a successful response, Gson turns
 * data.today_leave_list into OutWorkBean objects stored in listDatas. Addapter reads listDatas
 * directly to draw each row. The progress view is hidden as soon as any response arrives, whether
 * it succeeded or not.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutWorkListAct extends BaseActivity {
	/**
	 * Activity-level AQuery, shared by onCreate and the network callback to reach views by id.
	 */
	AQuery aq;
	/**
	 * The only data source for Addapter; it is refilled in place on each successful response, so
	 * an adapter always sees current rows.
	 */
	List<OutWorkBean> listDatas = new ArrayList<OutWorkBean>();
	ListView listview;
	TextView outWorkTile;
	View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.clocking_outworklist);

		super.onCreate(savedInstanceState);
		this.setTitle(R.string.clocking_outworklist);

		aq = new AQuery(this);
		init_widget();
		getDatas();
		String dateTime = DateTools.getCurrentDate();
		// Header text is the current date with the absentee-list string appended after it.
		aq.id(R.id.clocking_outworklist_text).text(dateTime + this.getString(R.string.absentee_list));

	}

	/**
	 * 初始化控件
	 * 
	 **/

	private void init_widget() {
		listview = (ListView) findViewById(R.id.clocking_outworklist_list);
		outWorkTile = (TextView) findViewById(R.id.clocking_outworklist_text);

	}

	private void getDatas() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		aq.ajax(HttpAddress.GET_NOW_LEAVE_LIST, params, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object_str, AjaxStatus status) {
				// Runs before any checks, so the spinner disappears even on a failed connection or
				// error code.
				aq.id(R.id.pub_progress).visibility(View.GONE);
				// A null body means the request produced no text, so only a connection-error toast
				// is shown and the list stays as it was.
				if (object_str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();

				} else {

					Log.i("====ANNOUCE_LIST===", object_str.toString());
					JSONObject object;
					try {
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// retry without the first character of the response
							object = new JSONObject(object_str.substring(1));
						}
						// A non-zero code is passed on as a string to ShowServiceMessage; for
						// example, code 5 becomes "5". listDatas is not touched in that case.
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), "" + object.getInt("code"));
						} else {

							Gson gson = new Gson();

							// A missing "data" object or "today_leave_list" key throws
							// JSONException, which ends up in the outer catch, so nothing changes
							// on screen.
							List<OutWorkBean> listdata = gson.fromJson(object.getJSONObject("data").getString("today_leave_list"),
									new TypeToken<List<OutWorkBean>>() {
									}.getType());
							// Clearing first keeps rows from an earlier response from mixing with
							// the new ones.
							listDatas.clear();
							listDatas.addAll(listdata);
							// With an empty list the ListView is hidden and no adapter is set.
							if (listDatas.size() == 0) {
								listview.setVisibility(View.GONE);
							} else {
								Addapter addapter = new Addapter();
								listview.setAdapter(addapter);
							}
						}
					} catch (JSONException e) {
						// malformed response is ignored
					}

				}
			}
		});

	}

	/**
	 * Field names match the JSON keys, because Gson fills fields by name.
	 */
	class OutWorkBean {
		int member_id;
		String leave_type_name;
		String member_name;
		String avatar;
		String action_start_date;
		String action_end_date;

		public String getMember_name() {
			return member_name;
		}

		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getMember_id() {
			return member_id;
		}

		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}

		public String getLeave_type_name() {
			return leave_type_name;
		}

		public void setLeave_type_name(String leave_type_name) {
			this.leave_type_name = leave_type_name;
		}

		public String getAction_start_date() {
			return action_start_date;
		}

		public void setAction_start_date(String action_start_date) {
			this.action_start_date = action_start_date;
		}

		public String getAction_end_date() {
			return action_end_date;
		}

		public void setAction_end_date(String action_end_date) {
			this.action_end_date = action_end_date;
		}
	}

	/**
	 * Each method reads listDatas at call time, and row ids are simply positions.
	 */
	class Addapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is; a new one is inflated only when none is
			// offered.
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter, null);
			OutWorkBean bean = listDatas.get(position);
			// A fresh AQuery bound to this row, so the ids below resolve inside the row and not
			// the activity.
			AQuery mAq = new AQuery(convertView);
			String avator = "";
			// Avatar paths not starting with "http" are treated as relative and prefixed with
			// GL_ADDRESS; a null avatar is passed on as null so the fallback image is shown.
			if (bean.getAvatar() != null && !bean.getAvatar().startsWith("http")) {
				avator = HttpAddress.GL_ADDRESS + bean.getAvatar();
			} else {
				avator = bean.getAvatar();
			}
			// Memory cache off, file cache on, target width 50, and the default avatar drawable as
			// the fallback image.
			mAq.id(R.id.clocking_outwork_adp_avator).image(avator, false, true, 50, R.drawable.user_default_avator);
			mAq.id(R.id.clocking_outwork_adp_name).text(bean.getMember_name());
			mAq.id(R.id.clocking_outwork_adp_categary).text(bean.getLeave_type_name());
			// Start and end dates are shown exactly as received, with no formatting.
			mAq.id(R.id.clocking_outwork_adp_time).text(bean.getAction_start_date());
			mAq.id(R.id.clocking_outwork_adp_backtime).text(bean.getAction_end_date());
			return convertView;
		}

	}

}

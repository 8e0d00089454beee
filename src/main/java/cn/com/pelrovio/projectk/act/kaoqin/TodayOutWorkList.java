/*
 * Shows, inside the hosting ClockingAct, the list of people on leave today. When the view is
 * created, the fragment caches its activity and an AQuery, looks up the list and title views, and
 * starts one request for the leave list. It then sets the title to the current date followed by a
 * string resource. The request's callback parses the JSON reply with Gson into OutWorkBean items
 * held in listDatas, which the inner Addapter reads for each row. A non-zero code or an empty list
 * hides the list and shows the no-data view instead.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日请假人员列表
 */
public class TodayOutWorkList extends Fragment
{

	ListView listview;
	/**
	 * Shared by the request callback, which clears and refills it, and by Addapter, which reads it
	 * for every row.
	 */
	List<OutWorkBean> listDatas = new ArrayList<TodayOutWorkList.OutWorkBean>();
	private AQuery mAQuery;
	TextView outWorkTile;
	View back;
	private ClockingAct mClockingAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the layout is attached later by the fragment machinery.
		return inflater.inflate(R.layout.clocking_today, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Order matters: init_widget needs mClockingAct from initVariable, and getDatas needs
		// mAQuery and listview from both.
		initVariable();
		init_widget();
		getDatas();
		String dateTime = DateTools.getCurrentDate();
		// The request is asynchronous, so the title appears before the list arrives; it is the
		// date string from DateTools with the absentee_list text appended.
		mAQuery.id(R.id.clocking_outworklist_text).text(dateTime + getString(R.string.absentee_list));
	}

	private void initVariable()
	{
		mClockingAct = ((ClockingAct) this.getActivity());
		mAQuery = new AQuery(getActivity());

	}

	private void init_widget()
	{
		// Views are found through the activity rather than the fragment's own view, so these IDs
		// must be reachable from the activity's view hierarchy.
		listview = (ListView) mClockingAct.findViewById(R.id.clocking_outworklist_list);
		outWorkTile = (TextView) mClockingAct.findViewById(R.id.clocking_outworklist_text);
	}

	private void getDatas()
	{

		Map<String, Object> params = new HashMap<String, Object>();
		// The server receives the stored login token and a fixed source value of "3".
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.GET_NOW_LEAVE_LIST, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				// The progress view is hidden before any branch, so it is cleared on every
				// outcome, including a failed parse.
				mAQuery.id(R.id.pub_progress).visibility(View.GONE);
				if (object == null)
				{
					// A null reply means no body came back, so a connection-error toast is shown
					// and nothing else changes.
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					Log.i("====ANNOUCE_LIST===", object.toString());
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject(object);
					}
					catch (JSONException error)
					{
						try
						{
							// If the reply does not parse, the callback retries once without its
							// first character; if that also fails, it returns with the list
							// untouched.
							jsonObject = new JSONObject(object.substring(1));
						}
						catch (JSONException e)
						{
							return;
						}
					}
					try
					{
						int code = jsonObject.getInt("code");
						// Any code other than 0 shows the server message for that code and swaps
						// the list for the no-data view.
						if (code != 0)
						{
							ShowServiceMessage.Show(getActivity(), jsonObject.getInt("code") + "");
							listview.setVisibility(View.GONE);
							mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
							mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
							return;
						}
						else
						{
							Gson gson = new Gson();
							// The list sits under data.today_leave_list and is re-read as a JSON
							// string, so Gson can turn it into a typed list.
							String data = jsonObject.getJSONObject("data").getString("today_leave_list");
							List<OutWorkBean> listdata = gson.fromJson(data, new TypeToken<List<OutWorkBean>>()
							{
							}.getType());
							// Clearing before adding keeps a repeated request from duplicating
							// rows.
							listDatas.clear();
							listDatas.addAll(listdata);
							if (listDatas.size() == 0)
							{
								listview.setVisibility(View.GONE);
								mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
								mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
							}
							else
							{
								// A new adapter is set on each successful load instead of
								// notifying an existing one.
								Addapter addapter = new Addapter();
								listview.setAdapter(addapter);
							}
						}
					}
					catch (JSONException e)
					{

					}
				}

			}
		});
	}

	/**
	 * Gson fills these fields by name, so they must match the JSON keys of each leave entry.
	 */
	class OutWorkBean
	{
		String avatar;// 图片
		String member_name;
		int member_id;
		String leave_type_name;// 请假类型
		String action_start_date;// 开始时间
		String action_end_date;// 结束时间

		public String getMember_name()
		{
			return member_name;
		}

		public void setMember_name(String member_name)
		{
			this.member_name = member_name;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public void setAvatar(String avatar)
		{
			this.avatar = avatar;
		}

		public int getMember_id()
		{
			return member_id;
		}

		public void setMember_id(int member_id)
		{
			this.member_id = member_id;
		}

		public String getLeave_type_name()
		{
			return leave_type_name;
		}

		public void setLeave_type_name(String leave_type_name)
		{
			this.leave_type_name = leave_type_name;
		}

		public String getAction_start_date()
		{
			return action_start_date;
		}

		public void setAction_start_date(String action_start_date)
		{
			this.action_start_date = action_start_date;
		}

		public String getAction_end_date()
		{
			return action_end_date;
		}

		public void setAction_end_date(String action_end_date)
		{
			this.action_end_date = action_end_date;
		}

	}

	/**
	 * Has no list of its own; it reads listDatas at each call, so rows reflect the last load.
	 */
	class Addapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as it is, and every field below is overwritten, so no old
			// values survive.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter, null);
			}
			OutWorkBean bean = listDatas.get(position);
			AQuery mAq = new AQuery(convertView);
			// absolute URLs are used as they are, relative paths get the server address
			String avator = bean.getAvatar();
			// A null avatar is left as it is, so no server address is added to it.
			if (avator != null && !avator.startsWith("http"))
			{
				avator = HttpAddress.GL_ADDRESS + bean.getAvatar();
			}
			// Loads without memory cache and with file cache, at target width 50, falling back to
			// the default avatar drawable.
			mAq.id(R.id.clocking_outwork_adp_avator).image(avator, false, true, 50, R.drawable.user_default_avator);
			mAq.id(R.id.clocking_outwork_adp_name).text(bean.getMember_name());
			mAq.id(R.id.clocking_outwork_adp_categary).text(bean.getLeave_type_name());
			mAq.id(R.id.clocking_outwork_adp_time).text(bean.getAction_start_date());
			mAq.id(R.id.clocking_outwork_adp_backtime).text(bean.getAction_end_date());
			return convertView;
		}
	}
}

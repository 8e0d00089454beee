/*
 * Fills the meeting form of MeetingCreatNewAct when an existing meeting is edited, or sets default
 * times for a new one. The constructor takes one of three paths from the launching intent. A
 * serialized MeetingDetailBean is shown at once; a non-zero meeting_id is first fetched from the
 * server and then shown; otherwise the start and end fields get default values. initDatas writes
 * the bean into the form's views, into the activity's presenter, recorder and participant sets and
 * room id, and into MeetingCreatNewUtil's setters, and it switches the activity to update mode.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewEditUtil {

	/**
	 * Turns true only inside initDatas. On the meeting_id path it therefore stays false until the
	 * detail reply has been shown.
	 */
	boolean isTheUpdate = false;
	private MeetingCreatNewAct meetingCreatThiz;
	MeetingDetailBean bean;
	private AQuery mAq;
	/**
	 * Id of the meeting being edited, where 0 means none. In update mode submitMeeting sends it as
	 * meeting_id.
	 */
	private int meettingID = 0;

	public MeetingCreatNewEditUtil(MeetingCreatNewAct act, AQuery mAq) {
		this.meetingCreatThiz = act;
		this.mAq = mAq;
		bean = (MeetingDetailBean) act.getIntent().getSerializableExtra(
				"MeetingDetailBean");

		if (bean == null) {
			// Without a bean, the meeting_id extra decides between fetching that meeting and
			// starting a blank one.
			meettingID = meetingCreatThiz.getIntent().getIntExtra("meeting_id",
					0);
			if (meettingID == 0) {
				// Sets the start to one hour from now and the end to two hours from now. One hour
				// is 1000*60*60 = 3,600,000 ms, and both products stay well within int range.
				mAq.id(R.id.txt_startdate).text(
						DateTools.getFormatDate(
								System.currentTimeMillis() + 1000 * 60 * 60,
								"yyyy-MM-dd HH:mm"));
				mAq.id(R.id.txt_enddate).text(
						DateTools.getFormatDate(
								System.currentTimeMillis() + 1000 * 60 * 60 * 2,
								"yyyy-MM-dd HH:mm"));
			} else {
				// 获取会议详情，填充data
				getDetailDatas();
			}
		} else {
			try {
				// A JSONException while filling is only logged, which can leave the form partly
				// filled.
				initDatas();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initDatas() throws JSONException {
		// Weekday names are indexed by weekday id minus one, so ids 1 to 7 map to week_day_1 to
		// week_day_7.
		String[] mWeeks =new String[]{
				BaseApplication.getInstance().getString(R.string.week_day_1),
				BaseApplication.getInstance().getString(R.string.week_day_2),
				BaseApplication.getInstance().getString(R.string.week_day_3),
				BaseApplication.getInstance().getString(R.string.week_day_4),
				BaseApplication.getInstance().getString(R.string.week_day_5),
				BaseApplication.getInstance().getString(R.string.week_day_6),
				BaseApplication.getInstance().getString(R.string.week_day_7),
		}; 

		isTheUpdate = true;
		meettingID = bean.getMeeting_id();
		mAq.id(R.id.edit_subject).text(bean.getTitle());
		mAq.id(R.id.edit_meettingstate).text(bean.getContent());
		// Stored times are in seconds. Multiplying by 1000L turns them into milliseconds in long
		// arithmetic, so the result cannot overflow an int.
		mAq.id(R.id.txt_startdate).text(
				DateTools.getFormatDate(bean.getStart_timetamp() * 1000L,
						"yyyy-MM-dd HH:mm"));
		mAq.id(R.id.txt_enddate).text(
				DateTools.getFormatDate(bean.getEnd_timetamp() * 1000L,
						"yyyy-MM-dd HH:mm"));

		Gson gson = new Gson();
		if (bean.getEmcee_info() != null) {
			// Emcee info is converted to JSON through Gson and read with optString and optInt. A
			// missing member_id therefore becomes 0 and is stored as the text "0".
			JSONObject job = new JSONObject(gson.toJson(bean.getEmcee_info()));
			SortModel Modelbean = new SortModel();
			Modelbean.setMember_name(job.optString("member_name"));
			Modelbean.setMember_id(job.optInt("member_id") + "");
			meetingCreatThiz.presenter.add(Modelbean);
			RichText_Namelist.PaseNameList(
					mAq.id(R.id.txt_selecte_meeting_presenter).getTextView(),
					meetingCreatThiz.presenter, true);
		}
		if (bean.getNoter_info() != null) {
			JSONObject job = new JSONObject(gson.toJson(bean.getNoter_info()));
			SortModel Modelbean = new SortModel();
			Modelbean.setMember_name(job.optString("member_name"));
			Modelbean.setMember_id(job.optInt("member_id") + "");
			meetingCreatThiz.recordder.add(Modelbean);
			RichText_Namelist.PaseNameList(
					mAq.id(R.id.txt_selecte_meeting_recordder).getTextView(),
					meetingCreatThiz.recordder, true);

		}
		if (bean.getMeeting_members_info() != null) {

			for (MeetingListItemBean.Members_info member : bean.getMeeting_members_info()) {
				SortModel Modelbean = new SortModel();
				Modelbean.setMember_name(member.getMember_name());
				Modelbean.setMember_id(member.getMember_id() + "");
				meetingCreatThiz.joinPeople.add(Modelbean);
				// The whole participant set is drawn again after each member is added.
				RichText_Namelist.PaseNameList(
						mAq.id(R.id.txt_meeting_joinedpeoples).getTextView(),
						meetingCreatThiz.joinPeople, true);
			}
		}

		// The type, join-way and project ids go into MeetingCreatNewUtil so that submitMeeting
		// reads them back through its getters.
		meetingCreatThiz.MeetingCreatNewActUtil.setMeettingTypeID(bean
				.getType_id());
		mAq.id(R.id.txt_meettingtype).text(bean.getType_name());
		meetingCreatThiz.MeetingCreatNewActUtil.setMeettingJoinWayID(bean.getMeeting_type());
		mAq.id(R.id.txt_room_name).text(bean.getMeeting_type_name());
		mAq.id(R.id.edit_meettingid).text(bean.getMeeting_code());
		meetingCreatThiz.MeetingCreatNewActUtil.setProjectID(bean.getProject_id());
		mAq.id(R.id.txt_relevance_progjct).text(bean.getProject());
		mAq.id(R.id.txt_meeting_remind).text(bean.getRemind_name());
		mAq.id(R.id.txt_metting_address).text(bean.getMeeting_address());
		// Restores the room id, so resubmitting without opening the room picker keeps the same
		// room.
		meetingCreatThiz.roomAddressID = bean.getMeeting_room_id();
		// 设置重复
		if (null != bean.getMeeting_loop()) {
			MeetingDetail.Loop mLoop = bean.getMeeting_loop();
			MeetingDetailBean loopBean = bean;
			if (loopBean != null && mLoop.loop_type != null
					&& !"".equals(mLoop.loop_type)) {
				// A loop_type that is not a number makes Integer.valueOf throw
				// NumberFormatException, which the JSONException handlers do not catch.
				switch (Integer.valueOf(mLoop.loop_type)) {
				case 1:
					// Daily repeat: day_value 2 shows working days and 1 shows every day_data
					// days. Any other value leaves the repeat text unchanged.
					if (mLoop.loop_day.day_value == 2) {
						mAq.id(R.id.txt_repeat).text("每个工作日");
					} else if (mLoop.loop_day.day_value == 1) {
						mAq.id(R.id.txt_repeat).text("每"+mLoop.loop_day.day_data+"天重复");
					}
					break;
				case 2:
					StringBuffer repeatText = new StringBuffer();
					repeatText.append("每");
					repeatText.append(mLoop.loop_week.week_value);
					repeatText.append("周,");

					for (MeetingDetail.Loop.LoopWeek.LoopWeekData  weekData : mLoop.loop_week.week_data) {
						// A week id outside 1 to 7 indexes past mWeeks and throws
						// ArrayIndexOutOfBoundsException.
						repeatText.append(mWeeks[ weekData.id - 1]);
						repeatText.append(",");
					}
					// Removes the last comma. Example: week_value 1 with ids 1 and 3 builds 每1周,
					// then day 1, a comma, day 3 and a comma; the final comma is dropped before 重复
					// is appended. With no week data, the comma after 周 is the one removed.
					repeatText.deleteCharAt(repeatText.length() -1);
					repeatText.append("重复");

					mAq.id(R.id.txt_repeat).text(repeatText.toString());

					break;
				case 3:

					StringBuffer monthRepeatText = new StringBuffer();
					monthRepeatText.append("每");
					// month_type 1 repeats on a numbered day of the month. Any other value repeats
					// on a numbered week followed by the month_data text.
					if (mLoop.loop_month.month_type == 1) {
						monthRepeatText.append(mLoop.loop_month.month_day_value);
						monthRepeatText.append("个月的");
						monthRepeatText.append("第");
						monthRepeatText.append(mLoop.loop_month.month_day_data);
						monthRepeatText.append("日");
					} else {
						monthRepeatText.append(mLoop.loop_month.month_week_value);
						monthRepeatText.append("个月的");
						monthRepeatText.append("第"+mLoop.loop_month.month_week_data.month_value);
						monthRepeatText.append("个星期");
						monthRepeatText.append(mLoop.loop_month.month_week_data.month_data);
					}
					mAq.id(R.id.txt_repeat).text(monthRepeatText.toString());
					break;
				}
				// The loop object is handed over for any numeric loop_type, even one with no case
				// here, so the loop is submitted again unchanged.
				meetingCreatThiz.MeetingCreatNewActUtil.setLoop(mLoop);
			}
		}
	}

	private Activity getActivity() {
		return meetingCreatThiz;
	}

	int getMeettingID() {
		return meettingID;
	}

	private void getDetailDatas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meettingID);
		// The progress view stays shown until the reply arrives. The callback hides it first,
		// whatever the outcome.
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		mAq.ajax(HttpAddress.MEETING_DETIAL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str,
							AjaxStatus status) {
						Log.i("=---MEETING_DETIAL----", String.valueOf(str));
						mAq.id(R.id.pub_progress).visibility(View.GONE);
						// With no response the form cannot be filled, so the screen shows a
						// connection error toast and closes.
						if (str == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							meetingCreatThiz.finish();
						} else {
							str = str.replace("\uFEFF", "");
							try {
								JSONObject jobjet = new JSONObject(str);
								// On code 0 the data field replaces bean and fills the form. A
								// non-zero code shows the server message and leaves the form open
								// without meeting data.
								if (jobjet.getInt("code") == 0) {
									Gson gson = new Gson();
									bean = gson.fromJson(
											jobjet.getString("data"),
											MeetingDetailBean.class);

									initDatas();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								// Parse errors close the screen, including any JSONException
								// thrown from initDatas.
								Toast.makeText(getActivity(), "数据解析错误",
										Toast.LENGTH_SHORT).show();
								meetingCreatThiz.finish();
								e.printStackTrace();
							}

						}
					}
				});
	}
}

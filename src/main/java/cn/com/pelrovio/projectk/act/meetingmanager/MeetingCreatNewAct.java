/*
 * Runs the screen for creating or editing a meeting: it owns the chosen presenter, recorder and
 * participant sets and the room id, passes clicks and picker results to MeetingCreatNewUtil, and
 * lets MeetingCreatNewEditUtil prefill the form when editing. Pickers return through
 * onActivityResult with request codes 101 to 104, which fill the sets or the room fields. The
 * confirm button runs submitMeeting, which checks the fields in a fixed order, builds the form map
 * and posts it to the add or the update address depending on MeetingCreatNewEditUtil.isTheUpdate.
 * A server reply with code 0 closes the screen with RESULT_OK.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议创建页面
 * 
 */
public class MeetingCreatNewAct extends BaseActivity {
	/**
	 * Static, so it is shared by every instance of this screen; it is cleared after a successful
	 * submit and in onDestroy.
	 */
	static String meetingId = "";
	/**
	 * Holds the type, join-way, project, loop and remind choices that submitMeeting reads back
	 * through its getters.
	 */
	MeetingCreatNewUtil MeetingCreatNewActUtil;
	/** 会议的主持人 */
	protected HashSet<SortModel> presenter = new HashSet<SortModel>();
	/** 会议的记录人 */
	protected HashSet<SortModel> recordder = new HashSet<SortModel>();
	/** 参加成员 */
	protected HashSet<SortModel> joinPeople = new HashSet<SortModel>();

	/**
	 * Chosen meeting room id. It stays 0 until the room picker (request 104) returns one or an
	 * edited meeting supplies it, and it is sent as meeting_room_id either way.
	 */
	int roomAddressID = 0;
	AQuery mAq;
	MeetingCreatNewEditUtil meetingCreatNewEditUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		MeetingCreatNewActUtil = new MeetingCreatNewUtil(this, mAq);
		// Built after MeetingCreatNewActUtil because its constructor may call initDatas, which
		// writes type, join way, project and loop into MeetingCreatNewActUtil. The layout must
		// already be set because it also writes into the views.
		meetingCreatNewEditUtil = new MeetingCreatNewEditUtil(this, mAq);
		setTitle(R.string.create_meeting);
		initWidget();
	}

	private void initWidget() {
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitMeeting();
					}
				});
	}

	/**
	 * Forwards every click it receives to MeetingCreatNewUtil.onclick.
	 */
	public void onclick(View v) {
		MeetingCreatNewActUtil.onclick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves all selections unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				// The presenter and recorder sets are cleared before parsing, so a new pick
				// replaces the old one.
				presenter.clear();
				MeetingCreatNewActUtil.paseSelectPeople(presenter, data,
						mAq.id(R.id.txt_selecte_meeting_presenter)
								.getTextView());
			} else if (requestCode == 102) {
				recordder.clear();
				MeetingCreatNewActUtil.paseSelectPeople(recordder, data,
						mAq.id(R.id.txt_selecte_meeting_recordder)
								.getTextView());

			} else if (requestCode == 103) {
				// Participants are not cleared here, unlike requests 101 and 102, so this picker's
				// result is parsed into the existing set.
				MeetingCreatNewActUtil.paseSelectPeople(joinPeople, data,
						mAq.id(R.id.txt_meeting_joinedpeoples).getTextView());
			} else if (requestCode == 104) {
				// A missing extra falls back to 0, the same value used when no room is chosen.
				roomAddressID = data.getIntExtra("meeting_room_id", 0);
				mAq.id(R.id.txt_metting_address).text(
						data.getStringExtra("meeting_address"));
			}
		}

	}

	/** 提交会议信息 */
	private void submitMeeting() {
		String title = mAq.id(R.id.edit_subject).getText().toString();
		String startDate = mAq.id(R.id.txt_startdate).getText().toString();
		String endDate = mAq.id(R.id.txt_enddate).getText().toString();
		String meettingstate = mAq.id(R.id.edit_meettingstate).getText()
				.toString();
		int meettingType = MeetingCreatNewActUtil.getMeettingTypeID();
		int meettingJoinWayID = MeetingCreatNewActUtil.getMeettingJoinWayID();
		
		int projectID = MeetingCreatNewActUtil.getProjectID();

		// The checks run in this order, and only the first failure shows its toast. Nothing is
		// sent until every check passes.
		if (title.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_1,
					Toast.LENGTH_SHORT).show();
		} else if (meettingstate.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_2,
					Toast.LENGTH_SHORT).show();
		} else if (meettingJoinWayID == -1) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_3,
					Toast.LENGTH_SHORT).show();
		} else if (meettingType == -1) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_4,
					Toast.LENGTH_SHORT).show();
		} else if (mAq
				.id(R.id.txt_meettingtype)
				.getText()
				.toString()
				.contains( getString(R.string.meetingmanager_txt_1))
				&& mAq.id(R.id.txt_metting_address).getText().toString()
						.equals("")) {
			// Reached when the type label contains meetingmanager_txt_1 and no address is chosen.
			// Other types may be submitted without an address.
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_5,
					Toast.LENGTH_SHORT).show();
		} else if (presenter.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_6,
					Toast.LENGTH_SHORT).show();
		} else if (joinPeople.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_7,
					Toast.LENGTH_SHORT).show();
		} else if (recordder.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_8,
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("version", "21");
			params.put("title", title);
			params.put("content", meettingstate);
			params.put("start_time", startDate);
			params.put("end_time", endDate);
			// HashSet order is unspecified, so if several presenters were picked, one arbitrary
			// member id is sent.
			params.put("emcee_id", presenter.iterator().next().getMember_id());
			// The empty case was rejected above, so noter_id is left out only when more than one
			// recorder is chosen.
			if (recordder.size() == 1) {
				params.put("noter_id", recordder.iterator().next()
						.getMember_id());
			}
			params.put("type_id", meettingType);
			String memberIDs = "";
			Iterator<SortModel> iterator = joinPeople.iterator();
			while (iterator.hasNext()) {
				SortModel bean = iterator.next();
				memberIDs += bean.getMember_id() + ",";
			}
			// Drops the trailing comma. joinPeople is non-empty here, so the string always has one
			// to drop. Example: ids 5 and 9 build "5,9," and then "5,9".
			memberIDs = memberIDs.substring(0, memberIDs.length() - 1);

			params.put("meeting_members", memberIDs);
			params.put("meeting_room_id", roomAddressID);
			params.put("meeting_address",
					mAq.id(R.id.txt_metting_address).getText().toString());

			params.put("meeting_code", mAq.id(R.id.edit_meettingid).getText()
					.toString());
			params.put("project_id", projectID);
			params.put("meeting_type", meettingJoinWayID);
			// The loop settings go as one JSON string made by Gson, not as separate fields.
			params.put("loop",
					new Gson().toJson(MeetingCreatNewActUtil.getLoop()));
			params.put("remind", MeetingCreatNewActUtil.getRemind_typeID());

			ProgressDialogUtils.showProgress(getString(R.string.dialog_submiting), getActivity());
			String requestURL;
			// Update mode adds meeting_id and posts to the update address; otherwise a new meeting
			// is added.
			if (meetingCreatNewEditUtil.isTheUpdate) {
				params.put("meeting_id", meetingCreatNewEditUtil.getMeettingID());
				requestURL = HttpAddress.MEETING_UPDATE_DO;
			} else {
				requestURL = HttpAddress.MEETING_ADD_DO;
			}
			mAq.ajax(requestURL, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object_str,
								AjaxStatus status) {
							Log.i("======MEETING_ADD_DO========", String.valueOf(object_str));
							ProgressDialogUtils.hideProgress();
							// A null body, as on a failed request, only hides the progress dialog
							// and leaves the form open.
							if (object_str != null) {
								// Strips the byte-order mark U+FEFF so the text starts with the
								// JSON object that JSONObject expects.
								object_str = object_str.replace("\uFEFF", "");
								try {
									JSONObject object = new JSONObject(
											object_str);
									// A non-zero code is passed as text to ShowServiceMessage, and
									// the screen stays open so the user can try again.
									if (object.getInt("code") != 0)
										ShowServiceMessage.Show(getActivity(),
												object.getString("code"));
									else {
										if (meetingCreatNewEditUtil.isTheUpdate)
											Toast.makeText(
													getActivity(),
													R.string.toast_meeting_prompt_9,
													Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(
													getActivity(),
													R.string.toast_meeting_prompt_10,
													Toast.LENGTH_SHORT).show();

										meetingId = "";
										// RESULT_OK tells the calling screen that a meeting was
										// saved.
										setResult(Activity.RESULT_OK);
										finish();
									}
								} catch (JSONException e) {
									// Malformed JSON is only logged, and the user sees no message.
									e.printStackTrace();
								}
							}
						}
					});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		meetingId = "";
	}

}

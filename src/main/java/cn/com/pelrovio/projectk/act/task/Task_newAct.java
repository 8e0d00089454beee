/*
 * A screen for creating a task: the user may pick a project (group), then one or more assignees, a
 * deadline and the task text, and the confirm button sends them to the server. On start it loads
 * the group list and then fires one member request per group. The counters groupNum and
 * loadedGroupNum hide the progress view once every member request has answered, and that hidden
 * view is what enables the project picker. The chosen project's members are handed to the member
 * picker, whose result builds the comma-separated memberId. A successful create posts an event on
 * the bus, returns RESULT_OK and closes the screen.
 */
package cn.com.pelrovio.projectk.act.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.squareup.otto.Produce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_newAct extends BaseActivity {
	private AQuery mAq;
	/**
	 * Comma-separated ids gathered from the member picker; empty means nobody is chosen, which
	 * blocks submitting.
	 */
	private String memberId = "";
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	/**
	 * Set to the length of the group list; loadedGroupNum counts member answers against it.
	 */
	private int groupNum;
	private int loadedGroupNum;
	/**
	 * 0 means no project is chosen, and it is then sent as an empty group_id.
	 */
	private int groupId=0;
	/**
	 * Built on first opening only, so its item names come from the groups loaded at that moment.
	 */
	ListItemDialog listDialog;
	/**
	 * Members of the chosen project, passed to the member picker as its list.
	 */
	ArrayList<SortModel> currentprojectmembers = new ArrayList<SortModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_new);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		// The checks run in the order deadline, assignees, content, and the first empty one shows
		// a toast and stops the submit.
		this.setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String content = mAq.id(R.id.task_new_content).getText().toString();
				String time = mAq.id(R.id.task_new_time).getText().toString();
				if(time.equals("")){
					Toast.makeText(getActivity(), getString(R.string.please_fill_deadline), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(memberId.equals("")){
					Toast.makeText(getActivity(), getResources().getString(R.string.please_select_mission_personnel), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(content.equals("")){
					Toast.makeText(getActivity(), getResources().getString(R.string.please_fillout_task), Toast.LENGTH_SHORT).show();;
					return;
				}
				
				newTask(content,time);
			}
		});
		this.setTitle(getResources().getString(R.string.new_task));
		getGroups();
	}
	
	
	/**
	 * Dispatches clicks on the project, people and time rows by view id.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.task_new_projlay_lay:
			// only usable once all group members have been loaded
			if(mAq.id(R.id.pub_progress).getView().getVisibility()==View.GONE ){
				if(listDialog==null){
					listDialog = new ListItemDialog(getActivity());
					listDialog.setTitle(getResources().getString(R.string.please_select_project));
					// One extra slot holds the clear-project item at the end; with 3 groups there
					// are 4 entries and position 3 clears the choice.
					String names[] = new String[groups.size()+1];
					for(int i = 0; i < groups.size(); i++)
						names[i] = groups.get(i).getName();
					names[names.length-1] = getResources().getString(R.string.delete_project);
					listDialog.setItems(names, new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(position!=groups.size()){
								currentprojectmembers.clear();
								// Each member of the chosen group becomes a SortModel, with its
								// numeric id turned into a string.
								for(Contacts_Group gs : groups.get(position).getChild()){
									SortModel bean = new SortModel();
									bean.setMember_name(gs.getName());
									bean.setMember_id(""+gs.getId());
									bean.setAvatar(gs.getIcon());
									currentprojectmembers.add(bean);
								}
								groupId = groups.get(position).getId();
								mAq.id(R.id.task_new_projlay).text(groups.get(position).getName());
								}
							else{
								currentprojectmembers.clear();
								groupId = 0;
								mAq.id(R.id.task_new_projlay).text("");
								}
							// Any choice, including clearing, empties the shown people and
							// memberId, so assignees must be picked again after the project
							// changes.
							listDialog.dismiss();
							mAq.id(R.id.task_new_people).text("");
							memberId = "";
						}
						
					});
				}
				listDialog.show();
			}
			break;
		case R.id.task_new_people_lay:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActMemberSelect.class);
				
				// The Members extra is only added when a project with members is chosen.
				if(currentprojectmembers.size()!=0)
					intent.putExtra("Members", currentprojectmembers);
				intent.putExtra("isMultiChoice", true);
				startActivityForResult(intent, 100);
			break;
		case R.id.task_new_time_lay:
			showTimeDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code 100 is not compared.
		if(resultCode==RESULT_OK){
			@SuppressWarnings("unchecked")
			HashSet<SortModel> memberData = (HashSet<SortModel>)data.getExtras().getSerializable("selectMembers");
			if(memberData!=null && memberData.size() != 0){
				String addedName=mAq.id(R.id.task_new_people).getText().toString();
				// An entry may carry a member, a department or a group; name and id fall back in
				// that order when the name is null.
				for(SortModel bean: memberData){
					String nameStr = bean.getMember_name();
					String memId = bean.getMember_id();
					if(nameStr == null){
						nameStr = bean.getDepartment_name();
						memId = bean.getDepartment_id();
					}
					if(nameStr == null){
						nameStr = bean.getGroup_name();
						memId = bean.getGroup_id();
					}
					// Duplicates are found by name against the names already shown. With "Ann"
					// shown and Ann and Bob returned, only Bob is appended: the text becomes
					// "Ann,Bob" and only Bob's id is added to memberId.
					if(!Arrays.asList(addedName.split(",")).contains(nameStr)){
						addedName+=","+nameStr;
						if(memberId.equals("")){
							memberId = memId;
						}else{							
							memberId+=","+memId;
						}
					}
				}
				// When the field started empty, the first append leaves a leading comma, e.g.
				// ",Ann", which is removed here.
				if(addedName.startsWith(",")){
					addedName = addedName.substring(1);
				}
				mAq.id(R.id.task_new_people).text(addedName);	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showTimeDialog(){
		DateTimePicker timePicker = new DateTimePicker(getActivity(), new DateTimePicker.OnPositiveButtonClickListener(){

			@Override
			public void onStartDatePositiveClick(DatePicker datePicker,
					TimePicker timePicker) {
				int year =   datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute= timePicker.getCurrentMinute();
				// This Date constructor takes years since 1900 and a 0-based month, which matches
				// what DatePicker.getMonth returns.
				Date date= new Date(year-1900, month, day, hour, minute);
				// The deadline must be at least 5 minutes (300000 ms) after now; otherwise the
				// earlier text in the field is kept.
				if(date.getTime() < System.currentTimeMillis()+1000*60*5){
					Toast.makeText(getActivity(), getResources().getString(R.string.least_5minutes_arange_task),Toast.LENGTH_SHORT).show();
					return;
				}
				// The text shown here, e.g. "2024-01-01 14:05", is the string later sent as
				// end_time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mAq.id(R.id.task_new_time).text(sdf.format(date));
			}
			
		}, true);
		timePicker.show();
	}
	private void newTask(String content,String endTime){
		showProgreessDialog(null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("subject", content);
		params.put("uid", memberId);
		params.put("end_time", endTime);
		// groupId 0 is sent as an empty string.
		params.put("group_id", groupId==0?"":((""+groupId)));
		mAq.ajax(HttpAddress.NEWTASK, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				dismissProgressDialog();
				// A null body means no response arrived, and a connection error toast is shown.
				if(object==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.e("========NEWTASK=======", object);
				// Strips BOM characters that would otherwise make the JSON parse fail.
				object=object.replace("\uFEFF","");
				
				JSONObject jobjet;
				try {
					jobjet = new JSONObject(object);
					// Code 0 is success; any other code is passed to ShowServiceMessage.
					if(jobjet.getInt("code")==0){
						Toast.makeText(getActivity(), getResources().getString(R.string.new_task_successfully), Toast.LENGTH_SHORT).show();
						BusProvider.getInstance().post(produceChangeEvent());
						setResult(RESULT_OK);
						finish();
					}else{
						ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						return;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
				
			}
		});
	}
	
	private void getGroups(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "0");
		mAq.ajax(HttpAddress.GROUP_LIST,params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object,AjaxStatus status) {
				if(object!=null){
					JSONObject jobject = null;
					try{
						jobject = new JSONObject(object);
					}catch(JSONException e){
						// retry without the leading character (e.g. a BOM)
						try {
							jobject = new JSONObject(object.substring(1));
						} catch (JSONException e2) {
							e2.printStackTrace();
							return;
						}
					}
					
					try {
						if(jobject.getInt("code")!=0){
							ShowServiceMessage.Show(getActivity(), jobject.getString("code"));
							return;
						}
					
						JSONArray jsons = jobject.getJSONArray("data");
						// Cleared before refilling so that a reload does not leave duplicate
						// groups.
						groups.clear();
						groupNum = jsons.length();
						// with no groups there are no members to wait for
						if(groupNum == 0)
						mAq.id(R.id.pub_progress).visibility(View.GONE);
						for(int i = 0; i < jsons.length(); i++){
							JSONObject job = jsons.getJSONObject(i);
							Contacts_Group group = new Contacts_Group();
							group.setId(job.getInt("group_id")) ;
							group.setName((job.getString("group_name"))) ;
							group.setIcon((job.getString("group_logo"))) ;
							group.setNickname((job.getString("create_time")));
							group.setPosition((job.getString("group_leader_name")));
							// Each group is added straight away, and its members are attached
							// later when its own request answers.
							getGroutMembers(group);
							groups.add(group);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				
				}
			}
		});
	}
	
	private void getGroutMembers(final Contacts_Group group){
		// This same list is attached to the group at the start of the callback and filled
		// afterwards, so the group sees the rows once parsing finishes.
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", group.getId());
		mAq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class, new AjaxCallback<String>(){
			
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Every answer counts, also a failed one, whose group keeps an empty member list;
				// the progress view hides once every group has answered.
				group.setChild(childs);
				loadedGroupNum++;
				if(loadedGroupNum == groupNum)
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				if(object!=null){
					JSONObject jobject = null;
					try {
						jobject = new JSONObject(object);
					} catch (JSONException e) {
						try {
							jobject = new JSONObject(object.substring(1));
						} catch (JSONException e2) {
							e2.printStackTrace();
							return;
						}
					}
							
					try {
						if(jobject.getInt("code") != 0){
							ShowServiceMessage.Show(getActivity(), jobject.getString("code"));
							return;
						}
						JSONArray jsonarray = jobject.getJSONArray("data");
						for(int i = 0; i < jsonarray.length(); i++){
							Contacts_Group child = new Contacts_Group();
							JSONObject job = jsonarray.getJSONObject(i);
							int memberID = job.getInt("member_id");
							// A group_leader value of 1 marks the leader; position_name is only
							// read for the other members.
							if(job.getInt("group_leader") == 1){
								child.setLeader(true);
							}else{
								child.setLeader(false);
								child.setPosition((job.getString("position_name")));
							}
							child.setId(memberID);
							child.setName((job.getString("member_name")));
							child.setNickname((job.getString("nickname")));
							child.setPosition_id(job.getInt("position_id"));
							child.setMessage((job.getString("email")));
							child.setIcon(job.getString("avatar"));
							child.setPhone(job.getString("phone"));
							child.setMobile(job.getString("mobile"));
							childs.add(child);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}	
				}
			}
		});
	}
	
	/**
	 * Otto calls this producer when a subscriber registers, and newTask also posts its result
	 * directly; each call returns a new empty Object as the change signal.
	 */
	@Produce
	public Object produceChangeEvent(){ 
			return new Object();
	}
}

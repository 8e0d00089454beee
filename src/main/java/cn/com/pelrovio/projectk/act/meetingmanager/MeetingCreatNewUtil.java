/*
 * Drives the new-meeting form. The activity forwards view clicks to onclick, which opens the time
 * picker, the member and room pickers, list dialogs and a recurrence dialog. Each choice is
 * written into the form's views through the shared AQuery and into id fields that the activity
 * reads back through the package-private accessors. Construction starts two requests: one loads
 * the project list into groups, the other stores the meeting settings JSON in SharedPreferences.
 * getMeettingSettingParms parses that stored JSON into meetingSetParams, so the settings-based
 * dialogs work only once a settings response has been stored at least once.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import be.billington.calendar.recurrence.RecurrenceDialog;
import be.billington.calendar.recurrence.RecurrenceDialog.RecurrenceModel;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeettingSeettingBean.Meeting_type;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail.Loop;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail.Loop.LoopWeek.LoopWeekData;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker.OnPositiveButtonClickListener;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewUtil
{
	/**
	 * Projects filled by getGroups. showProjectList lists them with one extra trailing 'none'
	 * entry. The list stays empty until a successful response arrives.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	private MeetingCreatNewAct meetingCreatThiz;
	private AQuery		  mAq;
	/**
	 * View id of the date text that the shared picker's callback writes into. It is set just
	 * before showTimeDialog, so one picker serves both the start and the end date.
	 */
	private int CurrentClickBtID;
	/**
	 * Built on first use and reused. Its listener reads CurrentClickBtID when the user confirms,
	 * not when the picker is created.
	 */
	private DateTimePicker mDateTimePicker;
	/**
	 * Replaced by every list dialog. Each item listener dismisses whatever dialog is held here,
	 * which is the one most recently shown.
	 */
	private ListItemDialog listDialog;

	/**
	 * -1 means nothing is selected; picking the 'none' project entry sets projectID back to -1.
	 */
	private int projectID = -1;
	private int meettingTypeID = -1;
	private int MeettingJoinWayID = -1;
	private int Remind_typeID     = -1;
	/**
	 * Filled lazily from the SharedPreferences cache by getMeettingSettingParms. It is null until
	 * cached settings JSON exists, and once parsed it is kept for the life of this object.
	 */
	private MeettingSeettingBean meetingSetParams;
	/**
	 * Recurrence built by the recurrence dialog. It stays null until a rule is chosen and becomes
	 * a fresh Loop when the rule is cleared.
	 */
	private Loop mLoop;
	
	/**
	 * Request codes passed to startActivityForResult, so the returning results can be told apart.
	 */
	public static final int SELECTED_MENBER_CODE_01 = 101;  //主持人
	public static final int SELECTED_MENBER_CODE_02 = 102; //记录人
	public static final int SELECTED_MENBER_CODE_03 = 103; //参与者
	public static final int SELECTED_ROOM_CODE       = 104; //会议地点
	/**
	 * SharedPreferences file name and the key under which the raw 'data' JSON from meeting_setting
	 * is stored.
	 */
	public static final String SharedPreferenceCake = "meettingPramsCake";
	public static final String SHPF_KEY = "pramsKey";
	public static final String SHPF_ADDRESS_KEY = "addressKey";
	
	/**
	 * Both requests start here, and getMeeting_setting also writes to the address and join-way
	 * views straight away when settings are cached. The activity's layout must therefore be in
	 * place before this helper is constructed.
	 */
	public MeetingCreatNewUtil(MeetingCreatNewAct act,AQuery mAq)
	{
		this.meetingCreatThiz = act;
		this.mAq = mAq;
		this.getGroups();
		getMeeting_setting();
	}
	
	/**
	 * Dispatches by view id; ids not listed here do nothing. The two date wrappers record which
	 * text view to fill before showing the shared picker.
	 */
	public   void  onclick(View v)
	{
		switch (v.getId())
		{
		     //设置会议开始时间
		    case R.id.startdate_wrapper:
		    	 CurrentClickBtID = R.id.txt_startdate;
		    	 showTimeDialog();
				break;
				
		     //设置会议结束时间
		    case R.id.enddate_wrapper:
		    	CurrentClickBtID = R.id.txt_enddate;
		    	showTimeDialog();
			    break;
		     //设置拟重复
			case R.id.repeat_wrapper: 
				showRecurrencepicker();
				break;
				
		//选择会议主持人
		case R.id.img_selecte_meeting_presenter:
				// The presenter and recorder pickers open ActMemberSelect with no extras.
				Intent intent = new Intent(meetingCreatThiz,ActMemberSelect.class);
				meetingCreatThiz.startActivityForResult(intent, SELECTED_MENBER_CODE_01);
				break;
	    //选择会议记录人
		case R.id.img_selecte_meeting_recordder:
				Intent intent2 = new Intent(meetingCreatThiz,ActMemberSelect.class);
				meetingCreatThiz.startActivityForResult(intent2, SELECTED_MENBER_CODE_02);
				break;
				
		 //选择参会人员
		case R.id.img_meeting_joinedpeoples:
					// Participants are picked with multiple choice and external contacts allowed,
					// but departments not selectable.
					Intent intent3 = new Intent(meetingCreatThiz,ActMemberSelect.class);
					intent3.putExtra("isMultiChoice", true);
					intent3.putExtra("chose_external", true);
					intent3.putExtra("is_select_depart", false);
					meetingCreatThiz.startActivityForResult(intent3,SELECTED_MENBER_CODE_03);
					break;
		case R.id.meettingtype_wrapper:
				showMeettingTypeList();
				break;
		case R.id.select_participation_way_wrapper:
		     showMeettingJoinWayList();
		     break;
		     
        case R.id.select_address_wrapper:
		     Intent intent4 = new Intent(meetingCreatThiz,MeettingAddressListAct.class);
		    meetingCreatThiz.startActivityForResult(intent4, SELECTED_ROOM_CODE);
			break;
			
	     // Clicks are ignored while the project progress view is visible, that is, until
	     // getGroups' callback hides it. After that, an empty project list shows a toast instead
	     // of the dialog.
	     case R.id.relevance_progjct_wrapper:
	    	 //增加过滤，当项目未加载完时，不执行点击方法
	    	 if (mAq.id(R.id.approvalprocessitem_progress).getView().getVisibility() == View.GONE)
	    	 {
	    		 //如果不存在项目，则提示用户
	    		 if (groups.size() == 0) {
					Toast.makeText(getActivity(), R.string.toast_meeting_prompt_12, Toast.LENGTH_SHORT).show();
					return;
				}
	    		 showProjectList();
			 }
	    	 
			 break;
			 
	     case R.id.meeting_remind_wrapper:
	    	 showRemind_typeList(); 
	    	 break;   	 
	    	 
	    	 //显示全部选项
	     case R.id.txt_showmore: 
	    	 showOrdimissMoreItem();
	    	 break;
	    	 
		}	
	}
	
	//显示或隐藏更多选项
	private void showOrdimissMoreItem(){
		// The visibility of the first child of the people wrapper decides the direction. If it is
		// visible, everything below is hidden and the link switches to the 'more' text in orange;
		// otherwise everything is shown and the link turns green.
		ViewGroup vGroupSelectPeoples = (ViewGroup) mAq.id(R.id.wrapper_selectpeoples).getView();
		// The parent of the join-way row holds the meeting-type rows toggled below.
		ViewGroup vGroupmeetings = (ViewGroup) mAq.id(R.id.select_participation_way_wrapper).getView().getParent();
		int VISIBLEOrGone = vGroupSelectPeoples.getChildAt(0).getVisibility();
		if (VISIBLEOrGone == View.VISIBLE)
		{
			VISIBLEOrGone = View.GONE;
			mAq.id(R.id.txt_showmore).text(R.string.meeting_more_txt);
			mAq.id(R.id.txt_showmore).textColorId(R.color.orange);
		}
		else
		{
			VISIBLEOrGone = View.VISIBLE;
			mAq.id(R.id.txt_showmore).text(R.string.meeting_txt_1);
			mAq.id(R.id.txt_showmore).textColorId(R.color.centry_green);

		}
		
		//设置参会人员
		 for (int i = 0; i < vGroupSelectPeoples.getChildCount() - 1; i++)
		 {
			// The loop bound of count - 1 leaves the last child of each group untouched, so only
			// the rows before it are toggled.
			vGroupSelectPeoples.getChildAt(i).setVisibility(VISIBLEOrGone);
		}
		
		//设置会议类型
		 for (int i = 0; i < vGroupmeetings.getChildCount() - 1; i++) 
		 {
			vGroupmeetings.getChildAt(i).setVisibility(VISIBLEOrGone);
		}
		//设置关联项目
		((View)mAq.id(R.id.relevance_progjct_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);
		
		//设置会议提醒
		((View)mAq.id(R.id.meeting_remind_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);
		
		 //设置拟重复
    	((View) mAq.id(R.id.repeat_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);

	}
	
	//显示时间对话框
	private void showTimeDialog(){
		// The listener converts DatePicker's zero-based month, so a month index of 0 becomes 1,
		// then formats with date4j's pattern. In that pattern hh is the 24-hour hour, so the text
		// is a date and a time separated by one space, which showRecurrencepicker later splits on.
		if (mDateTimePicker == null)
		{
			mDateTimePicker = new DateTimePicker(getActivity(),new OnPositiveButtonClickListener()
			{
				
				@Override
				public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker) {
					int year = datePicker.getYear();
					int month = datePicker.getMonth() + 1; // Java month indexes start at 0 for January
					int day = datePicker.getDayOfMonth();
					int hour = timePicker.getCurrentHour();
					int minute = timePicker.getCurrentMinute();
					// Seconds and nanoseconds are fixed at zero, because only minutes are shown.
					DateTime dateTime = new DateTime(year, month, day,hour,minute,0, 0);
					String dateTimeFormat = dateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault());
					mAq.id(CurrentClickBtID).text(dateTimeFormat);
					
				}
			}, true);
		}
		
		mDateTimePicker.show();
	}
	
	
	/**
	 * Builds a new dialog on each call. Items mirror groups in order, plus one 'none' entry at the
	 * end. For example, with 2 projects items has 3 entries: position 0 or 1 stores that project's
	 * id and name, and position 2 resets projectID to -1.
	 */
	private void showProjectList(){
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle(R.string.meeting_dialog_title_1);
		String[] items = new String[groups.size() + 1];	
		for (int i = 0; i < groups.size(); i++) {
			items[i] = groups.get(i).getName();
		}
		//增加一个无选项
		items[items.length - 1] = BaseApplication.getInstance().getString(R.string.meeting_item_no_txt);
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position equals groups.size() only for the appended 'none' entry.
				if (position != groups.size()) {
					projectID = groups.get(position).getId();
					mAq.id(R.id.txt_relevance_progjct).text(groups.get(position).getName());
				}else{
					projectID = -1;
					mAq.id(R.id.txt_relevance_progjct).text(BaseApplication.getInstance().getString(R.string.meeting_item_no_txt));
				}
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}
	
	/**
	 * Lists the meeting_type titles from the cached settings. A choice sets MeettingJoinWayID, the
	 * room-name text, the address hint and the meeting-id field. When no settings are cached, a
	 * toast is shown and no dialog opens.
	 */
	private void showMeettingJoinWayList(){
		getMeettingSettingParms();
		if (meetingSetParams == null) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_13, Toast.LENGTH_SHORT).show();
			return;
		}
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle(R.string.meeting_select_txt1);
		String[] items = new String[meetingSetParams.getMeeting_type().size()];	
		for (int i = 0; i < meetingSetParams.getMeeting_type().size(); i++) {
			items[i] = meetingSetParams.getMeeting_type().get(i).getTitle();
		}
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fourth entry by position is handled by index, not by title. The id field
				// becomes non-editable and shows the static MeetingCreatNewAct.meetingId, and a
				// new code is requested from the server only while that value is empty.
				if (position == 3) 
				{
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
					mAq.id(R.id.edit_meettingid).getEditText().setInputType(EditorInfo.TYPE_NULL);
					if (MeetingCreatNewAct.meetingId.equals("")) {
						getMeeting_Code();
					}else{
						mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
					}
					
				}else{
					// Every other position restores a plain text input type so the user can type
					// an id.
					mAq.id(R.id.edit_meettingid).getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);
					mAq.id(R.id.edit_meettingid).getEditText().setHint(R.string.please_enter_meeting_id);
				}
				// Position 0 gets the address hint. The title checks below run afterwards and can
				// set or clear the hint again.
				if (position == 0) {
					mAq.id(R.id.txt_metting_address).getTextView().setHint("（"+BaseApplication.getInstance().getString(R.string.meeting_txt_2)+"）");
				}else{	
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
				}
				MeettingJoinWayID = meetingSetParams.getMeeting_type().get(position).getId();
				mAq.id(R.id.txt_room_name).text(meetingSetParams.getMeeting_type().get(position).getTitle());
				// Title matching decides the final state. The meetingmanager_txt_1 title shows the
				// hint and empties the id field. Each of the three network titles reuses a
				// non-empty cached meetingId and otherwise leaves the field as it is. Any other
				// title empties the id field.
				if (meetingSetParams.getMeeting_type().get(position).getTitle().contains(BaseApplication.getInstance().getString(R.string.meetingmanager_txt_1))) 
				{
					mAq.id(R.id.txt_metting_address).getTextView().setHint("（"+BaseApplication.getInstance().getString(R.string.meeting_txt_2)+"）");
			        mAq.id(R.id.edit_meettingid).text("");
				}else if (meetingSetParams.getMeeting_type().get(position).getTitle().contains(BaseApplication.getInstance().getString(R.string.meeting_network_txt))) {
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
					if (!MeetingCreatNewAct.meetingId.equals("")) {
						mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
					}
				}else if (meetingSetParams.getMeeting_type().get(position).getTitle().contains(BaseApplication.getInstance().getString(R.string.meeting_network_txt_2))) {
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
					if (!MeetingCreatNewAct.meetingId.equals("")) {
						mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
					}
				}else if (meetingSetParams.getMeeting_type().get(position).getTitle().contains(BaseApplication.getInstance().getString(R.string.meeting_network_txt_3))) {
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
					if (!MeetingCreatNewAct.meetingId.equals("")) {
						mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
					}
				}else{
					mAq.id(R.id.txt_metting_address).getTextView().setHint("");
			        mAq.id(R.id.edit_meettingid).text("");
				}
                
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}
	
	/**
	 * Lists the type names from the cached settings. A selection stores that entry's type_id
	 * rather than its position, and a toast replaces the dialog when no settings are cached.
	 */
	private void showMeettingTypeList(){
		getMeettingSettingParms();
		if (meetingSetParams == null) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_14, Toast.LENGTH_SHORT).show();
			return;
		}
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle(R.string.meeting_dialog_txt_type);
		String[] items = new String[meetingSetParams.getType().size()];	
		for (int i = 0; i < meetingSetParams.getType().size(); i++) {
			items[i] = meetingSetParams.getType().get(i).getName();
		}
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				meettingTypeID = meetingSetParams.getType().get(position).getType_id();
				mAq.id(R.id.txt_meettingtype).text(meetingSetParams.getType().get(position).getName());
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}
	
	/**
	 * Needs both the cached settings and a non-null remind_type list; otherwise it shows a toast.
	 * A selection stores the entry's id and shows its title.
	 */
	private void showRemind_typeList(){
		getMeettingSettingParms();
		if (meetingSetParams == null || meetingSetParams.getRemind_type() == null )
		{
		    Toast.makeText(getActivity(), R.string.toast_meeting_prompt_15, Toast.LENGTH_SHORT).show();
			return;
		}
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle(R.string.meeting_dialog_select_txt1);
		String[] items = new String[meetingSetParams.getRemind_type().size()];	
		for (int i = 0; i < meetingSetParams.getRemind_type().size(); i++) {
			items[i] = meetingSetParams.getRemind_type().get(i).getTitle();
		}
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Remind_typeID = meetingSetParams.getRemind_type().get(position).getId();
				mAq.id(R.id.txt_meeting_remind).text(meetingSetParams.getRemind_type().get(position).getTitle());
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}	
	
	
	/**
	 * Asynchronous request. The callback hides the project progress view before looking at the
	 * response, so even a null or failed response unlocks the project row in onclick.
	 */
	private void getGroups(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, params, String.class,new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
                mAq.id(R.id.approvalprocessitem_progress).visibility(View.GONE);
                
				if (object_str != null) 
				{
					// A leading byte-order mark is stripped so that JSONObject can parse the body.
					// The other callbacks in this class do the same.
					String s = object_str.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(s);
						if (object.getInt("code") != 0)
						{
							// A non-zero code is handed to ShowServiceMessage, and groups keep
							// their earlier contents.
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
						else
						{
							JSONArray jsons = object.getJSONArray("data");
							// groups is cleared only on success, so a repeated load replaces the
							// list instead of appending to it.
							groups.clear();
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject job = jsons.getJSONObject(i);
								Contacts_Group group = new Contacts_Group();
								group.setId(job.getInt("project_id"));
								group.setName(job.getString("project_name"));
								groups.add(group);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	 
	 
    /**
     * Runs in two phases. First, from any cached settings, it preselects the join way whose title
     * contains meetingmanager_txt_1, setting its hint, room text and MeettingJoinWayID. Then it
     * requests fresh settings and only writes them to SharedPreferences. If meetingSetParams was
     * already parsed, the new copy is not loaded into it; if it was null, the next
     * getMeettingSettingParms call reads the new copy.
     */
    private void getMeeting_setting()
    {
    	getMeettingSettingParms();    
    	if (meetingSetParams != null) 
    	{
    	    // When several titles match, each overwrites MeettingJoinWayID, so the last match
    	    // wins.
    	    for (Meeting_type type : meetingSetParams.getMeeting_type()) 
    	    {
    	    	Log.e("dddddddddddddddddd", type.getTitle() + "  " + MeettingJoinWayID + "  " + type.getId());
				if (type.getTitle().contains(BaseApplication.getInstance().getString(R.string.meetingmanager_txt_1))) 
				{
					mAq.id(R.id.txt_metting_address).getTextView().setHint("（"+BaseApplication.getInstance().getString(R.string.meeting_txt_2)+"）");
					MeettingJoinWayID = type.getId();
					mAq.id(R.id.txt_room_name).text(type.getTitle());
				}
			}
		}
    	
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/meeting/meeting_setting", params, String.class,new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				Log.i("======meeting_setting========", String.valueOf(object_str));
				if (object_str != null) 
				{
					String s = object_str.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(s);
						if (object.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
						else
						{
							// The 'data' member is stored as raw JSON text.
							// getMeettingSettingParms later parses it with Gson into
							// MeettingSeettingBean.
							String jsonStr = object.getString("data");
							SharedPreferences settings = meetingCreatThiz.getSharedPreferences(SharedPreferenceCake, 0);
						    SharedPreferences.Editor editor = settings.edit();
						    editor.putString(SHPF_KEY, jsonStr);
						    // commit writes the preference before returning, so a dialog opened
						    // afterwards finds the new cache.
						    editor.commit();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Shows a progress dialog, which the callback hides for every response, null included. On
     * success the returned meeting_code goes into the id field and into the static
     * MeetingCreatNewAct.meetingId, so later join-way choices reuse it instead of requesting
     * again.
     */
    private void getMeeting_Code()
    {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		ProgressDialogUtils.showProgress(BaseApplication.getInstance().getString(R.string.meeting_get_ing), meetingCreatThiz);
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/meeting/meeting_get_netid", params, String.class,new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				Log.i("======meeting_get_netid========", String.valueOf(object_str));
				ProgressDialogUtils.hideProgress();
				if (object_str != null) 
				{
					String s = object_str.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(s);
						if (object.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
						else
						{
							mAq.id(R.id.edit_meettingid).text(object.getJSONObject("data").getString("meeting_code"));
							MeetingCreatNewAct.meetingId = object.getJSONObject("data").getString("meeting_code");
							Log.e("meetingId", MeetingCreatNewAct.meetingId);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
	
	//解析选择的参会人员，去掉已存在的条目后合并到原有数据，并显示到页面上
	protected void paseSelectPeople(HashSet<SortModel> loaded2Datas,Intent data,TextView showNamesTxtV)
	{
		// A missing or empty 'selectMembers' set leaves everything unchanged.
		HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
		if (memberData == null || memberData.size() == 0)
		{
			return;
		}
		
        // Each new entry is compared with every loaded entry of the same type, using that type's
        // id field: member_id for types 0 and 3, department_id for 1, and group_id for 2. A match
        // marks the new entry as not useful. For example, if a loaded contact and a newly picked
        // contact share a member_id, the new one is skipped.
        for (SortModel bean : loaded2Datas)
        {
        	for (SortModel bean_add : memberData)
        	{
				//如果类型一致
				if (bean.getType() == bean_add.getType())
				{
					//如果原有数据为联系人或当前选择联系人
					if (bean.getType() == 0 || bean.getType() == 3)
					{
						//如果id相同，则当前条目无用
						if (bean.getMember_id().equals(bean_add.getMember_id())) 
						{
							bean_add.setUserful(false);
						}
					}
					//如果为部门
					else if (bean.getType() == 1)
					{
						//如果id相同，则当前条目无用
						if (bean.getDepartment_id().equals(bean_add.getDepartment_id())) 
						{
							bean_add.setUserful(false);
						}
					}
					//为群组
					else if (bean.getType() == 2)
					{
						//如果id相同，则当前条目无用
						if (bean.getGroup_id().equals(bean_add.getGroup_id())) 
						{
							bean_add.setUserful(false);
						}
					}
				}
			}
        }
        
       //解析完条目，再有用的条目则加到原有数据内
       for (SortModel bean_add : memberData)
       {
    	   // Only entries whose flag reads true are added. loaded2Datas is changed in place, so
    	   // the caller's set grows, and HashSet.add also drops any entry equal to one already
    	   // present.
    	   if (bean_add.isUserful())
    	   {
    		   loaded2Datas.add(bean_add);
    	   }
       }
        // Redraws the text view from the whole merged set, not just the new entries.
        RichText_Namelist.PaseNameList(showNamesTxtV, loaded2Datas, true);
	}
	
	/**
	 * Returns the in-memory copy when there is one. Otherwise it parses the cached JSON once and
	 * keeps the result. It returns null when nothing is cached, which every list dialog treats as
	 * settings not loaded.
	 */
	public MeettingSeettingBean getMeettingSettingParms()
	{
		MeettingSeettingBean bean = null;
		if (meetingSetParams != null) 
		{
			bean = meetingSetParams;
		}
		else
		{
			SharedPreferences settings = meetingCreatThiz.getSharedPreferences(SharedPreferenceCake, 0);	
			String jsonStr = settings.getString(SHPF_KEY,null);
			if (jsonStr != null) 
			{
				Gson gson = new Gson();
				meetingSetParams = gson.fromJson(jsonStr, MeettingSeettingBean.class);
				bean = meetingSetParams;
			}
		}
		return bean;
	}
	
	
	/**
	 * Rule text from the last dialog result. It is passed back as bundle_event_rrule so the dialog
	 * reopens showing the previous choice.
	 */
	String  recurrenceRule;
	/**
	 * Turns the dialog's result into the Loop that the activity reads through getLoop. An empty
	 * rule replaces mLoop with a fresh Loop and shows the 'nothing' text.
	 */
	private void  showRecurrencepicker()
	{
		final RecurrenceDialog recurrencePickerDialog = new RecurrenceDialog();
		if (recurrenceRule != null && recurrenceRule.length() > 0) 
		{
			Bundle bundle = new Bundle();
		    bundle.putString("bundle_event_rrule", recurrenceRule);
		    recurrencePickerDialog.setArguments(bundle);
		}
		recurrencePickerDialog.setOnRecurrenceSetListener(new RecurrenceDialog.OnRecurrenceSetListener()
		{

			@Override
			public void onRecurrenceSet(String rrule, RecurrenceModel model) {
				recurrenceRule  = rrule;
				if (recurrenceRule == null || recurrenceRule.length() == 0)
				{
					mLoop = new Loop();
					mAq.id(R.id.txt_repeat).text(R.string.nothing);
					return;
				}
				mLoop = new Loop();
				// Both date texts must already be in the picker's form of a date, a space and a
				// time: split(" ")[0] becomes the date field and [1] the time field.
				String startdate = mAq.id(R.id.txt_startdate).getText().toString();
				String enddate = mAq.id(R.id.txt_enddate).getText().toString();
				mLoop.start_date = startdate.split(" ")[0];
				mLoop.end_date = enddate.split(" ")[0];
				mLoop.start_time = startdate.split(" ")[1];
				mLoop.end_time = enddate.split(" ")[1];
				// freq 0, 1 and 2 map to loop_type "1", "2" and "3". Any other value leaves mLoop
				// holding only its dates and times, and the repeat text keeps its previous
				// content.
				switch (model.freq)
				{
						// Daily repeat: day_value is fixed at 1, and day_data carries the interval
						// shown in the label.
						case 0:
					          mLoop.loop_type = "1";
					          mLoop.loop_day.day_value = 1;
					          mLoop.loop_day.day_data = model.interval;
					          mAq.id(R.id.txt_repeat).text(BaseApplication.getInstance().getString(R.string.each) + model.interval+BaseApplication.getInstance().getString(R.string.meeting_no_repeat));
							  break;
						case 1:
							  StringBuffer repeatText = new StringBuffer();
							  repeatText.append(BaseApplication.getInstance().getString(R.string.each));
							  repeatText.append(model.interval);
							  repeatText.append(BaseApplication.getInstance().getString(R.string.meeting_week));
					          mLoop.loop_type = "2";					         
					          mLoop.loop_week.week_value = model.interval;
					          // Index 0 of the weekday flags is stored as 7, matching the Sunday
					          // handling of monthlyByDayOfWeek below; other indexes keep their own
					          // number. For example, flags set at indexes 0 and 3 append entries 7
					          // and 3, in that order.
					          boolean[] dayOfWeek = model.weeklyByDayOfWeek;
					          for (int i = 0; i < dayOfWeek.length; i++) 
					          {
								if (dayOfWeek[i])
								{
									LoopWeekData weekData;
									if(i == 0){
										weekData = new LoopWeekData(7);
									}else{
										weekData = new LoopWeekData(i);
									}
									mLoop.loop_week.week_data.add(weekData);
								}
							  }
					          repeatText.append(BaseApplication.getInstance().getString(R.string.meeting_repeat));
					          mAq.id(R.id.txt_repeat).text(repeatText.toString());
					          break;
					          
					    case 2:
					    	mLoop.loop_type = "3";
				    		// monthlyRepeat 0 repeats on a day of the month with month_type 1.
				    		// monthlyRepeat 1 repeats on the nth weekday with month_type 2.
				    		switch (model.monthlyRepeat)
				    		{
							      case 0:
							    	mLoop.loop_month.month_type = 1;
							    	mLoop.loop_month.month_day_value = model.interval;
						    		mAq.id(R.id.txt_repeat).text(BaseApplication.getInstance().getString(R.string.each) + model.interval+BaseApplication.getInstance().getString(R.string.meeting_util_txt_1));
										break;
									case 1:
										mLoop.loop_month.month_type = 2;
										mLoop.loop_month.month_week_value = model.interval;
										// month_value is the nth occurrence. In the label, 5 is
										// shown as a separate text instead of the number, and
										// weekday 0 becomes 7 in the data and the Sunday name in
										// the label.
										mLoop.loop_month.month_week_data.month_value = model.monthlyByNthDayOfWeek;
										mLoop.loop_month.month_week_data.month_data  = model.monthlyByDayOfWeek == 0 ? 7: model.monthlyByDayOfWeek;
										StringBuffer monthRepeatText = new StringBuffer();
										monthRepeatText.append(BaseApplication.getInstance().getString(R.string.each));
										monthRepeatText.append(model.interval);
										monthRepeatText.append(BaseApplication.getInstance().getString(R.string.meeting_util_txt_2));
										//第几个周几
										monthRepeatText.append((model.monthlyByNthDayOfWeek == 5 ?BaseApplication.getInstance().getString(R.string.meeting_util_txt_5) : BaseApplication.getInstance().getString(R.string.meeting_util_txt_6) + model.monthlyByNthDayOfWeek));
										//周几
										monthRepeatText.append(BaseApplication.getInstance().getString(R.string.meeting_util_txt_3));
										//周日  0为周日，这里需要处理当为0时显示
										monthRepeatText.append(model.monthlyByDayOfWeek == 0? BaseApplication.getInstance().getString(R.string.schedule_week_sunday):model.monthlyByDayOfWeek);
										mAq.id(R.id.txt_repeat).text(monthRepeatText.toString());
									default:
										break;
								}
					          break;
				    		default:
						}
			}}
		);
		// Shown through the activity's support fragment manager, so MeetingCreatNewAct must be a
		// FragmentActivity.
		recurrencePickerDialog.show(meetingCreatThiz.getSupportFragmentManager(), "recurrencePicker");
	}

	/**
	 * The owning activity is the Context for toasts, dialogs and token lookup.
	 */
	private Activity getActivity()
	{
		return meetingCreatThiz;
	}
	
	/**
	 * Package-private accessors let the activity read and restore the selections; -1 means unset
	 * for each id.
	 */
	int getProjectID() {
		return projectID;
	}

	int getMeettingTypeID() {
		return meettingTypeID;
	}

	int getMeettingJoinWayID() {
		return MeettingJoinWayID;
	}
	
	void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	void setMeettingTypeID(int meettingTypeID) {
		this.meettingTypeID = meettingTypeID;
	}

	void setMeettingJoinWayID(int meettingJoinWayID) {
		MeettingJoinWayID = meettingJoinWayID;
	}

	int getRemind_typeID() {
		return Remind_typeID;
	}

	void setRemind_typeID(int remind_typeID) {
		Remind_typeID = remind_typeID;
	}

	/**
	 * Null until the recurrence dialog returns; setLoop lets the activity preload a loop.
	 */
	Loop getLoop() {
		return mLoop;
	}

	void setLoop(Loop loop) {
		this.mLoop = loop;
	}

	/**
	 * Works like getMeeting_Code but calls MEETING_GET_NETWORK_MEETINGID. It only fills the id
	 * field and does not store the static meetingId.
	 */
	private void  getNetworkMeeting_id()
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		ProgressDialogUtils.showProgress(BaseApplication.getInstance().getString(R.string.meeting_get_ing), meetingCreatThiz);
		mAq.ajax(HttpAddress.MEETING_GET_NETWORK_MEETINGID, params, String.class,new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				Log.i("======meeting_get_netid========", String.valueOf(object_str));
				ProgressDialogUtils.hideProgress();
				if (object_str != null) 
				{
					String s = object_str.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(s);
						if (object.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
						else
						{
							mAq.id(R.id.edit_meettingid).text(object.getJSONObject("data").getString("meeting_code"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}

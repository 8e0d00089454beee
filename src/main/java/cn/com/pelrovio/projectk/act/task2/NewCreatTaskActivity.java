/*
 * Screen for creating a task, or for showing, editing, completing and deleting an existing one,
 * with every server call made through AQuery. onCreate picks a mode from the intent. With no bean
 * and no id it loads the project list for a blank form. With an id it fetches the task into
 * taskBean and renders it through the handler, and with a bean it renders at once via setConten.
 * Edits arrive through the onclick dialogs and onActivityResult, and each is compared with the
 * baseline snapshot in checkModifyM, raising chekFlagM and showing the confirm button. Confirming
 * runs getSendCCId, which may expand department and group cc entries over the network before
 * newTask submits; successful create, delete and status changes post an event on the Otto bus and
 * set an activity result from myType.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.approvalprocess.ListenerBlocker;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.LogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.squareup.otto.Produce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCreatTaskActivity extends BaseActivity {
	/**
	 * Bundle keys for handing title and detail to and from the editor screens; onclick and
	 * onActivityResult use literal strings that match these values.
	 */
	public static final String TITLE = "title";
	public static final String DETAIL = "detail";
	public static final String DATAS = "datas";
	/**
	 * Root layout. setConten and completTask switch it with setBlock and cancelBlock, and while it
	 * is blocked they register the rows that must stay usable (discussion, delete, mark) through
	 * addCanTouchView.
	 */
	private ListenerBlocker linearBlocker;
	/**
	 * Request codes for the title and detail editors; both member pickers share the literal
	 * request code 9 instead.
	 */
	public static final int TO_TITLE_DETAIL = 0;
	public static final int TO_DETAIL = 1;
	AQuery mAq;
	/**
	 * Principal set; getSendCCId reads a single member id out of it into memberId.
	 */
	private HashSet<SortModel> mSendList = new HashSet<>();//返回主送人集合
	private HashSet<SortModel> mCopyList = new HashSet<>();//返回抄送人集合
	/**
	 * Set just before the member picker is launched, so that onActivityResult, which sees request
	 * code 9 for both pickers, knows which set to fill.
	 */
	private int mPrincical = 0;// 0为主送人1为抄送人
	private TextView titleTv, detailTv;
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	private Map<String, String> gourpsM = new HashMap<>();
	/**
	 * Maps an importance index as a string to its label from the task_import_ing array; filled by
	 * getImportM and read by setConten.
	 */
	private Map<String, String> importM = new HashMap<>();
	/**
	 * Both snapshot maps are keyed by the names in keyStr, so checkWhetherSame can walk them in
	 * the same order.
	 */
	private Map<String, String> checkModifyM = new HashMap<>();//原始数据，用于比较
	private Map<String, String> modifyM = new HashMap<>();//修改后的数据
	/**
	 * groupId -1 means no project and is sent as an empty project_id. myType comes from the intent
	 * and is overwritten by the fetched task's type; value 5 with state 0 is the only editable
	 * case.
	 */
	private int groupId = -1, groupNum, loadedGroupNum, myType;// -1为默认选择项目
	private String memberId = "", ccId = "";
	private int importIng = -1;// -1为默认未选择重要程度
	/**
	 * flag turns true once any cc entry is a department or group, and from then on the submit is
	 * left to the network callbacks in getGroutMembers instead of getSendCCId.
	 */
	private boolean flag = false, moreFlag = false;// 为多选部门和群组相应id标识，true再获取数据
	/**
	 * Counts cc entries resolved so far, both plain member ids and department or group responses;
	 * compared against mCopyList.size() to decide when to submit.
	 */
	private int count = 0;

	ArrayList<SortModel> currentprojectmembers = new ArrayList<SortModel>();
	private TaskBean taskBean;
	private int taskId=-1;
	
	/**
	 * 0 for unfinished and 1 for finished, as used by setConten; completTask flips it after the
	 * server accepts the change.
	 */
	int state = -1;//任务状态
	
	/**
	 * Message codes for mHandler: one shows the confirm button, the other renders the loaded task.
	 */
	private static final int SHOWRIGHTBTN = 1000,SHOWWINDOW=1001;
	
	/**
	 * Order matters: checkWhetherSame treats the last key, cc, as a comma list and compares every
	 * other key as a plain string.
	 */
	String[] keyStr = {"subject", "content", "to_member_id", "end_datetime", "level", "project_id", "cc"};
	//比较是否修改
	boolean chekFlagM = false;
	//是否有修改
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Built on the first tap and reused afterwards, so its project entries are fixed from groups
	 * as it stood at that moment.
	 */
	ListItemDialog listDialog;
	ListItemDialog listDialogImport;

	/**
	 * Importance labels; the chosen position itself becomes the level value sent to the server.
	 */
	String[] items;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_new_layout);
		super.onCreate(savedInstanceState);
		mAq=new AQuery(getActivity());
		initWidget();
		try {
			// Three modes follow. A task id wins over a passed bean, because the id branch is
			// tested before the bean branch.
			taskBean=(TaskBean) getIntent().getSerializableExtra("taskDetailBean");
			taskId=getIntent().getIntExtra("taskId", -1);
			myType=getIntent().getIntExtra("myType", 0);
			if(taskBean==null&&taskId==-1)
			{
				// pop_show_layout stays visible only in the fetch-by-id mode, until getDetailTask
				// has succeeded.
				mAq.id(R.id.pop_show_layout).visibility(View.GONE);
				setTitle(R.string.create_task);
				try {
					getGroups();
					// The appointed date defaults to today in yyyy-MM-dd form.
					mAq.id(R.id.appointed_date_text).text(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				} catch (Exception  er) {
					er.printStackTrace();	
				}
				
			}else if(taskId!=-1)
			{
				LogUtils.erroLog("taskid", taskId+"");
				// Empty bean that the getDetailTask callback fills before it sends SHOWWINDOW,
				// which then runs setConten.
				taskBean=new TaskBean();
				getDetailTask(taskId);
				
			}else if(taskBean!=null)
			{
				mAq.id(R.id.pop_show_layout).visibility(View.GONE);
				setConten();
			}
		} catch (Exception  er) {
			er.printStackTrace();
			
		}
		
	}

	
	
	/**
	 * 设置显示详情
	 */
	private void setConten() {
		// taskId is copied from the bean so that later complete, delete and update calls carry it.
		state=taskBean.getStatus();
		taskId=(int) taskBean.getTask_id();
		hideRightButton();
		// Only myType 5 on an unfinished task stays editable and needs the project list; every
		// other case locks the form and hides the spinner, since no list load follows.
		if(myType==5&&state==0)
		{
			getGroups();
		}else{
			linearBlocker.setBlock();
			linearBlocker.addCanTouchView(mAq.id(R.id.discuss_layout).getView());
			mAq.id(R.id.pub_progress).visibility(View.GONE);
		}
			try {
				// importM must be filled before the level label lookup further down, and
				// getMemberNameId also records the baseline for change detection.
				getImportM();
				getMemberNameId();
			} catch (Exception  er) {
				er.printStackTrace();	
			}
		setTitle(R.string.detail_task);
		mAq.id(R.id.discuss_layout).visibility(View.VISIBLE);
		mAq.id(R.id.more_select_layout).visibility(View.GONE);
		mAq.id(R.id.more_item_show_layout).visibility(View.VISIBLE);
		hideArrows();
		// 未完成状态
		if(state==0)
		{
			// myType 4 and 5 get the mark button; only 5 also gets delete and the edit arrows.
			if(myType==4||myType==5)
			{
				if(myType==5)
				{
					mAq.id(R.id.delete_it).visibility(View.VISIBLE);
					linearBlocker.addCanTouchView(mAq.id(R.id.delete_it).getView());
					showArrows();
				}
				mAq.id(R.id.mark_if_unfinish).visibility(View.VISIBLE);
				linearBlocker.addCanTouchView(mAq.id(R.id.mark_if_unfinish).getView());
			}
		}else if(state==1)
		{
			// A finished task shows its completion date, and the mark button is relabelled so a
			// tap turns it back to unfinished.
			mAq.id(R.id.finish_date_layout).visibility(View.VISIBLE);
			mAq.id(R.id.finish_date_text).text(formatDate(""+taskBean.getComplete_datetime()));
			if(myType==4||myType==5)
			{
				if(myType==5)
				{
					mAq.id(R.id.delete_it).visibility(View.VISIBLE);
					linearBlocker.addCanTouchView(mAq.id(R.id.delete_it).getView());
				}
				mAq.id(R.id.mark_if_unfinish).text(getString(R.string.mark_task_unfinish));
				mAq.id(R.id.mark_if_unfinish).visibility(View.VISIBLE);
				linearBlocker.addCanTouchView(mAq.id(R.id.mark_if_unfinish).getView());
			}
		}
		// For myType 5, groupId and importIng are seeded from the bean so that untouched fields
		// equal the baseline in checkWhetherSame; other types show the sender row and hide an
		// empty detail row.
		if(myType==5)
		{
			groupId=taskBean.getProject_id();
			importIng=taskBean.getLevel();
			mAq.id(R.id.detail_textview).text(taskBean.getContent());
		}else
		{
			mAq.id(R.id.copy_from_layout).visibility(View.VISIBLE);
			mAq.id(R.id.task_copy_from_text).text(taskBean.getMember_name());
			try {
				if(taskBean.getContent()==null||taskBean.getContent().toString().equals(""))
				{
					mAq.id(R.id.detail_layout).visibility(View.GONE);
				}else{
					mAq.id(R.id.detail_textview).text(taskBean.getContent());
				}
			} catch (Exception er) {
				er.printStackTrace();
				mAq.id(R.id.detail_layout).visibility(View.GONE);
			}
		}
		mAq.id(R.id.title_textview).text(taskBean.getSubject());
		mAq.id(R.id.task_principle_text).text(taskBean.getTo_member_name());
		mAq.id(R.id.goal_finish_date_text).text(formatDate(taskBean.getEnd_datetime()));
		mAq.id(R.id.appointed_date_text).text(formatDate(taskBean.getStart_datetime()));
		// The numeric level is the key into importM, so level 2 shows items[2].
		mAq.id(R.id.import_ing_text).text(importM.get(taskBean.getLevel()+""));
		mAq.id(R.id.association_items_text).text(taskBean.getProject_name());
		LogUtils.erroLog("getProject_name", taskBean.getProject_name()+"");
		int numUnrend=taskBean.getUnread_comment_num();
		// The unread comment badge is filled only when the count is positive.
		if(numUnrend>0)
		{
			mAq.id(R.id.discuss_num_text).text(numUnrend+"");
		}
		
		
	}
	/**
	 * Rebuilds the principal and cc sets from the bean and records the baseline snapshot; cc names
	 * are read with the same index as the cc ids.
	 */
	private void getMemberNameId() {
		mSendList.clear();
		SortModel sm=new SortModel();
		sm.setMember_id(taskBean.getTo_member_id()+"");
		sm.setMember_name(taskBean.getTo_member_name());
		LogUtils.erroLog("f_fzr_id",     taskBean.getTo_member_id()+"");
		LogUtils.erroLog("f_fzr_name",     taskBean.getTo_member_name()+"|");
		sm.setType(0);
		mSendList.add(sm);
		// Renders the set into the TextView.
		RichText_Namelist.PaseNameList(mAq.id(R.id.task_principle_text).getTextView(), mSendList, true);
		
		//抄送人
		mCopyList.clear();
		String ccIdC[]=taskBean.getCc_member_ids();
		String ccName[]=taskBean.getCc_member_names();
		if(ccIdC!=null)
		{
			String ccidStr="";
			for(int i=0;i<ccIdC.length;i++)
			{
				SortModel ccm=new SortModel();
				ccm.setMember_id(ccIdC[i]);
				ccm.setMember_name(ccName[i]);
				ccm.setType(0);
				mCopyList.add(ccm);
				// Ids are joined with a trailing comma that is then cut off: ids {"7","9"} give
				// "7,9," and then "7,9", which is the form getSendCCId produces for plain members.
				ccidStr=ccidStr+ccIdC[i]+",";
				LogUtils.erroLog("f_cc_id",   ccIdC[i]+"");
				LogUtils.erroLog("f_cc_name",    ccName[i]+"");
			}
			if(ccidStr.length()>0)
			{
				ccidStr=ccidStr.substring(0, ccidStr.length()-1);
			}
			// The original values are stored here, or with an empty cc list when there are no cc
			// ids.
			savaFromJsonValueMap(ccidStr);
			RichText_Namelist.PaseNameList(mAq.id(R.id.copy_to_text).getTextView(), mCopyList, true);
		}else{
			savaFromJsonValueMap("");
		}
	}

	private void initWidget() {
		// All widget lookups use mAq, so mAq must be created before this runs, as onCreate does.
		linearBlocker = (ListenerBlocker) mAq.find(R.id.main_view).getView();
		titleTv = mAq.find(R.id.title_textview).getTextView();
		detailTv = mAq.find(R.id.detail_textview).getTextView();

		items = getResources().getStringArray(R.array.task_import_ing);

		// The confirm button gathers principal and cc ids; the submit itself happens in newTask,
		// either directly or after group lookups.
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getSendCCId();
					}
				});
	}

	/**
	 * 获取主送ID和抄送ID
	 */
	private void getSendCCId() {
         // 单人点击
		try {
			// If the set somehow holds several members, whichever comes last in HashSet iteration
			// wins.
			if (mSendList.size() > 0) {
				memberId="";
				for(SortModel bean:mSendList){
					memberId=bean.getMember_id();
				}
			}
			int lenght = mCopyList.size();
			// Commas go between entries, not after the last one: entries a, b and a department
			// give "a,", then "a,b,", and the department adds nothing, leaving "a,b,".
			StringBuffer ids = new StringBuffer();
			if (lenght > 0) {

				for (SortModel bean : mCopyList) {
					if (bean.getMember_id() != null) {
						count++;
						ids.append(bean.getMember_id());
					}
					if (lenght > 1) {
						ids.append(",");
					}
					lenght--;
				}

				// 多选拼接
				 for (SortModel bean : mCopyList) {
				 if (bean.getDepartment_id() != null) {
				 flag = true;
				 StringBuffer sbf[]=getGroutMembers(bean.getDepartment_id(),
				 1,ids);
				 if(sbf[0]!=null)
				 {
				  ids=sbf[0];
				 }
				 }else if (bean.getGroup_id() != null) {
				 flag = true;
				 StringBuffer sbf[]=getGroutMembers(bean.getGroup_id(), 2,ids);
				 if(sbf[0]!=null)
				 {
				  ids=sbf[0];
				 }
				 }
				 }
				ccId = ids.toString();
			} else {//可无抄送人
				ccId = "";
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
		// With only plain members in cc, nothing is pending, so the submit happens right away.
		if (!flag) {
			newTask();
		}

	}

	/**
	 * 获取组内成员
	 * 
	 * @param id
	 *             
	 */
	private StringBuffer[] getGroutMembers(String id,int type,StringBuffer ids) {
		// Slot 0 is set only inside the callback, and the caller replaces ids only when that slot
		// is already non-null.
		final StringBuffer[]sbBuffers=new StringBuffer[2];
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
		params.put("source", "3");
           
		String url="";
		if(type==1)
		{
		params.put("department_id", id);
		url=HttpAddress.DEPARTMENT_MENBER;
		// ccId holds the ids gathered so far in case the lookup fails and no submit follows.
		ccId = ids.toString();
		}else if(type==2){
		params.put("group_id", id);
		url=HttpAddress.GROUP_LIST_MEMBERS;
		ccId = ids.toString();
		}
		
		mAq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if (object_str != null) {
					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e1) {
						try {
							// If parsing fails, the first character is dropped and parsing is
							// retried, so one stray leading character before the JSON is
							// tolerated.
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
					try {
						Log.e("======depart-GROUP_LIST_MEMBERS===", object_str.toString());
						if (object.getInt("code") != 0) {
							Log.e("----------", object.getString("code"));

							return;
						}
						// A response is counted only after its code is checked, so a failed lookup
						// leaves count short and no submit happens.
						count++;
						JSONArray jsons = object.getJSONArray("data");
						// Ids already present are skipped: with ids "3,5," and members 5 and 8,
						// only 8 is appended, giving "3,5,8,".
						String ccid[] = ids.toString().split(",");
						if (ids.length() > 0 && ids.charAt(ids.length() - 1) != ',') {
							ids.append(",");
						}
						for (int i = 0; i < jsons.length(); i++) {
							JSONObject job = jsons.getJSONObject(i);
							boolean flagf = false;
							for (int j = 0; j < ccid.length; j++) {
								if(ccid[j].equals(job.getString("member_id"))){
									flagf=true;
								}
							}
							if(!flagf){
							ids.append(job
									.getString("member_id"));
							ids.append(",");
							}
						}
						// The shared buffer is passed back through the array so the caller can
						// adopt it.
						sbBuffers[0]=ids;
						// The task is submitted only once count reaches the total number of
						// cc entries. count is then reset so a later submit starts
						// from zero.
						if(count==mCopyList.size())
						{
							if(type==1)
							{
							ccId = ids.toString();
							}else
							{
							ccId = ids.toString();
							}
							count=0;
							newTask();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		return sbBuffers;
	}

	/**
	 * 缓存Map
	 */
	private void getGroupsM() {
		gourpsM.clear();
		for (int i = 0; i < groups.size(); i++) {
			gourpsM.put(groups.get(i).getId() + "", groups.get(i).getName());
		}
	}

	/**
	 * 重要程度存储
	 */
	private void getImportM() {
		// Keys are indexes as strings, so the label for level 1 is importM.get("1").
		importM.clear();
		for (int i = 0; i < items.length; i++) {
			importM.put(i + "", items[i]);
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.discuss_layout:
			Intent discussIntent = new Intent(NewCreatTaskActivity.this,TaskDiscussListActivity.class);
			// The discussion screen needs the task id, so this row only works once taskBean is
			// set.
			discussIntent.putExtra("task_id", (int)taskBean.getTask_id());
			startActivity(discussIntent);
			break;
		case R.id.title_detail_layout:
			// The current title goes to the editor inside the "datas" bundle; the edited value
			// comes back in onActivityResult under request code TO_TITLE_DETAIL.
			Intent intents = new Intent(getActivity(),CreatTitleDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("title", titleTv.getText().toString());
			intents.putExtra("datas", b);
			startActivityForResult(intents, TO_TITLE_DETAIL);
			break;
		case R.id.detail_layout:
			Intent intentss = new Intent(getActivity(),CreateDetailActivity.class);
			Bundle bs = new Bundle();
			bs.putString("detail", detailTv.getText().toString());
			intentss.putExtra("datas", bs);
			startActivityForResult(intentss, TO_DETAIL);
			break;

		// 任务主送
		case R.id.task_principle_layout:
			mAq.id(R.id.task_principle_layout).text("");
			// Principal selection is single choice; the cc picker below sets isMultiChoice.
			mPrincical = 0;
			Intent intent = new Intent(getActivity(), ActMemberSelect.class);
			startActivityForResult(intent, 9);
			break;

		// 目标完成日期
		case R.id.goal_finish_date_layout:
			showTimeDialog();
			break;
		// 更多选项
		case R.id.more_select_layout:
			// moreFlag tracks the toggle; collapsing uses INVISIBLE, so the section still takes up
			// its space.
			if (!moreFlag) {
				mAq.id(R.id.more_item_show_layout)
						.visibility(View.VISIBLE);
				mAq.id(R.id.more_select_img)
						.image(R.drawable.down_task);
				moreFlag = true;
			} else {
				moreFlag = false;
				mAq.id(R.id.more_item_show_layout)
						.visibility(View.INVISIBLE);
				mAq.id(R.id.more_select_img)
						.image(R.drawable.up_task);
			}
			break;

		// 重要程度
		case R.id.import_ing_layout:

			if (listDialogImport == null) {
				listDialogImport = new ListItemDialog(getActivity());
				listDialogImport.setTitle(getString(R.string.import_ing));
				listDialogImport.setItems(items,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								mAq.id(R.id.import_ing_text)
										.text(items[position]);
								// The chosen position is the level; the comparison uses the
								// baseline level as a string.
								importIng = position;
								//比较结果
								checkModify(checkModifyM.get("level"),importIng+"");
								listDialogImport.dismiss();
							}
						});
			}
			listDialogImport.show();

			break;

		case R.id.copy_to_layout:
			LogUtils.erroLog("copy_to_layout", "copy_to_layout");
			mPrincical = 1;
			Intent intents1 = new Intent(getActivity(), ActMemberSelect.class);
			intents1.putExtra("isMultiChoice", true);
			startActivityForResult(intents1, 9);	
			break;

		case R.id.association_items_layout:
			// The picker opens only after getGroups has hidden pub_progress, meaning the project
			// list has arrived.
			if (mAq.id(R.id.pub_progress).getView().getVisibility() == View.GONE) {
				if (listDialog == null) {
					listDialog = new ListItemDialog(getActivity());
					listDialog.setTitle(getResources().getString(R.string.please_select_project));
					String[] items = new String[groups.size() + 1];
					for (int i = 0; i < groups.size(); i++) {
						items[i] = groups.get(i).getName();
					}
					// One extra last entry, at index groups.size(), clears the project instead of
					// choosing one.
					items[items.length - 1] = getResources().getString(R.string.delete_project);
					listDialog.setItems(items,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// 选择条目所做逻辑
									if (position != groups.size()) {
										currentprojectmembers.clear();
										groupId = groups.get(position).getId();
										mAq
												.id(R.id.association_items_text)
												.text(groups.get(position)
														.getName());

									} else {
										// Clearing sets groupId back to -1 (no project) and
										// empties the label.
										groupId = -1;
										currentprojectmembers.clear();
										mAq
												.id(R.id.association_items_text)
												.text("");
									}
									//比较结果
									checkModify(checkModifyM.get("project_id"),groupId+"");
									listDialog.dismiss();
                                    // The principal is cleared after each project pick, so
                                    // getSendCCId must fill it again from mSendList before newTask
                                    // accepts the submit.
                                    memberId="";
								}
							});
				}
				listDialog.show();
			}
			break;
			
		case R.id.delete_it:
			//删除任务
			showDeleteDialog();
			break;
			//完成任务
		case R.id.mark_if_unfinish:
			//完成任务接口
			//先判断完成与还没完成
			completTask();
			break;

		default:
			break;
		}

	}

	/**
	 * 标记任务完成或未完成
	 */
	private void completTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
    	params.put("source", "3");
    	params.put("task_id", taskId);
    	// The status sent is the opposite of the current state, so 0 becomes 1 and 1 becomes 0.
    	params.put("status", state==0?1:0);
		ProgressBar_util.startProgressDialog(getActivity());

		mAq.ajax(HttpAddress.TASKSETTING, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (object_str != null) {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								try {
									object = new JSONObject(object_str.substring(1));
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
							}
							try {
								if (object.getInt("code") != 0) {
									ShowServiceMessage
											.Show(NewCreatTaskActivity.this,
													object.getString("code"));
									return;
								}
								// The data field holds the completion time, which is shown below
								// through formatDate.
								String completDateStr=object.getString("data");
								// myType 4 and 5 can toggle again: state and label flip, and for 5
								// the form is locked when finished and unlocked when reopened.
								// Other types lose the button after one use.
								if(myType==5||myType==4)
								{
									if(state==0)
									{
										state=1;
										mAq.id(R.id.mark_if_unfinish).text(getString(R.string.mark_task_unfinish));
										if(myType==5)
										{
											hideArrows();
											linearBlocker.setBlock();
											linearBlocker.addCanTouchView(mAq.id(R.id.discuss_layout).getView());
										}
									}else{ 
										if(myType==5)
										{
											linearBlocker.cancelBlock();
											showArrows();
										}
										state=0; 
										mAq.id(R.id.mark_if_unfinish).text(getString(R.string.mark_task_to_finish));
									}
								}else
								{
									mAq.id(R.id.mark_if_unfinish).visibility(View.GONE);
								}
								mAq.id(R.id.finish_date_layout).visibility(View.VISIBLE);
								mAq.id(R.id.finish_date_text).text(formatDate(completDateStr));
								Toast.makeText(getActivity(), getResources().getString(R.string.complet_task_success), Toast.LENGTH_SHORT).show();
								setResultCheck(myType);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	
		
	}

	/**
	 * 删除任务
	 */
	private void deleteTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
    	params.put("source", "3");
    	params.put("task_id", taskId);
		ProgressBar_util.startProgressDialog(getActivity());

		mAq.ajax(HttpAddress.DELETETASK, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (object_str != null) {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								try {
									object = new JSONObject(object_str.substring(1));
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
							}
							try {
								if (object.getInt("code") != 0) {
									ShowServiceMessage
											.Show(NewCreatTaskActivity.this,
													object.getString("code"));
									return;
								}
								Toast.makeText(getActivity(), getResources().getString(R.string.delete_task_success), Toast.LENGTH_SHORT).show();
								// The bus post lets subscribers refresh, the result code tells the
								// caller which list changed, and the screen closes.
								BusProvider.getInstance().post(produceChangeEvent());
								setResultCheck(myType);
								NewCreatTaskActivity.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == TO_TITLE_DETAIL) {
				// Any text that differs from the current one marks the form as modified.
				if(!titleTv.getText().toString().equals(data.getStringExtra("title"))){
					chekFlagM=true;
				}
				titleTv.setText(data.getStringExtra("title"));
			} else if (requestCode == TO_DETAIL) {
				if(!detailTv.getText().toString().equals(data.getStringExtra("detail"))){
					chekFlagM=true;
				}
				detailTv.setText(data.getStringExtra("detail"));
			}
			// 添加主送人、抄送人
			else if (requestCode == 9) {
				// The picker returns a HashSet of SortModel under selectMembers; an empty or
				// missing selection changes nothing.
				HashSet<SortModel> memberData = (HashSet<SortModel>) data
						.getExtras().getSerializable("selectMembers");
				if (memberData != null && memberData.size() > 0) {
					
					HashSet<SortModel> pubdata = null;
					TextView pubtextView = null;
					// 添加到主送人
					if (mPrincical == 0) {
						// The principal set is replaced on each pick, while cc picks are added to
						// the existing cc set.
						mSendList.clear();
						pubdata = mSendList;
						pubtextView = mAq.id(R.id.task_principle_text)
								.getTextView();
					}
					// 添加到抄送人
					else if (mPrincical == 1) {
						pubdata = mCopyList;
						pubtextView = mAq.id(R.id.copy_to_text)
								.getTextView();
						
					}
					// Entries of the same type that match something already in mSendList are
					// marked unusable, matched by member id for type 0, department id for type 1
					// and group id for type 2. When picking the principal, the set was just
					// cleared, so nothing is dropped.
					for(SortModel bean:mSendList){
						for(SortModel bean_add:memberData){
							if(bean.getType()==bean_add.getType()){
								if(bean.getType()==0){
									if(bean.getMember_id().equals(bean_add.getMember_id())){
										bean_add.setUserful(false);
									}
								}else if(bean.getType()==1){
									if(bean.getDepartment_id().equals(bean_add.getDepartment_id())){
										bean_add.setUserful(false);
									}
								}else if(bean.getType()==2){
									if(bean.getGroup_id().equals(bean_add.getGroup_id())){
										bean_add.setUserful(false);
									}
								}
							}
						}
					}
					// Only the remaining entries are added, and each addition counts as a
					// modification.
					for(SortModel bean_add:memberData){
						if(bean_add.isUserful()){
							pubdata.add(bean_add);
							chekFlagM = true;
						}
					}
					RichText_Namelist.PaseNameList(pubtextView,
							pubdata, true);
				}

			}
			// The flag stays set from earlier edits, so the confirm button is shown again on every
			// later result.
			if(chekFlagM)
			{
				mHandler.sendEmptyMessage(SHOWRIGHTBTN);
			}
		}
	}

	/*
	 * 获取项目列表
	 */
	private void getGroups_() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(NewCreatTaskActivity.this));
		params.put("source", "3");
		params.put("group_type", "0");
		mAq.ajax(HttpAddress.GROUP_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str != null) {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								try {
									object = new JSONObject(object_str.substring(1));
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
							}
							try {
								if (object.getInt("code") != 0) {
									ShowServiceMessage
											.Show(getActivity(),
													object.getString("code"));
									return;
								}
								JSONArray jsons = object.getJSONArray("data");
								groups.clear();
								groupNum = jsons.length();

								for (int i = 0; i < jsons.length(); i++) {
									JSONObject job = jsons.getJSONObject(i);
									Contacts_Group group = new Contacts_Group();
									group.setId(job.getInt("group_id"));
									group.setName(job.getString("group_name"));
									group.setIcon(job.getString("group_logo"));
									group.setNickname(job
											.getString("create_time"));
									group.setPosition(job
											.getString("group_leader_name"));
									groups.add(group);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 获取群组成员列表
	 * 
	 * @param group
	 *            群组对象
	 */
	private void getGroutMembers(final Contacts_Group group) {
		final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", group.getId());
		mAq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str != null) {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								try {
									object = new JSONObject(object_str
											.substring(1));
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
							}
							try {
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
									return;
								}
								JSONArray jsonarray = object.getJSONArray("data");
								for (int i = 0; i < jsonarray.length(); i++) {
									Contacts_Group child = new Contacts_Group();
									JSONObject job = jsonarray.getJSONObject(i);
									int memberID = job.getInt("member_id");
									if (job.getInt("group_leader") == 1) 
									{
										child.setLeader(true);
									}else 
									{
										child.setLeader(false);
										child.setPosition(job
												.getString("position_name"));
									}
									child.setId(memberID);
									child.setName(job.getString("member_name"));
									child.setNickname(job.getString("nickname"));
									child.setPosition_id(job
											.getInt("position_id"));
									child.setMessage(job.getString("email"));
									child.setIcon(job.getString("avatar"));
									child.setPhone(job.getString("phone"));
									child.setMobile(job
											.getString("mobile"));
									childs.add(child);
								}
								group.setChild(childs);
								loadedGroupNum++;
								if (loadedGroupNum == groupNum) {
									mAq.id(R.id.pub_progress)
											.visibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 显示日期选择Dialog
	private void showTimeDialog() {
		DateTimePicker timePicker = new DateTimePicker(getActivity(),
				new DateTimePicker.OnPositiveButtonClickListener() {
					@Override
					public void onStartDatePositiveClick(DatePicker datePicker,
							TimePicker timePicker) {
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						int hour = timePicker.getCurrentHour();
						int minute = timePicker.getCurrentMinute();
						// DatePicker months start at 0, as the Date constructor expects, and its
						// year is offset by 1900.
						Date date = new Date(year - 1900, month, day, hour,
								minute);
						// The deadline must be at least five minutes (300000 ms) after now; an
						// earlier pick clears the field and shows a toast.
						if (date.getTime() < System.currentTimeMillis() + 5 * 60 * 1000) {
							mAq.id(R.id.goal_finish_date_text)
									.text("");
							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.least_5minutes_arange_task),
									Toast.LENGTH_SHORT).show();
						} else {
							// sdf keeps only yyyy-MM-dd, so the picked hour and minute are dropped
							// from the displayed text and from the value newTask sends.
							mAq.id(R.id.goal_finish_date_text)
									.text(formatDate(sdf.format(date)));
							//比对结果
							checkModify(checkModifyM.get("end_datetime"),mAq.id(R.id.goal_finish_date_text).getText().toString());
						}
					}
				}, true);
		timePicker.show();
	}

	/*
	 * 创建或修改任务
	 */
	private void newTask() {
		String title = titleTv.getText().toString();
		String content = detailTv.getText().toString();
		String time = mAq.id(R.id.goal_finish_date_text).getText()
				.toString();
		try {
			if (time.equals("")&&sdf.parse(time).getTime() > System.currentTimeMillis()) {
				Toast.makeText(getActivity(),getString(R.string.please_fill_deadline_and_morethan_now), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception er) {
			er.printStackTrace();
			Toast.makeText(getActivity(),getString(R.string.please_fill_deadline_and_morethan_now), Toast.LENGTH_SHORT).show();
			return;
		}
		// The checks run in order (deadline, principal, title) and stop at the first failure.
		if (memberId.equals("")) {
			Toast.makeText(getActivity(), getResources().getString(R.string.please_select_principle_personnel), Toast.LENGTH_SHORT).show();
			return;
		}
		if (title.equals("")) {
			Toast.makeText(getActivity(), getResources().getString(R.string.please_fillout_task_title), Toast.LENGTH_SHORT).show();
			return;
		}
		// 动态保存
		   savaFromWindowValueMap(title, content, time);
		   checkWhetherSame();
		   if(!chekFlagM&&myType==5)
		   {
			   Toast.makeText(getActivity(), getString(R.string.please_modify_more_one), Toast.LENGTH_SHORT).show();
			   return;
		   }
		    showProgreessDialog(null);
		    HashMap<String, Object> params = new HashMap<String, Object>();
		    params.put("token",Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("version", "21");
			params.put("subject", title);
			params.put("content", content);
			params.put("uid", memberId);
			params.put("end_time", time);
			// ccId is the comma list built by getSendCCId or by the last group callback.
			params.put("cc", ccId);
			if(taskId!=-1)
			{
				// A create request carries no task_id, while an update includes it.
				params.put( "task_id", taskId);//作为新建跟修改的判断
				LogUtils.erroLog("taskId", taskId+"");
			}
			LogUtils.erroLog("project_id", groupId+"");
			LogUtils.erroLog("memberId", memberId+"");
			LogUtils.erroLog("ccId", ccId+"");
			// Unset level and project are sent as empty strings instead of -1.
			params.put("level",importIng == -1 ? "" : importIng);
			params.put("project_id", (groupId==-1?"":""+groupId));
			mAq.ajax(HttpAddress.CREATNEWTASK, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String str,
								AjaxStatus status) {
							if (str == null) {
								dismissProgressDialog();
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							} else {
								Log.e("========NEWTASK=======", str);
								// A U+FEFF character is removed before parsing.
								String s = str.replace("\uFEFF", "");
								try {
									JSONObject jobjet = new JSONObject(s);
									if (jobjet.getInt("code") == 0) {
										BusProvider.getInstance().post(produceChangeEvent());
										setResultCheck(myType);
										dismissProgressDialog();
										
										Toast.makeText(getActivity(),getResources().getString(R.string.new_task_successfully), Toast.LENGTH_SHORT).show();
										finish();
									} else {
										dismissProgressDialog();
										ShowServiceMessage.Show(getActivity(),jobjet.getString("code"));
									}
								} catch (JSONException e) {
									dismissProgressDialog();
									e.printStackTrace();
								}
							}
						}
					});
		
	}

	/**
	 * 删除对话框提示
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(R.string.sure_delete_this_task);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletion runs only after the positive button.
				deleteTask();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Otto producer: a plain Object is the event, and the same method builds the events posted
	 * after create and delete.
	 */
	@Produce 
	public Object produceChangeEvent() {
	    return new Object();
	}
	
	/**
	 * 保存任务原始数据，用于比较是否修改
	 * 
	 * @param ccidStr
	 */
	private void savaFromJsonValueMap(String ccidStr) {
		// Baseline values, stored as strings in keyStr order; level and project id are
		// stringified, so a project id of -1 becomes "-1".
		checkModifyM.clear();
		checkModifyM.put(keyStr[0], taskBean.getSubject());
		checkModifyM.put(keyStr[1], taskBean.getContent());
		checkModifyM.put(keyStr[2], taskBean.getTo_member_id()+"");
		checkModifyM.put(keyStr[3], taskBean.getEnd_datetime());
		checkModifyM.put(keyStr[4], taskBean.getLevel()+"");
		checkModifyM.put(keyStr[5], taskBean.getProject_id()+"");
		checkModifyM.put(keyStr[6], ccidStr);
	}
	
	/**
	 * 保存界面上当前填写的数据
	 * 
	 * @param title
	 * @param content
	 * @param time
	 */
	private void savaFromWindowValueMap(String title, String content,String time) {
		// Current values in the same key order; importIng and groupId become "-1" when unset.
		modifyM.clear();
		modifyM.put(keyStr[0], title);
		modifyM.put(keyStr[1], content);
		modifyM.put(keyStr[2], memberId);
		modifyM.put(keyStr[3], time);
		modifyM.put(keyStr[4], importIng+"");
		modifyM.put(keyStr[5], groupId+"");
		modifyM.put(keyStr[6], ccId+"");
	}
	
	/**
	 * 比较原始数据与当前数据，有不同则标记为已修改
	 */
	private void checkWhetherSame() {
		// Runs only when editing an existing task (myType 5) with a complete seven-entry baseline;
		// it only ever sets chekFlagM and returns at the first difference.
		if(myType==5&&taskBean!=null)
		{
			if(keyStr.length==checkModifyM.size())
			{
				for(int i=0;i<checkModifyM.size();i++)
				{
					// Keys whose current value is "-1", meaning an unset level or project, are not
					// compared.
					if(!modifyM.get(keyStr[i]).equals("-1"))
					{
						if(keyStr[i].equals(keyStr[keyStr.length-1]))
						{
							//抄送人字符串比较
							if(!checkModifyM.get(keyStr[i]).equals(modifyM.get(keyStr[i])))
							{
								// For cc, a change in string length already counts as modified.
								if(modifyM.get(keyStr[i]).length()!=checkModifyM.get(keyStr[i]).length())
								{
									chekFlagM=true;
									return;
								}
								//看两个位置的
								if(checkModifyM.get(keyStr[i]).contains(",")&&modifyM.get(keyStr[i]).contains(","))
								{
									String[] getS=checkModifyM.get(keyStr[i]).split(",");
									String[] modifyS=modifyM.get(keyStr[i]).split(",");
									if(getS.length!=modifyS.length)
									{
										chekFlagM=true;
										return;
									}
									int countlenth=0;
									for(int j=0;j<getS.length;j++)
									{
										for(int k=0;k<modifyS.length;k++)
										{
											if(getS[j].equals(modifyS[k]))
											{
												countlenth++;
												break;
											}
										}
									}
									LogUtils.erroLog("countlenth", countlenth+"");
									if(countlenth!=getS.length)
									{
										chekFlagM=true;
										return;
									}
								}
							}
						}else
						{
							// Every other key must match exactly.
							if(!checkModifyM.get(keyStr[i]).equals(modifyM.get(keyStr[i])))
							{
								chekFlagM=true;
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Result codes: 100 for myType 4, 102 for 6, 101 for 5 or 0; any other type leaves the result
	 * unset.
	 */
	private void setResultCheck(int myType) {
		if(myType==4)
		{
			setResult(100);
		}else if(myType==6)
		{
			setResult(102);
		}
		else if(myType==5||myType==0)
		{
			setResult(101);
		}
	}

	/**
	 * 比较单项是否修改
	 * 
	 * @param getS
	 * @param modifyS
	 */
	private void checkModify(String getS, String modifyS) {
		// Single-field comparison, used only while editing an unfinished task.
		if(myType==5&&state==0)
		{
			// A missing baseline value makes equals throw, and the catch turns that into no
			// change.
			try {
				if(!getS.equals(modifyS))
				{
					chekFlagM=true;	
				}
			} catch (Exception er) {
				er.printStackTrace();
			}	
			if(chekFlagM)
			{
				mHandler.sendEmptyMessage(SHOWRIGHTBTN);
			}
		}
	}
	
	/**
	 * Loads one task by id into taskBean and then renders it through the handler.
	 */
	private void getDetailTask(int taskId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("task_id", taskId);
    	ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.GETDETAILTASK, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str,
							AjaxStatus status) {
						dismissProgressDialog();
						if (str == null) {
							Toast.makeText(getActivity(),R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
							// On a network failure the screen closes.
							mAq.id(R.id.pop_show_layout).visibility(View.VISIBLE);
							finish();
						} else {
							LogUtils.erroLog("========DETAILTASK=======", str);
							
							// A U+FEFF character is removed before parsing, as in newTask.
							String s = str.replace("\uFEFF", "");
							try {
								JSONObject jobjet = new JSONObject(s);
								if (jobjet.getInt("code") == 0) {
									JSONObject jsonO = jobjet.getJSONObject("data");
									LogUtils.erroLog("jsonO", jsonO+"");
									LogUtils.erroLog("task_id", jsonO.get("task_id")+"");
									LogUtils.erroLog("to_member_id", jsonO.get("to_member_id")+"");
									
									// task_id
									taskBean.setTask_id(Long.parseLong(jsonO.get("task_id")+""));
									//subject
									taskBean.setSubject(jsonO.getString("subject"));
									//status
									taskBean.setStatus(jsonO.getInt("status"));
									//to_member_id 
									taskBean.setTo_member_id(Long.parseLong(jsonO.get("to_member_id")+""));
									//feedback
									taskBean.setFeedback(jsonO.getString("feedback"));
									//content
									taskBean.setContent(jsonO.getString("content"));
									//start_datetime
									taskBean.setStart_datetime(jsonO.getString("start_datetime"));
									//end_datetime
									taskBean.setEnd_datetime(jsonO.getString("end_datetime"));
									//complete_datetime
									taskBean.setComplete_datetime(jsonO.getString("complete_datetime"));
									try {
										JSONArray cc_member_array=jsonO.getJSONArray("cc_member_names");
										LogUtils.erroLog("cc_member_array", cc_member_array+"|");
										JSONArray cc_ids_array=jsonO.getJSONArray("cc_member_ids");
										LogUtils.erroLog("cc_ids_array", cc_ids_array+"|");
										//cc_member_ids
										//cc_member_names
										if(cc_member_array.length()>0&&cc_ids_array.length()>0)
										{
											String[] cc_member=new String[cc_member_array.length()];
											String[] cc_ids=new String[cc_ids_array.length()];
											for(int i=0;i<cc_member_array.length();i++)
											{
												cc_member[i]=cc_member_array.getString(i);
												cc_ids[i]=cc_ids_array.getString(i);
											}
											taskBean.setCc_member_names(cc_member);
											taskBean.setCc_member_ids(cc_ids);
										}
										// An empty project_id or level becomes -1. These sit in
										// the same try as the cc parsing, so an exception there
										// skips the lines after it but leaves the fields read
										// above as set.
										groupId=jsonO.get("project_id").toString().equals("")?-1:jsonO.getInt("project_id");
										importIng=jsonO.get("level").toString().equals("")?-1:jsonO.getInt("level");
										LogUtils.erroLog("groupId", jsonO.getInt("project_id")+"");
										LogUtils.erroLog("importIng", jsonO.getInt("level")+"");
									} catch (Exception er) {
										er.printStackTrace();
										
									}
									//project_name
									taskBean.setProject_name(jsonO.getString("project_name"));
									//type
									taskBean.setType(jsonO.getInt("type"));
									//to_member_name
									taskBean.setTo_member_name(jsonO.getString("to_member_name"));
									// The server's type replaces the intent's myType, and it
									// decides editability in setConten.
									myType=jsonO.getInt("type");
									LogUtils.erroLog("type", jsonO.getInt("type")+"");
									mAq.id(R.id.pop_show_layout).visibility(View.GONE);
									// Rendering is posted to the handler rather than called
									// directly.
									mHandler.sendEmptyMessage(SHOWWINDOW);
									
								} else {
									ShowServiceMessage.Show(getActivity(),jobjet.getString("code"));			
									finish();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), R.string.toast_service_error, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								finish();
							}
						}
					}
				});
	}
	
	/**
	 * The confirm button is shown and the loaded task is rendered from messages; the checks post
	 * SHOWRIGHTBTN and getDetailTask posts SHOWWINDOW.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWRIGHTBTN:
				showRightButtton();
				break;
			case SHOWWINDOW:
				setConten();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The arrows mark rows as editable; setConten hides them and then shows them again only for
	 * myType 5 on an unfinished task.
	 */
	private void showArrows() {
		mAq.id(R.id.principle_arrows_img).visibility(View.VISIBLE);
		mAq.id(R.id.goal_finish_date_arrows_img).visibility(View.VISIBLE);
		mAq.id(R.id.import_arrows_img).visibility(View.VISIBLE);
		mAq.id(R.id.copy_arrows_img).visibility(View.VISIBLE);
		mAq.id(R.id.association_items_arrows_img).visibility(View.VISIBLE);
	}

	private void hideArrows() {
		mAq.id(R.id.principle_arrows_img).visibility(View.GONE);
		mAq.id(R.id.goal_finish_date_arrows_img).visibility(View.GONE);
		mAq.id(R.id.import_arrows_img).visibility(View.GONE);
		mAq.id(R.id.copy_arrows_img).visibility(View.GONE);
		mAq.id(R.id.association_items_arrows_img).visibility(View.GONE);
	}
	/**
	 * 格式化为 yyyy-MM-dd
	 * 
	 * @param finitsTime
	 * @return
	 */
	private String formatDate(String finitsTime)
	{
		// 如果包含中文字符串，是无法转义的
		if (!finitsTime.equals("")&& finitsTime.trim().length()== finitsTime.trim().getBytes().length) {  
			// The string is parsed and formatted again with yyyy-MM-dd; parse reads a leading date
			// and ignores the rest, so "YYYY-MM-DD hh:mm" shrinks to its date, while text that
			// fails to parse is returned unchanged.
			try {
				finitsTime = sdf.format(sdf.parse(finitsTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}catch (Exception er) {
				er.printStackTrace();
			}
		}
		// Empty input, and input whose byte length differs from its character count, is returned
		// unchanged.
		return finitsTime;
	}
	
	/**
	 * 获取项目名称列表
	 */
	private void getGroups(){
		// Fills groups with project ids and names for the project picker; the version parameter
		// matches the one sent on create and detail calls.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if(object_str!=null){
					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e1) {
						try {
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
					try {
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
							return;
						}
						JSONArray jsons = object.getJSONArray("data");
						groups.clear();
						for(int i=0;i<jsons.length();i++){
							JSONObject job = jsons.getJSONObject(i);
							Contacts_Group group = new Contacts_Group();
							group.setId(job.getInt("project_id"));
							group.setName(job.getString("project_name"));
							groups.add(group);
						}
						// Hiding the spinner is the signal onclick checks before it opens the
						// project picker.
						mAq.id(R.id.pub_progress).visibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}

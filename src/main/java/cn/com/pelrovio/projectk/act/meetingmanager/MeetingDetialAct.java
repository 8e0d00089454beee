/*
 * Shows one meeting's details, fetched from the server by the meeting_id extra, and lets the user
 * act on the meeting. onCreate calls getDetailDatas, whose callback parses the reply with Gson
 * into bean and calls loadDatas. loadDatas fills the views, decides which action buttons show and
 * builds the receipt and document lists. The same three buttons mean edit, revoke and delete when
 * the logged-in user published the meeting, and join, decline and undetermined receipts otherwise;
 * the ispublishedbyMe flag set by loadDatas picks between them. When the isSummaryDetial extra is
 * true, setTheSummaryOperate runs last and turns the buttons into summary pass, fail or revoke
 * actions, while isEditState makes leaving report RESULT_OK after an edit.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetailBean.Receipt;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean2.Members_info;
import cn.com.pelrovio.projectk.act.meetingmanager.SummaryDo.CommpleteListener;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog.ConfirmCallBack;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetialAct extends BaseActivity implements OnClickListener {
	/**
	 * Set only in loadDatas, when the publisher's member id equals the logged-in user's; onclick
	 * reads it to choose each button's action.
	 */
	boolean ispublishedbyMe = false;
	/**
	 * Set once the edit screen is opened; leaving this screen then returns RESULT_OK so the caller
	 * can refresh.
	 */
	boolean isEditState = false;
	private int meeting_id;
	/**
	 * Parsed detail from the last successful MEETING_DETIAL reply; null until then, and replaced
	 * on each reload.
	 */
	MeetingDetailBean bean;
	AQuery mAq;
	/**
	 * Request code for the edit screen; onActivityResult reloads details only for this code
	 * together with RESULT_OK.
	 */
	private final int startUpdateMeettingCode = 100;
	/**
	 * List item passed as the meeting_item extra; it may be null, and then the
	 * join-network-meeting button stays hidden.
	 */
	MeetingListItemBean2 mbean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_detial);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		setTitle(R.string.meetingdetail);
		// The spinner stays visible until the detail callback hides it.
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		// A missing meeting_id extra defaults to 0, which closes the screen with a toast instead
		// of loading.
		meeting_id = this.getIntent().getIntExtra("meeting_id",0);
		mbean=(MeetingListItemBean2) getIntent().getSerializableExtra("meeting_item"); //网络会议
		if(meeting_id==0){
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_16, Toast.LENGTH_SHORT).show();
			this.finish();
		}else getDetailDatas();
		this.mAq.id(R.id.title_left).clicked(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case startUpdateMeettingCode:
				this.mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
				getDetailDatas();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Each button's meaning depends on ispublishedbyMe, so the dispatch is only correct after
	 * loadDatas has run at least once.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.undetermined:
			if(ispublishedbyMe)
				revokeMeetting();//撤销会议
			else
				feedbackOperate(getString(R.string.undetermined),3);
			
			break;
		case R.id.join:
			if(ispublishedbyMe)
				deleteMeetting();//删除会议
			else
				feedbackOperate(getString(R.string.join),1);
			
			break;
		case R.id.nojoin:
			if(ispublishedbyMe){
				Intent intent = new Intent(getActivity(),MeetingCreatNewAct.class);
				intent.putExtra("MeetingDetailBean", bean);
				// Waits for the edit result; RESULT_OK triggers a reload in onActivityResult.
				this.startActivityForResult(intent,this.startUpdateMeettingCode);
				isEditState = true;
			}else
				feedbackOperate(getString(R.string.nojoin),2);
			
			break;
		   case R.id.join_netWorkMeet://加入网络会议
			    // Copies the detail fields into mbean before passing it on, so the network meeting
			    // screen gets the server's current values rather than the list's.
			    joinnetworkForValue();
				Intent i = new Intent(getActivity(),NetworkMeetingActivity.class);//NetworkMeetingActivity------------------网络会议
				i.putExtra("meeting",mbean);
				startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * Copies avatar, id and name from the list bean's member type into the MeetingListItemBean2
	 * member type, and returns the filled target.
	 */
	private Members_info classOneForTwo(Members_info mbean,MeetingListItemBean.Members_info bean){
		mbean.setAvatar(bean.getAvatar());
		mbean.setMember_id(bean.getMember_id());
		mbean.setMember_name(bean.getMember_name());
		return mbean;
	}

	private void joinnetworkForValue(){
		// Any exception is only printed. A null member info in the detail makes classOneForTwo
		// throw, which leaves mbean holding just the fields copied before it.
		try {
			mbean.setEmcee_id(bean.getEmcee_id());
			mbean.setNoter_id(bean.getNoter_id());
			mbean.setMember_id(bean.getMember_id());
			mbean.setNoter_info(classOneForTwo(new Members_info(),bean.getNoter_info()));
			mbean.setEmcee_info(classOneForTwo(new Members_info(),bean.getEmcee_info()));
			mbean.setMember_info(classOneForTwo(new Members_info(),bean.getMember_info()));
			mbean.setTitle(bean.getTitle());
			mbean.setStart_time(bean.getStart_time());
			mbean.setStart_timetamp(bean.getStart_timetamp());
			mbean.setEnd_time(bean.getEnd_time());
			mbean.setEnd_timetamp(bean.getEnd_timetamp());
		} catch (Exception er) {
              er.printStackTrace();
		}

	}

	private void revokeMeetting(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);
		ProgressDialogUtils.showProgress(getString(R.string.meeting_cancel_ing),
				getActivity());
		mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						Log.i("=---MEETING_CANCEL_DO----", String.valueOf(str));
						ProgressDialogUtils.hideProgress();
						if (str == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							// Removes any byte order mark so JSONObject can parse the reply.
							str = str.replace("\uFEFF", "");
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(str);
								// Code 0 means success, and RESULT_OK lets the caller refresh its
								// list. Any other code is shown through ShowServiceMessage and the
								// screen stays open.
								if (jobjet.getInt("code") == 0) {
									Toast.makeText(getActivity(), R.string.toast_meeting_prompt_17,
											Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {

								// A malformed reply is only logged; the progress dialog is already
								// hidden at this point.
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Same request and reply handling as revokeMeetting, but sent to the delete address; success
	 * likewise returns RESULT_OK and closes.
	 */
	private void deleteMeetting(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);
		ProgressDialogUtils.showProgress(getString(R.string.toast_meeting_prompt_18), getActivity());
		mAq.ajax(HttpAddress.MEETING_DELETE_DO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						Log.i("=---MEETING_DELETE_DO----", String.valueOf(str));
						ProgressDialogUtils.hideProgress();
						if (str == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							str = str.replace("\uFEFF", "");
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(str);
								if (jobjet.getInt("code") == 0) {
									Toast.makeText(getActivity(), R.string.toast_meeting_prompt_19,
											Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Sends the user's receipt (status 1 join, 2 decline, 3 undetermined) with the comment text
	 * for this meeting's receipt_id. On success it updates the receipt list locally instead of
	 * reloading the details.
	 */
	private void receiptDo(final String content,final int receiptType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("receipt_id", bean.getReceipt_id());
		params.put("status", receiptType);
		params.put("content",content);
		ProgressDialogUtils.showProgress(getString(R.string.toast_meeting_prompt_20), getActivity());
		mAq.ajax(HttpAddress.MEETING_INVITE_DO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						Log.i("=---回执意见----", String.valueOf(str));
						ProgressDialogUtils.hideProgress();
						if (str == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							str = str.replace("\uFEFF", "");
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(str);
								if (jobjet.getInt("code") == 0) {
									Toast.makeText(getActivity(), R.string.toast_meeting_prompt_21,
											Toast.LENGTH_SHORT).show();
									// Hides the answer buttons once a receipt is recorded,
									// matching loadDatas, which hides them whenever receipt_status
									// is non-zero.
									mAq.id(R.id.feedback_wraper).visibility(View.GONE);
									MeetingListItemBean.Members_info member = new MeetingListItemBean.Members_info();
									member.setMember_name(GlobalVar.UserInfo.member_name);
									// This local bean shadows the field; it is a display-only
									// receipt carrying the logged-in user's name.
									Receipt bean = new Receipt();
									bean.setAudit_info(member);
									bean.setReceipt_status(receiptType);
									bean.setReceipt_content(content);
									ListView feedbackListV = mAq.id(R.id.meeting_feedbacklist).getListView();
									FeedBaceAdapter adapter = (FeedBaceAdapter) feedbackListV.getAdapter();
									// Appends to the list the adapter was given in loadDatas.
									adapter.receipts.add(bean);
									adapter.notifyDataSetChanged();
									// Grows the list to 37 units per row times GlobalVar.getPx,
									// the same rule loadDatas uses; e.g. four rows at a getPx of
									// 2.0 give 4*37*2 = 296 px.
									feedbackListV.getLayoutParams().height = (int) (adapter.receipts.size()*37 * GlobalVar.getPx(getActivity()));
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}
		});
	}
	/**
	 * Used on start and after an edit. A null reply or a parse failure closes the screen, while a
	 * non-zero code only shows the server message and keeps whatever is already displayed.
	 */
	private void getDetailDatas(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);
		mAq.ajax(HttpAddress.MEETING_DETIAL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						Log.i("=---MEETING_DETIAL----", String.valueOf(str));
						mAq.id(R.id.pub_progress).visibility(View.GONE);
						if (str == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							str = str.replace("\uFEFF", "");
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(str);
								if (jobjet.getInt("code") == 0) {
									Gson gson = new Gson();
									bean = gson.fromJson(jobjet.getString("data"),MeetingDetailBean.class);
									// A JSONException thrown by loadDatas falls into the same
									// catch below and closes the screen.
									loadDatas();
								} else {
									ShowServiceMessage.Show(getActivity(),jobjet.getString("code"));
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), R.string.toast_meeting_prompt_22,Toast.LENGTH_SHORT).show();
								finish();
								e.printStackTrace();
							}
						}
					}
		});
	}
	/**
	 * Calls size() directly on bean.getReceipts() and bean.getDocuments(), so both must be
	 * non-null.
	 */
	private void loadDatas() throws JSONException{
		//指定显示操作按钮控件的显示与否
		if(bean.getMember_info()!=null){
			mAq.id(R.id.meeting_convener).text(bean.getMember_info().getMember_name());
			if(bean.getMember_info().getMember_id()==Integer.valueOf(GlobalVar.UserInfo.member_id)){//发布会议人是自己
				// For the publisher, nojoin becomes edit, undetermined becomes revoke and join
				// becomes delete, which is the mapping onclick follows.
				ispublishedbyMe = true;
				//switch-点击处理逻辑
				mAq.id(R.id.nojoin).text(R.string.edit);
				mAq.id(R.id.undetermined).text(R.string.revoke);
				mAq.id(R.id.join).text(R.string.delete);
				
				//switch-控件显示否
				if(bean.getStatus()==0){//等待中的会议，且是自己发布的
					// A waiting meeting (status 0) shows all three actions. Status 1 leaves the
					// layout untouched.
					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View)mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
					((View)mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.VISIBLE);
				}else if(bean.getStatus()==1){//进行中的会议，且是自己发布的：不改变显示
				}else if(bean.getStatus()==2){
					// Status 2 and any other value keep only delete, by hiding the parent views of
					// the revoke and edit buttons.
					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View)mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View)mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.GONE);
				}else{
					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View)mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View)mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.GONE);
				}
				
			}else{//发布会议人 不是自己
				// Someone else's meeting: a non-zero receipt_status means this user already
				// answered, so the answer area is hidden.
				if(bean.getReceipt_status()!=0){
					mAq.id(R.id.feedback_wraper).visibility(View.GONE);
				}
			}
		}
		//非等待中的会议：仅自己发布且不在进行中时显示操作区
		if(bean.getStatus()!=0)
		if(bean.getMember_info()==null||bean.getMember_info().getMember_id()!=Integer.valueOf(GlobalVar.UserInfo.member_id)||bean.getStatus()==1){
			// Reached only when status is not 0, because the unbraced if above governs this whole
			// if-else. E.g. status 2 published by this user keeps the area for delete; status 1 or
			// another user's meeting hides it.
			mAq.id(R.id.feedback_wraper).visibility(View.GONE);
		}else{
			mAq.id(R.id.feedback_wraper).visibility(View.VISIBLE);
		}
		
		mAq.id(R.id.meeting_title).text(bean.getTitle());
		String date = "";
		// Timestamps are in seconds. A full start and end time is shown only when end exceeds
		// start by more than one day (86400 s). Otherwise one line is shown with date, weekday and
		// HH:mm - HH:mm.
		if(bean.getEnd_timetamp()-bean.getStart_timetamp()>24*60*60){
			date = DateTools.getFormatTime(bean.getStart_timetamp())+"  "+DateTools.getFormatTime(bean.getEnd_timetamp());
		}else{
			// Seconds become milliseconds in long arithmetic, through the long literal, so large
			// timestamps cannot overflow int.
			Date startdate = new Date(bean.getStart_timetamp()*1000l);
			Date enddate = new Date(bean.getEnd_timetamp()*1000l);
			date+=DateTools.getFormatDate(bean.getStart_timetamp()*1000l);
			date+= "  "+new SimpleDateFormat("E").format(startdate);
			date+= "  "+new SimpleDateFormat("HH:mm").format(startdate);
			date+=" - "+new SimpleDateFormat("HH:mm").format(enddate);
		}
		mAq.id(R.id.meeting_date).text(date);
		mAq.id(R.id.meeting_relevance_progjct).text(bean.getProject());
		mAq.id(R.id.meeting_type).text(bean.getType_name());
		mAq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
		mAq.id(R.id.meeting_address).text(bean.getMeeting_address());
		mAq.id(R.id.meeting_id).text(bean.getMeeting_code());
		if(bean.getEmcee_info()!=null)//主持人
			mAq.id(R.id.meeting_presenter).text(bean.getEmcee_info().getMember_name());
		
		if(bean.getNoter_info()!=null)//主记人
			mAq.id(R.id.meeting_recordder).text(bean.getNoter_info().getMember_name());
		//参会人处理
		StringBuilder joinPeoplsStr = new StringBuilder();
		if(bean.getMeeting_members_info()!=null){
			for (MeetingListItemBean.Members_info member : bean.getMeeting_members_info()) {
				// Names are joined with 、 and the trailing separator is removed, so A and B give
				// A、B. A null member list leaves the view's existing text.
				joinPeoplsStr.append(member.getMember_name()+"、");
			}
			if(joinPeoplsStr.length()!=0)
				joinPeoplsStr.deleteCharAt(joinPeoplsStr.length()-1);
			mAq.id(R.id.meeting_participation_people).text(joinPeoplsStr.toString());
		}
		/**
		 * 会议内容处理
		 */
		if(setTxtV_Strs(mAq.id(R.id.meeting_state).getTextView(),bean.getContent())){
			mAq.id(R.id.see_statedetails).visibility(View.VISIBLE);
			mAq.id(R.id.see_statedetails).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),MeetStateDetialAct.class);
					intent.putExtra("type", 0);
					intent.putExtra("title", bean.getTitle());
					intent.putExtra("content", bean.getContent());
					startActivity(intent);
				}
			});
		}
		else mAq.id(R.id.see_statedetails).visibility(View.GONE);
		//反馈意见列表
		List<Receipt> feedbackedDatas = new ArrayList<Receipt>();
		// Unanswered receipts (status 0) are dropped, and bean keeps only the answered ones. This
		// filtered list is the one receiptDo later appends to.
		for (Receipt receipt : bean.getReceipts()) {
			if(receipt.getReceipt_status()!=0){
				feedbackedDatas.add(receipt);
			}
		}
		bean.setReceipts(feedbackedDatas);
		mAq.id(R.id.meeting_feedbacknum).text(getString(R.string.meeting_total)+bean.getReceipts().size()+getString(R.string.meeting_total_num));
		ListView feedbackListV = mAq.id(R.id.meeting_feedbacklist).getListView();
		// The list is given a fixed height of 37 units per answered receipt.
		feedbackListV.getLayoutParams().height = (int) (bean.getReceipts().size()*37* GlobalVar.getPx(getActivity()));
		feedbackListV.setAdapter(new FeedBaceAdapter(bean.getReceipts()));
		/**
		 * 会议文件
		 */
		if(bean.getDocuments().size()==0){
			mAq.id(R.id.wraper_meenting_docment).visibility(View.GONE);
		}else{
			// loadDocumentDatas fills and sizes the list; when there are no documents, the whole
			// document section is hidden instead.
			loadDocumentDatas(mAq.id(R.id.meeting_meetting_file).getListView(), bean.getDocuments());
		}
		/**
		 * 会议记录
		 */
		if(bean.getSummary()!=null){
			final MeetingDetailBean.Summary summary = bean.getSummary();
			// A missing or blank summary hides the summary section. Otherwise its HTML content is
			// rendered with Html.fromHtml and the summary's own documents are listed.
			if(summary.getContent()==null||summary.getContent().trim().equals("")){
				mAq.id(R.id.wraper_summary).visibility(View.GONE);
			}else{
				mAq.id(R.id.wraper_summary).visibility(View.VISIBLE);
				mAq.id(R.id.meeting_record).text(Html.fromHtml(summary.getContent()));
				
				mAq.id(R.id.see_recorddetails).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),MeetStateDetialAct.class);
						intent.putExtra("type", 1);
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("content", bean.getSummary().getContent());
						startActivity(intent);
					}
				});
				loadDocumentDatas(mAq.id(R.id.meeting_record_file).getListView(), bean.getSummary().getDocuments());
			}
		}else{
			mAq.id(R.id.wraper_summary).visibility(View.GONE);
		}
		// The join button is shown only for meeting type 3 in status 0 or 1, and it is hidden
		// whenever mbean is null. For type 3 in any other status, the layout's own visibility is
		// left as it is.
		if(!(bean.getMeeting_type()==3)){//不是网络视频类型会议
			 mAq.id(R.id.join_netWorkMeet).visibility(View.GONE);
		}else{ //是网络会议
		   if(bean.getStatus()==0||bean.getStatus()==1){//未开始,进行中--显示
              mAq.id(R.id.join_netWorkMeet).visibility(View.VISIBLE);
		   }
		}
		//如果mbean为空，不显示加入网络会议
		if(mbean==null){
			mAq.id(R.id.join_netWorkMeet).visibility(View.GONE);
		}
		/**
		 * 检测传入参数
		 */
		setTheSummaryOperate();
	}
	/**
	 * 加载文件item列表
	 * @param listV
	 * @param listDatas
	 */
	private void loadDocumentDatas(ListView listV,final List<MeetingDetailBean.Document> listDatas){
		// An empty list changes nothing. Otherwise each item gets 22 units of height, and a click
		// opens ActFileDownLoad with GL_ADDRESS prefixed to the document's path, plus the
		// document's name.
		if(listDatas.size()>0){
			listV.getLayoutParams().height = (int) (listDatas.size()*22* GlobalVar.getPx(getActivity()));
			listV.setAdapter(new DocumentAdapter(listDatas));
			listV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActFileDownLoad.class);
					intent.putExtra("DownLoadUrl", HttpAddress.GL_ADDRESS+listDatas.get(position).getPath());
					intent.putExtra("FileName", listDatas.get(position).getName());
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * 特殊处理(?)符号
	 * @param namesStr
	 * @return
	 */
	private SpannableString setNameText_SpanColor(String namesStr){
		// Matches each bracketed segment, with ASCII or full-width brackets in any pairing; the
		// match is non-greedy so two segments stay separate. In a name followed by （join label）,
		// the whole bracketed part, brackets included, is colored green.
		Pattern pattern = Pattern.compile("(\\(|（)(.+?)(）|\\))");
		Matcher matcher = pattern.matcher(namesStr);
		SpannableString spannableString = new SpannableString(namesStr);
		while (matcher.find()) {
			if(matcher.group().contains(getString(R.string.join)))//同意
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.centry_green)),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(matcher.group().contains(getString(R.string.nojoin)))//拒绝
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(matcher.group().contains(getString(R.string.undetermined)))//待定
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
	
	/**
	 * feedbackType:1同意 2：拒绝 3：待定
	 */
	private void feedbackOperate(String title,final int feedbackType) {
		// Title and hint are set after show(). The text confirmed in the dialog is sent through
		// receiptDo, with feedbackType as the receipt status.
		ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
		dialog.setConfirmCallBack(new ConfirmCallBack() {
			@Override
			public void clickdo(String str) {
				receiptDo(str,feedbackType);
			}
		});
		dialog.show();
		dialog.mEditText.setHint(R.string.meeting_edit_hint_1);
		dialog.setTitle(title);
	}
	
	//回执意见列表
	class FeedBaceAdapter extends BaseAdapter{

		/**
		 * Holds the list object it was given; receiptDo appends to it directly and then calls
		 * notifyDataSetChanged.
		 */
		List<Receipt> receipts;
		public FeedBaceAdapter(List<Receipt> list){
			receipts=list;
		}
		@Override
		public int getCount() {
			return receipts.size();
		}

		@Override
		public Receipt getItem(int position) {
			return receipts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Recycled rows are reused; both texts are reset below on every call, so stale
				// content is overwritten.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_detial_feedbackitem, null);
			}
			AQuery aq = new AQuery(convertView);
			Receipt receipt = getItem(position);
			String name = receipt.getAudit_info().getMember_name();
			// Appends the status label in full-width brackets so setNameText_SpanColor can color
			// it; status 0 or any other value gets no label.
			if(receipt.getReceipt_status()==1)
				name+= "（"+getString(R.string.join)+"）";
			else if(receipt.getReceipt_status()==2)
				name+= "（"+getString(R.string.nojoin)+"）";
			else if(receipt.getReceipt_status()==3)
				name+= "（"+getString(R.string.undetermined)+"）";
			aq.id(R.id.txt_name).text(setNameText_SpanColor(name));
			aq.id(R.id.txt_content).text(receipt.getReceipt_content());
			return convertView;
		}
	
	}
	/**
	 * Builds a fresh underlined TextView for every row and ignores convertView. Each view is 20
	 * units high, inside the 22-unit rows that loadDocumentDatas allots.
	 */
	class DocumentAdapter extends BaseAdapter{

		List<MeetingDetailBean.Document> documents;
		public DocumentAdapter(List<MeetingDetailBean.Document> documents){
			this.documents = documents;
		}
		
		@Override
		public int getCount() {
			return documents.size();
		}

		@Override
		public MeetingDetailBean.Document getItem(int position) {
			return documents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtV = new TextView(getActivity());
			txtV.setTextColor(getResources().getColor(R.color.light_blue));
			txtV.setTextSize(13);
			txtV.setHeight((int) (20*GlobalVar.getPx(getActivity())));
			txtV.setGravity(Gravity.CENTER_VERTICAL);
			txtV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtV.setText(getItem(position).getName());
			return txtV;
		}
	}
	
	
	/**
	 * The title-left button returns RESULT_OK after an edit so the caller reloads; otherwise it
	 * closes without setting a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			if(isEditState){
				setResult(RESULT_OK);
				finish();
			}else{
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first back key event is intercepted, and only in edit state; in every other
		 // case the default back handling applies.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 if(isEditState){
					setResult(RESULT_OK);
					finish();
					return true;
				}
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 对纪要任务传入数值判断处理
	 */
	private void setTheSummaryOperate(){
		// Runs at the end of loadDatas, so it overrides the meeting-based button setup. Here
		// undetermined means pass, nojoin means fail, and join's parent is hidden.
		if(getIntent().getBooleanExtra("isSummaryDetial", false)){
			mAq.id(R.id.feedback_wraper).visibility(View.VISIBLE);
			((View)mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
			((View)mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.VISIBLE);
			mAq.id(R.id.nojoin).text(R.string.no_pass);
			mAq.id(R.id.undetermined).text(R.string.pass);
			((View)mAq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);

			// SummaryType 0 offers only revoke, on nojoin; 1 hides the whole action area; any
			// other value shows both pass and fail.
			final int SummaryType = getIntent().getIntExtra("SummaryType", 0);
			if(SummaryType==0){//正常纪要 撤回审核
				mAq.id(R.id.nojoin).text(R.string.revoke);
				((View)mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
			}else if(SummaryType==1){//纪要首发 通过审核
				mAq.id(R.id.feedback_wraper).visibility(View.GONE);
			}
			
			//点击监听
			mAq.id(R.id.nojoin).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
				  // Revoke sends the summary_id extra, while fail sends audit_id with status 2.
				  // Both show a toast, set RESULT_OK and finish once SummaryDo reports completion.
				  if(SummaryType==0){
					  SummaryDo.instant(new CommpleteListener() {
						@Override
						public void oncommplete() {
							Toast.makeText(getActivity(), R.string.toast_meeting_prompt_23,Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					}).SUmmaryRevoke(getActivity(), getIntent().getIntExtra("summary_id", 0));
				  }else{
					  SummaryDo.instant(new CommpleteListener() {
						@Override
						public void oncommplete() {
							Toast.makeText(getActivity(),R.string.verify_suc,Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					}).SUmmaryOperate(getActivity(), getIntent().getIntExtra("audit_id", 0),2,getString(R.string.verify_no_suc));
				  }
				}
			});
			mAq.id(R.id.undetermined).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// Pass sends the audit_id extra with status 1.
						SummaryDo.instant(new CommpleteListener() {
							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(),R.string.verify_suc,Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}
						}).SUmmaryOperate(getActivity(), getIntent().getIntExtra("audit_id", 0),1,getString(R.string.verify_success));

				}
			});
		}
	}
	/**
	 * 文本超过三行时截断并在末尾加"..."，设置到TextView
	 * @param txtV
	 * @return true 超过三行  false不超过三行
	 */
	private boolean setTxtV_Strs(TextView txtV,String strs){
		// Empty text returns false and leaves the TextView unchanged.
		if(strs.equals(""))return false;
		boolean result = false;
		// These are measured sizes, so they are only meaningful once the views have been laid out.
		int mtxtVstatewidths = txtV.getMeasuredWidth();//控件的宽度
		int mtxtVseestatewidths = mAq.id(R.id.see_statedetails).getTextView().getMeasuredWidth();//控件的宽度
		String aimStrs = strs;
		int strsWidth = DisplayUtil.getStrsWidth(txtV.getPaint(), strs);
		// Integer division, so only text at least four line widths wide is cut. E.g. width 300 and
		// text width 1500 for 100 chars give 5 > 3, and 100*300*3/1500 = 60 chars are kept.
		if(strsWidth/mtxtVstatewidths>3){//字符宽度占行数大于3
			aimStrs = strs.substring(0, (strs.length()*mtxtVstatewidths*3)/strsWidth);
			strsWidth = DisplayUtil.getStrsWidth(txtV.getPaint(), aimStrs);
			int theLastLineWidth = strsWidth%mtxtVstatewidths;//最后一行的宽度
		    if(theLastLineWidth == 0)theLastLineWidth--;//刚好占满不显示...
		    // The ellipsis is added only when the last line leaves less than one and a half link
		    // widths free; text is then shortened by about two link widths, in proportion. E.g.
		    // text width 900 and link width 60 give a rate of 780/900 ≈ 0.867, so 60 chars become
		    // 52 plus ...
		    if(theLastLineWidth>mtxtVstatewidths-(mtxtVseestatewidths*3)/2){
		    	 float rate = (strsWidth-mtxtVseestatewidths*2)/(strsWidth*1.0f);
		    	 aimStrs = aimStrs.substring(0, (int)(aimStrs.length()*rate))+"...";
		     }
			// Returns true whenever the text was cut, whether or not the ellipsis was added.
			result = true;
		}
		txtV.setText(aimStrs);
		return result;
	}
}

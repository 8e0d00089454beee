/*
 * Shows one internal mail fetched from the server and lets the user reply, reply to all, forward
 * or delete it, and open its attachments. onCreate reads the mail kind from the "EmailType" extra
 * and starts the detail request. The callback fills the shared emailDetialBean field, and only
 * then does initDatas fill the header, recipients, HTML body and attachment list, so anything that
 * reads the bean must cope with it being null before that. Reply and forward pass the bean to
 * Act_EmailNew, delete reports back through an activity result, and attachments open in
 * ActFileDownLoad or an online viewer, depending on a flag the adapter sets while drawing each
 * row.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.domain.WeiyouDetial.SubMenber;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件详情页
 * 
 */
public class Act_EmailDetial extends BaseActivity{

	private AQuery aq;
	/**
	 * Mail kind from the "EmailType" extra, 0 when absent; it is sent as the "tab" parameter and
	 * copied into the bean before composing.
	 */
	private int weiyouType;
	private ListView listview;
	private WebView webV;
	/**
	 * Null until the detail request succeeds; the reply dialog checks for this before using it.
	 */
	private WeiyouDetial emailDetialBean;//邮件详情bean类

	/**
	 * Both sets are filled once by initRecievers and rendered into the recipient and copy-to text
	 * views.
	 */
	private HashSet<SortModel> receiveMembers = new HashSet<SortModel>();  //收件人
	private HashSet<SortModel> copytoMembers = new HashSet<SortModel>(); //抄送人
	/**
	 * Result codes the caller reads from the "OperateCode" extra after this screen finishes.
	 */
	public static int OPERATE_CODE_DELETE = 100;   //删除标记
	public static int OPERATE_CODE_SETREADED = 101;//设置为已读标记
	/**
	 * Built on the first tap of the reply button and reused afterwards, so its item texts are
	 * fixed at that first call.
	 */
	private ListItemDialog listDialog;//回复 回复全部 转发选择框
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.email_detial);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email_detial);
		aq = new AQuery(this);
		weiyouType = getIntent().getIntExtra("EmailType", 0);
		initWidget();
		getEmailDetialData();//从服务器获取邮件详情
	}

	private void initWidget() {
		listview =(ListView)findViewById(R.id.email_detial_content_added);
		webV = (WebView) findViewById(R.id.email_detial_content);
		webV.getSettings().setDefaultTextEncodingName("UTF-8");
		// The body is server-supplied HTML rendered only as markup, with scripts kept off.
		webV.getSettings().setJavaScriptEnabled(false);
		webV.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Handles taps by view id: reply opens the action chooser, fold toggles the recipient block,
	 * delete posts a delete request.
	 */
	public void click (View v){
		Map<String, Object> params ;
		switch (v.getId()) {
		case R.id.email_detial_reply:
			showOperaDialog();
			break;
		case R.id.email_detial_onfold:
		{   
			// Toggles the recipient block; when it is hidden the button shows the unfold text, and
			// when it is shown it shows the fold text.
			if(aq.id(R.id.email_detial_reciever_lay).getView().getVisibility()==View.VISIBLE){
				aq.id(R.id.email_detial_reciever_lay).visibility(View.GONE);
				aq.id(R.id.email_detial_onfold).text(R.string.wei_email_detialonfold);
			}else{
				aq.id(R.id.email_detial_onfold).text(R.string.wei_email_detialfold);
				aq.id(R.id.email_detial_reciever_lay).visibility(View.VISIBLE);
			}
		}break;
		case R.id.email_detial_delete:
			// The progress dialog opened here is closed first thing in the callback, whatever the
			// outcome.
			ProgressBar_util.startProgressDialog(getActivity());
		
			params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source","3");
			params.put("micromail_id",getIntent().getStringExtra("emailID"));
			params.put("tab",weiyouType);
			// Only tabs 0 and 1 get the extra "confirm" flag; other tab values are sent without
			// it.
			if(weiyouType == 0||weiyouType == 1)//服务器区分标记
			{
				params.put("confirm","1");
			}
			aq.ajax(HttpAddress.WEIYOU_DELETE, params, String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String object, AjaxStatus status) {
					ProgressBar_util.stopProgressDialog();
					if(status.getCode() ==200){
						String result = null;
						Log.i("======WEIYOU_DELETE======",object);
						// Strips a byte-order-mark character that would otherwise make the JSON
						// parser reject the reply.
						result = object.replace("\uFEFF", "");	
						try {
							JSONObject json = new JSONObject(result);
							// A nonzero "code" is a server-side refusal, shown through
							// ShowServiceMessage, and the screen stays open.
							if(json.getInt("code")!= 0){
								aq.id(R.id.pub_progress).visibility(View.GONE);
								ShowServiceMessage.Show(getActivity(),""+json.getInt("code"));
							}else{
								// On success the caller gets RESULT_OK with OperateCode 100 and
								// can drop the mail from its list.
								Intent intent = new Intent();
								intent.putExtra("OperateCode", OPERATE_CODE_DELETE);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, so the user sees no message.
							e.printStackTrace();
						}	
					}else{
						Toast.makeText(getActivity(), R.string.toast_email_1, Toast.LENGTH_SHORT).show();
					}
				}});
			break;

		default:
			break;
		}		
	}
	/**
	 * 进入邮件编辑页面
	 */
	private void startAct_EmailNew() {
		// The current bean carries the reply type and mail kind set just before this call, and
		// Act_EmailNew builds the draft from it.
		Intent intent = new Intent();
		intent.putExtra("emailDetialBean", emailDetialBean);
		intent.setClass(getActivity(), Act_EmailNew.class);	
		startActivity(intent);	
	}
	/**
	 * 从服务器获取邮件详情
	 */
    private void getEmailDetialData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source","3");
		params.put("micromail_id",getIntent().getStringExtra("emailID"));
		
		params.put("tab",weiyouType);
	
		aq.ajax(HttpAddress.WEIYOU_DETIAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// Hides the inline spinner on every response, success or not.
				aq.id(R.id.pub_progress).visibility(View.GONE);
				if(status.getCode() != 200)
				{
					Toast.makeText(Act_EmailDetial.this.getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}else{
					String result = null;
					Log.e("=====WEIYOU_DETIAL=======",object_str);
					result = object_str.replace("\uFEFF", "");	
					try {
						JSONObject json = new JSONObject(result);
						if(json.getInt("code")!= 0){
							aq.id(R.id.pub_progress).visibility(View.GONE);
							ShowServiceMessage.Show(getActivity(),""+json.getInt("code"));
						}else{
							Gson gson = new Gson();
							// Only the "data" member is mapped onto the bean, and it stays null if
							// any earlier step fails.
							emailDetialBean =  gson.fromJson(json.getString("data"),WeiyouDetial.class);
							aq.id(R.id.pub_progress_lay).visibility(View.GONE);
							// initDatas runs only after the bean is set, because it dereferences
							// it with no null check.
							Act_EmailDetial.this.initDatas();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}});
	}
    /**
     * 初始化界面
     */
    private void initDatas() {
    	// Recipients are built first so the header shows them together with the sender, subject
    	// and time.
    	initRecievers();
    	aq.id(R.id.email_detial_publisher).text(emailDetialBean.getSend_name());
		aq.id(R.id.email_detial_title_title).text(emailDetialBean.getSubject());
		aq.id(R.id.email_detial_title_time).text(getString(R.string.email_date)+emailDetialBean.getCreate_datetime());
		System.out.println("AAA: "+emailDetialBean.getContent());
		// An empty base URL means relative links in the HTML body have no host to resolve against.
		webV.loadDataWithBaseURL("",emailDetialBean.getContent(), "text/html", "UTF-8","");
		//配置listview
    	List<SubMenber> files = emailDetialBean.getFiles();
    	
		// Without attachments the list and its title stay in their layout state and no adapter is
		// set.
		if(files!=null&&files.size()!=0){	
			aq.id(R.id.email_detial_title_added).visibility(View.VISIBLE);
			aq.id(R.id.email_detial_title_added).text(getString(R.string.attachment_number)+files.size());
			listview.setVisibility(View.VISIBLE);
			// The list is sized to show every row without scrolling: row count × dimension pixels
			// × 50, so three files with a 2 px dimension give 300 px.
			listview.getLayoutParams().height = files.size() * getResources().getDimensionPixelSize(R.dimen.public_dimen_dp) * 50;
			
			listview.setAdapter(new Addapter(files));
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads from the bean, which holds the same list the adapter shows, so a
					// position maps to the same attachment.
					SubMenber bean = emailDetialBean.getFiles().get(position);
					showFujianDialog(bean);
				}
			});
			
		}
    }
	/**
	 * 附件列表适配器
	 */
	private class Addapter extends BaseAdapter{
		/**
		 * Holds the bean's list itself, so the isDoc flags set in getView are the ones
		 * showFujianDialog later reads.
		 */
		List<SubMenber> files ;
		Addapter(List<SubMenber> files){
			
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when offered; only a missing row is inflated.
			if(convertView == null ){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.email_detial_item, null);
			}
			String fileName = files.get(position).getFile_name();
			AQuery mAquery = new AQuery(convertView);		
			mAquery.id(R.id.email_detial_added_txt).text(files.get(position).getFile_name());
			// Extension matching is case-sensitive and checked in order; the first match picks the
			// icon. For example, "report.pdf" gets the PDF icon and is flagged as a document,
			// while "REPORT.PDF" gets the generic icon.
			if (fileName.endsWith("xlsx")||fileName.endsWith("xls")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_excel);
				// Only the spreadsheet, text, word, slide and PDF branches set the document flag,
				// which offers online preview in showFujianDialog.
				files.get(position).setDoc(true);
			}else if(fileName.endsWith("txt")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_txt);
				files.get(position).setDoc(true);
			}else if(fileName.endsWith("docx")||fileName.endsWith("doc")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_word);
				files.get(position).setDoc(true);
			}else if(fileName.endsWith("pptx")||fileName.endsWith("ppt")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_ppt);
				files.get(position).setDoc(true);
			}else if(fileName.endsWith("pdf")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pdf);
				files.get(position).setDoc(true);
			}else if(fileName.endsWith("jpg")||fileName.endsWith("jpeg")||fileName.endsWith("png")||fileName.endsWith("bmp")){
				// Images, audio, video and archives get their own icons but stay unflagged, so
				// tapping them goes straight to download.
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pic);
			}else if(fileName.endsWith("wav")||fileName.endsWith("mp3")||fileName.endsWith("wma")||fileName.endsWith("amr")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_audio);
			}else if(fileName.endsWith("avi")||fileName.endsWith("3gp")||fileName.endsWith("mp4")||fileName.endsWith("mpg")||fileName.endsWith("mpeg")
					||fileName.endsWith("rm")||fileName.endsWith("rmvb")||fileName.endsWith("wmv")||fileName.endsWith("dat")||fileName.endsWith("ts")||fileName.endsWith("asx")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_vedio);
			}else if(fileName.endsWith("rar")||fileName.endsWith("zip")){
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_rar);
			}else{
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_file);
			}
			return convertView;
		}
		
	}

	/**
	 * 初始化收件人和抄送人
	 */
	private void initRecievers() {
		// One SortModel per entry; type 0 marks a person, 1 a department and 2 a group, and each
		// list is skipped when it is null.
		SortModel model ;
		if (emailDetialBean.getSend_to_members()!=null) {			
			for(SubMenber bean : emailDetialBean.getSend_to_members()){
				model = new SortModel();
				model.setMember_id(bean.getId()+"");
				model.setMember_name(bean.getName());
				model.setType(0);
				receiveMembers.add(model);
			}
		}
		if (emailDetialBean.getSend_departments()!=null) {
			for(SubMenber bean : emailDetialBean.getSend_departments()){
				model = new SortModel();
				model.setDepartment_id(bean.getId());
				try{
					// Cuts the name at its last "(", so "Sales(12)" becomes "Sales"; with no "("
					// lastIndexOf gives -1, substring throws, and the catch keeps the full name.
					model.setDepartment_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));	
				}catch(StringIndexOutOfBoundsException e){
					model.setDepartment_name(bean.getName());
				}
				model.setType(1);
				receiveMembers.add(model);
			}
		}
		
		if (emailDetialBean.getSend_groups()!=null) {
			for(SubMenber bean : emailDetialBean.getSend_groups()){
				model = new SortModel();
				model.setGroup_id(bean.getId());
				try{
					model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
				}catch(StringIndexOutOfBoundsException e){
					model.setGroup_name(bean.getName());
				}
				model.setType(2);
				receiveMembers.add(model);
			}
		}

		// The "to" line combines people, departments and groups into one rendered list.
		RichText_Namelist.PaseNameList(aq.id(R.id.report_new_sender).getTextView(), receiveMembers, false);
		//抄送人listview
		if (emailDetialBean.getCc_members() !=null) {
			// Copy-to people do not get an explicit type, unlike their counterparts in the "to"
			// list.
			for(SubMenber bean : emailDetialBean.getCc_members()){
				model = new SortModel();
				model.setMember_id(bean.getId());
				model.setMember_name(bean.getName());
				copytoMembers.add(model);
			}
		}
		
		if (emailDetialBean.getCc_departments() !=null) {
			for(SubMenber bean : emailDetialBean.getCc_departments()){
				model = new SortModel();
				model.setDepartment_id(bean.getId());
				try{
					model.setDepartment_name(bean.getName().substring(0,bean.getName().lastIndexOf("(")));
				}catch(StringIndexOutOfBoundsException e){
					model.setDepartment_name(bean.getName());
				}
				model.setType(1);
				copytoMembers.add(model);
			}
		}
		if (emailDetialBean.getCc_groups() !=null) {
			for(SubMenber bean : emailDetialBean.getCc_groups()){
				model = new SortModel();
				model.setGroup_id(bean.getId());
				try{
					model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
				}catch(StringIndexOutOfBoundsException e){
					model.setGroup_name(bean.getName());
				}
				model.setType(2);
				copytoMembers.add(model);
			}
		}
		
		// Done after all three copy-to lists are collected so the line is drawn once.
		RichText_Namelist.PaseNameList(aq.id(R.id.report_new_copyto).getTextView(), copytoMembers, false);
		
	}
	/**
	 * 显示操作框
	 */
	
	private void showOperaDialog() {
		String[] items = {
				getString(R.string.title_reply),// 回复
				getString(R.string.wei_email_replyall),// 回复全部
				getString(R.string.micro_forward),// 转发
				};
		
		if (listDialog == null) {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setNoTitle();
			listDialog.setItems(items, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Before the detail arrives there is nothing to reply to, so the dialog just
					// closes.
					if (emailDetialBean == null) {
						listDialog.dismiss();
						return;
					}
					// Positions follow the items array: 0 reply, 1 reply to all, 2 forward.
					if (position == 0) {
						emailDetialBean.setReplyType(0);// 回复 标记
						emailDetialBean.setWeiyouType(weiyouType);// 已发邮件或者收件箱邮件
						startAct_EmailNew();
					} else if (position == 1) {
						emailDetialBean.setReplyType(1);// 回复全部标记
						emailDetialBean.setWeiyouType(weiyouType);// 已发邮件或者收件箱邮件
						startAct_EmailNew();
					} else if (position == 2) {
						WeiyouDetial original = emailDetialBean;
						Gson gson = new Gson();
						// A JSON round-trip through Gson makes an independent copy, so the edits
						// below do not touch the recipients this screen still shows.
						emailDetialBean = gson.fromJson(gson.toJson(original), WeiyouDetial.class);
						emailDetialBean.setReplyType(2);// 转发标记
						// Forwarding clears the to and cc members on a copy of the bean before it
						// is handed to the compose screen.
						emailDetialBean.setCc_members(null);//转发进入新建邮件，去掉抄送人
						emailDetialBean.setWeiyouType(weiyouType);// 已发邮件或者收件箱邮件
						emailDetialBean.setSend_to_members(null);
						startAct_EmailNew();
						// Puts the full original back so a later reply or reply to all still sees
						// the original recipients.
						emailDetialBean = original;
					} 
					
					listDialog.dismiss();
				}
			});
		}
		listDialog.show();
		
	}
	/**
	 * 弹出显示附件
	 */
	private void showFujianDialog(final SubMenber bean) {
		String url = bean.getName();
		if(!url.startsWith("http://"))
		{
			url = HttpAddress.GL_ADDRESS + url;
		}
		final String docUrl = url;
		final String docName = bean.getFile_name();
		// The flag comes from the adapter's getView, which has drawn the tapped row before any tap
		// can reach it.
		if(!bean.isDoc())
		{
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), ActFileDownLoad.class);
			intent2.putExtra("DownLoadUrl", docUrl);
			intent2.putExtra("FileName", docName);
			startActivity(intent2);
			
		}else{
			CharSequence[] items ={getString(R.string.dialog_email_item1),getString(R.string.dialog_email_item2)};
			AlertDialog dlg = new AlertDialog.Builder(this)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// 0: 在线预览文档, 1: 下载附件
					if(item == 0)
					{
						// Item 0 opens a public web document viewer with the attachment address
						// appended, handed to whatever app handles the view intent.
						String googleservice = "http://docs.google.com/gview?embedded=true&url=";
						Uri uri = Uri.parse((googleservice + docUrl));
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}else if(item == 1)
					{
						// Item 1 downloads in the same way as the non-document path above.
						Intent intent2 = new Intent();
						intent2.setClass(getActivity(), ActFileDownLoad.class);
						intent2.putExtra("DownLoadUrl", docUrl);
						intent2.putExtra("FileName", docName);
						startActivity(intent2);
					}
				}
			}).create();
			dlg.show();
			
		}
		
		
	}
	


}

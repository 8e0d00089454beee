/*
 * Lets a user fill in and submit an asset purchase reimbursement, or view and audit one that was
 * already filed. setContent picks the mode. With a process list bean the form stays editable and
 * shows the approval chain; with a status bean the stored JSON content is drawn into read-only
 * fields and rows, and the right button opens a pass, deny or back list. While editing, fee detail
 * rows are added to or removed from addNewLay, departments picked on a member-select screen are
 * kept in departMap per row, and picked images go into mSelectPath. Submitting either uploads
 * images first or calls submitData, which validates the fields, joins the rows and posts them.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_PropertyAct extends FinanceBaseAct 
{
	ListItemDialog listDialog;
	LinearLayout addNewLay, addNewFileLay;
	private AQuery mAq;
    private EditText editTitle, editTitleText;
    /**
     * Parameter keys shared by both modes: submitData sends them and setContent reads the stored
     * record's content JSON with the same names, so renaming one breaks both directions.
     */
    private final String advance_money = "advance_money", market_inquiry = "market_inquiry", pay_time = "pay_time", content = "content", title = "title",
	other_money_desc = "other_money_desc", other_money_amount = "other_money_amount", count_money = "count_money", action_type_id = "action_type_id",
	detail_category_Id = "detail_category_id", detail_amount="detail_amount", detail_desc="detail_desc", detail_link_department_id="detail_link_department_id";
    private GridView mGridView;
    private int mGridWidth;
    Context mcontext;
    /**
     * Holds the total from the most recent submit attempt, either typed by the user or computed by
     * setTotalFee, and is rechecked each time against empty and "0".
     */
    String total_str = "";
    /**
	 * 选中图片路径
	 */
	private ArrayList<String> mSelectPath=Lists.newArrayList();;
	/**
	 * Passed to uploadPhoto together with the selected paths, then read by submitData, where each
	 * non-empty map supplies file_id, file_name and file_url for the extra_file array.
	 */
	private ArrayList<Map<String,String>> mUploadPhotoPath=Lists.newArrayList();

	// An empty grid cell is the "add" button and opens the image picker
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(mPhotoGridAdapter.getItem(position) == null)
			{
				startSelectImage(mSelectPath, Finance_PropertyAct.this.mcontext);
				InputMethodUtils.closeInputMethod(getActivity());
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.approvalprocess_finance_propertyfee);
		
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		mcontext=this;
		imgSelectView=null;imgSelectView = findViewById(R.id.iamge_select_view);
		addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
		addNewFileLay = (LinearLayout) findViewById(R.id.add_item_file_line_layout);
		// The add-row button starts visible; setContent hides it again when an existing record is
		// being viewed.
		mAq.id(R.id.normal_bt_addnew).visibility(View.VISIBLE);
		initWidget();
		try 
		{
			// A JSONException from the process-chain or content parsing is only printed, so the
			// screen stays open with whatever was filled in before the failure.
			setContent();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	private  void initWidget()
    {
		editTitle = (EditText) findViewById(R.id.title_edi_text);
		// The process name field is fixed to the reimbursement title and disabled, while the
		// second title field gets the same text but stays editable.
		editTitle.setText(getString(R.string.asset_purchase_reimbursement));
		editTitle.setEnabled(false);
		
		editTitleText = (EditText) findViewById(R.id.finance_title_txt);
		editTitleText.setText(getString(R.string.asset_purchase_reimbursement));
       // 设置标题右边的按钮提交数据的监听器
    	setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With images picked, the request goes through uploadPhoto starting at index 0 and
				// the upload results land in mUploadPhotoPath; with none, the form is submitted at
				// once.
				if(mSelectPath!=null&&mSelectPath.size()!=0)
				{
					uploadPhoto(0,mSelectPath,mUploadPhotoPath);
				}else
				{
					submitData();
				}
			}
		});
    	mGridView=(GridView)this.findViewById(R.id.gridview);

    	findViewById(R.id.image_select_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodUtils.closeInputMethod(Finance_PropertyAct.this);
				startSelectImage(mSelectPath, Finance_PropertyAct.this.mcontext);
			}
		});
		
		findViewById(R.id.other_item_des_more).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				showFeeTypeList((TextView)v);
			}
		});
		findViewById(R.id.report_new_send_add_more).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Finance_PropertyAct.this.getActivity(), ActMemberSelect.class);
				i.putExtra("isMultiChoice", true);
				i.putExtra("one_chose_department", true);
				// tv records which label should receive the department choice; onActivityResult
				// reads it for request code 9 and clears it afterwards.
				tv = (TextView)findViewById(R.id.other_item_group_more);
				startActivityForResult(i, 9);
			}
		});

		findViewById(R.id.total_money_relativeLayout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					totalFeeTunch();
				}
				// Returning false leaves the touch unconsumed, so the touched view still gets its
				// normal handling after the total is switched.
				return false;
			}
		});
		findViewById(R.id.finance_total_edit).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					totalFeeTunch();
				}
				return false;
			}
		});
    }
	
	/**
	 * Handles clicks for the pay time field and the add-row button; each new row gets its own
	 * department, fee type and delete listeners bound to its own views.
	 */
	public void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.finance_time:
			MyDatePickerDialog myDatePickerDialog=new MyDatePickerDialog();
			Date d=new Date(System.currentTimeMillis());
		    // Date.getYear counts from 1900 and getMonth is zero-based, which matches what
		    // DatePickerDialog expects, so the picker opens on today.
		    DatePickerDialog datePickerDialog=new DatePickerDialog(getActivity(), myDatePickerDialog, d.getYear()+1900, d.getMonth(), d.getDate());
		    datePickerDialog.show();
			break;
		case R.id.normal_bt_addnew:
			View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
			TextView delet = (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
			final ImageView addDepartImg = (ImageView) child.findViewById(R.id.report_new_send_add); 
			final TextView itemFeetype = (TextView) child.findViewById(R.id.other_item_des);
			final TextView addDepartTv = (TextView) child.findViewById(R.id.other_item_group);
			
			addDepartImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Finance_PropertyAct.this.getActivity(), ActMemberSelect.class);
					i.putExtra("isMultiChoice", true);
					i.putExtra("one_chose_department", true);
					// Points tv at this row's department label so the result of request code 9 is
					// written into this row and not into the fixed row.
					tv = addDepartTv;
					startActivityForResult(i, 9);
				}
			});
			
			itemFeetype.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					showFeeTypeList((TextView)v);
				}
			});
			delet.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Removing the row also drops its department selection. The key is the row's
					// toString, which must equal the key stored in onActivityResult (the label's
					// grandparent) and the one read in submitData (addNewLay's child), so all
					// three must resolve to the same inflated row.
					Finance_PropertyAct.this.addNewLay.removeView((View)v.getParent());
					departMap.remove(v.getParent().toString());
				}
			});
			Finance_PropertyAct.this.addNewLay.addView(child);
			break;
		}
	}
	
	private void setContent() throws JSONException
	{
		final ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		// A list bean means a new application. It gets the photo grid, and the approval chain is
		// drawn from level 0 without the audit flag; the return keeps the record-viewing branch
		// below from running.
		if(listbean!=null)
		{
			mPhotoGridAdapter=null;
			mPhotoGridAdapter=new FinanceGridImageAdapter(this,mSelectPath);
			mGridView.setAdapter(mPhotoGridAdapter);
			mGridView.setOnItemClickListener(mOnPhotoClickListener);
			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.VISIBLE);
			JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String []current_audit_process_key = listbean.getCurrent_audit_process_key();
			for(String key : current_audit_process_key)
			{
				// Each chain entry is the key followed by its value; getString throws when a key
				// from the key array is missing in the JSON, and that exception reaches onCreate.
				processStrList.add(key+processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0,processStrList, false);
			return;
		}
		// A status bean means an existing record: fields are filled from its content and locked,
		// and the right button turns into the audit menu.
		if(bean!=null)
		{
			setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The dialog is built once and reused on later clicks.
					if(listDialog == null)
					{
						listDialog = new ListItemDialog(Finance_PropertyAct.this.getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[]{Finance_PropertyAct.this.getString(R.string.pass), Finance_PropertyAct.this.getString(R.string.clocking_denial),
								Finance_PropertyAct.this.getString(R.string.back)}, new AdapterView.OnItemClickListener() {
	
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) 
									{
										// position + 1 turns the list order into the action code
										// sent to audit_do: 1 for pass, 2 for denial, 3 for back.
										// On its callback the screen returns RESULT_OK and closes.
										ApproveProcessDo.audit_do(Finance_PropertyAct.this.getActivity(),
												position + 1, Finance_PropertyAct.this.getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack() {
													
													@Override
													public void callback() 
													{
														Finance_PropertyAct.this.setResult(Activity.RESULT_OK);
														Finance_PropertyAct.this.finish();
													}
												});
										listDialog.dismiss();
									}
								});
					}
					listDialog.show();
				}
			});
			// Without the isReplyable extra the viewer cannot audit, so the audit button and the
			// add-row button are hidden.
			if(!getIntent().getBooleanExtra("isReplyable", false))
			{
				hideRightButton();
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			}
			ListenerBlocker blocker = (ListenerBlocker)findViewById(R.id.main_view);
			// Touches on the main view are blocked, apart from the attachment layout, which stays
			// usable so stored files can still be opened.
			blocker.setBlock();
			blocker.addCanTouchView(addNewFileLay);
			
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.property_edt_fee).text(obj.optString(advance_money));
			mAq.id(R.id.property_edt_marketfee).text(obj.optString(market_inquiry));
			mAq.id(R.id.finance_time_txt).text(obj.optString("pay_time"));
			mAq.id(R.id.finance_remark).text(obj.optString("content"));
			mAq.id(R.id.finance_title_txt).text(obj.optString("title"));
			mAq.id(R.id.finance_total_edit_tv).text(obj.optString("count_money"));
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			
			JSONArray jarry_fee = obj.optJSONArray(detail_amount);
			JSONArray jarry_description = obj.optJSONArray(detail_desc);
			JSONArray detail_category_id_a = obj.optJSONArray(detail_category_Id);
			JSONArray ink_department_id = obj.optJSONArray(detail_link_department_id);
			// Like the detail arrays, "extra_file" is optional here; a missing key is read as an
			// empty list.
			JSONArray extra_file_json = new JSONArray(obj.optString("extra_file", "[]"));
			mAq.id(R.id.iamge_select_view).visibility(View.GONE);
			// Stored attachments are drawn into addNewFileLay on a gray background; with none, the
			// whole image section is hidden.
			if(extra_file_json != null && extra_file_json.length() > 0)
			{
				mAq.id(R.id.image_select_layout).background(R.color.finance_bg_gray);
				initImages(addNewFileLay, extra_file_json, mcontext);
			}else
			{
				mAq.id(R.id.image_select_layout).visibility(View.GONE);
			
			}
			mAq.id(R.id.other_money_more_one).visibility(View.GONE);
			// Detail rows are drawn only when both the amount and the description arrays are
			// non-empty. The loop runs over the amount array and reads the description, category
			// and department arrays at the same index, so those must hold at least as many
			// entries, or getString throws a JSONException.
			if(jarry_fee != null && jarry_fee.length() > 0 
					&& jarry_description != null && jarry_description.length() > 0)
			{
				mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.VISIBLE);
				for(int i = 0;i < jarry_fee.length();i++)
				{
					View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
					EditText editFee = (EditText) child.findViewById(R.id.other_money);
					EditText editdes = (EditText) child.findViewById(R.id.other_desc);
					TextView tvItemType = (TextView) child.findViewById(R.id.other_item_des);
					TextView tvDepart = (TextView) child.findViewById(R.id.other_item_group);
					
					// Rows drawn from a stored record have no delete or department buttons, so
					// they cannot be changed.
					child.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.GONE);
					child.findViewById(R.id.report_new_send_add).setVisibility(View.GONE);
					
					editFee.setText(jarry_fee.getString(i));
					editdes.setText(jarry_description.getString(i));
					tvItemType.setText(idToFeeName(detail_category_id_a.getString(i)));
					tvDepart.setText(idToDepartname(ink_department_id.getString(i)));
					Finance_PropertyAct.this.addNewLay.addView(child);
				}
			}else
			{
				mAq.id(R.id.other_money_string).visibility(View.GONE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.GONE);
			}

			JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String []current_audit_process_key = bean.getCurrent_audit_process_key();
			for(String key : current_audit_process_key)
			{
				processStrList.add(key+processlist.getString(key));
			}
			// Unlike the new-application chain, this one is drawn at the record's stored audit
			// level with the audit flag set.
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(),processStrList, true);
		}
	}

	@Override
	public void onDetialSendBack(JSONObject object) 
	{
		
	}
	
//	submit data
	@Override
	void submitData()
	{
		String maket_money_str, money_str, time_str, remark_str, title_str;
		maket_money_str = mAq.id(R.id.property_edt_marketfee).getText().toString();
		money_str = mAq.id(R.id.property_edt_fee).getText().toString();
		time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		remark_str = mAq.id(R.id.finance_remark).getText().toString();
		title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		//总金额
		if (mAq.id(R.id.finance_total_edit).getView().getVisibility() == View.VISIBLE) {
			total_str = mAq.id(R.id.finance_total_edit).getText().toString();
		}else
		{
			total_str = setTotalFee() + "";
		}
			
		// Checks run in this order and stop at the first failure, each with its own toast: market
		// inquiry, advance amount, pay time, a remark of 6 to 300 characters, title, then a total
		// that is neither empty nor exactly "0".
		if (maket_money_str.equals("")) 
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_market_inquiry),Toast.LENGTH_SHORT).show();
		} else if (money_str.equals("")) 
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_amount),Toast.LENGTH_SHORT).show();
		} else if (time_str.equals("")) 
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_payment_time),Toast.LENGTH_SHORT).show();
		} else if ((remark_str.length() < 6 || remark_str.length() > 300)) 
		{
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_),Toast.LENGTH_SHORT).show();
		}else if (title_str.equals("")) 
		{
			Toast.makeText(getActivity(), getString(R.string.enter_process_name),Toast.LENGTH_SHORT).show();
		} else if(total_str.equals("") || total_str.equals("0"))
		{
			Toast.makeText(getActivity(), getString(R.string.total_money),Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// Each detail column is sent as one string with entries joined by splitStr. For
			// example, the fixed row plus two added rows give "a|||||b|||||c" in each of the four
			// columns, with no separator at the end.
			String splitStr = "|||||", otherMoneyDesc = "", otherMoneyMount = "",detail_category_id = "",detail_department_id = "";
			//upload extra data
			if(!mAq.id(R.id.other_desc_more).getText().toString().equals("")
					&& !mAq.id(R.id.other_money_more).getText().toString().equals("") &&
					!mAq.id(R.id.other_item_des_more).getText().toString().equals(""))
			{
				String money_more_other = mAq.id(R.id.other_item_des_more).getText().toString();
				money_more_other = feeNameToId(money_more_other);
				String departMentStr = "";
				departMentStr = getDepartmentId(findViewById(R.id.other_item_group_more).getParent().getParent().toString(), departMentStr, departMap);
				departMentStr = removeComma(departMentStr);
				
				// The fixed row comes first, so it needs a trailing separator only when added rows
				// follow it.
				if (addNewLay.getChildCount() > 0) {
					otherMoneyDesc = otherMoneyDesc + mAq.id(R.id.other_desc_more).getText().toString() + splitStr;
					otherMoneyMount = otherMoneyMount + setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString()) + splitStr;
					detail_category_id = detail_category_id + money_more_other + splitStr;
					detail_department_id = detail_department_id + departMentStr + splitStr;
				}else
				{
					otherMoneyDesc = otherMoneyDesc + mAq.id(R.id.other_desc_more).getText().toString();
					otherMoneyMount = otherMoneyMount + setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString());
					detail_category_id = detail_category_id + money_more_other;
					detail_department_id = detail_department_id + departMentStr;
				}
			}
			for(int i = 0; i < addNewLay.getChildCount();i++)
			{
				EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
				EditText editdes = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
				TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
				TextView view1 = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
				
				// Unlike the fixed row, an incomplete added row stops the whole submit after a
				// toast.
				if (editFee.getText().toString().equals("")
							|| editdes.getText().toString().equals("") ||
							tvItemType.getText().toString().equals("")) {
					Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_),Toast.LENGTH_SHORT).show();
					return ;
				}
				String money_more_other = tvItemType.getText().toString();
				money_more_other = feeNameToId(money_more_other);
				String departMentStr = "";
				departMentStr = getDepartmentId(addNewLay.getChildAt(i).toString(), departMentStr, departMap);
				departMentStr = removeComma(departMentStr);
				
				// The last added row gets no trailing separator, so each column has exactly one
				// entry per row that was sent.
				if(i == addNewLay.getChildCount() - 1)
				{
					otherMoneyDesc = otherMoneyDesc + editdes.getText().toString();
					otherMoneyMount = otherMoneyMount + setFeeDetailPoint(editFee.getText().toString());
					detail_category_id = detail_category_id + money_more_other;
					detail_department_id = detail_department_id + departMentStr;
				}else
				{
					otherMoneyDesc = otherMoneyDesc + editdes.getText().toString() + splitStr;
					otherMoneyMount = otherMoneyMount + setFeeDetailPoint(editFee.getText().toString()) + splitStr;
					detail_category_id = detail_category_id + money_more_other + splitStr;
					detail_department_id = detail_department_id + departMentStr + splitStr;
				}
			}
			
			Map<String, Object> params = getRequestparams();
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			params.put(market_inquiry, maket_money_str);
			params.put(advance_money, money_str);
			params.put(pay_time, time_str);
			params.put(content, remark_str);
			params.put(title, title_str);
			params.put(count_money, total_str);
			params.put(action_type_id, 1);
			params.put(detail_category_Id, detail_category_id);
			params.put(detail_desc, otherMoneyDesc);
			params.put(detail_amount, otherMoneyMount);
			params.put(detail_link_department_id, detail_department_id);
			// index advances only after an entry is added, so skipped empty maps and failed puts
			// leave no gaps in the array.
			if(mUploadPhotoPath!=null&&mUploadPhotoPath.size()!=0)
			{
				JSONArray jsonArray=new JSONArray();
				int index=0;
				for(Map<String, String> path : mUploadPhotoPath)
				{
					if(path==null||path.size()==0)
					{
						continue;
					}
					JSONObject job=new JSONObject();
					try
					{
						job.put("file_id", path.get("file_id"));
						job.put("file_name", path.get("file_name"));
						job.put("file_url", path.get("file_url"));
						jsonArray.put(index, job);
						index++;
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				params.put("extra_file", jsonArray.toString());
			}
			
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>()
			{
				@Override
				public void callback(String url, String object_str, AjaxStatus status) 
				{
					ProgressBar_util.stopProgressDialog();
					// Only HTTP 200 responses are parsed. A non-zero "code" in the body is passed
					// to ShowServiceMessage as a string, while zero posts the change event on the
					// bus and closes the screen.
					if (status.getCode() == 200) 
					{
						Log.i("=======APPROVALPROCESS_CREAT========", object_str);
						JSONObject object;
						try 
						{
							// The response may carry one leading character before the JSON
							try
							{
								object = new JSONObject(object_str);
							} catch (JSONException e)
							{
								object = new JSONObject(object_str.substring(1));
							}
							
							if (object.getInt("code") != 0) 
							{
								ShowServiceMessage.Show(Finance_PropertyAct.this.getActivity(),""+object.getInt("code"));
								return;
							} else 
							{
							Toast.makeText(Finance_PropertyAct.this.getActivity(), Finance_PropertyAct.this.getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
							BusProvider.getInstance().post(produceChangeEvent());
							Finance_PropertyAct.this.finish();
							return;
							}
						} catch (JSONException e) 
						{
								e.printStackTrace();
						}
					} else 
					{
						Toast.makeText(Finance_PropertyAct.this.getActivity(), Finance_PropertyAct.this.getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Sums the fixed row's amount and every added row's amount with BigDecimal, each first passed
	 * through setFeeDetailPoint. Returns "" after a toast when any row with an amount is missing
	 * its description or fee type. For example, amounts 10.5 and 2 give "12.5".
	 */
	private String setTotalFee() 
	{
		BigDecimal decimal = new BigDecimal("0");
		String maket_money_str, money_str;
		maket_money_str = mAq.id(R.id.property_edt_marketfee).getText().toString();
		money_str = mAq.id(R.id.property_edt_fee).getText().toString();
		
		String []array = {maket_money_str,money_str};
		String otherFeeMore = mAq.id(R.id.other_money_more).getText().toString();
		// The fixed row counts only when its amount is filled; an empty amount adds nothing and
		// skips the completeness check for that row.
		if(!otherFeeMore.equals(""))
		{
			otherFeeMore = setFeeDetailPoint(otherFeeMore);
			if(mAq.id(R.id.other_desc_more).getText().toString().equals("") || mAq.id(R.id.other_item_des_more).getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}
			BigDecimal otherFeeB = new BigDecimal(otherFeeMore);
			decimal = decimal.add(otherFeeB);
		}
		EditText editFee = null;
		EditText editDesc = null;
		TextView tvItemType=null, tvItemGroup=null;
		
		for(int i = 0;i < array.length;i++)
		{
			BigDecimal decimalItem = new BigDecimal(array[i].equals("") ? "0" : array[i]);
		}
		
		for(int i = 0;i<addNewLay.getChildCount();i++)
		{
			editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			editDesc = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			tvItemGroup = (TextView)addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
			String otherMoneyStr = editFee.getText().toString();
			if(otherMoneyStr.equals("") || (editDesc.getText().toString().equals("")) 
					|| tvItemType.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}
			otherMoneyStr = setFeeDetailPoint(otherMoneyStr);
			BigDecimal decimalItem = new BigDecimal(otherMoneyStr);
			decimal = decimal.add(decimalItem);
		}
		return decimal + "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
	          // Request code 9 is the department picker. A non-empty selection is stored in
	          // departMap under the key of the row holding tv and rendered into that label.
	          if (requestCode == 9) {
	              if (null != data) {
	                  HashSet<SortModel> memberData = (HashSet<SortModel>) data
	                          .getExtras().getSerializable("selectMembers");
	                  if(memberData!=null&&memberData.size()!=0&&tv!=null)
	                  {
		                  departMap.put(tv.getParent().getParent().toString(), memberData);
		                  RichText_Namelist.PaseNameList1(tv, memberData, true, departMap);
		                  tv = null;
	                  }
	              }
	          }else if (requestCode == selectImage) {/*相册选取完毕回调*/
	        	  mGridView.setVisibility(View.VISIBLE);
	        	  // The item size is computed only once, sharing the screen width among as many
	        	  // small images as fit. For example, a width of 1080, an image size of 100, a
	        	  // space of 8 and 20dp equal to 60px give 10 columns and (1080 - 72 - 60) / 10 =
	        	  // 94.
	        	  if(mGridWidth==0){
	  				final int count=getResources().getDisplayMetrics().widthPixels;
	  				mGridWidth=count;
	  				final int size=getResources().getDimensionPixelOffset(R.dimen.image_size_small);
	  				final int maxCount=count/size;
	  				final int space=getResources().getDimensionPixelOffset(R.dimen.space_size);
	  				final int imageDpWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
	  				int w=(count-(maxCount-1)*space-imageDpWidth)/maxCount;
	  				mPhotoGridAdapter.setItemSize(w);
	  			}
	              ArrayList<String> selectPhotos = data.getStringArrayListExtra("select_result");
	              StringBuilder sb=new StringBuilder();
	              for (String p : selectPhotos) {
				        sb.append(p);
				        sb.append("\n");
				     }

	              // The new selection replaces the old one completely rather than adding to it.
	              mSelectPath.clear();
	              mSelectPath.addAll(selectPhotos);
	         	mGridView.setVisibility(View.VISIBLE);
	        	  if(mSelectPath!=null&&mSelectPath.size()!=0)
				  {
					// Up to 8 images keep an add cell in the grid; at 9 it is hidden. An empty
					// selection brings back the standalone selector view instead.
					if(mSelectPath.size()<9)
					{
						mPhotoGridAdapter.setShowAddButton(true);
						mAq.id(R.id.iamge_select_view).visibility(View.GONE);
					}else if(mSelectPath.size()==9)
					{
						mPhotoGridAdapter.setShowAddButton(false);
						mAq.id(R.id.iamge_select_view).visibility(View.GONE);
					}
					
				}else
				{
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.VISIBLE);
				}
	          }
	    }
	}

	/**
	 * With no added rows and an empty fixed amount, the total is typed into an editable field.
	 * Otherwise it is computed by setTotalFee and shown read-only, and that shown value may be ""
	 * when a row is incomplete.
	 */
	private void totalFeeTunch() {
		mAq.id(R.id.other_money_more).getView().clearFocus();
		if (addNewLay.getChildCount() <= 0 && mAq.id(R.id.other_money_more).getText().toString().equals("")) {
			mAq.id(R.id.finance_total_edit).getView().setEnabled(true);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.VISIBLE);
		}else
		{
			String str = setTotalFee() + "";
			mAq.id(R.id.finance_total_edit).getView().setEnabled(false);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.VISIBLE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.GONE);	
			mAq.id(R.id.finance_total_edit_tv).text(str);
		}
	}
	
	/**
	 * Maps a row's view toString to the members chosen for that row, and submitData reads it to
	 * build each row's department ids.
	 */
	HashMap<String, Object> departMap = new HashMap<String, Object>();
	TextView tv = null;
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			// monthOfYear is zero-based, hence the + 1. The result has no zero padding: the ninth
			// day of the third month is written as year-3-9.
			mAq.id(R.id.finance_time_txt).text(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		}
	}
}

/*
 * Drives a business-trip expense form in two modes, chosen by the BUSINESSTRIPTYPE intent extra:
 * an ordinary reimbursement claim and an advance-payment request. It can also show a submitted
 * record read-only so an auditor can act on it. onCreate sets the layout and wires listeners in
 * initWidget, then setContent picks between an editable form (an approval-process list bean is
 * present) and a locked review view filled from the status bean's JSON content. In the editable
 * form, users add fee-detail rows and pick departments and images through startActivityForResult.
 * The confirm button either hands selected photos to uploadPhoto or calls submitData. submitData
 * validates the fields, joins the detail rows into "|||||"-separated strings and posts them with
 * AQuery; mSelectPath, mUploadPhotoPath, departMap and tv are shared across these steps.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Lists;

import hirondelle.date4j.DateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_BusinesTripAct extends FinanceBaseAct 
{
	/**
	 * Values compared with the BUSINESSTRIPTYPE extra; a missing extra reads as 0, which selects
	 * the ordinary claim mode.
	 */
	public static final int BUSINESSTRIP = 0;
	public static final int BUSINESSTRIP_PREVIEW = 1;
	private GridView mGridView;
	/**
	 * Screen width cached on the first image-selection result; 0 means the grid item size has not
	 * been computed yet.
	 */
	private int mGridWidth;
	private ImageView titleRight;
	/**
	 * Shared by the transport picker and the audit action menu, and built lazily by whichever of
	 * the two paths runs first, since both only create it when it is null; the items it gets then
	 * stay for the activity's life.
	 */
	private ListItemDialog listDialog;
	/**
	 * Intent extra key read by initWidget, onclick, setContent and submitData to tell advance
	 * requests (BUSINESSTRIP_PREVIEW) from claims.
	 */
	public static final String BUSINESSTRIPTYPE = "bussinesstriptype";
	private DateTimePicker mDateTimePicker;
	private AQuery mAq;
	Context mcontext;
	LinearLayout addNewLay;
	LinearLayout addNewFileLay;
	private EditText editTitle;
	private EditText editTitleText;
	/**
	 * Keys used both as request parameter names in submitData and as field names when setContent
	 * reads stored content back, so a rename affects both directions.
	 */
	private final String address = "address";
	private final String action_start_time = "action_start_time";
	private final String action_end_time = "action_end_time";
	private final String advance_money = "advance_money";
	private final String traffic_money = "traffic_money";
	private final String traffic_way = "traffic_way";
	private final String stay_money = "stay_money";
	private final String catering_money = "catering_money";
	private final String content = "content";
	private final String count_money = "count_money";
	private final String other_money = "other_money";
	private final String title = "title";
	private final String other_money_desc = "other_money_desc";
	private final String other_money_amount = "other_money_amount";
	private final String action_type_id = "action_type_id";
	private final String detail_category_Id = "detail_category_id";
	private final String detail_amount ="detail_amount";
	private final String detail_desc = "detail_desc";
	private final String detail_link_department_id = "detail_link_department_id";
	/**
	 * Id of the view last clicked in onclick; the date listener uses it to decide which time field
	 * to validate against and which field to fill.
	 */
	private int CurrentTimeSelectID = 0;
	/**
	 * Department text view waiting for an ActMemberSelect result; it is set just before
	 * startActivityForResult with code 9 and reset to null once a non-empty selection has been
	 * applied to it.
	 */
	TextView tv = null;
	/**
	 * Local paths of chosen images; the grid adapter is built on this same list, and each
	 * image-selection result clears and refills it.
	 */
	private ArrayList<String> mSelectPath = Lists.newArrayList();
	/**
	 * Filled with maps holding file_id, file_name and file_url; submitData turns each non-empty
	 * map into an entry of the extra_file JSON array.
	 */
	private ArrayList<Map<String, String>> mUploadPhotoPath = Lists.newArrayList();
	/**
	 * Builds a date4j DateTime from both pickers, formats it as "YYYY-MM-DD hh:mm" and rejects a
	 * start later than the end, or an end earlier than the start, before writing the text.
	 */
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() 
	{
		@Override
		public void onStartDatePositiveClick(DatePicker datePicker,
				TimePicker timepicker)
		{
			int year = datePicker.getYear();
			// DatePicker months count from 0 while date4j months count from 1, hence the +1.
			int month = datePicker.getMonth() + 1;
			int day  = datePicker.getDayOfMonth();
			int hour = timepicker.getCurrentHour();
			int minute = timepicker.getCurrentMinute();
			DateTime dateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			String d = dateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault());
			if(CurrentTimeSelectID == R.id.businesstrip_edt_starttime)
			{
				String endTime = mAq.id(R.id.businesstrip_edt_endtime).getText().toString();
				if(!endTime.equals("")){
					// The field text has no seconds, so ":00" is appended to give date4j a full
					// hh:mm:ss time to parse.
					DateTime endDateTime = new DateTime(endTime+":00");
					// Compares year, then day of year, then hour, then minute. Example: on the
					// same day, with end 09:30 and a chosen start of 10:00, hour 9 < 10 triggers
					// the toast and returns without changing the field. Equal times pass.
					if(endDateTime.getYear() < dateTime.getYear()
							||(endDateTime.getYear().equals(dateTime.getYear()) && (endDateTime.getDayOfYear() < dateTime.getDayOfYear()
							||(endDateTime.getDayOfYear().equals(dateTime.getDayOfYear()) && endDateTime.getHour() < dateTime.getHour())
							||(endDateTime.getDayOfYear().equals(dateTime.getDayOfYear()) && endDateTime.getHour().equals(dateTime.getHour()) &&
							endDateTime.getMinute() < dateTime.getMinute()))))
					{
						Toast.makeText(getActivity(), getString(R.string.starttime_greaterthan_endtime_), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
			}
			else if(CurrentTimeSelectID == R.id.businesstrip_edt_endtime)
			{
				String startTime = mAq.id(R.id.businesstrip_edt_starttime).getText().toString();
				if(!startTime.equals("")){
					DateTime start_dateTime = new DateTime(startTime+":00");
					if(start_dateTime.getYear() > dateTime.getYear()
							||(start_dateTime.getYear().equals(dateTime.getYear()) && (start_dateTime.getDayOfYear() > dateTime.getDayOfYear()
							||(start_dateTime.getDayOfYear().equals(dateTime.getDayOfYear()) && start_dateTime.getHour() > dateTime.getHour())
							||(start_dateTime.getDayOfYear().equals(dateTime.getDayOfYear()) && start_dateTime.getHour().equals(dateTime.getHour()) &&
							start_dateTime.getMinute() > dateTime.getMinute()))))
					{
						Toast.makeText(getActivity(), getString(R.string.overtime_lessthan_starttime_), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// Reached only when the other field is empty or the order check passed; writes into
			// whichever field opened the picker.
			mAq.id(CurrentTimeSelectID).text(d);
		}

		
	};
	//点击添加按钮时选择图片
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			if(mPhotoGridAdapter.getItem(position) == null)
			{
				startSelectImage(mSelectPath, mcontext);
				InputMethodUtils.closeInputMethod(getActivity());
			}
		}
	};
	/**
	 * The layout is set before calling super, so its views already exist while the base onCreate
	 * runs.
	 */
	@Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        setContentView(R.layout.approvalprocess_finance_businesstrip);
	        super.onCreate(savedInstanceState);
	        mAq = new AQuery(this);
	        mcontext = this;
	        imgSelectView = null;
	        imgSelectView = findViewById(R.id.iamge_select_view);
	        addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
	        addNewFileLay = (LinearLayout) mAq.id(R.id.add_item_file_line_layout).getView();
	        mAq.id(R.id.normal_bt_addnew).visibility(View.VISIBLE);
	        // Must run before setContent, which uses titleRight and mGridView assigned in
	        // initWidget.
	        initWidget();
	        // A JSON failure in setContent is only logged, so the screen may stay partly filled.
	        try {
				setContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	   /**
	    * * 初始化控件
	    */
	   private void initWidget()
	   {
		   editTitle = (EditText) findViewById(R.id.title_edi_text);
		   editTitle.setEnabled(false);
		   editTitleText = (EditText) findViewById(R.id.finance_title_txt);
		   // Advance mode shows the transport row and relabels the other-fee field as the advance
		   // amount; claim mode hides the transport row and uses that field for a cost note.
		   if(getIntent().getIntExtra(BUSINESSTRIPTYPE, 0) == BUSINESSTRIP_PREVIEW){
			   //预支费用
			   editTitle.setText(getString(R.string.reimbursement_advance));//查看预支费用
			   editTitleText.setText(getString(R.string.reimbursement_advance));
			   RelativeLayout rl=  (RelativeLayout) findViewById(R.id.businesstrip_edt_trafficlay);
			   rl.setVisibility(View.VISIBLE);
			   // Reaches the label as the first child of the row's first LinearLayout child, so
			   // this depends on that exact nesting in the layout.
			   TextView tv = (TextView) ((LinearLayout)rl.getChildAt(0)).getChildAt(0);
			   tv.setText(getString(R.string.transprotation_));//交通运输;
			   mAq.id(R.id.businesstrip_txt_otherfee).text(getString(R.string.advance_amount_rmb));
			   mAq.id(R.id.businesstrip_edt_trafficlay_total).visibility(View.VISIBLE);
		   }else{
			   //添加费用
			   editTitle.setText(getString(R.string.travel_reimbursement));//出差费用申报
			   editTitleText.setText(getString(R.string.travel_reimbursement));
			   mAq.id(R.id.businesstrip_edt_otherfee).getEditText().setHint(getString(R.string.note_cost_items));//请备注费用项目名称
			   mAq.id(R.id.businesstrip_edt_trafficlay).visibility(View.GONE);
			   
		   }
		   titleRight = (ImageView) findViewById(R.id.title_right);
		   titleRight.setImageResource(R.drawable.button_ensure_xml);
		   titleRight.setVisibility(View.VISIBLE);
		   // With images selected, upload starts at index 0 and records results in
		   // mUploadPhotoPath; with none, the form is submitted at once.
		   titleRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				
					if(mSelectPath != null && mSelectPath.size() != 0 ){
						uploadPhoto(0,mSelectPath, mUploadPhotoPath);
					}else{
						submitData();
					}
			}});
		   
		   mGridView = (GridView) findViewById(R.id.gridview);
		   findViewById(R.id.image_select_layout).setOnClickListener(new View.OnClickListener() 
		   {
				@Override
				public void onClick(View v) 
				{
					InputMethodUtils.closeInputMethod(Finance_BusinesTripAct.this);
					startSelectImage(mSelectPath,mcontext);
				
				}
			});
		   //标题栏左键被点击 
		   findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() 
		   {
				@Override
				public void onClick(View v) 
				{
					finish();		
				}
			});
		   
		 //添加费用明细
		   findViewById(R.id.other_item_des_more).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						showFeeTypeList((TextView)v);
					}
				});
		   
		   
		 //添加部门
		   findViewById(R.id.report_new_send_add_more).setOnClickListener(new View.OnClickListener() 
		   {
					@Override
					public void onClick(View v) 
					{
						Intent i  =  new Intent(getActivity(), ActMemberSelect.class);
		        		i.putExtra("isMultiChoice", true);
		        		i.putExtra("one_chose_department", true);
		    			// The fixed header row's department result is aimed at
		    			// other_item_group_more.
		    			tv = (TextView) findViewById(R.id.other_item_group_more);
		    			// Request code 9 is the one onActivityResult treats as a department
		    			// selection.
		    			startActivityForResult(i, 9);
					}
		   });
		   // Pressing either total field recomputes the total on ACTION_DOWN; returning false lets
		   // the view still handle the touch itself.
		   findViewById(R.id.businesstrip_edt_trafficlay_total).setOnTouchListener(new View.OnTouchListener() 
		   {
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							totalFeeTunch();
						}
						return false;
					}
			});
		   findViewById(R.id.businesstrip_txt_totalfee_total).setOnTouchListener(new View.OnTouchListener() {
		
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							totalFeeTunch();
						}
						return false;
					}
		   });
		   
	   }
	   
	  public void onclick(View v)
	  {
		  // Stored before the switch so the date listener later knows which time field is being
		  // edited.
		  CurrentTimeSelectID = v.getId();
		  switch (v.getId()) 
		  {
		case R.id.businesstrip_edt_starttime:
			showTimeDialog();
			break;
		case R.id.businesstrip_edt_endtime:
			showTimeDialog();
			break;
		// Inflates a new detail row and gives it its own department, fee-type and delete handlers
		// before appending it to addNewLay.
		case R.id.normal_bt_addnew://添加费用明细
			View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
			final TextView delet = (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
			final ImageView addDepartImg =  (ImageView)  child.findViewById(R.id.report_new_send_add);
			final TextView itemFeetype = (TextView) child.findViewById(R.id.other_item_des);
			final TextView addDepartTv = (TextView) child.findViewById(R.id.other_item_group);
			//添加请选择部门
			addDepartImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i  =  new Intent(getActivity(), ActMemberSelect.class);
			        		i.putExtra("isMultiChoice", true);
			        		i.putExtra("one_chose_department", true);
							// Points tv at this row's department view so the selection result
							// lands in the right row.
							tv = addDepartTv;
							startActivityForResult(i, 9);
						}
			});
			
			itemFeetype.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFeeTypeList((TextView)v);
				}
			});
			//删除
			delet.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v)
					{
						// The row root is the delete view's parent; its toString is the departMap
						// key, which matches the key onActivityResult builds from the department
						// view's grandparent.
						addNewLay.removeView((View)v.getParent());
						departMap.remove(v.getParent().toString());
					}
					});
			addNewLay.addView(child);
			break;
		case R.id.businesstrip_edt_trafficlay:
			//交通选择工具
			if(listDialog == null)
			{
				listDialog = new ListItemDialog(this);
				listDialog.setNoTitle();
				listDialog.setItems(new String[]{getString(R.string.plane),getString(R.string.train),getString(R.string.other)}, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						// The chosen transport name is kept as plain text, and submitData sends it
						// as traffic_way.
						mAq.id(R.id.businesstrip_txt_totalfee).text(listDialog.getItem(position).toString());
						listDialog.dismiss();
					}
				});
			}
			if(getIntent().getIntExtra(BUSINESSTRIPTYPE, 0) == BUSINESSTRIP_PREVIEW){
				
				listDialog.show();
			}else{
				
				int[] fees = getFees();
				int feeSum = fees[0] + fees[1] + fees[2] + fees[3];
				String totalStr = "" + setTotalFee();
				mAq.id(R.id.businesstrip_txt_totalfee).text(totalStr);
			}
			break;
		
		default:
			break;
		}
	  }
	   
	/**
	 * Reuses one picker instance; the shared listener decides which field receives the chosen
	 * time.
	 */
	private void showTimeDialog() {
		   if(mDateTimePicker == null)
		   {
			   mDateTimePicker = new DateTimePicker(this, mPositivelistener, true);
		   }
		   mDateTimePicker.show();
	   }
    /**
     * Parses sleep, eat, traffic and other fees as integers into slots 0–3; slot 4 is never
     * written and stays 0. A field that fails to parse, such as empty text or "12.5", is cleared
     * and its slot stays 0.
     */
    public int[] getFees()
	 {
		int[] fees = new int[5];
		 String sleep = mAq.id(R.id.businesstrip_edt_sleepfee).getText().toString();
		 String eat = mAq.id(R.id.businesstrip_edt_eatfee).getText().toString();
		 String other = mAq.id(R.id.businesstrip_edt_otherfee).getText().toString();
		 String traffic = mAq.id(R.id.businesstrip_edt_trafficfee).getText().toString();
		
		 try {
			fees[0] = Integer.valueOf(sleep);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_sleepfee).text("");
		}
		try {
			fees[1] = Integer.valueOf(eat);
		    
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_eatfee).text("");
		}
		try {
			fees[2] = Integer.valueOf(traffic);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_trafficfee).text("");
		}
		try {
			fees[3] = Integer.valueOf(other);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_otherfee).text("");
		}
		 return fees;
		
	}
    private void setContent() throws JSONException
    {
    	// A list bean means a new editable form; otherwise a status bean means an existing record
    	// shown for review.
    	ApvProcessListBean listbean = getApvProcessListBean();
    	ApvStatueBean bean = getApvStatueBean();
    	if(listbean != null)
    	{
    		// The editable branch builds the photo grid on mSelectPath and shows the audit steps
    		// at level 0 with the last flag false.
    		mPhotoGridAdapter = null;
		mPhotoGridAdapter = new FinanceGridImageAdapter(this, mSelectPath);
		
		mGridView.setAdapter(mPhotoGridAdapter);
		mGridView.setOnItemClickListener(mOnPhotoClickListener);
			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.VISIBLE);
    		JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
    		List<String> processStrList = new ArrayList<String>();
    		String[] current_audit_process_key = listbean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				// Each step string is the key directly followed by its value from the process
				// JSON; getString throws if a listed key is absent.
				processStrList.add(key+processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0, processStrList,false);
    	}else
    	if(bean != null)
    	{
    		// The isReplyable extra controls whether the audit button is visible; when hidden,
    		// adding detail rows is hidden too.
    		if(getIntent().getBooleanExtra("isReplyable", false)){///如果审批流程可以回复
    			titleRight.setVisibility(View.VISIBLE);
			}else {
				titleRight.setVisibility(View.INVISIBLE);///如果不能。将回复隐藏。
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			}
			titleRight.setImageResource(R.drawable.icon_fanhui_white);
			titleRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listDialog == null)
					{
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[]{getString(R.string.pass),getString(R.string.clocking_denial),getString(R.string.back)}, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Menu position 0–2 maps to action 1–3 (pass, deny, back) for the
								// flow_id from the intent; on success the result is set to
								// RESULT_OK and the screen closes.
								ApproveProcessDo.audit_do(getActivity(),position+1,getIntent().getIntExtra("flow_id", 0),new ApproveProcessDo.CallBack() {


									@Override
									public void callback() {
										setResult(RESULT_OK);
										finish();
									}
								});
								listDialog.dismiss();
							}
						});
					}
					listDialog.show();
				}
			});
			JSONObject obj = new JSONObject(bean.getContent());
			//锁定 输入框
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			blocker.addCanTouchView(addNewFileLay);
			mAq.id(R.id.businesstrip_edt_address).text(obj.getString(address));
			mAq.id(R.id.businesstrip_edt_starttime).text(obj.getString(action_start_time));
			mAq.id(R.id.businesstrip_edt_endtime).text(obj.getString(action_end_time));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			// Advance amount and traffic way are read only in advance mode; getString throws
			// JSONException when a key is missing.
			if(getIntent().getIntExtra(BUSINESSTRIPTYPE, 0) == BUSINESSTRIP_PREVIEW)
			{
				mAq.id(R.id.businesstrip_edt_otherfee).text(obj.getString(advance_money));
				mAq.id(R.id.businesstrip_txt_totalfee).text(obj.getString(traffic_way));
			}
			
			mAq.id(R.id.finance_total_edit_tv).text(obj.getString(count_money));
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			JSONArray jarry_fee = obj.optJSONArray(detail_amount);
			JSONArray jarry_description = obj.optJSONArray(detail_desc);
			JSONArray detail_category_id_a = obj.optJSONArray(detail_category_Id);
			JSONArray ink_department_id = obj.optJSONArray(detail_link_department_id);
			// extra_file is stored as a JSON string, so it is read as text and parsed again.
			JSONArray extra_file_json =  new JSONArray(obj.getString("extra_file"));
			mAq.id(R.id.iamge_select_view).visibility(View.GONE);
			if(extra_file_json != null&& extra_file_json.length() > 0){
				mAq.id(R.id.image_select_layout).background(R.color.finance_bg_gray);
				
				initImages(addNewFileLay, extra_file_json, mcontext);
				
			}else {
				mAq.id(R.id.image_select_layout).visibility(View.GONE);
			}
			//收起展开。
			mAq.id(R.id.other_money_more_one).visibility(View.GONE);
			
			
			// Detail rows are rebuilt only when amounts and descriptions both exist; category and
			// department arrays are read at the same index i as the amounts.
			if(jarry_fee != null && jarry_fee.length() > 0 && jarry_description != null && jarry_description.length() > 0)
			{
				mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
				mAq.id(R.id.businesstrip_edt_trafficlay_total).visibility(View.VISIBLE);
				//添加别的费用
			for (int i = 0; i < jarry_fee.length(); i++) 
					{
						// Each restored row hides its delete and department-add controls and shows
						// names mapped back from the stored ids.
						View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
						EditText editFee   = (EditText) child.findViewById(R.id.other_money);
						EditText editdes = (EditText) child.findViewById(R.id.other_desc);
						TextView tvItemType = (TextView) child.findViewById(R.id.other_item_des);
						TextView tvDepart = (TextView) child.findViewById(R.id.other_item_group);
						
						child.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.GONE);
						child.findViewById(R.id.report_new_send_add).setVisibility(View.GONE);
						
						editFee.setText(jarry_fee.getString(i));
						editdes.setText(jarry_description.getString(i));
						tvItemType.setText(idToFeeName(detail_category_id_a.getString(i)));
						tvDepart.setText(idToDepartname(ink_department_id.getString(i)));
						addNewLay.addView(child);
					} 
			}else{
				mAq.id(R.id.businesstrip_edt_trafficlay_total).visibility(View.GONE);
				mAq.id(R.id.other_money_string).visibility(View.GONE);
			}
			// The review branch draws the steps with the record's own audit level and the last
			// flag true.
			JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = bean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key){
				processStrList.add(key+processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(), processStrList,true);
    	}
    }
    
    
   @Override
   void submitData()
   {
	   String address_str = mAq.id(R.id.businesstrip_edt_address).getText().toString();
	   String starttime_str = mAq.id(R.id.businesstrip_edt_starttime).getText().toString();
	   String endtime_str = mAq.id(R.id.businesstrip_edt_endtime).getText().toString();
	   String remark_str = mAq.id(R.id.finance_remark).getText().toString();
	   String otherfee_str = mAq.id(R.id.businesstrip_edt_otherfee).getText().toString();
	   String total_str = mAq.id(R.id.businesstrip_txt_totalfee).getText().toString();
	   String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
	   if(address_str.equals(""))
	   {
		  Toast.makeText(getActivity(), getString(R.string.please_fillin_travle_address), Toast.LENGTH_SHORT).show();
	   }else 
		   if(!(starttime_str.equals("")) && !(endtime_str.equals("")))
		   {
			if(remark_str.length() < 6 || remark_str.length() > 300)
				Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
			else 
				if(title_str.equals(""))
				{
					Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
			}else 
			{
				String otherMoneyDesc = "";
				String otherMoneyMount = "";
				String detail_category_id = "";
				String detail_department_id ="";
				// Entries are joined with this separator and never followed by it. Example: a
				// header entry plus two rows give amounts like "10|||||20|||||30".
				String splitStr = "|||||";
				String money_more = "";
				String money_more_desc = "";
				String money_more_other = "";
				String department_more = ""; 
				
				// The header detail row counts only when its description, amount and fee type are
				// all filled; otherwise it is left out with no message.
				if(!(mAq.id(R.id.other_desc_more).getText().toString()).equals("") && !(mAq.id(R.id.other_money_more).getText().toString()).equals("")&& !(mAq.id(R.id.other_item_des_more).getText().toString()).equals(""))
				{
					 money_more = mAq.id(R.id.other_money_more).getText().toString();
					 money_more = setFeeDetailPoint(money_more);
					 money_more_desc = mAq.id(R.id.other_desc_more).getText().toString();
					 money_more_other = mAq.id(R.id.other_item_des_more).getText().toString();
					 money_more_other = feeNameToId(money_more_other);
					 department_more = "";
					ViewParent view   =findViewById(R.id.other_item_group_more).getParent().getParent();
					department_more = getDepartmentId(view.toString(), department_more, departMap);
					department_more = removeComma(department_more);
				// A separator follows the header entry only when extra rows come after it.
				if(addNewLay.getChildCount() > 0)
				{
					
					otherMoneyDesc = otherMoneyDesc + money_more_desc + splitStr;
					otherMoneyMount = otherMoneyMount + money_more +splitStr;
					detail_category_id = detail_category_id+money_more_other+splitStr;
			   		detail_department_id = detail_department_id+department_more+splitStr;
				}else
				{
					otherMoneyDesc = otherMoneyDesc + money_more_desc ;
					otherMoneyMount = otherMoneyMount + money_more;
					detail_category_id = detail_category_id+money_more_other;
			   		detail_department_id = detail_department_id+department_more;
				}
				}
				
		   		// Any extra row missing amount, description or fee type stops the whole
		   		// submission.
		   		for (int i = 0; i < addNewLay.getChildCount(); i++) 
		   		{
		   			EditText editFee   = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
		   			EditText editdes = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
		   			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
		   			TextView groupView =(TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
		   			if(editFee.getText().toString().equals("")||editdes.getText().toString().equals("")||tvItemType.getText().toString().equals(""))
		   			{
		   				Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_), Toast.LENGTH_SHORT).show();
		   				return;
		   			}
		   			money_more =editFee.getText().toString();
		 			money_more = setFeeDetailPoint(money_more);
		 			money_more_desc =editdes.getText().toString();
		 			money_more_other= tvItemType.getText().toString();
		 			money_more_other = feeNameToId(money_more_other);
		 			department_more = "";
		 			department_more = getDepartmentId(addNewLay.getChildAt(i).toString(), department_more, departMap);
		 			department_more = removeComma(department_more);
		 			// The last row gets no trailing separator, which keeps the number of entries
		 			// equal to rows plus header.
		 			if(i == addNewLay.getChildCount() - 1)
					{
						otherMoneyDesc = otherMoneyDesc + money_more_desc;
						otherMoneyMount = otherMoneyMount + money_more;
						detail_category_id = detail_category_id+money_more_other;
				   		detail_department_id = detail_department_id+department_more;
					}else
					{
						otherMoneyDesc = otherMoneyDesc + money_more_desc +splitStr ;
						otherMoneyMount = otherMoneyMount + money_more +splitStr;
						detail_category_id = detail_category_id+money_more_other+splitStr;
				   		detail_department_id = detail_department_id+department_more+splitStr;
					}
		   				
		   		}
		   		
				Map<String, Object> params = getRequestparams();
				params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
				params.put("type_id", getIntent().getIntExtra("type_id", 0));
				// Source is fixed to "3", and traffic, stay and catering amounts are sent as "0";
				// costs travel in the detail fields and the totals.
				params.put("source", "3");
				params.put(address, address_str);
				params.put(action_start_time, starttime_str);
				params.put(action_end_time, endtime_str);
				params.put(traffic_money, "0");
				params.put(stay_money, "0");
				params.put(catering_money, "0");
				params.put(content, remark_str);
				params.put(title, title_str);
				params.put(detail_category_Id, detail_category_id);
				params.put(detail_desc, otherMoneyDesc);
				params.put(detail_amount, otherMoneyMount);
				params.put(detail_link_department_id, detail_department_id);
		   		// Advance requests send the advance amount and require a transport choice, with
		   		// action type 2; claims send the detail sum as other_money with action type 1.
		   		if(getIntent().getIntExtra(BUSINESSTRIPTYPE, 0) == BUSINESSTRIP_PREVIEW)
		   		{
		   			//预支申请费
		   			params.put(advance_money, otherfee_str);//预支金额
		   			if(total_str.equals("")){
		   				Toast.makeText(getActivity(), getString(R.string.please_slelect_mode_transport), Toast.LENGTH_SHORT).show();
						 return ;
		   			}
			   		params.put(traffic_way, total_str);
			   		params.put(action_type_id, 2);
		   		}else 
		   		{
					//添加申请费
		   			int[] fees = getFees();
		   			int feeSum = fees[0] + fees[1] + fees[2] + fees[3];
		   			params.put(other_money, "" + setTotalFee());
		   			params.put(action_type_id, 1);
		   			
		   		}
		   		// count_money comes from the editable total field when it is visible, otherwise
		   		// from setTotalFee; an empty string or "0" is rejected.
		   		if(mAq.id(R.id.businesstrip_txt_totalfee_total).getView().getVisibility() == View.VISIBLE){
		   			total_str_1 = mAq.id(R.id.businesstrip_txt_totalfee_total).getText().toString();
		   		}else {
		   			//出差费用
		   			total_str_1 = ""+setTotalFee();
		   		}
		   		if(total_str_1.equals("") || total_str_1.equals("0"))
		   		{
		   			Toast.makeText(getActivity(), getString(R.string.total_money), Toast.LENGTH_SHORT).show();
					 return ;
		   		}else 
		   		{
		   			params.put(count_money, total_str_1);
		   		}
		   		// Null or empty upload maps are skipped, and index only advances on a successful
		   		// put, so the array has no gaps.
		   		if(mUploadPhotoPath != null && mUploadPhotoPath.size() != 0)
		   		{
		   			JSONArray jsonArray = new JSONArray();
		   			//加入附件信息
		   			int index = 0;
		   			for (Map<String, String>path : mUploadPhotoPath) {
		   				if(path != null && path.size() != 0){
		   					JSONObject job = new JSONObject();
		   					try {
		   						job.put("file_id", path.get("file_id"));
		   						job.put("file_name", path.get("file_name"));
		   						job.put("file_url", path.get("file_url"));
		   						jsonArray.put(index, job);
		   						index ++;
		   					} catch (JSONException e) {
		   						e.printStackTrace();
		   					}
		   				}
		   			}
		   			params.put("extra_file", jsonArray.toString());
		   			
		   		}
		   		ProgressBar_util.startProgressDialog(getActivity());
		   		// Posts to the create endpoint; the progress dialog is stopped first in the
		   		// callback whatever the outcome.
		   		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT,params,String.class,new AjaxCallback<String>()
				{
					@Override
					public void callback(String url,
							String object, AjaxStatus status)
					{
						ProgressBar_util.stopProgressDialog();
						if(status.getCode()==200)
						{
							Log.i("=======APPROVALPROCESS_CREAT========", object);
							JSONObject object_obj;
							try
							{
								// If the retry without the first character also fails, the outer
								// catch only logs it and the screen stays open.
								try
								{
									object_obj = new JSONObject(object);
								} catch (JSONException e)
								{
									//去掉首字符后重新解析
									object_obj = new JSONObject(object.substring(1));
								}
								// Code 0 shows success, posts a change event on the bus and
								// closes; any other code is passed to ShowServiceMessage as text.
								if(object_obj.getInt("code") == 0)
								{
									Toast.makeText(getActivity(), getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
									BusProvider.getInstance().post(produceChangeEvent());
									finish();
								}else{
                                    ShowServiceMessage.Show(Finance_BusinesTripAct.this.getActivity(),object_obj.getInt("code")+"");
								}
							} catch (JSONException e){
								e.printStackTrace();
							}
						}else{
							Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
				}
				}});
					}
		   			   
		   }else 
		   {  
			  Toast.makeText(getActivity(), getString(R.string.please_fillin_travle_time), Toast.LENGTH_SHORT).show();		
	   }
   }
   @Override
   public void onDetialSendBack(JSONObject object){
   }
    /**
     * Adds the header detail amount and each extra row's amount as BigDecimal, after
     * setFeeDetailPoint, and returns the sum as text. Example: "10.5", "20" and "0.5" give "31.0"
     * if setFeeDetailPoint leaves them as they are. It returns "" after a toast when any started
     * entry is incomplete.
     */
    private String setTotalFee()
	   {
		   BigDecimal decimal = new BigDecimal("0");
			String traffic_str = mAq.id(R.id.businesstrip_edt_trafficfee).getText().toString();
			String sleep_str = mAq.id(R.id.businesstrip_edt_sleepfee).getText().toString();
			String eat_str = mAq.id(R.id.businesstrip_edt_eatfee).getText().toString();
			 String[] array = new String[]{traffic_str,sleep_str,eat_str};
			 BigDecimal itemdecimal ;
			for (int i = 0; i < array.length; i++) {
				itemdecimal = new BigDecimal((array[i].equals("")? "0":array[i]));
				}
			// 费用明细未填写完整时提示并返回空串
			String otherFeeMore = mAq.id(R.id.other_money_more).getText().toString();
			// A header amount with an empty description or fee type counts as incomplete.
			if(!otherFeeMore.equals("")){
				otherFeeMore = setFeeDetailPoint(otherFeeMore);
				if(mAq.id(R.id.other_desc_more).getText().toString().equals("")
						|| mAq.id(R.id.other_item_des_more).getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
					return "";
				}
				
				BigDecimal otherFeeB = new BigDecimal(otherFeeMore);
				decimal     = decimal.add(otherFeeB);
			}
			for (int i = 0; i < addNewLay.getChildCount(); i++) 
			{
					EditText editFee   = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
					EditText editDesc = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
					TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
					TextView view = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
					String otherMoneyStr = editFee.getText().toString();
					if( otherMoneyStr.equals("") || editDesc.getText().toString().equals("")
							|| tvItemType.getText().toString().equals("") ){
						Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
						return "";
					}
					otherMoneyStr = setFeeDetailPoint(otherMoneyStr);
					BigDecimal  decimalItem = new BigDecimal(otherMoneyStr);
					decimal = decimal.add(decimalItem);
			}
		   return decimal+"";
	}
   /**
    * Holds the count_money value chosen during the last submission attempt.
    */
   String total_str_1 = "";
   /**
    * Maps a detail row root's toString to its HashSet<SortModel> selection; submitData reads it
    * through getDepartmentId, and deleting a row removes that row's entry.
    */
   HashMap<String, Object> departMap = new HashMap<String, Object>();
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
   		super.onActivityResult(requestCode, resultCode, data);

   		if (resultCode == RESULT_OK)
		{
			// Code 9 is a department selection; it applies only when the selection is non-empty
			// and a target view is pending.
			if (requestCode == 9)//添加部门请求码。
    		{
    			if(data != null)
    			{
    				// Assumes selectMembers is a HashSet of SortModel.
    				HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
    				if(memberData != null && memberData.size() != 0 && tv != null)
    				{
    					// Keyed by the department view's grandparent, which is the row root that
    					// the delete handler and submitData use.
    					departMap.put(tv.getParent().getParent().toString(),memberData);
    					RichText_Namelist.PaseNameList1(tv, memberData, true,departMap);
    					tv = null;
    				}
    			}
    			
    		} else 
    			
    			if (requestCode == selectImage)
    		{
        		mGridView.setVisibility(View.VISIBLE);
        		if (mGridWidth == 0) {
        		int width = getResources().getDisplayMetrics().widthPixels;
        		mGridWidth = width;
        		int desireSize = getResources()
        				.getDimensionPixelOffset(
        						R.dimen.image_size_small);
        		// Columns = screen width / image_size_small. Example: width 1080 and size 200 give
        		// 5 columns; with spacing 10 and 20dp = 60px, width = (1080 − 40 − 60) / 5 = 196.
        		final int numCount = mGridWidth / desireSize;
        		int columnSpace = getResources()
        				.getDimensionPixelOffset(R.dimen.space_size);
        		int columnWidth = (mGridWidth - columnSpace
        				* (numCount - 1) - (int) TypedValue
        					.applyDimension(
        							TypedValue.COMPLEX_UNIT_DIP, 20,
        							getResources()
        									.getDisplayMetrics()))
        				/ numCount;
        		mPhotoGridAdapter.setItemSize(columnWidth);
        		}
        		// Assumes the image result always carries data with select_result.
        		ArrayList<String> selectPhotos = data
        		.getStringArrayListExtra("select_result");
        		StringBuilder sb = new StringBuilder();
        		for (String p : selectPhotos) {
        			sb.append(p).append("\n");
        		}
        		mSelectPath.clear();
        		mSelectPath.addAll(selectPhotos);
        		mGridView.setVisibility(View.VISIBLE);
        		if(mSelectPath != null && mSelectPath.size() != 0 )
        		{
        			// Under 9 images shows the add cell, exactly 9 hides it, and an empty result
        			// shows the large placeholder again; above 9 leaves the adapter as it was.
        			if(mSelectPath.size() < 9)
        			{
        				mPhotoGridAdapter.setShowAddButton(true);
        				mAq.id(R.id.iamge_select_view).visibility(View.GONE);
        			}else 
        				if(mSelectPath.size() == 9)
        			{
        				mPhotoGridAdapter.setShowAddButton(false);
        				mAq.id(R.id.iamge_select_view).visibility(View.GONE);
        			}
        		}else {
        			
        			mPhotoGridAdapter.setShowAddButton(false);
        			mAq.id(R.id.iamge_select_view).visibility(View.VISIBLE);
        			
        		}
    		
    	}
		}	
	}
   
   
   /**
    * When detail rows exist or the header amount is filled, shows the computed total in a
    * read-only field and hides the editable one. Otherwise it makes the editable total usable
    * again. setTotalFee may show an incomplete-entry toast along the way.
    */
   private void totalFeeTunch()
   {
	   String totalStr =""+ setTotalFee();
			if(addNewLay.getChildCount() > 0 || !mAq.id(R.id.other_money_more).getText().toString().equals(""))
			{
				mAq.id(R.id.businesstrip_txt_totalfee_total).getView().setEnabled(false);
				mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.VISIBLE);
				mAq.id(R.id.businesstrip_txt_totalfee_total).getView().setVisibility(View.GONE);
				mAq.id(R.id.finance_total_edit_tv).text(totalStr);
				
			}else 
			{
				mAq.id(R.id.businesstrip_txt_totalfee_total).getView().setEnabled(true);
				mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.GONE);
				mAq.id(R.id.businesstrip_txt_totalfee_total).getView().setVisibility(View.VISIBLE);
			}
	   
   }



}

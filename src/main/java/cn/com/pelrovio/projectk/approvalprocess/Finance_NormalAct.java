/*
 * Implements the general expense reimbursement screen, which runs in one of two modes chosen in
 * setContent. When the base class supplies a process-list bean, the form is editable for a new
 * application. When it supplies a status bean instead, the screen shows a submitted application
 * read-only and turns the right button into an audit menu. In the editable mode, extra expense
 * rows are inflated into addNewLay. Departments for a row are picked through ActMemberSelect
 * (request code 9): the tv field remembers the row to fill, and departMap stores each selection
 * under a key taken from the row view. Pressing the right button uploads any chosen photos through
 * the base class, or calls submitData directly, which validates the form and joins row values
 * before posting them to the server.
 */
package cn.com.pelrovio.projectk.approvalprocess;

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

/**
 * 一般费用报销
 */
public class Finance_NormalAct extends  FinanceBaseAct{

	/**
	 * AQuery bound to this activity, used both for view lookups and for the ajax submit.
	 */
	private AQuery mAq;
	/**
	 * addNewLay holds one inflated child per added detail row; submitData and setTotalFee walk its
	 * children in display order. addNewFileLay is the attachment list that stays touchable in
	 * read-only mode.
	 */
	LinearLayout addNewLay, addNewFileLay;
	private EditText editTitle;
	Context mcontext;
	/**
	 * Created lazily on the first tap of the audit button and reused on later taps.
	 */
	ListItemDialog listDialog;
	private GridView mGridView;
	/**
	 * Stays 0 until the first image-picker result, so the grid column size is computed only once.
	 */
	private int mGridWidth;

	/**
	 * Request parameter names; submitData sends count_money, action_type_id and the four detail_
	 * fields through these constants.
	 */
	private final String pay_time = "pay_time";
	private final String content = "content";
	private final String title = "title";
	private final String other_money_desc = "other_money_desc";
	private final String other_money_amount = "other_money_amount";
	private final String count_money = "count_money";
	private final String action_type_id = "action_type_id";
	private final String detail_category_Id = "detail_category_id";
	private final String detail_amount = "detail_amount";
	private final String detail_desc = "detail_desc";
	private final String detail_link_department_id = "detail_link_department_id";
	private EditText editTitleText;
	/**
	 * Target TextView for the next department selection, set just before startActivityForResult(…,
	 * 9) and cleared once the result is applied, so onActivityResult knows which row to fill.
	 */
	TextView tv = null;
	/**
	 * Key is the toString of a row's outer view (the grandparent of its department TextView);
	 * value is the HashSet<SortModel> chosen for that row. getDepartmentId reads it at submit
	 * time.
	 */
	HashMap<String, Object> departMap = new HashMap<String, Object>();
	String total_str = "";
	/**
	 * Local paths from the picker; the same list instance is handed to the grid adapter, so
	 * refilling it in onActivityResult changes what the grid shows.
	 */
	private ArrayList<String> mSelectPath = Lists.newArrayList();
	/**
	 * Passed to uploadPhoto as its output list; submitData reads file_id, file_name and file_url
	 * from each map to build extra_file.
	 */
	private ArrayList<Map<String, String>> mUploadPhotoPath = Lists.newArrayList();

	// 点击空白项（添加按钮）时打开图片选择
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item marks the grid's add-button cell, so only that cell opens the picker;
			// tapping an existing photo does nothing here.
			if (mPhotoGridAdapter.getItem(position) == null) {
				startSelectImage(mSelectPath, mcontext);
				InputMethodUtils.closeInputMethod(getActivity());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is in place before super.onCreate runs, and the findViewById calls below
		// depend on it.
		setContentView(R.layout.approvalprocess_finance_normalfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		mcontext = this;
		imgSelectView = null;
		imgSelectView = findViewById(R.id.iamge_select_view);
		addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
		addNewFileLay = (LinearLayout) mAq
				.id(R.id.add_item_file_line_layout).getView();
		mAq.id(R.id.normal_bt_addnew).visibility(View.VISIBLE);
		initWidget();
		// A JSON error is only printed, which can leave the screen partly filled.
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixes the title to the reimbursement label, wires the submit button, photo picking, the
	 * first row's fee-type and department pickers, and touch-to-recompute on the total.
	 */
	private void initWidget() {
		editTitle = ((EditText) findViewById(R.id.title_edi_text));
		editTitle.setText(getString(R.string.schedule_reimbursement));
		editTitle.setEnabled(false);
		((EditText) findViewById(R.id.finance_title_txt)).setText(getString(R.string.schedule_reimbursement));
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Photos are uploaded first so their server file records exist for extra_file;
				// with no photos the form is submitted directly.
				if(mSelectPath!=null&&mSelectPath.size()!=0)
					uploadPhoto(0, mSelectPath, mUploadPhotoPath);
				else
					submitData();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.image_select_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodUtils
								.closeInputMethod(Finance_NormalAct.this);
						startSelectImage(mSelectPath, mcontext);
					}
				});
		findViewById(R.id.other_item_des_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFeeTypeList((TextView)v);
				
			}
		});
		// Department picker for the fixed first detail row; tv points at other_item_group_more so
		// the result lands in that row.
		findViewById(R.id.report_new_send_add_more)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 指定下一个Activity
						Intent intent = new Intent(getActivity(),
								ActMemberSelect.class);
						intent.putExtra("isMultiChoice", true);
						intent.putExtra("one_chose_department", true);
						tv = (TextView) findViewById(R.id.other_item_group_more);
						// 运行另外一个Activity
						startActivityForResult(intent, 9);
					}
				});
		// Both the total area and its field recompute on touch-down; returning false lets the
		// touch continue to the view's normal handling.
		findViewById(R.id.total_money_relativeLayout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					totalFeeTunch();
				}
				return false;
			}
		});
		findViewById(R.id.finance_total_edit).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					totalFeeTunch();
				}
				return false;
			}
		});
	}

	/**
	 * Dispatches clicks by view id. Each case builds its own dialog or inflated row, and any row
	 * it adds is appended to addNewLay.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		// Adds an added detail row with its own delete button, fee-type list and department
		// picker.
		case R.id.normal_bt_addnew:
			View child = getLayoutInflater().inflate(
					R.layout.finance_new_layout, null);
			final TextView delet = (TextView) child
					.findViewById(R.id.finace_propertyfee_extra_delete);
			ImageView addDepartImg = (ImageView) child.findViewById(R.id.report_new_send_add);
			final TextView itemFeetype = (TextView) child.findViewById(R.id.other_item_des);
			final TextView addDepartTv = (TextView) child.findViewById(R.id.other_item_group);
			addDepartImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 指定下一个Activity
					Intent intent = new Intent(getActivity(),
							ActMemberSelect.class);
					intent.putExtra("isMultiChoice", true);
					intent.putExtra("one_chose_department", true);
					// Captured per row so the selection returned with request code 9 fills this
					// row's department text.
					tv = addDepartTv;
					startActivityForResult(intent, 9);
				}
			});
			itemFeetype.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFeeTypeList((TextView)v);
					
				}
			});
			delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The delete button's parent is the row itself, so removing it drops the whole
					// row from the list that submitData iterates.
					addNewLay.removeView((View) v.getParent());
					departMap.remove(v.getParent().toString());
				}
			});
			addNewLay.addView(child);
			break;
		// Date.getYear counts from 1900 and getMonth is zero-based, so the picker opens on today;
		// MyDatePickerDialog writes the chosen date.
		case R.id.finance_time:
			// 创建对象
			MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
			// 显示当前时间
			final Date date = new Date(System.currentTimeMillis());
			// 时间选择器
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					getActivity(), myDatePickerDialog, date.getYear() + 1900,
					date.getMonth(), date.getDate());
			datePickerDialog.show();
			break;
		// Inflates a different row layout with a fee-type list (fare, meals, other), a date field
		// and a delete button.
		case R.id.normal_bt_addnew_delet:
			View childItem = getLayoutInflater().inflate(
					R.layout.approvalprocess_finance_nomalfee_item, null);
			TextView feeType = (TextView) childItem
					.findViewById(R.id.finace_propertyfee_extra_feetype);
			TextView feeTime = (TextView) childItem
					.findViewById(R.id.finace_propertyfee_extra_time);
			TextView delete = (TextView) childItem
					.findViewById(R.id.finace_propertyfee_extra_delete);
			feeType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final ListItemDialog listDialog = new ListItemDialog(
							getActivity());
					listDialog.setNoTitle();
					listDialog
							.setItems(
									new String[] {
											getString(R.string.fare),
											getString(R.string.meals),
											getString(R.string.other) },
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											((TextView) v).setText(listDialog
													.getItem(position)
													.toString());
											listDialog.dismiss();
										}
									});
					listDialog.show();
				}
			});
			feeTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// 创建对象
					DatePickerDialog.OnDateSetListener datePickerlinstener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							((TextView) v).setText(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
						}
					};
					// 显示当前时间
					final Date date = new Date(System.currentTimeMillis());
					// 时间选择器
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), datePickerlinstener, date.getYear() + 1900,
							date.getMonth(), date.getDate());
					datePickerDialog.show();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNewLay.removeView((View) v.getParent());
				}
			});

			addNewLay.addView(childItem);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the chosen pay date into finance_time_txt in the same unpadded year-month-day form.
	 */
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mAq.id(R.id.finance_time_txt).text(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	 
	}

	/**
	 * With a process-list bean, sets up an editable form; otherwise, with a status bean, fills a
	 * read-only view and audit actions. With neither, nothing is set up.
	 */
	private void setContent() throws JSONException {
		ApvProcessListBean listbean = getApvProcessListBean();
		final ApvStatueBean bean = getApvStatueBean();

		if (listbean != null) {
			// The adapter shares mSelectPath, so later changes to that list show up in the grid.
			mPhotoGridAdapter = null;
			mPhotoGridAdapter = new FinanceGridImageAdapter(
					this,
					mSelectPath);
			mGridView.setAdapter(mPhotoGridAdapter);
			mGridView.setOnItemClickListener(mOnPhotoClickListener);
			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.VISIBLE);
			// current_audit_process is a JSON object string. Keys come from the bean's separate
			// key list, which fixes their order. Each step becomes key plus value, so key "a" with
			// value "b" gives "ab". A missing key makes getString throw, and the exception leaves
			// setContent.
			JSONObject processlist = new JSONObject(listbean
					.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			for (String key : listbean.getCurrent_audit_process_key()) {
				processStrList.add(key + processlist.getString(key));
			}
			// Level 0 and false draw the approval chain for a new application.
			SetProcess.setProcess(mAq, getActivity(),
					0, processStrList,
					false);
		} else if (bean != null) {
			// In view mode the right button opens pass, denial and back; position + 1 sends action
			// 1, 2 or 3 to audit_do, with flow_id taken from the intent (default 0).
			setRightButtonListener(R.drawable.icon_fanhui_white,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (listDialog == null) {
								listDialog = new ListItemDialog(getActivity());
								listDialog.setNoTitle();
								listDialog
										.setItems(
												new String[] {
														getString(R.string.pass),
														getString(R.string.clocking_denial),getString(R.string.back)  },
												new AdapterView.OnItemClickListener() {
													
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position, long id) {
														ApproveProcessDo
																.audit_do(
																		getActivity(),
																		position + 1,
																		getIntent()
																				.getIntExtra(
																						"flow_id",
																						0),
																		new ApproveProcessDo.CallBack() {
	
																			@Override
																			public void callback() {
																				// A successful audit returns RESULT_OK so the caller
																				// can refresh.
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
			// Without isReplyable the add button and audit button are hidden, leaving the screen
			// display-only.
			if (!getIntent().getBooleanExtra("isReplyable", false)) {
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
				hideRightButton();
			}
			// Blocks touches on the whole form except the attachment list, so files can still be
			// opened.
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			blocker.addCanTouchView(addNewFileLay);
			// pay_time, content, title, count_money and extra_file are required (getString throws
			// if any is missing); total_money falls back to empty text.
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.finance_time_txt).text(obj.getString("pay_time"));
			mAq.id(R.id.finance_remark).text(obj.getString("content"));
			mAq.id(R.id.normal_edt_fee).text(obj.optString("total_money"));
			mAq.id(R.id.finance_title_txt).text(
					obj.getString("title"));
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			mAq.id(R.id.finance_total_edit_tv).text(
					obj.getString("count_money"));
			obj.optJSONArray("daily_expense_date");
			obj.optJSONArray("daily_expense_type");
			JSONArray jarry_fee = obj.optJSONArray("detail_amount");
			JSONArray jarry_description = obj.optJSONArray("detail_desc");
			JSONArray detail_category_id_a = obj.optJSONArray("detail_category_id");
			JSONArray ink_department_id = obj.optJSONArray("detail_link_department_id");
			// extra_file holds a JSON array encoded as a string, so it is parsed a second time.
			JSONArray extra_file_json = new JSONArray(
					obj.getString("extra_file"));
			mAq.id(R.id.iamge_select_view).visibility(View.GONE);
			if(extra_file_json!=null&&extra_file_json.length()>0){
				mAq.id(R.id.image_select_layout).background(
						R.color.finance_bg_gray);
				initImages(addNewFileLay, extra_file_json, mcontext);
			}else{
				mAq.id(R.id.image_select_layout).visibility(View.GONE);
			}
			mAq.id(R.id.other_money_more_one).visibility(View.GONE);
			// Rows are drawn only when both amounts and descriptions exist. The loop length
			// follows the amount array, so the description, category and department arrays are
			// read at the same index i and must be at least as long.
			if (jarry_fee != null && jarry_fee.length() > 0&&jarry_description!= null && jarry_description.length() > 0) {
				mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.VISIBLE);
				for (int i = 0; i < jarry_fee.length(); i++) {
					View child = getLayoutInflater().inflate(
							R.layout.finance_new_layout, null);
					EditText editFee = (EditText) child.findViewById(R.id.other_money);
					EditText editdes = (EditText) child.findViewById(R.id.other_desc);
					TextView tvItemType = (TextView) child.findViewById(R.id.other_item_des);
					TextView tvDepart = (TextView) child.findViewById(R.id.other_item_group);
					child.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.GONE);
					child.findViewById(R.id.report_new_send_add).setVisibility(View.GONE);
					
					editFee.setText(jarry_fee.getString(i));
					editdes.setText(jarry_description.getString(i));
					// Stored category and department ids are turned back into display names by the
					// base helpers.
					tvItemType.setText(idToFeeName(detail_category_id_a.getString(i)));
					tvDepart.setText(idToDepartname(ink_department_id.getString(i)));
					addNewLay.addView(child);
				}
			}else{
				mAq.id(R.id.other_money_string).visibility(View.GONE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.GONE);
			}
			
			

			// Same chain format as the new-application case, here at the bean's current audit
			// level with the read-only flag.
			JSONObject processlist = new JSONObject(bean
					.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			for (String key : bean.getCurrent_audit_process_key()) {
				processStrList.add(key + processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(),
					bean.getAudit_level(), processStrList,
					true);
		}

	}

	@Override
	void submitData() {
		String money_str = mAq.id(R.id.normal_edt_fee).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// A visible editable total means the user typed it; otherwise it is recomputed from the
		// rows, and setTotalFee's "" on an incomplete row ends in the total_money toast below.
		if (mAq.id(R.id.finance_total_edit).getView().getVisibility() == View.VISIBLE)
			total_str = mAq.id(R.id.finance_total_edit).getText().toString();
		else
			total_str = setTotalFee() + "";
		if (money_str.equals(""))
			Toast.makeText(getActivity(),
					getString(R.string.please_fillin_amount), Toast.LENGTH_SHORT).show();
		else if (time_str.equals(""))
			Toast.makeText(getActivity(),
					getString(R.string.please_select_date_payment), Toast.LENGTH_SHORT).show();
		else if (remark_str.length() < 6||remark_str.length()>300)
		{
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
		}
		else if(title_str.equals(""))
			Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
		else{
			if (!total_str.equals("") && !total_str.equals("0")){
				String otherMoneyDesc = "";
				String otherMoneyMount = "";
				String detail_category_id = "";
				String detail_department_id = "";
				// Entries are joined by this separator with none trailing, so the fixed row plus
				// two added rows give "d0|||||d1|||||d2".
				String splitStr = "|||||";
				
				// The fixed row counts only when description, amount and type are all filled;
				// otherwise it is skipped without a message.
				if(!mAq.id(R.id.other_desc_more).getText().toString().equals("")&&!mAq.id(R.id.other_money_more).getText().toString().equals("")&&!mAq.id(R.id.other_item_des_more).getText().toString().equals("")){
					String money_more_other = mAq.id(R.id.other_item_des_more).getText().toString();
					money_more_other = feeNameToId(money_more_other);
					String departMentStr = ""; 
					// The key here is the grandparent of other_item_group_more, the same key
					// onActivityResult uses to store that row's departments.
					departMentStr = getDepartmentId(findViewById(R.id.other_item_group_more).getParent().getParent().toString(), departMentStr, departMap);
					departMentStr = removeComma(departMentStr);
					// A separator follows the fixed row only when added rows come after it.
					if (addNewLay.getChildCount() > 0){
						otherMoneyDesc += mAq.id(R.id.other_desc_more).getText().toString()+splitStr;
						otherMoneyMount += setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString())+splitStr;
						detail_category_id += money_more_other+splitStr; 
						detail_department_id += departMentStr+splitStr;
					}else{
						otherMoneyDesc += mAq.id(R.id.other_desc_more).getText().toString();
						otherMoneyMount += setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString());
						detail_category_id += money_more_other; 
						detail_department_id += departMentStr;
					}
				
				}
				
				for (int i = 0; i < addNewLay.getChildCount(); i++) {
					EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
					EditText editdes = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
					TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
					TextView tvGroup = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
					// Any incomplete added row aborts the whole submission; department stays
					// optional.
					if(editFee.getText().toString().equals("")||editdes.getText().toString().equals("")||tvItemType.getText().toString().equals("")){
						Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_), Toast.LENGTH_SHORT).show();
						return;
					}
					String money_more_other = tvItemType.getText().toString();
					money_more_other = feeNameToId(money_more_other);
					String departMentStr = ""; 
					departMentStr = getDepartmentId(addNewLay.getChildAt(i).toString(), departMentStr,departMap);
					departMentStr = removeComma(departMentStr);
				 // The last row gets no trailing separator.
				 if (i == addNewLay.getChildCount() - 1 ){
						otherMoneyDesc += editdes.getText().toString();
						otherMoneyMount += setFeeDetailPoint(editFee.getText().toString());
						detail_category_id += money_more_other; 
						detail_department_id += departMentStr;
					}else{
						otherMoneyDesc += editdes.getText().toString()+splitStr;
						otherMoneyMount += setFeeDetailPoint(editFee.getText().toString())+splitStr;
						detail_category_id += money_more_other+splitStr; 
						detail_department_id += departMentStr+splitStr;
					}

				}
				
				// flow_id and type_id come from the launching intent and default to 0.
				final Map<String, Object> params = getRequestparams();
				params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
				params.put("type_id", getIntent().getIntExtra("type_id", 0));// 普通费用id
				params.put("total_money", money_str);
				params.put("pay_time", time_str);
				params.put("content", remark_str);
				params.put("title", title_str);
				params.put(count_money, total_str);
				params.put(action_type_id, 1);
				params.put(detail_category_Id, detail_category_id);
				params.put(detail_desc, otherMoneyDesc);
				params.put(detail_amount, otherMoneyMount);
				params.put(detail_link_department_id, detail_department_id);
				// Only non-empty maps become entries, and index counts only added entries, so maps
				// A, empty, B land at positions 0 and 1.
				if(mUploadPhotoPath!=null&&mUploadPhotoPath.size()!=0){
					JSONArray jsonArray = new JSONArray();
					int index = 0;
					for(Map<String, String> path:mUploadPhotoPath){
						if(path!=null&&path.size()!=0){
							JSONObject job = new JSONObject();
							try {
								job.put("file_id", path.get("file_id"));
								job.put("file_name", path.get("file_name"));
								job.put("file_url", path.get("file_url"));
								jsonArray.put(index, job);
								index++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					params.put("extra_file", jsonArray.toString());
				}
				// The dialog is stopped first in the callback, whatever the outcome.
				ProgressBar_util.startProgressDialog(getActivity());
				mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params,
						String.class, new AjaxCallback<String>() {

							@Override
							public void callback(String url, String object_str,
									AjaxStatus status) {
								ProgressBar_util.stopProgressDialog();
								if (status.getCode() == 200) {
									Log.i("=======APPROVALPROCESS_CREAT========", object_str);
									try {
										JSONObject object = null;
										try {
											// If the body does not parse, it is retried without
											// its first character. If that also fails, the outer
											// catch only prints the exception.
											object = new JSONObject(object_str);
										} catch (JSONException e) {
											object = new JSONObject(object_str
													.substring(1));
										}
										// A nonzero code is shown through ShowServiceMessage. Code
										// 0 shows success, posts a change event on the bus, and
										// closes the screen.
										if (object.getInt("code") != 0) {
											ShowServiceMessage
													.Show(getActivity(),
															object.getInt("code")
																	+ "");
										} else {
											Toast.makeText(
													getActivity(),
													getString(R.string.submit_application_successful),
													Toast.LENGTH_SHORT).show();
											BusProvider
													.getInstance()
													.post(produceChangeEvent());
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// Any HTTP status other than 200 gets a generic retry message.
									Toast.makeText(
											getActivity(),
											getString(R.string.network_request_failed_later_try_again),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else
				Toast.makeText(getActivity(), getString(R.string.total_money),
						Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDetialSendBack(JSONObject jsonObject) {

	}

	/**
	 * Adds the fixed row's amount and each added row's amount with BigDecimal after
	 * setFeeDetailPoint formats them, so 0.1 and 0.2 give exactly 0.3. It returns "" with a toast
	 * when any row it counts is incomplete.
	 */
	private String setTotalFee(){
		BigDecimal decimal = new BigDecimal("0");
		String money_str = mAq.id(R.id.normal_edt_fee).getText().toString();
		String[] array = {money_str};
		for(int i=0;i<array.length;i++){
			new BigDecimal(array[i].equals("")?"0":array[i]);
		}
		String otherFeeMore = mAq.id(R.id.other_money_more).getText().toString();
		if(!otherFeeMore.equals("")){
			otherFeeMore = setFeeDetailPoint(otherFeeMore);
			if(mAq.id(R.id.other_desc_more).getText().toString().equals("")||mAq.id(R.id.other_item_des_more).getText().toString().equals("")){
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}
			// new BigDecimal throws NumberFormatException on non-numeric text.
			BigDecimal otherFeeB = new BigDecimal(otherFeeMore);
			decimal = decimal.add(otherFeeB);
		}
		for(int i =0;i<addNewLay.getChildCount();i++){
			EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			EditText editDesc = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			TextView v = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
			String otherMoneyStr = editFee.getText().toString();
			if(otherMoneyStr.equals("")||editDesc.getText().toString().equals("")||tvItemType.getText().toString().equals("")){
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}
			otherMoneyStr = setFeeDetailPoint(otherMoneyStr);
			BigDecimal decimalItem = new BigDecimal(otherMoneyStr);
			decimal = decimal.add(decimalItem);
		}
		// BigDecimal's plain string form, with the scale of its inputs kept (1.50 plus 2 gives
		// "3.50").
		return decimal+"";
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				if (data != null) {
					// selectMembers carries the chosen HashSet<SortModel>; an empty selection or a
					// missing target row leaves everything unchanged.
					HashSet<SortModel> temList = (HashSet<SortModel>) data
							.getExtras().getSerializable("selectMembers");
					if (temList != null) {
						if (temList.size() == 0) {
							return;
						}
						if (tv == null) {
							return;
						}
						// Replaces any earlier selection for the row that owns tv, then renders
						// the chosen names into tv.
						departMap.put(tv.getParent().getParent().toString(),temList);
						RichText_Namelist.PaseNameList1(tv,temList,true,departMap);
						// Cleared so a later result cannot land in this row by accident.
						tv = null;
					}

				}
			} else if(requestCode == selectImage){
				mGridView.setVisibility(View.VISIBLE);
				// numCount = width / desired size, and columnWidth = (width − (numCount−1)·space −
				// 20dp) / numCount; width 1080, size 200, space 10 and 20dp = 60px give 5 columns
				// of 196.
				if(mGridWidth==0){
					int width = getResources().getDisplayMetrics().widthPixels;
					mGridWidth = width;
					int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size_small);
					int numCount = width / desireSize;
					int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
					int columnWidth = (width - (numCount-1)*columnSpace-(int) TypedValue
				                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 20.0,
				                        getResources().getDisplayMetrics())) / numCount;
					mPhotoGridAdapter.setItemSize(columnWidth);
				}
				ArrayList<String> selectPhotos = data.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : selectPhotos) {
					sb.append(p);
					sb.append("\n");
				}
				// Refilled in place because the adapter holds this same list.
				mSelectPath.clear();
				mSelectPath.addAll(selectPhotos);
				mGridView.setVisibility(View.VISIBLE);
				if(mSelectPath!=null&&mSelectPath.size()!=0){
					// Below 9 photos the add cell stays; at exactly 9 it is hidden; with none the
					// empty-state placeholder returns.
					if(mSelectPath.size()<9){
						mPhotoGridAdapter.setShowAddButton(true);
						mAq.id(R.id.iamge_select_view).visibility(View.GONE);
					}else if (mSelectPath.size()==9){
						mPhotoGridAdapter.setShowAddButton(false);
						mAq.id(R.id.iamge_select_view).visibility(View.GONE);
					}
				}else{
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * With any detail filled, the total becomes computed read-only text; with none, the editable
	 * field returns for a manual total.
	 */
	private void totalFeeTunch(){
		mAq.id(R.id.other_money_more).getView().clearFocus();
		if(addNewLay.getChildCount()>0||!mAq.id(R.id.other_money_more).getText().toString().equals("")){
			// An incomplete row yields "", which leaves the shown total empty.
			String str = setTotalFee()+"";
			mAq.id(R.id.finance_total_edit).getView().setEnabled(false);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.VISIBLE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit_tv).text(str);
		}else{
			mAq.id(R.id.finance_total_edit).getView().setEnabled(true);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.VISIBLE);
		}
	}
	
}

/*
 * Drives one entertainment-expense form that runs as an advance request or as a reimbursement,
 * picked by the ENTERTAINPTYPE intent extra, or shows a submitted form read-only for approval.
 * onCreate wires the views, initWidget sets up the mode and the listeners, and setContent fills
 * data from whichever process bean the base class supplies. Detail rows, department and attendee
 * picks from ActMemberSelect, and photo picks all come back through onActivityResult and are kept
 * in departMap, tv, mSelectPath and mUploadPhotoPath. The confirm button runs submitData, which
 * checks the fields, joins the rows with a separator and posts them to
 * HttpAddress.APPROVALPROCESS_CREAT.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招待费
 */
public class Finance_EntertainAct extends FinanceBaseAct
{

	/**
	 * Read-only process-name field, disabled in initWidget; it only shows the mode's label.
	 */
	private EditText editTitle;
	/**
	 * Editable title; submitData sends its text as "title", and setContent overwrites it from the
	 * stored content.
	 */
	private EditText editTitleText;
	/**
	 * Audit action dialog, built lazily on the first confirm tap in approval view and then reused.
	 */
	private ListItemDialog listDialog;

	/**
	 * 进入预支 付款单
	 */
	public static final int ENTERTAIN_PREVIEW = 0;

	/**
	 * 进入 报销界面
	 */
	public static final int ENTERTAIN = ENTERTAIN_PREVIEW + 1;

	/**
	 * 招待费类型
	 */
	public static final String ENTERTAINPTYPE = "Entertaintype";
	/**
	 * AQuery wrapper used for nearly every view lookup, text change and the submit request.
	 */
	private AQuery mAq;
	/**
	 * Holds the extra detail rows inflated from finance_new_layout; submitData and setTotalFee
	 * walk its children in order.
	 */
	LinearLayout addNewLay;
	LinearLayout addNewFileLay;
	Context mcontext;

	/**
	 * Key names shared by both directions: setContent reads them from the stored JSON content and
	 * submitData uses them as request parameters, so a rename changes both.
	 */
	private final String name = "name";
	private final String address = "address";
	private final String member_info = "member_info";
	private final String member_name = "member_name";
	private final String advance_money = "advance_money";
	private final String plan_time = "plan_time";
	private final String time = "time";
	private final String catering_money = "catering_money";	//餐饮费
	private final String traffic_money = "traffic_money";
	private final String content = "content";
	private final String other_money = "other_money"; 		//其它费用
	private final String title = "title";
	private final String other_money_desc = "other_money_desc";
	private final String other_money_amount = "other_money_amount";
	private final String count_money = "count_money";
	private final String action_type_id = "action_type_id"; //类型（1：报销申请，2：预支）
	private final String detail_category_Id = "detail_category_id";
	private final String detail_amount = "detail_amount";
	private final String detail_desc = "detail_desc";
	private final String detail_link_department_id = "detail_link_department_id";
	/**
	 * TextView that should receive the next department pick; set just before
	 * startActivityForResult with code 9 and cleared once the result is applied.
	 */
	TextView tv = null;
	/**
	 * Department selections keyed by the toString() of a row's container view, with the chosen
	 * SortModel set as value; getDepartmentId reads it when building the request.
	 */
	HashMap<String, Object> departMap = new HashMap<String, Object>();
	/**
	 * Total sent as count_money; kept in a field because submitData fills it before validating.
	 */
	String total_str = "";



	/**
	 * Local paths of picked photos, handed to the grid adapter and to uploadPhoto;
	 * onActivityResult updates it in place with clear and addAll rather than replacing it.
	 */
	private ArrayList<String> mSelectPath = Lists.newArrayList();
	/**
	 * Uploaded file descriptors with file_id, file_name and file_url, which submitData turns into
	 * the extra_file JSON array.
	 */
	private ArrayList<Map<String, String>> mUploadPhotoPath = Lists.newArrayList();
	private GridView mGridView;
	/**
	 * Stays 0 until the first photo result sizes the grid columns, so that sizing runs only once.
	 */
	private int mGridWidth;

	// 点击添加按钮所在的格子时打开图片选择
	AdapterView.OnItemClickListener mOnPhotoClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A null item marks the add-photo cell; taps on real photos do nothing here.
			if (mPhotoGridAdapter.getItem(position) == null)
			{
				startSelectImage(mSelectPath, mcontext);
				// The keyboard is closed so it does not cover the picker that opens.
				InputMethodUtils.closeInputMethod(getActivity());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's onCreate find this layout's views.
		setContentView(R.layout.approvalprocess_finance_entertainfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());

		// Kept for the listeners, which need a Context from inside anonymous classes.
		mcontext = Finance_EntertainAct.this;
		imgSelectView = null;
		imgSelectView = findViewById(R.id.iamge_select_view);
		addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
		addNewFileLay = (LinearLayout) mAq.id(R.id.add_item_file_line_layout).getView();
		// The add-row button starts visible; setContent hides it again for read-only views.
		mAq.id(R.id.normal_bt_addnew).visibility(View.VISIBLE);

		initWidget();

		try
		{
			// A JSONException from setContent stops filling at the first missing key; everything
			// filled before that stays, and the screen stays open.
			setContent();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	private void initWidget()
	{
		editTitle = (EditText) findViewById(R.id.title_edi_text);
		editTitle.setEnabled(false);
		editTitleText = (EditText) findViewById(R.id.finance_title_txt);
		// A missing extra defaults to 0, which equals ENTERTAIN_PREVIEW, so the advance layout is
		// the default. Advance mode hides the meal, traffic and other-fee rows through their
		// grandparent containers, restyles the attendee row as the last item and shows the
		// advance-amount row.
		if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW)
		{
			editTitle.setText(getString(R.string.entertainment_expenses_advance));
			editTitleText.setText(getString(R.string.entertainment_expenses_advance));
			((View) mAq.id(R.id.entertainfee_eatfee).getView().getParent().getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_tranfficfee).getView().getParent().getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_otherfee).getView().getParent().getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_peoples).getView().getParent().getParent())
					.setBackgroundResource(R.drawable.main_set_item_foot_xml);
			((View) mAq.id(R.id.entertainfee_yuzhi).getView().getParent().getParent()).setVisibility(View.VISIBLE);
			// In advance mode the date field is relabelled as the advance date, and its value is
			// sent as plan_time instead of time.
			mAq.id(R.id.finance_time_txt_title).text(getString(R.string.advance_date_));

		}
		else
		{
			editTitle.setText(getString(R.string.entertainment_expense_reimbursement));
			editTitleText.setText(getString(R.string.entertainment_expense_reimbursement));
		}

		setRightButtonListener(R.drawable.button_ensure_xml, new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With photos picked, uploadPhoto starts at index 0 with the paths and
				// mUploadPhotoPath, the list submitData later reads; with none picked, the form is
				// submitted directly.
				if(mSelectPath != null && mSelectPath.size() != 0){
					uploadPhoto(0, mSelectPath, mUploadPhotoPath);
				}else{
					submitData();
				}

			}
		});


		mGridView = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.image_select_layout).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodUtils.closeInputMethod(Finance_EntertainAct.this);
				startSelectImage(mSelectPath, mcontext);
			}

		});
		// The fixed first detail row's fee-type picker; the inflated rows wire their own in
		// onclick.
		findViewById(R.id.other_item_des_more).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showFeeTypeList((TextView) v);
			}
		});


		findViewById(R.id.report_new_send_add_more).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Request code 9 means department selection; onActivityResult writes the result
				// into whatever tv points at.
				Intent i = new Intent(getActivity(), ActMemberSelect.class);
				i.putExtra("isMultiChoice", true);
				i.putExtra("one_chose_department", true);
				// Aims the result at the fixed row's department label.
				tv = (TextView) findViewById(R.id.other_item_group_more);
				startActivityForResult(i, 9);
			}
		});

		findViewById(R.id.total_money_relativeLayout).setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts on ACTION_DOWN only, so the total is recomputed once per touch; returning
				// false lets normal touch handling go on, so the field can still take focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					totalFeeTunch();
				return false;
			}
		});
		// Same recompute hook on the total field itself, for when it receives the touch directly.
		findViewById(R.id.finance_total_edit).setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					totalFeeTunch();
				return false;
			}
		});

	}

	/**
	 * Dispatches taps by view id: add a detail row, pick attendees, or pick a date.
	 */
	public void onclick(View v)
	{

		switch (v.getId())
		{
		case R.id.normal_bt_addnew:
			// Each new row is inflated without a parent and gets its own listeners, so its
			// department and fee-type picks apply only to that row.
			View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
			final TextView delet = (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
			final ImageView addDepartImg = (ImageView) child.findViewById(R.id.report_new_send_add);

			final TextView itemFeetype = (TextView) child.findViewById(R.id.other_item_des);
			final TextView addDepartTv = (TextView) child.findViewById(R.id.other_item_group);
			addDepartImg.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), ActMemberSelect.class);
					i.putExtra("isMultiChoice", true);
					i.putExtra("one_chose_department", true);
					// Points tv at this row's label so the code-9 result fills the right row.
					tv = addDepartTv;
					startActivityForResult(i, 9);
				}
			});
			itemFeetype.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showFeeTypeList((TextView) v);
				}
			});
			delet.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Removes the delete button's parent from addNewLay and drops the departMap
					// entry keyed by that parent's toString().
					addNewLay.removeView((View) v.getParent());
					departMap.remove(v.getParent().toString());

				}
			});
			addNewLay.addView(child);
			break;

		// Request code 0 is for attendees; onActivityResult sends every code other than 9 and
		// selectImage to the attendee merge.
		case R.id.entertainfee_addpeople:
			Intent intent = new Intent(this, ActMemberSelect.class);
			intent.putExtra("isMultiChoice", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.finance_time:
			MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
			// Date.getYear counts from 1900 and months are zero-based, matching what
			// DatePickerDialog expects, so the dialog opens on today.
			Date date = new Date(System.currentTimeMillis());
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), myDatePickerDialog, date.getYear() + 1900,
					date.getMonth(), date.getDate());
			datePickerDialog.show();
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private void setContent() throws JSONException
	{
		// Only one branch runs: the list bean is checked first and wins if both are present, and
		// with neither the form stays blank for new input.
		ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		if (listbean != null)
		{
			mPhotoGridAdapter = null;
			// A fresh adapter over mSelectPath, with the photo-tap listener attached so the add
			// cell opens the picker.
			mPhotoGridAdapter = new FinanceGridImageAdapter(this, mSelectPath);
			mGridView.setAdapter(mPhotoGridAdapter);
			mGridView.setOnItemClickListener(mOnPhotoClickListener);

			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.VISIBLE);

			// The audit chain is a JSON object; each key in current_audit_process_key is joined
			// directly to its value with no separator. For example key "k" and value "v" give
			// "kv".
			JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
			// 解析成列表
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = listbean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + "" + processlist.getString(key));
			}
			// Level 0 and false here, against the bean's audit level and true in the approval
			// branch below.
			SetProcess.setProcess(mAq, getActivity(), 0, processStrList, false);
		}
		else if (bean != null)
		{

			// In approval view the confirm button opens the audit dialog instead of submitting.
			setRightButtonListener(R.drawable.button_ensure_xml, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (null == listDialog)
					{
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[] { getString(R.string.pass), getString(R.string.clocking_denial), getString(R.string.back) },
								new OnItemClickListener()
								{
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id)
									{
										// List positions 0, 1 and 2 (pass, deny, back) are sent as
										// 1, 2 and 3; the screen closes with RESULT_OK only after
										// the callback runs.
										ApproveProcessDo.audit_do(getActivity(), position + 1,
												getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack()
												{
													@Override
													public void callback()
													{
														setResult(Activity.RESULT_OK);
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

			// Without isReplyable the viewer cannot audit or add rows, so both buttons are hidden.
			if (!getIntent().getBooleanExtra("isReplyable", false))
			{
				hideRightButton();
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			}

			// Blocks touches on the whole form except the attachment list, so files stay openable
			// while the fields stay read-only.
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			blocker.addCanTouchView(addNewFileLay);

			// getString throws if a key is absent, ending setContent at that point and leaving the
			// later fields unfilled.
			JSONObject obj = new JSONObject(bean.getContent());

			mAq.id(R.id.entertainfee_projaddress).text(obj.getString(address));
			mAq.id(R.id.entertainfee_projname).text(obj.getString(name));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));

			// The attendee and date keys differ by mode: member_info and plan_time for advances,
			// member_name and time for reimbursements, mirroring what submitData sends.
			if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW)
			{
				mAq.id(R.id.entertainfee_yuzhi).text(obj.getString(advance_money));
				mAq.id(R.id.finance_time_txt).text(obj.getString(plan_time));
				mAq.id(R.id.entertainfee_peoples).text(obj.getString(member_info));
			}
			else
			{
				mAq.id(R.id.entertainfee_peoples).text(obj.getString(member_name));
				mAq.id(R.id.finance_time_txt).text(obj.getString(time));
			}

			mAq.id(R.id.finance_total_edit_tv).text(obj.getString(count_money));

			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			mAq.id(R.id.entertainfee_addpeople).visibility(View.GONE);
			// optJSONArray gives null when a key is missing or not an array, which the check below
			// handles for amounts and descriptions.
			JSONArray jarry_fee = obj.optJSONArray(detail_amount);
			JSONArray jarry_description = obj.optJSONArray(detail_desc);
			JSONArray detail_category_id_a = obj.optJSONArray(detail_category_Id);
			JSONArray ink_department_id = obj.optJSONArray(detail_link_department_id);
			// extra_file is stored as a string that holds JSON array text, the same form
			// submitData produces with jsonArray.toString().
			JSONArray extra_file_json = new JSONArray(obj.getString("extra_file"));

			mAq.id(R.id.iamge_select_view).visibility(View.GONE);
			if (extra_file_json != null && extra_file_json.length() > 0)
			{
				mAq.id(R.id.image_select_layout).background(R.color.finance_bg_gray);
				initImages(addNewFileLay, extra_file_json, mcontext);
			}
			else
			{
				mAq.id(R.id.image_select_layout).visibility(View.GONE);
			}
			mAq.id(R.id.other_money_more_one).visibility(View.GONE);
			// Rows are rebuilt only when both amounts and descriptions are present; otherwise the
			// other-fee header and total row are hidden.
			if (jarry_fee != null && jarry_fee.length() > 0 && jarry_description != null && jarry_description.length() > 0)
			{
				mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.VISIBLE);
				// Index i is read from all four arrays, so they are expected to be parallel and at
				// least as long as the amounts array.
				for (int i = 0; i < jarry_fee.length(); i++)
				{
					View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
					final EditText editFee = (EditText) child.findViewById(R.id.other_money);
					final EditText editdes = (EditText) child.findViewById(R.id.other_desc);
					final TextView tvItemType = (TextView) child.findViewById(R.id.other_item_des);
					TextView tvDepart = (TextView) child.findViewById(R.id.other_item_group);
					// Delete and department-add controls are hidden so the rebuilt rows cannot be
					// changed.
					child.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.GONE);
					child.findViewById(R.id.report_new_send_add).setVisibility(View.GONE);

					editFee.setText(jarry_fee.getString(i));
					editdes.setText(jarry_description.getString(i));
					// Stored ids are turned back into fee-type and department names for display.
					tvItemType.setText(idToFeeName(detail_category_id_a.getString(i)));
					tvDepart.setText(idToDepartname(ink_department_id.getString(i)));

					addNewLay.addView(child);
				}
			}
			else
			{
				mAq.id(R.id.other_money_string).visibility(View.GONE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.GONE);

			}

			JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());
			// 解析成列表
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = bean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + "" + processlist.getString(key));
			}
			// Unlike the list-bean branch, this passes the bean's audit level and true.
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(), processStrList, true);
		}

	}

	public class MyDatePickerDialog implements OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The zero-based month is shifted by one and nothing is zero-padded, so month index 2
			// with day 5 gives "-3-5" after the year.
			mAq.id(R.id.finance_time_txt).text(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}

	@Override
	void submitData()
	{
		String name_str = mAq.id(R.id.entertainfee_projname).getText().toString();// 项目名称
		String address_str = mAq.id(R.id.entertainfee_projaddress).getText().toString();// 驻地
		String remark_str = mAq.id(R.id.finance_remark).getText().toString(); // 备注
		String members_str = mAq.id(R.id.entertainfee_peoples).getText().toString();// 参加人
		String otherFee = mAq.id(R.id.entertainfee_otherfee).getText().toString();// 其他费用

		String yuHi_str = mAq.id(R.id.entertainfee_yuzhi).getText().toString();// 预支金额
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// When the total field is visible the typed total is used; otherwise it is recomputed from
		// the detail rows. A recompute that meets an incomplete row returns "", which the total
		// check then rejects.
		if (mAq.id(R.id.finance_total_edit).getView().getVisibility() == View.VISIBLE)
		{
			total_str = mAq.id(R.id.finance_total_edit).getText().toString();
		}
		else
		{
			total_str = "" + setTotalFee();

		}

		if (address_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillout_hosting_site), Toast.LENGTH_SHORT).show();
			return;
		}
		if (members_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_choose_attend), Toast.LENGTH_SHORT).show();
			return;
		}
		if (time_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_date), Toast.LENGTH_SHORT).show();
			return;
		}
		if (remark_str.length() < 6 || remark_str.length() > 300)
		{
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
			return;
		}

		if (title_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the exact strings "" and "0" are rejected here.
		if (total_str.equals("") || total_str.equals("0"))
		{
			Toast.makeText(getActivity(), getString(R.string.total_money), Toast.LENGTH_SHORT).show();
			return;
		}

		String otherMoneyDesc = "";
		String otherMoneyMount = "";
		String detail_category_id = "";
		String detail_department_id = "";

		// Every detail string joins one entry per row with this separator, and the four strings
		// keep the same row order.
		String splitStr = "|||||";

		// The fixed first row counts only when its description, amount and fee type are all
		// filled; otherwise it is left out with no message.
		if (!mAq.id(R.id.other_desc_more).getText().toString().equals("") && !mAq.id(R.id.other_money_more).getText().toString().equals("")
				&& !mAq.id(R.id.other_item_des_more).getText().toString().equals(""))
		{

			String money_more_other = mAq.id(R.id.other_item_des_more).getText().toString();
			money_more_other = feeNameToId(money_more_other);
			String departMentStr = "";
			// Its departMap key is the toString() of the department label's grandparent.
			departMentStr = getDepartmentId(findViewById(R.id.other_item_group_more).getParent().getParent().toString(), departMentStr, departMap);
			departMentStr = removeComma(departMentStr);
			// A separator follows the fixed row only when added rows come after it. With the fixed
			// row and two added rows, amounts look like "10|||||20|||||30".
			if (addNewLay.getChildCount() > 0)
			{
				otherMoneyDesc += mAq.id(R.id.other_desc_more).getText().toString() + splitStr;
				otherMoneyMount += setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString()) + splitStr;
				detail_category_id += money_more_other + splitStr;
				detail_department_id += departMentStr + splitStr;
			}
			else
			{
				otherMoneyDesc += mAq.id(R.id.other_desc_more).getText().toString();
				otherMoneyMount += setFeeDetailPoint(mAq.id(R.id.other_money_more).getText().toString());
				detail_category_id += money_more_other;
				detail_department_id += departMentStr;
			}

		}

		// Added rows must be complete; one empty amount, description or fee type stops the whole
		// submission. The last row gets no trailing separator.
		for (int i = 0; i < addNewLay.getChildCount(); i++)
		{

			EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			EditText editdes = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			TextView view1 = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);

			if (editFee.getText().toString().equals("") || editdes.getText().toString().equals("") || tvItemType.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_), Toast.LENGTH_SHORT).show();
				return;
			}

			String money_more_other = tvItemType.getText().toString();
			money_more_other = feeNameToId(money_more_other);
			String departMentStr = "";
			departMentStr = getDepartmentId(addNewLay.getChildAt(i).toString(), departMentStr, departMap);

			departMentStr = removeComma(departMentStr);
			if (i == addNewLay.getChildCount() - 1)
			{
				otherMoneyDesc += editdes.getText().toString();
				otherMoneyMount += setFeeDetailPoint(editFee.getText().toString());
				detail_category_id += (money_more_other);
				detail_department_id += departMentStr;
			}
			else
			{
				otherMoneyDesc += editdes.getText().toString() + splitStr;
				otherMoneyMount += setFeeDetailPoint(editFee.getText().toString()) + splitStr;
				detail_category_id += (money_more_other) + splitStr;
				detail_department_id += departMentStr + splitStr;
			}

		}
		Map<String, Object> params = getRequestparams();
		params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		params.put("address", address_str);
		params.put("name", name_str);
		params.put("content", remark_str);
		params.put("title", title_str);
		// The advance amount is checked only here, after the detail strings are built;
		// action_type_id is 2 for advances and 1 for reimbursements.
		if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW)
		{
			// 如果为预支款
			if (yuHi_str.equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.please_fillin_amount_advance), Toast.LENGTH_SHORT).show();
				return;
			}
			params.put(advance_money, yuHi_str);
			params.put(plan_time, time_str);
			params.put(member_info, members_str);
			params.put(action_type_id, 2);
		}
		else
		{
			params.put(member_name, members_str);
			// Reimbursement sends zero meal and traffic fees and puts the whole total under
			// other_money.
			params.put(traffic_money, "0");
			params.put(catering_money, "0");
			params.put(other_money, total_str);
			params.put(time, time_str);
			params.put(action_type_id, 1);
		}

		params.put(count_money, total_str); // 总金额,全部用这个字段表示
		params.put(detail_category_Id, detail_category_id);
		params.put(detail_desc, otherMoneyDesc);
		params.put(detail_amount, otherMoneyMount);
		params.put(detail_link_department_id, detail_department_id);

		// Null or empty descriptors are skipped and index counts only the ones added, so the JSON
		// array has no gaps.
		if(mUploadPhotoPath != null && mUploadPhotoPath.size()!=0){
			JSONArray jsonArray = new JSONArray();
			int index = 0;
			for (Map<String, String> path : mUploadPhotoPath)
			{
				if(path != null && path.size()!=0){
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


		// The progress dialog is stopped first in the callback, so it closes on both failure and
		// success paths.
		ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object_str, AjaxStatus status)
			{
				ProgressBar_util.stopProgressDialog();
				// Any non-200 status shows a network-failure toast and leaves the form open for
				// another try.
				if (status.getCode() != 200)
				{
					Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("=======APPROVALPROCESS_CREAT========", object_str);

				try
				{
					JSONObject object;
					try
					{
						object = new JSONObject(object_str);
					}
					catch (JSONException e)
					{
						// 去掉首字符后重新解析
						object = new JSONObject(object_str.substring(1));
					}

					// A non-zero code is handed to ShowServiceMessage as a string, and the form
					// stays open.
					if (object.getInt("code") != 0)
					{
						ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
						return;
					}

					Toast.makeText(getActivity(), getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
					// On success an event is posted on the bus before finishing, for screens
					// subscribed to BusProvider.
					BusProvider.getInstance().post(produceChangeEvent());
					finish();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

		});

	}

	@Override
	public void onDetialSendBack(JSONObject object)
	{
	}

	/**
	 * Adds the fixed row's amount and each added row's amount as BigDecimal after
	 * setFeeDetailPoint, and returns the sum as text or "" after a toast when a row with an amount
	 * lacks a description or fee type. For amounts "12.5", "30" and "7.25" the result is "49.75"
	 * if setFeeDetailPoint leaves them unchanged.
	 */
	private String setTotalFee()
	{
		BigDecimal decimal = new BigDecimal("0");

		List<String> array = new ArrayList<String>();
		if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN)
		{
			String tranFee = mAq.id(R.id.entertainfee_tranfficfee).getText().toString();
			String eatFee = mAq.id(R.id.entertainfee_eatfee).getText().toString();
		}
		else
		{
			String yuzhi = mAq.id(R.id.entertainfee_yuzhi).getText().toString();
		}
		String otherFeeMore = mAq.id(R.id.other_money_more).getText().toString();
		// An empty fixed amount skips the fixed row entirely, even if its other fields are filled.
		if (!otherFeeMore.equals(""))
		{
			otherFeeMore = setFeeDetailPoint(otherFeeMore);
			if (mAq.id(R.id.other_desc_more).getText().toString().equals("") || mAq.id(R.id.other_item_des_more).getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}
			// Text that is not a number makes the BigDecimal constructor throw
			// NumberFormatException.
			BigDecimal otherFeeB = new BigDecimal(otherFeeMore);
			decimal = decimal.add(otherFeeB);
		}

		for (int i = 0; i < array.size(); i++)
		{
			BigDecimal arrayItem = new BigDecimal(array.get(i).toString().equals("") ? "0" : array.get(i).toString());
			decimal = decimal.add(arrayItem);
		}

		// Unlike the fixed row, an added row with an empty amount counts as incomplete.
		for (int i = 0; i < addNewLay.getChildCount(); i++)
		{

			EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			EditText editDesc = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			TextView view = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
			String otherMoneyStr = editFee.getText().toString();

			if (otherMoneyStr.equals("") || editDesc.getText().toString().equals("") || tvItemType.getText().toString().equals(""))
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
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 9)
			{
				if (data != null)
				{
					@SuppressWarnings("unchecked")
					HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					// The result is ignored when nothing was picked or when no row was aimed at;
					// the map entry is keyed like the ones submitData looks up.
					if (memberData != null && memberData.size() != 0 && tv != null)
					{
						departMap.put(tv.getParent().getParent().toString(), memberData);

						RichText_Namelist.PaseNameList1(tv, memberData, true, departMap);
						tv = null;
					}
				}
			}
			else if(requestCode == selectImage){
				mGridView.setVisibility(View.VISIBLE);
				if(mGridWidth == 0){
					// Sizes columns from the screen width. For example, width 1080, image size
					// 160, spacing 10 and 20dp as 60px give 6 columns and (1080 - 50 - 60) / 6 =
					// 161 per column.
					int width = getResources().getDisplayMetrics().widthPixels;
					mGridWidth = width;
					int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size_small);
					int numCount = width / desireSize;
					int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
					int columnWidth = (width - (numCount - 1) * columnSpace - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())) / numCount;
					mPhotoGridAdapter.setItemSize(columnWidth);
				}
				ArrayList<String> selectPhotos = data.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : selectPhotos)
				{
					sb.append(p);
					sb.append("\n");
				}
				mSelectPath.clear();
				mSelectPath.addAll(selectPhotos);
				mGridView.setVisibility(View.VISIBLE);
				// With fewer than 9 photos the grid shows an add cell and hides the separate
				// picker; at 9 the add cell is hidden too.
				if(mSelectPath == null || mSelectPath.size() == 0){
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.VISIBLE);
				}else if(mSelectPath.size()< 9){
					mPhotoGridAdapter.setShowAddButton(true);
					mAq.id(R.id.iamge_select_view).visibility(View.GONE);
				}else if(mSelectPath.size() == 9){
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.GONE);
				}
			}else
			{
				if (data != null)
				{
					@SuppressWarnings("unchecked")
					HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					if (memberData != null && memberData.size() != 0)
					{
						String addedName = mAq.id(R.id.entertainfee_peoples).getText().toString();
						// Each pick uses the member name, then the department name, then the group
						// name, in that order. For example "A,B" merged with B and C becomes
						// "A,B,C".
						for (SortModel bean : memberData)
						{
							String nameStr = bean.getMember_name();
							if (nameStr == null)
							{
								nameStr = bean.getDepartment_name();
							}
							if (nameStr == null)
							{
								nameStr = bean.getGroup_name();
							}
							// Names are skipped when already present as a name in the current
							// text. The leading comma that results when the field started empty is
							// stripped below.
							if (!Arrays.asList(addedName.split(",")).contains(nameStr))
							{
								addedName += "," + nameStr;
							}
						}
						if (addedName.startsWith(","))
						{
							addedName = addedName.substring(1);
						}
						mAq.id(R.id.entertainfee_peoples).text(addedName);

					}
				}
			}
		}
	}


	/**
	 * Recomputes the total and chooses how it is shown: with any added row or fixed amount
	 * present, the total is read-only text; otherwise the editable field returns for manual entry.
	 */
	private void totalFeeTunch()
	{

		String str = "" + setTotalFee();
		// This visibility switch is what submitData checks to decide between the typed and the
		// computed total.
		if (addNewLay.getChildCount() > 0 || !mAq.id(R.id.other_money_more).getText().toString().equals(""))
		{
			mAq.id(R.id.finance_total_edit).getView().setEnabled(false); // 禁止编辑
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.VISIBLE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit_tv).text(str);
		}
		else
		{
			mAq.id(R.id.finance_total_edit).getView().setEnabled(true); // 可编辑
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.VISIBLE);
		}

	}

}

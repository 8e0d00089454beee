/*
 * Runs a project advance request screen in one of two modes. With an ApvProcessListBean it is an
 * editable form: advance type, amount, return time, remark, title, fee lines with departments, and
 * photos, all sent by submitData. With an ApvStatueBean it fills the same fields from saved JSON,
 * blocks touches and turns the title button into a pass/deny/back audit menu. Added fee rows live
 * in addNewLay. Departments picked for a row are stored in departMap under the row view's
 * toString. The field tv marks which row's label should receive the next member-select result.
 */
package cn.com.pelrovio.projectk.approvalprocess;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_ProjAdvanceAct extends FinanceBaseAct
{
	/**
	 * These key strings name the request parameters in submitData and are also the fields read
	 * back from saved content in setContent, so one rename changes both sides.
	 */
	private final String advance_type = "advance_type";
	private final String advance_money = "advance_money";
	private final String back_time = "back_time";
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

	/**
	 * One-based index into advanceArrayStr. The type dialog sets it to position + 1, submitData
	 * sends it as advance_type, and setContent maps it back with value - 1.
	 */
	private int advanceTypeNum = 1;
	LinearLayout addNewLay;
	LinearLayout addNewFileLay;
	ListItemDialog listDialog;
	/**
	 * onCreate replaces this with four localized labels; their order defines the numbers stored in
	 * advanceTypeNum.
	 */
	String[] advanceArrayStr = new String[4];
	private AQuery mAq;
	Context mcontext;
	private HashSet<SortModel> mDepartmentList = new HashSet<SortModel>();
	private DateTimePicker mDateTimePicker;
	private ImageView titleRight;
	private EditText edit;
	private GridView mGridView;
	private int mGridWidth;
	/**
	 * Department label waiting for the request-code-9 result. It is set just before
	 * startActivityForResult and reset to null once the result is applied, so a result with no
	 * pending label is ignored.
	 */
	TextView tv = null;
	/**
	 * Maps the toString of a fee row view, the label's grandparent, to the SortModel set chosen
	 * for it; submitData reads it through getDepartmentId.
	 */
	HashMap<String, Object> departMap = new HashMap<String, Object>();
	String total_str = "";
	/**
	 * Local paths of the chosen photos. It is the same list object given to the grid adapter in
	 * setContent, and onActivityResult refills it in place.
	 */
	private ArrayList<String> mSelectPath = Lists.newArrayList();
	/**
	 * Each map's file_id, file_name and file_url entries become one element of the extra_file JSON
	 * array in submitData.
	 */
	private ArrayList<Map<String, String>> mUploadPhotoPath = Lists.newArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.approvalprocess_finance_projadvance);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		mcontext = this;
		imgSelectView = null;
		imgSelectView = findViewById(R.id.iamge_select_view);
		addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
		addNewFileLay = (LinearLayout) mAq.id(R.id.add_item_file_line_layout).getView();
		// Only new requests may add fee rows; setContent hides this button again in view mode.
		mAq.id(R.id.normal_bt_addnew).visibility(View.VISIBLE);// 可添加说明
		edit = (EditText) findViewById(R.id.title_edi_text);// 标题
		edit.setText(getString(R.string.project_advance));
		edit.setEnabled(false);
		((EditText) findViewById(R.id.finance_title_txt)).setText(getString(R.string.project_advance));
		mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
		mAq.id(R.id.other_money_more_one).visibility(View.VISIBLE);

		advanceArrayStr = new String[]
		{
				getString(R.string.project_implementation), getString(R.string.operation_costs), getString(R.string.a_shot_in_the_locker), getString(R.string.asset_purchase)
		};

		titleRight = (ImageView) findViewById(R.id.title_right);
		titleRight.setImageResource(R.drawable.button_ensure_xml); // 按钮背景
		titleRight.setVisibility(View.VISIBLE);
		// If photos are selected, the upload starts at index 0 with the path and result lists;
		// otherwise the form is submitted at once. In view mode setContent replaces this listener.
		titleRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSelectPath == null || mSelectPath.size() == 0)
				{
					submitData();
				}
				else
				{
					uploadPhoto(0, mSelectPath, mUploadPhotoPath);
				}
			}
		});

		mGridView = (GridView) findViewById(R.id.gridview);
		// 点击选择图片
		findViewById(R.id.image_select_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodUtils.closeInputMethod(Finance_ProjAdvanceAct.this);
				startSelectImage(mSelectPath, mcontext);
			}
		});

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.other_item_des_more).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showFeeTypeList((TextView) v);
			}
		});

		// Picks departments for the fixed first fee row. tv is pointed at that row's label, and
		// request code 9 is the one onActivityResult handles for departments.
		findViewById(R.id.report_new_send_add_more).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), ActMemberSelect.class);
				i.putExtra("isMultiChoice", true);
				i.putExtra("one_chose_department", true);
				tv = (TextView) findViewById(R.id.other_item_group_more);
				startActivityForResult(i, 9);
			}
		});
		// 总计
		findViewById(R.id.total_money_relativeLayout).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Reacts only to ACTION_DOWN and returns false, so the touch still goes on to the
				// view's normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{

					totalFeeTunch();

				}
				return false;
			}
		});
		// 总计
		findViewById(R.id.finance_total_edit).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{

					totalFeeTunch();

				}
				return false;
			}
		});

		try
		{
			setContent();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches clicks by view id: add a fee row, open the return-time picker, or choose the
	 * advance type.
	 */
	public void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.normal_bt_addnew:
			// Each inflated row carries its own department, fee-type and delete handlers. It
			// counts toward addNewLay.getChildCount, which both submitData and setTotalFee
			// iterate.
			View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
			TextView delet = (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
			ImageView addDepartImg = (ImageView) child.findViewById(R.id.report_new_send_add);
			TextView itemFeetype = (TextView) child.findViewById(R.id.other_item_des);
			final TextView addDepartTv = (TextView) child.findViewById(R.id.other_item_group);

			addDepartImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), ActMemberSelect.class);
					i.putExtra("isMultiChoice", true);
					i.putExtra("one_chose_department", true);
					// Redirects the pending result to this row's label rather than the first
					// row's.
					tv = addDepartTv;
					startActivityForResult(i, 9);

				}
			});

			itemFeetype.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showFeeTypeList((TextView) v);
				}
			});

			delet.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// The delete button's parent is the row itself, so removing it takes the row
					// out of the total and out of the submitted lines.
					addNewLay.removeView((View) v.getParent());
					departMap.remove(v.getParent().toString());
				}
			});
			addNewLay.addView(child);
			break;
		case R.id.finance_time:
			showTimeDialog();
			break;
		case R.id.projadvacne_categray:
			// Built only when null and then reused. The same listDialog field also holds the audit
			// dialog that setContent builds in view mode.
			if (listDialog == null)
			{
				listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
				listDialog.setItems(advanceArrayStr, new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// List positions start at 0, so picking the third label (position 2)
						// stores type 3.
						advanceTypeNum = position + 1;
						mAq.id(R.id.projadvacne_categray_txt).text(listDialog.getItem(position).toString());
						listDialog.dismiss();

					}
				});
			}
			listDialog.show();
			break;
		}
	}

	private void showTimeDialog()
	{

		// Created on first use and reused for later openings.
		if (mDateTimePicker == null)
		{
			mDateTimePicker = new DateTimePicker(this, mPositivelistener, true);
		}

		mDateTimePicker.show();

	}

	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener()
	{
		@Override
		public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker)
		{
			int year = datePicker.getYear();
			// DatePicker months run 0-11, while date4j's DateTime expects 1-12.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();

			DateTime mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			// In date4j "hh" is the 24-hour hour, so this text matches the "yyyy-MM-dd HH:mm"
			// pattern that judgeReturndate parses.
			String startDateTimeFormat = mStartDateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault());

			// A return time that is not strictly later than now empties the field. submitData then
			// stops at its empty-time check.
			if (!judgeReturndate(startDateTimeFormat))
			{
				mAq.id(R.id.finance_time_txt).text("");
				Toast.makeText(getActivity(), R.string.returndate_curentdate_judge, Toast.LENGTH_LONG).show();

			}
			else
			{
				mAq.id(R.id.finance_time_txt).text(startDateTimeFormat);

			}

		}
	};

	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// 空位即添加按钮
			if (mPhotoGridAdapter.getItem(position) == null)
			{
				startSelectImage(mSelectPath, mcontext);
				InputMethodUtils.closeInputMethod(getActivity());
			}
		}
	};

	/**
	 * 填充页面的内容
	 * 
	 * @throws JSONException
	 */
	private void setContent() throws JSONException
	{
		// New-request mode is checked first, so if both beans exist the form stays editable; with
		// neither bean nothing is filled.
		ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		if (listbean != null)
		{
			mPhotoGridAdapter = null;
			mPhotoGridAdapter = new FinanceGridImageAdapter(this, mSelectPath);
			mGridView.setAdapter(mPhotoGridAdapter);
			mGridView.setOnItemClickListener(mOnPhotoClickListener);

			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.VISIBLE);

			// current_audit_process is a JSON object text. Each key from the key array is joined
			// with its value, in array order: key "A" with value "B" gives "AB". A missing key
			// makes getString throw, which ends setContent; onCreate only prints the exception.
			JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = listbean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + processlist.getString(key));
			}
			// New requests show the flow from level 0 with false; view mode passes the bean's
			// audit level and true.
			SetProcess.setProcess(mAq, getActivity(), 0, processStrList, false);
		}
		else if (bean != null)
		{
			// Replyable records keep the audit button visible; others hide it and the add-row
			// button.
			if (getIntent().getBooleanExtra("isReplyable", false)) // 评论状态
			{
				titleRight.setVisibility(View.VISIBLE);
			}
			else
			{
				titleRight.setVisibility(View.INVISIBLE);
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			}

			titleRight.setImageResource(R.drawable.icon_fanhui_white); // 按钮背景
			// Replaces the submit listener set in onCreate; here the button opens pass, deny and
			// back choices.
			titleRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listDialog == null)
					{
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[]
						{
								getString(R.string.pass), getString(R.string.clocking_denial), getString(R.string.back)
						}, new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								// 调用接口
								ApproveProcessDo.audit_do(getActivity(), position + 1, getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack()
								{
									@Override
									public void callback()
									{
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
			// setBlock stops touches on the form, and the attachment layout is then added back as
			// touchable.
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			blocker.addCanTouchView(addNewFileLay);
			// 加载页面内容
			JSONObject obj = new JSONObject(bean.getContent());

			// The stored type is one-based text: "2" becomes index 1, the second label.
			// Non-numeric text or a value outside 1..4 throws.
			mAq.id(R.id.projadvacne_categray_txt).text(advanceArrayStr[Integer.valueOf(obj.getString(advance_type)) - 1]);
			mAq.id(R.id.finance_time_txt).text(obj.getString(back_time));
			mAq.id(R.id.projadvacne_numb_edit).text(obj.getString(advance_money));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			mAq.id(R.id.finance_total_edit_tv).text(obj.getString(count_money));
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);// 可添加说明
			// optJSONArray gives null when the key is missing or not an array. Fee rows are
			// rebuilt only when both amounts and descriptions are present and non-empty.
			JSONArray jarry_fee = obj.optJSONArray(detail_amount);

			JSONArray jarry_description = obj.optJSONArray(detail_desc);
			JSONArray detail_category_id_a = obj.optJSONArray(detail_category_Id);
			JSONArray ink_department_id = obj.optJSONArray(detail_link_department_id);

			// extra_file holds a JSON array encoded as a string; if the key is missing, getString
			// throws.
			JSONArray extra_file_json = new JSONArray(obj.getString("extra_file"));

			mAq.id(R.id.iamge_select_view).getView().setVisibility(View.GONE);
			if (extra_file_json != null)
			{
				if (extra_file_json != null && extra_file_json.length() > 0)
				{
					mAq.id(R.id.image_select_layout).background(R.color.finance_bg_gray);
					initImages(addNewFileLay, extra_file_json, mcontext);
				}
				else
				{
					mAq.id(R.id.image_select_layout).visibility(View.GONE);
				}
			}
			mAq.id(R.id.other_money_more_one).getView().setVisibility(View.GONE);
			if (jarry_fee != null && jarry_fee.length() > 0 && jarry_description != null && jarry_description.length() > 0)
			{
				mAq.id(R.id.other_money_string).visibility(View.VISIBLE);
				mAq.id(R.id.total_money_relativeLayout).visibility(View.VISIBLE);
				// The loop length comes from the amount array. The description, category and
				// department arrays are read at the same index, so they must be present and at
				// least as long.
				for (int i = 0; i < jarry_fee.length(); i++)
				{
					View child = getLayoutInflater().inflate(R.layout.finance_new_layout, null);
					EditText editFee = (EditText) child.findViewById(R.id.other_money);
					EditText editdes = (EditText) child.findViewById(R.id.other_desc);
					TextView tvItemType = (TextView) child.findViewById(R.id.other_item_des);
					TextView tvDepart = (TextView) child.findViewById(R.id.other_item_group);
					// Read-only rows hide their delete and department buttons.
					child.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.GONE);
					child.findViewById(R.id.report_new_send_add).setVisibility(View.GONE);
					editFee.setText(jarry_fee.getString(i));

					editdes.setText(jarry_description.getString(i));
					// idToFeeName and idToDepartname turn stored ids back into display names, the
					// reverse of the feeNameToId and getDepartmentId lookups used when submitting.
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
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = bean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(), processStrList, true);

		}
	}

	@Override
	void submitData()
	{
		// Checks run in a fixed order; the first failure shows a toast and returns before any
		// request is built.
		String projType_str = mAq.id(R.id.projadvacne_categray_txt).getText().toString();
		String money_str = mAq.id(R.id.projadvacne_numb_edit).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// The total edit box is visible only when totalFeeTunch switched to manual entry.
		// Otherwise the total is recomputed here. setTotalFee returns "" for an incomplete line,
		// which then fails the total check below.
		if (mAq.id(R.id.finance_total_edit).getView().getVisibility() == View.VISIBLE)
		{
			total_str = mAq.id(R.id.finance_total_edit).getText().toString();
		}
		else
		{
			total_str = "" + setTotalFee();
		}

		if (projType_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_advance_type), Toast.LENGTH_SHORT).show();
			return;
		}
		if (money_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_amount_advance), Toast.LENGTH_SHORT).show();
			return;
		}
		if (time_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_return_time), Toast.LENGTH_SHORT).show();
			return;
		}
		// The remark must be 6 to 300 characters, both bounds included.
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

		// Only an empty string or exactly "0" is rejected here.
		if (total_str.equals("") || total_str.equals("0"))
		{
			Toast.makeText(getActivity(), getString(R.string.total_money), Toast.LENGTH_SHORT).show();
			return;
		}
		String otherMoneyDesc = "";
		String otherMoneyMount = "";
		String detail_category_id = "";
		String detail_department_id = "";
		// Lines are joined with this separator and the last one has no trailing separator. A first
		// row A plus added rows B and C gives "A|||||B|||||C" in each of the four detail fields.
		String splitStr = "|||||";
		// The fixed first row is sent only when its description, amount and fee type are all
		// filled; otherwise it is left out without a message.
		if (!mAq.id(R.id.other_desc_more).getText().toString().equals("") && !mAq.id(R.id.other_money_more).getText().toString().equals("") && !mAq.id(R.id.other_item_des_more).getText().toString().equals(""))
		{// 第一个
			String money_more_other = mAq.id(R.id.other_item_des_more).getText().toString();
			money_more_other = feeNameToId(money_more_other);
			String departMentStr = "";
			// The lookup key is the toString of the label's grandparent, the same key
			// onActivityResult stored the selection under.
			departMentStr = getDepartmentId(findViewById(R.id.other_item_group_more).getParent().getParent().toString(), departMentStr, departMap);
			departMentStr = removeComma(departMentStr);
			// A separator is appended only when added rows will follow.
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

		// 动态添加些布局
		for (int i = 0; i < addNewLay.getChildCount(); i++)
		{
			EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			EditText editdes = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			TextView view = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
			// Any added row missing its amount, description or fee type stops the submit with a
			// toast.
			if (!editFee.getText().toString().equals("") && !editdes.getText().toString().equals("") && !tvItemType.getText().toString().equals(""))
			{
				String money_more_other = tvItemType.getText().toString();
				money_more_other = feeNameToId(money_more_other);
				String departMentStr = "";
				departMentStr = getDepartmentId(addNewLay.getChildAt(i).toString(), departMentStr, departMap);
				departMentStr = removeComma(departMentStr);
				// The last added row closes the joined strings with no separator.
				if (i == addNewLay.getChildCount() - 1)
				{
					otherMoneyDesc += editdes.getText().toString();
					otherMoneyMount += setFeeDetailPoint(editFee.getText().toString());
					detail_category_id += money_more_other;
					detail_department_id += departMentStr;
				}
				else
				{
					otherMoneyDesc += editdes.getText().toString() + splitStr;
					otherMoneyMount += setFeeDetailPoint(editFee.getText().toString()) + splitStr;
					detail_category_id += money_more_other + splitStr;
					detail_department_id += departMentStr + splitStr;
				}
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Starts from the base parameters and adds flow_id and type_id (0 when the extra is
		// missing), source "3" and action_type_id 2.
		Map<String, Object> params = getRequestparams();
		params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		params.put("source", "3");
		params.put(advance_type, advanceTypeNum);
		params.put(advance_money, money_str);
		params.put(back_time, time_str);
		params.put(content, remark_str);
		params.put(title, title_str);
		params.put(count_money, total_str);
		params.put(action_type_id, 2);
		params.put(detail_category_Id, detail_category_id);
		params.put(detail_desc, otherMoneyDesc);
		params.put(detail_amount, otherMoneyMount);

		params.put(detail_link_department_id, detail_department_id);

		if (mUploadPhotoPath != null && mUploadPhotoPath.size() != 0)
		{
			JSONArray jsonArray = new JSONArray();
			JSONObject job = null;
			int index = 0;
			for (Map<String, String> path : mUploadPhotoPath)
			{
				// Only non-empty maps become entries. index grows only after a successful put, so
				// the array has no gaps.
				if (path != null && path.size() != 0)
				{
					job = new JSONObject();
					try
					{
						job.put("file_id", path.get("file_id"));
						job.put("file_name", path.get("file_name"));
						job.put("file_url", path.get("file_url"));
						jsonArray.put(index, job);
						index += 1;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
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
				// The progress dialog is closed before any outcome is handled.
				ProgressBar_util.stopProgressDialog();
				if (status.getCode() == 200)
				{
					Log.i("=======APPROVALPROCESS_CREAT========", object_str);
					try
					{
						JSONObject object = null;
						try
						{
							// If the body does not parse, it is parsed again without its first
							// character. If that also fails, the callback only prints the error.
							object = new JSONObject(object_str);
						}
						catch (JSONException e1)
						{
							try

							{
								object = new JSONObject(object_str.substring(1));
							}
							catch (JSONException e2)
							{
								e2.printStackTrace();
								return;

							}

						}
						// A nonzero code goes to ShowServiceMessage. Code 0 clears departMap,
						// posts the change event so other screens reload, and closes.
						if (object.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), "" + object.getInt("code"));
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
							departMap.clear();
							BusProvider.getInstance().post(produceChangeEvent());// 重新加载数据eventbus通知
							finish();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDetialSendBack(JSONObject object)
	{

	}

	/**
	 * 总费用算法
	 */
	private String setTotalFee()
	{
		// BigDecimal keeps decimal amounts exact. advaceFee is fixed at "0", so the result is the
		// sum of the fee lines alone. For example, 12.5 + 3 + 4.25 gives "19.75" if
		// setFeeDetailPoint leaves those strings as they are.
		BigDecimal decimal = new BigDecimal("0");
		String advaceFee = "";
		if (advaceFee.equals(""))
		{
			advaceFee = "0";
		}
		String otherFeeMore = mAq.id(R.id.other_money_more).getText().toString();
		if (!otherFeeMore.equals(""))
		{
			otherFeeMore = setFeeDetailPoint(otherFeeMore);

			// A first-row amount without a description or fee type makes the whole total "".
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
		// Every added row must be complete; a single incomplete row makes the total "".
		for (int i = 0; i < addNewLay.getChildCount(); i++)
		{
			EditText editFee = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_money);
			EditText editDesc = (EditText) addNewLay.getChildAt(i).findViewById(R.id.other_desc);
			TextView tvItemType = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_des);
			TextView view = (TextView) addNewLay.getChildAt(i).findViewById(R.id.other_item_group);
			String otherMoneyStr = editFee.getText().toString();

			if (!otherMoneyStr.equals("") && !editDesc.getText().toString().equals("") && !tvItemType.getText().toString().equals(""))
			{
				otherMoneyStr = setFeeDetailPoint(otherMoneyStr);
				BigDecimal decimalItem = new BigDecimal(otherMoneyStr);
				decimal = decimal.add(decimalItem);

			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.information_not_all), Toast.LENGTH_SHORT).show();
				return "";
			}

		}
		if (advaceFee.equals(""))
		{
			advaceFee = "0";
		}
		BigDecimal advaceDecimal = new BigDecimal(advaceFee);
		return "" + decimal.add(advaceDecimal);
	}

	// 部门选择与图片选择的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			if (requestCode == 9)
			{
				if (data != null)
				{
					// selectMembers comes back as a serialized HashSet of SortModel. An empty or
					// missing set leaves the label and departMap unchanged.
					HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					if (memberData != null && memberData.size() != 0)
					{

						if (tv != null)
						{
							// Stored under the row view's toString and then rendered into the
							// label as names.
							departMap.put(tv.getParent().getParent().toString(), memberData);
							RichText_Namelist.PaseNameList1(tv, memberData, true, departMap);
							tv = null;

						}

					}
				}

			}
			else if (requestCode == selectImage)
			{

				mGridView.setVisibility(View.VISIBLE);
				// Item size is computed once. The column count is screen width divided by
				// image_size_small. The width left after the gaps between columns and 20dp of
				// padding is then shared among them. For example, width 1080, size 200, gap 10 and
				// 20dp = 60px give 5 columns of (1080 - 40 - 60) / 5 = 196.
				if (mGridWidth == 0)
				{
					int width = getResources().getDisplayMetrics().widthPixels;
					mGridWidth = width;
					int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size_small);
					int numCount = width / desireSize;
					int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
					int columnWidth = (width - (columnSpace * (numCount - 1)) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())) / numCount;
					mPhotoGridAdapter.setItemSize(columnWidth);
				}
				ArrayList<String> selectPhotos = data.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : selectPhotos)
				{
					sb.append(p).append("\n");
				}

				// The same list object is refilled rather than replaced, because it is the
				// instance passed to the grid adapter.
				mSelectPath.clear();
				mSelectPath.addAll(selectPhotos);
				mGridView.setVisibility(View.VISIBLE);
				// With 0 photos the placeholder shows; with 1 to 8 the grid shows an add slot; at
				// exactly 9 the add slot is hidden.
				if (mSelectPath == null || mSelectPath.size() == 0)
				{
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.VISIBLE);
				}
				else if (mSelectPath.size() < 9)
				{
					mPhotoGridAdapter.setShowAddButton(true);
					mAq.id(R.id.iamge_select_view).visibility(View.GONE);

				}
				else if (mSelectPath.size() == 9)
				{
					mPhotoGridAdapter.setShowAddButton(false);
					mAq.id(R.id.iamge_select_view).visibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Parses with a default-locale SimpleDateFormat and returns true only when the time is
	 * strictly after now. An unparsable string returns false.
	 */
	private boolean judgeReturndate(String str)
	{
		boolean isFuture = false;

		try
		{

			long l = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str).getTime();
			long curentDate = System.currentTimeMillis();
			long between = l - curentDate;
			if (between > 0)
			{

				isFuture = true;

			}

		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return isFuture;
	}

	/**
	 * With no added rows and an empty first amount, the total becomes a manual edit box. Otherwise
	 * the computed sum is shown read-only in a TextView. submitData reads whichever of the two is
	 * visible.
	 */
	private void totalFeeTunch()
	{
		mAq.id(R.id.other_money_more).getView().clearFocus();
		if (addNewLay.getChildCount() <= 0 && mAq.id(R.id.other_money_more).getText().toString().equals(""))
		{
			mAq.id(R.id.finance_total_edit).getView().setEnabled(true);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.VISIBLE);
		}
		else
		{
			String str = "" + setTotalFee();
			mAq.id(R.id.finance_total_edit).getView().setEnabled(false);
			mAq.id(R.id.finance_total_edit_tv).getView().setVisibility(View.VISIBLE);
			mAq.id(R.id.finance_total_edit).getView().setVisibility(View.GONE);
			mAq.id(R.id.finance_total_edit_tv).text(str);
		}
	}

}

/*
 * Runs the form for a new asset request: the user picks a parent type, a sub type, a return date
 * or the long-use box, and a remark, then submits. The type list is fetched from the server on the
 * first tap of the type row. The same list is shared by the parent-type and sub-type dialogs,
 * which report choices back through the two callback methods. Those callbacks and the date
 * listener fill the selected-id and return-date fields. checkkForm reads those fields, and submit
 * posts them when the check passes. A successful submit closes the screen and posts an event on
 * the shared bus.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.AssetsChooseTypeDialog;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class NewApplyActivity extends FragmentActivity implements AssetsChooseTypeDialog.OnTypeSelectCallback
{
	private View mHeadLeft, mHeadRight;
	private View mTypeView, mSubTypeView, mLongTimeView, mReturnDateView;
	private TextView mTxtParentType, mTxtSubType, mTxtReturnDate;
	private EditText mEditContent;
	private CheckBox mChkIsLongUse;

	private DatePickerDialog mDatePickerDialog;
	private AssetsChooseTypeDialog mParentTypeDialog;
	private AssetsChooseTypeDialog mSubTypeDialog;

	/**
	 * Empty until loadType succeeds, then replaced by the parsed list; the sub-type dialog is
	 * built from whatever list is held here at its first creation.
	 */
	private List<AssetType> mAssetTypes = new ArrayList<AssetType>();

	private HttpUtils mHttpUtils;

	/**
	 * Zero means nothing chosen yet; both the sub-type click and checkkForm test for zero.
	 */
	private int mSelectedParentTypeId;
	private int mSelectedSubTypeId;
	/**
	 * Null until a date not already past is picked, and set back to null when a past date is
	 * picked; ticking the long-use box clears only the shown text, not this field.
	 */
	private String mReturnDate;
	private boolean mIsLongUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must find the views before initListener attaches listeners
		// to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_apply_layout);
		initVariable();
		initView();
		initData();
		initListener();
	}
	
	private void initVariable() {
		mHttpUtils = new HttpUtils();
	}
	
	@SuppressLint("CutPasteId")
	private void initView()
	{
		mHeadLeft = findViewById(R.id.head_left);
		mHeadRight = findViewById(R.id.head_right);
		mTypeView = findViewById(R.id.type);
		mSubTypeView = findViewById(R.id.sub_type);
		mLongTimeView = findViewById(R.id.long_time);
		mReturnDateView = findViewById(R.id.return_date);

		mTxtParentType = (TextView) findViewById(R.id.parent_type);
		mTxtSubType = (TextView) findViewById(R.id.sub_type_value);
		mTxtReturnDate = (TextView) findViewById(R.id.return_date_value);
		mEditContent = (EditText) findViewById(R.id.content);
		mChkIsLongUse = (CheckBox) findViewById(R.id.is_long_use);
	}
	
	private void initData() {
		
	}
	
	private void initListener() {
		mHeadLeft.setOnClickListener(mOnClickListener);
		mHeadRight.setOnClickListener(mOnClickListener);
		mTypeView.setOnClickListener(mOnClickListener);
		mSubTypeView.setOnClickListener(mOnClickListener);
		mLongTimeView.setOnClickListener(mOnClickListener);
		mReturnDateView.setOnClickListener(mOnClickListener);
		// Long use and a return date exclude each other, so ticking the box disables the date row
		// and blanks its text; unticking only re-enables it.
		mChkIsLongUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					mReturnDateView.setEnabled(false);
					mTxtReturnDate.setText("");
				} else
				{
					mReturnDateView.setEnabled(true);
				}
			}
		});
	}

	/**
	 * One listener serves all six clickable views and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.head_left:
				finish();
				break;
			case R.id.head_right:
				if(checkkForm())
				{
					submit();
				}
				break;
				
				case R.id.return_date:
				Time time = new Time();
				time.setToNow();

				// Opens the picker preset to today's date and recreates it on every tap.
				mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(), time.year, time.month, time.monthDay,false);
				mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(NewApplyActivity.this));
				mDatePickerDialog.setYearRange(1970, 2036);

				mDatePickerDialog.show(getSupportFragmentManager(), "date");
				break;
				
			case R.id.type:
				// The first tap only starts the download, and loadType shows the dialog itself
				// once the types arrive; later taps reuse the dialog built there.
				if (mAssetTypes == null || mAssetTypes.size() == 0)
				{
					loadType();
				} else
				{
					mParentTypeDialog.show(getSupportFragmentManager(), "type");
				}
				break;
			case R.id.sub_type:
				// Sub types depend on the chosen parent, so the dialog is refused until a parent
				// id is set.
				if (mSelectedParentTypeId == 0)
				{
					Toast.makeText(NewApplyActivity.this, R.string.toast_assets_type, Toast.LENGTH_LONG).show();
					return;
				}

				if(mSubTypeDialog == null)
				{
					mSubTypeDialog = new AssetsChooseTypeDialog(mAssetTypes, mSelectedParentTypeId);
				}

				// The dialog is created once and reused, so the current parent id is pushed in on
				// every tap to keep its list in step with later parent changes.
				mSubTypeDialog.setTypeId(mSelectedParentTypeId);
				mSubTypeDialog.setOnTypeSelectCallback(NewApplyActivity.this);

				mSubTypeDialog.show(getSupportFragmentManager(), "subtype");

				break;

			}
		}
	};

	/**
	 * POSTs the login token and, on a 200 status with code "0", parses data.types into mAssetTypes
	 * and opens the parent-type dialog with id 0.
	 */
	private void loadType()
	{
		ProgressDialogUtils.showProgress(getString(R.string.loading), NewApplyActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_ASSET_TYPE, params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				ProgressDialogUtils.hideProgress();
				Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				ProgressDialogUtils.hideProgress();
				// A non-200 status and a non-"0" code both give the same connect-error toast as a
				// network failure.
				if (response.statusCode != 200)
				{
					Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}

				try
				{
					JSONObject jsonObject = new JSONObject(response.result);
					String code = jsonObject.getString("code");
					if (!"0".equals(code))
					{
						Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
						return;
					}

					JSONObject dataJsonObj = jsonObject.getJSONObject("data");
					String assetsTypes = dataJsonObj.getString("types");
					mAssetTypes = AssetType.json2List(assetsTypes);

					mParentTypeDialog = new AssetsChooseTypeDialog(mAssetTypes, 0);
					mParentTypeDialog.setOnTypeSelectCallback(NewApplyActivity.this);
					mParentTypeDialog.show(getSupportFragmentManager(), "type");

				} catch (JSONException e)
				{
					// A malformed body only prints the trace; the progress dialog is already
					// hidden, and the list stays as it was.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Receives the picked date from the picker and accepts it only if it is not already past.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener
	{
		public void onDateSet(DatePickerDialog dialog, int year, int month, int day)
		{
			// The picker month is zero-based, hence +1, and the time is set to 23:59 so today is
			// still accepted: a pick of today at 15:00 gives 23:59 today, which is not before now,
			// while yesterday is rejected.
			DateTime date = new DateTime(year, month+1, day, 23, 59);
			if(date.isBefore(System.currentTimeMillis()))
			{
				Toast.makeText(NewApplyActivity.this, R.string.returndate_curentdate_judge, Toast.LENGTH_LONG).show();
				mTxtReturnDate.setText("");
				mReturnDate = null;
				return;
			}

			// Stored in yyyy-MM-dd form, which is the form sent as return_date in submit.
			mReturnDate = date.toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
			mTxtReturnDate.setText(mReturnDate);
		}
	}

	/**
	 * The parent dialog reports a sub type along with the parent, so both ids and both labels are
	 * replaced together.
	 */
	@Override
	public void onParentTypeCallback(int parentType, int subTypeId, String parentTypeName, String subTypeName)
	{
		mTxtParentType.setText(parentTypeName);
		mTxtSubType.setText(subTypeName);

		mSelectedParentTypeId = parentType;
		mSelectedSubTypeId = subTypeId;
	}

	@Override
	public void onSubTypeCalllback(int subTypeId, String subTypeName)
	{
		mSelectedSubTypeId = subTypeId;
		mTxtSubType.setText(subTypeName);
	}

	/**
	 * Checks run in a fixed order, and only the first failing check shows its toast; true comes
	 * back only when all four pass.
	 */
	private boolean checkkForm()
	{
		boolean result = false;
		if (mSelectedParentTypeId == 0)
		{
			Toast.makeText(NewApplyActivity.this, R.string.toast_assets_type, Toast.LENGTH_LONG).show();
		} else if (mSelectedSubTypeId == 0)
		{
			Toast.makeText(NewApplyActivity.this, R.string.toast_assets_child_type, Toast.LENGTH_LONG).show();
		} else if (!mChkIsLongUse.isChecked() && mReturnDate == null)
		{
			Toast.makeText(NewApplyActivity.this, R.string.toast_use_time, Toast.LENGTH_LONG).show();
		} else if("".equals(mEditContent.getText().toString().trim()))
		{
			Toast.makeText(NewApplyActivity.this, R.string.toast_use_explain, Toast.LENGTH_LONG).show();
		}else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Sends the sub-type id rather than the parent id. is_long is "1" or "0", and return_date is
	 * whatever mReturnDate holds, which may be null.
	 */
	private void submit()
	{
		ProgressDialogUtils.showProgress(getString(R.string.submiting), NewApplyActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("subtype_id", String.valueOf(mSelectedSubTypeId));
		params.addBodyParameter("remark", mEditContent.getText().toString().trim());
		params.addBodyParameter("is_long", mChkIsLongUse.isChecked() ? "1" : "0");
		params.addBodyParameter("return_date", mReturnDate);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.NEWAPPLY, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				ProgressDialogUtils.hideProgress();
				Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				ProgressDialogUtils.hideProgress();
				if (response.statusCode != 200)
				{
					Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}

				try
				{
					JSONObject jsonObject = new JSONObject(response.result);
					String code = jsonObject.getString("code");
					if (!"0".equals(code))
					{
						Toast.makeText(NewApplyActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
						return;
					}
					
					// On success the screen is closed first, and then the event from
					// onNewRecordEvent is posted on the bus.
					Toast.makeText(NewApplyActivity.this, R.string.apply_success, Toast.LENGTH_LONG).show();
					NewApplyActivity.this.finish();
					BusProvider.getInstance().post(onNewRecordEvent());
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Marked as an Otto producer and also called directly by submit; each call returns a new plain
	 * Object as the event.
	 */
	@Produce
	public Object onNewRecordEvent() {
		return new Object();
	}
}

/*
 * Shows one salary sheet as label/value rows and lets the user delete it. The sheet comes either
 * as a bean passed by the list screen or, when only a "wage_id" string extra is given, is fetched
 * from the server and built into a bean. Both paths end in initData, which pairs letter-keyed
 * entries of title_field with those of data into the parallel mKey and mValue lists that
 * WageAdapter shows. The wageId field holds the sheet's wage_list_id and is sent by the delete
 * button; a successful delete returns RESULT_OK so the list screen drops the row.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Salarysheet_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalarysheetDetialAct extends BaseActivity {

	/**
	 * Parallel to mValue: the label at index i belongs to the value at index i.
	 */
	List<String> mKey = new ArrayList<String>();
	List<String> mValue = new ArrayList<String>();
	ListView mListView;
	AQuery aq;
	String wageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.salarysheet_detailact);
		super.onCreate(savedInstanceState);
		NotificationUtil.getInstance(SalarysheetDetialAct.this).clearNotification(9);
		aq=new AQuery(this);
		Salarysheet_bean wage = (Salarysheet_bean) getIntent().getSerializableExtra("NoticeBean");
		if(wage==null){
			// Without a bean, the extra must be a decimal integer string for Integer.parseInt;
			// wageId is replaced by wage_list_id once the fetch succeeds.
			wageId=getIntent().getStringExtra("wage_id");
			getSalarysheetById(Integer.parseInt(wageId));
		}
		else {
			wageId=wage.getWage_list_id();
			initData(wage);
		}
		setRightButtonListener(R.drawable.icon_del2, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty wageId makes the button do nothing.
				if (!wageId.equals("")) {
					showProgreessDialog(null);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token", Login_util.getInstance().getToken(SalarysheetDetialAct.this.getActivity()));
					params.put("version", "21");
					params.put("source", "3");
					params.put("wage_id", wageId);
					aq.ajax(HttpAddress.SALARYSHEET_DELETE,params, String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object_str,AjaxStatus status) {
							dismissProgressDialog();
							// Only HTTP 200 is parsed; any other status shows a failure toast and
							// keeps the screen open.
							if (status.getCode() == 200) {
								Log.e("======WEIYOU_DELETE==============", object_str);
								JSONObject object = null;
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									// 防止第一个字符为不可见字符
									try {
										object = new JSONObject(object_str.substring(1));
									} catch (JSONException e1) {
										e1.printStackTrace();
										return;
									}
								}
								try {
									if (object.getInt("code") == 0) {
										// Set before finish so the list screen receives RESULT_OK
										// and removes the selected row.
										setResult(RESULT_OK);
										SalarysheetDetialAct.this.finish();
										Toast.makeText(SalarysheetDetialAct.this.getActivity(), R.string.toast_micro_chat_prompt_6, Toast.LENGTH_SHORT).show();;
									}else {
										ShowServiceMessage.Show(SalarysheetDetialAct.this.getActivity(), object.getInt("code")+"");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(SalarysheetDetialAct.this.getActivity(),R.string.toast_email_1, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		NotificationUtil.getInstance(this).clearNotification(9);
	}

	private void initData(Salarysheet_bean wage) {
		String title_field = wage.getTitle_field();
		String data = wage.getData();
		int length = wage.getData_length();
		// A data string that is null, the text "null" or empty closes the screen after a toast.
		if(data==null || data.equals("null") || data.equals("")){
			Toast.makeText(getActivity(), R.string.toast_notice_prompt_3, Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			// A length of zero or less shows nothing and sets no title.
			if(length>0){
				JSONObject valueOjb = null,keyObj = null;
				try {
					keyObj=new JSONObject(title_field);
					valueOjb = new JSONObject(data);
					mKey.clear();
					mValue.clear();
					String keyName;
					// Entry i uses the letter key from getKeyNameByLength, e.g. data_length 3
					// reads keys A, B and C from both objects, the label from title_field and the
					// value from data.
					for(int i=0;i<length;i++){
						keyName=getKeyNameByLength(i);
						String key = keyObj.optString(keyName);
						if(key==null) break; 
						String value=valueOjb.optString(keyName);
						if(value==null) break;
						mKey.add(key);
						mValue.add(value);
					}
					// With no pairs, a generic detail title is used and the list is not shown.
					if(mKey.isEmpty()||mValue.isEmpty()){
						this.setTitle(R.string.notice_salarysheet_detail);
					}
					else {
						this.setTitle(wage.getWage_name());
						mListView=(ListView) findViewById(R.id.salary_list);
						mListView.setVisibility(View.VISIBLE);
						mListView.setAdapter(new WageAdapter(this));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * "A".hashCode() is 65, the char code of 'A', so position 0 gives "A" and position 2 gives 67,
	 * "C"; a negative position gives "".
	 */
	private String getKeyNameByLength(int currentPosition){
		int temp=-1;
		String name="";
		if(currentPosition>=0){
			temp="A".hashCode()+currentPosition;
			name=String.valueOf((char)temp);
		}
		return name;
	}
	/**
	 * Each row shows mKey.get(position) followed by a colon and mValue.get(position); a recycled
	 * row is reused and its texts overwritten.
	 */
	class WageAdapter extends BaseAdapter {
		Context mContext = null;
		public WageAdapter(Context ctx) {
			mContext = ctx;
		}
		@Override
		public int getCount() {
			return mKey != null ?mKey.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_detailact_item, null);
			}
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.salary_list_item_key).text(mKey.get(position)+":");
			aq.id(R.id.salary_list_item_value).text(mValue.get(position));
			return convertView;
		}
	}
	/**
	 * Fetches one sheet by id, rebuilds a bean from the same fields the list uses, and passes it
	 * to initData.
	 */
	private void getSalarysheetById(int wage_id) {
		Log.e("=========", "");
		showProgreessDialog(null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("wage_id", wage_id);
		aq.ajax(HttpAddress.SALARYSHEET_DETAIL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				dismissProgressDialog();
				if (object_str == null) {
					// A missing response only shows a toast; the screen stays open with no rows.
					Toast.makeText(getActivity(), R.string.toast_notice_prompt_4, Toast.LENGTH_LONG).show();
				} else {
					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e) {
						// 防止第一个字符为不可见字符
						try {
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
					try {
						if (object.getInt("code") == 0) {
							String jsonData = object.getString("data");
							JSONObject item = new JSONObject(jsonData);
							Salarysheet_bean bean = new Salarysheet_bean();
							bean.setWage_list_id(item.getString("wage_list_id"));
							// wageId is set here so the delete button sends this sheet's
							// wage_list_id.
							wageId=bean.getWage_list_id();
							bean.setWage_id(item.getString("wage_id"));
							bean.setMember_id(item.getString("member_id"));
							bean.setCompany_id(item.getString("company_id"));
							bean.setEmail(item.getString("email"));
							bean.setName(item.getString("name"));
							bean.setStatus(item.getString("status"));
							bean.setCreate_date(item.getString("create_date"));
							bean.setWage_name(item.getString("wage_name"));
							bean.setAvatar(item.getString("avatar"));
							bean.setMember_name(item.getString("member_name"));
							bean.setTitle_field(item.getString("title_field"));
							bean.setData(item.getString("data"));
							bean.setData_length(item.getInt("data_length"));
							if (bean != null)
								initData(bean);
						} else {
							ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
							// A non-zero code shows the server message and closes the screen.
							SalarysheetDetialAct.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
	}
}

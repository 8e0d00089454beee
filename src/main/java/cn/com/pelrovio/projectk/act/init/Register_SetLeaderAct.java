/*
 * Lets a newly registered account assign a leader to each of its members and submit the pairings
 * to the server. On creation the list adapter is built, then the member list is fetched with the
 * token from the starting intent. Tapping a row opens UserSelectAct, and the chosen person comes
 * back through onActivityResult into that row's entry. The confirm button uploads only the rows
 * that have a leader. On success, or when no row has one, a two-item dialog offers to continue to
 * Register_OpensoftwareAct.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-设置领导
 */
public class Register_SetLeaderAct extends BaseActivity{
	ListView mLv;
	AQuery   mAq = new AQuery(this);
	BaseAdapter adapter;
	/**
	 * Filled by getAddedPeople; for each member, the chosen leader is stored in group_id (leader
	 * mobile), group_name (leader name) and department_id (leader member_id).
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	/**
	 * Row index saved on tap so that onActivityResult knows which member receives the selection;
	 * it defaults to 0.
	 */
	private int clickedItem=0;//点击的人员
	private ListItemDialog listDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.init_register_setleader);
		super.onCreate(savedInstanceState);	
		this.setTitle(getString(R.string.title_register_lindao));
		// initWidget must run first, because the fetch callback calls adapter.notifyDataSetChanged
		// and would hit a null adapter otherwise.
		this.initWidget();
		getAddedPeople();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		//当返回OK的时
		if(resultCode ==RESULT_OK){
	    	SortModel bean = (SortModel)data.getSerializableExtra("selsetPeople");
	    	// A selection with member_id "0" clears the leader name, so the row shows no arrow and
	    	// the confirm button leaves it out of the upload.
	    	if(bean.getMember_id().equals("0")){
	    		bean.setMember_name(null);
	    	}
      		// The result is applied to whichever row was tapped last, whatever the request code.
      		members.get(clickedItem).setGroup_id(bean.getMobile());
	   		members.get(clickedItem).setGroup_name(bean.getMember_name());
	   		members.get(clickedItem).setDepartment_id(bean.getMember_id());
	   		adapter.notifyDataSetChanged();
		}
		 super.onActivityResult(requestCode,resultCode,data);
	}
	
	/*下一步*/
	private void NextStep(){
		// A new dialog is built on each call; the listener dismisses the field's current instance.
		listDialog = new ListItemDialog(getActivity());
		listDialog.setNoTitle();
		listDialog.setItems(new String[]{getString(R.string.dialog_regster_item1),getString(R.string.dialog_regster_item2)}, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listDialog.dismiss();
				// Position 0 only closes the dialog, and any other position moves on, passing
				// userName, password and token unchanged from this screen's intent.
				if(position!=0){
					Intent intent = new Intent();
					intent.setClass(getActivity(), Register_OpensoftwareAct.class);
					intent.putExtra("userName", getIntent().getStringExtra("userName"));
					intent.putExtra("password", getIntent().getStringExtra("password"));
					intent.putExtra("token", getIntent().getStringExtra("token"));
					startActivity(intent);
				}
			}
		});
		listDialog.show();
	}
	
	private void initWidget() {
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds one {member_id, leader_id} object per member whose group_name is
				// non-empty; for example, with three members and only the second assigned, the
				// array holds one object at index 0.
				JSONArray jarray = new JSONArray();
				JSONObject job;
				int index=0;
				Iterator<SortModel> ite = members.iterator();
				while(ite.hasNext()){
					SortModel bean = ite.next();
					  if(bean.getGroup_name()!=null&&!bean.getGroup_name().equals("") ){
						  job = new JSONObject();
							try {
								job.put("member_id", bean.getMember_id());
								job.put("leader_id", bean.getDepartment_id());
								jarray.put(index, job);
								index++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
				// With no assignments, nothing is sent and the flow goes straight to the continue
				// dialog.
				if(jarray.length()==0){
					NextStep();
				}
				else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", getIntent().getStringExtra("token"));
				params.put("source", "3");
				params.put("member_data",jarray.toString());
				showProgreessDialog(null);
				mAq.ajax(HttpAddress.REGISTER_SETLEADER, params, String.class,new AjaxCallback<String>(){
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						dismissProgressDialog();
						if(str==null){
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();;
						}else{
							Log.e("=======REGISTER_SETLEADER=========", str);
							// Strips byte order mark characters so that JSONObject can parse the
							// body.
							str = str.replace("\ufeff", "");
							try {
								JSONObject jsonObject  = new JSONObject(str);
								// Code 0 opens the continue dialog, 10007 does nothing, and any
								// other code is passed to ShowServiceMessage; a JSON error is only
								// logged.
								if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){
									if(jsonObject.getInt("code") == 0){
											NextStep();
									}
								}else{
									ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						 }
						}
					});
				}
				
			}
		});
		
		
		mLv = (ListView)this.findViewById(R.id.init_register_setleader);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The whole member list is sent as "updatedMembers" so the picker can show it; the
				// result arrives with request code 100.
				clickedItem = position;
				Intent intent = new Intent(Register_SetLeaderAct.this.getActivity(),UserSelectAct.class);	
				intent.putExtra("updatedMembers", members);
				startActivityForResult(intent,100);
				
			}});
		adapter = new BaseAdapter(){

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return members.get(position);
			}

			@Override
			public int getCount() {
				return members.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = getLayoutInflater().inflate(R.layout.dayweekly_adapter_item, null);
				}
				
				SortModel bean = members.get(position);
				String str =bean.getMember_name();
				str += " ["+bean.getMobile()+"]";
				TextView tv = (TextView)convertView.findViewById(R.id.listitem_name);
				
				// Rows with a leader get "  ->  name" appended and are grayed from the first '-'
				// to the end; for example "Ann [555]  ->  Bo" is gray from "->" onward.
				if( bean.getGroup_name()!=null&&!bean.getGroup_name().equals("")){
					str+="  ->  "+bean.getGroup_name();
					SpannableStringBuilder  style=new SpannableStringBuilder(str);       
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),str.indexOf("-"),str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
					tv.setText(style);
				}
				else{
					tv.setText(str);
				}
				return convertView;
			}
			
		};
		mLv.setAdapter(adapter);

	}
	
/* 获取已添加的人员 start*/
private void getAddedPeople(){
	// Requests only the member_id, member_name and mobile fields. On code 0, each entry in "data"
	// is appended to members, so a second call would add duplicates rather than replace. A null
	// body shows a connection-error toast.
	showProgreessDialog(null);
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("token", getIntent().getStringExtra("token"));
	params.put("need_filed","member_id,member_name,mobile");
	mAq.ajax(HttpAddress.SEARTECH_PERSON, params,String.class,new  AjaxCallback<String>(){
		@Override
		public void callback(String url, String str,AjaxStatus status) {
			dismissProgressDialog();
			if(str==null){
				Toast.makeText(Register_SetLeaderAct.this.getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();;
			}else{
				str = str.replace("\ufeff", "");
				
			try {
				JSONObject jobjet = new JSONObject(str);
				if(jobjet.getInt("code")==0){
					JSONArray membersJsonArr = jobjet.getJSONArray("data");
					for(int i=0; i<membersJsonArr.length();i++){
						SortModel member = new SortModel();
						JSONObject memberJson = membersJsonArr.getJSONObject(i);
						member.setMember_name(memberJson.getString("member_name"));
						member.setMember_id(memberJson.getString("member_id"));
						member.setMobile(memberJson.getString("mobile"));
						members.add(member);
					}
					adapter.notifyDataSetChanged();
				}else{
					ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			}
		}
	});
	
}
/* 获取已添加的人员 end*/
	
}

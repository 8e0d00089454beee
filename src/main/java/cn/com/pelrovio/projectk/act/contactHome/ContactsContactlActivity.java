/*
 * Shows the member directory as a list sorted by pinyin, with a letter side bar for jumping and a
 * text box for filtering. Data arrives by two routes that both end in paseJsonStr: a cached JSON
 * string read at start-up and a network request that follows it. paseJsonStr rebuilds the members
 * list in place, gives each member its sort letter through filledData, sorts it and refreshes the
 * adapter that was handed the same list in onCreate. Filtering builds a separate result list and
 * passes it to the adapter, and tapping a row opens the person screen for that member id.
 */
package cn.com.pelrovio.projectk.act.contactHome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.Contact_Allpeople_adapter;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsContactlActivity extends BaseActivity {
	 ImageButton backImgBtn;
	 AQuery mAQuery;
	Activity act;
	 ListView mSortListView;
	 SideBar sideBar;
	 TextView dialog;
	 private Contact_Allpeople_adapter mAdapter;
	 ClearEditText mClearEditText;
	    
	    
	    /**
	     * 汉字转换成拼音的类
	     */
	    private CharacterParser characterParser;
	    /**
	     * The same list object is given to the adapter in onCreate; paseJsonStr clears and refills
	     * it rather than replacing it, then calls notifyDataSetChanged.
	     */
	    private ArrayList<SortModel> members =new ArrayList<SortModel>();;
	    
	    /**
	     * 根据拼音来排列ListView里面的数据类
	     */
	    private PinyinComparator pinyinComparator;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	 act=this;
	    	 setContentView(R.layout.contact_allpeople);
	    	 mAQuery=new AQuery(act);
	    	 mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
	    	 sideBar = (SideBar) findViewById(R.id.sidrbar);
	    	 dialog = (TextView) findViewById(R.id.dialog);
	    	 sideBar.setTextView(dialog);
	    	 
	    	 //实例化汉字转拼音类
	    	 characterParser = CharacterParser.getInstance();

	    	 pinyinComparator = new PinyinComparator();


	    	 // The adapter is created over the still-empty members list before loadData runs,
	    	 // because paseJsonStr may fill that list synchronously from the cache.
	    	 mAdapter = new Contact_Allpeople_adapter(act,members);
	    	 mSortListView.setAdapter(mAdapter);

	    	 
	    	 mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);


	    	 backImgBtn=(ImageButton) findViewById(R.id.contacts_group_back);
	    	 backImgBtn.setImageResource(R.drawable.pub_back);
	    	
	    	 // loadData runs before initListener, so a cached list can already be on screen before
	    	 // the listeners are attached.
	    	 loadData();
	    	 initListener();
		}
	    
	    private void initListener() {
	    	backImgBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    	 mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((ContactsContactlActivity)act).starttoPersonInfo(""
								+ ((SortModel) mSortListView.getAdapter().getItem(
										position)).getMember_id());
					}
				});
			    	
				//设置右侧触摸监听
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					
					@Override
					public void onTouchingLetterChanged(String s) {
						//该字母首次出现的位置
						int position = mAdapter.getPositionForSection(s.charAt(0));
						// A result of -1 is treated as no row for that letter, and the list stays
						// where it is.
						if(position != -1){
							mSortListView.setSelection(position);
						}
						
					}
				});
			
				//根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		}
		private void filterData(String filterStr){
	    	List<SortModel> filterDateList = new ArrayList<SortModel>();
			
			// An empty filter uses members itself rather than a copy, so the sort below reorders
			// members in place before the adapter gets it back.
			if(TextUtils.isEmpty(filterStr)){
				filterDateList = members;
			}else{
				filterDateList.clear();
				for(SortModel sortModel : members){
					String name = sortModel.getMember_name();
					String fillSpell = sortModel.getFullSpell();
					String firstSpell = sortModel.getFirstSpell();
					// A member matches if the name contains the text as typed, or if the full or
					// first-letter spell starts with the upper-cased text; for example "zs"
					// becomes "ZS" and matches a first spell of "ZS".
					if(name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase()) || firstSpell.startsWith(filterStr.toUpperCase())){
						filterDateList.add(sortModel);
					}
				}
			}
			
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			mAdapter.updateListView(filterDateList);
	    }
	    
	    /**
	     * 为ListView填充数据
	     */
	    private List<SortModel> filledData(List<SortModel> members){

	        for(int i=0; i<members.size(); i++){
				SortModel sortModel = members.get(i);
	            // Takes the first character of the full spell, upper-cased; "ZHANGSAN" gives "Z",
	            // while "1A" gives "1" and an empty spell gives "", both of which fail the regex
	            // below and become "#".
	            String sortString = members.get(i).getFullSpell().length() > 0 ? members.get(i).getFullSpell().substring(0, 1).toUpperCase() : "";

	            // 正则表达式，判断首字母是否是英文字母
	            if(sortString.matches("[A-Z]")){
	                sortModel.setSortLetters(sortString.toUpperCase());
	            }else{
	                sortModel.setSortLetters("#");
	            }
	            
	        }
	        // Returns the same list it was given, so the assignment in paseJsonStr keeps members
	        // as the adapter's list.
	        return members;

	    }
	    private void loadData(){
	    	HashMap<String, Object> params = new HashMap<String, Object>();
	    	params.put("token", Login_util.getInstance().getToken(act));
	    	 
	    	// A cached copy under index 0 is parsed straight away so the list shows at once, and
	    	// the request below still runs and replaces it if the server answers with code 0.
	    	String json_str = Cakecontrol.getMemberscake(act,0);
	    	if(json_str!=null){
	    		findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
	    		paseJsonStr(json_str);
	    	}
	    	
	    	mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class,
	    			new AjaxCallback<String>() {
	    				@Override
	    				public void callback(String url, String json_str, AjaxStatus status) {
	    					// The view is hidden on every response, whether it succeeds or fails.
	    					findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
	    					if (status.getCode() == 200
	    							&& json_str != null ) {
	    						paseJsonStr(json_str);
	    					} else
	    						Toast.makeText(act,
	    								R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
	    				}

	    				

	    			});
	    }
	    
	    private void paseJsonStr(String json_str){
	    	JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json_str);
				  Log.i("SEARTECH_PERSON",json_str);
				if (jsonObject.getInt("code") == 0) {
					// The raw response is cached under index 0 before the array is read, so even a
					// successful response with an empty data array replaces the cache.
					Cakecontrol.setMembersCake(act,json_str,0);

					JSONArray membersJsonArr = jsonObject
							.getJSONArray("data");
					// An empty array returns before members is cleared, so whatever list is
					// already shown, such as the cached one, stays.
					if(membersJsonArr==null || membersJsonArr.length()==0)
						return;
					 
					
					members.clear();
					for (int i = 0; i < membersJsonArr.length(); i++) {
						SortModel member=new SortModel();
						JSONObject memberJson = membersJsonArr
								.getJSONObject(i);
						// Any missing field throws JSONException here; members has already been
						// cleared, so the catch below refreshes the adapter with only the members
						// added so far.
						int id = memberJson.getInt("member_id");
						String name = memberJson
								.getString("member_name");
						String avatar = memberJson.getString("avatar");
						String department=memberJson.getString("department_name");
						member.setMember_name(name);
						member.setMember_id(id+"");
						member.setAvatar(avatar);
						member.setMobile(memberJson.getString("mobile"));
						member.setDepartment_name(department);
						
						member.setGroup_name(memberJson.getString("position_name"));
						
						//获取首字母
				        
						member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
						// 汉字转换成拼音
				        String fullSpell = characterParser.getSelling(member.getMember_name()).toUpperCase();
						member.setFullSpell(fullSpell);
						
						members.add(member);
					}
					members = (ArrayList) filledData(members);
					
					// 根据a-z进行排序源数据
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				} else {
					// A nonzero code is passed on as a string, and members is left unchanged.
					ShowServiceMessage.Show(act,
							jsonObject.getString("code"));
				}
			} catch (JSONException e) {
				mAdapter.notifyDataSetChanged();
				e.printStackTrace();
			}
	    }
	    
	    public void starttoPersonInfo(String UserId) {
		    Intent intent = new Intent(this, PersonInfoAct.class);
		    // The member id travels as a string under the extra key "UserID".
		    intent.putExtra("UserID", UserId);
		    startActivity(intent);
		  }
	   
	
}

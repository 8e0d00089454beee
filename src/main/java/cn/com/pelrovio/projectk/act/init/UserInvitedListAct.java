/*
 * Collects people to invite during registration, either typed in by name and phone or picked in
 * UserSelectAct, and uploads them. Entries live in the members list shown by a DragSortListView,
 * where flinging a row removes it and drag sorting is off. A footer row opens a dialog to pick how
 * to add people. The confirm button uploads the list and moves to InvitedSucessPageAct. An empty
 * list instead asks through a dialog before moving on. Adding by either path skips mobiles already
 * in the list.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.todo.DragSortController;
import cn.com.pelrovio.projectk.act.todo.DragSortListView;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请用户列表
 */
public class UserInvitedListAct extends RegisterBaseActivity{
	DragSortListView mListView;
	DragSortController mController;
	AQuery mAq;
	UserSelectAdp mAdapter;
	
	/**
	 * Shared by the adapter, the add and remove handlers and the upload; each entry carries at
	 * least a member_name and a mobile.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();   
	private ListItemDialog listDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.init_userinvitedlist);
		super.onCreate(savedInstanceState);	
		this.setTitle(getString(R.string.title_userinvite_txt_1));
		mAq = new AQuery(getActivity());
		// Credentials from the incoming intent are copied into the um and pw fields inherited from
		// RegisterBaseActivity.
		um = getIntent().getStringExtra("userName");
		pw = getIntent().getStringExtra("password");
		initWidget();
	}

	private void initWidget(){
		mListView = (DragSortListView)mAq.id(R.id.todo_list).getView();
		// One controller acts as both the float-view manager and the touch listener, so fling
		// gestures on rows reach it.
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(true);
		// The footer opens a two-item dialog: position 0 shows the manual input panel and any
		// other position opens UserSelectAct with request code 100.
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.init_userinvitedlist_footer, null);
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* 选择添加方式 start */
				listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
				listDialog.setItems(new String[]{getString(R.string.dialog_userinvite_item1),getString(R.string.dialog_userinvite_item2)}, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						listDialog.dismiss();
						if(position==0){
							/* 显示输入控件 start */
							mAq.id(R.id.userinvited_addlay).visibility(View.VISIBLE);
							/* 显示输入控件 end */
						}
					   else{
						   Intent intent = new Intent();
						   intent.setClass(getActivity(), UserSelectAct.class);
						   startActivityForResult(intent, 100);
					   	}
					}
				});
				listDialog.show();
				
				/* 选择添加方式 end */
			}
		});
		// Passing false makes the footer unselectable as a list item; it is added before
		// setAdapter, which older ListView versions require.
		mListView.addFooterView(footer, null, false);
		mListView.setRemoveListener(onRemove);
		mAdapter = new UserSelectAdp(getActivity(),members);
		mListView.setAdapter(mAdapter);
		
		/* 完成 start */
		 setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the keyboard and the input panel before submitting, so a half-typed entry
				// that was never added is not uploaded.
				InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAq.id(R.id.userinvited_edt_name).getView().getWindowToken(), 0);
				mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
				//上传邀请列表
				JSONArray jarray = new JSONArray();
				JSONObject jobj;
				// Each member becomes {member_name, mobile} at consecutive indexes; if a put
				// fails, the loop stops and the partial array is still sent.
				if(members.size()>0){
					try {
						int index=0;
						Iterator<SortModel> ite = members.iterator();
						while(ite.hasNext()){
							jobj = new JSONObject();
							SortModel bean = ite.next();
							jobj.put("member_name", bean.getMember_name());
							jobj.put("mobile", bean.getMobile());
							jarray.put(index, jobj);
							index++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    // Two progress indicators are involved, and the callback stops both before
				    // handling the reply.
				    ProgressBar_util.startProgressDialog(getActivity());
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token", getIntent().getStringExtra("token"));
					params.put("source", "3");
					params.put("member_data",jarray.toString());
					mAq.ajax(HttpAddress.REGISTER_UPLOADMEMBERS, params, String.class,new AjaxCallback<String>(){
						@Override
						public void callback(String url, String str, AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							dismissProgressDialog();
							if(str==null){
								Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();;
							}else{
								Log.e("=======REGISTER_UPLOADMEMBERS===========", str);
								str = str.replace("\ufeff", "");
								try {
									JSONObject jsonObject  = new JSONObject(str);
									// Only code 0 moves on to InvitedSucessPageAct, carrying the
									// full member list and credentials, and finishes this screen;
									// 10007 does nothing, and other codes go to
									// ShowServiceMessage.
									if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){
										if(jsonObject.getInt("code") == 0){
											String errorMessage="";
												Intent intent = new Intent(getActivity(),InvitedSucessPageAct.class);
												intent.putExtra("updatedMembers", members);
												intent.putExtra("userName", getIntent().getStringExtra("userName"));
												intent.putExtra("password", getIntent().getStringExtra("password"));
												intent.putExtra("token", getIntent().getStringExtra("token"));
												startActivity(intent);
												finish();
											
											if(!errorMessage.equals("")){
												errorMessage=errorMessage.substring(0, errorMessage.length()-2);
												Toast.makeText(getActivity(),errorMessage+getString(R.string.toast_error_userinvite_1), Toast.LENGTH_SHORT).show();
											}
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
				}else{
					/* 提交列表 start */
						  listDialog = new ListItemDialog(getActivity());
						  // With no members, the dialog asks first: position 0 stays here, and any
						  // other position proceeds to the success page with the empty list and no
						  // upload.
						  listDialog.setNoTitle();
						  listDialog.setItems(new String[]{getString(R.string.dialog_userinvite_item3),getString(R.string.dialog_userinvite_item4)}, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								listDialog.dismiss();
								if(position!=0){
									Intent intent = new Intent(getActivity(),InvitedSucessPageAct.class);
									intent.putExtra("updatedMembers", members);
									intent.putExtra("userName", getIntent().getStringExtra("userName"));
									intent.putExtra("password", getIntent().getStringExtra("password"));
									intent.putExtra("token", getIntent().getStringExtra("token"));
									startActivity(intent);
									finish();
								}
							}
						});
						listDialog.show();
					/* 提交列表 end */
				}
			}
		});
		 /* 完成 end */
	}
	
	/**
	 * Handles the add button and taps on the input panel. Empty name or phone is ignored, and a
	 * phone already in the list shows a toast and adds nothing.
	 */
	public void onclick(View v){
		switch(v.getId()){
		case R.id.userinvited_bt_add:
			String name = mAq.id(R.id.userinvited_edt_name).getText().toString();
			String phone = mAq.id(R.id.userinvited_edt_phonenumb).getText().toString();
			if(name.equals("")||phone.equals("")){
				break;
			}
			SortModel bean = new SortModel();
			bean.setMember_name(name);
			bean.setMobile(phone);
			Iterator<SortModel> ite = members.iterator();
			SortModel addbean;
			while(ite.hasNext()){
				addbean = ite.next();
				if(addbean.getMobile().equals(phone)){
					Toast.makeText(getActivity(), R.string.toast_error_userinvite_2,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			members.add(bean);
			mAdapter.notifyDataSetChanged();
			// After adding, the list scrolls to the new last row and both inputs are cleared for
			// the next entry.
			mListView.setSelection(members.size()-1);
			mAq.id(R.id.userinvited_edt_name).text("");
			mAq.id(R.id.userinvited_edt_phonenumb).text("");
			break;
		// Tapping the panel area closes the keyboard and hides the panel without adding anything.
		case R.id.userinvited_addlay:
			InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAq.id(R.id.userinvited_edt_name).getView().getWindowToken(), 0);
			mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input panel is visible, Back only hides the panel and keyboard and consumes
		// the event; otherwise it behaves as usual.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mAq.id(R.id.userinvited_addlay).getView().getVisibility() == View.VISIBLE){
				InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAq.id(R.id.userinvited_edt_name).getView().getWindowToken(), 0);
				mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
				return true;
				
			}
			return super.onKeyDown(keyCode, event);
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		//当返回OK的时
		if(resultCode ==RESULT_OK&&requestCode==100){
	    	// Nothing is added on a null or empty result. Each selected person whose mobile
	    	// matches an existing member is flagged not useful, and only unflagged ones are
	    	// appended.
	    	ArrayList<SortModel> selectedmembers = (ArrayList<SortModel>)data.getSerializableExtra("selsetPeople");
	    	if(selectedmembers==null||selectedmembers.size()==0){
	    		return;
	    	}
	    	for(SortModel addbean : selectedmembers){
	    		for(SortModel bean : members){
	    			if(addbean.getMobile().equals(bean.getMobile())){
	    				addbean.setUserful(false);
	    			}
	    		}
	    	}
	    	for(SortModel bean : selectedmembers){
	    		if(bean.isUserful()){
	    			members.add(bean);
	    		}
	    	}
	    	mAdapter.notifyDataSetChanged();
		}
		 super.onActivityResult(requestCode,resultCode,data);
	}
	
	  /**    拖曳排序    start    **/    
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which, int direction) {
			// which is the flung row's adapter position; the footer is not in members, so indexes
			// line up with the list.
			members.remove(which);
			mAdapter.notifyDataSetChanged();
		}
		};
		
		/**
		 * The controller is set up for removal by fling only, with sorting disabled.
		 */
		public DragSortController buildController(DragSortListView dslv) {
			MyDSController controller = new MyDSController(dslv);
			controller.setRemoveEnabled(true);
			controller.setSortEnabled(false);
			controller.setRemoveMode(DragSortController.FLING_REMOVE);
			return controller;
		}
		
		private class MyDSController extends DragSortController {
			DragSortListView mDslv;
			public MyDSController(DragSortListView dslv){
				super(dslv);
				mDslv = dslv;
			}
			@Override
			public int startDragPosition(MotionEvent ev) {
				// Returning -1 means no touch starts a drag, so rows can only be flung away and
				// never reordered.
				return -1;
			}

			@Override
			public View onCreateFloatView(int position) {
				// The floating image of a flung row is built fresh from the adapter's own row view
				// for that position.
				View v = mAdapter.getView(position, null, mDslv);
				return v;
			}

			@Override
			public void onDestroyFloatView(View floatView) {
			}
		
	  }
		
		  /**    拖曳排序    end    **/
}

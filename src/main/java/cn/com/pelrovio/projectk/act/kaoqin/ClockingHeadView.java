/*
 * Header bar for the attendance screens. It shows a title and, when subordinate members exist, a
 * drop-down arrow that opens a popup list of them. The constructor inflates the layout and shows
 * the logged-in member's name. It then fills the shared mPersons list from the local database, or,
 * when that is empty, from a server request whose result it saves back to the database. Once the
 * list has entries, initListener makes the arrow open a PopupWindow sized from the measured rows,
 * and makes each row tap select that member, put their name in the title and notify any registered
 * OnMemberListItemClickListener.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockingHeadView extends LinearLayout {
	
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	private Context mContext;
	private TextView mTitle;
	private ImageView mBottomArrow;
	private View mArrowWrapper;
	private ListView mContentListView;
	private Adapter mAdapter;
	/**
	 * Shared with the adapter by reference, so adding to it and calling notifyDataSetChanged is
	 * how the popup rows change; after a network load its first entry is the user's own.
	 */
	private List<Person> mPersons = new ArrayList<Person>();
	private PopupWindow mPopupWindow;
	public ImageButton mRightIcon, mLeftIcon;
	public TextView mTxtRight;
	private AQuery mAQuery;

	private OnMemberListItemClickListener mOnMemberListItemClickListener;
	private OnLeftButtonClicklistener onLeftButtonClicklistener;	//左侧按钮的监听器
	
	/**
	 * Member last tapped in the popup; null until a row is tapped, in which case
	 * setMemberNameToTitle falls back to the logged-in member's name.
	 */
	private Person mPerson;
	/**
	 * Read when a load succeeds; the database path runs inside the constructor, so setting this
	 * afterwards can only affect a network load that finishes later.
	 */
	private boolean initVisible =true;//控制箭头初始是否可见

	public ClockingHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAQuery = new AQuery(context);
		LayoutInflater.from(context).inflate(R.layout.clocking_headview, this, true);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mTitle = (TextView) findViewById(R.id.clocking_head_title);
		mBottomArrow = (ImageView) findViewById(R.id.clocking_head_arrow);
		mRightIcon = (ImageButton)findViewById(R.id.clocking_head_right);
		mLeftIcon = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mArrowWrapper = findViewById(R.id.clocking_head_arrow_wrapper);
		// Inflated with no parent because it becomes the content of the popup window rather than a
		// child of this header.
		mContentListView = (ListView) LayoutInflater.from(context).inflate(R.layout.pop_content_view, null);
		mAdapter = new Adapter(mPersons);
		mContentListView.setAdapter(mAdapter);
		
		mTitle.setText(GlobalVar.UserInfo.member_name);

		debug("-----------------mTitle.setText = "+GlobalVar.UserInfo.member_name);
		
		// A database failure is only printed, leaving the list empty, the arrow in its layout
		// state and no listeners attached.
		try {
			loadData();
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * 加载数据
	 * @throws DbException 
	 */
	private void loadData() throws DbException {
		// 从数据库中读取
		List<Person> findPersons = DbUtil.getPersons(mContext);
		// A null or empty result falls through to the server; only a non-empty stored list enables
		// the arrow and listeners here.
		if (findPersons != null && findPersons.size() != 0) {
			mPersons.addAll(findPersons);
			mAdapter.notifyDataSetChanged();
			if(isInitVisible()){
				mBottomArrow.setVisibility(View.VISIBLE);
			}
			initListener();
		} else {
			// 从网络加载
			loadDataFromNet();
		}
	}
	
	/**
	 * 从网络加载数据
	 */
	private void loadDataFromNet() {
		// Asks for the members whose superior is the logged-in member, sending the login token and
		// a fixed source value with the request.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("superior_id", GlobalVar.UserInfo.member_id);
		String token = Login_util.getInstance().getToken(mContext);
		params.put("token", token);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_GET_CHILD_MEMBERLIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				debug("callback url=" + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				// Any status other than 200, or a null body, is ignored, leaving the list empty
				// and the arrow unchanged.
				if (status.getCode() == 200) {
					if (object != null) {
						try {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(object);
							} catch (JSONException e) {
								// 解析失败时去掉首字符再解析
								jsonObject = new JSONObject(object.substring(1));
							}
							// Code "0" means success; any other code is passed to
							// ShowServiceMessage to be shown to the user.
							if (jsonObject.getString("code") != null
									&& jsonObject.getString("code").equals(
											"0")) {
								String dataStr = jsonObject
										.getString("data");

								// An empty or "[]" data string means no subordinates, so the arrow
								// is hidden and nothing is stored.
								if (dataStr == null || "".equals(dataStr)
										|| "[]".equals(dataStr)) {
									hideArrow();
									return;
								}

								ArrayList<Person> persons = Person
										.str4List(dataStr);
								if (persons != null && persons.size() != 0) {
									// 初始化的时候，给自己也加一个name
									Person mySelf = new Person();
									// The user's own entry gets member id 0 and starts selected,
									// so the popup opens with it checked at the top.
									mySelf.setMember_id(0);
									mySelf
											.setMember_name(GlobalVar.UserInfo.member_name);
									mySelf.setSelected(true);
									mPersons.add(mySelf);
									mPersons.addAll(persons);
									mAdapter.notifyDataSetChanged();
									if(isInitVisible()){
										mBottomArrow.setVisibility(View.VISIBLE);
									}
									initListener();
									// 存入数据库。
									DbUtil.savePersons(mContext, mPersons);
								}
							} else {
								if (jsonObject != null && jsonObject.getString("code") != null) {
									ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
								}
							}
						} catch (JSONException e) {
							// Parse and save failures are only printed; if saving fails, the
							// in-memory list and listeners are already in place.
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化监听器
	 */
	private int mListviewHeight = 0 ;
	private void initListener() {
		mArrowWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A GONE arrow disables the popup even though this listener stays attached.
				if (mBottomArrow.getVisibility() != View.GONE) {
					if (mListviewHeight == 0) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							// Each row is built and measured unconstrained (spec 0) to sum the
							// heights, and the last row adds half its height again; three rows of
							// 40 px with 2 px dividers give 42+42+42+21 = 147.
							View itemView = mAdapter.getView(i, null, mContentListView);
							itemView.measure(0, 0);
							int measuredHeight = itemView.getMeasuredHeight() + mContentListView.getDividerHeight();
							mListviewHeight += measuredHeight;
							if (i == mAdapter.getCount()-1) {
								mListviewHeight += measuredHeight/2;
							}
						}
						
						// With six or more rows the height is cut to two thirds in integer steps
						// so the list scrolls: six rows of 42 px give 273, then 273/3*2 = 182.
						if (mAdapter.getCount() >= 6) {
							mListviewHeight = (mListviewHeight /3) *2;
						}
					}
					
					if (mPopupWindow == null) {
						// Created once at a third of the header width; being focusable with a
						// background drawable lets a touch outside close it.
						mPopupWindow = new PopupWindow(mContentListView, findViewById(R.id.clocking_head).getWidth()/3, mListviewHeight);
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setTouchable(true);
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					}
					// The x offset centres the popup under the header: a 900 px header gives a 300
					// px popup shifted by 450-150 = 300.
					mPopupWindow.showAsDropDown(findViewById(R.id.clocking_head),findViewById(R.id.clocking_head).getWidth()/2 - mPopupWindow.getWidth()/2, 0);
					
				}
				
			}
		});
		
		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The outside listener is told first, before the selection and title change below.
				if (mOnMemberListItemClickListener != null) {
					mOnMemberListItemClickListener.OnItemClick(parent, view, position, id);
				}	
				
				Adapter adapter = (Adapter) parent.getAdapter();
				mPerson = (Person) adapter.getItem(position);
				// Clears every flag so that only the tapped member shows the check mark.
				for (int i = 0; i < mPersons.size(); i++) {
					mPersons.get(i).setSelected(false);
				}
				mPerson.setSelected(true);
				setTitleText(mPerson.getMember_name());
				
				adapter.notifyDataSetChanged();
				
				mPopupWindow.dismiss();
			}
		});
	}
	/**
	 * 显示右侧按钮
	 */
	public void showRightButton(){
		mRightIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideRightButton(){
		mRightIcon.setVisibility(View.GONE);
	}
	
	/**
	 * 显示收缩按钮
	 */
	public void showArrow() {
		// The arrow comes back only when there are members to list.
		if(mPersons != null && mPersons.size() != 0){
			mBottomArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏收缩按钮
	 */
	public void hideArrow() {
		mBottomArrow.setVisibility(View.GONE);
	}
	
	public OnMemberListItemClickListener getOnMemberListItemClickListener() {
		return mOnMemberListItemClickListener;
	}

	public void setOnMemberListItemClickListener(
			OnMemberListItemClickListener mOnMemberListItemClickListener) {
		this.mOnMemberListItemClickListener = mOnMemberListItemClickListener;
	}
	
	/**
	 * 获得第一个左侧按钮的接口
	 */
	
	public OnLeftButtonClicklistener getOnLeftButtonClicklistener(){
		return onLeftButtonClicklistener;
	}
	
	public void setOnLeftButtonClicklistener(OnLeftButtonClicklistener listener){
		this.onLeftButtonClicklistener = listener;
	}
	
	public interface OnMemberListItemClickListener {
		public void OnItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	/**
	 * 左侧按钮的接口
	 */
	
	interface OnLeftButtonClicklistener{
		//左侧按钮点进行后调用的方法
		public void onLeftButtonClick(View view);
	}
	
	/**
	 * Puts back the chosen member's name, or the logged-in member's name when nothing has been
	 * chosen.
	 */
	public void setMemberNameToTitle() {
		if (mPerson != null) {
			mTitle.setText(mPerson.getMember_name());
		} else {
			mTitle.setText(GlobalVar.UserInfo.member_name);
		}
	}
	
	public void setTitleText(String text) {
		mTitle.setText(text);
	}
	
	private void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * Row adapter over the same list object as mPersons, so it sees every add made by the loaders.
	 */
	class Adapter extends BaseAdapter {

		private List<Person> persons = new ArrayList<Person>();
		
		public Adapter(List<Person> mPersons) {
			persons = mPersons;
		}
		
		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New rows keep their Holder in the view tag; recycled rows reuse it and skip the id
			// lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.clocking_popwindow_item, null);
				convertView.setTag(holder);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.clocking_popwindow_item_checked);
				holder.mTextView = (TextView) convertView.findViewById(R.id.clocking_popwindow_item_membername);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			Person person = (Person) getItem(position);
			holder.mTextView.setText(person.getMember_name());
			// INVISIBLE keeps the check mark's space, so names stay aligned whether or not a row
			// is selected.
			if (person.isSelected()) {
				holder.mImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mImageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		class Holder {
			ImageView mImageView;
			TextView mTextView;
		}
		
	}

	public boolean isInitVisible() {
		return initVisible;
	}

	public void setInitVisible(boolean initVisible) {
		this.initVisible = initVisible;
	}
	
}

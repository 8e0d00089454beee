/*
 * Shows a searchable, letter-indexed list of members and returns the chosen ones to the caller as
 * an activity result. Member JSON comes from the Cakecontrol cache when there is one, otherwise
 * from an AQuery request. paseJsonStr turns the JSON into SortModel entries in the shared members
 * list, derives their spell and sort-letter fields, sorts them with PinyinComparator and refreshes
 * the adapter. Typing in the filter box gives the adapter a filtered, sorted list, and touching a
 * letter on the side bar scrolls to that letter's first item. The right title button sends back
 * every selected member; in single-choice mode a tap sends back one member.
 */
package cn.com.pelrovio.projectk.act.schedule;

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

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.memberselect.MemberList_adapter;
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
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends Activity implements View.OnClickListener {

	private ClearEditText mClearEditText;
	private ImageButton mBtnLeft;
	private ImageButton mBtnRight;
	private TextView mTxtTitle;

	private ListView mSortListView;// list控件
	/** 是否多选 */
	private boolean isMutilChoice = true;

	private SideBar sideBar;
	private TextView dialog;
	private MemberList_adapter mAdapter;
	/** 汉字转拼音的类 */
	private CharacterParser characterParser;
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	private PinyinComparator pinyinComparator;
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_layout);

		// initVariable must run before loadData, which uses mAQuery. initView must run before
		// loadData and initListener, which use the adapter, characterParser, pinyinComparator and
		// the views.
		initVariable();
		initView();
		loadData();
		initListener();

	}

	private void initView() {
		// 标题栏
		mBtnLeft = (ImageButton) findViewById(R.id.title_left);
		mBtnRight = (ImageButton) findViewById(R.id.title_right);
		mTxtTitle = (TextView) findViewById(R.id.title_text);

		mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// The adapter receives the members list. paseJsonStr later fills and sorts that same list
		// instance and then calls notifyDataSetChanged.
		mAdapter = new MemberList_adapter(this, members, isMutilChoice);
		mSortListView.setAdapter(mAdapter);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		//设置标题
		mTxtTitle.setText("人员列表");
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
	}

	private void initListener() {
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// In multi-choice mode the tapped item's selected flag is flipped in place and the
				// list is redrawn; getSelectDatas collects the choices later. In single-choice
				// mode the tapped member is returned under the "member" extra with RESULT_OK, and
				// the activity closes.
				if (isMutilChoice) {
					Object select = mAdapter.getItem(position);
					SortModel sortModel = (SortModel) select;
					sortModel.setSelected(!sortModel.getIsSelected());
					mAdapter.notifyDataSetChanged();
				} else {
					Object select = mAdapter.getItem(position);
					SortModel sortModel = (SortModel) select;
					Intent intent = new Intent();
					intent.putExtra("member", sortModel);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no list item starts with the touched letter, so the scroll position is
				// left unchanged.
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 这里的s表示文字改变后输入框显示的内容
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 *            输入框字符
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter shows the whole members list. Because it is that same list, the sort
		// below reorders members in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();

				// A member matches when its name contains the text as typed, or when its full or
				// first spell starts with the upper-cased text. For example, with a first spell of
				// "ZS", typing "zs" matches because it becomes "ZS".
				if (name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView数据设置排序字母
	 * 
	 * @param members
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> members) {

		for (int i = 0; i < members.size(); i++) {
			SortModel sortModel = members.get(i);

			// 取拼音首字母
			String sortString = members.get(i).getFullSpell().substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		// Returns the same list it was given, so the cast at the caller keeps members as an
		// ArrayList.
		return members;
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		// Cached JSON is parsed at once and no request is sent. The 0 argument here matches the
		// one passed to setMembersCake.
		String json_str = Cakecontrol.getMemberscake(this, 0);
		if(json_str != null){
			findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			paseJsonStr(json_str);
		}else{
			mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String json_str, AjaxStatus status) {
					findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
					// A non-200 status or a null body shows the connection-error toast and leaves
					// members as it was.
					if (status.getCode() == 200 && json_str != null) {
						paseJsonStr(json_str);
					} else {
						Toast.makeText(MemberListActivity.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	private void paseJsonStr(String json_str){
		try {
			JSONObject jsonObject = new JSONObject(json_str);
			Log.i("SEARTECH_PERSON", json_str);
			// Only a response with code 0 is cached and parsed; any other code is handed to
			// ShowServiceMessage.
			if (jsonObject.getInt("code") == 0) {
				Cakecontrol.setMembersCake(this, json_str, 0);
				JSONArray membersJsonArr = jsonObject.getJSONArray("data");
				if (membersJsonArr != null) {
					// An empty array returns before notifyDataSetChanged, so the list stays as it
					// was.
					if (membersJsonArr.length() == 0) {
						// 无数据
						return;
					}
					for (int i = 0; i < membersJsonArr.length(); i++) {
						SortModel member = new SortModel();
						JSONObject memberJson = membersJsonArr.getJSONObject(i);
						// A missing key throws JSONException to the catch below, which skips the
						// sort and notifyDataSetChanged for any members already added.
						int id = memberJson.getInt("member_id");
						String name = memberJson.getString("member_name");
						String avatar = memberJson.getString("avatar");
						String department = memberJson.getString("department_name");
						member.setMember_name(name);
						member.setMember_id(id + "");
						member.setAvatar(avatar);
						member.setDepartment_name(department);
						// Both spells are stored upper-cased so that filterData can compare them
						// with the upper-cased filter text.
						member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
						member.setFullSpell(characterParser.getSelling(member.getMember_name()).toUpperCase());
						members.add(member);
					}
					members = (ArrayList<SortModel>) filledData(members);

					// 根据a-z进行排序源数据
					Collections.sort(members, pinyinComparator);

					mAdapter.notifyDataSetChanged();
				}
			} else {
				ShowServiceMessage.Show(this, jsonObject.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds each member that is currently selected to mSelectMembers and returns that field itself,
	 * so entries added by earlier calls stay in the set.
	 */
	public HashSet<SortModel> getSelectDatas(){
		for (SortModel bean : members) {
			if(bean.getIsSelected()){
				mSelectMembers.add(bean);
			}
		}
		return mSelectMembers;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// 返回选中的人员
			Intent intent = new Intent();
			// Copies the selection into a new HashSet, so the extra holds a separate set rather
			// than the activity's mSelectMembers field.
			HashSet<SortModel> hashDatas = new HashSet<SortModel>();
			hashDatas.addAll(getSelectDatas());
			intent.putExtra("selectMembers", hashDatas);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

	
}

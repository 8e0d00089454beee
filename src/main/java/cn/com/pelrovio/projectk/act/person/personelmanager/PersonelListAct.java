/*
 * Lists all members in a searchable, letter-indexed list and opens a member's detail screen when a
 * row is tapped. Member JSON comes from a local cache or, when nothing is cached, from the
 * SEARTECH_PERSON request. paseJsonStr turns it into SortModel objects with first and full
 * spellings and sort letters, then sorts them with PinyinComparator. members is shared with
 * Contact_Allpeople_adapter, so it is filled in place and the adapter is notified. Typing in the
 * filter box hands the adapter either a new filtered list or the re-sorted full list.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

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
import cn.com.pelrovio.projectk.act.contacts.Contact_Allpeople_adapter;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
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

public class PersonelListAct extends Activity {
	AQuery mAQuery;
	ListView mSortListView;
	SideBar sideBar;
	TextView dialog;
	private Contact_Allpeople_adapter mAdapter;
	ClearEditText mClearEditText;
	/**
	 * The full member list, given to the adapter by reference; when the filter text is empty,
	 * filterData passes this same list back to the adapter.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	private CharacterParser characterParser;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contact_allpeople);
		// getActivity is this class's own helper and returns this activity.
		mAQuery = new AQuery(getActivity());
		mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// The adapter starts with the empty members list and shows rows only after paseJsonStr
		// fills that same list.
		mAdapter = new Contact_Allpeople_adapter(getActivity(), members);
		mSortListView.setAdapter(mAdapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		loadData();
		initListener();
	}

	private void initListener() {
		ImageButton mImgBt = (ImageButton) findViewById(R.id.contacts_group_back);
		mImgBt.setImageResource(R.drawable.pub_back_xml);
		mImgBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.person_list_1);
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long arg3) {
				Intent intent = new Intent();
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				SortModel bean = (SortModel) mSortListView
						.getAdapter().getItem(position);
				intent.setClass(getActivity(), PersonelMainFragAct.class);
				// member_id and member_name are passed to PersonelMainFragAct as string extras.
				intent.putExtra("member_id", bean.getMember_id());
				intent.putExtra("member_name", bean.getMember_name());
				startActivity(intent);
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 當輸入框里面的值為空，更新為原來的列表，否則為過濾數據列表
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

	/**
	 * 根據输入框中的值來過濾數據並更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// Empty text restores the full list, so the sort below reorders members itself. Otherwise
		// a member matches if its name contains the text as typed, or if its full or first
		// spelling starts with the upper-cased text. For example, "zhang" matches a full spelling
		// "ZHANGSAN", and "zs" matches a first spelling "ZS".
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				if (name.indexOf(filterStr.toString()) != -1
						|| fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根據a-z進行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView的数据设置首字母
	 * 
	 * @param members
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> members) {
		for (int i = 0; i < members.size(); i++) {
			SortModel sortModel = members.get(i);
			// Takes the first character of the full spelling: "LIMING" gives "L", and a spelling
			// that starts with a digit or symbol gives "#". The list is changed in place and the
			// same object is returned.
			String sortString = members.get(i).getFullSpell()
					.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return members;
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));

		// A cached response under key 0 is used without any network call; the loading view
		// micro_chat_memberlist_ is hidden on both paths.
		String json_str = Cakecontrol.getMemberscake(getActivity(), 0);
		if (json_str != null) {
			findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			paseJsonStr(json_str);
		} else {
			mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json_str,
								AjaxStatus status) {
							findViewById(R.id.micro_chat_memberlist_)
									.setVisibility(View.GONE);
							// The response needs HTTP 200 and a non-null body; anything else shows
							// a connection error and leaves the list empty.
							if (status.getCode() == 200 && json_str != null) {
								paseJsonStr(json_str);
							} else {
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void paseJsonStr(String json_str) {
		try {
			JSONObject jsonObject = new JSONObject(json_str);
			Log.i("SEARTECH_PERSON", json_str);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				// Only a code-0 response is cached, so the next time the screen opens it reads the
				// cache and skips the request.
				Cakecontrol.setMembersCake(getActivity(), json_str, 0);
				JSONArray membersJsonArr = jsonObject.getJSONArray("data");
				// Parsed members are appended to members rather than replacing it. A missing key
				// makes getInt or getString throw JSONException, which ends the loop; members
				// added up to that point stay unsorted and the adapter is not notified.
				if (membersJsonArr != null && membersJsonArr.length() != 0) {
					for (int i1 = 0; i1 < membersJsonArr.length(); i1++) {
						SortModel member = new SortModel();
						JSONObject memberJson = membersJsonArr
								.getJSONObject(i1);
						int id = memberJson.getInt("member_id");
						String name = memberJson.getString("member_name");
						String avatar = memberJson.getString("avatar");
						String department = memberJson
								.getString("department_name");
						member.setMember_name(name);
						// The numeric id is stored as a string, so 42 becomes "42".
						member.setMember_id(id + "");
						member.setAvatar(avatar);
						member.setMobile(memberJson.getString("mobile"));
						member.setDepartment_name(department);
						member.setGroup_name(memberJson
								.getString("position_name"));
						member.setFirstSpell(GB2Alpha
								.getInstance()
								.String2Alpha(member.getMember_name())
								.toUpperCase());
						member.setFullSpell(characterParser.getSelling(
								member.getMember_name()).toUpperCase());
						members.add(member);
					}
					// 根据a-z进行排序源数据
					members = (ArrayList<SortModel>) filledData(members);
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ShowServiceMessage.Show(getActivity(),
						jsonObject.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns this activity, so every getActivity() call in this class and its listeners resolves
	 * to it.
	 */
	private Activity getActivity() {
		return this;
	}
}

/*
 * Fragment that lists all members alphabetically by pinyin, with a letter side bar and a search
 * box. loadData first shows any cached member JSON, then always requests a fresh list. The cached
 * and fresh JSON both pass through paseJsonStr, which rebuilds the member list, computes spellings
 * and section letters, sorts, caches and refreshes the adapter. Typing in the search box filters
 * the full list and hands the result to the adapter. Tapping a row opens the person's info through
 * the hosting ContactsAct, and the back button opens the slide menu of BaseFragActivity.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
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

@SuppressLint("ValidFragment")
public class Contact_Allpeople extends Fragment {

	Activity act;
	View mainView;
	SideBar sideBar;
	TextView dialog;
	ListView mSortListView;
	private Contact_Allpeople_adapter mAdapter;
	ClearEditText mClearEditText;

	AQuery mAQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		mainView = inflater.inflate(R.layout.contact_allpeople, container, false);
		mAQuery = new AQuery(act);
		mSortListView = (ListView) mainView.findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) mainView.findViewById(R.id.sidrbar);
		dialog = (TextView) mainView.findViewById(R.id.dialog);
		// The side bar shows the currently touched letter in this TextView.
		sideBar.setTextView(dialog);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// The adapter receives the members list itself, so refilling it in paseJsonStr and calling
		// notifyDataSetChanged updates the rows without updateListView.
		mAdapter = new Contact_Allpeople_adapter(act, members);
		mSortListView.setAdapter(mAdapter);
		mClearEditText = (ClearEditText) mainView.findViewById(R.id.filter_edit);
		loadData();
		initListener();
		return mainView;
	}

	private void initListener() {
		mainView.findViewById(R.id.contacts_group_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});
		// Reads the item from the adapter's current list, so positions refer to the filtered list
		// while a search is active.
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ContactsAct) getActivity()).starttoPersonInfo(((SortModel) mSortListView.getAdapter().getItem(position)).getMember_id() + "");
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no member has the touched letter; the list
				// then stays where it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke, including deletions back to an empty box.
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

	private CharacterParser characterParser;
	/**
	 * Full, unfiltered member list; filterData always searches this, never the adapter's current
	 * list.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;

	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query hands the full list back to the adapter; the sort below then sorts
			// members in place.
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String name_fullspell = sortModel.getFullSpell();
				String name_firstspell = sortModel.getFirstSpell();
				// Three match rules: the name contains the text as typed (case-sensitive), or the
				// uppercased full pinyin or initials start with the uppercased text; for example
				// "zs" matches a member whose initials are "ZS".
				if (name.indexOf(filterStr.toString()) != -1 || name_fullspell.startsWith(filterStr.toUpperCase()) || name_firstspell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * Sets each member's section letter in place from the first character of its full spelling: an
	 * uppercase A to Z letter is kept, and anything else, including an empty spelling, becomes
	 * "#".
	 */
	private List<SortModel> filledData(List<SortModel> members) {
		for (int i = 0; i < members.size(); i++) {
			SortModel sortModel = members.get(i);

			// 取拼音的首字母
			String pinyin = members.get(i).getFullSpell().length() > 0 ? members.get(i).getFullSpell().substring(0, 1) : "";
			String sortString = pinyin.toUpperCase();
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
		params.put("token", Login_util.getInstance().getToken(act));
		// Cache slot 0 holds the last successful response; when present, the list is shown from it
		// and the micro_chat_memberlist_ view is hidden before the network request still runs to
		// refresh it.
		String json_str = Cakecontrol.getMemberscake(act, 0);
		if (json_str != null) {
			mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			paseJsonStr(json_str);
		}

		mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json_str, AjaxStatus status) {
				// Hidden whatever the outcome, so it does not stay visible after a failure.
				mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
				// On a non-200 status or null body, only a toast is shown and any list already
				// built from the cache stays.
				if (status.getCode() != 200 || json_str == null) {
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					paseJsonStr(json_str);

				}
			}
		});
	}

	private void paseJsonStr(String json_str) {
		try {
			JSONObject jsonObject = new JSONObject(json_str);
			Log.i("SEARTECH_PERSON", json_str);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				// Only code 0 responses are cached, and a parse of the cached string writes it
				// back unchanged.
				Cakecontrol.setMembersCake(act, json_str, 0);
				JSONArray membersJsonArr = jsonObject.getJSONArray("data");
				// An empty data array leaves the current list as it was; a missing "data" key
				// throws and lands in the catch below.
				if (membersJsonArr != null && membersJsonArr.length() != 0) {
					// Cleared first so the new response replaces the list instead of appending to
					// it.
					members.clear();
					for (int i = 0; i < membersJsonArr.length(); i++) {
						SortModel member = new SortModel();
						JSONObject memberJson = membersJsonArr.getJSONObject(i);
						int id = memberJson.getInt("member_id");
						String name = memberJson.getString("member_name");
						String avatar = memberJson.getString("avatar");
						String department = memberJson.getString("department_name");
						member.setMember_name(name);
						member.setMember_id("" + id);
						member.setAvatar(avatar);
						member.setMobile(memberJson.getString("mobile"));
						member.setDepartment_name(department);
						member.setGroup_name(memberJson.getString("position_name"));
						// Initials come from GB2Alpha and the full spelling from CharacterParser,
						// both uppercased to match the uppercased query in filterData.
						member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
						member.setFullSpell(characterParser.getSelling(member.getMember_name()).toUpperCase());
						members.add(member);
					}
					// filledData returns the same list it was given, so this keeps the instance
					// passed to the adapter at creation.
					members = (ArrayList<SortModel>) filledData(members);
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ShowServiceMessage.Show(act, jsonObject.getString("code"));
			}
		} catch (JSONException e) {
			// A missing field in any member aborts the whole parse; members already added stay,
			// and the adapter is refreshed with them.
			mAdapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}
}

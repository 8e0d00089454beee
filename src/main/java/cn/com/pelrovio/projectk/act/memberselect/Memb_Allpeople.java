/*
 * Builds a searchable, letter-indexed list for picking people. Members come from the caller, from
 * cache slot 0 of Cakecontrol, or from the SEARTECH_PERSON request. Each member gets upper-cased
 * first-letter and full spellings from GB2Alpha and CharacterParser, and a sort letter from
 * filledData. The list is then sorted with PinyinComparator and shown through MemberList_adapter.
 * A tap either toggles a member's selection, or in single-choice mode returns that member to the
 * activity and finishes it. The side bar jumps to a letter, the search box refilters on every
 * edit, and getSelectDatas gathers the selected members.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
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

public class Memb_Allpeople {
	Activity act;
	View mainView;
	ListView mSortListView;
	SideBar sideBar;
	TextView dialog;
	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;
	AQuery mAQuery;
	private MemberList_adapter mAdapter;
	ClearEditText mClearEditText;
	private boolean isMutilChoice = false;
	/**
	 * The adapter is built on this same list; members are only appended here, and nothing in this
	 * class clears it.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	/**
	 * Selections accumulate here across getSelectDatas calls; entries are added but never removed.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();

	public Memb_Allpeople(Activity act, boolean isMutilChoice, ArrayList<SortModel> members) {
		this.act = act;
		this.isMutilChoice = isMutilChoice;
		this.mAQuery = new AQuery(act);
		this.mainView = LayoutInflater.from(act).inflate(R.layout.memberselect_members, null);
		this.mSortListView = (ListView) mainView.findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) mainView.findViewById(R.id.sidrbar);
		dialog = (TextView) mainView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		this.mAdapter = new MemberList_adapter(act, this.members, isMutilChoice);
		mSortListView.setAdapter(mAdapter);
		this.mClearEditText = (ClearEditText) mainView.findViewById(R.id.filter_edit);
		if (members != null) {
			for (SortModel member : members) {
				// Spellings must be set before filledData, which reads the first character of the
				// full spelling.
				member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
				member.setFullSpell(characterParser.getSelling(member.getMember_name()).toUpperCase());
			}
			ArrayList<SortModel> members1 = (ArrayList<SortModel>) filledData(members);
			Collections.sort(members1, pinyinComparator);
			this.members.addAll(members1);
			mAdapter.notifyDataSetChanged();
			// Data is already present, so the micro_chat_memberlist_ view is hidden at once; on
			// the loading path it is hidden only when data arrives.
			mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
		} else
			loadData();
		initListener();
	}

	private void initListener() {
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A tap only flips the model's flag; the adapter redraws the check box from it.
				if (isMutilChoice) {
					SortModel sortModel = (SortModel) mAdapter.getItem(arg2);
					sortModel.setSelected(!sortModel.getIsSelected());
					mAdapter.notifyDataSetChanged();
				} else {
					// getItem reads the adapter's current list, so the position maps to the
					// filtered rows rather than to members.
					SortModel sortModel = (SortModel) mAdapter.getItem(arg2);
					Intent intent = new Intent();
					intent.putExtra("member", sortModel);
					act.setResult(Activity.RESULT_OK, intent);
					act.finish();

				}
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The section is the letter's character code; -1 means no row has that sort
				// letter, so the list does not move.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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

	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query points the adapter back at members itself, restoring the full list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// The name matches any substring as typed, while the spellings match only as
				// prefixes of the upper-cased query; with full spelling WANGLI and first spelling
				// WL, both "wang" and "wl" match.
				if (name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase()) || firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * Sets each sort letter from the first character of the full spelling and returns the same
	 * list. A spelling starting with L gives "L", and one starting with a digit gives "#". Each
	 * full spelling needs at least one character.
	 */
	private List<SortModel> filledData(List<SortModel> members) {

		for (int i = 0; i < members.size(); i++) {
			SortModel sortModel = members.get(i);
			String sortString = members.get(i).getFullSpell().substring(0, 1).toUpperCase();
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
		// When slot 0 holds a response it is parsed at once and no request is made.
		String json_str = Cakecontrol.getMemberscake(act, 0);
		if (json_str != null) {
			mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			paseJsonStr(json_str);
		} else {
			mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String json_str, AjaxStatus status) {
					// The loading view is hidden whether or not the request succeeded.
					mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
					if (status.getCode() == 200 && json_str != null) {
						paseJsonStr(json_str);
					} else {
						Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
				}

			});
		}
	}

	/**
	 * Caches the response only when code is 0, then appends every non-null member built by
	 * AllPeopleFragment.member without clearing earlier entries. A non-zero code goes to
	 * ShowServiceMessage, and bad JSON is only logged.
	 */
	private void paseJsonStr(String json_str) {
		try {
			JSONObject jsonObject = new JSONObject(json_str);
			Log.i("SEARTECH_PERSON", json_str);
			if (jsonObject.getInt("code") == 0) {
				JSONArray membersJsonArr = jsonObject.getJSONArray("data");
				Cakecontrol.setMembersCake(act, json_str, 0);
				if (membersJsonArr != null && membersJsonArr.length() != 0) {
					for (int i = 0; i < membersJsonArr.length(); i++) {
						SortModel member = AllPeopleFragment.member(membersJsonArr.getJSONObject(i));
						if (member == null) {
							continue;
						}
						member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
						member.setFullSpell(characterParser.getSelling(member.getMember_name()).toUpperCase());
						members.add(member);
					}
					// filledData returns the list it was given, so members still refers to the
					// list the adapter was built with.
					members = (ArrayList<SortModel>) filledData(members);
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				}
			} else
				ShowServiceMessage.Show(act, jsonObject.getString("code"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the full list rather than the filtered rows, adds each selected member to the shared
	 * set and returns that set itself.
	 */
	public HashSet<SortModel> getSelectDatas() {
		for (SortModel bean : members) {
			if (bean.getIsSelected()) {
				mSelectMembers.add(bean);
			}
		}
		return mSelectMembers;
	}

	public View getContentView() {
		return mainView;
	}
}

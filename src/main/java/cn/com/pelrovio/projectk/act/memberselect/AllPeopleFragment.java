/*
 * Shows everyone as a list sorted by spelling, with a letter side bar for jumping and a search box
 * for filtering. onViewCreated builds helpers, looks up views, binds the adapter and then loads
 * people, in that order, because each step uses what the one before it set. People come from the
 * hosting ActMemberSelect if it already holds them, else from the type 0 cache, else from the
 * server. The entries are appended to members, given spellings and sort letters, sorted and shown.
 * A tap toggles a row in multi-choice mode, or returns that one person to the caller and closes
 * the activity.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AllPeopleFragment extends SelectBaseFragment {

	private AQuery mAQuery;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	private TextView dialog;
	private MemberList_adapter mAdapter;
	private ClearEditText mClearEditText;
	private ListView mSortListView;

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.all_people_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initData() {
		// The adapter is built on members; loadData and paseJsonStr later add to that same list
		// and then only call notifyDataSetChanged.
		mAdapter = new MemberList_adapter(getActivity(), members, ((ActMemberSelect) getActivity()).mIsMutilChoice);
		mSortListView.setAdapter(mAdapter);
		loadData();
	}

	private void initListener() {
		// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// In multi-choice mode a tap only flips the row's selected flag and redraws;
				// nothing is returned to the caller yet.
				if (((ActMemberSelect) getActivity()).mIsMutilChoice) {
					SortModel sortModel = (SortModel) mAdapter.getItem(position);
					sortModel.setSelected(!sortModel.getIsSelected());
					mAdapter.notifyDataSetChanged();
				} else {
					// Single choice wraps the tapped person in a one-element set under
					// "selectMembers", sets RESULT_OK and finishes the activity straight away.
					HashSet<SortModel> mAllDatas = new HashSet<SortModel>();
					SortModel sortModel = (SortModel) mAdapter.getItem(position);
					mAllDatas.add(sortModel);
					Intent intent = new Intent();
					intent.putExtra("selectMembers", mAllDatas);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row has that letter; the list then stays
				// where it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

	private void initView() {
		mSortListView = (ListView) mRootView.findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) mRootView.findViewById(R.id.sidrbar);
		dialog = (TextView) mRootView.findViewById(R.id.dialog);
		mClearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);

		sideBar.setTextView(dialog);
	}

	private void initVariable() {
		// This AQuery, bound to the activity, is the one loadData uses for the network request.
		mAQuery = new AQuery(getActivity());

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// When the text is empty the members list itself is sorted and shown, not a copy;
		// otherwise a new list collects the matches.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// A person matches if the name contains the typed text as typed, or if the
				// upper-cased full or initial spelling starts with the upper-cased text; for
				// example typing "zs" is checked as "ZS" against both spellings.
				if (name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase()) || firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	private void loadData() {
		// A list the activity already holds is copied in and only needs spellings and sorting; it
		// is not written to the cache.
		if (((ActMemberSelect) getActivity()).members != null) {
			mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			members.addAll(((ActMemberSelect) getActivity()).members);
			sortTheMenbers(members);
			mAdapter.notifyDataSetChanged();
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			// Cakecontrol returns null when nothing is cached or when the cache has just been
			// cleared as older than five days, which sends this path to the server.
			String json_str = Cakecontrol.getMemberscake(getActivity(), 0);
			if (json_str != null) {
				mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
				paseJsonStr(json_str);
			} else {
				mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json_str, AjaxStatus status) {
						// The loading view is hidden on failure too, so a failed request leaves an
						// empty list plus a toast.
						mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
						if (status.getCode() == 200 && json_str != null) {
							paseJsonStr(json_str);
						} else {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

	}

	private void paseJsonStr(String json_str) {
		try {
			JSONObject jsonObject = new JSONObject(json_str);

			int code = jsonObject.getInt("code");
			// Only code 0 counts as success; any other code is handed to ShowServiceMessage for
			// display.
			if (code == 0) {// 正确
				JSONArray membersJsonArr = jsonObject.getJSONArray("data");
				// The raw reply is cached before the data check, so a reply with an empty data
				// array is cached as well. Rewriting the same string when it came from the cache
				// does not reset the five-day window, which Cakecontrol keeps in a separate stamp.
				Cakecontrol.setMembersCake(getActivity(), json_str, 0);
				if (membersJsonArr == null || membersJsonArr.length() == 0) {
					return;
				}

				// Entries without an id or name make member() return null and are skipped; the
				// rest are appended to whatever members already holds.
				for (int i = 0; i < membersJsonArr.length(); i++) {
					SortModel member = member(membersJsonArr.getJSONObject(i));
					if (member != null) {
						members.add(member);
					}
				}

				// sortTheMenbers sets each person's spellings, which filterData compares against,
				// and then sorts the list.
				sortTheMenbers(members);

				mAdapter.notifyDataSetChanged();

			} else {
				ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One member of the members reply, or null for a member without an id or name; a missing
	 * avatar or department is left empty.
	 */
	static SortModel member(JSONObject memberJson) {
		SortModel member = new SortModel();
		try {
			member.setMember_id(memberJson.getInt("member_id") + "");
			member.setMember_name(memberJson.getString("member_name"));
		} catch (JSONException e) {
			return null;
		}
		member.setAvatar(memberJson.optString("avatar"));
		member.setDepartment_name(memberJson.optString("department_name"));
		return member;
	}

	private void sortTheMenbers(ArrayList<SortModel> members) {
		// 汉字转换成拼音
		for (SortModel member : members) {
			// Initials come from GB2Alpha and the full spelling from CharacterParser; both are
			// upper-cased so filterData can match them against upper-cased input.
			member.setFirstSpell(GB2Alpha.getInstance().String2Alpha(member.getMember_name()).toUpperCase());
			member.setFullSpell(characterParser.getSelling(member.getMember_name()).toUpperCase());

			// The sort letter is the first character of the full spelling, e.g. "Z" for a spelling
			// starting with Z, and "#" for anything outside A to Z such as a digit.
			String sortString = member.getFullSpell().substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				member.setSortLetters(sortString.toUpperCase());
			} else {
				member.setSortLetters("#");
			}
		}

		// 根据a-z进行排序源数据
		Collections.sort(members, pinyinComparator);
	}
	
	public static AllPeopleFragment newInstance(boolean isMutilChoice) {
		AllPeopleFragment fragment = new AllPeopleFragment();
		Bundle args = new Bundle();
		// Stores the choice mode in the arguments bundle under "isMultiChoice".
		args.putBoolean("isMultiChoice", isMutilChoice);
		fragment.setArguments(args);
		return fragment;
	}
}

/*
 * Shows the user's external contacts as a list grouped by sort letter, with a search box, a side
 * letter bar and a fixed header row that opens new friends. onViewCreated runs setup in a fixed
 * order: helpers, then views, then the adapter and network load, then listeners. loadData fetches
 * the contacts, derives each name's first-letter and full spellings, assigns a sort letter and
 * orders the list. It then fills mContacts, the same list the adapter was built on. Typing in the
 * search box calls filterData, which passes the adapter either mContacts or a filtered, re-sorted
 * copy.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import cn.com.pelrovio.projectk.BaseFragActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactExternalFragment extends Fragment {

	private final String TAG = "ContactExternal";
	private final boolean DEBUG = true;

	private View mRootView;
	private AQuery mAQuery;

	private CharacterParser characterParser;
	private List<NewContact> mContacts = new ArrayList<NewContact>();
	private PinyinComparator pinyinComparator;

	private ClearEditText mClearEditText;
	private SideBar mSideBar;
	private TextView mDialog;
	private ListView mSortListView;
	private ContactExternalAdapter mAdapter;

	private View mNewFriend;
	private View mListViewWrapper;
	private View mProgressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.contact_external_layout, null, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initData builds on the views found in initView and its request uses
		// mAQuery from initVariable, and initListener refers to mAdapter created in initData.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mRootView.findViewById(R.id.head_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((BaseFragActivity) getActivity()).showSlidmenuMenu();
					}
				});
		mRootView.findViewById(R.id.head_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								PhoneContactActivity.class);
						startActivity(intent);
					}
				});

		mSortListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent(getActivity(),
						ExternalContactDetailsActivity.class);
				// the list has a header view, so item positions are shifted by one
				intent.putExtra("new_contact", (Serializable) mAdapter.getItem(i - 1));
				startActivity(intent);
			}
		});

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's character code is matched against sort letters; a letter
				// with no contacts returns -1 and leaves the list where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

		mNewFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The adapter holds mContacts itself, so loadData can refill that list in place and just
		// notify.
		mAdapter = new ContactExternalAdapter(getActivity(), mContacts);
		mSortListView.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", 0);
		mAQuery.ajax(HttpAddress.GET_EXTERNAL_CONTACT, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// Hidden first, so the spinner goes away on every outcome, errors
						// included.
						mProgressView.setVisibility(View.GONE);
						// Only HTTP 200 is parsed; any other status, a network failure included,
						// shows the connection-error toast.
						if (status.getCode() != 200) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									List<NewContact> contacts = NewContact
											.json2List(jsonObject
													.getString("data"));

									for (NewContact newContact : contacts) {
										newContact
												.setFirstSpell(GB2Alpha
														.getInstance()
														.String2Alpha(
																newContact
																		.getMember_name())
														.toUpperCase());
										newContact
												.setFullSpell(characterParser
														.getSelling(
																newContact
																		.getMember_name())
														.toUpperCase());
										// The sort letter comes from the full spelling: one
										// starting with 'W' gives 'W', while one starting with a
										// digit or other non-letter gives '#'. An empty full
										// spelling makes substring throw, which lands in the catch
										// below.
										String sortString = newContact.getFullSpell().substring(0, 1).toUpperCase();

										// 正则表达式，判断首字母是否是英文字母
										if (sortString.matches("[A-Z]")) {
											newContact.setSortLetters(sortString.toUpperCase());
										} else {
											newContact.setSortLetters("#");
										}
									}
									// 根据a-z进行排序源数据
									Collections.sort(contacts, new Comparator<NewContact>() {
										@Override
										public int compare(NewContact newContact, NewContact t1) {
											if (newContact.getSortLetters().equals(t1.getSortLetters())) {
												return 0;
											} else if (newContact.getSortLetters().equals("@") || t1.getSortLetters().equals("#")) {
												return 1;
											} else if (newContact.getSortLetters().equals("#") || t1.getSortLetters().equals("@")) {
												return -1;
											} else {
												return newContact.getSortLetters().compareTo(
														t1.getSortLetters());
											}
										}
									});
									// Cleared and refilled rather than replaced, so the adapter,
									// which shares this list, sees the new data.
									mContacts.clear();
									mContacts.addAll(contacts);
									mAdapter.notifyDataSetChanged();
									// The list wrapper becomes visible only after a successful
									// load.
									mListViewWrapper.setVisibility(View.VISIBLE);
								} else {
									ShowServiceMessage.Show(getActivity(),
											jsonObject.getString("code"));
								}

							} catch (Exception e) {
								e.printStackTrace();
								mProgressView.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	private void initView() {
		mProgressView = mRootView.findViewById(R.id.progress_wrapper);
		// Inflated without a parent; it gets its own click listener in initListener.
		mNewFriend = getActivity().getLayoutInflater().inflate(
				R.layout.contact_exteranl_headview, null);
		mListViewWrapper = mRootView.findViewById(R.id.listview_wrapper);
		mClearEditText = (ClearEditText) mRootView
				.findViewById(R.id.filter_edit);
		mSideBar = (SideBar) mRootView.findViewById(R.id.sidebar);
		mDialog = (TextView) mRootView.findViewById(R.id.dialog);
		mSortListView = (ListView) mRootView.findViewById(R.id.listview);
		// The header is added before initData calls setAdapter.
		mSortListView.addHeaderView(mNewFriend);
		mSideBar.setTextView(mDialog);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<NewContact> filterDateList = new ArrayList<NewContact>();
		// An empty query hands the adapter mContacts itself, restoring the full list; any other
		// query builds a new list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mContacts;
		} else {
			filterDateList.clear();
			for (NewContact sortModel : mContacts) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// A contact matches if its name contains the query as typed, or if either spelling
				// starts with the upper-cased query; for example, 'zh' matches any full spelling
				// starting with 'ZH'.
				if (name.indexOf(filterStr.toString()) != -1
						|| fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new Comparator<NewContact>() {
			@Override
			public int compare(NewContact newContact, NewContact t1) {
				if (newContact.getSortLetters().equals(t1.getSortLetters())) {
					return 0;
				} else if (newContact.getSortLetters().equals("@") || t1.getSortLetters().equals("#")) {
					return 1;
				} else if (newContact.getSortLetters().equals("#") || t1.getSortLetters().equals("@")) {
					return -1;
				} else {
					return newContact.getSortLetters().compareTo(
							t1.getSortLetters());
				}
			}
		});

		// The adapter now holds this list, while mContacts stays the full source for the next
		// filter.
		mAdapter.updateListView(filterDateList);
	}
}

/*
 * Shows the external contacts list, sorted by sort letter, below a fixed header row that opens the
 * new-friends screen, with a letter side bar, a text filter and a button that opens the phone
 * contacts screen. onCreate sets up AQuery and the pinyin helpers first, then finds the views and
 * adds the header, then attaches the adapter over mContacts and requests the data, and finally
 * attaches listeners. The response callback fills in each contact's spellings and sort letter,
 * sorts with an inline comparator and copies the result into mContacts before refreshing.
 * filterData reuses the same matching and comparator on a separate list. After start-up, a stored
 * contact count of -1 or 0 opens the upload dialog.
 */
package cn.com.pelrovio.projectk.act.contactHome;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.ContactExternalAdapter;
import cn.com.pelrovio.projectk.act.contacts.ExternalContactDetailsActivity;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.act.contacts.NewFriendsActivity;
import cn.com.pelrovio.projectk.act.contacts.PhoneContactActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.UploadContactDialog;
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

public class ExternalContactActivity extends BaseActivity {
	private ClearEditText mClearEditText;
	private SideBar mSideBar;
	private TextView mDialog;
	private ListView mSortListView;
	ImageButton backImgBtn;
	private ContactExternalAdapter mAdapter;
	private View mProgressView;
	private AQuery mAQuery;
	private View mNewFriend;
	private View mListViewWrapper;
	private final String TAG = "ContactExternal";
	private final boolean DEBUG = true;
	/**
	 * The list handed to the adapter in initData; loadData clears and refills this same object
	 * rather than replacing it.
	 */
	private List<NewContact> mContacts = new ArrayList<NewContact>();
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_external_layout);
		initVariable();
		initView();
		initData();
		initListener();
		// Runs last, so the upload dialog appears over an already built screen while the request
		// is still in flight.
		checkUploadContact();
	}

	private void checkUploadContact() {
		int count = Cakecontrol.getContactCount(this);
		// Both -1 and 0 open the dialog, and any positive count skips it.
		if (count == -1 || count == 0) {
			UploadContactDialog uc = new UploadContactDialog();
			uc.show(getSupportFragmentManager(), "contact");
		}

	}

	private void initListener() {

		backImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.head_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PhoneContactActivity.class);
				startActivity(intent);
			}
		});

		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						ExternalContactDetailsActivity.class);
				// position 0 is the "new friends" header view
				intent.putExtra("new_contact",
						(Serializable) mAdapter.getItem(position - 1));
				startActivity(intent);
			}
		});

		// 设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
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
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewFriendsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// mContacts is still empty here; the callback fills it and calls notifyDataSetChanged on
		// this adapter.
		mAdapter = new ContactExternalAdapter(getActivity(), mContacts);
		mSortListView.setAdapter(mAdapter);

		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// Sent with type 0 alongside the session token.
		params.put("type", 0);
		mAQuery.ajax(
				HttpAddress.GET_EXTERNAL_CONTACT,
				params,
				String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// The progress view is hidden on every response, including failed ones.
						mProgressView.setVisibility(View.GONE);
						if (status.getCode() != 200) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_LONG)
									.show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 0) {
									// The data field is read as a string and turned into contacts
									// by NewContact.json2List before the spellings are added.
									List<NewContact> mList = NewContact.json2List(json.getString("data"));
									for (NewContact newContact : mList) {
										newContact
												.setFirstSpell(GB2Alpha
														.getInstance()
														.String2Alpha(
																newContact
																		.getMember_name())
														.toUpperCase());
										// 汉字转换成拼音
										String fullSpell = characterParser
												.getSelling(
														newContact
																.getMember_name())
												.toUpperCase();
										newContact.setFullSpell(fullSpell);
										
										//sort in alphabet
										String sortString = newContact.getFullSpell().substring(0, 1).toUpperCase();

								        // 正则表达式，判断首字母是否是英文字母
							            if(sortString.matches("[A-Z]")){
							            	newContact.setSortLetters(sortString.toUpperCase());
							            }else{
							            	newContact.setSortLetters("#");
							            }
										
									}
									// 根据a-z进行排序
									Collections.sort(mList, new Comparator<NewContact>() {

										@Override
										public int compare(NewContact lhs, NewContact rhs) {
											// Trace: "A" vs "A" gives 0; "#" vs "B" gives -1, so
											// "#" entries come first; "@" vs "B" gives 1, so "@"
											// entries come last; other letters compare as strings.
											// Because Collections.sort is stable, contacts that
											// share a letter keep the server's order.
											if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
												return 0;
											} else if (lhs.getSortLetters().equals("@")
													|| rhs.getSortLetters().equals("#")) {
												return 1;
											} else if (lhs.getSortLetters().equals("#")
													|| rhs.getSortLetters().equals("@")) {
												return -1;
											} else {
												return lhs.getSortLetters().compareTo(rhs.getSortLetters());
											}
										}
									});
									// mContacts is replaced only after every contact is parsed and
									// the list is sorted, so a failure partway leaves the old list
									// on screen.
									mContacts.clear();
									mContacts.addAll(mList);
									mAdapter.notifyDataSetChanged();
									// The list wrapper is made visible only here, after a
									// successful load.
									mListViewWrapper.setVisibility(View.VISIBLE);
								} else {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Hides the progress view again when parsing throws.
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
		mProgressView = findViewById(R.id.progress_wrapper);
		// The header is inflated without a parent and kept in mNewFriend so initListener can
		// attach its click handler.
		mNewFriend = getActivity().getLayoutInflater().inflate(
				R.layout.contact_exteranl_headview, null);
		mListViewWrapper = findViewById(R.id.listview_wrapper);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mSideBar = (SideBar) findViewById(R.id.sidebar);
		mDialog = (TextView) findViewById(R.id.dialog);
		mSortListView = (ListView) findViewById(R.id.listview);

		backImgBtn = (ImageButton) findViewById(R.id.head_left);
		backImgBtn.setImageResource(R.drawable.pub_back);

		// The header is added here, before initData attaches the adapter, which shifts each
		// adapter item down one row.
		mSortListView.addHeaderView(mNewFriend);
		mSideBar.setTextView(mDialog);

	}

	private void filterData(String filterStr) {
		List<NewContact> filterDateList = new ArrayList<NewContact>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter passes mContacts itself, so the sort below works on that list in
			// place; it is already in this order from loadData.
			filterDateList = mContacts;
		} else {
			filterDateList.clear();
			for (NewContact sortModel : mContacts) {
				String name = sortModel.getMember_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// A contact matches on a name substring as typed, or on the full or first-letter
				// spell starting with the upper-cased text, so "li" matches a full spell of
				// "LISI".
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
			public int compare(NewContact lhs, NewContact rhs) {
				if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
					return 0;
				} else if (lhs.getSortLetters().equals("@")
						|| rhs.getSortLetters().equals("#")) {
					return 1;
				} else if (lhs.getSortLetters().equals("#")
						|| rhs.getSortLetters().equals("@")) {
					return -1;
				} else {
					return lhs.getSortLetters().compareTo(rhs.getSortLetters());
				}
			}
		});
		mAdapter.updateListView(filterDateList);
	}

}

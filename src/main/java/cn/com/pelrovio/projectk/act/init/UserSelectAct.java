/*
 * Shows a sorted, letter-indexed list of people and returns the choice to the calling activity
 * under the extra "selsetPeople". If the starting intent carries an "updatedMembers" list, that
 * list plus a leading "nobody" entry is shown in single-choice mode, and a tap returns one
 * SortModel. Otherwise rows come from the phone's contacts, taps toggle selection, and the right
 * title button returns every selected model as a list. In both modes each model gets first-letter
 * and full spellings, a section letter from filledData, and a PinyinComparator sort. The adapter
 * and the click handlers share the members list, so their positions match.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSelectAct extends BaseActivity {

	ListView mSortListView;
	UserSelectAdp mAdapter;
	AQuery mAQuery;
	SideBar sideBar;
	TextView dialog;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Backing list shared with mAdapter; filledData returns its argument, so the reassignments
	 * below keep the same object.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();

	/**
	 * Set true only when an updatedMembers list is passed; it decides whether a row tap returns at
	 * once or toggles selection.
	 */
	private boolean isSingleChoolse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_userselect);
		super.onCreate(savedInstanceState);
		initwidget();

	}

	private void initwidget() {
		mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Single-choice mode: the tapped model is returned alone and the screen closes.
				if (isSingleChoolse) {
					Intent intent = new Intent();
					intent.putExtra("selsetPeople",
							(Serializable) members.get(position));
					UserSelectAct.this.setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Flips the flag in the shared model; notifyDataSetChanged then redraws that
					// row's check box.
					members.get(position).setSelected(
							!members.get(position).getIsSelected());
					mAdapter.notifyDataSetChanged();
				}

			}
		});

		Serializable outlineSerial = getIntent().getSerializableExtra(
				"updatedMembers");
		ArrayList<SortModel> updatedMembers = (ArrayList<SortModel>) outlineSerial;

		if (updatedMembers == null) {
			setTitle(getString(R.string.title_userselect_title));
			setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<SortModel> selectmembers = new ArrayList<SortModel>();
					for (SortModel b : members) {
						if (b.getIsSelected()) {
							// Selected models leave with no sort letter and unselected, so this
							// screen's display state is not carried back.
							b.setSortLetters(null);
							b.setSelected(false);
							selectmembers.add(b);
						}
					}
					// With nothing selected the screen closes without setResult, so the caller
					// gets the default canceled result.
					if (selectmembers.size() == 0) {
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("selsetPeople", selectmembers); // 传递一个user对象列表
						UserSelectAct.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
			getPhoneContacts();
		} else {
			setTitle(getString(R.string.title_userselect_title2));
			isSingleChoolse = true;
			// Extra entry with id "0" and an empty mobile lets the user pick nobody; after the
			// sort it sits wherever the spelling of its name places it.
			SortModel noPeople = new SortModel();
			noPeople.setMember_name(getString(R.string.userselect_txt1));
			noPeople.setMember_id("0");
			noPeople.setMobile("");
			updatedMembers.add(0, noPeople);
			for (SortModel b : updatedMembers) {
				b.setFirstSpell(GB2Alpha.getInstance()
						.String2Alpha(b.getMember_name()).toUpperCase());
				b.setFullSpell(characterParser
						.getSelling(b.getMember_name()).toUpperCase());
			}

			members.addAll(updatedMembers);
			members = (ArrayList<SortModel>) filledData(members);
			Collections.sort(members, pinyinComparator);
		}

		// Built only after the list is filled; the side bar listener reads mAdapter at touch time,
		// so it finds an adapter by then.
		mAdapter = new UserSelectAdp(getActivity(), members);
		mSortListView.setAdapter(mAdapter);

	}

	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		/* number手机号 ,displayName 联系人 */
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[] {
				"_id", "account_type", Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY }, null, null, Phone.SORT_KEY_PRIMARY
				+ " COLLATE LOCALIZED asc");// 按拼音排序

		if (phoneCursor.getCount() != 0) {
			while (phoneCursor.moveToNext()) {
				String UserName = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				// 手机号
				String phoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
				// Contacts without a number are skipped, so every row has a mobile.
				if (phoneNumber == null || phoneNumber.equals("")) {
					continue;
				}
				SortModel b = new SortModel();
				b.setMember_name(UserName);
				b.setMobile(phoneNumber);
				b.setFirstSpell(GB2Alpha.getInstance()
						.String2Alpha(b.getMember_name()).toUpperCase());
				b.setFullSpell(characterParser.getSelling(b.getMember_name())
						.toUpperCase());
				members.add(b);
				// Section letters for the whole list are refreshed and the list is re-sorted after
				// each contact, so it is in order whenever the loop ends.
				members = (ArrayList<SortModel>) filledData(members);
				Collections.sort(members, pinyinComparator);

			}
		}
		phoneCursor.close();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<SortModel> b) {

		for (int i = 0; i < b.size(); i++) {
			SortModel sortModel = b.get(i);
			// The section letter is the first char of the full spelling, which must therefore be
			// non-empty; "ZHANGSAN" gives "Z", and a spelling that starts with a digit gives "#".
			String sortString = b.get(i).getFullSpell().substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return b;
	}
}

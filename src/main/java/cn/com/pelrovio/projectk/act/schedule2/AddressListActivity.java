/*
 * Shows a searchable, letter-indexed list of places received in the "place" intent extra and
 * returns the tapped place to the caller. initVariable computes each place's first spell, full
 * spell and sort letter, then sorts the list. initData binds that list to AddressListAdapter.
 * Typing in the filter box rebuilds mShownPlaces, and touching the side bar jumps to the first row
 * with the touched letter. Item clicks read mShownPlaces, so it must always match what the adapter
 * currently shows.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.Address;
import cn.com.pelrovio.projectk.act.clocking.Address.Place;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;

import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressListActivity extends LegWorkBaseActivity {

	private ListView mListView;
	private SideBar mSideBar;
	private TextView mDialog;
	private ClearEditText mClearEditText;

	private AddressListAdapter mAdapter;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Full list from the intent; it is replaced wholesale in initVariable and is never narrowed by
	 * a search itself.
	 */
	private List<Address.Place> mPlaces = Lists.newArrayList();

	/**
	 * Rows currently shown; it starts as the same list object as mPlaces and is swapped for a new
	 * filtered list on each search.
	 */
	private List<Address.Place> mShownPlaces = Lists.newArrayList();

	@Override
	protected void initView() {
		mListView = (ListView) getView(R.id.listview);
		mSideBar = (SideBar) getView(R.id.sidebar);
		mDialog = (TextView) getView(R.id.dialog);
		mClearEditText = (ClearEditText) getView(R.id.filter_edit);

		mSideBar.setTextView(mDialog);
	}

	@Override
	protected void initVariable() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// Precondition: the caller passes a serializable list of Place under "place", because the
		// loop below dereferences it directly.
		mPlaces = (List<Place>) getIntent().getSerializableExtra("place");

		for (Place p : mPlaces) {
			p.setFirstSpell(GB2Alpha.getInstance().String2Alpha(p.getAddress())
					.toUpperCase());
			p.setFullSpell(characterParser.getSelling(p.getAddress())
					.toUpperCase());

			// The sort letter is the first character of the uppercased full spell, and anything
			// outside A–Z, such as a digit, becomes "#". This requires a non-empty full spell,
			// since substring(0, 1) fails on "".
			String sortString = p.getFullSpell().substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				p.setSortLetters(sortString.toUpperCase());
			} else {
				p.setSortLetters("#");
			}
		}
		
		// Orders only by sort letter: "#" entries come before A–Z, and an "@" letter would go
		// last. Places with the same letter compare as 0, so the stable Collections.sort keeps
		// their intent order. For example, letters B, #, A sort to #, A, B.
		Collections.sort(mPlaces, new Comparator<Place>() {

			@Override
			public int compare(Place lhs, Place rhs) {
				return lhs.getSortLetters().equals(rhs.getSortLetters()) ? 0 : (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) ? 1 : (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) ? -1 : lhs.getSortLetters().compareTo(rhs.getSortLetters());
			}
		});
	}

	@Override
	protected void initData() {
		// Both fields now point at one list, so an unfiltered position maps straight to mPlaces.
		mShownPlaces = mPlaces;
		mAdapter = new AddressListAdapter(mPlaces, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Uses mShownPlaces rather than mPlaces because the position refers to the
				// filtered rows.
				Place place = mShownPlaces.get(position);
				Intent intent = new Intent(AddressListActivity.this, ClockingAct.class);
				intent.putExtra("place", place);
				// The caller receives result code 999, with the chosen place under "place".
				setResult(999, intent);
				finish();
			}
		});

		// 设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every edit, including when the box is cleared, which restores the
				// full list.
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
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<Place> filterDateList = new ArrayList<Place>();

		// Empty input reuses mPlaces itself rather than a copy, so the sort below reorders mPlaces
		// in place; it is already in this order from initVariable.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mPlaces;
		} else {
			filterDateList.clear();
			for (Place sortModel : mPlaces) {
				String name = sortModel.getAddress();

				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();

				// A place matches if its address contains the raw input anywhere, or if its full
				// spell or first spell starts with the uppercased input. For example, input "bj"
				// becomes "BJ" and matches a first spell beginning "BJ".
				if (name.indexOf(filterStr.toString()) != -1
						|| fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// Uses the same letter-only ordering as initVariable, so filtered rows keep the letter
		// grouping the side bar relies on.
		Collections.sort(filterDateList, new Comparator<Place>() {

			@Override
			public int compare(Place lhs, Place rhs) {
				return lhs.getSortLetters().equals(rhs.getSortLetters()) ? 0 : (lhs.getSortLetters().equals("@") || rhs.getSortLetters()
						.equals("#")) ? 1 : (lhs.getSortLetters().equals("#") || rhs
						.getSortLetters().equals("@")) ? -1 : lhs.getSortLetters()
						.compareTo(rhs.getSortLetters());
			}
		});
		
		// Must be updated together with the adapter so that click positions resolve to the row
		// actually tapped.
		mShownPlaces = filterDateList;
		mAdapter.updateListView(filterDateList);
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.schedule2_txt_1);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.address_list_layout;
	}

}

/*
 * Lists external contacts for picking. onViewCreated binds an adapter to the base fragment's
 * mContacts list, makes a row tap flip that contact's selected flag, and starts the request. The
 * callback parses the data array, fills each contact's spell fields and sort letter, and sorts by
 * letter. It then refills mContacts in place, so the list object given to the adapter holds the
 * new rows. The selected flags live on the contact objects themselves, which is where the base
 * class later collects them from.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选人页的"外部联系人"页: 列出外部联系人 (GET_EXTERNAL_CONTACT), 点击勾选;
 * 确定时由 SelectBaseFragment.getExternalContactData 收集勾选的人。
 */
public class SelectContackExternalFragment extends SelectBaseFragment {

	private View mRootView;
	private ListView mListView;
	private SelectContactExternalAdapter mAdapter;

	public static SelectContackExternalFragment newInstance() {
		return new SelectContackExternalFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the department list layout for its list view and progress ids.
		mRootView = inflater.inflate(R.layout.memberselect_dapartment, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
		mAdapter = new SelectContactExternalAdapter(getActivity(), mContacts, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes mContacts by the clicked position, which matches as long as the list
				// view has no header views.
				NewContact contact = mContacts.get(position);
				contact.setSeleced(!contact.isSeleced());
				mAdapter.notifyDataSetChanged();
			}
		});
		// Runs after the adapter is set, so the empty list shows while loading.
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", 0);
		new AQuery(getActivity()).ajax(HttpAddress.GET_EXTERNAL_CONTACT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// The answer may arrive after the view is destroyed; getView is null then, and
				// touching views or the activity would fail.
				if (getView() == null) return;
				mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
				// Any HTTP status other than 200, or a missing body, is reported as a connection
				// error.
				if (status.getCode() != 200 || result == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A non-zero code is an error from the server; its code text goes to the
					// message helper.
					if (jsonObject.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						return;
					}
					List<NewContact> contacts = NewContact.json2List(jsonObject.getString("data"));
					CharacterParser characterParser = CharacterParser.getInstance();
					for (NewContact contact : contacts) {
						// Both spellings are upper-cased so that the letter checks below work on
						// capitals.
						contact.setFirstSpell(GB2Alpha.getInstance().String2Alpha(contact.getMember_name()).toUpperCase());
						contact.setFullSpell(characterParser.getSelling(contact.getMember_name()).toUpperCase());
						// The sort letter is the first char of the full spelling when it is A to
						// Z, otherwise #; a spelling starting with a digit goes under #. substring
						// needs at least one char here.
						String letter = contact.getFullSpell().substring(0, 1).toUpperCase();
						contact.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
					}
					// "#" 排在字母之后
					Collections.sort(contacts, new Comparator<NewContact>() {
						@Override
						public int compare(NewContact a, NewContact b) {
							// Only the letter is compared, so within a group the server order is
							// kept, because Collections.sort is stable.
							if (a.getSortLetters().equals(b.getSortLetters())) return 0;
							if (a.getSortLetters().equals("#")) return 1;
							if (b.getSortLetters().equals("#")) return -1;
							return a.getSortLetters().compareTo(b.getSortLetters());
						}
					});
					// Cleared and refilled rather than reassigned, so the list object handed to
					// the adapter is the one that changes.
					mContacts.clear();
					mContacts.addAll(contacts);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// Malformed JSON is only logged; the list stays as it was, and the progress
					// bar is already hidden.
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Shows one member's personnel card as a grouped, expandable list. When the view is created, it
 * sends the member id and login token to the card endpoint. A successful reply is parsed into
 * personCardBean, and initData(false) then fills listDatas from it. Tapping a child row whose
 * second "&&&" part contains a particular string fades in a password panel. A matching password
 * rebuilds the list with initData(true) and hides the panel. The confirm handler reads
 * personCardBean, which is only set once a load has succeeded.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PersonelCardFrag extends Fragment {

	AQuery mAq;
	GroupListView listView;
	PersonelCardAdapter adapter;
	List<List<String>> listDatas = new ArrayList<List<String>>();
	ProgressBar mProgressbar;
	private String member_id;
	PersonCardBean personCardBean;
	/**
	 * Static, so it is shared by every instance and overwritten on each successful load.
	 */
	public static String Profile_view_password = "";

	public PersonelCardFrag() {
	}

	/**
	 * The id also goes into the arguments Bundle, so it can be read back when the system recreates
	 * the fragment through the empty constructor.
	 */
	public PersonelCardFrag(String member_id) {
		this.member_id = member_id;
		Bundle args = new Bundle();
		args.putString("member_id", member_id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The id is read from the arguments rather than the field, because only the Bundle
		// survives recreation.
		member_id = getArguments().getString("member_id");
		View mainView = inflater.inflate(R.layout.personel_frag_card, null);
		mAq = new AQuery(mainView);
		listView = (GroupListView) mainView
				.findViewById(R.id.contacts_group_listview);
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.contact_group_title_addapter, null);
		headerView.findViewById(R.id.contact_org_addapter_image)
				.setVisibility(View.GONE);
		headerView.findViewById(R.id.contact_org_addapter_t_time)
				.setVisibility(View.GONE);
		listView.setHeaderView(headerView);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Rows are split on "&&&"; for example, "a&&&b" gives ["a","b"], so strs[1] holds
				// the text after the first separator.
				String[] strs = listDatas.get(groupPosition).get(childPosition)
						.split("&&&");
				if (strs.length > 1) {
					if (strs[1].contains(getString(R.string.person_card_txt_2))) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_in);
						mAq.id(R.id.linlay_psd).getView()
								.setAnimation(animation);
						mAq.id(R.id.linlay_psd).visibility(View.VISIBLE);
						animation.start();
					}
				}
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});
		mAq.id(R.id.bt_ensure).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAq.id(R.id.edt_psd).getView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The MD5 of the typed text is compared with the stored value from the bean, so
				// the typed password is never compared as plain text.
				if (Basic_Util.getInstance()
						.MD5_Encryption(mAq.id(R.id.edt_psd).getText().toString())
						.equals(personCardBean.getProfile_view_password())) {
					// Passing true asks the bean for the record and recruitment groups including
					// their hidden entries.
					initData(true);
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out);
					mAq.id(R.id.linlay_psd).getView().setAnimation(animation);
					mAq.id(R.id.linlay_psd).visibility(View.GONE);
					animation.start();
				} else {
					Toast.makeText(getActivity(), R.string.person_card_txt_3,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Tapping the panel itself dismisses it without checking any password.
		mAq.id(R.id.linlay_psd).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out);
				mAq.id(R.id.linlay_psd).getView().setAnimation(animation);
				mAq.id(R.id.linlay_psd).visibility(View.GONE);
				animation.start();
			}
		});
		mProgressbar = (ProgressBar) mainView.findViewById(R.id.pub_progress);
		getPersonelCard();
		return mainView;
	}

	private void getPersonelCard() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("view_member_id", member_id);
		mAq.ajax(HttpAddress.PERSONELMANAGER_CARD, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str,
							AjaxStatus status) {
						// The spinner is hidden on every response, whether it succeeded or failed.
						mProgressbar.setVisibility(View.GONE);
						// A null body is what AQuery delivers when the request itself failed.
						if (str == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							// strip the byte order mark before parsing
							String s = str.replace("\ufeff", "");
							try {
								JSONObject jobjet = new JSONObject(s);
								// Code 0 means success; any other code is passed as a string to
								// ShowServiceMessage for display.
								if (jobjet.getInt("code") == 0) {
									Gson gson = new Gson();
									personCardBean = gson.fromJson(jobjet
											.getJSONObject("data").getString(
													"member_info"),
											PersonCardBean.class);
									Profile_view_password = personCardBean
											.getProfile_view_password();
									initData(false);
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								// A malformed reply is only logged, so the list stays empty or
								// keeps its previous contents.
								e.printStackTrace();
							}
						}
					}

				});
	}

	private void initData(boolean isShowhideInfo) {
		// The list is cleared and refilled in place, because the adapter holds this same instance
		// and notifyDataSetChanged relies on that.
		listDatas.clear();
		listDatas.add(personCardBean.getPositionInfo());
		listDatas.add(personCardBean.getGraduationInfo());
		listDatas.add(personCardBean.getRecordInfo(isShowhideInfo));
		listDatas.add(personCardBean.getRecruitmentInfo(isShowhideInfo));
		listDatas.add(personCardBean.getRelationInfo());
		listDatas.add(personCardBean.getExtra_field_infos());
		List<String> memberFiles = personCardBean.getMemberFiles();
		// The files group is appended only when it has entries, so there are six or seven groups.
		if (memberFiles.size() > 0) {
			listDatas.add(memberFiles);
		}
		// The adapter is created once, on the first load; the later unlock reuses it and only
		// signals the change.
		if (adapter == null) {
			adapter = new PersonelCardAdapter(getActivity(), listView,
					listDatas);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}

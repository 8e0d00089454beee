/*
 * Fetches one member's position-change history from the server and shows it as a list of
 * value/date rows under a header line. onCreateView reads the member id from the fragment
 * arguments and binds an adapter to the shared listDatas list. It then shows the progress view and
 * starts the request. The AQuery callback hides the progress view, parses the JSON and refills
 * listDatas in place. It then inserts the header text and tells the adapter to redraw.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PersonelPositionChangeFrag extends Fragment {

	AQuery mAq;
	/**
	 * Each entry holds the change value at index 0 and the change date at index 1; the adapter is
	 * built over this same list object, so edits here appear after notifyDataSetChanged.
	 */
	private List<String[]> listDatas = new ArrayList<String[]>();
	private ListView mListView;
	private PersonelPositionChangeAdapter mAdapter;
	private String member_id;
	private View mNoDataView, mProgressView;
	private LinearLayout mRootView;
	public PersonelPositionChangeFrag()
	{
	}

	/**
	 * The id goes into the arguments bundle because onCreateView reads it from there, so an
	 * instance made with the empty constructor needs arguments set before it is shown.
	 */
	public PersonelPositionChangeFrag(String id)
	{
		member_id = id;
		Bundle args = new Bundle();
		args.putString("member_id", id);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading from the arguments rather than the field keeps the id when the system re-creates
		// the fragment through the empty constructor, since arguments are restored but fields are
		// not.
		member_id = getArguments().getString("member_id");
		mRootView = (LinearLayout) inflater.inflate(R.layout.detail_layout, null);
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		mAdapter = new PersonelPositionChangeAdapter(getActivity(), listDatas);
		mListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);

		mAq = new AQuery(mRootView);
		// The progress view is shown before the request and hidden first thing in the callback,
		// whatever the outcome.
		showProgress();
		getPositionChangeData();
		return mRootView;
	}
	
	/**
	 * 请求数据
	 */
	private void getPositionChangeData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("view_member_id", member_id);
		mAq.ajax(HttpAddress.PERSONELMANAGER_POSITIONCHANGE, params,
				String.class, new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						mProgressView.setVisibility(View.GONE);
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							// Removes byte-order-mark characters, which would make the JSONObject
							// parse fail.
							String s = result.replace("\ufeff", "");
							try {
								JSONObject jobjet = new JSONObject(s);
								// Code 0 means success; any other code is passed as a string to
								// ShowServiceMessage, and the list is left untouched.
								if (jobjet.getInt("code") == 0) {
									JSONArray jarrays = jobjet.getJSONObject("data").getJSONArray("position_change_record");
									// Clearing first means a repeated response replaces the rows
									// instead of appending duplicates.
									listDatas.clear();
									for(int i = 0;i < jarrays.length();i++){
										JSONObject jobj = jarrays.getJSONObject(i);
										String[] strs = new String[2];
										strs[0] = jobj.getString("change_value");
										strs[1] = jobj.getString("change_date");
										listDatas.add(strs);
									}
									showListView();
									mAdapter.notifyDataSetChanged();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								// A parse error is only printed, so the list keeps its previous
								// rows and no message is shown.
								e.printStackTrace();
							}
						}

					}
				});
	}
	
	/**
	 * Builds the header text: person_position_2 when the record array was empty, person_position_3
	 * otherwise. Index 0 puts it above the other children of the root layout, and its padding is
	 * 10 times the GlobalVar.getPx factor on every side.
	 */
	private void showListView(){
		TextView mTxtV = new TextView(getActivity());
		mTxtV.setTextColor(Color.parseColor("#333333"));
		mTxtV.setTextSize(16);
		float onePx = GlobalVar.getPx(getActivity());
		mTxtV.setPadding((int) (10* onePx), (int) (10* onePx),(int) (10* onePx),(int) (10* onePx));
		if(listDatas.size() == 0)
			mTxtV.setText(R.string.person_position_2);
		else
			mTxtV.setText(R.string.person_position_3);
		mRootView.addView(mTxtV,0);
	}
	private void showProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}
	
}

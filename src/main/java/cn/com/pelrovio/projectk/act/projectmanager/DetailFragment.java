/*
 * Shows the details of one project: once the view exists, it takes the host ProjectDetailActivity
 * and its list bean, binds the widgets, and shows the project name as the title straight away. It
 * then posts the login token and project id to the project-detail address. On a successful reply
 * it parses the data into a ProjectDetailBean and fills every field. The init steps must run in
 * their set order, because view binding reads the activity field and the reply handler writes to
 * the bound views. The header's left button closes the activity.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends Fragment implements View.OnClickListener {
/**
 * Format pattern for Time.format: four-digit year, month and day, joined by hyphens.
 */
private String date_format = "%Y-%m-%d";
	private ProjectDetailActivity mActivity;
	private View mRootView;
	private View mHeadLeft;
	private View mProgressView;
	private TextView mTxtTitle;
	private TextView mTxtName;
	private TextView mTxtManager;
	private TextView mTxtProgress;
	private TextView mTxtStartDate;
	private TextView mTxtEndDate;
	private TextView mTxtMembers;
	private TextView mTxtTel;
	private TextView mTxtCompany;
	private TextView mTxtContact;
	private RatingBar mRatingStar;
	private AQuery mAquery;
	private ProjectDetailBean mProjectDetail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.project_detail_layout, null);
		return mRootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initVariable must come first, because initView reads mActivity.bean. initView must run
		// before getData, whose reply handler writes to the bound views.
		initVariable();
		initView();
		initData();
		initListener();
	}
	private void initListener() {
		mHeadLeft.setOnClickListener(this);
		
	}
	private void initVariable(){
		mAquery = new AQuery(getActivity());
		// This cast assumes the host is a ProjectDetailActivity; any other host throws
		// ClassCastException here.
		mActivity = (ProjectDetailActivity) getActivity();
	}
	private void initView(){
		mProgressView = mRootView.findViewById(R.id.progress_wrapper);
		mHeadLeft = mRootView.findViewById(R.id.head_left);
		mTxtTitle = (TextView) mRootView.findViewById(R.id.head_title);
		mTxtName = (TextView) mRootView.findViewById(R.id.project_name);
		mTxtManager = (TextView) mRootView.findViewById(R.id.project_manager);
		mTxtProgress = (TextView) mRootView.findViewById(R.id.project_progress);
		mTxtStartDate = (TextView) mRootView.findViewById(R.id.project_startdate);
		mTxtEndDate = (TextView) mRootView.findViewById(R.id.project_enddate);
		mTxtMembers = (TextView) mRootView.findViewById(R.id.project_members);
		mTxtTel = (TextView) mRootView.findViewById(R.id.project_tel);
		mTxtCompany = (TextView) mRootView.findViewById(R.id.project_company);
		mTxtContact = (TextView) mRootView.findViewById(R.id.project_contact);
		mRatingStar = (RatingBar) mRootView.findViewById(R.id.project_star);
		// Sets the title from the list bean the activity already holds, so a header shows before
		// the detail request returns.
		mTxtTitle.setText(mActivity.bean.getProject_name());
	}
	/**
	 * Runs only from the success branch of getData's callback, so mProjectDetail has just been set
	 * and is non-null here.
	 */
	private void setContent(){
		StringBuffer members = new StringBuffer();
		Time startTime = new Time();
		Time endTime = new Time();
		// Server times are in seconds. The long literal makes the multiply run in long arithmetic,
		// so 1400000000 s becomes 1400000000000 ms instead of overflowing int.
		startTime.set(mProjectDetail.getStart_time()*1000L);
		endTime.set(mProjectDetail.getEnd_time()*1000L);
		// Each name is followed by a comma: members "Li" and "Wang" build "Li,Wang,", which is
		// then trimmed to "Li,Wang".
		for(ProjectDetailBean.ProjectMember member : mProjectDetail.getGroup_member()){
			members.append(member.getMember_name());
			members.append(",");
		}
		mTxtTitle.setText(mActivity.bean.getProject_name());
		mTxtName.setText(mProjectDetail.getProject_name());
		mTxtManager.setText(mProjectDetail.getProject_manager());
		// The server gives a bare number: 60 is shown as "60%".
		mTxtProgress.setText(mProjectDetail.getProject_progress()+"%");
		mTxtStartDate.setText(startTime.format(date_format));
		mTxtEndDate.setText(endTime.format(date_format));
		// drop the trailing separator, if any members were added
		mTxtMembers.setText(members.length() > 0 ? members.substring(0, members.length()-1) : "");
		mTxtContact.setText(mProjectDetail.getClient_contact_name());
		mTxtTel.setText(mProjectDetail.getClient_phone());
		mTxtCompany.setText(mProjectDetail.getClient_company());
		mRatingStar.setRating(mProjectDetail.getClient_level());
		// The loading overlay is hidden only here. After a connection or server error it stays
		// visible.
		mProgressView.setVisibility(View.GONE);
	}
	private void initData(){
		getData();
	}
	private void getData(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		  // The request carries the stored login token and the id of the project this activity was
		  // opened for.
		  params.put("token", Login_util.getInstance().getToken(mActivity));
		  params.put("project_id", mActivity.bean.getProject_id());
		  mAquery.ajax(HttpAddress.PROJECT_DETAIL, params, String.class, new AjaxCallback<String>(){
			  @Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.i("zj", "result="+result);
				// Any HTTP status other than 200 counts as a connection failure. The body is not
				// parsed.
				if(status.getCode()!=200){
					Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(object);
						// A nonzero application code means the server refused the request. The
						// code is passed as a string to ShowServiceMessage.
						if(jsonObject.getInt("code")!=0){
							ShowServiceMessage.Show(mActivity,jsonObject.getString("code"));
						}else{
							mProjectDetail = ProjectDetailBean.json2Obj(jsonObject.getString("data"));
							setContent();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			  }
		  });
	}
	@Override
	public void onClick(View v) {
		// Only the header's left button is handled. Clicks from any other view fall through and do
		// nothing.
		switch(v.getId()){
		case R.id.head_left:
			mActivity.finish();
			break;
			default:
				break;		
		}
	}

}

/*
 * Shows one dynamic post, passed in as a serializable "bean" extra, with its comments listed below
 * it. onCreate runs four init steps in an order they rely on: initVariable reads the bean and sets
 * up image loading and the Otto bus, and initView builds the header and bottom bar from the bean.
 * initData then attaches the adapter and requests comments, and initListener wires the buttons.
 * Comment and edit open ProjectDynamicCommentActivity, while delete asks for confirmation, calls
 * the server and posts "refresh" on the bus. String events from the bus either reload the comments
 * or replace the post text.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView mHeaderUsername;
	private TextView mHeaderCommentNum;
	private ImageView mHeaderAvatar;
	private TextView mHeaderDate;
	private TextView mHeaderContent;
	private View mHeadView;
	private Button mBtnComment, mBtnEdit, mBtnDelete, mBtnComment2;
	private ListView mListView;
	private View mHeadLeft;

	private DynamicBean mDynamicBean;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	private AQuery mAquery;

	private DynamicDetailAdapter mAdapter;
	/**
	 * This list is created here and never replaced: the adapter holds this same list, so reloads
	 * clear and refill it in place.
	 */
	private List<DynamicBean> mDynamicBeans = Lists.newArrayList();
	private View mEditWrapper;
	/**
	 * This view lives inside the list header and stays visible until the first comment request
	 * ends.
	 */
	private View mProgressView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dynamic_detail_layout);
		// initVariable must come first, because setListHeaderView and setBottomView read
		// mDynamicBean and mBitmapUtils, which are null before it runs.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mHeadLeft.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		mBtnComment2.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);

	}

	private void initData() {
		mAdapter = new DynamicDetailAdapter(this, mDynamicBeans);
		mListView.setAdapter(mAdapter);
		getCommentList();

	}

	private void initView() {
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.dynamic_detail_header, null);
		mProgressView = mHeadView.findViewById(R.id.progress_wrapper);
		mEditWrapper = findViewById(R.id.edit_wrapper);
		mHeadLeft = findViewById(R.id.head_left);
		mBtnComment = (Button) findViewById(R.id.btn_comment);
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnComment2 = (Button) findViewById(R.id.btn_comment2);

		mHeaderAvatar = (ImageView) mHeadView.findViewById(R.id.img_avatar);
		mHeaderCommentNum = (TextView) mHeadView
				.findViewById(R.id.txt_commentnum);
		mHeaderUsername = (TextView) mHeadView.findViewById(R.id.username);
		mHeaderDate = (TextView) mHeadView.findViewById(R.id.date);
		mHeaderContent = (TextView) mHeadView.findViewById(R.id.content);
		mListView = (ListView) findViewById(R.id.listview);
		// The header is added before initData sets the adapter; on older Android versions, calling
		// addHeaderView after setAdapter throws.
		mListView.addHeaderView(mHeadView);
		setListHeaderView();
		setBottomView();
	}

	private void setBottomView() {
		// Compares the post author's numeric id with the logged-in member id. The owner gets the
		// edit and delete bar, others get the single comment button. A non-numeric member_id makes
		// parseInt throw, and onCreate fails.
		if (mDynamicBean.getMember_id() == Integer.parseInt(GlobalVar.UserInfo.member_id)) {
			mEditWrapper.setVisibility(View.VISIBLE);
			mBtnComment.setVisibility(View.GONE);
		} else {
			mEditWrapper.setVisibility(View.GONE);
			mBtnComment.setVisibility(View.VISIBLE);
		}
	}

	private void setListHeaderView() {
		// Same avatar rule as the list rows: a value containing "http" is a full URL, otherwise it
		// is appended to HttpAddress.GL_ADDRESS.
		if (mDynamicBean.getAvatar().contains("http")) {
			mBitmapUtils.display(mHeaderAvatar, mDynamicBean.getAvatar());
		}else{
			mBitmapUtils.display(mHeaderAvatar, HttpAddress.GL_ADDRESS+mDynamicBean.getAvatar());
		}
		mHeaderCommentNum.setText(getString(R.string.project_txt_1) + " "
				+ String.valueOf(mDynamicBean.getComment_count()));
		mHeaderUsername.setText(mDynamicBean.getMember_name());
		mHeaderDate.setText(mDynamicBean.getCreate_date());
		mHeaderContent.setText(mDynamicBean.getContent());
	}

	private void initVariable() {
		mAquery = new AQuery(this);
		mDynamicBean = (DynamicBean) getIntent().getExtras().getSerializable(
				"bean");
		mBitmapUtils = new BitmapUtils(this);
		mDisplayConfig = new BitmapDisplayConfig();
		mDisplayConfig.setLoadingDrawable(getResources().getDrawable(
				R.drawable.user_default_avator));
		mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.user_default_avator));
		// Making this the default config means the plain display calls in setListHeaderView show
		// the default avatar while loading and on failure.
		mBitmapUtils.configDefaultDisplayConfig(mDisplayConfig);
		// Registered here and unregistered in onDestroy; the @Produce and @Subscribe methods below
		// take part only while the activity is registered.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.btn_comment:
			// Type 1 opens the comment screen and type 2 the edit screen; both carry the whole
			// bean.
			intent.setClass(this, ProjectDynamicCommentActivity.class);
			intent.putExtra("type", 1); // 评论
			intent.putExtra("bean", mDynamicBean);
			startActivity(intent);
			break;
		case R.id.btn_edit:
			intent.setClass(this, ProjectDynamicCommentActivity.class);
			intent.putExtra("type", 2); //修改
			intent.putExtra("bean", mDynamicBean);
			startActivity(intent);
			break;
		case R.id.btn_delete:
			showDelDialog();
			break;
		// This button sends the same intent as btn_comment.
		case R.id.btn_comment2: //评论
			intent.setClass(this, ProjectDynamicCommentActivity.class);
			intent.putExtra("type", 1); // 评论
			intent.putExtra("bean", mDynamicBean);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void getCommentList() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("dynamic_id", mDynamicBean.getDynamic_id());
		mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_COMMENT_LIST, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// The spinner is hidden on both success and failure, so it never stays up.
						// Status is checked before result, so a non-200 reply is never parsed.
						mProgressView.setVisibility(View.GONE);
						if (status.getCode() != 200) {
							Toast.makeText(DynamicDetailActivity.this,
									R.string.error_connect, Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage
											.Show(DynamicDetailActivity.this,
													jsonObject.getString("code"));
								} else {
									List<DynamicBean> dynamicBeans = DynamicBean
											.json2List(jsonObject
													.getString("data"));
									mDynamicBeans.clear();
									mDynamicBeans.addAll(dynamicBeans);
									mAdapter.notifyDataSetChanged();
									// The header count is reset to the number of loaded comments,
									// replacing the count the bean arrived with; for example,
									// three entries show a count of 3.
									mHeaderCommentNum.setText("评论 "
											+ mDynamicBeans.size());
								}

							} catch (Exception e) {
								// Any parse or field error, including a null result, leaves the
								// previously shown comments unchanged.
								e.printStackTrace();
							}

						}
					}

					@Override
					public void failure(int code, String message) {
						super.failure(code, message);
						mProgressView.setVisibility(View.GONE);
					}
				});
	}
	
	private void showDelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.project_txt_2);
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delDynamic();
			}
		});
		// A null listener makes the cancel button simply dismiss the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private void delDynamic(){
		ProgressDialogUtils.showProgress(getString(R.string.operating), this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(this));
		param.put("dynamic_id", mDynamicBean.getDynamic_id());
		mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_DEL, param, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						ProgressDialogUtils.hideProgress();
						if (status.getCode() != 200) {
							Toast.makeText(DynamicDetailActivity.this,
									R.string.error_connect, Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage
											.Show(DynamicDetailActivity.this,
													jsonObject.getString("code"));
								} else {
									Toast.makeText(DynamicDetailActivity.this,
											R.string.operate_success, Toast.LENGTH_LONG).show();
									// The event is posted before finishing, so every registered
									// String subscriber, including this activity's own newEvent,
									// receives it.
									BusProvider.getInstance().post(
											delEvent());
									DynamicDetailActivity.this.finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});
	}
	
	/**
	 * As an Otto producer, this method supplies its value to String subscribers when they
	 * register, so a subscriber that registers later also gets "refresh".
	 */
	@Produce
	public String delEvent() {
		return "refresh";
	}

	@Subscribe
	public void newEvent(String str) {
		try {
			if(str != null){
				if(str.equals("refresh")){
					getCommentList();
				}else{
					mHeaderContent.setText(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from calling into the destroyed activity and drops the bus's
		// reference to it.
		BusProvider.getInstance().unregister(this);
	}

}

/*
 * Screen for writing a reply to a task and posting it to the server. The task id and the target
 * member id arrive as intent extras. The text is typed in an EditText, helped by an emoji panel, a
 * live counter and an @-mention picker, and the confirm button in the action bar sends it.
 * Mentions chosen in the member picker are merged into mSelectMembers without duplicates and
 * inserted as text at the cursor. On a response code of 0 an Integer event is posted on the Otto
 * bus and the screen closes, and changeEvent offers the same event to new subscribers.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Sets;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReplyActivity extends LegWorkBaseActivity implements View.OnClickListener{
	/**
	 * Request code for the member picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_MEMBER_LIST = 9;
	private ScrollView mScrollView;
	private EditText mEditText;
	private TextView mWordLimit;
	private ProgressBar mProgressBar;
	private FaceView mFaceView;
	private AQuery mAQuery;
	private HttpUtils http;
	private String tag = "zj";
	private BaseApplication mApplication;
	private int mTaskId;
	private int mToMemberId;
	@Override
	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mEditText = mAQuery.id(R.id.edittext).getEditText();
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mProgressBar = mAQuery.id(R.id.progress).getProgressBar();
		mFaceView = new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String faceDes) {
				// Each chosen face text is appended at the end of the text with a leading space,
				// not at the cursor.
				mEditText.getEditableText().append(" ").append(faceDes);
			}
		});

		((LinearLayout) mAQuery.id(R.id.face_layout).getView())
				.addView(mFaceView.getContentView());
	}

	@Override
	protected void initVariable() {
		 http = new HttpUtils();
		mAQuery = new AQuery(this);
		mApplication = BaseApplication.getInstance();
		// Missing extras default to 0, and that value is then sent as is.
		mTaskId = getIntent().getIntExtra("task_id", 0);
		mToMemberId = getIntent().getIntExtra("member_id", 0);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		mAQuery.id(R.id.biaoqing_image).clicked(this);
		mAQuery.id(R.id.micro_chat_new_camer).clicked(this);
		mAQuery.id(R.id.micro_chat_new_location).clicked(this);
		mAQuery.id(R.id.micro_chat_new_at).clicked(this);
		mAQuery.id(R.id.micro_chat_new_media).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
		mEditText.setOnClickListener(this);
		mScrollView.setOnTouchListener(mOnScrollTouchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoqing_image:
			// The face panel's visibility decides the toggle. Opening swaps the icon, shows the
			// panel and closes the keyboard 500 ms later; closing restores the icon and hides the
			// panel.
			if (findViewById(R.id.face_layout).getVisibility() == View.GONE) {
				((ImageView) v).setImageResource(R.drawable.pic_face_p);
				mFaceView.setVisiable(View.VISIBLE, mEditText);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						InputMethodUtils
								.closeInputMethod(TaskReplyActivity.this);
					}
				}, 500);

			} else {
				((ImageView) v).setImageResource(R.drawable.pic_face);
				mFaceView.setVisiable(View.GONE, mEditText);
			}
			break;

		case R.id.micro_chat_new_at:
			Intent memberSelectIntent = new Intent(this, ActMemberSelect.class);
			memberSelectIntent.putExtra("isMultiChoice", true);
			startActivityForResult(memberSelectIntent,
					REQUEST_CODE_MEMBER_LIST);
			break;
		// Tapping the text field closes the face panel and resets its icon.
		case R.id.edittext:
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
			mFaceView.setVisiable(View.GONE, mEditText);
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_MEMBER_LIST:
				/* @人员的相关代码 */
				debug("REQUEST_CODE_MEMBER_LIST");
				// Filters out entries already in mSelectMembers before adding the rest. Two
				// entries match when their type is equal and, depending on the type, their member
				// id (0), department id (1) or group id (2) is equal; a matching new entry is
				// flagged not useful.
				if (data != null) {
					HashSet<SortModel> memberData = (HashSet<SortModel>) data
							.getExtras().getSerializable("selectMembers");
					if (memberData != null && memberData.size() != 0) {
						for (SortModel bean : mSelectMembers) {
							for (SortModel bean_add : memberData) {
								if (bean.getType() == bean_add.getType()) {
									if (bean.getType() == 0) {
										if (bean.getMember_id().equals(
												bean_add.getMember_id()))
											bean_add.setUserful(false);
									} else if (bean.getType() == 1) {
										if (bean.getDepartment_id().equals(
												bean_add.getDepartment_id()))
											bean_add.setUserful(false);
									} else if (bean.getType() == 2) {
										if (bean.getGroup_id().equals(
												bean_add.getGroup_id()))
											bean_add.setUserful(false);
									}
								}
							}
						}
						// Only unflagged entries join the set, e.g. with member 5 already selected
						// and members 5 and 7 returned, only 7 is added.
						for (SortModel bean_add : memberData) {
							if (bean_add.isUserful()) {
								mSelectMembers.add(bean_add);
							}
						}
						// Text is inserted at the current selection start for every returned
						// entry, and departments and groups get a suffix naming their kind.
						// HashSet iteration leaves the order of these mentions unspecified.
						for (SortModel sortModel : memberData) {
							if (sortModel.getType() == 0) {
								mEditText
										.getText()
										.insert(mEditText.getSelectionStart(),
												"@" + sortModel.getMember_name()
														+ " ");
							} else if (sortModel.getType() == 1) {
								mEditText
										.getText()
										.insert(mEditText.getSelectionStart(),
												"@"
														+ sortModel
																.getDepartment_name()
														+ "(部门)" + " ");
							} else if (sortModel.getType() == 2) {
								mEditText
										.getText()
										.insert(mEditText.getSelectionStart(),
												"@" + sortModel.getGroup_name()
														+ "(群组)" + " ");
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds every mention accepted so far on this screen; entries are only ever added to it here.
	 */
	private HashSet<SortModel> mSelectMembers = Sets.newHashSet();

	@Override
	protected void onActionBarLeftClick() {
		finish();

	}

	@Override
	protected void onActionBarRightClick() {
		// Only an exactly empty text is rejected; whitespace alone is still sent.
		if (mEditText.getText().toString().equals("")) {
			Toast.makeText(this, R.string.toast_document_empty, Toast.LENGTH_SHORT).show();
		} else {
			showProgress("提交中...");
			submit();
		}
	}

	/**
	 * Builds a form POST with the login token, a source of 3, the task and member ids and the
	 * text, closes the keyboard, and sends it through xUtils. Both callbacks hide the progress
	 * that onActionBarRightClick showed.
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("source", "3");
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("task_id", String.valueOf(mTaskId));
		params.addBodyParameter("to_member_id", String.valueOf(mToMemberId));
		params.addBodyParameter("content" , mEditText.getText().toString());
		InputMethodUtils.closeInputMethod(this , mEditText);
		http.send(HttpRequest.HttpMethod.POST , HttpAddress.TASK_V3_COMMENT_DO, params , new RequestCallBack<String>() {
		@Override
			public void onFailure(HttpException arg0, String arg1) {
				 hideProgress();
					Toast.makeText(TaskReplyActivity.this,R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
			}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				    hideProgress();
				    if(responseInfo.statusCode == 200 && responseInfo.result != null){
						debug("submit  result = " + responseInfo.result);
						// Removes any U+FEFF byte order mark so the body can be parsed as JSON.
						String result = responseInfo.result.replace("\uFEFF","");
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Code 0 means success; any other code is passed as text to
							// ShowServiceMessage, and the screen stays open for another try.
							if(jsonObject.getInt("code") == 0){
								BusProvider.getInstance().post(changeEvent());
								TaskReplyActivity.this.finish();
							}else {
								ShowServiceMessage.Show(TaskReplyActivity.this,jsonObject.getString("code"));
							}
						} catch (JSONException e) {
							// A malformed body is only printed; the progress is already hidden and
							// the screen stays open.
							e.printStackTrace();
						}
				    }else{
					     Toast.makeText(TaskReplyActivity.this,R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {//统计剩余字数，中文字符按两个计

		private int wordNum;
		private int limit = 1000;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recounts the whole text on every change. Characters that Basic_Util treats as
			// Chinese weigh 2 and all others weigh 1, and the total is halved with integer
			// division against a budget of 500. Example: "ab" plus one Chinese character weighs 4
			// and counts as 2, leaving 498; a single "a" counts as 0.
			wordNum = 0;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (Basic_Util.isChinese(ch)) {
					wordNum = wordNum + 2;
				} else {
					wordNum = wordNum + 1;
				}
			}
			int current_word_num = wordNum / 2;
			remainingWordNum = limit / 2 - current_word_num;
			mWordLimit.setText(remainingWordNum + "");
			// Past the budget the label turns red; the count changes only the label, not what is
			// sent.
			if (remainingWordNum < 0) {
				mWordLimit.setTextColor(Color.RED);
			} else {
				mWordLimit.setTextColor(getResources().getColor(
						R.color.caldroid_darker_gray));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	private int remainingWordNum;

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.join_discuss);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.task_replay_layout;
	}

	View.OnTouchListener mOnScrollTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the touch-down opens the keyboard, and returning false lets the ScrollView
			// still scroll.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				InputMethodUtils.showInputMethod(TaskReplyActivity.this,
						mEditText);
			}
			return false;
		}
	};

	@Override
	public void onBackPressed() {
		// Checks the parent of the face view's content, which is the layout it was added to in
		// initView. Back first closes that panel, and it leaves the screen only when the panel is
		// already hidden.
		View viewParent = (View) mFaceView.getContentView().getParent();
		if (viewParent.getVisibility() == View.VISIBLE) {
			mFaceView.setVisiable(View.GONE, mEditText);
			mAQuery.id(R.id.biaoqing_image).getImageView()
					.setImageResource(R.drawable.pic_face);
			InputMethodUtils.closeInputMethod(TaskReplyActivity.this);
		} else {
			super.onBackPressed();
		}
	}

	@Produce
	public Integer changeEvent(){
		  return new Integer(1);
	  }
	
	/**
	 * Logs at info level under the tag held in the tag field.
	 */
	void debug(String msg) {
		Log.i(tag, msg);
	}

}

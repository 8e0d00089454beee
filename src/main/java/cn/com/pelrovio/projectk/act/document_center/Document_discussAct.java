/*
 * Lets the user write a comment on a document, either plainly or as a reply to a named member, and
 * posts it to the server. onCreate reads the document id, reply id and member name from the
 * launching intent. The text watcher keeps remainingWordNum current as the user types, and onClick
 * checks that count before submit_comment builds and sends the request. On success, the posted
 * content goes back to the caller as the "DocPL_content" extra with RESULT_OK. The "@" button
 * opens a member picker, and results under REQUEST_CODE_MEMBER_LIST insert "@name " mentions at
 * the cursor.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.MicroChatUtil;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_discussAct extends BaseActivity implements View.OnClickListener {
	private EditText mEditText;// 内容
	private TextView mWordLimit;// 字数
	private AQuery mAQuery;// 设置事件
	/**
	 * Request code that onActivityResult matches before reading the "selectMembers" extra.
	 */
	private static final int REQUEST_CODE_MEMBER_LIST = 9;
	/**
	 * Written only by the text watcher, so it stays 0 until the text first changes; a negative
	 * value blocks submission in onClick.
	 */
	private int remainingWordNum;// 文档评论剩余字数
	/**
	 * Intent extra keys read in onCreate; callers use them to pass the target document and
	 * optional reply target.
	 */
	public final static String MEMBER_NAME = "member_name";
	public final static String REPLY_ID = "reply_id";
	public final static String DOCUMENT_ID = "documents_id";
	private String member_name;// 回复评论的名字
	private long reply_id;// 回复评论的id
	private long documents_id;// 文档的id
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.document_discussact);
		super.onCreate(savedInstanceState);
		setTitle(R.string.micro_comment);
		mAQuery = new AQuery(this);
		// Missing id extras default to 0, and a missing member name stays null, which makes
		// submit_comment send the text without a reply prefix.
		documents_id = getIntent().getLongExtra(DOCUMENT_ID, 0);
		member_name = getIntent().getStringExtra(MEMBER_NAME);
		reply_id = getIntent().getLongExtra(REPLY_ID, 0);
		aq = new AQuery(this);
		initView();
		initListener();
	}

	private void initListener() {
		mAQuery = mAQuery.id(R.id.micro_chat_forward_expression).clicked(this);
		mAQuery = mAQuery.id(R.id.micro_chat_forward_at).clicked(this);
		mAQuery = mAQuery.id(mEditText).clicked(this);
		mAQuery = mAQuery.id(R.id.title_left).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
	}

	private void initView() {
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mEditText = (EditText) findViewById(R.id.micro_chat_forward_edit);
		setRightButtonListener(R.drawable.button_ensure_xml, this);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		// Each character that Basic_Util.isChinese accepts counts 2 and every other character
		// counts 1, and the total is halved, so the limit works out to 140 units.
		private int limit = 280;// 字数上限（中文按2计）
		private int wordNum;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			wordNum = 0;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				// 如果是中文 那么字数加2
				if (Basic_Util.isChinese(ch)) {
					debug("是中文");
					wordNum += 2;
				} else {
					debug("不是中文");
					wordNum++;
				}
			}
			debug("字数= " + wordNum);
			// 当前输入字数
			int current_word_num = wordNum / 2;
			remainingWordNum = (limit / 2) - current_word_num;
			// 更新剩余区域
			mWordLimit.setText("" + remainingWordNum);
			// Red marks an over-limit count, the same condition that makes onClick refuse to
			// submit.
			if (remainingWordNum < 0) {
				mWordLimit.setTextColor(Color.RED);
			} else {
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();; // 转发选择的联系人

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
			finish();
			break;
		case R.id.micro_chat_forward_at:
			MicroChatUtil.startMemberListMulti(this);
			break;
		case R.id.micro_chat_forward_expression:
		case R.id.micro_chat_forward_edit:
			break;
		// Taps that reach this branch come from the confirm button, and they attempt a
		// submit. The checks run in this order:
		// network first, then empty text, then the length limit.
		default:
			if (!Basic_Util.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.toast_net_error, Toast.LENGTH_LONG).show();
				return;
			}
			String text = mEditText.getText().toString();
			if (Basic_Util.isEmpty(text)) {
				Toast.makeText(this, R.string.toast_document_empty, Toast.LENGTH_LONG).show();
				return;
			}
			if (remainingWordNum < 0) {
				Toast.makeText(this, R.string.toast_document_num, Toast.LENGTH_LONG).show();
				return;
			}
			submit_comment();
			break;
		}
	}

	private void submit_comment() {
		// The dialog started here is stopped in the null branch or at the end of the ajax
		// callback, whatever its outcome.
		ProgressBar_util.startProgressDialog(getActivity());
		if (mEditText.getText().toString() == null) {
			Toast.makeText(getActivity(), R.string.toast_document_content_null, Toast.LENGTH_SHORT).show();
			ProgressBar_util.stopProgressDialog();

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(this));
			params.put("documents_id", documents_id);
			params.put("reply_id", reply_id);
			if (member_name != null) {
				// For a reply, the text is prefixed with the reply string, "@", the member name
				// and a space, so member "x" and text "ok" send the reply string followed by "@x
				// ok".
				params.put("content", getString(R.string.reply) + "@" + member_name + " " + mEditText.getText().toString());
			} else {
				params.put("content", mEditText.getText().toString());
			}
			// Captured as final so the callback returns exactly the sent text, prefix included, to
			// the caller.
			final String content = (String) params.get("content");
			aq.ajax(HttpAddress.SUBMIT_COMMENT_DOCUMENT, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String result, AjaxStatus status) {
					// Success means HTTP 200 with a body whose JSON "code" is 0; another code is shown
					// as the server's message.
					String code = null;
					if (status.getCode() == 200 && result != null) {
						try {
							code = new JSONObject(result).getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if ("0".equals(code)) {
						Intent intent = new Intent();
						intent.putExtra("DocPL_content", content);
						setResult(RESULT_OK, intent);
						finish();
					} else if (code != null) {
						ShowServiceMessage.Show(getActivity(), code);
					} else {
						// Code stays null on a non-200 status, a null body, or a body without a
						// parsable "code", and all of these show a connection error.
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
					ProgressBar_util.stopProgressDialog();
				}
			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_MEMBER_LIST:
				if (data != null) {
					@SuppressWarnings("unchecked")
					HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					// Each picked member is added to mSelectMembers and inserted as "@name " at
					// the current selection start; HashSet iteration order decides the order of
					// the inserted mentions.
					if (memberData != null && memberData.size() != 0) {
						mSelectMembers.addAll(memberData);
						for (SortModel sortModel : memberData) {
							mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getMember_name() + " ");
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Logs only while DEBUG is true; it is initialised to true.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i("marlow", msg);
		}
	}

	private boolean DEBUG = true;
}

/*
 * Lets the user write a comment on, a reply to, or a forward of a micro chat post passed in
 * through the intent, and sends it to the server. onCreate reads the post and the mode from the
 * extras. initListener attaches a text watcher that keeps a live remaining-word count, and the
 * confirm button checks the network, empty text and that count before publish builds the request.
 * Mentions picked through the member list come back in onActivityResult, which adds them to
 * mSelectMembers and types "@name" into the text; publish sends only the ids whose "@name" is
 * still present. The face panel is toggled by the emoji button, hidden by tapping the text box,
 * and closed by Back.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Micro_chat_comment_act extends BaseActivity implements View.OnClickListener
{
	/**
	 * Gates every debug() call; while true, each keystroke logs one line per character of the
	 * text.
	 */
	private boolean DEBUG = true;
	/**
	 * These extra keys and REPLY_TYPE below have the same values that Micro_chat_detail_adapter
	 * uses when it opens this screen for a reply, so they must change together.
	 */
	private static final String EXTRA_KEY_BEAN = "microChatBean";
	private static final String EXTRA_KEY_TYPE = "type";
	private static final String FORWORD_FATHER = "forword_father";
	/**
	 * 本界面三种使用目的，1.微聊评论ENUM，2.微聊回复ENUM,3.微聊转发ENUM
	 */
	private static final int COMMENT_TYPE = 1;
	private static final int REPLY_TYPE = 2;
	private static final int FORWARD_TYPE = 3;
	/**
	 * Request code under which onActivityResult reads the member picker's result.
	 */
	private static final int REQUEST_CODE_MEMBER_LIST = 9;
	private AQuery mAQuery;
	private Micro_Chat_bean microChatBean;
	private TextView mWordLimit;
	/**
	 * Words left before the limit, written by textWatcher on every edit and read by the confirm
	 * button; a negative value blocks publishing. It stays 0 until the text first changes.
	 */
	private int remainingWordNum;
	FaceView faceView;
	private EditText mEditText;
	/**
	 * Set once in onCreate from the extras, defaulting to COMMENT_TYPE; it picks the title,
	 * whether empty text is allowed, the request URL and which ids publish puts in the params.
	 */
	private int type;// 本界面三种使用目的类型，

	/**
	 * Mentions picked so far, kept across several trips to the member picker and never cleared;
	 * publish filters them against the final text.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate and before initView, which looks up views in it.
		setContentView(R.layout.micro_chat_forward_layout);
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);

		initView();
		// The watcher is attached here, before the prefilled text below is set, so the word count
		// already covers that text.
		initListener();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			microChatBean = (Micro_Chat_bean) bundle.getSerializable(EXTRA_KEY_BEAN);
			type = bundle.getInt(EXTRA_KEY_TYPE, COMMENT_TYPE);
			String fatherStr = bundle.getString(FORWORD_FATHER);
			
			// When a parent text is passed, the box starts as "||@name: parent" with the cursor at
			// 0, so what the user types goes in front of the quoted text.
			if (fatherStr != null && !fatherStr.equals("")) {
				mEditText.setText("||@" + microChatBean.getMember_name()
						+ ": " + fatherStr);
				mEditText.setSelection(0);
			}
			
			debug("Micro_chat_comment_act  type = " + type);
			switch (type)
			{
			case COMMENT_TYPE:
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_comment));
				break;
			case REPLY_TYPE:
				// Replies hide the @ button, so no mentions can be picked in this mode.
				mAQuery.id(R.id.micro_chat_forward_at).visibility(View.GONE);
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_reply));
				break;
			case FORWARD_TYPE:
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_forward));
				break;
			}
		}
		else
		{
			// Without extras there is no post to act on, so the screen closes at once.
			finish();
		}

	}

	private TextWatcher textWatcher = new TextWatcher()
	{
		// 280 units; onTextChanged halves both the count and this limit, so the effective cap is
		// 140 words.
		private int limit = 560 / 2;
		private int wordNum;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Recounts the whole text on every change instead of adjusting by the edited range.
			// Each Chinese character costs 2 units and any other character 1; e.g. 10 Chinese
			// characters and 3 letters give 23 units, 23/2 = 11 words, and 140 - 11 = 129 words
			// left.
			wordNum = 0;
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if (Basic_Util.isChinese(ch))
				{
					debug("是中文");
					wordNum = wordNum + 2;
				}
				else
				{
					debug("不是中文");
					wordNum = wordNum + 1;
				}
			}
			debug("字数= " + wordNum);
			int current_word_num = wordNum / 2;
			remainingWordNum = limit / 2 - current_word_num;
			debug("current_word_num = " + current_word_num);
			mWordLimit.setText(remainingWordNum + "");
			// Red marks an over-limit text; the confirm button refuses to publish while the count
			// is below 0.
			if (remainingWordNum < 0)
			{
				mWordLimit.setTextColor(Color.RED);
			}
			else
			{
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private void initListener()
	{
		mAQuery.id(R.id.micro_chat_forward_expression).clicked(Micro_chat_comment_act.this);
		mAQuery.id(R.id.micro_chat_forward_at).clicked(Micro_chat_comment_act.this);
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in this order: network, empty text, then word limit. Only after all
				// three pass is the progress dialog shown, and each callback in publish closes it.
				if (!Basic_Util.isNetworkConnected(Micro_chat_comment_act.this))
					Toast.makeText(Micro_chat_comment_act.this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
				else
				{
					if (Basic_Util.isEmpty(mEditText.getText().toString()))
					{
						// Comments and replies need text; a forward with no text gets a default
						// string instead, and setting it reruns textWatcher.
						if (type != FORWARD_TYPE)
						{
							Toast.makeText(Micro_chat_comment_act.this, R.string.toast_document_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						else
						{
							mEditText.setText(R.string.edit_micro_char_1);
						}
					}
					if (remainingWordNum < 0)
					{
						Toast.makeText(getActivity(), R.string.toast_document_num, Toast.LENGTH_LONG).show();
						return;
					}
					ProgressBar_util.startProgressDialog(Micro_chat_comment_act.this);
					publish();
				}
			}
		});

		mAQuery.id(R.id.biaoqing_image).clicked(this);
		// Tapping the text box goes through onClick, which hides the face panel.
		mAQuery.id(mEditText).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
	}

	private void initView()
	{
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();

		this.mEditText = (EditText) findViewById(R.id.micro_chat_forward_edit);
		// Each picked face is appended at the end of the text, not at the cursor, and counts
		// toward the word limit like typed text.
		faceView = new FaceView(this, new FaceView.FaceSelectLinster()
		{
			@Override
			public void onSelectItem(String faceDes)
			{
				mEditText.getEditableText().append(faceDes);
			}
		});
		((LinearLayout) mAQuery.id(R.id.face_layout).getView()).addView(faceView.getContentView());

	}

	@Override
	public void onClick(View v)
	{
		Basic_Util.getInstance().makeButtonLoseEfficacy(v);
		switch (v.getId())
		{
		case R.id.biaoqing_image:
			// The panel's current visibility decides the toggle, and the button icon is switched
			// to match.
			if (findViewById(R.id.face_layout).getVisibility() == View.GONE)
			{
				((ImageView) v).setImageResource(R.drawable.pic_face_p);
				faceView.setVisiable(View.VISIBLE, mEditText);
			}
			else
			{
				((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_selector);
				faceView.setVisiable(View.GONE, mEditText);
			}
			break;
		case R.id.micro_chat_forward_edit:
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.chatting_biaoqing_btn_selector);
			faceView.setVisiable(View.GONE, mEditText);
			break;
		case R.id.micro_chat_forward_at:
			// The picked items are read back in onActivityResult under REQUEST_CODE_MEMBER_LIST.
			MicroChatUtil.startMemberListMulti(this);
			break;
		}
	}

	private void publish()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// The same fixed version and source values go with every request of both kinds.
		params.put("version", "21");
		params.put("ichat_id", microChatBean.getIchat_id());
		params.put("source", "3");
		String content = mEditText.getText().toString();
		if (type == REPLY_TYPE)
		{
			// A reply puts "@name " of the replied-to author in front of the text, e.g. text "ok"
			// to author A is sent as "@A ok".
			params.put("content", "@" + microChatBean.getMember_name() + " " + content);
		}
		else
		{
			params.put("content", content);
		}

		// parent_id is the reply being answered for a reply and the post itself for a forward; a
		// plain comment sends none.
		if (type == REPLY_TYPE)
		{
			params.put("parent_id", microChatBean.getReply_id());
			params.put("ichat_id", microChatBean.getIchat_id());
		}
		else if (type == FORWARD_TYPE)
		{
			params.put("parent_id", microChatBean.getIchat_id());
		}
		else
		{
			params.put("ichat_id", microChatBean.getIchat_id());
		}

		// With no picked mentions, the userlist, department_id and group_id keys are left out of
		// the request entirely.
		if (mSelectMembers == null || mSelectMembers.size() == 0)
		{

		}
		else
		{
			StringBuilder allmenber = new StringBuilder();
			StringBuilder department = new StringBuilder();
			StringBuilder group = new StringBuilder();

			// model type: 0 member, 1 department, 2 group
			for (SortModel model : mSelectMembers)
			{
				if (model.getType() == 0)
				{
					if (content.contains("@" + model.getMember_name()))
					{
						allmenber.append(model.getMember_id());
						allmenber.append(",");
					}
				}
				else if (model.getType() == 1)
				{
					if (content.contains("@" + model.getDepartment_name()))
					{
						department.append(model.getDepartment_id());
						department.append(",");
					}
				}
				else if (model.getType() == 2)
				{
					if (content.contains("@" + model.getGroup_name()))
					{
						group.append(model.getGroup_id());
						group.append(",");
					}
				}
			}
			params.put("userlist", allmenber.toString());
			params.put("department_id", department.toString());
			params.put("group_id", group.toString());
		}

		if (type == FORWARD_TYPE)
		{
			// Forwards go to the new-chat publish URL; comments and replies go to MICRO_CHAT_REPLY
			// in the else branch.
			mAQuery.ajax(HttpAddress.MICRO_NEWCHAT_PUBLISH, params, String.class, new AjaxCallback<String>()
			{
				@Override
				public void callback(String url, String jsonStr, AjaxStatus status)
				{
					// The dialog is closed first, whatever the outcome.
					ProgressBar_util.stopProgressDialog();
					debug("code ---> " + status.getCode());
					debug("message ---> " + status.getMessage());
					if (status.getCode() == 200 && jsonStr != null)
					{
						try
						{
							JSONObject responeJson;
							try
							{
								responeJson = new JSONObject(jsonStr);
							}
							catch (JSONException e)
							{
								// If the body does not parse, it is parsed again without its first
								// character; a second failure falls to the outer catch and is only
								// printed.
								responeJson = new JSONObject(jsonStr.length() > 0 ? jsonStr.substring(1) : jsonStr);
							}
							if (responeJson.getInt("code") == 0)
							{
								// Success raises a static flag on Micro_chatAct and closes the
								// screen; no toast is shown for forwards.
								Micro_chatAct.IS_HAS_FORWARD_CHATS = true;
								finish();
							}
							else
							{
								Toast.makeText(Micro_chat_comment_act.this, R.string.toast_micro_char_prompt_3, Toast.LENGTH_LONG).show();

							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Toast.makeText(Micro_chat_comment_act.this, getResources().getString(R.string.request_failt), Toast.LENGTH_LONG).show();

					}

				}

			});
		}
		else
		{
			mAQuery.ajax(HttpAddress.MICRO_CHAT_REPLY, params, String.class, new AjaxCallback<String>()
			{
				@Override
				public void callback(String url, String json, AjaxStatus status)
				{
					ProgressBar_util.stopProgressDialog();
					debug("code ---> " + status.getCode());
					debug("message ---> " + status.getMessage());
					debug("json ----> " + json);
					if (status.getCode() == 200)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject != null)
							{
								if (jsonObject.getInt("code") == 0)
								{
									// Success sets the global refresh flag for the detail screen,
									// shows a toast and closes this screen.
									GlobalVar.MICRO_CHAT_DETAIL_REFRESH = true;
									Toast.makeText(Micro_chat_comment_act.this, R.string.toast_micro_char_prompt_4, Toast.LENGTH_LONG).show();
									finish();
								}
								else
								{
									Toast.makeText(Micro_chat_comment_act.this, getResources().getString(R.string.toast_public_connecterror),
											Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (JSONException e)
						{

							e.printStackTrace();

						}
					}
					else
					{
						Toast.makeText(Micro_chat_comment_act.this, getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG)
								.show();
					}
				}

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelling the picker changes nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CODE_MEMBER_LIST:
				if (data != null)
				{
					HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					if (memberData != null && memberData.size() != 0)
					{
						// Marks each returned item whose type and id match one already picked,
						// comparing the member, department or group id according to the type, so
						// that only new items are added to mSelectMembers.
						for (SortModel bean : mSelectMembers)
						{
							for (SortModel bean_add : memberData)
							{
								if (bean.getType() == bean_add.getType())
								{
									if (bean.getType() == 0)
									{
										if (bean.getMember_id().equals(bean_add.getMember_id()))
											bean_add.setUserful(false);
									}
									else if (bean.getType() == 1)
									{
										if (bean.getDepartment_id().equals(bean_add.getDepartment_id()))
											bean_add.setUserful(false);
									}
									else if (bean.getType() == 2)
									{
										if (bean.getGroup_id().equals(bean_add.getGroup_id()))
											bean_add.setUserful(false);
									}
								}

							}
						}
						for (SortModel bean_add : memberData)
						{
							if (bean_add.isUserful())
							{
								mSelectMembers.add(bean_add);
							}
						}
						// Every returned item, including ones just marked as already picked, is
						// typed into the text at the cursor. Members are typed as "@name ", and
						// departments and groups as "@name(label) " with a localized label.
						for (SortModel sortModel : memberData)
						{

							if (sortModel.getType() == 0)
							{
								mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getMember_name() + " ");
							}
							else if (sortModel.getType() == 1)
							{
								mEditText.getText().insert(mEditText.getSelectionStart(),
										"@" + sortModel.getDepartment_name() + "(" + getString(R.string.person_department) + ") ");
							}
							else if (sortModel.getType() == 2)
							{
								mEditText.getText().insert(mEditText.getSelectionStart(),
										"@" + sortModel.getGroup_name() + "(" + getString(R.string.group) + ") ");
							}
						}
					}

				}

				break;
			}
		}
	}

	void debug(String msg)
	{
		if (DEBUG)
		{
			Log.i("zj", msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back first closes an open face panel and is consumed; only when the panel is hidden does
		// it reach the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && findViewById(R.id.face_layout).getVisibility() == View.VISIBLE)
		{
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
			mAQuery.id(R.id.face_layout).visibility(View.GONE);
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

}

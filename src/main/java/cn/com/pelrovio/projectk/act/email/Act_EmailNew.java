/*
 * Screen for composing a mail message: a new message, a message to one preset member, a reply, a
 * reply-all, a forward, or an edit of a saved draft loaded from the server. onCreate picks the
 * mode from intent extras, and getFatherData fills the To and Cc sets, the subject and the body
 * from emailDetialBean. The two recipient sets and addedFiles are shared state, filled by the
 * member selector and the attachment pickers through onActivityResult. sendEmail turns that state
 * into one form post, either a send or a draft save. Leaving through the title's left button or
 * the back key can offer to save a draft first.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_EmailNew extends BaseActivity {
    /**
     * Shows the original message's HTML when forwarding; getFatherData loads it.
     */
    private WebView webV;
	/**
	 * 接收者列表
	 */
	private HashSet<SortModel> receiveMembers = new HashSet<SortModel>();
	/**
	 * 抄送者列表
	 */
	private HashSet<SortModel> copytoMembers = new HashSet<SortModel>();
	/**
	 * 附件类型-添加文档
	 */
	private static final int DOCUMENT = 1005;
	/**
	 * Shared AQuery bound to this activity; it is used for view lookups and for both server
	 * requests.
	 */
	private AQuery aq;
	/**
	 * 已添加的附件列表
	 */
	private List<AddedFile> addedFiles = new ArrayList<AddedFile>();
	/**
	 * gridview
	 */
	private GridView mGv_files;
	/**
	 * 已添加的附件的Adapter
	 */
	private AddedFileAdapter adapter;
	/**
	 * 添加接收人时的类型：0-接收者；1-抄送者
	 */
	private int addPeopleType = 0;
	/**
	 * 微邮实体
	 */
	private WeiyouDetial emailDetialBean;

	private EditText mEditText;
	private ScrollView mScrollView;


	/**
	 * The mode is chosen in order: a nonzero memberId extra fixes one recipient and loads nothing
	 * more; otherwise EmailType 2 fetches a draft from the server, and any other value reads a
	 * WeiyouDetial passed in the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.email_new);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email_new);
		aq = new AQuery(this);
		initWidget();
		// isNewEmailToPerson is not a pure check: when it returns true it has already hidden both
		// add-recipient buttons and filled the To field.
		if (!isNewEmailToPerson()) {
			if (getIntent().getIntExtra("EmailType", 0) == 2) {
				getEmailDetialData();
			} else {
				getFatherData();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// Positions in the grid are indexes into addedFiles, so the list and the adapter must stay
		// in step through notifyAddadFileDatas.
		webV = (WebView) findViewById(R.id.email_new_zhuanfacontent);
		mGv_files = (GridView) findViewById(R.id.email_detial_content_added);
		adapter = new AddedFileAdapter();
		mGv_files.setAdapter(adapter);
		mGv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 播放删除动画，结束后移除该附件
				final AddedFile clicked = addedFiles.get(position);
				Animation delete = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bottom_item_delete);
				delete.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// The file captured when the item was clicked is removed by identity, so
						// changes to the list while the animation runs do not matter.
						addedFiles.remove(clicked);
						notifyAddadFileDatas();
					}
				});
				view.startAnimation(delete);
				mGv_files.invalidate();
			}
		});

        // The keyboard is hidden before a dialog may open or the screen may finish.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(aq.id(R.id.email_detial_content).getView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                // Finishes at once when there is no recipient, or when Cc, subject and body are
                // all empty; otherwise it asks whether to save a draft, and Cancel finishes
                // without saving.
                if (receiveMembers.size() == 0 || (copytoMembers.size() == 0 && aq.id(R.id.report_new_title).getText().toString().equals("") && aq.id(R.id.email_detial_content).getText().toString().equals(""))) {
                    finish();
                } else {

                    M_Dialog saveDialog = new M_Dialog(getActivity());
                    saveDialog.setTitle(getString(R.string.prompt));
                    String des;
                    if (addedFiles.size() > 0) {
                        des = getString(R.string.txt_email_new_1);
                    } else {
                        des = getString(R.string.txt_email_new_2);
                    }
                    saveDialog.setMessage(des);
                    saveDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
                        @Override
                        public void click(Dialog dialog, View v) {
                            dialog.dismiss();
                            // The same id routing as the send button, with type 1 so the draft
                            // endpoint is used: reply-all (replyType 1) passes the source id as
                            // forward_id, and every other reply type passes it as parent_id.
                            if (emailDetialBean == null) {
                                sendEmail("", "", 1);
                            } else {
                                if (emailDetialBean.getReplyType() == 1) {
                                    sendEmail(emailDetialBean.getMicromail_id(), "", 1);
                                } else {
                                    sendEmail("", emailDetialBean.getMicromail_id(), 1);
                                }
                            }
                        }
                    });
                    saveDialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
                        @Override
                        public void click(Dialog dialog, View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    saveDialog.show();
                }
            }
        });

        // The forwarded HTML is shown as UTF-8 with JavaScript off.
        webV.getSettings().setDefaultTextEncodingName("UTF-8");
        webV.getSettings().setJavaScriptEnabled(false);
        webV.setWebChromeClient(new WebChromeClient());
		// The right title button sends with type 0. emailDetialBean is null for a fresh message,
		// so both ids are empty.
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (emailDetialBean == null) {
					sendEmail("", "", 0);
				} else {
					if (emailDetialBean.getReplyType() == 1) {
						sendEmail(emailDetialBean.getMicromail_id(), "", 0);
					} else {
						sendEmail("", emailDetialBean.getMicromail_id(), 0);
					}
				}
			}
		});

		mScrollView = (ScrollView) findViewById(R.id.report_new_content);
		mEditText = (EditText) findViewById(R.id.email_detial_content);
		mScrollView.setOnTouchListener(mOnScrollTouchListener);
	}
	/**
	 * Any touch-down in the scroll area focuses the body and opens the keyboard. Returning false
	 * lets the ScrollView still handle the touch and scroll.
	 */
	View.OnTouchListener mOnScrollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mEditText.requestFocus();
				InputMethodUtils.showInputMethod(Act_EmailNew.this,mEditText);
			}
			return false;
		}
	};

    /**
     * 是否是写邮件给个人
     */
    private boolean isNewEmailToPerson() {
        boolean result = false;
        Intent intent = getIntent();
        // 0 is the default for a missing extra, so only a nonzero memberId selects this mode.
        int memberId = intent.getIntExtra("memberId", 0);
		if (memberId != 0) {
			result = true;
			aq.id(R.id.report_new_copyto_add).visibility(View.GONE);
			aq.id(R.id.report_new_send_add).visibility(View.GONE);
			int memberType = intent.getIntExtra("memberType", 0);
			SortModel bean = new SortModel();
			bean.setMember_name(intent.getStringExtra("memberName"));
			bean.setType(memberType);
			bean.setMember_id(memberId + "");
			receiveMembers.add(bean);
			RichText_Namelist.PaseNameList((TextView) findViewById(R.id.report_new_sender), receiveMembers, true);
		}
		return result;
	}

	/**
	 * 获取父页面数据
	 */
	private void getFatherData() {
		// For EmailType 2, getEmailDetialData has already set emailDetialBean from the server, so
		// the intent is not read then.
		if (getIntent().getIntExtra("EmailType", 0) != 2) {
			emailDetialBean = (WeiyouDetial) getIntent().getSerializableExtra("emailDetialBean");
		}
		if (emailDetialBean != null) {
			// replyType 0 is a plain reply to the sender only. 1 is reply-all, which copies the
			// original To and Cc members, departments and groups. 2 is a forward, handled further
			// down. Member entries whose id equals the current user's member_id are skipped, so
			// the user does not reply to themselves.
			if (emailDetialBean.getReplyType() == 0) {
				// 回复
				SortModel model = new SortModel();
				model.setMember_id(emailDetialBean.getMember_id() + "");
				model.setMember_name(emailDetialBean.getSend_name());
				receiveMembers.add(model);
			}
			if (emailDetialBean.getSend_to_members() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将原始接收者添加到接收者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getSend_to_members()) {
					SortModel model = new SortModel();
					model.setMember_id(bean.getId());
					model.setMember_name(bean.getName());
					if (!bean.getId().equals(GlobalVar.UserInfo.member_id)) {
						receiveMembers.add(model);
					}
				}
				// 添加了草稿时，不用添加此人了
				if (emailDetialBean.getWeiyouType() != 2) {
					// 回复全部时也将原发件人添加到接收者里
					SortModel model = new SortModel();
					model.setMember_id(emailDetialBean.getMember_id() + "");
					model.setMember_name(emailDetialBean.getSend_name());
					receiveMembers.add(model);
				}
			}
			if (emailDetialBean.getSend_departments() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将原始接收者部门添加到接收者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getSend_departments()) {
					SortModel model = new SortModel();
					model.setDepartment_id(bean.getId());
					try {
						// Removes the trailing part that starts at the last "(": "Sales(12)"
						// becomes "Sales". Without "(", lastIndexOf gives -1, substring(0, -1)
						// throws, and the catch keeps the whole name.
						model.setDepartment_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
					} catch (StringIndexOutOfBoundsException e) {
						model.setDepartment_name(bean.getName());
					}
					model.setType(1);
					receiveMembers.add(model);
				}
			}
			if (emailDetialBean.getSend_groups() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将原始接收者群组添加到接收者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getSend_groups()) {
					SortModel model = new SortModel();
					model.setGroup_id(bean.getId());
					try {
						model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
					} catch (StringIndexOutOfBoundsException e) {
						model.setGroup_name(bean.getName());
					}
					model.setType(2);
					receiveMembers.add(model);
				}
			}

			// The To field is refreshed only when something was added; an empty set leaves the
			// field as the layout left it.
			if (receiveMembers.size() > 0) {
				RichText_Namelist
						.PaseNameList(aq.id(R.id.report_new_sender).getTextView(), receiveMembers, true);
			}
			if (emailDetialBean.getCc_members() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将原始抄送者添加到抄送者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getCc_members()) {
					SortModel model = new SortModel();
					model.setMember_id(bean.getId());
					model.setMember_name(bean.getName());
					if (!bean.getId().equals(GlobalVar.UserInfo.member_id)) {
						copytoMembers.add(model);
					}
				}
			}
			if (emailDetialBean.getCc_departments() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将抄送部门添加到抄送者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getCc_departments()) {
					SortModel model = new SortModel();
					model.setDepartment_id(bean.getId());
					try {
						model.setDepartment_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
					} catch (StringIndexOutOfBoundsException e) {
						model.setDepartment_name(bean.getName());
					}
					model.setType(1);
					copytoMembers.add(model);
				}
			}
			if (emailDetialBean.getCc_groups() != null && emailDetialBean.getReplyType() == 1) {
				// 回复全部时将抄送群组添加到抄送者里
				for (WeiyouDetial.SubMenber bean : emailDetialBean.getCc_groups()) {
					SortModel model = new SortModel();
					model.setGroup_id(bean.getId());
					try {
						model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
					} catch (StringIndexOutOfBoundsException e) {
						model.setGroup_name(bean.getName());
					}
					model.setType(2);
					copytoMembers.add(model);
				}
			}

			// Cc is refreshed the same way, after all three Cc sources have been merged.
			if (copytoMembers.size() > 0) {
				RichText_Namelist
						.PaseNameList(aq.id(R.id.report_new_copyto).getTextView(), copytoMembers, true);
			}
			// For a draft the body field gets the stored HTML with its tags stripped; a draft
			// loaded from the server always reaches this point because getEmailDetialData sets
			// weiyouType 2.
			if (emailDetialBean.getWeiyouType() == 2) {
				// 人为修改邮件(草稿)
				aq.id(R.id.email_detial_content).text(Basic_Util.htmlRemoveTag(emailDetialBean.getContent()));
			}
		}
		// A forward starts with an empty recipient list, a subject prefixed with "FW:" and a
		// visible quoted header block. The original attachments appear only as a count here;
		// sendEmail sends them by id.
		if (emailDetialBean != null && emailDetialBean.getReplyType() == 2) {
			// 转发时的信息
			aq.id(R.id.report_new_title).text("FW:" + emailDetialBean.getSubject());
			aq.id(R.id.email_new_zhuanfacontent_lay).visibility(View.VISIBLE);
			aq.id(R.id.email_new_zhuanfacontent_from).text(emailDetialBean.getSend_name());
			aq.id(R.id.email_new_zhuanfacontent_date).text(emailDetialBean.getCreate_datetime());
			aq.id(R.id.email_new_zhuanfacontent_to).text(emailDetialBean.getSends());
			aq.id(R.id.email_new_zhuanfacontent_cc).text(emailDetialBean.getCcs());
			aq.id(R.id.email_new_zhuanfacontent_subject).text(emailDetialBean.getSubject());
			if (emailDetialBean.getFiles() != null && emailDetialBean.getFiles().size() > 0) {
				// 有附件
				aq.id(R.id.email_new_zhuanfacontent_addfilelay).visibility(View.VISIBLE);
				aq.id(R.id.email_new_zhuanfacontent_addfiletext).text(getString(R.string.txt_email_attach_num)
						+ emailDetialBean.getFiles().size());
			}
			webV.loadDataWithBaseURL("", emailDetialBean.getContent(), "text/html", "UTF-8", "");
		} else if (emailDetialBean != null
				&& (emailDetialBean.getReplyType() == 1 || emailDetialBean.getReplyType() == 0)) {
			// 回复信息
			aq.id(R.id.report_new_title).text(emailDetialBean.getSubject());
		}
	}

	/**
	 * Both add buttons open the same multi-choice member selector, which may include external
	 * contacts, with request code 9. addPeopleType records whether the result goes to To (0) or Cc
	 * (1).
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.report_new_send_add:
			addPeopleType = 0;
			Intent i = new Intent(this, ActMemberSelect.class);
			i.putExtra("isMultiChoice", true);
			i.putExtra("chose_external", true);
			 startActivityForResult(i, 9);
			break;
		case R.id.report_new_copyto_add:
			addPeopleType = 1;
			Intent intent1 = new Intent(this, ActMemberSelect.class);
			intent1.putExtra("isMultiChoice", true);
			intent1.putExtra("chose_external", true);
			 startActivityForResult(intent1, 9);
			break;
		case R.id.email_detial_add:
			addFileDilaog();

			break;
		default:
			break;
		}
	}

	/**
	 * Item indexes 0, 1 and 2 map to camera, gallery and document list. onActivityResult handles
	 * camera and gallery images as request codes 2 and 4, and documents as DOCUMENT.
	 */
	private void addFileDilaog() {
		CharSequence[] items = { getString(R.string.pub_takePhoto), getString(R.string.pub_selectPhoto),
				getString(R.string.pub_selectfile) };
		final AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					SelectImageUtils.selectImageFromCamera(Act_EmailNew.this.getActivity());
				} else if (item == 1) {
					SelectImageUtils.selectImageFromPhoto(Act_EmailNew.this.getActivity());
				} else if (item == 2) {
					// A null path means no SD card was found, so the document list is not opened
					// and a toast is shown.
					String sdcardPath=ScardFold_Util.getSdcard_path("");
					if(sdcardPath == null){
						Toast.makeText(getActivity(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();	
					}else{
						Intent intent=new Intent();
						intent.setClass(Act_EmailNew.this.getActivity(), ActDocList.class);
						Act_EmailNew.this.startActivityForResult(intent, DOCUMENT);
					}
					
				}
			}
		}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The AddedFile is created for every OK result, but only the attachment branches fill
			// and keep it.
			AddedFile file = new AddedFile();
			if (requestCode == 9) {
				if (data == null) {
					return;
				}
				// The selector returns a HashSet of SortModel under "selectMembers"; a missing or
				// empty set leaves both lists unchanged.
				HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
				if (memberData == null || memberData.size() == 0) {
					return;
				}
				HashSet<SortModel> pubdata;
				TextView pubtextview;
				if (addPeopleType == 0) {
					pubdata = receiveMembers;
					pubtextview = (TextView) findViewById(R.id.report_new_sender);
				} else {
					pubdata = copytoMembers;
					pubtextview = (TextView) findViewById(R.id.report_new_copyto);
				}

				// Marks duplicates by type: types 0 and 3 compare member_id, 1 compares
				// department_id and 2 compares group_id. Matches are flagged on the selected
				// objects and skipped below. If To holds member "42" and the selection holds "42"
				// and "43", only "43" is added.
				for (SortModel bean : pubdata) {
					for (SortModel bean_add : memberData) {
						if (bean.getType() == bean_add.getType()) {
							if (bean.getType() == 0 || bean.getType() == 3) {
								if (bean.getMember_id().equals(bean_add.getMember_id())) {
									bean_add.setUserful(false);
								}
							} else if (bean.getType() == 1) {

								if (bean.getDepartment_id().equals(bean_add.getDepartment_id())) {
									bean_add.setUserful(false);
								}
							} else if (bean.getType() == 2) {
								if (bean.getGroup_id().equals(bean_add.getGroup_id())) {
									bean_add.setUserful(false);
								}
							}
						}
					}
				}
				for (SortModel bean_add : memberData) {
					if (bean_add.isUserful()) {
						pubdata.add(bean_add);
					}
				}
				// The whole target set is shown again, with old and new entries together.
				RichText_Namelist.PaseNameList(pubtextview, pubdata, true);
			}// end 9
			else if (2 == requestCode) {
				String imgPath = SelectImageUtils.getCameraImagePath(getActivity(), data,
						DisplayUtil.getScreenWidth(getActivity()));
				file.setFileType(0);
				file.setFileURL(imgPath);
				// The display name is the text after the last separator, so "/sdcard/DCIM/a.jpg"
				// gives "a.jpg".
				file.setFileName(imgPath.substring(imgPath.lastIndexOf(File.separator) + 1));
				addedFiles.add(file);
				notifyAddadFileDatas();
			} else if (4 == requestCode) {
				String imgPath = SelectImageUtils.getPhotoImagePath(getActivity(), data,
						DisplayUtil.getScreenWidth(getActivity()));
				file.setFileType(0);
				file.setFileURL(imgPath);
				file.setFileName(imgPath.substring(imgPath.lastIndexOf(File.separator) + 1));
				addedFiles.add(file);
				notifyAddadFileDatas();
			} else if (DOCUMENT == requestCode) {
				// The document list returns the chosen path under "data"; a null or empty path is
				// ignored.
				String fileUrl = data.getStringExtra("data");
				if (fileUrl != null && !fileUrl.equals("")) {
					File file2 = new File(fileUrl);
					long flenth = file2.length();
					// 4194304 is 4 × 1024 × 1024 bytes, so documents of 4 MiB or more are refused.
					// File.length() gives 0 for a missing file, so such a path passes this check.
					if (flenth >= 4194304) {
						Toast.makeText(getActivity(), R.string.toast_4m_prompt, Toast.LENGTH_SHORT).show();
					} else {
						file.setFileType(1);
						file.setFileURL(fileUrl);
						file.setFileName(fileUrl.substring(fileUrl.lastIndexOf(File.separator) + 1));
						addedFiles.add(file);
						notifyAddadFileDatas();
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 有接收人，有标题，有内容 返回时会提示发送或不发送
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The prompt needs a recipient, a subject and a body. Returning true consumes the key
			// so the screen stays open under the dialog. In any other case the default back
			// handling runs.
			if (receiveMembers.size() != 0 && !aq.id(R.id.report_new_title).getText().toString().equals("")
					&& !aq.id(R.id.email_detial_content).getText().toString().equals("")) {

				M_Dialog saveDialog = new M_Dialog(getActivity());
				saveDialog.setTitle(getString(R.string.prompt));
				String des;
				if (addedFiles.size() > 0) {
					des = getString(R.string.txt_email_new_1);
				} else {
					des = getString(R.string.txt_email_new_2);
				}
				saveDialog.setMessage(des);
				saveDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						if (emailDetialBean == null) {
							sendEmail("", "", 1);
						} else {
							if (emailDetialBean.getReplyType() == 1) {
								sendEmail(emailDetialBean.getMicromail_id(), "", 1);
							} else {
								sendEmail("", emailDetialBean.getMicromail_id(), 1);
							}
						}
					}
				});
				saveDialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						finish();
					}
				});
				saveDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 发送邮件或保存草稿
	 * 
	 * @param type 0-发送；1-保存草稿
	 */
    private void sendEmail(String forward_id, String parent_id, final int type) {
        StringBuffer sendNames = new StringBuffer();
        StringBuffer sendIds = new StringBuffer();
        StringBuffer copytoNames = new StringBuffer();
        StringBuffer copytoIds = new StringBuffer();
        StringBuffer send_outside_ids = new StringBuffer();
        StringBuffer sendDepartment_ids = new StringBuffer();
        StringBuffer sendGroup_ids = new StringBuffer();
        StringBuffer copytoDepartment_ids = new StringBuffer();
        StringBuffer copytoGroup_ids = new StringBuffer();
        StringBuffer cc_outside_ids = new StringBuffer();
		if (receiveMembers.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_week_prompt_1, Toast.LENGTH_SHORT).show();
		} else {
			String content = aq.id(R.id.email_detial_content).getEditText().getText().toString();
			if (emailDetialBean != null && emailDetialBean.getReplyType() == 2) {
				// A forward's body is built as HTML by getHtmlContent; a draft save keeps just the
				// typed text.
				content = getHtmlContent(type);
			}
			String subject = aq.id(R.id.report_new_title).getEditText().getText().toString();

            // Type 0 adds a name and a member id. Types 1 and 2 add a name with a localized
            // "(department)" or "(group)" suffix plus the matching id. Type 3, an outside member,
            // adds only an id and no display name. Names end with ";" and ids with ",".
            for (SortModel bean : receiveMembers) {
                if (bean.getType() == 0) {
                    sendNames.append(bean.getMember_name() + ";");
                    sendIds.append(bean.getMember_id() + ",");
                } else if (bean.getType() == 1) {
                    sendNames.append(bean.getDepartment_name() + "(" + getString(R.string.person_department)
                            + ");");
                    sendDepartment_ids.append(bean.getDepartment_id() + ",");
                } else if (bean.getType() == 2) {
                    sendNames.append(bean.getGroup_name() + "(" + getString(R.string.group) + ");");
                    sendGroup_ids.append(bean.getGroup_id() + ",");
                }else if(bean.getType() ==3){
                    send_outside_ids.append(bean.getMember_id()+",");
                }
            }

            for (SortModel bean : copytoMembers) {
                if (bean.getType() == 0) {
                    copytoNames.append(bean.getMember_name() + ";");
                    copytoIds.append(bean.getMember_id() + ",");
                } else if (bean.getType() == 1) {
                    copytoNames.append(bean.getDepartment_name() + "(" + getString(R.string.person_department)
                            + ");");
                    copytoDepartment_ids.append(bean.getDepartment_id() + ",");
                } else if (bean.getType() == 2) {
                    copytoNames.append(bean.getGroup_name() + "(" + getString(R.string.group) + ");");
                    copytoGroup_ids.append(bean.getGroup_id() + ",");
                }else if(bean.getType() == 3){
                    cc_outside_ids.append(bean.getMember_id()+",");
                }
            }
			ProgressBar_util.startProgressDialog(getActivity());
			// Each '\n' and each '\r' becomes "<br/>" on its own, so a "\r\n" pair gives two
			// breaks. For a forward this also runs over the quoted original HTML.
			char[] toChar = content.toCharArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < toChar.length; i++) {
				if (toChar[i] == '\n' || toChar[i] == '\r') {
					sb.append("<br/>");
				} else {
					sb.append(toChar[i]);
				}
			}

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("token", Login_util.getInstance().getToken(this));
            params.put("source", "3");
            params.put("version", "21");
            params.put("content", sb.toString());
            params.put("subject", subject);
            // The trailing separator is removed before posting: "Ann;Bob;" becomes "Ann;Bob". An
            // empty buffer is sent as "".
            params.put("send_to", sendNames.length() > 0 ? sendNames.deleteCharAt(sendNames.length() - 1).toString()
                    : "");
            params.put("cc", copytoNames.length() > 0 ? copytoNames.deleteCharAt(copytoNames.length() - 1).toString()
                    : "");
            params.put("forward_id", forward_id);
            params.put("parent_id", parent_id);
            params.put(
                    "send_to_ids",
                    sendIds.length() > 0 ? sendIds.deleteCharAt(sendIds.length() - 1).toString() : "");
            params.put("cc_ids",
                    copytoIds.length() > 0 ? copytoIds.deleteCharAt(copytoIds.length() - 1).toString() : "");
            params.put("send_department_ids",
                    sendDepartment_ids.length() > 0 ? sendDepartment_ids.deleteCharAt(sendDepartment_ids.length() - 1)
                            .toString() : "");
            params.put("cc_department_ids",
                    copytoDepartment_ids.length() > 0 ? copytoDepartment_ids
                            .deleteCharAt(copytoDepartment_ids.length() - 1).toString() : "");
            params.put("send_group_ids",
                    sendGroup_ids.length() > 0 ? sendGroup_ids.deleteCharAt(sendGroup_ids.length() - 1).toString()
                            : "");
            params.put("cc_group_ids",
                    copytoGroup_ids.length() > 0 ? copytoGroup_ids.deleteCharAt(copytoGroup_ids.length() - 1)
                            .toString() : "");
            params.put("send_outside_ids",
                    send_outside_ids.length()>0?send_outside_ids.deleteCharAt(send_outside_ids.length()-1).toString():"");
            params.put("cc_outside_ids",
                    cc_outside_ids.length()>0?cc_outside_ids.deleteCharAt(cc_outside_ids.length()-1).toString():"");
			// Editing a draft passes its id, so the save or send refers to that draft.
			if (emailDetialBean != null && emailDetialBean.getWeiyouType() == 2) {// 草稿
				params.put("draft_id", emailDetialBean.getMicromail_id());
			}

			if (addedFiles.size() > 0) {
				// Files are uploaded as filedata_0 … filedata_{n-1}, with file_num n, only when
				// sending. A draft save reports file_num "0", so local attachments are not stored
				// with the draft.
				if(type!=1){//保存草稿时不发送文件
					params.put("file_num", addedFiles.size());
					for (int i = 0; i < addedFiles.size(); i++) {
						File file = new File(addedFiles.get(i).getFileURL());
						params.put("filedata_" + i, file);
						params.put("filedata_name_" + i, file.getName());
					}
					params.put("imagedata", "");
				}else {
					params.put("file_num", "0");
					params.put("filedata", "");
					params.put("imagedata", "");
				}
			} else {
				params.put("file_num", "0");
				params.put("filedata", "");
				params.put("imagedata", "");
			}

			// A forward refers to the original attachments by their ids, joined with commas,
			// rather than uploading them again.
			if (emailDetialBean != null && emailDetialBean.getReplyType() == 2) {// 转发
																					// 拼接转发文件id
				StringBuffer files = new StringBuffer();
				if (emailDetialBean.getFiles() != null) {
					for (WeiyouDetial.SubMenber bean : emailDetialBean.getFiles()) {
						files.append(bean.getId() + ",");
					}
				}

				params.put("file_ids", files.length() > 0 ? files.deleteCharAt(files.length() - 1).toString() : "");
			}
			String url;
			// type 0 posts to the send endpoint and any other value to the draft endpoint.
			if(type==0){
				url=HttpAddress.WEIYOU_SEND;
			}else{
				url=HttpAddress.WEIYOU_SAVEDRAFT;
			}
			aq.ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					// The progress dialog is stopped first, so it closes on every outcome.
					ProgressBar_util.stopProgressDialog();
					if (status.getCode() == 200) {
						Log.e("======WEIYOU_SEND======", object_str);
						JSONObject object;
						try {
							try {
								// If the reply does not parse, it is parsed again without its
								// first character. If that also fails, the error is only printed
								// and the screen stays open.
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								object = new JSONObject(object_str.substring(1));

							}
							// Code 0 means success and closes the screen; any other code is shown
							// through ShowServiceMessage and the screen stays open.
							if (object.getInt("code") == 0) {
								Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								int error_code = object.getInt("code");
								ShowServiceMessage.Show(getActivity(), error_code + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 更新已添加的附件的GridView
	 */
	private void notifyAddadFileDatas() {
		// Sizes the grid so it does not scroll: three columns, with item size (W − 75p) / 3 and
		// row height item + 20p, where W is the parent's measured width and p is GlobalVar.getPx.
		// With W = 1080, p = 3 and 4 files: item 285, row 345, 2 rows, height 690.
		if (addedFiles.size() > 0) {
			mGv_files.setVisibility(View.VISIBLE);
			int gridViewWidth = ((View) mGv_files.getParent()).getMeasuredWidth();
			int itemHight = (int) ((gridViewWidth - GlobalVar.getPx(getActivity()) * 3 * 25) / 3); // 图标宽度
			float f = GlobalVar.getPx(getActivity()) * 20;
            int gridViewHeight = (int) (((itemHight + f)) * (addedFiles.size() % 3 == 0 ? addedFiles.size() / 3
					: (addedFiles.size() / 3 + 1)));
			mGv_files.getLayoutParams().height = gridViewHeight;
			mGv_files.requestLayout();
			adapter.notifyDataSetChanged();
		} else {
			// With no attachments the grid is hidden and the adapter is not told to refresh.
			mGv_files.setVisibility(View.GONE);
		}
	}

	/**
	 * 附件
	 */
	private class AddedFile {
		/**
		 * 文件地址
		 */
		String fileURL;
		/**
		 * 文档类型：0图片，1其他文件
		 */
		int fileType;
		/**
		 * 文档名称
		 */
		String fileName;

		public String getFileURL() {
			return fileURL;
		}

		public void setFileURL(String fileURL) {
			this.fileURL = fileURL;
		}

		public int getFileType() {
			return fileType;
		}

		public void setFileType(int fileType) {
			this.fileType = fileType;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * 已添加的附件的Adapter
	 */
	private class AddedFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addedFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return addedFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.email_detial_addfile_item, null);
			}

			// Uses the same item height formula as notifyAddadFileDatas, so cell size and grid
			// height stay consistent.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					(int) ((((View) mGv_files.getParent()).getMeasuredWidth() - GlobalVar.getPx(getActivity()) * 3 * 25) / 3));
			contentView.setLayoutParams(param);
			AQuery mAq = new AQuery(contentView);
			// Images from the camera or gallery are loaded from their path. Documents get an icon
			// by the text after the last ".", compared case-sensitively, so "PDF" gets the default
			// icon. Document files with image extensions are shown as the image itself.
			if (addedFiles.get(position).getFileType() == 0) {
				// 图片文件
				mAq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
			} else if (addedFiles.get(position).getFileType() == 1) {
				// 其他文件
				String filetype = addedFiles.get(position).getFileURL()
						.substring(addedFiles.get(position).getFileURL().lastIndexOf(".") + 1);
				if (filetype.equals("txt")) {
					// 文本文件
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_tex);
				} else if (filetype.equals("doc") || filetype.equals("docx")) {
					// word
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_word);
				} else if (filetype.equals("pptx") || filetype.equals("ppt")) {
					// ppt
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_ppt);
				} else if (filetype.equals("xlsx") || filetype.equals("xls")) {
					// xcl
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_excel);
				} else if (filetype.equals("pdf")) {
					// pdf
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_pdf);
				} else if (filetype.equals("jpg") || filetype.equals("jpeg") || filetype.equals("png")
						|| filetype.equals("bmp")) {
					// 图片文件
					mAq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
				} else if (filetype.equals("wav") || filetype.equals("mp3") || filetype.equals("wma")
						|| filetype.equals("amr")) {
					// 音频文件
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_audio);
				} else if (filetype.equals("avi") || filetype.equals("3gp") || filetype.equals("mp4")
						|| filetype.equals("mpg") || filetype.equals("mpeg") || filetype.equals("rm")
						|| filetype.equals("rmvb") || filetype.equals("wmv") || filetype.equals("dat")
						|| filetype.equals("ts") || filetype.equals("asx")) {
					// 视频文件
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_vedio);
				} else if (filetype.equals("rar") || filetype.equals("zip")) {
					// 压缩文件
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_rar);
				} else {
					// 无法识别的文件，使用默认文件图标
					mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_file);
				}
			}
			mAq.id(R.id.email_detial_addfile_item_txt).text(addedFiles.get(position).getFileName());
			return contentView;
		}

	}

	/**
	 * 获取HTML的内容
	 * 
	 * @param type 1-保存草稿时只返回正文
	 * @return
	 */
	private String getHtmlContent(int type) {
		// 本文邮件
		String content = aq.id(R.id.email_detial_content).getEditText().getText().toString() + "</br></br>";
		// 原始邮件分隔线
		String line = "<div style=\"color:#000000;font-style:normal;font-weight:normal;text-align:start;background-color:#FFFFFF;font-size:12px;font-family:'Arial Narrow';padding:2px 0px;\"><!-- Original -->------------------&nbsp;Original&nbsp;------------------</div>";
		// 收件人
		String sendto = emailDetialBean.getSends();
		// 抄送
		String Ccs = emailDetialBean.getCcs();
		// 主题
		String subj = emailDetialBean.getSubject();
		// 发件人
		String from = emailDetialBean.getSend_name();
		// 发件时间
		String date = emailDetialBean.getCreate_datetime();
		String title = "<div style=\"color:#000000;font-family:Verdana;font-style:normal;font-weight:normal;text-align:start;font-size:12px;background-color:#EFEFEF;padding:8px;\"><div id=\"menu_sender\"><b>From:<span class=\"Apple-converted-space\">&nbsp;</span></b> "
				+ from
				+ ";</div><div><b>Date:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;"
				+ date
				+ "</div><div><b>To:<span class=\"Apple-converted-space\">&nbsp;</span></b> "
				+ sendto
				+ "</div><div><b>Cc:<span class=\"Apple-converted-space\"> </span></b> "
				+ Ccs
				+ "</div><div><b>Subject:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;" + subj + "</div></div>";
		// 邮件正文
		String zhuanfa = emailDetialBean.getContent();
		String contentstr;
		if(type==1){
			contentstr = content;
		}else{
			// The typed text is joined to the quoted mail as it stands, and sendEmail then turns
			// its line breaks into "<br/>".
			contentstr = content + line + title + zhuanfa;
		}
		return contentstr;
	}

	/**
	 * 获取邮件详情数据
	 */
	private void getEmailDetialData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("micromail_id", getIntent().getStringExtra("emailID"));
		params.put("tab", 2);
		ProgressBar_util.startProgressDialog(getActivity());
		aq.ajax(HttpAddress.WEIYOU_DETIAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if (status.getCode() == 200) {
					Log.e("=====WEIYOU_DETIAL=======", object_str);
					// 去掉BOM
					object_str = object_str.replace("\ufeff", "");
					JSONObject object;
					try {
						object = new JSONObject(object_str);
						if (object.getInt("code") == 0) {
							Gson gson = new Gson();
							// Setting replyType 1 and weiyouType 2 makes getFatherData load every
							// To and Cc entry and the body text. It also makes sendEmail pass
							// draft_id and route the source id as forward_id.
							emailDetialBean = gson.fromJson(object.getString("data"), WeiyouDetial.class);
							// 按回复全部方式加载草稿
							emailDetialBean.setReplyType(1);
							emailDetialBean.setWeiyouType(2);
							// Called from inside the callback, so the form fills only after the
							// reply arrives; the EmailType check in getFatherData keeps this bean.
							getFatherData();
						} else {
							aq.id(R.id.pub_progress).visibility(View.GONE);
							int error_code = object.getInt("code");
							ShowServiceMessage.Show(getActivity(), error_code + "");
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						finish();
					}
				} else {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}

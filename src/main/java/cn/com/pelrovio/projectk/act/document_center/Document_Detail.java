/*
 * Shows the details of one document passed in the launching Intent, pages its comments into a
 * list, and lets the user view, download, favorite or comment on it. init wires a shared click
 * listener, the list header and a load-more footer, then fills the header from currentBean and
 * requests the first comment page. Viewing and downloading share one gate on currentBean's
 * download_auth: 1000 fetches the real value and re-enters the same action, 0 calls downloadPDF
 * directly, 1 asks for a password first, and anything else shows a prompt. downloadPDF's load
 * argument picks the target: an empty string opens ShowPDF, any other value opens ActFileDownLoad.
 * currentBean and list_Comments are shared state changed by network callbacks, by ControlDialog's
 * menu and by the comment screen's result.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_Detail extends BaseActivity {

	private AQuery aq;
	private ListView mListView;
	private View mFooterView;
	private ImageView collect_img;
	/**
	 * Backs mAdapter and only grows by appending pages or prepending a new comment; its size is
	 * the offset of the next page and decides whether the footer stays.
	 */
	private List<commentDocument_bean> list_Comments = new ArrayList<commentDocument_bean>();
	private document_detail_Adapter mAdapter;
	private RelativeLayout document_icon_layout;
	public final static String DOCUMENTBEAN = "document_bean";
	public final static String DETAIL = "documnet_detail";
	/**
	 * Read from the Intent in init; almost every method dereferences it, and callbacks update its
	 * is_favorite, download_auth and comment total in place.
	 */
	private Document_bean currentBean;
	private Button lookOver_btn, save_btn, purview_btn;
	/**
	 * Request code that ControlDialog's comment item uses and onActivityResult matches.
	 */
	public static final int DOC_PL_RQ_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.document_detail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.document_detail);
		init();
	}

	public void init() {

		// One listener serves the title button and the header views; any id without a case falls
		// to default and opens the ControlDialog menu.
		View.OnClickListener listenerR = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.lookover_btn_id:
					checkDocument();
					break;
				case R.id.save_btn_id:
					CollectDocument();
					break;
				case R.id.purview_btn_id:
					Intent intent = new Intent(getActivity(),
							PurviewDetail.class);
					intent.putExtra("document_bean", currentBean);
					startActivity(intent);
					break;
				// The favorite icon and the save button both go through CollectDocument, which
				// toggles the state.
				case R.id.collect_img:
					CollectDocument();
					break;
				case R.id.document_icon_layout:
					checkDocument();
					break;
				default:// right title button: show the action menu
					ControlDialog dialog = new ControlDialog();
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					dialog.show(ft, "dialog");
					break;
				}
			}
		};

		setRightButtonListener(R.drawable.document_icon_xie_xml, listenerR);

		aq = new AQuery(this);
		mListView = (ListView) findViewById(R.id.document_detail_list);
		mAdapter = new document_detail_Adapter(this, list_Comments);

		View headView = getLayoutInflater().inflate(
				R.layout.document_detail_head_1, null);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
		document_icon_layout = (RelativeLayout) headView
				.findViewById(R.id.document_icon_layout);
		document_icon_layout.setOnClickListener(listenerR);
		collect_img = (ImageView) headView.findViewById(R.id.collect_img);
		collect_img.setOnClickListener(listenerR);
		// Footer
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		// The footer is attached only by getCommentList once a full page has loaded. Clicking
		// disables it so repeated taps send no duplicate requests until the callback enables it
		// again, and it asks for the next page using the current count as offset, e.g. 20 comments
		// loaded gives offset 20.
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFooterView.setEnabled(false);
				aq.id(R.id.list_footer_txt).text(
						R.string.micro_listview_loading);
				aq.id(R.id.list_footer_progress).visibility(View.VISIBLE);
				getCommentList(list_Comments.size());
			}
		});

		// getSerializableExtra returns null when the extra is absent, and setDocumentContent and
		// getCommentList would then fail on the first dereference.
		currentBean = (Document_bean) getIntent().getSerializableExtra(
				Document_Detail.DOCUMENTBEAN);
		setDocumentContent(currentBean);
		getCommentList(0);

	}

	/**
	 * 请求下载PDF
	 * 
	 * @param password
	 */
	public void downloadPDF(final String password, final String load) {
		// The progress dialog is closed only in the callback, which runs whatever the HTTP status
		// is.
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		// On the download_auth 0 path password is null and the field is left out of the request.
		if (password != null) {
			params.put("password", password);
		}

		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200 && result != null) {
							try {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(result);
								} catch (Exception e) {
									Log.getStackTraceString(e);
									// If the body does not parse, one retry drops its first
									// character, for a response that has one leading character
									// before the JSON.
									jsonObject = new JSONObject(
											result.substring(1));
								}

								int code = jsonObject.getInt("code");
								// A nonzero server code is passed as text to ShowServiceMessage,
								// and nothing is opened.
								if (code != 0) {
									ShowServiceMessage.Show(getActivity(), code
											+ "");
								} else {
									JSONObject jsonData = jsonObject
											.getJSONObject("data");
									String url_str = jsonData
											.getString("file_url");
									// An empty file_url does nothing, and the user gets no
									// message.
									if (url_str != null && url_str.length() > 0) {
										Intent intent = null;
										// Callers pass "" to view and "load" to download; any
										// value other than "" takes the download branch.
										if (load.equals("")) {
											intent = new Intent(
													Document_Detail.this,
													ShowPDF.class);
											intent.putExtra("file_read",
													currentBean.getFile_read());
											intent.putExtra("url",
													jsonData.getString("file_url"));
										} else {
											intent = new Intent(
													Document_Detail.this,
													ActFileDownLoad.class);
											intent.putExtra("DownLoadUrl", jsonData.getString("file_url"));
											// The file name is the text after the last '/', e.g.
											// "x/y/report.pdf" gives "report.pdf"; with no slash,
											// lastIndexOf returns -1 and the whole URL is used.
											intent.putExtra("FileName",url_str.subSequence(url_str.lastIndexOf("/") + 1, url_str.length()));
										}
										startActivity(intent);
									}

								}
							} catch (Exception e) {
								Log.getStackTraceString(e);
							}

						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	/**
	 * The same request serves both favoriting and unfavoriting; the server decides the direction,
	 * and the local flag is flipped to match.
	 */
	public void CollectDocument() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());

		aq.ajax(HttpAddress.DOCUMENT_FAOVRIT, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						System.out.println("result:" + result);
						// Any 200 response with a body counts as success; the body's code field is
						// not read before the local state flips.
						if (status.getCode() == 200 && result != null) {
							// Only 0 and 1 are toggled; any other value is left as it is, and the
							// icon then shows the off state.
							if(currentBean.getIs_favorite()==0){
								currentBean.setIs_favorite(1);
							}else if(currentBean.getIs_favorite()==1){
								currentBean.setIs_favorite(0);
							}
							
							// A toast appears only when the document becomes a favorite, not when
							// it is removed.
							if (currentBean.getIs_favorite() == 1) {
								collect_img
										.setImageResource(R.drawable.document_collect_img_on);
								Toast.makeText(getActivity(),
										R.string.collectioned,
										Toast.LENGTH_SHORT).show();
							}else{
								collect_img
								.setImageResource(R.drawable.document_collect);
							}

						}
					}
				});
	}

	/**
	 * Fills the header from the bean; the favorite icon must match is_favorite here because
	 * CollectDocument toggles from this starting state.
	 */
	private void setDocumentContent(Document_bean bean) {
		if (bean.getIs_favorite()==1) {
			collect_img
					.setImageResource(R.drawable.document_collect_img_on);
		}else{
			collect_img
			.setImageResource(R.drawable.document_collect);
		}
		aq.id(R.id.document_name).text(bean.getDocuments_name());
		// The type icon comes from the name suffix only, not from any server field.
		setIcons(bean.getDocuments_name(), aq);
		aq.id(R.id.upload_username).text(
				getString(R.string.uploader) + bean.getMember_name());
		aq.id(R.id.last_editor).text(
				getString(R.string.end_editer)
						+ bean.getLast_update_member_name());
		aq.id(R.id.document_size).text(
				getString(R.string.file_size) + bean.getFile_size() / 1024
						+ " KB");
		aq.id(R.id.document_time).text(
				getString(R.string.edit_date) + bean.getLast_update_time());
	}

	/**
	 * Fetches the document's download_auth and then repeats the original request: "load" goes back
	 * to downloadFile, anything else to checkDocument.
	 */
	private void getDocumentContent(final String load) {
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());

		aq.ajax(HttpAddress.DOCUMENT_CONTENT, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						// On a non-200 status or null body nothing happens after the progress
						// dialog closes, with no toast and no retry.
						if (status.getCode() == 200 && result != null) {
							Log.i("getDocumentContent", result);
							try {
								JSONObject json_result = new JSONObject(result);
								if (json_result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_result.getInt("code") + "");
								} else {
									JSONObject obj = json_result
											.getJSONObject("data");
									currentBean.setDownload_auth(obj
											.getInt("download_auth"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If the server code was nonzero or parsing failed, download_auth is
							// still 1000; showing a toast here, not calling back, stops
							// checkDocument and this method from calling each other without end.
							if (currentBean.getDownload_auth() == 1000) {
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							} else {
								if (!load.equals("load")) {
									checkDocument();
								} else {
									downloadFile();
								}
							}

						}
					}
				});

	}

	/**
	 * file_read 0 blocks viewing with a prompt, 1 and 2 are handled the same way, and any other
	 * value does nothing. The file_read check runs only after download_auth is known.
	 */
	private void checkDocument() {
		if (currentBean.getDownload_auth() == 1000) {
			getDocumentContent("");
		} else {
			switch (currentBean.getFile_read()) {
			case 0:
				Toast.makeText(getActivity(), R.string.toast_document_prompt_1,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (currentBean.getDownload_auth() == 0) {
					downloadPDF(null, "");
				} else if (currentBean.getDownload_auth() == 1) {
					PWDDialog("");
				} else {
					Toast.makeText(getActivity(),
							R.string.toast_document_prompt_2,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (currentBean.getDownload_auth() == 0) {
					downloadPDF(null, "");
				} else if (currentBean.getDownload_auth() == 1) {
					PWDDialog("");
				} else {
					Toast.makeText(getActivity(),
							R.string.toast_document_prompt_2,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * 获取最新评论列表
	 */
	private void getCommentList(int offset) {
		// Pages are requested 10 at a time from the given offset; init passes 0 and the footer
		// passes the current list size.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		params.put("offset", offset);
		params.put("per_page", 10);

		aq.ajax(HttpAddress.COMMENT_DOCUMENT_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						if (status.getCode() == 200 && result != null) {
							Log.i("document_detail_commentlist", result);
							try {
								JSONObject json_result = null;
								try {
									json_result = new JSONObject(result);
								} catch (JSONException e) {
									Log.getStackTraceString(e);
									json_result = new JSONObject(
											result.substring(1));
								}

								// On a nonzero code the list and footer stay as they are, but the
								// spinner below is still hidden.
								if (json_result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_result.getString("code"));
								} else {
									JSONObject json_data = json_result
											.getJSONObject("data");
									// The header shows the server total, not the number loaded;
									// the total is also stored so onActivityResult can add one to
									// it locally.
									aq.id(R.id.document_detail_head_comment_num)
											.text(json_data.getString("total")
													+ getActivity().getString(
															R.string.micro_comment));
									currentBean.setComment_totle(json_data
											.getInt("total"));
									// Each page is appended, so offset 0 must only be used while
									// the list is empty, as in init.
									list_Comments.addAll(commentDocument_bean
											.str2List(json_data.getJSONArray(
													"documents_comment_list")
													.toString()));
									mAdapter.notifyDataSetChanged();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Log.getStackTraceString(e);
							}
							// The first-load spinner is hidden after any 200 response, even when
							// parsing failed.
							aq.id(R.id.progress_document_detail).visibility(
									View.GONE);
							// With no comments the footer is neither added nor changed.
							if (list_Comments.size() > 0) {
								mFooterView.setEnabled(true);
								((TextView) mFooterView
										.findViewById(R.id.list_footer_txt))
										.setText(R.string.micro_listview_loadmore);
								((ProgressBar) mFooterView
										.findViewById(R.id.list_footer_progress))
										.setVisibility(View.GONE);
								// A size that is a multiple of the page size means more may exist,
								// e.g. 20 keeps the footer and 23 removes it; the footer-count
								// checks stop it from being added twice or removed when absent.
								if (list_Comments.size() % 10 == 0) {
									if (mListView.getFooterViewsCount() == 0) {
										mListView.addFooterView(mFooterView);
									}
								} else {
									if (mListView.getFooterViewsCount() != 0) {
										mListView.removeFooterView(mFooterView);
									}
								}
							}

						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Asks for the view password and passes it on to downloadPDF; an empty entry shows a toast and
	 * sends no request.
	 */
	public void PWDDialog(final String load) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.lookoverpwd));

		final EditText editDialog = new EditText(getActivity());
		editDialog.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		editDialog.setHint(R.string.hint_password_empty);
		dialog.setView(editDialog);
		dialog.setButton(getString(R.string.determine),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pw = editDialog.getText().toString();

						if (pw != null && !pw.equals("")) {
							if (!load.equals("")) {
								downloadPDF(pw, load);
							} else {
								downloadPDF(pw, "");
							}

							dialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_login_pwerror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// The negative button only closes the dialog, and no request is sent.
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A comment posted from Document_discussAct is built locally from the current user's info
		// and shown without reloading the list.
		if (requestCode == DOC_PL_RQ_CODE) {
			if (resultCode == RESULT_OK) {
				commentDocument_bean bean = new commentDocument_bean();
				bean.setAvatar(GlobalVar.UserInfo.avatar);
				bean.setMember_id(Long.valueOf(GlobalVar.UserInfo.member_id));
				bean.setMember_name(GlobalVar.UserInfo.member_name);
				bean.setContent(data.getStringExtra("DocPL_content"));
				bean.setReply_id(0L);
				// Index 0 puts the new comment first, above the loaded pages.
				list_Comments.add(0, bean);
				mAdapter.notifyDataSetChanged();
				// The shown count is the stored server total plus one, which keeps the header in
				// step without a new request.
				currentBean.setComment_totle(currentBean.getComment_totle() + 1);
				aq.id(R.id.document_detail_head_comment_num).text(
						currentBean.getComment_totle()
								+ getActivity().getString(R.string.micro_comment));
			}
		}
	}

	/**
	 * 通过文档名描述文档类型
	 * 
	 * @param fileName
	 * @param mAquery
	 */
	private void setIcons(String fileName, AQuery mAquery) {
		// Suffixes are matched case-sensitively and without a dot, so "REPORT.PDF" gets the
		// generic icon and any name ending in "txt" gets the text icon.
		if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_excel);
		} else if (fileName.endsWith("txt")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_txt);
		} else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_word);
		} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_ppt);
		} else if (fileName.endsWith("pdf")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_pdf);
		} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")
				|| fileName.endsWith("png") || fileName.endsWith("bmp")
				|| fileName.endsWith("gif")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_pic);
		} else {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_file);
		}
	}

	/**
	 * The menu casts its host to Document_Detail, so it only works when shown by this activity;
	 * the order of the items in the string array must match cases 0 to 4.
	 */
	public static class ControlDialog extends DialogFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			String[] items = getActivity().getResources().getStringArray(
					R.array.document_detail_select);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Document_Detail act = (Document_Detail) getActivity();
					switch (which) {
					case 0:// comment
						Intent intent_discuss = new Intent(getActivity(),
								Document_discussAct.class);
						intent_discuss.putExtra("documents_id",
								act.currentBean.getDocuments_id());
						// started from the activity so its onActivityResult receives DOC_PL_RQ_CODE
						act.startActivityForResult(intent_discuss,
								DOC_PL_RQ_CODE);
						break;
					case 1:// collect
						act.CollectDocument();
						break;
					case 2:// purview
						Intent intent = new Intent(getActivity(),
								PurviewDetail.class);
						intent.putExtra("document_bean", act.currentBean);
						// Unlike the comment item, this is started from the fragment, since no
						// result is expected.
						startActivity(intent);
						break;
					case 3:// save
						act.downloadFile();
						break;
					case 4: // cancel
						dismiss();
						break;
					}
				}
			});
			AlertDialog dialog = builder.create();
			// A ColorDrawable of 0 is fully transparent, so only the list items are drawn, with no
			// window background.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			return dialog;
		}

	}

	/**
	 * Takes the same download_auth steps as checkDocument but passes "load" so the file ends in
	 * ActFileDownLoad, and it does not check file_read.
	 */
	private void downloadFile() {
		String load = "load";
		if (currentBean.getDownload_auth() == 1000) {
			getDocumentContent(load);
		} else if (currentBean.getDownload_auth() == 0) {
			downloadPDF(null, load);
		} else if (currentBean.getDownload_auth() == 1) {
			PWDDialog(load);
		} else {
			Toast.makeText(getActivity(), R.string.toast_document_prompt_2,
					Toast.LENGTH_SHORT).show();
		}
	}

}

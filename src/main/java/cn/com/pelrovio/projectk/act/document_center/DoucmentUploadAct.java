/*
 * Lets the user pick an image or a document and upload it into personal (type 0) or company (type
 * 1) documents under a folder. onCreate works out the displayed folder path and folderID from the
 * passed bean's dir_path, and the radio group changes type afterwards. A chosen file arrives in
 * onActivityResult, which stores filePath and shows a preview. The right button uploads it on a
 * background thread. After a successful upload a dialog offers either to inherit the folder's
 * permissions through documents_succeed_auth_add or to set custom ones in PurviewDetail; both
 * paths return RESULT_OK and finish.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.http.UploadRequest;
import cn.com.pelrovio.projectk.http.UploadService;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoucmentUploadAct extends BaseActivity {
	/**
	 * An empty path means no file has been chosen, and the confirm button then does nothing.
	 */
	String filePath = "";
	AQuery mAq;
	private RadioGroup radioGroup;
	/**
	 * 0 selects personal documents and 1 company documents; it starts from the intent's "type"
	 * extra and the radio group changes it.
	 */
	int type = 0;
	int folderID = 0;// 文档上传时需要folder_id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.docment_upload);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		type = getIntent().getIntExtra("type", 0);
		String fileDir = "";
		if (type == 0) {
			fileDir = getString(R.string.personal_document);
			mAq.id(R.id.my_document_seelct_btn).checked(true);
		} else {
			fileDir = getString(R.string.company_document);
			mAq.id(R.id.company_document_select_btn).checked(true);
		}

		radioGroup = (RadioGroup) findViewById(R.id.document_upload_select_company_my);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		Document_bean bean = (Document_bean) getIntent().getSerializableExtra("Document_bean");
		if (bean != null) {
			try {
				// dir_path is URL-decoded and split on "/", and each segment holds "name|id". For
				// "/Reports|12/Q1|34" on a folder bean, the path gets "/Reports/Q1" added and
				// folderID becomes 34; empty segments are skipped.
				String[] folders = URLDecoder.decode(bean.getDir_path(), "utf-8").split("/");

				for (int i = 0; i < folders.length; i++) {
					String floder = folders[i];
					if (floder != null && !(floder.equals(""))) {
						if (bean.getIs_folder() == 1) {
							fileDir += "/" + floder.split("\\|")[0];
							folderID = Integer.valueOf(floder.split("\\|")[1]);
						} else {
							if (i != folders.length - 1) {
								fileDir += "/" + floder.split("\\|")[0];
								folderID = Integer.valueOf(floder.split("\\|")[1]);
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		mAq.id(R.id.docment_upload_directory).text(fileDir);
		setTitle(getString(R.string.document_upload_title));
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the current type, which the radio group may have changed, together with the
				// folderID derived above.
				if (!filePath.equals("")) {
					uploadFile(type, folderID);
				}
			}
		});
	}

	public void onclick(View v) {
		switch (v.getId()) {
		// 图片上传
		case R.id.docment_upload_selectimg: {
			// Per onActivityResult's comments, a camera result comes back as request code 2 and a
			// gallery result as code 4.
			SelectImageUtils.showSelectImageDialog(getActivity(), false, 1);
		}
			break;
		// 文档上传
		case R.id.docment_upload_selectdoc:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActDocList.class);
			// Extensions in the filter are separated by "、".
			intent.putExtra("filterString", "xlsx、docx、pptx、pdf");
			// Request code 6 is matched in onActivityResult, which reads the chosen path from the
			// "data" extra.
			startActivityForResult(intent, 6);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 拍照
				filePath = SelectImageUtils.getCameraImagePath(getActivity(), data, GlobalVar.getSCREEN(getActivity())[0]);
			} else if (requestCode == 4) {
				// 图库选图
				filePath = SelectImageUtils.getPhotoImagePath(getActivity(), data, GlobalVar.getSCREEN(getActivity())[0]);
			} else if (requestCode == 6) {
				// 文档
				filePath = data.getStringExtra("data");
			}
			// A preview is shown only when a path was actually obtained.
			if (!filePath.equals("")) {
				initData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		// The name is taken after the last "/"; with no slash, lastIndexOf gives -1 and the whole
		// path is used.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_excel);
		} else if (fileName.endsWith("txt")) {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_txt);
		}

		else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_word);
		} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_ppt);
		}

		else if (fileName.endsWith("pdf")) {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_pdf);
		}

		else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("gif")) {
			// Images preview the chosen file itself rather than a fixed icon.
			mAq.id(R.id.docment_upload_fileicom).image(filePath);
		} else {
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_file);
		}
		((View) mAq.id(R.id.docment_upload_filename).getView().getParent()).setVisibility(View.VISIBLE);
		mAq.id(R.id.docment_upload_filename).text(fileName);
	}

	/**
	 * 文档、图片上传
	 */
	private void uploadFile(int type, int folder_id) {
		UploadRequest request = new UploadRequest(HttpAddress.GL_ADDRESS + "api/documents/upload", new UploadRequest.UploadProgressUpdate() {

			@Override
			public void onStop(int arg0, String str) {
				dismissProgressDialog();
				// Only status 200 is parsed; any other status just closes the progress dialog.
				if (arg0 == 200) {
					// Byte-order-mark characters are removed so the JSON parses.
					str = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(str);
						if (jobjet.getInt("code") == 0) {
							JSONObject jobj = jobjet.getJSONObject("data");
							// The new document's id goes to the permission dialog; optInt yields 0
							// if it is missing.
							showPermisionDialog(jobj.optInt("documents_id"));
						} else {
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				showProgreessDialog(null);
			}

			@Override
			public void onProgress(int arg0, long arg1, long arg2) {

			}
		});
		request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
		request.addParameter("version", "21");
		request.addParameter("source", "3");
		request.addParameter("type", type + "");
		request.addParameter("folder_id", folder_id + "");
		// The file is sent as the multipart field "Filedata".
		request.addFileToUpload("Filedata", filePath);

		// The upload runs on its own thread; results come back through the UploadProgressUpdate
		// callbacks, and a failure to send at all ends the progress and says so.
		new Thread() {
			@Override
			public void run() {
				try {
					UploadService.getInstant().startUpload(request);

				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							Toast.makeText(getActivity(), R.string.upload_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Applies the folder's permissions to the uploaded document; on code 0 it reports success,
	 * sets RESULT_OK and closes the activity.
	 */
	private void extendsPsermision(int documents_ids, int folder_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("documents_ids", documents_ids);
		params.put("folder_id", folder_id);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_succeed_auth_add", params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				dismissProgressDialog();
				// A null body is treated as a connection error, and the activity stays open.
				if (str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					str = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(str);
						if (jobjet.getInt("code") == 0) {
							Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showPermisionDialog(final int documents_ids) {
		final ListItemDialog listDialog = new ListItemDialog(getActivity());
		listDialog.setNoTitle();
		String[] strItems = new String[] { getString(R.string.dialogo_documentupload_item1), getString(R.string.dialogo_documentupload_item2) };
		listDialog.setItems(strItems, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 inherits permissions from folderID; position 1 opens PurviewDetail
				// for custom permissions.
				if (position == 0) {
					// 继承权限
					extendsPsermision(documents_ids, folderID);
				} else if (position == 1) {
					// 自定义权限
					Document_bean bean = new Document_bean();
					// The bean carries only the current member id and the new document id, which
					// is all PurviewDetail receives.
					bean.setMember_id(Integer.valueOf(GlobalVar.UserInfo.member_id));
					bean.setDocuments_id(documents_ids);
					Intent intent = new Intent();
					intent.putExtra("document_bean", bean);
					intent.setClass(getActivity(), PurviewDetail.class);
					startActivity(intent);
					// This activity finishes right after starting PurviewDetail, so the caller
					// sees RESULT_OK before custom permissions are saved.
					setResult(RESULT_OK);
					finish();
				}
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * Changes only the type sent with the upload; the displayed path and folderID stay as derived
	 * in onCreate.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {

			case R.id.company_document_select_btn:
				type = 1;
				break;

			case R.id.my_document_seelct_btn:
				type = 0;
				break;
			}
		}
	};
}

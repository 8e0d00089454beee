/*
 * Screen for a personal expense reimbursement request, with two display modes chosen in setContent
 * by which bean the base class returns. With an ApvProcessListBean it shows the request's
 * description, attachment and process steps. With an ApvStatueBean it becomes read-only, shows the
 * submitted fields, and turns the right button into an audit action list. In both modes the
 * attachment URL parsed from the bean's files JSON drives getNativeFile, downloadFile and
 * openFile. A background thread animates a label while isDownloadFileing is true. submitData
 * validates four fields and posts them with the local attachment to APPROVALPROCESS_CREAT.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 个人费用审批,报销申请
 *
 */
public class Finance_PersonelAct extends FinanceBaseAct {

    /**
     * These strings serve as request parameter names in submitData; title is also the intent extra
     * key read for the screen title.
     */
    private final String pay_time = "pay_time";
    private final String content = "content";
    private final String title = "title";
    private EditText editTitle;
    private EditText textTitle;
    private AQuery mAq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.approvalprocess_finance_personelfee);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        initWidget();
        // A JSON error in setContent is only printed, and the rest of onCreate still runs.
        try {
            setContent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after setContent, so title_edit ends with this fixed string in both modes.
        editTitle = (EditText) findViewById(R.id.title_edi_text);
        editTitle.setText(getString(R.string.custom_financial_reimbursement));
        editTitle.setEnabled(false);
        ((EditText) findViewById(R.id.title_edit)).setText(getString(R.string.custom_financial_reimbursement));
    }

    private void initWidget() {
        setTitle(getIntent().getStringExtra(title));
        // initWidget runs before setContent, so review mode can replace this submit listener with
        // the audit dialog listener.
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }

    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.finance_time:
                MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
                // getYear counts from 1900, hence the addition. getMonth is already zero-based, as
                // DatePickerDialog expects.
                Date date = new Date(System.currentTimeMillis());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        myDatePickerDialog, date.getYear() + 1900, date.getMonth(), date.getDate());
                datePickerDialog.show();
                break;
            case R.id.finance_upload_addfile:
                // getNativeFile needs fileHttpAddress, so a null address goes straight to
                // downloadFile, which shows the failure toast.
                File file = fileHttpAddress == null ? null : getNativeFile();
                if (file != null && file.exists()) {
                    openFile(file);
                } else {
                    try {
                        downloadFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }
    
    private boolean isDownloadFileing=false;
    private String fileHttpAddress;
    private void downloadFile() throws IOException {
    	
    	// This ignores repeated taps while a download is in flight.
    	if (isDownloadFileing==true) {
			return;
		}
    	
    	// 下载附件
        if (fileHttpAddress==null || fileHttpAddress.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.failed_get_attachments_), Toast.LENGTH_SHORT).show();
			return;
		}
        
        
        // A relative path is prefixed with GL_ADDRESS and stored back in the field. The file name
        // after the last slash is unchanged, so getNativeFile gives the same result.
        if (!fileHttpAddress.startsWith("http")) {
        	fileHttpAddress = HttpAddress.GL_ADDRESS+fileHttpAddress;
		}
        
        // The flag must be set before runDownloadAnim, or its loop would exit at once.
        isDownloadFileing=true;
        runDownloadAnim();
        mAq.ajax(fileHttpAddress, File.class, new AjaxCallback<File>() {
        	@Override
        	public void callback(String url, File file, AjaxStatus status) {
        		// Clearing the flag ends the animation loop, which then writes the final title and
        		// file name.
        		isDownloadFileing=false;
        		if (file == null) {
        			return;
        		}
        		File newFile = getNativeFile();
        		// The downloaded file is moved to the path getNativeFile derives, so the next
        		// click finds it and opens it without downloading.
        		file.renameTo(newFile);
        		openFile(newFile);
        	}
        });
    }
    private File getNativeFile(){
		// The name is the text after the last '/', so "a/b/report.xls" gives "report.xls". With no
		// slash, the whole string is used.
		String fileName = fileHttpAddress.substring(fileHttpAddress.lastIndexOf("/")+1);
		File file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_approvefile),fileName);
        return file;
    }
    
    private void openFile(File file) {
    	// 打开文件
    	Intent intent=new Intent("android.intent.action.VIEW");
    	// The MIME type is picked from the URL's extension; "report.xlsx" fails endsWith("xls")
    	// and reaches the second test. Other extensions set no data.
    	if (fileHttpAddress.endsWith("xls")) {
    		intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
    		
    	}else if (fileHttpAddress.endsWith("xlsx")) {
    		intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    	}
    	try {
    		this.startActivity(intent);
    	} catch (Exception e) { 
    		final M_Dialog d = new M_Dialog(getActivity());
            d.setTitle(getString(R.string.prompt));
            d.setMessage(getString(R.string.cannt_open_document_use_wps_));
            d.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

                @Override
                public void click(Dialog dialog, View v) {
                	Uri uri = Uri.parse("https://downloads.example/app/wps.apk"); 
					Intent it1 = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it1);
                    
                }
            });
            d.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

                @Override
                public void click(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            });
            d.show();
    	}
	}

    
    private void runDownloadAnim(){
    	new Thread(){
    		int maxIndex=1;
    		String downText = getString(R.string.downloading);;
    		public void run() {
    			// Each pass appends maxIndex dots every 400 ms, so the label shows 1, then 3, then
    			// 6 dots, then resets to the base text.
    			while(isDownloadFileing){
    				for (int i = 0; i < maxIndex; i++) {
    					downText += ".";
    				}
    				try {
    					Thread.sleep(400);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				// The view update is posted to the UI thread because this loop runs on a
    				// background thread.
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						mAq.id(R.id.finance_upload_addfile_txt).text(downText);
    					}
    				});
    				if (maxIndex==3) {
    					maxIndex=1;
    					downText = getString(R.string.downloading);
    				}else{
    					maxIndex++;
    				}
    			}
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title depends on whether the ApvStatueBean extra is present; the
                        // label then shows the local file name.
                        if (getIntent().getSerializableExtra("ApvStatueBean")!=null) {
                            mAq.id(R.id.finance_upload_addfile_txt_title).text(getString(R.string.check_attachments_));
                        }else{
                            mAq.id(R.id.finance_upload_addfile_txt_title).text(getString(R.string.edit_attachements_));
                        }
                        mAq.id(R.id.finance_upload_addfile_txt).text(getNativeFile().getName());
                    }
                });

    		};
    	}.start();

    }
    /***
     * 设置视图内容
     * 
     * @throws JSONException
     */
    private void setContent() throws JSONException {

        ApvProcessListBean listbean = getApvProcessListBean();

        ApvStatueBean bean = getApvStatueBean();

        // If both beans are present, only the list bean is used.
        if (listbean != null) {
            JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());

            List<String> processStrList = new ArrayList<String>();
            String[] current_audit_process_key = listbean.getCurrent_audit_process_key();
            // Each key is prefixed to its value in key-array order, so key "A" with value "B"
            // gives "AB".
            for (String key : current_audit_process_key) {
                // 拼接前缀
                processStrList.add(key + processlist.getString(key));
            }

            JSONObject addedfile = new JSONObject(listbean.getFiles());
            mAq.id(R.id.finance_download_state).text(
                    getString(R.string.description__n) + listbean.getContent());
            // getString throws if "url" is missing, which aborts setContent in onCreate.
            fileHttpAddress = addedfile.getString("url");
            File addFile = getNativeFile();
            // An attachment downloaded earlier is shown by name right away.
            if (addFile.exists()) {
            	mAq.id(R.id.finance_upload_addfile_txt_title).text(getString(R.string.edit_attachements_));
				mAq.id(R.id.finance_upload_addfile_txt).text(addFile.getName());
			}
            // Level 0 with false here, against the bean's audit level and true in review mode.
            SetProcess.setProcess(mAq, getActivity(), 0, processStrList, false);
        } else if (bean != null) {
            // Review mode adds the attachment row to the base class's touchable views, then swaps
            // the right button to the audit list.
            getListenerBlocker().addCanTouchView(mAq.id(R.id.finance_upload_addfile).getView());
            setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is built once on first tap and reused afterwards.
                    if (listDialog == null) {
                        listDialog = new ListItemDialog(getActivity());
                        listDialog.setNoTitle();
                        listDialog.setItems(new String[] {
                                getString(R.string.pass), getString(R.string.clocking_denial),
                                getString(R.string.back)
                        }, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // The list position is sent as position + 1, so the first item
                                // sends 1. flow_id defaults to 0. Success returns RESULT_OK and
                                // closes the screen.
                                ApproveProcessDo.audit_do(getActivity(), position + 1,
                                        getIntent().getIntExtra("flow_id", 0),
                                        new ApproveProcessDo.CallBack() {

                                            @Override
                                            public void callback() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                listDialog.dismiss();
                            }

                        });
                    }
                    listDialog.show();
                }
            });

            // The audit button stays only when the isReplyable extra is true.
            if (getIntent().getBooleanExtra("isReplyable", false) == false) {
                hideRightButton();
            }

            mAq.id(R.id.finance_remark).enabled(false);
            mAq.id(R.id.finance_time).enabled(false);
            JSONObject obj = new JSONObject(bean.getContent());
            // A missing or empty pay_time hides the date row.
            if (obj.optString("pay_time") == null || obj.optString("pay_time").equals("")) {
                mAq.id(R.id.finance_time).visibility(View.GONE);
            } else {
                mAq.id(R.id.finance_time_txt).text(obj.getString("pay_time"));
            }
            // getString throws if content or title is missing.
            mAq.id(R.id.finance_remark).text(obj.getString("content"));
            mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);

            mAq.id(R.id.title_edit).text(obj.getString("title"));

            JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());

            List<String> processStrList = new ArrayList<String>();
            String[] current_audit_process_key = bean.getCurrent_audit_process_key();
            for (String key : current_audit_process_key) {
                // 拼接前缀
                processStrList.add(key + processlist.getString(key));
            }

            JSONObject addedfile = new JSONObject(bean.getFiles());
            mAq.id(R.id.finance_download_state).text(
                    getString(R.string.description__n) + bean.getFlow_desc());
            fileHttpAddress = addedfile.getString("url");
            // Review mode labels the row for download and does not check for a local copy.
            mAq.id(R.id.finance_upload_addfile_txt_title).text(getString(R.string.download_attachments_));

            SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(), processStrList, true);
        }
    }

    @Override
    void submitData() {
    	
    	// The attachment check reads the label text, which holds a file name once an attachment is
    	// set.
    	String addfile_str = mAq.id(R.id.finance_upload_addfile_txt).getText().toString();
    	String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
    	String remark_str = mAq.id(R.id.finance_remark).getText().toString();
    	String title_str = mAq.id(R.id.title_edit).getText().toString();
    	if (addfile_str.equals("")) {
    		Toast.makeText(getActivity(), getString(R.string.please_add_attachments_), Toast.LENGTH_SHORT).show();
			return;
		}
    	if(time_str.equals("")){
    		Toast.makeText(getActivity(), getString(R.string.please_select_date_payment), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// The remark must be 6 to 300 characters inclusive.
    	if (remark_str.length() < 6 || remark_str.length() > 300) {
    		Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
    		return;
    	}

        if (title_str.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    	
    	Map<String, Object> params = getRequestparams();
    	
    	// The posted file is the local copy whose path getNativeFile derives from fileHttpAddress.
    	params.put("file",getNativeFile());
    	params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
    	params.put("type_id", getIntent().getIntExtra("type_id", 0));
    	params.put(pay_time, time_str);
    	params.put(content, remark_str);
        params.put(title, title_str);
    			
    			ProgressBar_util.startProgressDialog(getActivity());
    	mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>() {
    		@Override
    		public void callback(String url, String object_str, AjaxStatus status) {
    			// The progress dialog is stopped before any status check, so it closes on both
    			// failure and success.
    			ProgressBar_util.stopProgressDialog();
    			if (status.getCode() != 200) {
                    Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
				}else{
	    			Log.i("=======APPROVALPROCESS_CREAT========", object_str);
	    				try {
							JSONObject object;
							try {
								// If parsing fails, it retries once without the first character. A
								// second failure falls to the outer catch and is only printed.
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								object = new JSONObject(object_str.substring(1));
							}

	    					// Code 0 means success. Any other code is passed as text to
	    					// ShowServiceMessage, and the screen stays open.
	    					if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(), "" + object.getInt("code"));
								return;
							}else {
								Toast.makeText(getActivity(), getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
    		}	
    	});
    }
    
    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Months are zero-based, so monthOfYear 2 and dayOfMonth 5 append "-3-5", with no zero
            // padding.
            mAq.id(R.id.finance_time_txt).text(year+"-" + (monthOfYear+1) + "-" + dayOfMonth);
        }

    }
    
    
    /**
     * Created lazily by the review-mode right button.
     */
    ListItemDialog listDialog;

	@Override
	public void onDetialSendBack(JSONObject object) {
		
	}
}

/*
 * Shows a themed dialog with a title, a text field and confirm/cancel buttons, and passes the
 * trimmed text to a ConfirmCallBack on confirm. Views are looked up only in onCreate, so setTitle
 * and setEditTextSinleline need the dialog to have been created (for example by show()); before
 * that mTxtTitle and mEditText are null. Confirm goes through checkForm, and cancel only
 * dismisses.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

/**
 * 确认弹出对话框
 * */

public class ApprovalDialog extends Dialog implements android.view.View.OnClickListener{
	private Context mContext;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	public EditText mEditText;
	public TextView mTxtTitle;
	private ConfirmCallBack confirmCallBack;
	
	/**
	 * When true, checkForm skips its empty-content toast and blank content is accepted.
	 */
	private boolean canSetNull = false;
	
	/**
	 * The callback given here is the one onClick calls after a confirm that passes the check.
	 */
	public ApprovalDialog(Context context, ConfirmCallBack confirmCallBack) {
		super(context, R.style.ClockingConfirmDialog);
		mContext=context;
		this.confirmCallBack=confirmCallBack;
	}
	
	/**
	 * No callback is set here, so setConfirmCallBack must be called before the user can press
	 * confirm, because onClick calls it.
	 */
	public ApprovalDialog(Context context,boolean canSetNull){//内容是否可以为空
		super(context, R.style.ClockingConfirmDialog);
		this.canSetNull = canSetNull;
		mContext=context;
	}
	
	
	public void setConfirmCallBack(ConfirmCallBack confirmCallBack){
		this.confirmCallBack=confirmCallBack;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated with no parent, so the FILL_PARENT by WRAP_CONTENT params passed to
		// setContentView below set the dialog's size.
		View view = LayoutInflater.from(mContext).inflate(R.layout.approval_layout,null);
		mBtnConfirm = (Button) view.findViewById(R.id.approval_confirm);
		mBtnCancel = (Button) view.findViewById(R.id.approval_cancel);
		mEditText = (EditText) view.findViewById(R.id.approval_edit);
		mTxtTitle = (TextView) view.findViewById(R.id.approval_txt_title);
		
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initListener();
	}
	
	public void setTitle(String title){//弹出对话框标题
		mTxtTitle.setText(title);
	}
	
	/**
	 * 检查文本框中输入的值是否为空
	 */
	private boolean checkForm(){
		// Any text with a non-whitespace character passes. "  " trims to "" and fails.
		boolean must = true;
		if(mEditText.getText().toString().trim()==null||mEditText.getText().toString().trim().equals("")){
			must=false;
			if(!canSetNull)
			Toast.makeText(mContext, mContext.getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
		}
		
		return must;
	}
	
	public void setEditTextSinleline(){
		mEditText.setSingleLine();
		ViewGroup.LayoutParams params = mEditText.getLayoutParams();
		// The height is 40 times the factor GlobalVar.getPx gives for this context, so a factor of
		// 2 gives 80 px. The params object is changed in place and requestLayout applies it.
		params.height=(int) (40*GlobalVar.getPx(getContext()));
		mEditText.setGravity(Gravity.CENTER);
		mEditText.requestLayout();
	}
	
	private void initListener(){
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approval_confirm:
			// The trimmed text is passed on; blank input is refused (with the warning toast)
			// unless the content may be empty.
			if(canSetNull || checkForm()){
				confirmCallBack.clickdo(mEditText.getText().toString().trim());
				dismiss();
			}
			
			
			break;
		case R.id.approval_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 确认事件回调接口
	 */
	public interface ConfirmCallBack {
		/**
		 * Receives the trimmed text, which can be empty only when canSetNull is true.
		 */
		void clickdo(String result);
	}

}

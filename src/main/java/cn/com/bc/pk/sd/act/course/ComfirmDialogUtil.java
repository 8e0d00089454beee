package cn.com.bc.pk.sd.act.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 考试、反馈表答题页用的确认对话框
 */
public class ComfirmDialogUtil {

	/**
	 * 确定/取消两个按钮；只有点确定时调用 listener
	 */
	public static void showDialogListener(Context context, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 只有一个按钮（文字为 buttonText）的提示；不能用返回键取消，点按钮时调用 listener
	 */
	public static void showDialogForConfirm(Context context, String message,
			String buttonText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonText, listener)
				.show();
	}
}

/*
 * Turns a server message ID into user feedback. IDs 10001 and 10002 open a non-cancelable dialog
 * whose OK button calls deletePersonsTable and finishes the tracked activities. Other IDs show the
 * string resource named "error_" plus the ID, and IDs with no such resource show nothing.
 */
package cn.com.bc.pk.sd.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import cn.com.bc.pk.sd.service.ActivityManager;
import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

/**
 * 格式化提示的类
 * 
 *
 */
public class ShowServiceMessage {
	
	private static Context mContext;
	
	private static M_Dialog dialog;
	
	
	public static void  Show(Context context,String messageID){
		
		int  typeId = 0;
		Resources res = context.getResources();    
		// getIdentifier returns 0 when no resource has that name.
		typeId = res.getIdentifier("error_"+messageID, "string", context.getPackageName());  

		// Checked before typeId, so these two IDs get the dialog whether or not a matching
		// resource exists.
		if(messageID.equals("10001")||messageID.equals("10002")){
			exitDialog(context, res);
		}else if(typeId != 0){
			Toast.makeText(context, typeId, Toast.LENGTH_SHORT).show();  
		}

	}

	private static void exitDialog(Context context, Resources res) {
		// Skips building a second dialog while one is already showing.
		if(dialog == null || !dialog.isShowing())
		{
			// Kept in a static field so the click handler can reach it after Show returns.
			mContext = context;
			dialog=new M_Dialog(context);
			dialog.setTitle(res.getString(R.string.prompt));
			dialog.setMessage(res.getString(R.string.login_error));
			dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick(){
				public void click(Dialog dialog, View v)
				{
					dialog.dismiss();
					try {
						cn.com.pelrovio.projectk.util.DbUtil.deletePersonsTable(mContext);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ActivityManager.getInstant().finishAll();
				}
			});
			dialog.show();
			dialog.setCancelable(false);
		}
	}
	
}

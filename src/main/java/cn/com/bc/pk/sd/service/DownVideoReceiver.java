/*
 * Shows a toast when a courseware download completes and passes the broadcast's "flag" extra to a
 * registered callback.
 */
package cn.com.bc.pk.sd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 课件下载成功广播接收
 *
 */
public class  DownVideoReceiver extends BroadcastReceiver {
	
	private ReceiveCallback mReceiveCallback;
	
	public void setOnReceiveCallback(ReceiveCallback receiveCallback){
		this.mReceiveCallback = receiveCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Toast.makeText(context, "课件下载成功！", Toast.LENGTH_LONG).show();
		
		// A callback must be set and the intent must carry extras before this runs; a missing
		// "flag" reads as false.
		mReceiveCallback.onReceiveCallback(intent.getExtras().getBoolean("flag"));
	}
	
	public interface ReceiveCallback{
		public void onReceiveCallback(boolean b);
	}

}

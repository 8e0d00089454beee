/*
 * Shows a check-in confirmation with the time passed in the "checkin_time" extra and the current
 * member's name. On creation it also deletes all files in the check-in photo folder when external
 * storage is mounted. The back button closes it.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CheckInStepThree extends Activity{
	
	@ViewInject(R.id.check_in_step_three_membername)
	private TextView mTxtMembername;
	
	@ViewInject(R.id.check_in_step_three_check_time)
	private TextView mTxtCheckTime;
	
	@ViewInject(R.id.title_left)
	private ImageButton mImgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_three_layout);
		ViewUtils.inject(this);
		initVariable();
		initListener();
		clearCheckInImage();
	}

	// 删除签到照片
	private void clearCheckInImage()
	{
		// The folder is only cleared when storage is mounted, and otherwise old photos stay.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			SDCardUtils.delAllFile(SDCardUtils.getCheckInFolderPath());
		}
	}

	@SuppressLint("NewApi")
	private void initVariable() {
		Bundle _extras = getIntent().getExtras();
		// Both labels are filled only when the extra is present. Otherwise they keep their layout
		// text.
		if(_extras!=null && _extras.getString("checkin_time", null)!=null){
			mTxtCheckTime.setText(""+_extras.getString("checkin_time"));
			mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);
		}
	}

	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
}

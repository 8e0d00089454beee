/*
 * Shows the confirmation after a successful check-in: it reads the check-in time from the
 * launching Intent, shows it with the logged-in member's name, and closes when the back button is
 * tapped.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CheckInStepThree extends Activity{
	@ViewInject(R.id.title_left)
	private ImageButton mImgBack;
	@ViewInject(R.id.check_in_step_three_membername)
	private TextView mTxtMembername;
	@ViewInject(R.id.check_in_step_three_check_time)
	private TextView mTxtCheckTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_three_layout);
		ViewUtils.inject(this);
		initVariable();
		initListener();
	}
	/**
	 * Bundle.getString with a default needs API 12, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void initVariable() {
		Bundle bundle = getIntent().getExtras();
		// Both texts are set only when a checkin_time extra exists; otherwise the layout's
		// defaults stay. Prefixing "" turns a null member name into the text "null" rather than
		// failing.
		if(bundle != null && bundle.getString("checkin_time", null) != null){
			mTxtCheckTime.setText(""+bundle.getString("checkin_time"));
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

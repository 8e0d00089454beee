/*
 * Shows a saved external contact passed in the "new_contact" extra: name, mobile, email and
 * company as text, plus an avatar loaded from HttpAddress.GL_ADDRESS joined with the contact's
 * avatar path. onCreate must run initVariable before initView, because setData reads mNewContact,
 * mBitmapUtils and mDisplayConfig. The buttons open the dialer with the mobile number, or the
 * in-app email composer addressed to the contact.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Act_EmailNew;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 这是添加通讯录以后查看已添加通讯录详情
 */
public class ExternalContactDetailsActivity extends Activity {
	
	private TextView mTxtTitle;
	private ImageView mImgAvatar;
	private TextView mTxtMemberName;
	private TextView mTxtMobile;
	private TextView mTxtEmail;
	private TextView mTxtCompany;
	private Button mBtnCall;
	private Button mBtnSendEmail;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	/**
	 * Read once from the intent; if the extra is missing this is null, and setData throws a
	 * NullPointerException at its first getter.
	 */
	private NewContact mNewContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externala_contact_details_layout);
		initVariable();
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		findViewById(R.id.head_left).setOnClickListener(clickListener);
		mBtnCall.setOnClickListener(clickListener);
		mBtnSendEmail.setOnClickListener(clickListener);
	}

	private void initData() {
		
	}
	
	private void initView() {
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mTxtMemberName = (TextView) findViewById(R.id.txt_member_name);
		mTxtMobile = (TextView) findViewById(R.id.txt_mobile);
		mTxtEmail = (TextView) findViewById(R.id.txt_email);
		mTxtCompany = (TextView) findViewById(R.id.txt_company);
		mBtnCall = (Button) findViewById(R.id.btn_call);
		mBtnSendEmail = (Button) findViewById(R.id.btn_send_email);
		
		mTxtTitle.setText(R.string.detail_infomation);
		setData();
	}
	
	private void setData(){
		mTxtTitle.setText(R.string.detail_infomation);
		mTxtMemberName.setText(mNewContact.getMember_name());
		mTxtMobile.setText(mNewContact.getMobile());
		mTxtEmail.setText(mNewContact.getEmail());
		mTxtCompany.setText(mNewContact.getCompany_name());
		
		// Loads in the background; on success the bitmap is set directly, and on failure the
		// default avatar resource replaces whatever was shown.
		mBitmapUtils.display(mImgAvatar, HttpAddress.GL_ADDRESS + mNewContact.getAvatar(), mDisplayConfig, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView imageView, String url,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom loadFrom) {
				imageView.setImageBitmap(bitmap);
				
			}

			@Override
			public void onLoadFailed(ImageView imageView, String url,
					Drawable drawable) {
				imageView.setImageResource(R.drawable.user_default_avator);
				
			}
		});
	}
	
	private void initVariable() {
		mNewContact = (NewContact) getIntent().getSerializableExtra("new_contact");
		mBitmapUtils = new BitmapUtils(this);
		// The same default avatar drawable is passed for both arguments of the display config.
		mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(getResources().getDrawable(R.drawable.user_default_avator), getResources().getDrawable(R.drawable.user_default_avator));
	}

	/**
	 * Built by a field initializer when the activity is constructed, so it exists before onCreate
	 * calls initListener to attach it to all three views.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
			case R.id.btn_call:{
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + mNewContact.getMobile()));
				startActivity(callIntent);
				break;
			}
			case R.id.btn_send_email:{
				Intent emailIntent = new Intent(ExternalContactDetailsActivity.this, Act_EmailNew.class);
				// The composer receives the contact's member id and name with a fixed memberType
				// of 3, not the email address shown on screen.
				emailIntent.putExtra("memberType", 3);
				emailIntent.putExtra("memberId", mNewContact.getMember_id());
				emailIntent.putExtra("memberName", mNewContact.getMember_name());
				startActivity(emailIntent);
				break;
			}
			default:
				break;
			}
		}
	};

}

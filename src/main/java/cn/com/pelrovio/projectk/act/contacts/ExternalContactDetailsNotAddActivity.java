/*
 * Shows an external contact that has not been added yet, passed in the "new_contact" extra, and
 * lets the user add it. On creation it registers itself as an Observer of the shared
 * ContactOperationHelper, then fills the same text fields and avatar as the saved-contact screen.
 * The add button shows a progress dialog and asks the helper to add the contact by company id and
 * member id. The helper's notification arrives in update, which shows a success toast. onDestroy
 * unregisters, so the helper stops calling the finished screen.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Observable;
import java.util.Observer;

/**
 * 这是没有添加时候的通讯录详情
 */
public class ExternalContactDetailsNotAddActivity extends Activity implements Observer{
	
	private TextView mTxtTitle;
	private ImageView mImgAvatar;
	private TextView mTxtMemberName;
	private TextView mTxtMobile;
	private TextView mTxtEmail;
	private TextView mTxtCompany;
	private Button mBtnAdd;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	private NewContact mNewContact;
	/**
	 * Process-wide instance from getInstance; this activity is one of its observers from
	 * initVariable until onDestroy.
	 */
	private ContactOperationHelper mOperationHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externala_contact_details_not_add_layout);
		initVariable();
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		findViewById(R.id.head_left).setOnClickListener(clickListener);
		mBtnAdd.setOnClickListener(clickListener);
	}

	private void initData() {
		
	}
	
	private void initView() {
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mTxtMemberName = (TextView) findViewById(R.id.txt_member_name);
		mTxtMobile = (TextView) findViewById(R.id.txt_mobile);
		mTxtEmail = (TextView) findViewById(R.id.txt_email);
		mTxtCompany = (TextView) findViewById(R.id.txt_company);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		setData();
	}
	
	private void setData(){
		mTxtTitle.setText(R.string.detail_infomation);
		mTxtMemberName.setText(mNewContact.getMember_name());
		mTxtMobile.setText(mNewContact.getMobile());
		mTxtEmail.setText(mNewContact.getEmail());
		mTxtCompany.setText(mNewContact.getCompany_name());
		
		// Same avatar loading as on the saved-contact screen: GL_ADDRESS plus the avatar path,
		// falling back to the default avatar on failure.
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
		mOperationHelper = ContactOperationHelper.getInstance();
		// Registering before the listeners are attached means the notification for an add started
		// here cannot arrive before this screen is listening.
		mOperationHelper.addObserver(this);
		mNewContact = (NewContact) getIntent().getSerializableExtra("new_contact");
		mBitmapUtils = new BitmapUtils(this);
		mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(getResources().getDrawable(R.drawable.user_default_avator), getResources().getDrawable(R.drawable.user_default_avator));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
			case R.id.btn_add:{
				ProgressDialogUtils.showProgress(getString(R.string.operating), ExternalContactDetailsNotAddActivity.this);
				// Both ids come from the passed contact, and the activity goes in as the third
				// argument; the outcome arrives later through update.
				mOperationHelper.add(mNewContact.getCompany_id(), mNewContact.getMember_id(), ExternalContactDetailsNotAddActivity.this);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Without this the helper's observer list would keep a reference to the destroyed activity
		// and go on calling update on it.
		mOperationHelper.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		Toast.makeText(this, R.string.add_success, Toast.LENGTH_SHORT).show();
	}

}

/*
 * Shows a member's profile and, when it is the signed-in user's own profile, lets them replace the
 * avatar or the background image. onCreate picks the data source and every path ends in initDatas,
 * which binds the fields to the views. The three sources are a copy of GlobalVar.UserInfo for the
 * own profile, a server fetch in getUserInfo, or a User_Info passed in the intent. Image edits run
 * from setPhoto's dialog through onActivityResult and startPhotoZoom's crop, then save the file,
 * update GlobalVar.UserInfo, upload in updateBgIcon and redraw in setImgaes. The shared field
 * code_camera tells every step whether the avatar (0) or the background (1) is being edited.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.User_Info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoAct extends BaseActivity {
	/**
	 * Created on the first setPhoto call and reused afterwards, so its item listener is attached
	 * only once.
	 */
	private ListItemDialog listDialog;
	AQuery aq;
	/**
	 * Set from the intent extra "isME"; it enables image editing and makes GlobalVar.UserInfo the
	 * data source.
	 */
	boolean isME = false;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: gallery pick, camera
	 * capture and crop.
	 */
	public static final int GALLEY = 10001;
	public static final int CAMERA = 10002;
	public static final int CUTOUT = 10003;
	/**
	 * Stays null while getUserInfo's request is in flight, so initDatas must only run once this
	 * has been assigned.
	 */
	User_Info userbean = null;
	String UserID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_info);
		super.onCreate(savedInstanceState);
		setTitle(R.string.person_information);
		isME = getIntent().getBooleanExtra("isME", false);
		UserID = getIntent().getStringExtra("UserID");
		aq = new AQuery(this);
		// Precedence is the own profile first, then a non-empty UserID, then a User_Info passed
		// under "userBean".
		if (isME) {
			userbean = new User_Info();
			// Copies the global fields one by one into a fresh bean so initDatas reads a single
			// shape; the global background field is spelled backgroud.
			userbean.setAvatar(GlobalVar.UserInfo.avatar);
			userbean.setAccount(GlobalVar.UserInfo.account);
			userbean.setBackground_images(GlobalVar.UserInfo.backgroud);
			userbean.setBirthday(GlobalVar.UserInfo.birthday);
			userbean.setDepartment_name(GlobalVar.UserInfo.department_name);
			userbean.setDetails(GlobalVar.UserInfo.details);
			userbean.setEmail(GlobalVar.UserInfo.email);
			userbean.setExp(GlobalVar.UserInfo.exp);
			userbean.setScore(GlobalVar.UserInfo.score);
			userbean.setMember_name(GlobalVar.UserInfo.member_name);
			userbean.setMobile(GlobalVar.UserInfo.mobile);
			userbean.setPosition_name(GlobalVar.UserInfo.position_name);
			userbean.setQq(GlobalVar.UserInfo.qq);
			userbean.setSex(GlobalVar.UserInfo.sex);
			userbean.setWeibo(GlobalVar.UserInfo.weibo);
			userbean.setWeixin(GlobalVar.UserInfo.weixin);
			userbean.setNickname(GlobalVar.UserInfo.nickname);
			initDatas();
		} else if (UserID != null && !UserID.equals("")) {
			// initDatas is called from the response callback instead of here, because userbean is
			// filled only when the reply arrives.
			getUserInfo();
		} else {
			userbean = (User_Info) getIntent().getSerializableExtra("userBean");
			initDatas();
		}

	}

	/**
	 * Handles taps on the background and avatar views; only the own profile can edit images.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_imagebag:
			if (isME) {
				setPhoto();
				// Setting code_camera after setPhoto still works: show() does not block, and the
				// value is read only once an item is picked and a result returns.
				code_camera = 1;
			}
			break;
		case R.id.person_info_unincon:
			if (isME) {
				setPhoto();
				code_camera = 0;
			} else if (userbean != null) {
				Intent intent = new Intent(getActivity(), PersonMessageAct.class);
				intent.putExtra("Member_id", UserID);
				intent.putExtra("phone", userbean.getMobile());
				intent.putExtra("menber_name", userbean.getMember_name());
				startActivity(intent);
			}

			break;
	
		}
	}

	private void initDatas() {
		// The avatar is drawn rounded only when AQuery already holds it in memory. Otherwise it is
		// fetched with the memory cache off, the file cache on and a target width of 100, and the
		// callback falls back to the default avatar when no bitmap arrives.
		Bitmap cachedIcon = aq.getCachedImage(userbean.getAvatar());		
		if (cachedIcon != null) {			
			ImageOptions op= new ImageOptions();
			op.round=2;
			aq.id(R.id.person_info_unincon).image(userbean.getAvatar(), op);			
		} else {
			aq.id(R.id.person_info_unincon).image(userbean.getAvatar(), false,
					true, 100, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								iv.setImageBitmap(bm);
							} else {
								iv.setImageResource(R.drawable.user_default_avator);
							}
						}
					});
		}

		// The background loads at a target width of 500, with default_personal_bg as the fallback.
		aq.id(R.id.title_imagebag)
				.image(userbean.getBackground_images(), false, true, 500,
						R.drawable.default_personal_bg);
		setTitle(userbean.getMember_name());
		aq.id(R.id.person_info_account_text).text(userbean.getAccount());
		aq.id(R.id.integration).getTextView().setText(userbean.getScore());// 积分
		aq.id(R.id.rank)
				.getTextView()
				.setText(getString(R.string.person_rank) + ":" + userbean.getExp());// 排名
		aq.id(R.id.person_info_untext).getTextView()
				.setText(userbean.getDetails());
		aq.id(R.id.person_info_nick_text).getTextView()
				.setText(userbean.getNickname());
		aq.id(R.id.person_info_dp_text).getTextView()
				.setText(userbean.getDepartment_name());
		aq.id(R.id.person_info_post_text).getTextView()
				.setText(userbean.getPosition_name());
		// Drops the first five characters when the value is longer than five; a ten-character
		// value shows only its last five, and a shorter one is shown whole.
		String birsthday = userbean.getBirthday();
		if (birsthday != null && birsthday.length() > 5) {
			birsthday = birsthday.substring(5);
		}
		aq.id(R.id.person_info_birthday_text).text(birsthday);

		// Any value other than "1", including null, shows the man label, since the check calls
		// equals on the literal.
		if ("1".equals(userbean.getSex())) {// 1为女性
			aq.id(R.id.person_info_sex_text).getTextView()
					.setText(R.string.person_woman);
		} else {
			aq.id(R.id.person_info_sex_text).getTextView()
					.setText(R.string.person_man);
		}
		aq.id(R.id.person_info_email_text).text(userbean.getEmail());

		aq.id(R.id.person_info_mobile_text).text(userbean.getMobile());
		// Both number fields open the dialer prefilled through a tel: URI; DIAL fills in the
		// number but does not place the call.
		aq.id(R.id.person_info_mobile_text).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneIntent = new Intent();
				phoneIntent.setAction("android.intent.action.DIAL");
				phoneIntent.setData(Uri.parse("tel:" + userbean.getMobile()));
				startActivity(phoneIntent);
			}
		});
		aq.id(R.id.person_info_phone_text).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneIntent = new Intent();
				phoneIntent.setAction("android.intent.action.DIAL");
				phoneIntent.setData(Uri.parse("tel:" + userbean.getPhone()));
				startActivity(phoneIntent);
			}
		});
		aq.id(R.id.person_info_phone_text).getTextView()
				.setText(userbean.getPhone());
		// A QQ value of "0" is shown as an empty field.
		aq.id(R.id.person_info_qq_text)
				.getTextView()
				.setText(
						userbean.getQq().equals("0") ? "" : userbean.getQq());
		aq.id(R.id.person_info_weibo_text).getTextView()
				.setText(userbean.getWeibo());
		aq.id(R.id.person_info_weixin_text).getTextView()
				.setText(userbean.getWeixin());
	}

	/**
	 * The labels are rebuilt on every call, but only those from the first call reach the dialog.
	 * Position 3 matches no branch and just dismisses it.
	 */
	private void setPhoto() {
		String[] str = new String[] { getString(R.string.person_dialog_item1),
				getString(R.string.person_dialog_item2),
				getString(R.string.person_dialog_item3),
				getString(R.string.person_dialog_item4) };

		if (listDialog == null) {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle(getString(R.string.person_dialog_item5));
			listDialog.setItems(str, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					if (position == 0) {// 从相册 选择
						// A null storage path means no external storage. Returning here skips
						// dismiss, so the dialog stays open.
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, GALLEY);
						}
					} else if (position == 1) {// 从相机选择
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, CAMERA);
						}
					}else if( position == 2) {
						Intent intent = new Intent();
						intent.setClass(PersonInfoAct.this, UerIconAct.class);
						// Passes code_camera so UerIconAct knows which image is being changed; its
						// result comes back under UserInternetIcon.
						intent.putExtra("BgType", code_camera);
						startActivityForResult(intent, UserInternetIcon);
					}
					listDialog.dismiss();
				}

			});
		}
		listDialog.show();
	}
    /**
     * Target of the current image edit: 0 for the avatar, 1 for the background. It is read by
     * startPhotoZoom, the CUTOUT branch and updateBgIcon.
     */
    private int code_camera =0;
    public static final int UserInternetIcon=1004;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery and camera paths both end in startPhotoZoom, so the CUTOUT branch is where
		// every picked image is saved.
		if (requestCode == GALLEY) {
			if (resultCode == RESULT_OK) {
				
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == CAMERA) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// When the camera returns a content URI, the file path is looked up in the
				// MediaStore DATA column and handed to the crop step as a file URI.
				if (uri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(uri,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);

					startPhotoZoom(Uri.fromFile(new File(picturePath)));
				}
				else
				{
					// Without a URI, the camera returned only a bitmap in the "data" extra. It is
					// written as JPEG at quality 90 to pic_cake.jpg so the crop activity can read
					// it from a file URI.
					Bundle extras = data.getExtras();
					Bitmap photo = (Bitmap) extras.get("data"); 
					 
					 File filedir = null ;
					filedir = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake));
					File file = new File(filedir, "pic_cake.jpg");
					try {
						file.createNewFile();
							FileOutputStream fout = new FileOutputStream(file);
							photo.compress(Bitmap.CompressFormat.JPEG, 90,
									fout);
							fout.flush();
							fout.close();

						startPhotoZoom(Uri.fromFile(file));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == CUTOUT) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				// Because startPhotoZoom asks for return-data, the cropped bitmap arrives as the
				// "data" extra.
				Bitmap photo = bundle.getParcelable("data");
				String picName ;
				// The global path is set before the write so updateBgIcon and setImgaes pick up
				// the new file. It joins folder and name with no separator, so it matches
				// myCaptureFile only when the folder path ends in one.
				if(code_camera ==0)
				{
					picName="useravatar.jpg";
					GlobalVar.UserInfo.avatar = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake)+picName;
				}
				else
				{
					picName="userbg.jpg";
					GlobalVar.UserInfo.backgroud = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake)+picName;
				}
				File myCaptureFile = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake), picName);
				try {
					myCaptureFile.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					// PNG is lossless, so the quality value of 90 has no effect here.
					photo.compress(Bitmap.CompressFormat.PNG, 90, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_LONG)
					.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The upload and redraw run even when writing the file threw.
				updateBgIcon();
				setImgaes();
			}
		}
		else if(requestCode==UserInternetIcon && resultCode ==RESULT_OK)
		{
			updateBgIcon();
			setImgaes();
		}
	}

	/**
	 * Paths containing "sdcard" are decoded from disk. Otherwise the avatar is shown only when it
	 * is already in AQuery's memory cache, while the background is fetched by URL with the file
	 * cache on.
	 */
	private void setImgaes() {
		if(GlobalVar.UserInfo.avatar.contains("sdcard"))
		{
			aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar)); 
		}
		else
		{
			Bitmap cachedIcon = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			
			if(cachedIcon !=null)
			{
				aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(cachedIcon); 
			}
		}
		if(GlobalVar.UserInfo.backgroud.contains("sdcard"))
		{
			aq.id(R.id.title_imagebag).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.backgroud)); 
		}
		else
		{
			aq.id(R.id.title_imagebag).image(GlobalVar.UserInfo.backgroud, false, true);
		}
	}

	/**
	 * code_camera 1 asks for a 2:1 crop at 500×250 for the background; 0 asks for 1:1 at 100×100
	 * for the avatar. Any other value sends no size extras.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("crop", "true");
		if (code_camera == 1) {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 250);
			
		} else if(code_camera ==0) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
		}	
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUTOUT);
	}

	/**
	 * Sends the token and source "2" to the avatar or background endpoint. An avatar not starting
	 * with "http" goes as a file under imageData, otherwise as imageUrl. The background uses an
	 * "sdcard" substring test instead.
	 */
	private void updateBgIcon() {
		String Url;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "2");
		if (code_camera == 0) {
			Url = HttpAddress.SETTING_AVATAR;
			if(!GlobalVar.UserInfo.avatar.startsWith("http"))
			{
				File f = new File(GlobalVar.UserInfo.avatar);
				params.put("imageData", f);
			}
			else
			{
				params.put("imageUrl",GlobalVar.UserInfo.avatar);
			}
		} else {
			Url = HttpAddress.SETTING_BACKGROUND;
			if(GlobalVar.UserInfo.backgroud.contains("sdcard"))
			{
				File f = new File(GlobalVar.UserInfo.backgroud);
				params.put("imageData", f);
			}
			else
			{
				params.put("imageUrl", GlobalVar.UserInfo.backgroud);
			}
			
		}

		// A File value in params makes AQuery send the request as a multipart upload.
		aq.ajax(Url, params, String.class, new AjaxCallback<String>() {

			public void callback(String url, String object_str, AjaxStatus status) {
				// A null body means the request failed; the edited view reverts to its default,
				// and for the background that default is set as the view's background resource.
				if (object_str == null) {
					Toast.makeText(PersonInfoAct.this,
							R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show();
					if (code_camera == 0) {
						aq.id(R.id.person_info_unincon).getImageView()
								.setImageResource(R.drawable.user_default_avator);
					} else {
						aq.id(R.id.title_imagebag).getImageView()
								.setBackgroundResource(R.drawable.default_personal_bg);
					}
				} else {
					JSONObject object = null;
					try {
						// If the body does not parse, it is parsed again with its first character
						// removed, to allow for one stray leading character.
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e2) {
							object = new JSONObject(object_str.substring(1));
						}

						// A non-zero code is treated as failure. Code 0 needs no action, because
						// setImgaes has already shown the new image.
						if (object.getInt("code") != 0) {
							Toast.makeText(PersonInfoAct.this.getApplicationContext(),
									R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT)
									.show();
							if (code_camera == 0) {
								aq.id(R.id.person_info_unincon)
										.getImageView()
										.setImageResource(
												R.drawable.user_default_avator);
							} else {
								aq.id(R.id.title_imagebag)
										.getImageView()
										.setBackgroundResource(
												R.drawable.default_personal_bg);
							}

						}
						return;
					} catch (JSONException e) {
						e.printStackTrace();

					}

				}

			}
		});
	}

	/**
	 * Loads the member named by UserID; on code 0, the "data" field is parsed into userbean with
	 * Gson.
	 */
	private void getUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "2");
		params.put("member_id", UserID);
		aq.ajax(HttpAddress.GET_USERINFO, params, String.class, new AjaxCallback<String>() {

			public void callback(String url, String object_str, AjaxStatus status) {
				// A null response means the request failed. It is reported to the user and not
				// retried automatically.
				if (object_str == null) {
					Toast.makeText(PersonInfoAct.this, R.string.toas_person_incon_bg_false,
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject object = null;
					Log.i("GET_USERINFO", object_str.toString());
					try {
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e2) {
							object = new JSONObject(object_str.substring(1));
						}

						// When the code is non-zero but a bean already exists, execution falls
						// through and shows that bean again.
						if (object.getInt("code") != 0) {
							Toast.makeText(PersonInfoAct.this, R.string.toas_person_incon_bg_false,
									Toast.LENGTH_SHORT).show();
							// no user data was loaded, nothing to show
							if (userbean == null) {
								return;
							}
						} else {
							Gson gson = new Gson();
							userbean = gson.fromJson(object.getString("data"), User_Info.class);
						}
						// Relative image paths are made absolute by prefixing GL_ADDRESS. Any
						// value that contains "http" anywhere is left unchanged.
						if (!userbean.getAvatar().contains("http")) {
							userbean.setAvatar(HttpAddress.GL_ADDRESS
									+ userbean.getAvatar());
						}
						if (!userbean.getBackground_images().contains("http")) {
							userbean.setBackground_images(HttpAddress.GL_ADDRESS
									+ userbean.getBackground_images());
						}
						initDatas();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

	}
}

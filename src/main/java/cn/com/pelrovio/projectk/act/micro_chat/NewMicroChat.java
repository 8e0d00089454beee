/*
 * Activity screen for composing a micro-chat post from text, emoji, up to nine photos, an optional
 * network location and @-mentions of members, departments or groups. The action bar's confirm
 * button validates the text, then either uploads the photos one by one and calls submit after the
 * last one, or calls submit directly. Large photos are recompressed before upload, and the server
 * path of each upload is collected for the final publish request. Progress and outcome are posted
 * on the event bus as MicroSubmitStatus values, because finish() is called right after the upload
 * or submit starts. Location comes from the application's shared location client, and the pin
 * image's tag records whether location is switched on.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.SDCardUtils;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.pubv.imageselector2.MultiImageSelectorActivity;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微聊新建
 */
public class NewMicroChat extends LegWorkBaseActivity implements BDLocationListener, View.OnClickListener{
	/**
	 * Log tag used by debug and by the upload and submit logs.
	 */
	private String tag = "zj";
	/**
	 * Request code for the member picker, whose result is handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_MEMBER_LIST = 9;
	private HttpUtils http;

	private AQuery mAQuery;
	private ScrollView mScrollView;
	private EditText mEditText;
	private TextView mWordLimit;

	private BaseApplication mApplication;

	private double mLongitude;
	private double mLatitude;
	private String mAddress;
	private View mLocationWrapper;
	private ProgressBar mProgressBar;
	private ImageView mImgLocation;
	private TextView mTxtLocation;
	private FaceView mFaceView;
	private GridView mGridView;
	private NewMicroChatGridImageAdapter mPhotoGridAdapter;
	private HashSet<SortModel> mSelectMembers = Sets.newHashSet();
	private int mGridWidth;

	//选中的图片路径列表
	private ArrayList<String> mSelectPath = Lists.newArrayList();
	/**
	 * Server-side paths returned by each successful upload, in upload order. submit turns them
	 * into the imagetmp JSON array.
	 */
	private ArrayList<String> mUploadPhotoPath = Lists.newArrayList();
	/**
	 * Set by the text watcher. A negative value means the text is over the limit and blocks
	 * publishing in onActionBarRightClick.
	 */
	private int remainingWordNum = 0;

	 /**
	  * Counts Chinese characters as 2 units and all others as 1. Example: three Chinese characters
	  * plus one letter give 7 units, 7 / 2 = 3 words, and 500 - 3 = 497 remaining.
	  */
	 private TextWatcher textWatcher = new TextWatcher() {
	        // 1000 units, which is 500 words once halved.
	        private int limit = 1000;

	        private int wordNum;
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // 中文字符计2，其余计1
	            wordNum = 0;
	            for (int i = 0; i < s.length(); i++) {
	                char ch = s.charAt(i);
	                if (Basic_Util.isChinese(ch)) {
	                    wordNum += 2;
	                } else
	                    wordNum++;
	            }
	            // Integer division drops an odd unit. 1001 units give 500 words and 0 remaining,
	            // so the post is still allowed; 1002 units give 501 words and -1 remaining.
	            int current_word_num = wordNum / 2;
	            remainingWordNum = limit / 2 - current_word_num ;
	            mWordLimit.setText(""+remainingWordNum );
	            // The counter turns red once over the limit and goes back to gray when the text
	            // fits again.
	            if(remainingWordNum < 0)
	            	mWordLimit.setTextColor(Color.RED) ;
	            else
	            	mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));

	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {

	        }
	    };

	@Override
	public void onReceivePoi(BDLocation location) {}

	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location != null) {
			int errorCode = location.getLocType();
			// Only a network-type fix is accepted. Other result types are ignored, and the client
			// keeps running until a network fix arrives or onDestroy stops it.
			if (errorCode == BDLocation.TypeNetWorkLocation) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddress = location.getAddrStr();
				mLocationWrapper.setBackgroundResource(R.drawable.compose_locatebutton_background_succeeded);
				mProgressBar.setVisibility(View.GONE);
				mTxtLocation.setText(mAddress);

				// Stopped after the first accepted fix. Because mAddress is now set, switching
				// location off and on again reuses this address and does not restart the client.
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}

			}
		}
	}


	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.new_micro_chat);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.new_microchat_layout;
	}

	@Override
	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		// mAQuery is created in initVariable, which must have run first or these lookups fail with
		// a NullPointerException.
		mEditText = mAQuery.id(R.id.edittext).getEditText();
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mImgLocation = mAQuery.id(R.id.micro_chat_new_location_img).getImageView();
		mLocationWrapper = mAQuery.id(R.id.micro_chat_new_location_wrapper).getView();
		mProgressBar = mAQuery.id(R.id.progress).getProgressBar();
		mTxtLocation = mAQuery.id(R.id.micro_chat_new_txt_location).getTextView();
		mGridView = (GridView) findViewById(R.id.gridview);
		// A chosen face is appended as a space plus its description at the end of the text, not at
		// the cursor.
		mFaceView = new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String faceDes) {
				mEditText.getEditableText().append(" ").append(faceDes);
			}
		}) ;
		((LinearLayout) mAQuery.id(R.id.face_layout).getView()).addView(mFaceView.getContentView()) ;
	}

	@Override
	protected void initVariable() {
		http = new HttpUtils();
		mAQuery = new AQuery(this);
		mApplication = BaseApplication.getInstance();
		// The grid adapter is built on mSelectPath, the list that onActivityResult later refills
		// with the chosen photos.
		mPhotoGridAdapter = new NewMicroChatGridImageAdapter(this, mSelectPath);
	}

	@Override
	protected void initData() {
		// Depends on mGridView having been found in initView.
		mGridView.setAdapter(mPhotoGridAdapter);
	}

	@Override
	protected void initListener() {
		mAQuery.id(R.id.biaoqing_image).clicked(this);
		mAQuery.id(R.id.micro_chat_new_camer).clicked(this);
		mAQuery.id(R.id.micro_chat_new_location).clicked(this);
		mAQuery.id(R.id.micro_chat_new_at).clicked(this);
		mAQuery.id(R.id.micro_chat_new_media).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
		mEditText.setOnClickListener(this);
		mGridView.setOnItemClickListener(mOnPhotoClickListener);
		// Touching the scroll area shows the keyboard. The listener returns false so scrolling
		// still works.
		mScrollView.setOnTouchListener(mOnScrollTouchListener);
	}

	 @Override
	    public void onClick(View v) {
		switch(v.getId()){
		case R.id.biaoqing_image:


			// The face panel's visibility decides the toggle. Opening it swaps the icon, shows the
			// panel, and closes the keyboard after a 500 ms delay.
			if(  findViewById(R.id.face_layout).getVisibility() == View.GONE){
				((ImageView)v).setImageResource(R.drawable.pic_face_p);
				mFaceView.setVisiable(View.VISIBLE, mEditText);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						InputMethodUtils.closeInputMethod(NewMicroChat.this);
						
					}
				}, 500);
			}else{
				((ImageView)v).setImageResource(R.drawable.pic_face);
				mFaceView.setVisiable(View.GONE, mEditText);
			}
			break ;
		case R.id.micro_chat_new_camer:
			mFaceView.setVisiable(View.GONE, mEditText);
			InputMethodUtils.closeInputMethod(NewMicroChat.this);
			startSelectImage();
			break ;
		case R.id.micro_chat_new_location: {
			// The tag holds the drawable id of the pin's current state. A null tag, meaning it was
			// never toggled, is treated as 0 and so switches location on.
			Integer tag = (Integer) mImgLocation.getTag();
			switch (tag == null ? 0 : tag) {
			case R.drawable.icon_location_p_xml: {
				mImgLocation.setImageResource(R.drawable.icon_location_xml);
				mImgLocation.setTag(R.drawable.icon_location_xml);
				mLocationWrapper.setVisibility(View.GONE);
				break ;
			}
			default: {
				mLocationWrapper.setVisibility(View.VISIBLE);
				mImgLocation.setImageResource(R.drawable.icon_location_p_xml);
				mImgLocation.setTag(R.drawable.icon_location_p_xml);
				// The location client is started only while no address is known yet. A request is
				// sent only if the client reports that it has started.
				if (mAddress == null) {
					mApplication.mLocationClient.unRegisterLocationListener(NewMicroChat.this);
					mApplication.mLocationClient.registerLocationListener(NewMicroChat.this);
					mApplication.mLocationClient.start();
					if (mApplication.mLocationClient.isStarted()) {
						mApplication.mLocationClient.requestLocation();
					}
					mLocationWrapper.setBackgroundResource(R.drawable.compose_group_button_background);
					mProgressBar.setVisibility(View.VISIBLE);
				}
				break ;
			}
			}
			break;
		}
		case R.id.micro_chat_new_at:
			Intent memberSelectIntent = new Intent(NewMicroChat.this, ActMemberSelect.class);
			memberSelectIntent.putExtra("isMultiChoice", true);
			// Asks for multiple choice; the result arrives under REQUEST_CODE_MEMBER_LIST.
			startActivityForResult(memberSelectIntent, REQUEST_CODE_MEMBER_LIST);
			break ;
		case R.id.micro_chat_new_media:
			// a voice or a video is published from Micro_newChat, which returns to the feed
			startActivity(new Intent(NewMicroChat.this, Micro_newChat.class));
			finish();
			break ;
			//点击编辑框，则收起表情面板
		case R.id.edittext:
			// Tapping the text box closes the face panel and resets its icon.
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
			mFaceView.setVisiable(View.GONE, mEditText);
			break ;
        default:
            break;
	      }
	    }


	/**
	 * Request code for the photo selector result.
	 */
	private static final int REQUEST_IMAGE = 2;

	private void startSelectImage() {
		Intent intent = new Intent(NewMicroChat.this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		// Caps the selection at nine. The current picks are passed as default_list, so the
		// selector returns the whole new selection, which replaces mSelectPath.
		intent.putExtra("max_select_count", 9);
		intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
		overridePendingTransition(R.anim.translate_from_bottom_in, R.anim.alpha_out);
	}

	/**
	 * 图片网格点击监听
	 */
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item opens the selector, the same way the camera button does. Clicks on items
			// that have a value do nothing here.
			if (mPhotoGridAdapter.getItem(position) == null) {
				mFaceView.setVisiable(View.GONE, mEditText);
				startSelectImage();
				InputMethodUtils.closeInputMethod(NewMicroChat.this);
			}
		}
	};

	View.OnTouchListener mOnScrollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				InputMethodUtils.showInputMethod(NewMicroChat.this, mEditText);
			}
			return false;
		}
	};

	/*
	 * 事件回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE: {
				mGridView.setVisibility(View.VISIBLE);
				// Column width is worked out once and cached through mGridWidth. Example: 1080 px
				// screen, 240 px image_size gives 4 columns; with 10 px spacing and 20 dp = 60 px
				// at density 3, (1080 - 30 - 60) / 4 = 247 px.
				if (mGridWidth == 0) {
					int widthPixels = getResources().getDisplayMetrics().widthPixels;
					mGridWidth = widthPixels;
					int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
					int numCount = widthPixels / desireSize;
					int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
					int columnWidth = (widthPixels - (numCount - 1) * columnSpace - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources()
							.getDisplayMetrics())) / numCount;
					mPhotoGridAdapter.setItemSize(columnWidth);
				}
				ArrayList<String> selectPhotos = data.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : selectPhotos) {
					sb.append(p);
					sb.append("\n");
				}
				debug(sb.toString());
				mSelectPath.clear();
				mSelectPath.addAll(selectPhotos);
				mGridView.setVisibility(View.VISIBLE);
				// The add button shows for 1 to 8 photos and hides at 0 or at the maximum of 9.
				if (mSelectPath == null || mSelectPath.size() == 0) {
					mPhotoGridAdapter.setShowAddButton(false);
				} else {
					if (mSelectPath.size() < 9) {
						mPhotoGridAdapter.setShowAddButton(true);
					} else if (mSelectPath.size() == 9) {
						mPhotoGridAdapter.setShowAddButton(false);
					}
				}
				// Queued on the main looper so the scroll to the bottom runs after the current
				// message, once the grid change has been handled.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				break;
			}

			case REQUEST_CODE_MEMBER_LIST: {
				debug("REQUEST_CODE_MEMBER_LIST");
				if (data == null) {
					break;
				}
				@SuppressWarnings("unchecked")
				HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
				if (memberData == null || memberData.size() == 0) {
					break;
				}
				// Any newly picked entry whose type and id match an already held entry is marked
				// not userful: member_id for type 0, department_id for type 1, group_id for type
				// 2. Only the entries still marked userful are added below.
				for (SortModel bean : mSelectMembers) {
					for (SortModel bean_add : memberData) {
						if (bean.getType() == bean_add.getType()) {
							if (bean.getType() == 0) {
								if (bean.getMember_id().equals(bean_add.getMember_id())) {
									bean_add.setUserful(false);
								}
							} else if (bean.getType() == 1) {
								if (bean.getDepartment_id().equals(bean_add.getDepartment_id())) {
									bean_add.setUserful(false);
								}
							} else if (bean.getType() == 2) {
								if (bean.getGroup_id().equals(bean_add.getGroup_id())) {
									bean_add.setUserful(false);
								}
							}
						}
					}
				}
				for (SortModel bean_add : memberData) {
					if (bean_add.isUserful()) {
						mSelectMembers.add(bean_add);
					}
				}
				// Text is inserted for every returned entry, repeats included, at the cursor.
				// Departments and groups get a type suffix after the name.
				for (SortModel sortModel : memberData) {
					if (sortModel.getType() == 0) {
						mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getMember_name() + " ");
					} else if (sortModel.getType() == 1) {
						mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getDepartment_name() + "(部门) ");
					} else if (sortModel.getType() == 2) {
						mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getGroup_name() + "(群组) ");
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Detaches this listener and stops the shared client so no location callbacks reach a
		// destroyed screen.
		mApplication.mLocationClient.unRegisterLocationListener(this);
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActionBarRightClick() {
		// Publishing is refused when the trimmed text is empty and there are no photos, or when
		// the word count is over the limit.
		if (mEditText.getText().toString().trim().equals("") && (mSelectPath == null || mSelectPath.size() == 0)) {
			Toast.makeText(this, R.string.toast_document_empty, Toast.LENGTH_SHORT).show();
		}
		else if(remainingWordNum <0){
			Toast.makeText(this, R.string.toast_document_num, Toast.LENGTH_SHORT).show();
		} else {
			// With photos, the upload chain starts at index 0 and ends in submit. The network
			// callbacks still run after finish().
			if (mSelectPath != null && mSelectPath.size() != 0) {
				uploadPhoto(0);
				finish();
			} else {
				finish();
				submit();
			}
		}
	}

	private void uploadPhoto(final int index) {
		// UPLOAD is posted on the bus for listeners outside this screen.
		BusProvider.getInstance().post(changeEvent(MicroSubmitStatus.UPLOAD));
		// The shown index starts at 0, so the first of three photos reads "0/3".
		setProgressMessage(index + "/" + mSelectPath.size() + " 上传图片中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("source", "3");
//		压缩图片，以便于传输，压缩后的文件名与原文件名一致.
		try {
			// compressPhoto may replace the entry at this index with a compressed copy, so the
			// File below must be built afterwards. If compression throws, the original file is
			// uploaded.
			compressPhoto(index);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.addBodyParameter("Filedata", new File(mSelectPath.get(index)));
		http.send(HttpRequest.HttpMethod.POST, HttpAddress.MICRO_PHOTOUPLOAD, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getInt("code") == 0) {
						String path = jsonObject.getJSONObject("data").getString("file_path");
						Log.i(tag, "upload onSuccess info " + path);
						mUploadPhotoPath.add(path);
						// Each success with code 0 records the server path and uploads the next
						// photo; after the last photo, submit publishes the post. A non-zero code,
						// bad JSON or a failure stops the chain and hides the progress.
						if (index < mSelectPath.size() - 1) {
							uploadPhoto(index + 1);
						} else {
							submit();
						}
					} else {
						ShowServiceMessage.Show(NewMicroChat.this, jsonObject.getString("code"));
						hideProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(tag, "onFailure msg=" + msg);
				hideProgress();
			}
		});
	}

	/**
	 * @throws IOException
	 */
	private void compressPhoto(int index) throws IOException {
		// Files of 512000 bytes (500 KiB) or less are uploaded unchanged.
		File photofile = new File(mSelectPath.get(index));
		// 给出文件的长度，超过500k则需要压缩
		if (photofile.length() > 512000L) {
			// 先进行简单裁剪，再进行压缩
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the image size without loading its pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mSelectPath.get(index), options);
			int width = 1024;
			int height = 1600;
			options.inJustDecodeBounds = false;
			if (options.outWidth > width) {
				// The int division runs before BigDecimal, so 3000 / 1024 gives 2 and rounding
				// keeps it at 2. Width is checked first; height matters only when the width fits,
				// and for example 800x2000 gives 2000 / 1600 = 1.
				int widthScale = new BigDecimal(options.outWidth / width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				Log.i("zj", "outWidth=" + options.outWidth + " ,widthScale=" + widthScale);
				options.inSampleSize = widthScale;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			} else if (options.outHeight > height) {
				int heightScale = new BigDecimal(options.outHeight / height).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				Log.i("zj", "outHeight=" + options.outHeight + " ,heightScale=" + heightScale);
				options.inSampleSize = heightScale;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			// An image within both bounds is decoded with default options and still re-saved at
			// quality 75 below.
			Bitmap scaleBitmap = ImageUtils.getBitmapByPath(mSelectPath.get(index), options);

			if (scaleBitmap != null) {
				// The copy keeps the original file name but goes into the upload folder. The list
				// entry is pointed at the copy, so later retries upload the copy.
				String[] pathArray = mSelectPath.get(index).split(File.separator);
				String savePath = SDCardUtils.getUploadPhotoFolderPath() + pathArray[pathArray.length - 1];
				ImageUtils.saveImageToSD(savePath, scaleBitmap, 75);
				mSelectPath.set(index, savePath);
			}
		}
	}
	/**
	 * Returns the given status unchanged so it can be posted on the bus.
	 */
	@Produce public Enum changeEvent(MicroSubmitStatus status) {
		    return status;
	}

	private void submit() {
		// SUBMIT is posted before the publish request is built.
		BusProvider.getInstance().post(changeEvent(MicroSubmitStatus.SUBMIT));
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("source", "3");
		params.addBodyParameter("version", "21");
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		String content = mEditText.getText().toString();
		// Empty text can only reach here when photos exist, and a default caption is then sent
		// instead.
		if ("".equals(content)) {
			content = getString(R.string.micro_chat_content_1);
		}
		params.addBodyParameter("content", content);
		params.addBodyParameter("permission", "0");
		// Mention parameters are added only when some mentions are held. IDs are joined with a
		// trailing comma, for example "12,15,", and a parameter is an empty string when none of
		// its names remain in the text.
		if (mSelectMembers == null || mSelectMembers.size() == 0) {

		} else {
			StringBuilder allmenber = new StringBuilder();
			StringBuilder department = new StringBuilder();
			StringBuilder group = new StringBuilder();
			for (SortModel model : mSelectMembers) {
				if (model.getType() == 0) {
					if (content.contains("@" + model.getMember_name())) {
						allmenber.append(model.getMember_id());
						allmenber.append(",");
					}
				} else if (model.getType() == 1) {
					if (content.contains("@" + model.getDepartment_name())) {
						department.append(model.getDepartment_id());
						department.append(",");
					}
				} else if (model.getType() == 2) {
					if (content.contains("@" + model.getGroup_name())) {
						group.append(model.getGroup_id());
						group.append(",");
					}
				}
			}
			params.addBodyParameter("userlist", allmenber.toString());
			params.addBodyParameter("department_id", department.toString());
			params.addBodyParameter("group_id", group.toString());
		}
		// Location is sent only while the pin is on and an address has been received.
		if (mImgLocation.getTag() != null && (Integer) mImgLocation.getTag() == R.drawable.icon_location_p_xml && mAddress != null) {
			params.addBodyParameter("address", mAddress);
			params.addBodyParameter("present_latitude", "" + mLatitude);
			params.addBodyParameter("present_longitude", "" + mLongitude);
		}
		if (mUploadPhotoPath != null && mUploadPhotoPath.size() != 0) {
			JSONArray jsonArray = new JSONArray();
			JSONObject job;
			int index = 0;
			for (String path : mUploadPhotoPath) {
				// Empty paths are skipped, and index counts only the kept paths, so the array has
				// no gaps.
				if (path == null || path.length() == 0) {
					continue;
				}
				job = new JSONObject();
				try {
					job.put("file_path", path);
					jsonArray.put(index, job);
					index++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.i(tag, "jsonArray.tostring= " + jsonArray.toString());
			params.addBodyParameter("imagetmp", jsonArray.toString());
		}
		http.send(HttpRequest.HttpMethod.POST, HttpAddress.MICRO_NEWCHAT_PUBLISH, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				hideProgress();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo.statusCode == 200 && responseInfo.result != null) {
					debug("submit  result = " + responseInfo.result);
					// A byte order mark is stripped before parsing, since JSONObject would reject
					// it.
					String result = responseInfo.result.replace("\ufeff", "");
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							// SUCCESS is posted only when the server's code is 0; other codes are
							// shown through ShowServiceMessage.
							BusProvider.getInstance().post(changeEvent(MicroSubmitStatus.SUCCESS));
						} else {
							ShowServiceMessage.Show(NewMicroChat.this, jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NewMicroChat.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	void debug(String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open face panel and the keyboard. Only when the panel is hidden
		// does it leave the screen.
		View faceParentView = (View) mFaceView.getContentView().getParent() ;
		if(faceParentView.getVisibility() == View.VISIBLE){
			mFaceView.setVisiable(View.GONE, mEditText);
			mAQuery.id(R.id.biaoqing_image).getImageView().setImageResource(R.drawable.pic_face);
			InputMethodUtils.closeInputMethod(this);
		}
		else
			super.onBackPressed();
	}
}

/*
 * Base activity that gives each subclass shared helpers: an AQuery, a BitmapUtils and an HttpUtils
 * instance created in onCreate, registration with ActivityManager for the activity's lifetime, and
 * a title bar whose left image finishes the activity. It also offers progress-dialog and
 * navigation shortcuts, and readers for the user record and token kept in preferences of the fixed
 * package context. Subclasses should call super.onCreate and super.onDestroy so the
 * ActivityManager registration and removal stay paired.
 */
package cn.com.bc.pk.sd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.UserInfo;
import cn.com.bc.pk.sd.service.ActivityManager;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseActivity extends Activity {
	
	/**
	 * Gates debug(); while true, every debug message is written to logcat at info level under TAG.
	 */
	public static final boolean DEBUG = true;
	public static final String  TAG = "zj";
	public BitmapUtils mBitmapUtils;
	public AQuery   mAQuery; 
	public HttpUtils mHttpUtils;
	/**
	 * Title bar views looked up in onCreate; any of them is null when the content view present at
	 * that moment has no such id.
	 */
	ImageView Ibt_TitleL,Ibt_TitleR;
	TextView tv_Title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery=new AQuery(this);
		mBitmapUtils=new BitmapUtils(this);
		mHttpUtils=new HttpUtils();
		// Registered here and removed in onDestroy, so ActivityManager holds this activity only
		// while it is alive.
		ActivityManager.getInstant().saveActivity(this);
		Ibt_TitleL=(ImageView)findViewById(R.id.title_image_l);
		Ibt_TitleR=(ImageView)findViewById(R.id.title_image_r);
		tv_Title=(TextView)findViewById(R.id.title_text);
		// The click that finishes the activity is attached only when the left title image was
		// found at this point.
		if(Ibt_TitleL!=null){
			setDefaultLeftClick();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
	}

	protected BaseActivity getActivity(){
		return this;
	}
	
	/**
	 * A null msg falls back to the library's overload without a message.
	 */
	public void showProgreessDialog(String msg){
		if(msg!=null)
			ProgressBar_util.startProgressDialog(this,msg);
		else
			ProgressBar_util.startProgressDialog(this);
	}
	
	public void showProgreessDialog(String msg,boolean iscancelbale){
		if(msg!=null)
			ProgressBar_util.startProgressDialog(iscancelbale,this,msg);
		else
			ProgressBar_util.startProgressDialog(iscancelbale,this);
	}
	
	public void dismissProgressDialog(){
		ProgressBar_util.stopProgressDialog();
	}
	
	protected void turnToActivity(Class<?> calz){
		Intent intent=new Intent();
		intent.setClass(this, calz);
		startActivity(intent);
	}
	
	private void setDefaultLeftClick(){
		 Ibt_TitleL.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void setTitle(int resId) {
		tv_Title.setText(resId);
	}
	
	public void setTitle(String title){
		tv_Title.setText(title);
	}
	
	/**
	 * Makes the right title image visible, sets its drawable and replaces any earlier click
	 * listener with onclick.
	 */
	public void setRightButtonListener(int resId,View.OnClickListener onclick){
		Ibt_TitleR.setVisibility(View.VISIBLE);
		Ibt_TitleR.setImageResource(resId);				
		Ibt_TitleR.setOnClickListener(onclick);
	}
	
	
	public void debug(String msg){
		if(BaseActivity.DEBUG){
			Log.i(BaseActivity.TAG, msg);
		}
	}
	
	/**
	 * Returns {width, height} of the default display in pixels, read through the WindowManager.
	 */
	public int[] getScreenSize(){
		  WindowManager windowManager = getWindowManager();  
		  Display display = windowManager.getDefaultDisplay();  
		  int screenWidth = display.getWidth();  
		  int screenHeight = display.getHeight();
		  return new int[]{screenWidth,screenHeight};
	}
	
	/**
	 * Reads user_info from the "userinfo" preferences of package cn.com.pelrovio.projectk.act; if
	 * that package is missing, an empty UserInfo is returned.
	 */
	public UserInfo getUserInfo(){
		UserInfo bean=new UserInfo();
		try {
			SharedPreferences sharedPreferences_userinfo = createPackageContext(
					"cn.com.pelrovio.projectk.act",Context.CONTEXT_IGNORE_SECURITY)
					.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
			bean.setJSONdatas(sharedPreferences_userinfo.getString("user_info", null));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * Keeps only the text before the first '~' of the stored TOKEN, so "abc~123" yields "abc" and
	 * a value without '~' is returned whole; a missing key or missing package yields an empty
	 * string.
	 */
	public String getToken(){
		String token="";
		try {
			SharedPreferences sp=createPackageContext(("cn.com.pelrovio.projectk.act"), Context.CONTEXT_IGNORE_SECURITY).
					getSharedPreferences("userpreference", Context.MODE_PRIVATE);
			token=sp.getString("TOKEN",null);
			if(token==null){
				token="";
			}else{
				token=token.split("~")[0];
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return token;
	}
}

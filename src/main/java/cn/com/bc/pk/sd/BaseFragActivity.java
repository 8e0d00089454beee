/*
 * FragmentActivity base that registers each instance with ActivityManager between onCreate and
 * onDestroy, and offers progress-dialog, navigation and toast shortcuts plus the same preference
 * readers for user info and token. Its changeFragment keeps every fragment it has added in one
 * container and switches between them by hiding the current one and showing the requested one.
 * Fragments are therefore added once and keep their state instead of being replaced.
 */
package cn.com.bc.pk.sd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import cn.com.bc.pk.sd.bean.UserInfo;
import cn.com.bc.pk.sd.service.ActivityManager;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.List;

public class BaseFragActivity extends FragmentActivity {
	
	 /**
	  * Fragments already added through changeFragment, compared by identity; the list is created
	  * lazily on first use.
	  */
	 private List<Fragment> addedFrags;
	 /**
	  * The fragment currently shown by changeFragment, null until the first call.
	  */
	 private Fragment pub_fg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstant().saveActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
	}
	
	protected BaseFragActivity getActivity(){
		return this;
	}
	//显示进度框
	public void showProgreessDialog(String msg){
		if(msg!=null)
			ProgressBar_util.startProgressDialog(this,msg);
		else
			ProgressBar_util.startProgressDialog(this);
	}
	//关闭进度框
	public void dismissProgressDialog(){
		ProgressBar_util.stopProgressDialog();
	}
	//跳转界面
	protected void turnToActivity(Class<?> calz){
		Intent intent=new Intent();
		intent.setClass(this, calz);
		startActivity(intent);
	}
	//toast的方式提示内容
	protected void showToastText(String str){
		Toast.makeText(BaseFragActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	//toast的方式提示内容
	protected void showToastText(int res_id){
		Toast.makeText(BaseFragActivity.this, res_id, Toast.LENGTH_SHORT).show();
	}
	//toast的方式提示内容
	protected void showToastTextLong(String str){
		Toast.makeText(BaseFragActivity.this, str, Toast.LENGTH_LONG).show();
	}
	//toast的方式提示内容
	protected void showToastTextLong(int res_id){
		Toast.makeText(BaseFragActivity.this, res_id, Toast.LENGTH_LONG).show();
	}
	//Framgnet的替换
	protected void changeFragment(int res_id,Fragment fg){
		if(addedFrags==null){
			addedFrags=new ArrayList<Fragment>();
		}
		boolean isAdded=false;
		// The check is by identity, so a new instance of the same fragment class counts as not
		// added.
		for(Fragment fg_added:addedFrags){
			if(fg_added==fg){
				isAdded=true;
			}
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				if(!isAdded){
					fragmentTransaction.add(res_id, fg);
					addedFrags.add(fg);
				}
				if(pub_fg==null){
					pub_fg=fg;
					fragmentTransaction.show(pub_fg);
					fragmentTransaction.commit();
				}else{
					if(pub_fg!=fg){
						fragmentTransaction.hide(pub_fg);
						fragmentTransaction.show(fg);
						fragmentTransaction.commit();
						pub_fg=fg;
					}
				}
	}
	
	/**
	 * Empty UserInfo when package cn.com.pelrovio.projectk.act is not found.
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
	 * The token is the text before the first '~' of the stored TOKEN; a missing key or package
	 * gives "".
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

/*
 * Base screen that registers itself with ActivityManager for its whole life and wires a shared
 * title bar: a left button, a right button and the title text, each looked up by id. Registering
 * on create and removing on destroy let finish_all close every live screen, optionally sparing
 * one. It also wraps the shared progress dialog, simple navigation and a screen-size lookup.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

/**
 *继承FragmentActivity。并添加一些常用方法。
 */
public class BaseActivity extends FragmentActivity {

	ImageButton Ibt_TitleL, Ibt_TitleR;
	public TextView tv_Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将每个activity 保存在ActivityManager 以便管理
		ActivityManager.getInstant().saveActivity(this);
		// These lookups run during onCreate, so they find the title views only if the layout is
		// already set at that point. A missing view leaves its field null, and setTitle and the
		// button methods below need it non-null.
		Ibt_TitleL = (ImageButton) findViewById(R.id.title_left);
		Ibt_TitleR = (ImageButton) findViewById(R.id.title_right);
		tv_Title = (TextView) findViewById(R.id.title_text);
		// 如果布局中存在title_left 则设置默认的点击函数 隐藏键盘后直接finish
		if (Ibt_TitleL != null) {
			setDefaultLeftClick();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除
		ActivityManager.getInstant().removeActivity(this);
	}

	protected BaseActivity getActivity() {
		return this;
	}

	/**
	 * 显示加载框
	 */
	public void showProgreessDialog(String msg) {
		// Null or empty text falls back to the dialog with no message.
		if (msg != null && !msg.equals("")) {
			ProgressBar_util.startProgressDialog(this, msg);
		} else
			ProgressBar_util.startProgressDialog(this);
	}

	/**
	 * 隐藏加载框
	 */
	public void dismissProgressDialog() {
		ProgressBar_util.stopProgressDialog();
	}

	protected void turnToActivity(Class<?> calz) {
		Intent intent = new Intent();
		intent.setClass(this, calz);
		startActivity(intent);

	}

	/**
	 * 关闭所有已经在ActivityManager存在的activity
	 */
	protected void finish_all() {
		// Delegates to the registry filled in onCreate, and this screen is included.
		ActivityManager.getInstant().finishAll();
	}

	/**
	 * 
	 * 关闭所有已经在ActivityManager中存在的activity 除了ignore_act 忽略的activit
	 * 
	 * @param ignore_act
	 */
	protected void finish_all(Activity ignore_act) {
		ActivityManager.getInstant().finishAll(ignore_act);
	}

	/**
	 * 如果title_left 存在的时候设置这个控件的默认点击函数
	 */
	private void setDefaultLeftClick() {
		Ibt_TitleL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard tied to this button's window before closing the screen.
				imm.hideSoftInputFromWindow(Ibt_TitleL.getWindowToken(), 0);
				BaseActivity.this.finish();
			}
		});
	}

	@Override
	public void setTitle(int resId) {
		tv_Title.setText(resId);
	}

	public void setTitle(String str) {
		tv_Title.setText(str);
	}

	public TextView getTitleTextView() {
		return this.tv_Title;
	}

	/**
	 * 设置title_right 控件的资源和点击函数
	 * 
	 * @param imageResurId
	 * @param onclick
	 */
	public void setRightButtonListener(int imageResurId, View.OnClickListener onclick) {
		// Also makes the right button visible, since hideRightButton leaves it INVISIBLE, which
		// keeps its layout space.
		Ibt_TitleR.setVisibility(View.VISIBLE);
		Ibt_TitleR.setImageResource(imageResurId);
		Ibt_TitleR.setOnClickListener(onclick);
	}

	/**
	 * 隐藏右边的button
	 */
	public void hideRightButton() {
		// Uses INVISIBLE rather than GONE, so the title layout does not shift.
		Ibt_TitleR.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示右边的button
	 */
	public void showRightButtton() {
		Ibt_TitleR.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置title_left 控件的资源和点击函数
	 * 
	 * @param imageResurId
	 * @param onclick
	 */
	public void setLeftButtonListener(int imageResurId, View.OnClickListener onclick) {
		Ibt_TitleL.setVisibility(View.VISIBLE);
		Ibt_TitleL.setImageResource(imageResurId);
		Ibt_TitleL.setOnClickListener(onclick);
	}

	/**
	 * 设置左边button的 VISIBILIT
	 * 
	 * @param visibility
	 */
	public void setLeftButtonVisible(int visibility) {
		Ibt_TitleL.setVisibility(visibility);
	}

	/**
	 * 
	 * @return 获取当前屏幕的 宽度 和高度
	 */
	public int[] getSCREEN() {
		// Returns {width, height} of the default display in pixels, e.g. [1080, 1920] on a
		// 1080x1920 portrait screen.
		int[] screens = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screens[0] = dm.widthPixels;
		screens[1] = dm.heightPixels;
		return screens;
	}

}

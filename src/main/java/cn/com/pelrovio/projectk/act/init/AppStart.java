/*
 * Splash screen that fades its layout in and then decides where the app goes. When the animation
 * ends, the installed version code is compared with the one stored in preferences. On a first
 * launch or after an upgrade, it stores the new code and opens a guide. Otherwise it hands over to
 * Login_util to log in.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;

public class AppStart extends Activity {
	AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aq = new AQuery(this);
		View v = getLayoutInflater().inflate(R.layout.start, null);

		setContentView(v);
		// The layout fades from 30% to full opacity over 1.5 seconds, and the next screen is
		// chosen only after that.
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(1500);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int currentVersionCode = Basic_Util.getAppVersion(AppStart.this);
				int lastVersionCode = UserPreferenceUtil.getInstance().getXMLVersionCode(AppStart.this);
				// 当前版本和上次记录的版本不同
				if (currentVersionCode != lastVersionCode) {
					// The new code is stored before redirecting, so the next start takes the login
					// path instead of showing the guide again.
					UserPreferenceUtil.getInstance().writeVersionCode(AppStart.this);
					// 跳转到引导页面
					redirectToGuideActivity();
				} else {
					Login_util.getInstance().login(AppStart.this);
				}

			}

		});
		v.startAnimation(anim);
	}

	private void redirectToGuideActivity() {

		// The package name chooses the guide: the vertical guide for this one package, the paged
		// GuideActivity for any other.
		if(getPackageName().equals("cn.com.pelrovio.projectk.act"))
		{
			Intent intent = new Intent(this, GuideVerticalActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}

		overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		// Finishing removes the splash from the back stack.
		finish();
	}

}

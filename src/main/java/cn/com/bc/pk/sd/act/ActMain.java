/*
 * Main tabbed screen: it loads the user record and publishes the login token to HttpAddress.TOKEN.
 * It shows the learning-path fragment first, then swaps fragments in one container as the radio
 * tabs change, reusing each fragment once it has been created.
 */
package cn.com.bc.pk.sd.act;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseFragActivity;
import cn.com.bc.pk.sd.act.course.AllCourseFragment;
import cn.com.bc.pk.sd.bean.UserInfo;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

public class ActMain extends BaseFragActivity {
	UserInfo mUserInfo;
	FgLearningPath fgPerson;
	AllCourseFragment fgStudy;
	CopyofFgQuestion fgQuestion;
	RadioGroup mRgroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored by the framework; the first tab's fragment is added anew.
		super.onCreate(null);
		setContentView(R.layout.main);
		// After a restart the user record comes from the bundle written in onSaveInstanceState;
		// otherwise it is read from preferences.
		if(savedInstanceState!=null)
		mUserInfo=(UserInfo) savedInstanceState.getSerializable("UserInfo");
		else
			mUserInfo=getUserInfo();
		HttpAddress.TOKEN = Login_util.getInstance().getToken(getActivity());
		mRgroup=(RadioGroup)findViewById(R.id.main_tablay);
		fgPerson=new FgLearningPath();
		changeFragment(R.id.main_content, fgPerson);
		mRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab1:
					if(fgPerson==null){
						fgPerson=new FgLearningPath();
					}
					changeFragment(R.id.main_content, fgPerson);
					break;
				case R.id.main_tab2:
					if(fgStudy==null){
						fgStudy = new AllCourseFragment();
					}
					changeFragment(R.id.main_content, fgStudy);
					break;
				case R.id.main_tab3:
					// The third tab only shows a toast that the feature is not yet available, and
					// the shown fragment stays unchanged.
					Toast.makeText(getActivity(), "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				
			}
		});
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads back.
		outState.putSerializable("UserInfo",mUserInfo);
	}
	/**
	 * Pushes the held user record into the learning-path fragment when that fragment exists.
	 */
	public void initUserInfo(){
		if(fgPerson!=null){
			fgPerson.setdatas(mUserInfo);
		}
	}
	public void switchSubActivity(Class<?> calz){
		turnToActivity(calz);
	}
}

/*
 * Shows a course's slides as a paged, zoomable slideshow built from a server response passed in
 * the intent as a string extra. onCreate checks the attachment id and builds the widgets and
 * listeners through initWidget. It then parses the response in initDatas into one Study_main per
 * slide and hands the list to PPT_PlayView. Taps on the slides or the bottom bar call
 * setlayViewDisplay, which shows the top or bottom bar and starts a background countdown that
 * fades it out; the countdown fields are shared between that thread and the UI thread. Buttons
 * wired to onclick open the feedback, discussion or exam screens.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.bc.pk.sd.bean.Study_main;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStudyMain_PPT extends BaseActivity{
	private int course_id;
	private int attachment_id;
	private TextView mTvTitle,mTvchangeTime,mTvtotalTime;
	PPT_PlayView ppt_playView;
	private List<Study_main> PPTpages = new ArrayList<Study_main>();
	String COURSE_URL_PATH = "";
	private CourseBean coursebean = new CourseBean();
	/**
	 * Maps a slide's play time to its page index; every page is given play time 0, so each page
	 * overwrites the same key and only the last index remains.
	 */
	private HashMap<Integer, Integer> playConfig =new HashMap<Integer, Integer>();
	/**
	 * Milliseconds left before the top bar fades; setlayViewDisplay sets it to 10000 and the
	 * countdown thread lowers it by 1000 per tick, so it reaches exactly 0 after ten ticks.
	 */
	int top_lay_dTime = 20000;
	int bottom_lay_dTime = 20000;
	private String result = "";
	private String mLocalTemp = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_main_v);
		course_id = getIntent().getIntExtra("course_id", 0);
		attachment_id = getIntent().getIntExtra("attachment_id", 0);
		result = getIntent().getStringExtra("result");
		// A missing or zero attachment id closes the screen before any layout or parsing work.
		if(attachment_id==0){
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.use_to_lay).setVisibility(View.VISIBLE);
		
		// initWidget must run first, because initDatas writes into mTvTitle and ppt_playView,
		// which initWidget creates.
		initWidget();
		initDatas(result);
	}
	/**
	 * 初始化网络请求返回数据
	 */
    private void initDatas(String response) {
    	// Any JSONException, including a second failed parse or a missing key, is only logged,
    	// which leaves the screen open with no slides.
    	try {
     		JSONObject json_obj;
    		try {
    			json_obj=new JSONObject(response);
			} catch (JSONException e1) {
				// If the raw text doesn't parse, the first character is dropped and parsing is
				// tried once more.
				json_obj = new JSONObject(response.substring(1));
				e1.printStackTrace();
			}

    		int code = json_obj.getInt("code");
    		// A non-zero code shows the server message for that code and closes the screen.
    		if(code!=0){
        		ShowServiceMessage.Show(getActivity(), json_obj.getString("code"));
    			finish();
    			return;
    		}
    		JSONObject obj = json_obj.getJSONObject("data");
    		COURSE_URL_PATH = obj.getString("learning_path");
    		JSONObject cf_obj = obj.getJSONObject("learning_config");
    		coursebean.setAudio_name(cf_obj.getString("audio_name"));
    		coursebean.setImage_ext(cf_obj.getString("image_ext"));
    		coursebean.setPpt_name(cf_obj.getString("ppt_name"));
    		coursebean.setTotal_time(cf_obj.getString("total_time"));
	    	// Only the first inner array of learning_config.data is read; an entry p becomes the
	    	// image URL GL_ADDRESS + learning_path + p.
	    	JSONArray jarry = cf_obj.getJSONArray("data").getJSONArray(0);
	    	for(int i = 0;i<jarry.length();i++){
	    		String s_ojb = jarry.getString(i);
	    		Study_main bean = new Study_main();
	    		bean.setImage_url(HttpAddress.GL_ADDRESS+COURSE_URL_PATH+s_ojb);
	    		bean.setPlayTime(0);
	    		bean.setPageNum(i);
	    		playConfig.put(bean.getPlayTime(), i);
	    		PPTpages.add(bean);
	    	}
	    	// The title is read from a second data object nested inside data.
	    	mTvTitle.setText(obj.getJSONObject("data").getString("title"));//课程标题
	    	ppt_playView.setPPTDatas(PPTpages);
	    	ppt_playView.reFreshDisplayDatas(PPTpages.size());
		}catch(JSONException e){
			Log.e("=============", e.toString());
           	e.printStackTrace();	
		}
    }
	private void initWidget(){
		mTvchangeTime = (TextView)findViewById(R.id.study_main_currenttime);
		mTvtotalTime = (TextView)findViewById(R.id.study_main_totaltime);
		mTvTitle = (TextView)findViewById(R.id.study_main_title);
		
		ppt_playView = new PPT_PlayView(this.getActivity());
		LinearLayout linlay = (LinearLayout)findViewById(R.id.vedio_main_pptlay);
		linlay.addView(ppt_playView.getContentView());
		initListener();
	}
	private void initListener() {

		ppt_playView.setOnsingleClickLinstener(new PPT_PlayView.OnsingleClick() {
			@Override
			public void singleClick(int direction) {
				setlayViewDisplay(direction);
			}
		});
		ppt_playView.setOnpageChangeListener(new PPT_PlayView.OnPageChangedListener() {

			@Override
			public void onpageChanged(int currentTime, int currentPage) {
						// A page whose image is still loading can't be shown, so the view is moved
						// back one page and a toast is shown.
						if(ppt_playView.getPageIsLoading(currentPage))
						{
							ppt_playView.setCurrentPage((currentPage-1), true);
							Toast.makeText(getActivity(), "加载中,请稍后", Toast.LENGTH_SHORT).show();
						}
			}
		});
		// Touching the bottom bar restarts its 10 second timer; returning false leaves the touch
		// to the bar's own views.
		mAQuery.id(R.id.vedio_main_bottomlay).getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setlayViewDisplay(2);
				return false;
			}
		});
	}
	public void onclick(View v){
        Intent intent = new Intent();
        // The attachment id, as text, is sent under the course_id key to every target screen.
        intent.putExtra("course_id", ""+attachment_id);
    	switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.study_main_reply://反馈:study_main_reply
			// Feedback and exam open only when the launching intent allows them, and they receive
			// the id it carries.
			if(getIntent().getBooleanExtra("isFeedBack", false)){
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(), FeedbackAct.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.study_main_comment://讨论:study_main_comment

			intent.setClass(getActivity(), DiscussionAct.class);
			startActivity(intent);
			break;
		case R.id.study_main_course://考试:study_main_course
			if(getIntent().getBooleanExtra("isExam", false)){
				intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
				
				intent.setClass(getActivity(), ExamAct.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
    	
    }

	/**
	 * direction 0 is the top bar and 2 the bottom bar; other values do nothing. Each call resets
	 * the countdown to 10000 ms, but a new thread starts only when the bar is hidden, so calls
	 * while it is shown just extend the running countdown.
	 */
	public void setlayViewDisplay(int direction) {
		if(direction==0){
			top_lay_dTime=10000;
    	if(mAQuery.id(R.id.vedio_main_toplay).getView().getVisibility()==View.GONE){
		mAQuery.id(R.id.vedio_main_toplay).visibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				while(top_lay_dTime!=0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					top_lay_dTime = top_lay_dTime-1000;
					if(top_lay_dTime==0){
						// The fade and hide are posted to the UI thread because views can't be
						// changed from the countdown thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Animation fadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
						    	mAQuery.id(R.id.vedio_main_toplay).animate(fadeout);
						    	mAQuery.id(R.id.vedio_main_toplay).visibility(View.GONE);
							}
						});
					}
				}
			}
		}.start();
			}
		}else if(direction==2){
			bottom_lay_dTime=10000;
        	if(mAQuery.id(R.id.vedio_main_bottomlay).getView().getVisibility()==View.GONE){
    		mAQuery.id(R.id.vedio_main_bottomlay).visibility(View.VISIBLE);
    		new Thread(){
    			@Override
    			public void run() {
    				while(bottom_lay_dTime!=0){
    					try {
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    					bottom_lay_dTime = bottom_lay_dTime-1000;
    					if(bottom_lay_dTime==0){
    						runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								Animation fadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
    						    	mAQuery.id(R.id.vedio_main_bottomlay).animate(fadeout);
    						    	mAQuery.id(R.id.vedio_main_bottomlay).visibility(View.GONE);
    							}
    						});
    					}
    				}
    			}
    		}.start();
    			}
		}
	}
	
	/***
	 * 课件信息封装
	 * 
	 */
	private class CourseBean{
		String ppt_name;
		String image_ext;
		String audio_name;
		String total_time;
		
		public String getPpt_name() {
			return ppt_name;
		}
		public void setPpt_name(String ppt_name) {
			this.ppt_name = ppt_name;
		}
		public String getImage_ext() {
			return image_ext;
		}
		public void setImage_ext(String image_ext) {
			this.image_ext = image_ext;
		}
		public String getAudio_name() {
			return audio_name;
		}
		public void setAudio_name(String audio_name) {
			this.audio_name = audio_name;
		}
		public String getTotal_time() {
			return total_time;
		}
		public void setTotal_time(String total_time) {
			this.total_time = total_time;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the local temporary directory when one is recorded.
		if(mLocalTemp!=null&&mLocalTemp!=""){
			FileUtil.deleteDirectory(mLocalTemp);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// While paused the button shows the play icon; onResume switches it back to the pause
		// icon.
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_pause);
	}
}

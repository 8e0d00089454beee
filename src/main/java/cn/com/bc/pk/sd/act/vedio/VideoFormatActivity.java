/*
 * Plays a course video whose location comes from the "url" extra through MusicControl, drawing
 * frames into a SurfaceView added at runtime. onCreate checks the extras, builds the views and
 * listeners, then shows a progress dialog until the player reports it is prepared. Playback ticks
 * update the time label and, once, near the end, set up a feedback prompt and post a course-play
 * request. Top and bottom control bars hide themselves after a countdown run on background
 * threads. Buttons in the layout toggle playback or open feedback, exam and discussion screens.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.HashMap;
import java.util.Map;

public class VideoFormatActivity extends BaseActivity {
	
	MusicControl music;
	private SeekBar mSeekBar;
	private TextView mTvchangeTime,mTvtotalTime,mTvTitle;
	/**
	 * Countdown values for the top and bottom bars, in milliseconds. setlayViewDisplay sets them
	 * to 10000 before any countdown runs.
	 */
	int top_lay_dTime = 20000;
	int bottom_lay_dTime = 20000;
	private String VedioUrl = "";
	private String mLocalTemp = "";
	private int attachment_id = 0;
	private boolean mStudyedShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_main_v);

		attachment_id = getIntent().getIntExtra("attachment_id", 0);

		VedioUrl = getIntent().getStringExtra("url");
		// An attachment id of 0 or a null or empty url ends the screen before initWidget runs, so
		// music stays null; onDestroy checks for that.
		if ((attachment_id==0)||VedioUrl==null||VedioUrl.equals("")){
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initWidget();
		showProgreessDialog(null);
		// The progress dialog shown here is only dismissed by onPrepared.
		music.setAudio(getActivity(), VedioUrl);
	}
	
	/**
	 * Builds the feedback dialog: OK pauses playback, shows the play icon and opens FeedbackAct
	 * with course_id as an int. Cancel only dismisses the dialog.
	 */
	private void setStudyed() {
		M_Dialog dialog = new M_Dialog(getActivity());
		dialog.setMessage("您已学习完成，是否填写反馈表");
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				music.pause();
				mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
				Intent intent = new Intent();				
				intent.putExtra("course_id", attachment_id);
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(),FeedbackAct.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
			}
		});
		// The course-play request is sent as soon as this runs, whatever the user picks, and its
		// response is ignored.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", "3");
		params.put("course_id", attachment_id);
		mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
			}
		});
	}
	
	private SurfaceView mPlayView;
	private void initWidget() {
		mSeekBar=(SeekBar)findViewById(R.id.study_main_seekbar);
		mTvchangeTime=(TextView)findViewById(R.id.study_main_currenttime);
		mTvtotalTime=(TextView)findViewById(R.id.study_main_totaltime);
		mTvTitle=(TextView)findViewById(R.id.study_main_title);
		// Title is the text after the last slash: ".../lessons/intro.mp4" gives "intro.mp4", and a
		// url with no slash is shown whole.
		String fileName = VedioUrl.substring(VedioUrl.lastIndexOf("/")+1);
		mTvTitle.setText(fileName);
		music=new MusicControl(mSeekBar,mTvtotalTime);
		mPlayView = new SurfaceView(getActivity());
		mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayView.getHolder().setKeepScreenOn(true);
		// The surface callbacks do nothing. The player is only bound to this holder in onPrepared.
		mPlayView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {}
			public void surfaceCreated(SurfaceHolder holder) {}
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {}
		});
		mPlayView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the video shows both bars and restarts their 10-second countdowns.
				setlayViewDisplay(0);
				setlayViewDisplay(2);
			}
		});
		LinearLayout.LayoutParams layP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		 LinearLayout linlay=(LinearLayout)findViewById(R.id.vedio_main_pptlay);
		linlay.addView(mPlayView, layP);
		initListener();
	}
	
	
	private void initListener(){
		music.setMediaPlayerListener(new MusicControl.PrepareForPlayListener() {
			@Override
			public void onPrepared() {
				setlayViewDisplay(0);
				setlayViewDisplay(2);
				dismissProgressDialog();
				try {
					// The display is attached before startPlay so frames go to the surface. An
					// IllegalArgumentException here is caught and playback is not started.
					music.getPlayer().setDisplay(mPlayView.getHolder());
					music.startPlay();
				} catch (IllegalArgumentException e) {
				}
			}
		}, new MusicControl.MediaPlayerPlayListener() {
			@Override
			public void onPlayTimeChange(int CurrentTime) {
				mTvchangeTime.setText(music.time_int2str(CurrentTime));

				// Fires once when playback passes five seconds before the end. With a 600000
				// duration, that happens on the first tick after 595000, and mStudyedShown blocks
				// any repeats.
				if(!mStudyedShown&&music.getPlayer().getDuration()-5000<CurrentTime){
					mStudyedShown = true;
					setStudyed();
				}
			}
		});
		// Touching the bottom bar or the seek bar restarts the bar's countdown. These listeners
		// return false so the views still handle the touch.
		mAQuery.id(R.id.vedio_main_bottomlay).getView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setlayViewDisplay(2);
				return false;
			}
		});
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setlayViewDisplay(2);
				return false;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Seeks are clamped to 2000 below the value from getBufferUpdatetime. With
						// 60000 buffered, a drag to 70000 seeks to 58000, while a drag to 30000
						// seeks there.
						if(seekBar.getProgress()<music.getBufferUpdatetime()-2000){
							music.getPlayer().seekTo(seekBar.getProgress());
						}
						else{
							music.getPlayer().seekTo(music.getBufferUpdatetime()-2000);
						}
					}
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {}
				});
	}
	
	public void onclick(View v){
		Intent intent = new Intent();
		// One intent is shared by the cases below and carries course_id as a string.
		intent.putExtra("course_id", ""+attachment_id);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.study_main_play:
			// Toggles playback by the player's state and swaps the button icon to match.
			if (music.getPlayer().isPlaying()) {
				music.pause();
				mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
				break;
			} else {
				mAQuery.id(R.id.study_main_play).image(
						R.drawable.vedio_pause);
				music.startPlay();
				break;
			}
		case R.id.study_main_reply:
			// Feedback and exam open only when their boolean extras are true. They pass the id
			// string from the starting intent.
			if (getIntent().getBooleanExtra("isFeedBack", false)) {
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(), FeedbackAct.class);
				startActivity(intent);
			}else
				Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
			break;
		case R.id.study_main_course:
			if (getIntent().getBooleanExtra("isExam", false)) {
				intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
				intent.setClass(getActivity(), ExamAct.class);
				startActivity(intent);
			}else
				Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
			break;
		case R.id.study_main_comment:
			intent.setClass(getActivity(), DiscussionAct.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Type 0 controls the top bar and type 2 the bottom bar; other values do nothing. Each call
	 * resets the countdown to 10000. A thread starts only if the bar was hidden, so calls while it
	 * is visible just extend the time.
	 */
	public void setlayViewDisplay(int type){
		if(type==0){
			top_lay_dTime = 10000;
			if (mAQuery.id(R.id.vedio_main_toplay).getView()
					.getVisibility() == android.view.View.GONE) {
				mAQuery.id(R.id.vedio_main_toplay)
						.visibility(android.view.View.VISIBLE);

				new Thread() {
					public void run() {
						while (top_lay_dTime != 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Counts down 1000 per second. At exactly 0, the fade and hide are
							// posted to the UI thread, since views may only change there.
							top_lay_dTime -= 1000;
							if (top_lay_dTime == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Animation fadeout = AnimationUtils
												.loadAnimation(getActivity(),
														android.R.anim.fade_out);
										mAQuery.id(R.id.vedio_main_toplay)
												.animate(fadeout);
										mAQuery.id(R.id.vedio_main_toplay)
												.visibility(
														android.view.View.GONE);
									}
								});
							}
						}
					};
				}.start();
			}
		}
		else if(type==2){
			bottom_lay_dTime = 10000;
			if (mAQuery.id(R.id.vedio_main_bottomlay).getView()
					.getVisibility() == android.view.View.GONE) {
				mAQuery.id(R.id.vedio_main_bottomlay)
						.visibility(android.view.View.VISIBLE);

				new Thread() {
					public void run() {
						while (bottom_lay_dTime != 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							bottom_lay_dTime -= 1000;
							if (bottom_lay_dTime == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Animation fadeout = AnimationUtils
												.loadAnimation(getActivity(),
														android.R.anim.fade_out);
										mAQuery.id(R.id.vedio_main_bottomlay)
												.animate(fadeout);
										mAQuery.id(R.id.vedio_main_bottomlay)
												.visibility(
														android.view.View.GONE);
									}
								});
							}
						}
					};
				}.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// music is never created when onCreate finished early on invalid extras
		if (music != null)
			music.releasePlayer();
		if (mLocalTemp!=null&&mLocalTemp!="") {
			FileUtil.deleteDirectory(mLocalTemp);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the screen pauses playback and shows the play icon. onResume restarts playback
		// and shows the pause icon.
		music.pause();
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);

	}
	@Override
	protected void onResume() {
		super.onResume();
		music.startPlay();
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_pause);
	}
}

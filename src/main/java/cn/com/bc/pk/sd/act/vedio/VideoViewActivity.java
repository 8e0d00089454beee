/*
 * Plays a course video whose URL, course id and attachment id arrive as Intent extras, and keeps a
 * seek bar and two time labels in step with the player. onCreate checks the extras and passes the
 * URL to initPlayInfo. When the player is prepared, it starts, sets the bar maximum to the
 * duration and launches a thread that copies position and buffer level to the bar once a second.
 * The isPlaying flag is shared between that thread and the lifecycle callbacks: onPause and
 * onDestroy clear it to end the loop, and onResume seeks back to mCurrentPlayTime and starts a new
 * thread.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.pelrovio.projectk.act.R;

public class VideoViewActivity extends BaseActivity {

	private VideoView mVideoView;
	private TextView curTime, allTime;
	/**
	 * Total length in milliseconds, read once the player is prepared.
	 */
	private int allDuration;
	private SeekBar seekBar;
	/**
	 * Loop condition of the polling thread; clearing it makes the thread exit after its current
	 * sleep.
	 */
	private boolean isPlaying ;
	private ImageView btn_play;
	private String VedioUrl = "";
	/**
	 * Last position in milliseconds seen by the polling thread; the time label shows it, and
	 * onResume seeks back to it.
	 */
	private int mCurrentPlayTime = 0;
	private String mCourse_id;
	/**
	 * Stays 0 when the extra is absent; onclick forwards it to other screens under the "course_id"
	 * key.
	 */
	private int attachment_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_main_video);
		seekBar = (SeekBar) findViewById(R.id.study_main_seekbar);
		mVideoView = (VideoView) findViewById(R.id.study_videoview);
		curTime = (TextView) findViewById(R.id.study_main_currenttime);
		allTime = (TextView) findViewById(R.id.study_main_totaltime);
		btn_play = (ImageView) findViewById(R.id.study_play_pause);
		seekBar.setOnSeekBarChangeListener(change);
		attachment_id =  getIntent().getIntExtra("attachment_id", 0);
		mCourse_id =  getIntent().getStringExtra("course_id");
		VedioUrl =  getIntent().getStringExtra("url");
		// A course id and a non-empty URL are both required; otherwise the activity shows a short
		// message and closes.
		if(mCourse_id != null && VedioUrl != null && !VedioUrl.equals("") ){
			// The dialog stays up until onPrepared dismisses it.
			showProgreessDialog("");
			initPlayInfo(VedioUrl);
		}else{
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	protected void initPlayInfo(String path) {

		// Listeners are registered before setVideoURI so they are in place when preparation
		// finishes.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				mVideoView.seekTo(0);
				allDuration = mVideoView.getDuration();
				// The bar maximum equals the duration in milliseconds, so progress values map
				// directly to playback positions.
				seekBar.setMax(allDuration);
				allTime.setText(getTime(allDuration));
				updateSeekBar();
				dismissProgressDialog();
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VideoViewActivity.this.finish();
				isPlaying = false;
				return false;
			}
		});
		mVideoView.setVideoURI(Uri.parse(path));
	}
	
	/**
	 * 更新SeekBar进度
	 * 使用开启一个线程更新播放进度
	 * 保持进度条和视频同步~~
	 */
	private void updateSeekBar(){
		new Thread(){
			public void run() {
				try {
					isPlaying = true;
					while(isPlaying){
						mCurrentPlayTime = mVideoView.getCurrentPosition();
						seekBar.setProgress(mCurrentPlayTime);
						// Converts the buffer percentage to milliseconds, e.g. 250000 ms at 40%
						// gives 40 * 2500 = 100000; the integer division drops up to 99 ms.
						seekBar.setSecondaryProgress(mVideoView.getBufferPercentage()*(mVideoView.getDuration()/100));
						// Any exception, including an interrupt during sleep, ends the loop
						// through the catch below.
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Formats milliseconds as HH:MM:SS, truncating. For example, 3725400 ms gives 3725 s, which is
	 * 1 h, 2 min and 5 s, shown as "01:02:05".
	 */
	public String getTime(int times) {
		int Hrs = 0;
		int Min = 0;
		int Sec = 0;
		int point = times / 1000;

		Hrs = point / 60 / 60;
		Min = point / 60 % 60;
		Sec = point % 60;
		String finalTime = String.format("%02d:%02d:%02d", Hrs, Min, Sec);
		return finalTime;
	}
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Shows the last polled position rather than the progress argument.
			curTime.setText(getTime(mCurrentPlayTime));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only while the video is playing; a drag released while paused is not sent to
			// the player.
			if(mVideoView != null){
				if(mVideoView.isPlaying()){
					mVideoView.seekTo(seekBar.getProgress());
				}
			}
		}};
		
		/**
		 * Toggles playback and sets the icon to the action the next tap will perform.
		 */
		protected void playOrPause() {
			if(mVideoView != null){
				if(mVideoView.isPlaying()){
					mVideoView.pause();
					btn_play.setImageResource(R.drawable.vedio_play);
				}else{
					mVideoView.start();
					btn_play.setImageResource(R.drawable.vedio_pause);
				}
			}
		}
		
		public void onclick(View v){
			Intent intent = new Intent();
			// Every target screen receives the attachment id as a string under "course_id".
			intent.putExtra("course_id", attachment_id+"");
			switch (v.getId()) {
			case R.id.back://返回
				finish();
				break;
			case R.id.study_main_reply:
				// Feedback and exam open only when the launching Intent set their flags, and their
				// ids are forwarded from that Intent.
				if(getIntent().getBooleanExtra("isFeedBack", false)){
					intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
					intent.setClass(getActivity(), FeedbackAct.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.study_main_course:
				if(getIntent().getBooleanExtra("isExam", false)){
					intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
					intent.setClass(getActivity(), ExamAct.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.study_main_comment:
				intent.setClass(getActivity(), DiscussionAct.class);
				startActivity(intent);
				break;
			case R.id.study_play_pause:
				playOrPause();
				break;
			default:
				break;
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			if(mVideoView != null){
				mVideoView.seekTo(mCurrentPlayTime);
				btn_play.setImageResource(R.drawable.vedio_pause);
				updateSeekBar();
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Stops the polling loop before the player is paused.
			isPlaying = false;
			if(mVideoView != null){
				if(mVideoView.isPlaying()){
					mVideoView.pause();
					btn_play.setImageResource(R.drawable.vedio_play);
				}
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			isPlaying = false;
			// Releases the player; the flag is cleared first so the loop stops on its next check.
			mVideoView.stopPlayback();
		}
}

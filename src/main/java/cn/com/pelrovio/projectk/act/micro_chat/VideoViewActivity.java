/*
 * Plays the video whose address arrives in the "VedioUrl" extra in a VideoView, with a seek bar,
 * time labels and a play/pause button. onCreate encodes the address and hands it to initPlayInfo,
 * whose prepared callback starts playback, sets the seek bar's range in milliseconds and launches
 * a background loop. That loop stores the position in mCurrentPlayTime once a second while
 * isPlaying is true. onPause, onDestroy and the error callback clear the flag; onResume seeks back
 * to the last stored position and starts a new loop.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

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

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoViewActivity extends BaseActivity {
	private VideoView mVideoView;
	private SeekBar seekBar;
	/**
	 * Loop flag for the seek-bar thread: that thread reads it, and the main thread writes it.
	 */
	private boolean isPlaying;
	private TextView curTime, allTime;
	private ImageView btn_play;
	private int allDuration;
	private String VedioUrl = "";
	/**
	 * Last position in milliseconds stored by the updater; onResume seeks back to it.
	 */
	private int mCurrentPlayTime = 0;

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

		VedioUrl = getIntent().getStringExtra("VedioUrl");
		// A missing or empty address shows a toast and closes the screen.
		if (VedioUrl != null && !VedioUrl.equals("")) {
			findViewById(R.id.use_to_lay).setVisibility(View.GONE);
			showProgreessDialog("");
			try {
				// Percent-encodes the URL but restores '/', ':', '?', '=' and '&' so the scheme, path
				// and query still parse, and writes spaces as %20; a URL that is already encoded gets
				// its '%' encoded again.
				VedioUrl = URLEncoder.encode(VedioUrl, "utf-8").replace("+", "%20").replace("%2F", "/").replace("%3A", ":")
						.replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			initPlayInfo(VedioUrl);
		} else {
			Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_10, Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	protected void initPlayInfo(String path) {
		// Both listeners are registered before the URI is set, so they are in place for
		// preparation and errors.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				mVideoView.seekTo(0);
				allDuration = mVideoView.getDuration();
				// The maximum equals the duration in milliseconds, so progress values are playback
				// positions.
				seekBar.setMax(allDuration);
				allTime.setText(getTime(allDuration));
				updateSeekBar();
				dismissProgressDialog();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any playback error closes the screen and stops the updater; returning false
				// reports the error as not handled.
				finish();
				isPlaying = false;
				return false;
			}
		});
		mVideoView.setVideoURI(Uri.parse(path));
	}

	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mVideoView != null) {
				// A drag while paused moves only the bar, not playback.
				if (mVideoView.isPlaying()) {
					mVideoView.seekTo(seekBar.getProgress());
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Shows the last stored play time, not the dragged progress value.
			curTime.setText(getTime(mCurrentPlayTime));
		}
	};
	private void updateSeekBar()
	{
		new Thread() {
			public void run() {
				try {
					isPlaying = true;
					while (isPlaying) {
						
						mCurrentPlayTime = mVideoView.getCurrentPosition();
						seekBar.setProgress(mCurrentPlayTime);
						
						// Buffered percentage times one hundredth of the duration: 40% of 125000
						// ms gives 40 × 1250 = 50000.
						seekBar.setSecondaryProgress(((mVideoView.getBufferPercentage()) * ( mVideoView.getDuration()  / 100) ));
						sleep(1000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Example: 3725000 ms gives 3725 s, so 5 seconds and 62 minutes, which become 1 hour and 2
	 * minutes: "01:02:05".
	 */
	public String getTime(int time) {
		int ms = time / 1000;
		int second = ms % 60;
		int minute = ms / 60;
		int hour = minute / 60;
		minute = minute % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	protected void playOrPause() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				btn_play.setImageResource(R.drawable.vedio_play);
			} else {
				mVideoView.start();
				btn_play.setImageResource(R.drawable.vedio_pause);
			}
		}
	}

	public void onclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.study_main_course: {
			// The course and reply buttons act only when their boolean extra is true, passing on
			// "exam_id" or "feedback_id"; otherwise they show a toast.
			boolean isExam = getIntent().getBooleanExtra("isExam", false);
			if (!isExam) {
				Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_11, Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
				startActivity(intent);
			}
			break;
		}
		case R.id.study_main_comment:
			startActivity(intent);
			break;
		case R.id.study_play_pause:
			playOrPause();
			break;
		case R.id.study_main_reply: {
			boolean isFeedBack = getIntent().getBooleanExtra("isFeedBack", false);
			if (!isFeedBack) {
				Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_12, Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				startActivity(intent);
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			// Returns to the last stored position and restarts the updater that onPause stopped.
			mVideoView.seekTo(mCurrentPlayTime);
			btn_play.setImageResource(R.drawable.vedio_pause);
			updateSeekBar();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the updater loop before pausing.
		isPlaying = false;
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				btn_play.setImageResource(R.drawable.vedio_play);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlaying = false;
		mVideoView.stopPlayback();
	}
}

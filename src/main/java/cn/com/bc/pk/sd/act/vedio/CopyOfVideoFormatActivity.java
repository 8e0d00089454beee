/*
 * Plays one video from a URL passed in the intent, in a VideoView with standard media controls,
 * and hides the progress bar once the player is prepared. onPause saves the playback position and
 * onResume restores it by reopening the same URI and seeking, with -1 meaning nothing is saved.
 * The first playback error closes the screen with a toast, and onDestroy deletes the path given as
 * url.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.pelrovio.projectk.act.R;

/**
 * 
 * 视频 演示
 * 
 */
public class CopyOfVideoFormatActivity extends BaseActivity {

	private MediaController mMediaController;
	private VideoView mVideoView;
	private Uri mUri = null;
	private ProgressBar bar;
	private int course_id;
	private int attachment_id;
	private int mPositionWhenPaused = -1;
	private String url = "";
	/**
	 * Counts errors so the toast and finish happen only on the first one.
	 */
	private int errorTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoformat);
		course_id = getIntent().getIntExtra("course_id", 0);
		attachment_id = getIntent().getIntExtra("attachment_id", 0);
		url = getIntent().getStringExtra("url");
		if (attachment_id == 0) {
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}

		bar = (ProgressBar) findViewById(R.id.video_progress);

		mVideoView = (VideoView) findViewById(R.id.video_view);

		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);

		mVideoView.requestFocus();

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				bar.setVisibility(View.GONE);
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (errorTime == 0) {
					errorTime++;
					finish();
					Toast.makeText(getActivity(), "加载出错啦！下载到本地播放更流畅喔...",
							Toast.LENGTH_LONG).show();

				}
				bar.setVisibility(View.GONE);
				// Returning false tells the media player the error was not handled here.
				return false;
			}
		});

		if (url == null || url.isEmpty()) {
			Toast.makeText(this, "视频路径有误！", Toast.LENGTH_LONG).show();
		} else {
			startPlay(url);

		}

	}

	@Override
	protected void onDestroy() {
		if (url == null || url.isEmpty()) {
		} else {
			String temp = url.substring(0, url.lastIndexOf("."));
			System.out.println(" temp :" + temp);
			// The url itself is passed to deleteDirectory.
			FileUtil.deleteDirectory(url);
		}
		super.onDestroy();
	}

	private void startPlay(String url) {
		mUri = Uri.parse(url);
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
	}

	@Override
	public void onStart() {
		// After a stop, onStart reopens the URI from the beginning, and onResume then seeks to the
		// position saved in onPause.
		if (mUri != null) {
			mVideoView.setVideoURI(mUri);
			mVideoView.start();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		// The position must be read before stopPlayback releases the player.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mPositionWhenPaused >= 0) {
			if (mUri != null) {
				mVideoView.setVideoURI(mUri);
				mVideoView.seekTo(mPositionWhenPaused);
				mVideoView.start();
			}
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}

}

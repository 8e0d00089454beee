/*
 * Plays an audio path through one MediaPlayer while caching remote files locally and driving a
 * SeekBar. The public setAudio first prepares the given path asynchronously only to learn its
 * duration, then resets the player and hands over to the private setAudio. That method starts a
 * background download thread and installs the real prepared and completion listeners. For http
 * paths the thread appends bytes to a local file with a ranged request, starts playback from that
 * file once past 5 percent, and posts buffer percentages to a handler, while a timer posts the
 * playback position each second. Download progress per path is kept in SharedPreferences so a
 * later run resumes.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.pelrovio.projectk.util.ScardFold_Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class MusicControl {
	private MediaPlayer player;
	private TextView mTvToatal;
	private Timer mTimer = new Timer();
	private SeekBar mSeekBar;
	private Uri uri;
	private Context context;
	/**
	 * Track duration in milliseconds from the first prepare; it is the SeekBar maximum and the
	 * base for scaling buffer percentages.
	 */
	private int music_totletime = 0;
	private MediaPlayerPlayListener playListener;
	private PrepareForPlayListener prepared;
	/**
	 * Secondary SeekBar progress in milliseconds, derived from the download percentage.
	 */
	private int bufferUpdatetime = 0;

	public MusicControl(SeekBar mSeekBar, TextView totalTimetv) {
		player = new MediaPlayer();
		this.mSeekBar = mSeekBar;
		mTvToatal = totalTimetv;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * Clearing isDownload ends the download loop, and cancelling the task stops position ticks
	 * before the player is released.
	 */
	public void releasePlayer() {
		isDownload = false;
		if (player != null)
			mTimerTask.cancel();
		player.pause();
		player.reset();
		player.release();
	}

	private String MusicPath = "";
	
	/**
	 * Call setMediaPlayerListener first, because the second prepared listener calls
	 * prepared.onPrepared() without a null check.
	 */
	public void setAudio(final Context context, String path) {
		this.MusicPath = path;
		this.context = context;
		uri = Uri.parse(MusicPath);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				music_totletime = player.getDuration();
				mTvToatal.setText(time_int2str(music_totletime));
				mSeekBar.setMax(music_totletime);
				// Reset clears the data source so the download thread can give the player the
				// cached local file instead of the original path.
				player.reset();
				setAudio();
			}
		});
		
		try {
			player.setDataSource(context, uri);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setAudio() {
		try {
			new Thread(new DwonLoadMusic()).start();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						// Ticks start at 0 ms and then repeat every 1000 ms.
						mTimer.schedule(mTimerTask, 0, 1000);
					} catch (IllegalStateException e) {
						// 任务已被调度过
					}
					// A cached file that was already complete produces no percentage messages, so
					// the whole bar is marked buffered here at once.
					if(downedIndex==hasDowned){
						bufferUpdatetime=music_totletime;
						mSeekBar.setSecondaryProgress(music_totletime);
					}
					prepared.onPrepared();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					int currenttime = mp.getCurrentPosition();
					// Playback of a partly downloaded file can stop at the current end of data; if
					// it stops more than one second before the duration, the file, which the
					// download thread may have extended, is reopened and resumed at the same
					// position.
					if (currenttime < mp.getDuration() - 1000) {
						player.reset();
						try {
							player.setDataSource(MusicControl.this.context,
									uri);
							player.prepare();
							player.seekTo(currenttime);
							player.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new instance runs on its own thread each time the private setAudio is called.
	 */
	class DwonLoadMusic implements Runnable{
		long fileSize ; //下载文件的长度
		SharedPreferences sh ;
		private boolean isPrepared = false;
		@Override
		public void run() {
			FileOutputStream outStream = null;
			InputStream netIn = null;
			FileInputStream inStream = null;
			try {
				if(MusicPath.contains("http://")){
					sh = context.getSharedPreferences("fileDownloadRecode",
							Context.MODE_PRIVATE);
					downedIndex = sh.getLong(MusicPath, 0);
					String filedir = MusicPath.substring(0,
							MusicPath.lastIndexOf("/"));
					filedir = filedir.substring(filedir.lastIndexOf("/"));
					String fileName = MusicPath.substring(MusicPath
							.lastIndexOf("/") + 1);
					File download_file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_audio + filedir), fileName);
					// A missing file restarts at byte 0, and an unfinished record takes the file's
					// real length, so the range request continues exactly where the bytes on disk
					// end.
					if(!download_file.exists())
						downedIndex = 0;
					else if(downedIndex != hasDowned)
						downedIndex = download_file.length();
					outStream = new FileOutputStream(download_file, true);
					inStream = new FileInputStream(download_file);
		
					// From here uri points to the local file, which the completion listener also
					// reopens.
					uri = Uri.parse(download_file.getPath());
					if(downedIndex==hasDowned && download_file.exists()){
						player.setDataSource(context, uri);
						player.prepare();
						player.start();
					} else {
						if(!download_file.exists()){
							downedIndex = 0 ;
							download_file.createNewFile();
						}
						String HttpPath = URLEncoder.encode(
								MusicPath, "utf-8").replace("%2F","/").replace("%3A", ":");
						URL url = new URL(HttpPath);
						HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
						httpConnection.setRequestProperty("User-Agent", "NetFox");
						// Asks the server for bytes from downedIndex onward, e.g. "bytes=4096-".
						String sProperty = "bytes=" + downedIndex + "-";
						httpConnection.setRequestProperty("RANGE", sProperty);
						netIn = httpConnection.getInputStream();
						// The content length covers only the remaining bytes when the range is
						// honoured, so the bytes already held are added back.
						fileSize = httpConnection.getContentLength() + downedIndex;
						
						
						byte[] buf = new byte[1024];
						int bytesRead = 0;
		
						// The loop ends at end of stream or once releasePlayer clears isDownload.
						while (bytesRead != -1 && isDownload) {
							bytesRead = netIn.read(buf);
							
							if (bytesRead > 0) {
								outStream.write(buf, 0, bytesRead);
								downedIndex += bytesRead;
								// Example: 300000 of 1000000 bytes gives 30; anything above 98 is
								// reported as 100.
								int percent =  (int) ((float)downedIndex/fileSize *100.0f);
								if(percent>98)
									percent = 100 ;
								// Playback starts once, from the local file, after more than 5
								// percent is on disk.
								if(percent > 5 && !isPrepared){
									player.setDataSource(context, uri);
									player.prepare();
									player.start();
									isPrepared = true;
								}
								Message msg = new Message();
								msg.what = 1 ;
								msg.arg1 = percent ;
								handler.sendMessage(msg);
							}
						}
					}
				}else{
					System.out.println("MusicPath:"+MusicPath);
					uri = Uri.parse(MusicPath);
					player.setDataSource(context, uri);
					player.prepare();
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( sh != null ){
					SharedPreferences.Editor ed = sh.edit();
					//把当前下载的进度记录在SH
					if(fileSize > 0 && downedIndex>=fileSize){
						ed.putLong(MusicPath, hasDowned);
					}else{
						ed.putLong(MusicPath, downedIndex);
					}
					ed.commit();
					try {
						outStream.close();
						if (netIn != null)
							netIn.close();
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	public void startPlay() {
		try {
			if (!player.isPlaying())
				player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	public void pause(){
		player.pause();
	}

	private long downedIndex ;
	// 已下载完成的标记
	private final long hasDowned = 10000000000L ;
      
	private boolean isDownload = true ;
			
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Position updates are dropped when no play listener is set.
			if (msg.what == 0 && playListener != null) {
				playListener.onPlayTimeChange(player.getCurrentPosition());
				mSeekBar.setProgress(player.getCurrentPosition());
			}else if(msg.what == 1){
				// Example: 30 percent of a 200000 ms track gives a secondary progress of 60000.
				bufferUpdatetime = (int) (msg.arg1 / 100.0f * music_totletime) ;
				mSeekBar.setSecondaryProgress(bufferUpdatetime);
			}
		}
	};
	
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (player != null){
				try {
					if(player.isPlaying())
						handler.sendEmptyMessage(0);
				} catch (IllegalStateException e) {
					// An IllegalStateException from isPlaying stops the ticks for good.
					mTimerTask.cancel();
				}
			}
		}
	};

	public int getBufferUpdatetime() {
		return bufferUpdatetime;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, e.g. 3725000 gives 3725 s, 62 min and 1
	 * h, shown as "01:02:05".
	 */
	public String time_int2str(int times) {
		int seconds = times / 1000;
		int minute = seconds / 60;
		int hour = minute / 60;
		seconds = seconds % 60;
		minute = minute % 60;
		return String.format("%02d:%02d:%02d", hour, minute, seconds);
	}

	public void setMediaPlayerListener(PrepareForPlayListener preparedListner,
			MediaPlayerPlayListener listener) {
		playListener = listener;
		prepared = preparedListner;
	}

	public interface MediaPlayerPlayListener {
		void onPlayTimeChange(int currentTime);
	}

	public interface PrepareForPlayListener {
		void onPrepared();
	}
}

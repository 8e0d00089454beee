/*
 * Downloads one attachment, given by URL in the launching intent, into the app's download folder
 * on external storage, showing its progress and letting the user pause, resume and then open it.
 * The download runs on a background thread that sends an HTTP Range request starting at the byte
 * offset saved in SharedPreferences under the raw URL, and appends to the file. Pausing or
 * starting a newer thread makes the running loop stop and save its offset. A completed download is
 * saved as a sentinel instead of an offset, so reopening the screen shows it as finished without
 * fetching again.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 附件下载界面
 * 
 */
public class ActFileDownLoad extends BaseActivity {
	private AQuery aQuery;
	private ProgressBar seekbar;
	private ImageView startOrPause;
	/**
	 * Written only by the download thread but read by UI-thread runnables and the pause button;
	 * each run reloads it from preferences before using it.
	 */
	private long downedIndex;// 已下载字节数
	/**
	 * Sentinel stored under the URL key in place of an offset once the file is complete;
	 * downedIndex holds it only when a run loaded it from preferences.
	 */
	private final long hasDowned = 10000000000l;// 标记是否已经下载到本地
	/**
	 * Preferences file whose keys are raw download URLs and whose values are byte offsets or the
	 * hasDowned sentinel.
	 */
	private final String SH_downloadCake = "fileDownloadRecode";
	private String downLoadUrl = "";
	/**
	 * Expected total bytes; 0 means the length is not known (yet).
	 */
	private long fileSize = 0;
	private File download_file;
	/**
	 * Read by the download loop after each chunk; set by the pause button and by onKeyDown.
	 */
	private boolean isDownPause = false; // 是否下载暂停
	private boolean isDownLoaded = false;// 是否已经下载完
	/**
	 * Set by setFileShow for office, text and PDF suffixes; decides whether a failed open offers
	 * the viewer dialog or only a toast.
	 */
	private boolean isDoc = false;
	/**
	 * The loop compares itself with this after every read, so replacing it stops any older thread.
	 */
	private volatile Thread activeDownThread;// 当前有效的下载线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.public_filedownload);
		super.onCreate(savedInstanceState);
		// Without extras nothing is set up and no download starts.
		if (getIntent().getExtras() != null) {
			String title = getIntent().getStringExtra("FileName");
			downLoadUrl = getIntent().getStringExtra("DownLoadUrl");
			if (title == null || title.equals("")) {
				title = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
			}
			setTitle(title);
			aQuery = new AQuery(this);
			aQuery.id(R.id.downloaded_txt).text(title);
			aQuery.id(R.id.downloaded_img).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until a run has marked the file complete.
					if (isDownLoaded) {
						startSeeingFile();
					}
				}
			});
			initWidget();
			Thread downThread = new Thread() {
				public void run() {
					downLoadDoc();
				};
			};
			// Must be set before start so the new thread's first identity check in the loop
			// passes.
			activeDownThread = downThread;
			downThread.start();
		}
	}

	private void initWidget() {
		seekbar = (ProgressBar) findViewById(R.id.seekbar);
		startOrPause = (ImageView) findViewById(R.id.downloaded_start);
		startOrPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling is disabled once a run has loaded the completion sentinel.
				if (downedIndex != hasDowned) {
					isDownPause = !isDownPause;
					if (isDownPause) {
						// Pausing only flips the flag; the loop sees it after its next read,
						// breaks, and the finally block saves the offset.
						startOrPause.setImageResource(R.drawable.download_start);
					} else {
						// Resuming starts a new thread that reads the saved offset again from
						// preferences. It first waits for the earlier thread to leave its loop and
						// save its offset.
						final Thread previousThread = activeDownThread;
						Thread downThread = new Thread() {
							public void run() {
								try {
									if (previousThread != null)
										previousThread.join();
								} catch (InterruptedException e) {
									return;
								}
								downLoadDoc();
							};
						};
						// Making the new thread active before it starts also makes the old
						// thread's identity check fail, so it stops even if still reading.
						activeDownThread = downThread;
						downThread.start();
						startOrPause.setImageResource(R.drawable.download_pause);
					}
				}
			}
		});
		// Needs aQuery, which onCreate sets before calling initWidget.
		setFileShow();
	}

	/**
	 * Runs on a background thread and returns false only when the connection gives no input
	 * stream; failures are reported by toast and close the screen. Every exit passes through
	 * finally, whose preference write is the one that lasts.
	 */
	private boolean downLoadDoc() {
		FileOutputStream newFileOut = null;
		FileInputStream newFileIn = null;
		InputStream is = null;
		SharedPreferences.Editor edt = null;
		String fileNameEx = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
		SharedPreferences sh = getSharedPreferences(SH_downloadCake, MODE_PRIVATE);
		// Keyed by the raw URL, not the encoded requestUrl, so the same attachment resumes across
		// screens.
		downedIndex = sh.getLong(downLoadUrl, 0);
		if (downedIndex == hasDowned)// 如果已经下载过则显示百分之百，否则去下载
		{
			seekbar.setProgress(100);
			download_file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), fileNameEx);
			if (download_file.exists()) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Sizes above 1024 bytes show in whole kilobytes, e.g. 5000 bytes gives
						// "4kb / 4kb".
						if (download_file.length() > 1024) {
							aQuery.id(R.id.downloaded_txt_size).text(download_file.length() / 1024 + "kb / " + download_file.length() / 1024 + "kb   " + "下载完成");
						} else {
							aQuery.id(R.id.downloaded_txt_size).text(download_file.length() + "byte / " + download_file.length() + "byte   " + "下载完成");
						}
						isDownLoaded = true;
						Toast.makeText(getActivity(), R.string.toast_actfile_download_1, Toast.LENGTH_SHORT).show();
					}
				});
				return true;
			} else {
				// Recorded as complete but the file is gone, so it downloads again from the start.
				downedIndex = 0;
			}
		}

		try {
			// Percent-encodes the URL into requestUrl, then restores "/", ":", the query separators
			// and existing escapes so the address still parses. downLoadUrl keeps the raw form,
			// which the preference keys use.
			String requestUrl = URLEncoder.encode(downLoadUrl, "utf-8");
			requestUrl = requestUrl.replace("%2F", "/");
			requestUrl = requestUrl.replace("%3A", ":");
			requestUrl = requestUrl.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%");
			URL url = new URL(requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			download_file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), fileNameEx);
			// Created up front so both streams below open an existing file.
			if (!download_file.exists()) {
				download_file.createNewFile();
			}
			// Append mode puts the resumed bytes after those already on disk.
			newFileOut = new FileOutputStream(download_file, true);
			newFileIn = new FileInputStream(download_file);
			urlConnection.setRequestProperty("User-Agent", "NetFox");
			// An offset of 4000 gives "bytes=4000-", asking for everything from byte 4000 on.
			String sProperty = "bytes=" + downedIndex + "-";
			urlConnection.setRequestProperty("RANGE", sProperty);
			is = urlConnection.getInputStream();
			// Resuming but the reply is not 206 Partial Content means the whole body is coming, so
			// the file is reopened without append, truncating it, and counting restarts at 0.
			if (downedIndex > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				newFileOut.close();
				newFileOut = new FileOutputStream(download_file, false);
				downedIndex = 0;
			}
			// With a Range request the content length covers only the remaining bytes, so the
			// bytes already held are added back. Example: 4000 bytes held and a reply of 6000
			// gives a fileSize of 10000. An unknown length leaves fileSize at 0 until the end.
			long contentLength = urlConnection.getContentLength();
			fileSize = contentLength < 0 ? 0 : contentLength + downedIndex;
			if (is != null) {
				int len1 = 0;
				byte[] buf = new byte[1024];
				while (len1 != -1) {

					len1 = is.read(buf);
					// Checked after the read and before writing, so a chunk read just before a
					// pause is dropped without being counted; the saved offset still matches the
					// bytes written.
					if (isDownPause || Thread.currentThread() != activeDownThread) {// 如果是下载暂停则停止
						break;
					}
					if (len1 > 0) {
						newFileOut.write(buf, 0, len1);
						downedIndex += len1;
						runOnUiThread(new Runnable() {

							public void run() {
								if (fileSize == 0) {
									aQuery.id(R.id.downloaded_txt_size).text(downedIndex / 1024 + "kb");
									return;
								}
								// Integer percentage, e.g. 2500 of 10000 gives 25.
								seekbar.setProgress((int) (downedIndex * 100 / fileSize));
								if (fileSize > 1024) {
									int finish = (int) (downedIndex / 1024);
									int fsize = (int) (fileSize / 1024);
									aQuery.id(R.id.downloaded_txt_size).text(finish + "kb / " + fsize + "kb");
									// Above 99 means 100 under integer division: 9999 of 10000
									// gives 99, 10000 gives 100 and shows complete.
									if ((downedIndex * 100 / fileSize > 99)) {
										seekbar.setProgress(100);
										aQuery.id(R.id.downloaded_txt_size).text(fsize + "kb / " + fsize + "kb" + getString(R.string.actfile_download_complete));
									}
								} else {
									// Files of 1024 bytes or less are shown in bytes.
									int finish = (int) (downedIndex);
									int fsize = (int) (fileSize);
									aQuery.id(R.id.downloaded_txt_size).text(finish + "byte / " + fsize + "byte");
									if ((downedIndex * 100 / fileSize > 99)) {
										seekbar.setProgress(100);
										aQuery.id(R.id.downloaded_txt_size).text(fsize + "byte / " + fsize + "byte" + getString(R.string.actfile_download_complete));
									}
								}

							}
						});
					}
				}
				// Only at end of stream, not after a pause break: an unknown length becomes the
				// bytes received, so the completion test below passes.
				if (len1 == -1 && fileSize == 0) {
					fileSize = downedIndex;
				}
			} else {
				return false;
			}
			edt = sh.edit();
			// When downedIndex reaches fileSize the sentinel is stored instead of an offset;
			// finally writes again afterwards.
			if (downedIndex >= fileSize) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), R.string.toast_actfile_download_1, Toast.LENGTH_SHORT).show();
					};
				});

				edt.putLong(downLoadUrl, hasDowned);
			} else {
				edt.putLong(downLoadUrl, downedIndex);
			}
			edt.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getActivity(), R.string.toast_actfile_download_2, Toast.LENGTH_SHORT).show();
				};
			});
			finish();
			return true;
		} finally {
			edt = sh.edit();
			// Requires a known nonzero size, so a paused download of unknown length keeps its
			// offset; also enables opening the file by tapping the image.
			if (downedIndex >= fileSize && fileSize != 0) {
				isDownLoaded = true;
				edt.putLong(downLoadUrl, hasDowned);
			} else {
				edt.putLong(downLoadUrl, downedIndex);
			}
			edt.commit();
			// Errors while closing are only logged.
			try {
				newFileOut.close();
				if (is != null)
					is.close();
				newFileIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Picks the icon from the URL suffix, first match wins; matching is case-sensitive and needs
	 * no dot before the suffix.
	 */
	private void setFileShow() {
		if (downLoadUrl.endsWith("xlsx") || downLoadUrl.endsWith("xls")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_excel);
			isDoc = true;
		} else if (downLoadUrl.endsWith("txt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("docx") || downLoadUrl.endsWith("doc")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_word);
			isDoc = true;
		} else if (downLoadUrl.endsWith("txt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("pptx") || downLoadUrl.endsWith("ppt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_ppt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("pdf")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pdf);
			isDoc = true;
		} else if (downLoadUrl.endsWith("jpg") || downLoadUrl.endsWith("jpeg") || downLoadUrl.endsWith("png") || downLoadUrl.endsWith("bmp")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pic);
		} else if (downLoadUrl.endsWith("wav") || downLoadUrl.endsWith("mp3") || downLoadUrl.endsWith("wma") || downLoadUrl.endsWith("amr")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_audio);
		} else if (downLoadUrl.endsWith("avi") || downLoadUrl.endsWith("3gp") || downLoadUrl.endsWith("mp4") || downLoadUrl.endsWith("mpg") || downLoadUrl.endsWith("mpeg") || downLoadUrl.endsWith("rm") || downLoadUrl.endsWith("rmvb") || downLoadUrl.endsWith("wmv")
				|| downLoadUrl.endsWith("dat") || downLoadUrl.endsWith("ts") || downLoadUrl.endsWith("asx")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_vedio);
		} else if (downLoadUrl.endsWith("rar") || downLoadUrl.endsWith("zip")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_rar);
		} else {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_file);
		}
	}

	/**
	 * Chooses a MIME type from the URL suffix; when none matches, the intent carries no data.
	 */
	private void startSeeingFile() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (downLoadUrl.endsWith("txt")) {
			intent.setDataAndType(Uri.fromFile(download_file), "text/plain");
		} else if (downLoadUrl.endsWith("doc")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/msword");
		} else if (downLoadUrl.endsWith("docx")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else if (downLoadUrl.endsWith("pptx")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		} else if (downLoadUrl.endsWith("ppt")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.ms-powerpoint");
		} else if (downLoadUrl.endsWith("xls")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.ms-excel");
		} else if (downLoadUrl.endsWith("xlsx")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		} else if (downLoadUrl.endsWith("pdf")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/pdf");
		} else if (downLoadUrl.endsWith("jpg") || downLoadUrl.endsWith("jpeg") || downLoadUrl.endsWith("png") || downLoadUrl.endsWith("bmp")) {
			intent.setDataAndType(Uri.fromFile(download_file), "image/*");
		} else if (downLoadUrl.endsWith("wav") || downLoadUrl.endsWith("mp3") || downLoadUrl.endsWith("wma") || downLoadUrl.endsWith("amr")) {
			intent.setDataAndType(Uri.fromFile(download_file), "audio/*");
		} else if (downLoadUrl.endsWith("avi") || downLoadUrl.endsWith("3gp") || downLoadUrl.endsWith("mp4") || downLoadUrl.endsWith("mpg") || downLoadUrl.endsWith("mpeg") || downLoadUrl.endsWith("rm") || downLoadUrl.endsWith("rmvb") || downLoadUrl.endsWith("wmv")
				|| downLoadUrl.endsWith("dat") || downLoadUrl.endsWith("ts") || downLoadUrl.endsWith("asx")) {
			intent.setDataAndType(Uri.fromFile(download_file), "video/*");
		} else if (downLoadUrl.endsWith("rar") || downLoadUrl.endsWith("zip")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/*");
		}
		// When no installed app handles the intent, startActivity throws and the catch reacts.
		try {
			startActivity(intent);
		} catch (Exception e) {
			if (isDoc) {
				final M_Dialog d = new M_Dialog(getActivity());
				d.setTitle(getString(R.string.prompt));
				d.setMessage(R.string.dialog_actfiledownload_title1);
				// OK opens a fixed download address with ACTION_VIEW so the user can get a
				// document viewer.
				d.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						Uri uri = Uri.parse("https://download.example/pak/app/wps.apk");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);

					}
				});
				d.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
					}
				});
				d.show();
			} else {
				Toast.makeText(getActivity(), R.string.toast_actfile_download_3, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, pauses, so a running loop stops and saves its offset; the key is
		// still passed on to the default handling.
		isDownPause = true;
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Tracks one course-video download per course id, keeping each record both in an in-memory list
 * and in the local database, and runs each transfer on its own thread. The constructor and
 * addNewDownload both go through startTask, which registers a DownloadTask in mTasks and keeps
 * DownloadService started while any task is registered; stopTask unregisters a task and cancels
 * it. Each thread hands its result to the main thread through mHandler. There onTaskEnd marks the
 * record finished or drops it, then reports the new state to the per-download callback and to the
 * global one.
 */
package cn.com.bc.pk.sd.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.bc.pk.sd.bean.VideoCourse;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课件下载管理：以课程 id 为键，每个课程一条下载记录（VideoCourse，存在本地数据库里）。
 * 下载在后台线程里用 HttpURLConnection 进行；状态变化（下载中 LOADING、完成 SUCCESS）回调在主线程上。
 * 下载失败或被删除时记录也删掉，状态回到 null（未下载），可以重新下载。
 * 由 DownloadService.getDownloadManager 取得唯一实例。
 */
public class DownloadManager {

	private Context mContext;
	private DbUtils mDbUtils;
	/**
	 * Returned as is by getDownloadList, so the list screen reads this very object.
	 */
	private List<VideoCourse> mDownloadList = new ArrayList<VideoCourse>();
	/** 正在进行的下载，键为课程 id */
	private Map<Integer, DownloadTask> mTasks = new HashMap<Integer, DownloadTask>();
	private ReceiveCallback mReceiveCallback;
	/**
	 * Bound to the main looper, so onTaskEnd and its list and database changes always run on the
	 * main thread, whichever thread the task ended on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	DownloadManager(Context appContext) {
		mContext = appContext;
		mDbUtils = DbUtils.create(mContext);
		try {
			List<VideoCourse> list = mDbUtils.findAll(VideoCourse.class);
			if (list != null) {
				mDownloadList.addAll(list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 上次没下完的（程序退出时还在下载中）接着下
		for (VideoCourse course : mDownloadList) {
			if (!HttpHandler.State.SUCCESS.name().equals(course.getState())) {
				// Records not marked finished are restarted with resume on and rename off, so the
				// transfer continues from the bytes already at the stored path.
				startTask(course, true, false, null);
			}
		}
	}

	/**
	 * 下载状态变化时的回调（在主线程上）；state 为 null 表示没有下载记录（下载失败或已删除）
	 */
	public interface ReceiveCallback {
		public void onReceiveCallback(HttpHandler.State state);
	}

	public void setOnReceiveCallback(ReceiveCallback callback) {
		mReceiveCallback = callback;
	}

	/**
	 * 新建一个下载：把 url 存到 target，记录归在课程 courseId 下。
	 * 
	 * @param autoResume target 已有部分内容时从断点接着下
	 * @param autoRename 按服务器给的文件名（Content-Disposition）保存在 target 所在的文件夹
	 * @param callback 这个下载的状态回调，可为 null（setOnReceiveCallback 设的回调照样收到）
	 */
	public void addNewDownload(String url, int courseId, String title, String target,
			boolean autoResume, boolean autoRename, ReceiveCallback callback) throws DbException {
		// A repeat call for the same course reuses its record: the running task is cancelled,
		// progress and length are reset, and a fresh task starts.
		VideoCourse course = getVideoCourse(courseId);
		if (course == null) {
			course = new VideoCourse();
			course.setCourseId(courseId);
			mDownloadList.add(course);
		} else {
			stopTask(courseId);
		}
		course.setUrl(url);
		course.setTitle(title);
		course.setPath(target);
		course.setProgress(0);
		course.setFileLength(0);
		course.setState(HttpHandler.State.LOADING.name());
		mDbUtils.saveOrUpdate(course);
		startTask(course, autoResume, autoRename, callback);
	}

	/**
	 * 课程课件的下载状态：SUCCESS 已下载，LOADING 下载中，null 没有下载过
	 */
	public HttpHandler.State getVideoStateById(int courseId) {
		VideoCourse course = getVideoCourse(courseId);
		if (course == null || course.getState() == null) {
			return null;
		}
		// Enum.valueOf throws IllegalArgumentException if the stored text is not a State name.
		return HttpHandler.State.valueOf(course.getState());
	}

	/**
	 * 已下载完成的课件在本地的路径；没下载或没下完时为 null
	 */
	public String getVideoLocalPath(int courseId) {
		VideoCourse course = getVideoCourse(courseId);
		if (course != null && HttpHandler.State.SUCCESS.name().equals(course.getState())) {
			return course.getPath();
		}
		return null;
	}

	/**
	 * 删除课程的课件：停止正在进行的下载，删掉本地文件和下载记录
	 * 
	 * @return 有这条记录并已删掉时为 true
	 */
	public boolean deleteDownVideoCourse(int courseId) {
		VideoCourse course = getVideoCourse(courseId);
		if (course == null) {
			return false;
		}
		// Cancelling first makes the task's later onTaskEnd return early, so it cannot write the
		// record back after the delete.
		stopTask(courseId);
		try {
			mDbUtils.delete(VideoCourse.class, WhereBuilder.b("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		mDownloadList.remove(course);
		if (course.getPath() != null) {
			new File(course.getPath()).delete();
		}
		// Only the global callback hears of a deletion.
		notifyState(null, null);
		return true;
	}

	/**
	 * 全部下载记录（下载列表界面显示用）；进度在下载线程里更新
	 */
	public List<VideoCourse> getDownloadList() {
		return mDownloadList;
	}

	private VideoCourse getVideoCourse(int courseId) {
		for (VideoCourse course : mDownloadList) {
			if (course.getCourseId() == courseId) {
				return course;
			}
		}
		return null;
	}

	private void startTask(VideoCourse course, boolean autoResume, boolean autoRename, ReceiveCallback callback) {
		// 有下载在进行时让服务运行着，免得进程在后台被回收
		if (mTasks.isEmpty()) {
			// The service is started only when the first task is registered while none are
			// running.
			mContext.startService(new Intent(mContext, DownloadService.class));
		}
		DownloadTask task = new DownloadTask(course, autoResume, autoRename, callback);
		mTasks.put(course.getCourseId(), task);
		notifyState(HttpHandler.State.LOADING, callback);
		task.start();
	}

	private void stopTask(int courseId) {
		DownloadTask task = mTasks.remove(courseId);
		if (task != null) {
			// The thread is not interrupted; it stops at its next check of this flag in the read
			// loop.
			task.cancelled = true;
			// Removing the last task stops the service; in addNewDownload the startTask that
			// follows starts it again.
			if (mTasks.isEmpty()) {
				mContext.stopService(new Intent(mContext, DownloadService.class));
			}
		}
	}

	private void notifyState(HttpHandler.State state, ReceiveCallback callback) {
		if (callback != null) {
			callback.onReceiveCallback(state);
		}
		if (mReceiveCallback != null) {
			mReceiveCallback.onReceiveCallback(state);
		}
	}

	/**
	 * 下载线程结束后在主线程上记下结果
	 */
	private void onTaskEnd(DownloadTask task, boolean success) {
		// A cancelled task has already been replaced or deleted, so its result is ignored. This
		// includes the normal return that download() makes after seeing the flag, which run
		// reports as success.
		if (task.cancelled) {
			return;
		}
		stopTask(task.course.getCourseId());
		try {
			if (success) {
				task.course.setState(HttpHandler.State.SUCCESS.name());
				mDbUtils.saveOrUpdate(task.course);
			} else {
				// A failed transfer removes the record entirely, so getVideoStateById returns null
				// and the course can be downloaded again.
				mDbUtils.delete(VideoCourse.class, WhereBuilder.b("courseId", "=", task.course.getCourseId()));
				mDownloadList.remove(task.course);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		notifyState(success ? HttpHandler.State.SUCCESS : null, task.callback);
	}

	private class DownloadTask extends Thread {
		final VideoCourse course;
		final boolean autoResume;
		final boolean autoRename;
		final ReceiveCallback callback;
		volatile boolean cancelled = false;

		DownloadTask(VideoCourse course, boolean autoResume, boolean autoRename, ReceiveCallback callback) {
			this.course = course;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
			this.callback = callback;
		}

		@Override
		public void run() {
			boolean success = false;
			try {
				download();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			final boolean result = success;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onTaskEnd(DownloadTask.this, result);
				}
			});
		}

		private void download() throws IOException {
			File file = new File(course.getPath());
			// Resuming asks for the bytes from the current file size on: 1000 bytes on disk sends
			// "Range: bytes=1000-".
			long start = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(course.getUrl()).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// A 200 reply means the whole file is coming again, so writing restarts from zero and
			// overwrites the file; any code other than 200 or 206 fails the task.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0; // 服务器不支持断点时从头下
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + course.getUrl());
			}
			if (autoRename && start == 0) {
				String disposition = conn.getHeaderField("Content-Disposition");
				if (disposition != null && disposition.contains("filename=")) {
					// Takes everything after "filename=" and drops the quotes; getName then keeps
					// only the part after the last separator.
					String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
					file = new File(file.getParentFile(), new File(name).getName());
					course.setPath(file.getAbsolutePath());
				}
			}
			long length = conn.getContentLength();
			// An unknown length (-1) is stored as 0; otherwise the total includes the resumed
			// bytes, so 1000 bytes on disk plus 3000 sent gives 4000.
			course.setFileLength(length < 0 ? 0 : start + length);
			course.setProgress(start);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			// Appends only when resuming on a 206 reply.
			OutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (cancelled) {
						return;
					}
					out.write(buffer, 0, len);
					// Progress is raised here on the download thread, while the list screen reads
					// it on the main thread.
					course.setProgress(course.getProgress() + len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		}
	}
}

/*
 * Lists every course download that the shared DownloadManager knows about, one two-line row each,
 * in a ListView built in code. The adapter reads the manager's own list object, so records the
 * manager adds or removes show up on the next redraw. While the screen is in front, a Runnable on
 * a Handler redraws the rows every REFRESH_INTERVAL milliseconds to follow progress that the
 * download threads keep raising. A tap opens the course, and a long press asks for confirmation
 * before deleting through the manager.
 */
package cn.com.bc.pk.sd.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.CourseDetail;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.bc.pk.sd.bean.VideoCourse;

import com.lidroid.xutils.http.HttpHandler;

import java.util.List;

/**
 * 课件下载列表：每个下载一行（标题、进度或“已下载”），界面在前台时每半秒刷新一次进度；点一行打开该课程，长按一行可删除该课件。
 */
public class DownloadListActivity extends BaseActivity {

	/**
	 * Redraw period in milliseconds.
	 */
	private static final int REFRESH_INTERVAL = 500;

	private DownloadManager mDownloadManager;
	/**
	 * The same list object that the manager returns and edits, not a copy, so getCount and getItem
	 * always see its current contents.
	 */
	private List<VideoCourse> mDownloads;
	private DownloadAdapter mAdapter;
	private Handler mHandler = new Handler();

	/**
	 * Redraws the rows and posts itself again, which makes a loop that runs until onPause removes
	 * it from the handler queue.
	 */
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
			mHandler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = DownloadService.getDownloadManager(this);
		mDownloads = mDownloadManager.getDownloadList();
		ListView listView = new ListView(this);
		mAdapter = new DownloadAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 打开课程：已下载的课件在课程里离线学习
				Intent intent = new Intent(getActivity(), CourseDetail.class);
				// The course id is passed as a String under the "course" extra.
				intent.putExtra("course", String.valueOf(mAdapter.getItem(position).getCourseId()));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final VideoCourse course = mAdapter.getItem(position);
				ComfirmDialogUtil.showDialogListener(getActivity(), "确定删除课件“" + course.getTitle() + "”吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// False means there was no record or the database delete failed;
								// the rows are redrawn either way.
								if (!mDownloadManager.deleteDownVideoCourse(course.getCourseId())) {
									Toast.makeText(getActivity(), "课件删除失败,请稍后再试.", Toast.LENGTH_LONG).show();
								}
								mAdapter.notifyDataSetChanged();
							}
						});
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the refresh loop at once; onPause must remove it, or it would keep posting itself
		// while the screen is hidden.
		mHandler.post(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRefresh);
	}

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDownloads.size();
		}

		@Override
		public VideoCourse getItem(int position) {
			return mDownloads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			VideoCourse course = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(course.getTitle());
			String state;
			// A finished download reads as downloaded; otherwise a percentage is shown when the
			// total size is known, for example 512 of 2048 bytes gives 512 * 100 / 2048 = 25%.
			if (HttpHandler.State.SUCCESS.name().equals(course.getState())) {
				state = "已下载";
			} else if (course.getFileLength() > 0) {
				state = "下载中 " + (course.getProgress() * 100 / course.getFileLength()) + "%";
			} else {
				// A total size of 0 means the server sent no length, so only the bytes received so
				// far are shown, in whole kilobytes: 5000 bytes shows 4KB.
				state = "下载中 " + course.getProgress() / 1024 + "KB";
			}
			((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
			return convertView;
		}
	}
}

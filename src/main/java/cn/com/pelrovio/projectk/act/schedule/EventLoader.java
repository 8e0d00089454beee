/*
 * Serves day-range queries of schedule events. Callers enqueue requests from any thread, and one
 * loader thread takes them in order. Whenever a newer request is already waiting, the loader
 * cancels the older one instead of loading it. The loader reads and filters rows off the main
 * thread. It then posts a task to the main looper, which copies the hits into the caller's list
 * and runs the success callback. startBackgroundThread must run before requests are served.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.pelrovio.projectk.BaseApplication;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the events of a range of days from the schedule database
 * (BaseApplication.mSchedulUtils) on a background thread and calls back on the main thread.
 * Only the newest waiting request is served; older ones get their cancel callback.
 */
public class EventLoader {

	private static final String TAG = "EventLoader";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * This unbounded queue is shared between the callers' threads and the loader thread.
	 */
	private final LinkedBlockingQueue<LoadRequest> mQueue = new LinkedBlockingQueue<LoadRequest>();
	private LoaderThread mLoaderThread;

	public EventLoader(Context context) {
	}

	private static class LoadRequest {
		int numDays;
		int startDay;
		String roomId;
		ArrayList<Event> results;
		Runnable successCallback;
		Runnable cancelCallback;
	}

	private class LoaderThread extends Thread {
		@Override
		public void run() {
			while (true) {
				LoadRequest request;
				try {
					// take blocks until a request arrives. The interrupt sent by
					// stopBackgroundThread ends the thread here.
					request = mQueue.take();
				} catch (InterruptedException e) {
					return;
				}
				if (!mQueue.isEmpty()) {
					// 有更新的请求，放弃这个
					mHandler.post(request.cancelCallback);
					continue;
				}
				load(request);
			}
		}
	}

	/**
	 * Starts the loading thread unless it runs already.
	 */
	public synchronized void startBackgroundThread() {
		if (mLoaderThread == null) {
			mLoaderThread = new LoaderThread();
			mLoaderThread.start();
		}
	}

	/**
	 * Requests still in the queue stay there and are served after the next startBackgroundThread.
	 * A load already running still posts its result.
	 */
	public synchronized void stopBackgroundThread() {
		if (mLoaderThread != null) {
			mLoaderThread.interrupt();
			mLoaderThread = null;
		}
	}

	/**
	 * Fills events with the events of room roomId (all rooms when null) that fall on the numDays
	 * days from Julian day startDay, then runs successCallback on the main thread.
	 */
	public void loadEventsInBackground(int numDays, ArrayList<Event> events, int startDay, String roomId,
			Runnable successCallback, Runnable cancelCallback) {
		LoadRequest request = new LoadRequest();
		request.numDays = numDays;
		request.startDay = startDay;
		request.roomId = roomId;
		request.results = events;
		request.successCallback = successCallback;
		request.cancelCallback = cancelCallback;
		// add never blocks here. The caller's list is only touched later, on the main thread.
		mQueue.add(request);
	}

	private void load(final LoadRequest request) {
		// The range is inclusive. For example, startDay 2457450 with numDays 7 gives endDay
		// 2457456.
		int endDay = request.startDay + request.numDays - 1;
		final ArrayList<Event> found = new ArrayList<Event>();
		try {
			List<Event> all;
			if (request.roomId == null) {
				all = DbHelper.loadListDataFromDb(BaseApplication.getInstance().mSchedulUtils, Event.class);
			} else {
				all = DbHelper.loadListDataFromDb(BaseApplication.getInstance().mSchedulUtils, Event.class,
						"meeting_room_id", "=", Integer.valueOf(request.roomId));
			}
			if (all != null) {
				for (Event event : all) {
					// This is an overlap test. An event on days 2457449..2457451 matches the range
					// 2457450..2457456 because 2457449 <= 2457456 and 2457451 >= 2457450.
					if (event.startDay <= endDay && event.endDay >= request.startDay) {
						found.add(event);
					}
				}
			}
		} catch (DbException e) {
			// On a database error, found stays empty and the success callback still runs, which
			// clears the caller's list.
			Log.e(TAG, "load events", e);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The list is cleared and filled only on the main thread, so code reading it there
				// never sees it half-filled.
				request.results.clear();
				request.results.addAll(found);
				request.successCallback.run();
			}
		});
	}
}

/*
 * Runs the countdown by posting messages to its own Handler. start fixes an end time from
 * mMillisLeft and posts one message at once. Each message measures what is left, calls onTick or
 * onFinish, and posts the next. pause stores the remainder in mMillisLeft so resume can reuse
 * start unchanged, and all state is guarded by the timer's own lock.
 */
package cn.com.bc.pk.sd.act.course;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可暂停的倒计时：每隔 countDownInterval 毫秒回调一次 onTick（参数为剩余毫秒），到时回调 onFinish。
 * pause 记下剩余时间并停止计时，resume 从剩余时间接着计；回调都在创建它的线程（主线程）上。
 */
public abstract class CountDownTimer {

	private static final int MSG = 1;

	private final long mCountdownInterval;
	/** 暂停时（或开始前）剩余的毫秒数 */
	private long mMillisLeft;
	/** 计时中时，结束的时刻（elapsedRealtime） */
	private long mStopTimeInFuture;
	private boolean mRunning = false;
	private boolean mPaused = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisLeft = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	/**
	 * With nothing left it calls onFinish at once, and after a finish mMillisLeft is 0, so
	 * starting again finishes immediately. cancel leaves mMillisLeft alone, so start after cancel
	 * begins from the last stored remainder, which is the full time if the timer was never paused.
	 */
	public synchronized final CountDownTimer start() {
		mPaused = false;
		if (mMillisLeft <= 0) {
			mRunning = false;
			onFinish();
			return this;
		}
		mRunning = true;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public synchronized final void cancel() {
		mRunning = false;
		mPaused = false;
		mHandler.removeMessages(MSG);
	}

	/**
	 * 计时中才有效
	 */
	public synchronized final void pause() {
		if (mRunning) {
			mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			mRunning = false;
			mPaused = true;
			mHandler.removeMessages(MSG);
		}
	}

	/**
	 * 暂停后才有效
	 */
	public synchronized final void resume() {
		if (mPaused) {
			start();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				// A message arriving after cancel or pause has cleared mRunning does nothing.
				if (!mRunning) {
					return;
				}
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					mRunning = false;
					mMillisLeft = 0;
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// 不足一个间隔：不再 onTick，等到结束
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// onTick 本身用去的时间从下一次等待里扣掉
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					// When onTick overruns, missed ticks are skipped: with interval 1000 and an
					// onTick taking 2500 ms, delay goes -1500, -500, then 500.
					while (delay < 0) {
						delay += mCountdownInterval;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}

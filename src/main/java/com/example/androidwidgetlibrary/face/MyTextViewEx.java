/*
 * A TextView that shows text with animated inline images and offers to copy its text on a long
 * press. insertGif rebuilds the spanned text and the list of GifDrawalbe frames through
 * ExpressionUtil. A background thread owned by the view advances every frame and requests a
 * redraw, and both sides share the drawables list under its lock. The thread reference decides
 * which thread may keep looping, so detaching or destroy() stops it, and reattaching starts a new
 * one unless the view was destroyed. Touches tint the background while pressed, and a long press
 * opens an M_Dialog whose OK button puts the text on the clipboard.
 */
package com.example.androidwidgetlibrary.face;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.Hashtable;
import java.util.Vector;

public class MyTextViewEx extends TextView implements Runnable {
	/**
	 * Milliseconds slept between animation steps, about 6.7 steps a second.
	 */
	private final int SPEED = 150;
	/**
	 * Static flag shared by all instances: clearing it stops the animation threads of every
	 * instance, and new ones stop immediately until it is reset.
	 */
	public static boolean mRunning = true;
	private Vector<GifDrawalbe> drawables;
	private Hashtable<Integer, GifDrawalbe> cache;
	private Context context;
	/**
	 * Captured only by the attribute constructor; while it is null, touch and long press paint the
	 * deep_gray and transparent colors over the background.
	 */
	private Drawable savedBackground;
	/**
	 * Time of the last ACTION_DOWN, or 0 when no press is in progress.
	 */
	private long clicktime = 0;
	private volatile Thread animThread;
	private boolean destroyed;

	public MyTextViewEx(Context context) {
		super(context);
		this.context = context;
		drawables = new Vector<GifDrawalbe>();
		cache = new Hashtable<Integer, GifDrawalbe>();
		// Each instance starts its own thread, which runs until mRunning becomes false or the
		// view is detached or destroyed.
		animThread = new Thread(this);
		animThread.start();
	}

	public MyTextViewEx(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		drawables = new Vector<GifDrawalbe>();
		cache = new Hashtable<Integer, GifDrawalbe>();
		savedBackground = this.getBackground();
		animThread = new Thread(this);
		animThread.start();
		if (isEnabled()) {
			setLongClickrue();
		}
	}

	public void insertGif(CharSequence cs) {
		SpannableString ss;
		// Clearing and refilling happen under the same lock run() takes, so the thread never steps
		// through a half-built list; cache is passed on and not cleared here.
		synchronized (drawables) {
			if (drawables.size() > 0) {
				drawables.clear();
			}
			ss = ExpressionUtil.getExpressionString(context, cs,
					cache, drawables);
		}

		setText(ss);
	}

	@Override
	public void run() {
		// Setting animThread to null or to a newer thread ends this loop after at most one more
		// step, because the volatile field is rechecked on each pass.
		while (mRunning && animThread == Thread.currentThread()) {
			// Frames advance only while the window has focus; otherwise the thread just sleeps.
			if (super.hasWindowFocus()) {
				synchronized (drawables) {
					for (int i = 0; i < drawables.size(); i++) {
						GifDrawalbe gif = drawables.get(i);
						gif.run();
					}
				}
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
			}
			sleep();
		}
	}

	private void sleep() {
		try {
			Thread.sleep(SPEED);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		destroyed = true;
		animThread = null;
		drawables.clear();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animThread == null && !destroyed) {
			animThread = new Thread(this);
			animThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		animThread = null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		Log.e("==================", "==============");
		// Highlights only once a press has lasted over 400 ms and the view has no saved
		// background: a down at 1000 ms followed by a move at 1500 ms gives 500, so the gray is
		// set.
		if (System.currentTimeMillis() - clicktime > 400 && clicktime != 0
				&& savedBackground == null) {
			this.setBackgroundColor(getResources().getColor(
					R.color.deep_gray));
		}

		switch (event.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			clicktime = System.currentTimeMillis();
			break;
		case (MotionEvent.ACTION_UP):
			clicktime = 0;
			if (savedBackground == null) {
				this.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		case (MotionEvent.ACTION_CANCEL):
			clicktime = 0;
			if (savedBackground == null) {
				this.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	private void setLongClickrue() {
		this.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (savedBackground == null) {
					setBackgroundColor(getResources().getColor(
							R.color.deep_gray));
				}
				exitDialog();
				return true;
			}
		});
	}

	public void exitDialog() {
		M_Dialog dialog = new M_Dialog(this.getContext());
		dialog.setTitle(this.getResources().getString(R.string.prompt));
		dialog.setMessage(this.getResources().getString(
				R.string.copy_text_to_clipboard));
		dialog.setOK(this.getResources().getString(R.string.determine),
				new M_Dialog.M_DialogClick() {
					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void click(Dialog dialog, View view) {
						dialog.dismiss();
						ClipboardManager clip = (ClipboardManager) MyTextViewEx.this
								.getContext().getSystemService(
										Context.CLIPBOARD_SERVICE);
						clip.setText(getText().toString());
					}
				});
		dialog.setCancel(this.getResources().getString(R.string.cancel),
				new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View view) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

}

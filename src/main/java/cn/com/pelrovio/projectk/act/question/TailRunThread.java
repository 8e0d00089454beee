/*
 * Animates a header back to a rest height after a drag is released. run() starts a worker thread,
 * which picks a target from the release speed and the header's current measured height: 0
 * (collapsed) or the category layout's measured height (expanded). It then steps toward that
 * target every 5 ms and posts each height through a Handler. The Handler sets the height and top
 * padding and swaps the fold or unfold icon at either end, so the worker never touches views
 * itself.
 */
package cn.com.pelrovio.projectk.act.question;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;

public class TailRunThread{

	private View cateGoryLay;
	private View headView;
	private float moveSpeed = 0;
	private ImageView handlerView;
	TailRunThread(View cateGoryLay, View headView,ImageView handlerView, float moveSpeed){
		this.cateGoryLay = cateGoryLay;
		this.moveSpeed = moveSpeed;
		this.headView = headView;
		this.handlerView = handlerView;
	}
	
	public void run(){
		new RunThread().start();
	}
	/**
	 * Bound to the Looper of the thread that constructs this object; msg.what is the header height
	 * in pixels.
	 */
	private Handler mHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			headView.getLayoutParams().height = msg.what;
			headView.setPadding(0, msg.what, 0, 0);
			if(msg.what ==  cateGoryLay.getMeasuredHeight()){
				handlerView.setImageResource(R.drawable.icon_fold);
			}
			else if(msg.what == 0){
				handlerView.setImageResource(R.drawable.icon_unfold);
			}
			Log.v("====msg.what====", msg.what+"");
		};
	};
	private class RunThread extends Thread{
		
		int cateGoryHiegt = cateGoryLay.getMeasuredHeight();
		private int freshDelay = 5;
		/**
		 * Thresholds in px per ms; a 400 px category layout gives a min of 0.4 and a normal speed
		 * of 2.
		 */
		private final float minMoveSpeed = (cateGoryHiegt/1000f);
		private final float nomalMoveSpeed = (cateGoryHiegt/200f);
		
		private int derection = 0;
		@Override
		public void run() {
			float height = headView.getMeasuredHeight();
			float movedistance;
			// A positive speed, which ViewTouchPaser gives for an upward finger, means direction
			// 1, toward collapse.
			if(moveSpeed > 0){
				derection = 1;
			}
			else{
				derection = 0;
			}
			moveSpeed = Math.abs(moveSpeed);
			// A fast release at 1.0 steps 5*1.0*5 = 25 px; a slow release on a 400 px layout uses
			// the normal speed, 5*2*5 = 50 px.
			if(moveSpeed > minMoveSpeed){
				movedistance = ((float)freshDelay * moveSpeed) * 5;
			}
			else{
				movedistance = ((float)freshDelay * nomalMoveSpeed) * 5;
			}
			if((moveSpeed < minMoveSpeed && height < (cateGoryHiegt/2)) || (moveSpeed > minMoveSpeed && derection == 1)){//快播模式和，进度够，往上回
				Log.v("====向上moveSpeed===minMoveSpeed=", moveSpeed+"==========="+minMoveSpeed);
				while(height - movedistance > 0){
					try {
						sleep(freshDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					height = height - movedistance;
					mHandler.sendEmptyMessage((int)(height));
				}
				// The loop stops short of the target, so this final message lands on it exactly.
				mHandler.sendEmptyMessage(0);
			}
			else if((moveSpeed < minMoveSpeed && (height < cateGoryHiegt) && height > cateGoryHiegt/2) || (moveSpeed > minMoveSpeed && derection == 0)){
				Log.v("====向下moveSpeed===minMoveSpeed=", moveSpeed+"==========="+minMoveSpeed);
				while(height + movedistance < cateGoryHiegt){
					try {
						sleep(freshDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					height = height + movedistance;
					mHandler.sendEmptyMessage((int)(height));
				} 
				mHandler.sendEmptyMessage(cateGoryHiegt);
			}
			else if(height > cateGoryHiegt  && (moveSpeed > minMoveSpeed && derection == 0 || moveSpeed < minMoveSpeed)){
				Log.v("====超出向上moveSpeed===minMoveSpeed=", moveSpeed+"==========="+minMoveSpeed);
				while(height - movedistance > cateGoryHiegt){
					try {
						sleep(freshDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					height = height - movedistance;
					mHandler.sendEmptyMessage((int)(height));
				}
				mHandler.sendEmptyMessage(cateGoryHiegt);
			}
			super.run();
		}
	}
}

/*
 * Turns touches on the header handle into header movement. While dragging, the header's height and
 * top padding follow half the finger travel. On release, a TailRunThread animates the header to
 * rest, using the last measured speed or, for a tap under 300 ms, a fixed speed.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ViewTouchPaser {

	private View headView;
	private long lastTime = 0;
	float currentY, headViewHeight, downY;
	private float moveSpeed = 0;
	private long downTime = 0;
	Context context;
	private View cateGoryLay;
	float dp2Px;
	
	ViewTouchPaser(Context context,View cateGoryLay, View headView){
		this.context = context;
		this.cateGoryLay = cateGoryLay;
		this.headView =  headView;
	}
	
	public boolean PaseTouch(View view , MotionEvent event){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			headViewHeight = headView.getLayoutParams().height;
			downY = event.getRawY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			long currentTime = System.currentTimeMillis();
			// Speed in px per ms, positive when the finger moves up.
			moveSpeed = (currentY - event.getRawY())/(currentTime - lastTime);
			lastTime = currentTime;
			currentY = event.getRawY();
			headView.getLayoutParams().height = (int) (headViewHeight + (currentY - downY)/2);
			headView.setPadding(0, (int) (headViewHeight + (currentY - downY)/2), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
			// a short tap toggles the header
			if(System.currentTimeMillis() - downTime < 300){
				// A tap toggles the header: a closed or partly open header gets -2 (open), a fully
				// open one gets 2 (close).
				if(headViewHeight == 0){
					moveSpeed = -2;
				}
				else if(headViewHeight >= cateGoryLay.getMeasuredHeight()){
					moveSpeed = 2;
				}
				else
					moveSpeed = -2;
			}
			new TailRunThread(cateGoryLay, headView, (ImageView)view, moveSpeed).run();
		// ACTION_UP falls through to here, so downY is reset as well.
		case MotionEvent.ACTION_CANCEL:
			downY = 0;
			break;
		default:
			break;
		}
		return true;
	}
	
}

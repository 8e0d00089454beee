/*
 * Keeps one floating overlay button, shared through a lazily created singleton, that finishes a
 * stack of registered activities when it is tapped. createFloatView registers the calling activity
 * and then either shows the already attached button again or adds a new one at the bottom left of
 * the window manager. Dragging moves the overlay. A quick tap finishes the creating activity and
 * every registered one, clears the list and detaches the button. removeHomeBt unregisters the
 * newest activity.
 */
package cn.com.pelrovio.projectk.pubv.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class FloatViewUtil {
    Button bt;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    /**
     * The touch-down time and the touch offset inside the button feed both the tap test and the
     * drag math.
     */
    private long actionD_time;
    private int actionD_x;
    private int actionD_y;
    private static FloatViewUtil instant;
    
    public static FloatViewUtil getInstant(){
    	if(instant==null){
    		instant = new FloatViewUtil();
    	}
    	return instant;
    }
    /**
     * Registered activities in the order they were added; an activity already in the list is not
     * added again.
     */
    List<Activity> ActsNeedtoFinish=new ArrayList<Activity>(); 
    @SuppressWarnings("deprecation")
	public void createFloatView(final Activity act) {
	final int[] screenSize =GlobalVar.getSCREEN(act);
	final int screenHeight = screenSize[1];
	
        if(ActsNeedtoFinish.size()==0){
        	ActsNeedtoFinish.add(act);
        }
        if(!ActsNeedtoFinish.contains(act)){
        	ActsNeedtoFinish.add(act);
        }
	// A button detached after a tap has no parent, so a new one is built in that case.
	if(bt!=null&&bt.getParent()!=null){
	    bt.setVisibility(View.VISIBLE);
	}else{
	    wmParams = new WindowManager.LayoutParams();
	    mWindowManager = (WindowManager) act.getApplication().getSystemService(act.getApplication().WINDOW_SERVICE);
	    wmParams.type = LayoutParams.TYPE_PHONE; // 设置window type
	    wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
	    // 设置Window flag
	    wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
	    // 停靠在左下角
	    wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
	    // 设置悬浮窗口长宽数据
	    wmParams.width = (int) (act.getResources().getDimension(R.dimen.upload_micro_chat_photo_width));
	    wmParams.height = (int) (act.getResources().getDimension(R.dimen.upload_micro_chat_photo_width));
	    bt = new Button(act);
	    mWindowManager.addView(bt, wmParams);
	    bt.setOnTouchListener(new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    if(event.getAction()==MotionEvent.ACTION_DOWN){
			actionD_time=System.currentTimeMillis();
			actionD_x=(int) event.getX();//根据bt来获取x坐标
			actionD_y=(int) event.getY();//根据bt来获取y坐标
		    }else if(event.getAction()==MotionEvent.ACTION_UP){
			// A tap means under 200 ms and a small sum of square roots of the moves, for example
			// dx 16 and dy 9 give 4 + 3 = 7.
			if((System.currentTimeMillis()-actionD_time)<200&&(Math.sqrt(Math.abs(event.getX()-actionD_x))+Math.sqrt(Math.abs(event.getY()-actionD_y)))<500){//短按且几乎没有移动时视为点击
			    // The activity captured when the button was built is finished first, then every
			    // registered one.
			    act.finish();
			    for(Activity act_item:ActsNeedtoFinish){
					act_item.finish();
				    }
			    ActsNeedtoFinish.clear();
			    mWindowManager.removeView(bt);
			}
		    }else if(event.getAction()==MotionEvent.ACTION_MOVE){
			wmParams.x = (int) (event.getRawX()- actionD_x);
			// With BOTTOM gravity, y counts up from the bottom edge, so the top-based raw
			// coordinate is flipped and the button is centred vertically on the finger.
			wmParams.y = (int) (screenHeight - event.getRawY()- bt.getHeight() / 2);
			mWindowManager.updateViewLayout(bt, wmParams);
		    }
		    // Returning false leaves the event unconsumed.
		    return false;
		}
	    });
	}
    }
    /**
     * 用户右滑取消
     */
    public void removeHomeBt() {
    	// At least one activity must be registered, and the newest one is the one dropped.
    	ActsNeedtoFinish.remove(ActsNeedtoFinish.size()-1);
    	// The button is detached only once no activity stays registered.
    	if(ActsNeedtoFinish.size()==0){
    		mWindowManager.removeView(bt);
    	}
    }
	public void setVisible(int Visible) {
		if (bt!=null) {
			bt.setVisibility(Visible);
		}
	}
}

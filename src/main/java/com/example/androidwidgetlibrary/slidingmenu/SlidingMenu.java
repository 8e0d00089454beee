/*
 * Lays a menu panel (child 0) at 80% of the width under a content panel (child 1) that the user
 * drags sideways; scrolling child 1 to -FirstViewWidth uncovers the menu. onInterceptTouchEvent
 * classifies each gesture in its first 100 ms and stores the verdict in isSecondViewAllowMove,
 * which gates onTouchEvent. On release a Scroller animates child 1 to 0 or -FirstViewWidth,
 * computeScroll steps it, and dispatchDraw shades the uncovered strip using the paint built in
 * onMeasure.
 */
package com.example.androidwidgetlibrary.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends FrameLayout {
	private static final int velocity_controller =1;
	/**
	 * Share of the width given to the menu, e.g. 1080 px gives FirstViewWidth 864.
	 */
	private static final float FirstViewWidthRatio= 0.8f;
	private long starActionTime;
	private long mLastActionTime;
	//当前屏幕的宽高
	private int ScreenWidth;
	private int ScreenHight;
	//第一页面的宽度
	private int FirstViewWidth;
	
	private int init_moveVectorX;
	private  float move_finalX;
	private  float move_finalY;
	private  float move_lastX;
	private  float move_lastY;
	private  float move_startX;
	
	private int horizontall_velocity;
	private int Vitical_velocity;
	
	/**
	 * True while child 1 rests strictly within 20 px of -FirstViewWidth, that is with the menu
	 * open (between -884 and -844 for width 864); only computeScroll changes it.
	 */
	private boolean isSecondViewMoved =false;
	private boolean isSecondViewAllowMove =true;
	private Paint paint;
	private Scroller mScroller;
	LinearGradient linnearGradinet;
	public SlidingMenu(Context context) {
		super(context);
		if(mScroller==null) mScroller =new Scroller(context);
	}
	public SlidingMenu(Context context,AttributeSet attrs) {
		super(context,attrs);
		if(mScroller==null) mScroller =new Scroller(context);
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
            getChildAt(1).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            init_moveVectorX = getChildAt(1).getScrollX()*velocity_controller;
            if(20-FirstViewWidth>init_moveVectorX && -20-FirstViewWidth<init_moveVectorX){
            	isSecondViewMoved =true;
            }else{
            	isSecondViewMoved =false;
            }
            postInvalidate();
            
        }
	}
	
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		int scroolx = Math.abs(getChildAt(1).getScrollX());
		if(getChildAt(1).getScrollX()<0){
			// Alpha falls from 200 with nothing uncovered to 0 with the whole menu uncovered, e.g.
			// scroll -432 with width 864 gives 432*200/864 = 100; the gradient paint covers only
			// the uncovered strip.
			int alpha = (int)(Math.abs(FirstViewWidth-scroolx)*200/(float)FirstViewWidth);
			paint.setAlpha(alpha);
			canvas.drawRect(0, 0, scroolx, ScreenHight, paint);
		}
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ScreenWidth  = MeasureSpec.getSize(widthMeasureSpec);
		ScreenHight = MeasureSpec.getSize(heightMeasureSpec);
		FirstViewWidth = (int)(FirstViewWidthRatio*ScreenWidth);
		
		linnearGradinet = new LinearGradient(0, 0, FirstViewWidth, 0, new int[]{Color.BLACK,Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
		
		paint =new Paint();
		paint.setShader(linnearGradinet);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			move_startX =ev.getX();
			move_lastX =ev.getX();
			move_lastY =ev.getY();
			starActionTime = mLastActionTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			move_finalY =ev.getY();
			
			horizontall_velocity = (int)(((move_finalX-move_lastX)/ (float)(System.currentTimeMillis()-mLastActionTime))*1000);
			Vitical_velocity= (int)(((move_finalY-move_lastY)/ (float)(System.currentTimeMillis()-mLastActionTime))*1000);
			
			horizontall_velocity=Math.abs(horizontall_velocity);
			Vitical_velocity=Math.abs(Vitical_velocity);
			
			mLastActionTime =System.currentTimeMillis();
			//判断手指是否在皆滑
			if(System.currentTimeMillis()-starActionTime >=100){
				// Once 100 ms have passed since the down event, only the last position advances,
				// and the fall-through at the end clears the allow flag and returns false.
				move_lastX = move_finalX ;
				move_lastY = move_finalY;
				break;
			}
			// Inside the first 100 ms the drag must be faster horizontally than vertically and
			// more than 10 px from the start, or children keep the events.
			if(!(horizontall_velocity>Vitical_velocity) || !(Math.abs(move_finalX-move_startX)>10)){
				isSecondViewAllowMove =false;
				return false;
			}
			if(!isSecondViewMoved){
				// With the menu closed every such drag is intercepted, but only a rightward one
				// enables moving; a leftward one reaches onTouchEvent and is refused there.
				if(move_finalX-move_lastX>0){
					isSecondViewAllowMove =true;
					return true;
				}else{
					isSecondViewAllowMove =false;
					return true;
				}
			}else{
				// With the menu open, only a drag that began right of the menu, on the visible
				// part of child 1, is taken.
				if(move_startX>FirstViewWidth){
					isSecondViewAllowMove =true;
					return true;
				}else{
					isSecondViewAllowMove =false;
					return false;
				}
			}
		}
		isSecondViewAllowMove =false;
		return false;
	}
	
	/**
	 * 处理第二页的拖动以及松手后的滚动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isConsume =true;
		if(!isSecondViewAllowMove) return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			//避免第二页View滑动到第一页View
			if(getChildAt(1).getScrollX()<0||ev.getX()-move_lastX>0){
				move_finalX = ev.getX();
				getChildAt(1).scrollTo((int)(init_moveVectorX+move_startX-move_finalX)/velocity_controller, 0);
			}else{
				getChildAt(1).scrollTo(0, 0);
				move_startX = ev.getX();
			}
			
			move_lastX =ev.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			move_finalX = ev.getX();

			init_moveVectorX =(int)(init_moveVectorX+move_finalX-move_startX);

			//如果是第二页滑入第一页的情况的处理
			if(init_moveVectorX<0||(init_moveVectorX<=FirstViewWidth/2 && init_moveVectorX>0)){
				if(!isSecondViewMoved){
					mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 150);
				}else{
					if(move_finalX - move_startX>0){
						mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX()-FirstViewWidth, 0, 150);
					}else{
						mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 150);
					}
						
				}
			}else if(init_moveVectorX>FirstViewWidth || (init_moveVectorX>FirstViewWidth/2 && init_moveVectorX<FirstViewWidth)){
				//第一页滑入第二页的处理
				mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX()-FirstViewWidth, 0, 150);
			}
			invalidate();
			break;
		default:
			break;
		}
		return isConsume;
	}
	
	/**
	 * 动态控制显示第一个页面还是第二个页面
	 */
	public void setSelectedLayout(int position){
		// Position 0 animates from the current scroll to -FirstViewWidth over 500 ms to uncover
		// the menu; any other value animates back to 0.
		if(position==0){
			mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX()-FirstViewWidth, 0, 500);
			getChildAt(1).scrollTo(FirstViewWidth, 0);
			getChildAt(1).invalidate();
		}else{
			mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 500);
			getChildAt(1).scrollTo(0, 0);
			getChildAt(1).invalidate();
		}
	}
	
	protected void onLayout(boolean isChanged,int left,int top,int right,int bottom){
		super.onLayout(isChanged, left, top, right, bottom);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(FirstViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ScreenHight, MeasureSpec.EXACTLY));
		getChildAt(0).layout(0, 0, FirstViewWidth, ScreenHight);
	}
	public boolean isSecondViewMoved(){
		return isSecondViewMoved;
	}
}

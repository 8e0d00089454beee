/*
 * Draws a horizontal row of page-indicator dots, one per page, with the selected dot drawn
 * differently from the rest. Each dot is a bitmap scaled to the dot size when the matching image
 * is set, otherwise a filled circle in the matching color. The setters store state and request a
 * redraw, and onDraw lays the row out from the size captured in onMeasure.
 */
package com.example.androidwidgetlibrary.pagecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义控件，显示多页的引导小radio
 * radio可选择的提供图片，也可选择直接设置颜色来显示
 * @see 我们可以调用setPageControlViewEffect（）,来设置要显示的图片；
 * @see 我们也可以调用setRadioColor(),来设置显示的颜色；
 * @see 我们可以调用setRadioSize,来设置radio的大小；
 * @see 我们可以调用setSelectedRadio()来设置选中的Radio的位置；
 * @see 我们可以调用setPageMaxNum()，来设置Radio的最大数目；
 * @see 以上这些方法或者属性如果不设置，都会有默认的提供显示
 */
public class PageControlView extends View {
	//主View的实际显示大小
	private int MAINVIEW_WIDTH = 0;
    private int MAINVIEW_HEIGHT = 0;
	//页最大数量
	private int PageMaxNum = 1;
	//当前选择的页
	private int CurrentSelectRadio = 0;
	//radio的大小
	private int RadioSize =0;
	//用于控制radio之间的间隔
	private int RadioSpace =0;
	//设置选中后radio显示的颜色
	private int selectRadioColor =Color.YELLOW;
	//设置正常状态radio显示的颜色
	private int noEffectRadioColor = Color.CYAN;
	//当选择两个图片d显示的时候，我们存储选中状态的图片和普通状态的图片
	private Bitmap radio_selected;
	/**
	 * Both stay null until setPageControlViewEffect runs, and drawRadios checks each one on its
	 * own, falling back to a circle for a null one.
	 */
	private Bitmap radio_noEffect;
	
	public Resources ressources = getResources();
	Paint paint = new Paint();
    public PageControlView(Context context) {
    	super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);
		paint.setStyle(Paint.Style.FILL);
	}
    public PageControlView(Context context,AttributeSet attrs) {
    	super(context,attrs);
    	paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);
		paint.setStyle(Paint.Style.FILL);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		MAINVIEW_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
        MAINVIEW_HEIGHT = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	/**
	 * 设置图片效果
	 * @param radio_selected
	 * @param radio_noEffect
	 */
	public void setPageControlViewEffect(int radio_selected,int radio_noEffect){
		// Decodes both resource ids at once; no invalidate follows, so the images show at the next
		// redraw.
		this.radio_selected = BitmapFactory.decodeResource(ressources, radio_selected);
		this.radio_noEffect = BitmapFactory.decodeResource(ressources, radio_noEffect);
	}
	
	/**
	 * 设置可选Radio的最大数目
	 * @param MaxNum
	 */
	public void setPageMaxNum(int MaxNum){
		PageMaxNum = MaxNum;
		invalidate();
	}
	
	/**
	 * 设置radio的尺寸
	 * @param RadioSize
	 */
	public void setRadioSize(int RadioSize){
		this.RadioSize = RadioSize;
		invalidate();
	}
	/**
	 * 设置被选中的Radio
	 */
	public void setSelectedRadio(int selectedIndex){
		// An index at or past the page count falls back to the first dot, e.g. index 5 with 5
		// pages selects dot 0.
		if(selectedIndex>=PageMaxNum){
			CurrentSelectRadio = 0;
		}else{
			CurrentSelectRadio = selectedIndex;
		}
		invalidate();
	}
	
	/**
	 * 直接设置颜色值来显示效果
	 * @param selectCorlor
	 * @param noEffcetColor
	 */
	public void setRadioColor(int selectCorlor,int noEffcetColor){
		selectRadioColor = selectCorlor;
		noEffectRadioColor = noEffcetColor;
		invalidate();
	}
	
	/**
	 * 绘图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRadios(canvas);
	}
	
	/**
	 * 绘制控件
	 * @param canvas
	 */
	private void drawRadios(Canvas canvas){
		// A quarter of the width per page, e.g. width 400 with 5 pages gives 20; the PageMaxNum
		// check keeps the division off zero, and the result is stored for later draws.
		if(RadioSize ==0 && PageMaxNum !=0) RadioSize = MAINVIEW_WIDTH/(PageMaxNum*4);
		if(RadioSpace ==0) RadioSpace = RadioSize;
		//绘制的时候采用静态布局
		int startDrawX =(MAINVIEW_WIDTH-(PageMaxNum*2-1)*RadioSize)/2;
		int startDrawY =MAINVIEW_HEIGHT/2;
		for(int i=0;i<PageMaxNum;i++){
			if(CurrentSelectRadio==i){
				if(radio_selected!=null){
					// Dot i is placed at startDrawX + i*2*RadioSize + RadioSize/8, so dot 2 in the
					// example sits at 110+80+2 = 192; continue moves on once the bitmap is drawn.
					canvas.drawBitmap(scaleImg(radio_selected,RadioSize),startDrawX+i*2*RadioSize+RadioSize/8, startDrawY, paint);
					continue;
				}else{
					//直接画一个圆代替
					paint.setColor(selectRadioColor);
					canvas.drawCircle(startDrawX+i*2*RadioSize+RadioSize/8, startDrawY, RadioSize/2 , paint);
				}
			}else{
				if(radio_noEffect!=null){
					canvas.drawBitmap(scaleImg(radio_noEffect,RadioSize),startDrawX+i*2*RadioSize+RadioSize/8, startDrawY, paint);
					continue;
				}else{
					//直接画一个圆代替
					paint.setColor(noEffectRadioColor);
					canvas.drawCircle(startDrawX+i*2*RadioSize+RadioSize/8, startDrawY, RadioSize/2 , paint);
				}
				
			}
		}
	}
	
	/**
	 * 缩放图片
	 * @param bitmap
	 * @param radius
	 * @return
	 */
	private Bitmap scaleImg(Bitmap bitmap,int radius){
		if(bitmap==null) return null;
		int width =bitmap.getWidth();
		int height=bitmap.getHeight();
		
		// Both target sides are the dot size, so the image is stretched to a square, e.g. a 64x32
		// image at size 20 scales by 0.3125 and 0.625.
		int newWidth =radius;
		int newHeight=radius;
		
		float scaleWidth = ((float)newWidth)/width;
		float scaleHeight= ((float)newHeight)/height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap =Bitmap.createBitmap(bitmap, 0 , 0, width, height, matrix, true);
		return resizedBitmap;
	}
}

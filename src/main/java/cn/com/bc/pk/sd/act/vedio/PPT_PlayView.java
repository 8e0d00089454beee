/*
 * Shows a list of slide images as swipeable pages and turns raw touches into paging, panning,
 * pinch and double-tap zoom, and tap-zone clicks. setPPTDatas wraps each Study_main in an
 * Adp_PPTImg and hands them to a pager adapter. The adapter exposes only a count of loaded pages
 * that callers raise as images arrive. Every touch on the pager passes first through the scale
 * detector, then the gesture detector, then the pager itself, and isScaling decides which of them
 * may act. Page changes caused by the user are reported with that slide's play time, while changes
 * made by the caller can stay silent.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Study_main;
import cn.com.bc.pk.sd.pub_v.zoomimg.ImageViewTouch;
import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;
import java.util.List;

/***
 * ppt播放view
 * 
 * 
 */
public class PPT_PlayView {

	private BaseActivity mAct;
	private ViewPager mViewPager;
	private View mainView;
	private PageAdapter adapter;
	
	/**
	 * Upper zoom bound: a double tap zooms straight to it, and a pinch that ends at or above it is
	 * animated back to it.
	 */
	private final float ImageZoomMax = 2.5f;
	private GestureDetector gesture;
	private ScaleGestureDetector scaleGesture;

	private List<Study_main> datas;
	private List<Adp_PPTImg> PPtPages;
	
	private OnPageChangedListener pageChangeListener;
	// 是否正在缩放，用 于缩放状态State，没缩放松手的时候，尝试切换图片
	private boolean isScaling = false;
	private OnsingleClick clickListener;

	/**
	 * True hides the next onPageSelected from the listener. Any touch sets it false so user swipes
	 * are reported, and setCurrentPage lets the caller choose.
	 */
	private boolean isAutoPlayPageChanged = true;
	/**
	 * The adapter is only built later in setPPTDatas, so touch handling and the page methods need
	 * that call to have run first.
	 */
	PPT_PlayView(BaseActivity mAct) {
		super();
		this.mAct = mAct;
		mainView = this.mAct.getLayoutInflater().inflate(
				R.layout.study_main_pptview, null);
		mViewPager = (ViewPager) mainView.findViewById(R.id.pptview_viewpager);
		
		/***
		 * 设置图片切换、图片点击、拖动监听器
		 */
		initViewTouch();
	}

	/***
	 * 设置PPT数据
	 * 
	 * @param datas
	 */
	public void setPPTDatas(List<Study_main> datas) {
		this.datas = datas;
		initdatas();
	}

	/**
	 * Pages are built in list order, so page i always matches datas index i, which onPageSelected
	 * relies on to read the play time. Calling this again replaces both the pages and the adapter.
	 */
	private void initdatas() {
		PPtPages = new ArrayList<Adp_PPTImg>();
		for (Study_main bean : datas) {
			PPtPages.add(new Adp_PPTImg(mAct, bean));
		}
		adapter = new PageAdapter(PPtPages);
		mViewPager.setAdapter(adapter);
	}

	/***
	 * 设置图片切换、图片点击、拖动监听器
	 */
	private void initViewTouch() {
		//单击、滚动
		gesture = new GestureDetector(mAct, new MyGestureListener());
		//缩放
		scaleGesture = new ScaleGestureDetector(mAct,new MyOnScaleGestureListener());
		//事件处理
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector sees every event so a pinch can start at any moment. The
				// gesture detector is skipped while a pinch runs, so the pinch is not also read as
				// a scroll.
				scaleGesture.onTouchEvent(event);
				isAutoPlayPageChanged=false;
				if (!isScaling)
					gesture.onTouchEvent(event);
					
				// 解决缩放后图片不能左右滑动的问题,大于一倍的时候，禁止ViewPager的滑动事件，自己处理
				if (!isScaling) {
					// Moves reach the pager only at a scale of exactly 1. When zoomed in, onScroll
					// pans the image instead of turning the page.
					if (getCurrentImage().getScale() == 1) {
						try {
						mViewPager.onTouchEvent(event);
						}catch (IllegalArgumentException e) {
							Log.e("=========IllegalArgumentException==========", e.toString());
						}
					}

				}
				// 处理切换的时候，收手状态不对的问题
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try{
					mViewPager.onTouchEvent(event);
					// 解决第一张图片无法切换的问题
					mViewPager.setCurrentItem(mViewPager.getCurrentItem());}
					catch (IllegalArgumentException e) {
						Log.e("=========IllegalArgumentException==========", e.toString());
					}
				}
				
				// Returning true consumes the event, so the pager only receives what is forwarded
				// above.
				return true;
			}
		});
		// 设置选择页改变事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// After reporting, the flag is set back so one user change gives one callback.
				// pageChangeListener must be set by then.
				if (!isAutoPlayPageChanged){
					pageChangeListener.onpageChanged(datas.get(position)
							.getPlayTime(), position);
					isAutoPlayPageChanged = true;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/***
	 * 获取当前页的View
	 * 
	 * @return
	 */
	private ImageViewTouch getCurrentImage() {
		Adp_PPTImg item = adapter
				.getItem(mViewPager.getCurrentItem());

		return item.getMimageView();
	}

	public void setOnsingleClickLinstener(OnsingleClick onsingleClick) {
		this.clickListener = onsingleClick;
	}

	public void setOnpageChangeListener(OnPageChangedListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/***
	 * 设置当前页
	 * 
	 * @param pagenum
	 */
	public void setCurrentPage(int pagenum,boolean flag) {
		// true keeps this change from the page listener, false reports it like a swipe.
		isAutoPlayPageChanged = flag;
		mViewPager.setCurrentItem(pagenum, true);		
	}

	/***
	 * 刷新显示的页
	 * 
	 * @param pagenum
	 */
	public void reFreshDisplayDatas(int pagenum) {
		isAutoPlayPageChanged=true;
		// Makes pages reachable up to pagenum, capped at the list size: with 10 pages, 12 gives 10
		// and 4 gives 4. notifyDataSetChanged makes the pager read the new count.
		adapter.setLoadedPages(pagenum>=PPtPages.size() ? PPtPages.size() : pagenum);
		adapter.notifyDataSetChanged();

	}
	public void assignPageLoad(int pagenum) {
		
		adapter.getItem(pagenum).loadImage();
	}

	/**
	 * getCount is currentLoadedPages, not the list size, so pages become reachable only as they
	 * are loaded. It starts at 2, or at the list size if that is smaller.
	 */
	private class PageAdapter extends PagerAdapter {
		/**
		 * Starts at 2 and is clamped in the constructor, so a single slide gives 1 and an empty
		 * list gives 0.
		 */
		private int currentLoadedPages=2;
		private List<Adp_PPTImg> datas;

		public PageAdapter(List<Adp_PPTImg> pages) {
			super();
			datas = pages;
			currentLoadedPages = Math.min(currentLoadedPages, pages.size());
		}

		public Adp_PPTImg getItem(int position) {
			return datas.get(position);
		}

		/*
		 * 销毁 view的缓存
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(datas.get(arg1).getImage());
			// 释放图片
			datas.get(arg1).destory();
		}

		/**
		 * Adds the page's own view and returns that same view as the key, which is why
		 * isViewFromObject compares by identity. destroyItem removes the view and calls destory on
		 * the page.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = datas.get(arg1).getImage();
			((ViewPager) arg0).addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return currentLoadedPages;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		public void setLoadedPages(int currentpage) {
			currentLoadedPages = currentpage;
		}
	}
	public ViewPager getViewPager() {
		return mViewPager;
	}
	public View getContentView() {
		return mainView;
	}

	public boolean getPageIsLoading(int pagenum){
		return PPtPages.get(pagenum).isLoading;
	}
	/**
	 * 获取第一个尚未加载的图片position
	 */
	public int getLoadedPageNum(){
		// Counts pages from the start until the first whose isLoading is true. Flags false, false,
		// true, false give 2, and with no true flag the result is the list size.
		int pagenum =0;
		for(Adp_PPTImg bean : PPtPages){
			if(bean.isLoading){
				break;
			}
			pagenum++;
		}
		
		return pagenum;
	}
	/***
	 * 图片切换、图片点击、拖动的监听器
	 * 
	 * 
	 */
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/***
		 * 滚动的监听
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			ImageViewTouch movingView = getCurrentImage();
			if (movingView != null) {
				// The detector's distances are the old position minus the new one, so they are
				// negated to move the image with the finger. center then re-centres the image
				// after the pan.
				movingView.panBy(-distanceX, -distanceY);
				movingView.center(true, true);
			}
			return true;
		}

		/***
		 * 双击
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ImageViewTouch imageView = getCurrentImage();
			// Toggles between states: any zoom above 1 resets to 1, otherwise the image zooms to
			// ImageZoomMax around the tap point with a duration argument of 200.
			if (imageView.getScale() > 1f) {
				imageView.zoomTo(1f);
			} else if (imageView.getScale() <= 1f) {
				imageView.zoomTo(ImageZoomMax, e.getX(),
						e.getY(), 200);
			}
			return true;
		}

		/***
		 * 点击
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (clickListener != null) {
				int[] scrSize = mAct.getScreenSize();
				// 4 remains for a tap in the centre block that none of the four zones covers.
				int directio = 4;
				int x = (int) e.getRawX();
				int y = (int) e.getRawY();
				// scrSize[0] is used as width and scrSize[1] as height. On 1080x1920, left is x
				// 0–215 with y 640–1279, right starts at x 864, top is y below 640 and bottom is y
				// 1280 and up. A tap at (100, 900) gives 1. Raw coordinates are used, so zones are
				// in screen space.
				Rect leftPon = new Rect(0, scrSize[1] / 3, scrSize[0] / 5,
						scrSize[1] / 3 * 2);
				Rect TopPon = new Rect(0, 0, scrSize[0], scrSize[1] / 3);
				Rect RightPon = new Rect(scrSize[0] / 5 * 4, scrSize[1] / 3,
						scrSize[0], scrSize[1] / 3 * 2);
				Rect BottomPon = new Rect(0, scrSize[1] / 3 * 2, scrSize[0],
						scrSize[1]);
				if (leftPon.contains(x, y))
					directio = (1);
				else if (TopPon.contains(x, y))
					directio = (0);
				else if (RightPon.contains(x, y))
					directio = (3);
				else if (BottomPon.contains(x, y))
					directio = (2);

				clickListener.singleClick(directio);
			} else {
				return super.onSingleTapConfirmed(e);
			}
			return true;
		}

	}

	// -------------------------------------OnScaleGestureListener----------------------------------------
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		float scarenX, scarelY;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			isScaling = true;
			ImageViewTouch imageView = getCurrentImage();
			if (imageView != null) {
				// Get the center
				scarenX = detector.getFocusX();
				scarelY = detector.getFocusY();
				
				// Calculate the scale factor
				float newScaleFactor = detector.getScaleFactor();
				// Pinch factors multiply onto the current scale, so scale 1.2 with factor 1.1 asks
				// for 1.32. Zoom is not clamped during the pinch, only when it ends.
				float newScale = imageView.getScale() * newScaleFactor;
				// Set the scale
				imageView.zoomToNoCenter(newScale, scarenX,scarelY);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImage();
			 isScaling = false;
			if (imageView != null) {
				// A pinch ending below 1 animates back to 1 around the view centre. One ending at
				// or above 2.5, e.g. 3.0, animates to 2.5 around the last pinch focus.
				if (imageView.getScale() < 1f) {
					imageView.zoomTo(1, imageView.getRight() / 2,
							imageView.getBottom() / 2, 200);
				} else if (imageView.getScale() >= ImageZoomMax) {

					imageView.zoomTo(ImageZoomMax, scarenX, scarelY, 200);

				}

			}
			super.onScaleEnd(detector);
		}

	}

	// ---------------------------------------------点击状态 监听-----------------------------------------------
	public interface OnsingleClick {
		public void singleClick(int direction);
	}
	// ---------------------------------------------page切换监听-----------------------------------------------
	public interface OnPageChangedListener{
		public void onpageChanged(int seekTo,int newPage);
	}
}

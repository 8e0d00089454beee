/*
 * Pages adapter-supplied views into grids of menuRows by menuColumn cells, one Group per page,
 * placed side by side horizontally, and shows page turns as a 3D rotation about the Y axis.
 * onMeasure sizes the square cells, onLayout (also reached through notifyDateChange) rebuilds the
 * pages from the adapter, and drawChild paints only the current page and the neighbour being
 * revealed. Touch handling and computeScroll share the scroll offset, current page and rotation
 * angles. Dragging scrolls and tilts the pages directly; on release a Scroller snaps to a page
 * boundary, while computeScroll recomputes the angles each frame and notifies the listener when
 * the snap ends.
 */
package cn.com.pelrovio.projectk.pubv.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.com.pelrovio.projectk.act.R;

@SuppressLint("WrongCall")
public class EffectMenu extends ViewGroup {
	private EffectMenuAddapter addapter;
	private View convertView = null;
	/**
	 * Ratio between finger travel and scroll offset; at 1 a drag of 100 px scrolls 100 px.
	 */
	private static final int velocity_controller = 1;
	private int menuRows = 0;
	private int menuColumn = 0;
	private int WidgetHight = 0;
	private int WidgetWidth = 0;
	private int childViewSize = 0;
	private int childSpace = 0;
	private int childLayoutstartX = 0;
	private int childLayoutstartY = 0;
	private int pageNum = 1;
	private int currentSelectPage = 0;
	/**
	 * Y rotation in degrees of the current page, its sign following the drag; a 120 px right drag
	 * on a 480 px wide view gives 22.
	 */
	private int currentPagerotateY = 0;
	private int secondPagerotateY = 0;
	/**
	 * Largest neighbour angle, 90*(W-1)/W truncated; for W=480 it is 89, and the neighbour uses 89
	 * minus the current page's absolute angle.
	 */
	private int MaxPagerotateY = 0;
	/**
	 * Drag distance since ACTION_DOWN; drawChild reads its sign, positive revealing the previous
	 * page and negative the next, and it is reset to 0 on each ACTION_DOWN.
	 */
	private float moveDirection = 0; 
	private Scroller mScroller;
	private float move_startX;
	private float move_finalX;
	private float move_lastX;
	private float move_finalY;
	private float move_lastY;
	private int Vitical_velocity;
	private int horizontall_velocity;
	private long mLastActionTime;
	private long starActionTime;
	/**
	 * Scroll offset a new drag starts from; computeScroll rewrites it from getScrollX() on each
	 * Scroller step.
	 */
	private int init_moveVectorX;
	/**
	 * Set by a short rightward release; makes computeScroll keep currentSelectPage and count the
	 * angle down from 90 until a page boundary is reached.
	 */
	private boolean isMoveback = false;

	private onPageChangeListener pageChangeListener;

	public EffectMenu(Context context) {
		super(context);
		menuRows = 3;
		menuColumn = 3;
		if (mScroller == null) {
			mScroller = new Scroller(context);
		}
	}

	public EffectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.mlistview);
		// Index 0 of the styleable gives the row count and index 1 the column count, each 3 when
		// absent.
		menuRows = typeArray.getInt(0, 3);
		menuColumn = typeArray.getInt(1, 3);
		if (mScroller == null) {
			mScroller = new Scroller(context);
		}
	}
	@Override
	public void computeScroll() {
		// Runs only while a Scroller started in onTouchEvent is still moving; each step turns the
		// scroll offset into a page index and angles.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			init_moveVectorX=getScrollX() *velocity_controller;
			if(isMoveback){
				// The angle falls from 90 as the offset nears the next boundary; a zero remainder
				// would give 90, which is mapped to 0.
				currentPagerotateY=90-(int)((((float)(init_moveVectorX%WidgetWidth))/WidgetWidth)*90);
				if (currentPagerotateY==90) {
					currentPagerotateY=0;
				}
			}else{
				// With W=480 and offset 720: page 1, angle -(240/480*90) = -45, and the neighbour
				// gets 89-45 = 44.
				currentSelectPage=init_moveVectorX/WidgetWidth;
				currentPagerotateY=-(int)((((float)(init_moveVectorX%WidgetWidth))/WidgetWidth)*90);
			}
			
			secondPagerotateY=MaxPagerotateY-Math.abs(currentPagerotateY);
			// 滚动到整页位置时结束回退状态
			if(init_moveVectorX%WidgetWidth==0){
				isMoveback=false;
			}
			postInvalidate();
			// The listener fires on the step where the Scroller reports it has finished.
			if (mScroller.isFinished() && pageChangeListener != null) {
				pageChangeListener.onPagechange();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WidgetWidth = MeasureSpec.getSize(widthMeasureSpec);
		WidgetHight = MeasureSpec.getSize(heightMeasureSpec);
		MaxPagerotateY=(int) (90*((float)(WidgetWidth-1)/WidgetWidth));
		// For 480x800 with 3x3: the shorter side 480 is split into 3*8+1 = 25 units of 19 px, so
		// cells are 133 px with 19 px gaps, and startY = 19+(800-480)/2 = 179 centres the grid
		// vertically.
		if (WidgetWidth > WidgetHight) {
			childViewSize = (WidgetHight / ((menuColumn > menuRows ? menuRows
					: menuColumn) * 8 + 1)) * 7;
			childSpace = childViewSize / 7;
			childLayoutstartX = childSpace + (WidgetWidth - WidgetHight) / 2;
			childLayoutstartY = childSpace;
		} else {
			childViewSize = (WidgetWidth / ((menuColumn > menuRows ? menuRows
					: menuColumn) * 8 + 1)) * 7;
			childSpace = childViewSize / 7;
			childLayoutstartX = childSpace;
			childLayoutstartY = childSpace + (WidgetHight - WidgetWidth) / 2;
		}
		// No child is measured here; Group.onLayout measures the cells itself.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point and time recorded here serve both the intercept test and the drag
			// distance in onTouchEvent.
			move_startX=ev.getX();
			move_lastX=ev.getX();
			move_lastY=ev.getY();
			moveDirection=0;
			mLastActionTime = System.currentTimeMillis();
			starActionTime = mLastActionTime;
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			move_finalY = ev.getY();
			// Speeds are pixels per second since the last sample; 12 px in 20 ms gives 600.
			horizontall_velocity = (int) ((move_finalX - move_lastX)
					/ (System.currentTimeMillis() - mLastActionTime) * 1000);
			Vitical_velocity = (int) ((move_finalY - move_lastY)
					/ (System.currentTimeMillis() - mLastActionTime) * 1000);
			horizontall_velocity = Math.abs(horizontall_velocity);
			Vitical_velocity = Math.abs(Vitical_velocity);
			move_lastX = move_finalX;
			move_lastY=move_finalY;
			mLastActionTime = System.currentTimeMillis();
			// 快速的水平滑动才拦截
			if (System.currentTimeMillis() - starActionTime < 100
					&& horizontall_velocity > Vitical_velocity
					&& Math.abs(move_finalX-move_startX)>10) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Otherwise the gesture stays with the child cells.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			moveDirection=move_finalX-move_startX;
			// Scrolls opposite to the finger from the offset the drag began at; a 100 px right
			// drag from offset 480 gives scroll 380.
			scrollTo((int) (init_moveVectorX + move_startX - move_finalX) / velocity_controller, 0);
			currentPagerotateY=(int) (((move_finalX-move_startX)/WidgetWidth)*90);
			secondPagerotateY=MaxPagerotateY-Math.abs(currentPagerotateY);
			// Negated on a rightward drag, so the neighbour's angle has the opposite sign to the
			// current page's.
			secondPagerotateY*= move_finalX-move_startX>0?-1:1;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			move_finalX = ev.getX();
			init_moveVectorX=(int )((init_moveVectorX + move_finalX - move_startX));
			// Picks the snap target: a right drag on the first page or a left drag on the last
			// returns to a boundary; past 40 px the page turns, under 40 px it returns; a drag of
			// exactly 0, 40 or -40 px matches no branch and starts no scroll.
			if (currentSelectPage == 0&& move_finalX-move_startX>0) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
			}else if (currentSelectPage >= pageNum-1&& move_finalX-move_startX<0) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX()%WidgetWidth, 0, 200);
			}else if (move_finalX-move_startX<-40) {
				// From offset 530 this scrolls by 480-50 = 430 and lands on 960, the next page.
				mScroller.startScroll(getScrollX(), 0, WidgetWidth-getScrollX()%WidgetWidth, 0, 200);
			}else if (move_finalX-move_startX>40) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX()%WidgetWidth, 0, 200);
			}else if (move_finalX-move_startX>-40&&move_finalX-move_startX<0) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX()%WidgetWidth, 0, 200);
			}else if (move_finalX-move_startX<40&&move_finalX-move_startX>0) {
				// A short right drag leaves the offset just below the starting boundary, so moving
				// to the next boundary returns to the same page; isMoveback stops computeScroll
				// lowering currentSelectPage meanwhile.
				isMoveback=true;
				mScroller.startScroll(getScrollX(), 0, WidgetWidth-getScrollX()%WidgetWidth, 0, 200);
			}
			invalidate();
		}
		// Always consumes the event so later MOVE and UP events keep arriving here.
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Page ids equal page indices; only the current page and the neighbour on the side given
		// by moveDirection are drawn.
		if (child.getId() == currentSelectPage) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(currentPagerotateY); // 旋转Y轴
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the page's own centre, which lies currentSelectPage widths to the right, to
			// the origin before the rotation and back afterwards, so the page turns about its
			// middle.
			matrix.preTranslate(-WidgetWidth / 2-currentSelectPage*WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2+currentSelectPage*WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			boolean flag = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return flag;
		}else if (moveDirection>0&&child.getId()+1 == currentSelectPage) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY); // 旋转Y轴
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-WidgetWidth / 2-(currentSelectPage-1)*WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2+(currentSelectPage-1)*WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			boolean flag = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return flag;
		}else if (moveDirection<0&&child.getId()-1 == currentSelectPage) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY); // 旋转Y轴
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-WidgetWidth / 2-(currentSelectPage+1)*WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2+(currentSelectPage+1)*WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			boolean flag = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return flag;
		}
		// Every other page is skipped without drawing, and true is still returned.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Rebuilds every page from the adapter; notifyDateChange also calls it directly, so it
			// relies on sizes from the last onMeasure.
			if (changed && addapter != null) {
				removeAllViews();
				int childCount = addapter.getViewCount();
				// The page count rounds up: 20 items on a 3x3 grid give 20/9 = 2, plus 1 for the
				// remainder, so 3 pages.
				pageNum = childCount / (menuRows * menuColumn);
				if (childCount % (menuRows * menuColumn) != 0) {
					pageNum++;
				}
				Group group = null;
				for (int i = 0; i < childCount; i++) {
					// Every rows*columns items start a new Group whose id is its page index, the
					// value drawChild compares with currentSelectPage.
					if (i % (menuColumn * menuRows) == 0) {
						group = new Group(getContext());
						group.setId(i / (menuColumn * menuRows));
						addView(group, WidgetWidth, WidgetHight);
					}
					// convertView stays null, so the adapter is never handed a view to reuse.
					View child = addapter.getView(i, convertView, this);
					
					group.addView(child, childViewSize, childViewSize);
				}
				for (int j = 0; j < getChildCount(); j++) {
					// Page j occupies the strip from j*W to (j+1)*W, the range the scroll offsets
					// move through.
					getChildAt(j).layout(WidgetWidth*j, 0, WidgetWidth*(j+1), WidgetHight);
				}
			}
	}

	public void setAddapter(EffectMenuAddapter addapter) {
		this.addapter = addapter;
		notifyDateChange();
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getCurrentSelectPage() {
		return currentSelectPage;
	}

	public void notifyDateChange() {
		// Passes changed=true so the rebuild runs even when the bounds are unchanged; before the
		// first measure every size is still 0.
		onLayout(true, 0, 0, 0, 0);
	}

	public interface EffectMenuAddapter {
		public View getView(int position, View convertView, ViewGroup parent);

		public int getViewCount();
	}

	private class Group extends ViewGroup {

		public Group(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Cell i sits at column i%columns and row (i/columns)%rows; with 3 columns, cell 4 is
			// at column 1, row 1, whose left edge is 19+152 = 171 with the sizes above.
			int ii, ij;
			if (changed) {
				// At widths up to 320 px, fixed 35 px and 29 px offsets replace childLayoutstartX
				// and childSpace for the left edge and column step; rows are placed the same way
				// in both branches.
				if(WidgetWidth<=320){
					for (int i = 0; i < getChildCount(); i++) {
						ii = i % menuColumn;
						ij = (i / menuColumn) % menuRows;
						// Each cell is measured exactly square at childViewSize before layout,
						// since no other shown code measures it.
						getChildAt(i).measure(
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY),
										MeasureSpec.makeMeasureSpec(childViewSize,
												MeasureSpec.EXACTLY));
						getChildAt(i)
						.layout(35+(
												childViewSize+29)
												* ii ,
												childLayoutstartY
												+ (childViewSize + childSpace)
												* ij,
												35
												+ (childViewSize+29)
												* ii
												+ childViewSize,
												childLayoutstartY + (childViewSize + childSpace)
												* ij + childViewSize);
					}
				}else {
					for (int i = 0; i < getChildCount(); i++) {
						ii = i % menuColumn;
						ij = (i / menuColumn) % menuRows;
						getChildAt(i).measure(
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY),
										MeasureSpec.makeMeasureSpec(childViewSize,
												MeasureSpec.EXACTLY));
						getChildAt(i)
						.layout(childLayoutstartX
												+ (childViewSize + childSpace)
												* ii ,
												childLayoutstartY
												+ (childViewSize + childSpace)
												* ij,
												childLayoutstartX
												+ (childViewSize + childSpace)
												* ii
												+ childViewSize,
												childLayoutstartY + (childViewSize + childSpace)
												* ij + childViewSize);
					}
				}
			}
		}
	}

	public void setPageChangeListener(onPageChangeListener pageChangeListener) {
		// Only one listener is kept; setting another replaces it.
		this.pageChangeListener = pageChangeListener;
	}

	public interface onPageChangeListener {
		public void onPagechange();
	}
}

/*
 * Turns a ListView into a pull-down list. Touch moves in onTouchEvent grow the top padding of a
 * supplied header view. On release, either a TailThread shrinks that padding back to zero through
 * mHandler, or, past two thirds of the limit, the refresh listener fires and the header is held at
 * half the limit until stopRefreshing. onScroll records the first visible index, which decides
 * when a new drag base point may be taken. onScrollStateChanged fires the footer-loading listener
 * when the list stops with its last row ending at the list's bottom edge. setHeadView has to run
 * before any touch reaches the list, because headView is read on every touch event.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 可拖动的LIstView
 *
 */
public class M_ListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * While STATE is STATE_REFRESHING, onTouchEvent consumes every event without moving the
     * header; only stopRefreshing sets it back to STATE_FINISHED.
     */
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_FINISHED = 0;
    private int STATE = 0; //默认是静止状态
    private LinearLayout headView;
    private View mFooterView;

    public M_ListView(Context context) {
        super(context);
        // The list registers itself, so onScroll and onScrollStateChanged receive its own scroll
        // events.
        setOnScrollListener(this);
        mGestureDetector = new GestureDetector(new YScrollDetector());
    }

    /**
     * 在使用该构造函数构建该类对象时
     * 如果布局文件中没有属性说明,后果你自己知道
     */
    public M_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        // The detector is created in every constructor, and onInterceptTouchEvent depends on
        // it.
        mGestureDetector = new GestureDetector(new YScrollDetector());
        setFadingEdgeLength(0); //设置上边缘和下边缘的渐变为0
    }

    /**
     * 通过调用这个方法来设置可拖动的 headerView 及其最大下拉距离，并准备脚View
     */
    public void setHeadView(LinearLayout head, int max_pading) {
        // maxPading caps the header's top padding during a drag, and addHeaderView with
        // isSelectable false keeps the header from acting as a clickable row.
        headView = head;
        maxPading = max_pading;
        addHeaderView(headView, null, false);
        // 获取脚View
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer, null);
        // The footer is prepared here with its progress indicator visible and loading text set,
        // but it only joins the list through showFooterView.
        mFooterView.findViewById(R.id.list_footer_progress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) mFooterView.findViewById(R.id.list_footer_txt);
        tv.setText(R.string.loading);
    }

    /**
     * 当OnScrollListener结合使用到控件上时，监听滚动事件 (non-Javadoc)
     *
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     * int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // The last child is the bottom row on screen. Its bottom is compared with the
                    // list's own height, so a list 800 high fires only when that row's bottom is
                    // exactly 800.
                    View LastView = M_ListView.this.getChildAt(M_ListView.this.getChildCount() - 1);
                    // 计算最后一项View.bottom()与M_ListView.bottom()的大小
                    int lastBottom = M_ListView.this.getBottom() - M_ListView.this.getTop();
                    // if(全屏可展示，或者说没有滚动——即listview高等于最后的item的底部)
                    if (lastBottom == LastView.getBottom()) {
                        // With no listener set, reaching the end does nothing.
                        if (footerloadingLinstener != null)
                            footerloadingLinstener.exucte();
                    }
                }
                break;
        }

    }


    private boolean mFooterAdded = false;

    /**
     * The added flag lets this be called repeatedly without adding the footer twice.
     */
    public void showFooterView() {
        if (!mFooterAdded) {
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        }
    }

    /**
     * The added flag makes removal a no-op when the footer is not added.
     */
    public void removeFooterView() {
        if (mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }


    /**
     * 当OnScrollListener结合使用到控件上时，监听滚动事件 (non-Javadoc)
     *
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
     * int, int, int)
     */
    private int inited_diplayItemNum = 0;
    private int firstItemIndex;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem
            , int visibleItemCount, int totalItemCount) {

        //firstVisibleItem 第一次显示的item的索引
        //visibleItemCount 显示的item的个数
        //记录初始显示item的个数
        if (inited_diplayItemNum <= visibleItemCount)
            inited_diplayItemNum = visibleItemCount;

        // inited_diplayItemNum only grows, keeping the largest visible count seen. With a maximum
        // of 8 visible rows, first visible 12 and 20 items in total, 8 + 12 >= 20 marks the last
        // item as seen.
        if (inited_diplayItemNum + firstVisibleItem >= totalItemCount) {
            this.isSeeTheFinalItem = true;
        } else this.isSeeTheFinalItem = false;

        // onTouchEvent takes a new drag base only while this index is 0.
        firstItemIndex = firstVisibleItem;
    }

    /**
     * Zero means no base is set. A move with a zero base resets the header padding and lets the
     * list scroll normally.
     */
    private int touchScreen_Y;//开始下拉时触屏的Y坐标基准
    private int lastTouch_Y;//上一次触屏的Y坐标 用于判定画面的上滑还是下滑
    private int maxPading = 0; //滚动的极限
    private boolean isSeeTheFinalItem = false; //是否看到了最后的那个item


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (STATE != STATE_REFRESHING) { // 如果不是处于刷新状态，则执行以下方法
            switch (event.getAction()) {
                //放手，就执行以下方法

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The threshold uses integer arithmetic. For example, maxPading 300 gives 300
                    // / 3 * 2 = 200, so a padding of 150 springs back, while 200 or more starts a
                    // refresh if a listener is set.
                    if (headView.getPaddingTop() >= 0 && headView.getPaddingTop() < maxPading / 3 * 2) { //如果没有拉到刷新的位置 则直接归零
                        new TailThread(headView.getPaddingTop()).start();
                    } else if (refreshingLinstener != null) { //拉到刷新的位置
                        STATE = STATE_REFRESHING;
                        refreshingLinstener.exucte(); //刷新数据
                        // The handler treats msg.what as a padding value, so this parks the header
                        // at half the limit, 150 for a limit of 300, while refreshing.
                        mHandler.sendEmptyMessage(maxPading / 2);
                    } else new TailThread(headView.getPaddingTop()).start(); //不满足刷新条件 直接回去
                    // Clearing the base makes the next gesture establish a new one at the top of
                    // the list.
                    touchScreen_Y = 0;
                    break;
                //触屏移动

                case MotionEvent.ACTION_MOVE:

                    // getY is relative to this view, and every drag distance below is measured
                    // from touchScreen_Y.
                    int tempY = (int) event.getY();
                    if (touchScreen_Y != 0 && headView.getPaddingTop() >= 0) {
                        if (tempY - touchScreen_Y >= 0) {//从上拖动下来的实际移动 >= 0
                            if (tempY > lastTouch_Y) { //下滑
                                // A downward pull moves the header by a third of the finger
                                // distance: base 100 and finger 400 give a padding of 100. Once
                                // that third passes maxPading, further moves are ignored and the
                                // padding stays where it was.
                                if ((tempY - touchScreen_Y) / 3 > maxPading)
                                    break;
                                headView.setPadding(0, (tempY - touchScreen_Y) / 3, 0, 0);
                            } else if (tempY - touchScreen_Y < headView.getPaddingTop())//上推
                                headView.setPadding(0, tempY - touchScreen_Y, 0, 0);
                            // While the header is being dragged, the event is kept from ListView
                            // so the rows do not scroll as well.
                            touchEvent_SuperCanhandle = false;
                        } else {
                            // The finger went above the base, so the header collapses and normal
                            // list scrolling resumes.
                            headView.setPadding(0, 0, 0, 0);
                            touchScreen_Y = 0;
                            touchEvent_SuperCanhandle = true;
                        }
                    } else { //从上部拖动无法判定值
                        headView.setPadding(0, 0, 0, 0);
                        touchScreen_Y = 0;
                        touchEvent_SuperCanhandle = true;
                    }

                    //如果在最顶部 拖动的点是新的点 纪录之
                    if (firstItemIndex == 0) //在第0个item
                        if (headView.getTop() == 0)//头部在最顶部
                            if (headView.getPaddingTop() == 0) //边距为零
                                if (touchScreen_Y != tempY)//拖动的点是新的点
                                    touchScreen_Y = tempY;
                    // On an upward move the base is shifted so that base plus padding equals the
                    // finger position, and the header follows the finger. For example, finger 300
                    // with padding 50 gives base 250.
                    if (tempY < lastTouch_Y) { //上推
                        int pading = headView.getPaddingTop();
                        if (touchScreen_Y != 0)
                            touchScreen_Y = tempY - pading;
                    }

                    // The listener receives the padding on every move, together with the header's
                    // measured height.
                    if (headerPadinglistener != null)
                        headerPadinglistener.onchange(
                                headView.getPaddingTop(),
                                headView.getMeasuredHeight());
                    // The next move compares against this value to tell a downward move from an
                    // upward one.
                    lastTouch_Y = tempY;
                    break;
            }

            // This flag decides whether ListView's own scrolling sees the event. TailThread also
            // sets it to true when the header finishes collapsing.
            if (touchEvent_SuperCanhandle)
                return super.onTouchEvent(event);
            return true;
        } else return true;
    }
    boolean touchEvent_SuperCanhandle = false;


    //--------------------------------------------------*----接口设置----------------------------------------------------------------------
    private OnHeaderPadingChangeListener headerPadinglistener;
    private OnRefreshingListener refreshingLinstener;

    public void setOnHeaderPadingChangeListener(OnHeaderPadingChangeListener onHeaderPadingChangeListener) {
        this.headerPadinglistener = onHeaderPadingChangeListener;
    }

    public void setOnRefreshingListener(OnRefreshingListener refreshingLinstener) {
        this.refreshingLinstener = refreshingLinstener;
    }

    private OnFooterLoadingListener footerloadingLinstener;

    public void setOnFooterLoadingListener(OnFooterLoadingListener onFooterLoadingListener) {
        this.footerloadingLinstener = onFooterLoadingListener;
    }

    /**
     * Touches are ignored until this is called after a refresh. It then animates the header back
     * from its current padding.
     */
    public void stopRefreshing() {
        STATE = STATE_FINISHED;
        new TailThread(headView.getPaddingTop()).start();
    }


    public interface OnHeaderPadingChangeListener {
        public void onchange(int padingTop,
                             int controlHeight);
    }

    public interface OnRefreshingListener {
        public void exucte();
    }

    public interface OnFooterLoadingListener {
        public void exucte();
    }

    //--------------------------------------------------*----完结----------------------------------------------------------------------

    // 让头部的上边距逐步回缩为0
    private class TailThread extends Thread {

        /**
         * The loop runs 50 steps, since runTime 500 drops by 10 each time. Each step removes a
         * fiftieth of the starting padding, so 150 falls by 3 per step, with a 2 ms sleep between
         * steps.
         */
        long runTime = 500;
        float decrement = 0;
        float currentPading;

        public TailThread(int current_Pading) {
            currentPading = current_Pading;
            decrement = currentPading / (float) 50;
        }

        @Override
        public void run() {
            while (runTime > 0) {
                try {
                    Thread.sleep(2);//多次处理，让动态效果逼真
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                currentPading = currentPading - decrement;
                runTime -= 10;
                // The padding is sent as msg.what so the view is changed on the handler's thread
                // rather than on this worker thread.
                mHandler.sendEmptyMessage((int) currentPading);
            }
            // A final zero message removes any float remainder, and the flag hands scrolling back
            // to the list.
            touchEvent_SuperCanhandle = true;
            mHandler.sendEmptyMessage(0);
            super.run();
        }
    }

    //handler
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both the release path and TailThread move the header through here, sending the new
            // top padding as msg.what.
            headView.setPadding(0, msg.what, 0, 0);
            if (headerPadinglistener != null)
                headerPadinglistener.onchange(
                        msg.what,
                        headView.getMeasuredHeight());
        }

    };

    //---------*------监听拖动是否上下---------------*--------------------------------------

    GestureDetector mGestureDetector;

    // 上下方向的滑动由本控件拦截处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        super.onInterceptTouchEvent(ev);
        // Interception is claimed once the detector sees a scroll that is at least as vertical as
        // it is horizontal, so child views lose vertical drags to this list. super still runs so
        // ListView keeps its own intercept handling.
        return mGestureDetector.onTouchEvent(ev);
    }

    //------*--------------------------
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2

                , float distanceX, float distanceY) {
            // Ties count as vertical: a scroll of 5 in X and 5 in Y is intercepted.
            return Math.abs(distanceY) >= Math.abs(distanceX);

        }
    }
}

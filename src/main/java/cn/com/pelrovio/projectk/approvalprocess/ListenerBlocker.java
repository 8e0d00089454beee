/*
 * A LinearLayout that can keep touch events from its children while still letting through touches
 * over views registered with addCanTouchView. setBlock and cancelBlock switch the flag that
 * onInterceptTouchEvent reads.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListenerBlocker extends LinearLayout {
    List<View> canTouchViews = new ArrayList<View>();
    int viewId;

    public ListenerBlocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isBlock = false;

    public ListenerBlocker(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Registered views are checked first, so a touch over one of them always reaches the
        // children, even while blocking is on.
        for (View v : canTouchViews) {
            if (contains(v, (int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        return isBlock ? true : super.onInterceptTouchEvent(ev);
    }

    public void setBlock() {
        isBlock = true;
    }

    public void cancelBlock() {
        isBlock = false;
    }

    public boolean getIsBlock() {
        return isBlock;
    }

    public void addCanTouchView(View v) {
        canTouchViews.add(v);
    }

    public boolean contains(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Compares raw screen coordinates with the view's on-screen box, inclusive at the left and
        // top edges and exclusive at the right and bottom.
        return x >= location[0] && x < location[0] + v.getWidth() && y >= location[1] && y < location[1] + v.getHeight();
    }

    public void addViewId(int id) {
        viewId = id;
    }
}

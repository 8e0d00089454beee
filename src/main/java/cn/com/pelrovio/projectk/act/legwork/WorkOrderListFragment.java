/*
 * Shows a pull-to-refresh list of work orders whose rows can show or hide a feedback panel behind
 * an animated arrow. setData and clearData change the backing list in place and notify the
 * anonymous adapter, which initData attaches to the list view that initView looks up. The expanded
 * or collapsed state of each row is stored on its WorkOrder, not on the recycled view. getView
 * reads that flag to set the arrow and the panel, and OnFeedBackClickListener changes it only when
 * the arrow rotation has finished.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.schedule.ValueAnimator;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderListFragment extends LegWorkBaseFragment {
    private PullToRefreshListView mListView;
    /**
     * The fragment owns this list and only clears and refills it, so the adapter always reads the
     * same instance.
     */
    private List<WorkOrder> mWorkOrders = new ArrayList<WorkOrder>();
    /**
     * Adapter positions map one to one onto mWorkOrders.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.work_order_list_item, null);
            }
            // Recycled rows are rebound in full on every call, so each view set in one branch
            // below is also set in the other branch.
            TextView txtContent = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_content);
            TextView txtStartTime = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_starttime);
            TextView txtTarget = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_target_address);
            TextView txtFeedbackContent = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_content);
            TextView txtFeedbackMember = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_membername);
            TextView txtFeedbackDate = (TextView) ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_date);
            View feedbackView = ViewHolderUtils.get(convertView, R.id.work_order_feedback_arrow_wrapper);
            LinearLayout feedbackListWrapper = (LinearLayout) ViewHolderUtils.get(convertView, R.id.work_order_feedback_list_wrapper);
            ImageView imageView = (ImageView) ViewHolderUtils.get(convertView, R.id.work_order_feedback_arrow);
            WorkOrder workOrder = getItem(position);
            // An expand value of 0 means collapsed and any other value means expanded. A row
            // scrolled back into view takes its arrow and panel state from its WorkOrder, so the
            // state survives recycling.
            if (workOrder.getExpand() == 0) {  //折叠的
                imageView.setImageResource(R.drawable.ic_collapse_small_holo_light);
                feedbackListWrapper.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(R.drawable.ic_expand_small_holo_light);
                feedbackListWrapper.setVisibility(View.VISIBLE);
            }
            //根据工单状态显示反馈信息
            switch (workOrder.getActive()) {
                //已领取 显示反馈
                case 2:
                    // Feedback texts are only filled for active == 2; other states clear them.
                    txtFeedbackContent.setText(workOrder.getContent() + "");
                    // Appending "" turns a null name or date into the text "null" instead of
                    // failing in setText.
                    txtFeedbackMember.setText(workOrder.getMember_id_info().getMember_name() + "");
                    txtFeedbackDate.setText(workOrder.getLast_update_date() + "");
                    break;
                default:
                    txtFeedbackContent.setText("");
                    txtFeedbackMember.setText("");
                    txtFeedbackDate.setText("");
                    break;
            }
            // The arrow wrapper is hidden when the order's content is null or empty, so such rows
            // cannot be expanded by a tap.
            if (TextUtils.isEmpty(workOrder.getContent())) {
                feedbackView.setVisibility(View.GONE);
            } else {
                feedbackView.setVisibility(View.VISIBLE);
            }
            // Each bind attaches a new listener that holds this position and this row's panel,
            // replacing the listener left from the row's previous item.
            feedbackView.setOnClickListener(new OnFeedBackClickListener(position, feedbackListWrapper));

            txtContent.setText(workOrder.getTicket_source_content());
            txtStartTime.setText(workOrder.getAdd_date());
            txtTarget.setText(workOrder.getTarget_address());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they move whenever setData changes the order of the
            // list.
            return position;
        }

        @Override
        public WorkOrder getItem(int position) {
            return mWorkOrders.get(position);
        }

        @Override
        public int getCount() {
            return mWorkOrders.size();
        }
    };

    @Override
    protected void initView() {
        mListView = getView(R.id.listview, mRootView);
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initData() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onActionBarLeftClick() {
    }

    @Override
    protected void onActionBarRightClick() {
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return 0;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return 0;
    }

    @Override
    protected int getContentView() {
        return R.layout.pull_refresh_listview_layout;
    }

    @Override
    protected int getSubId() {
        return 0;
    }

    public void clearData() {
        mWorkOrders.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The elements are copied into the existing list, and addAll throws if workOrders is null.
     */
    public void setData(List<WorkOrder> workOrders) {
        mWorkOrders.clear();
        mWorkOrders.addAll(workOrders);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Handles taps on one row's arrow wrapper. Position and panel are fixed when the row is bound,
     * while imageView and workOrder are looked up again on each click and later read by the
     * animation end callback.
     */
    private class OnFeedBackClickListener implements View.OnClickListener {

        private ImageView imageView;
        private WorkOrder workOrder;
        private int position;
        private View expandView;

        public OnFeedBackClickListener(int position, View feedbackView) {
            this.position = position;
            this.expandView = feedbackView;

        }

        @Override
        public void onClick(View v) {
            workOrder = mWorkOrders.get(position);
            imageView = (ImageView) v.findViewById(R.id.work_order_feedback_arrow);
            // 动画进行中时忽略点击
            if (imageView.getAnimation() == null || imageView.getAnimation().hasStarted() == false) {

                if (workOrder.getExpand() == 0) {   //展开
                    // Expanding rotates the arrow from 0 to -180 degrees and stores expand 1 at
                    // the end, while the panel grows alongside. The inner list view is passed to
                    // the helper together with the panel.
                    animateExpand(v , position);
                } else {    //折叠
                    animateCollapse(v, position);
                }
            }
        }

        private void animateExpand(View v, int position) {
            rotateArrow(0, -180, 1, R.drawable.ic_expand_small_holo_light);
            ValueAnimator.ExpandCollapsHelper.expandAnimate(expandView, (AbsListView) mListView.getRefreshableView());
        }

        private void animateCollapse(View v, int position) {
            // Collapsing rotates the arrow from 0 to 180 degrees and stores 0 at the end.
            rotateArrow(0, 180, 0, R.drawable.ic_collapse_small_holo_light);
            ValueAnimator.ExpandCollapsHelper.collapsAnimate(expandView);
        }

        private void rotateArrow(int fromDegrees, int toDegrees, final int expand, final int imgRes) {
            RotateAnimation rotateAnimation = ValueAnimator.ExpandCollapsHelper.createRotateAnimition(fromDegrees, toDegrees);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation before setting the drawable shows the final arrow
                    // image without the rotated transform left on it. Writing expand only here
                    // means the flag changes only once the rotation is complete.
                    imageView.clearAnimation();
                    imageView.setImageResource(imgRes);
                    workOrder.setExpand(expand);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            imageView.startAnimation(rotateAnimation);
        }
    }
}

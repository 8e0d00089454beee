/*
 * Binds a list of work orders to rows that show the ticket's details, a status badge chosen by the
 * active code, and the latest feedback entry. getView builds fresh click listeners for each row.
 * The feedback listener animates the row's feedback list open or shut and flips the order's expand
 * flag once the arrow rotation ends. The operation listener opens a popup menu that either posts
 * an active=1 change to the work-order endpoint, then marks the order in progress and redraws the
 * list, or opens WorkOrderFeedbackActivity for the ticket. One progress dialog is created lazily
 * and reused by every request the adapter sends.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.schedule.ValueAnimator;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied; click listeners look orders up in it by row position.
     */
    private List<WorkOrder> mWorkOrders;
    private WorkOrderFragment2 mFragment;
    /**
     * List view handed to the expand animation helper when a feedback list opens.
     */
    private ListView mListView;
    /**
     * HTTP client taken from the application object, used by the read action's request.
     */
    private HttpUtils mHttpUtils;

    public WorkOrderAdapter(Context context, List<WorkOrder> workOrder, ListView listView) {
        mContext = context;
        mWorkOrders = workOrder;
        mListView = listView;
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
    }

    @Override
    public int getCount() {
        return mWorkOrders.size();
    }

    @Override
    public WorkOrder getItem(int position) {
        return mWorkOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, otherwise inflates a new one without a parent;
        // either way every view below is set again for the current order.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.work_order_list_item, null);
        }
        final TextView txtTicketId = ViewHolderUtils.get(convertView, R.id.work_order_list_item_ticket_id);
        final TextView txtStatus = ViewHolderUtils.get(convertView, R.id.work_order_list_item_status);
        final TextView txtContent = ViewHolderUtils.get(convertView, R.id.work_order_txt_content);
        final TextView txtFinishTime = ViewHolderUtils.get(convertView, R.id.work_order_txt_finishtime);
        final TextView txtStartTime = ViewHolderUtils.get(convertView, R.id.work_order_txt_starttime);
        final TextView txtTarget = ViewHolderUtils.get(convertView, R.id.work_order_txt_target_address);
        final TextView txtFeedbackContent = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_content);
        final TextView txtFeedbackMember = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_membername);
        final TextView txtFeedbackDate = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_date);
        final View feedbackView = ViewHolderUtils.get(convertView, R.id.work_order_feedback_arrow_wrapper);
        ImageView imageViewArrow = ViewHolderUtils.get(convertView, R.id.work_order_feedback_arrow);
        ImageView imgOperation = ViewHolderUtils.get(convertView, R.id.work_order_list_item_operation);
        LinearLayout feedbackListWrapper = ViewHolderUtils.get(convertView, R.id.work_order_feedback_list_wrapper);
        WorkOrder workOrder = getItem(position);
        // Expand flag 0 means collapsed, with the collapse arrow and the feedback list hidden; any
        // other value shows the list with the expand arrow. The flag changes only at the end of
        // the arrow animation in OnFeedBackClickListener.
        if (workOrder.getExpand() == 0) {
            imageViewArrow.setImageResource(R.drawable.ic_collapse_small_holo_light);
            feedbackListWrapper.setVisibility(View.GONE);
        } else {
            imageViewArrow.setImageResource(R.drawable.ic_expand_small_holo_light);
            feedbackListWrapper.setVisibility(View.VISIBLE);
        }
        // Active code picks the badge: 0 new (red), 1 in progress (blue), 2 complete (green). Only
        // 0 and 1 show the operation button, with a new listener bound to this position; a
        // completed order hides it.
        switch (workOrder.getActive()) {
            case 0:// 新工单-新建
                txtStatus.setText(R.string.title_new_workorder);
                txtStatus.setBackgroundResource(R.drawable.red_btn_corner_bg);
                imgOperation.setOnClickListener(new OnOperationClickListener(position));
                imgOperation.setVisibility(View.VISIBLE);
                break;
            case 1:// 处理中
                txtStatus.setText(R.string.title_in);
                txtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
                imgOperation.setOnClickListener(new OnOperationClickListener(position));
                imgOperation.setVisibility(View.VISIBLE);
                break;
            case 2:// 工单完成
                txtStatus.setText(R.string.title_workorder_complete);
                txtStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
                imgOperation.setVisibility(View.GONE);
                break;
        }

        // With no latest feedback content the whole feedback strip, including its toggle, is
        // hidden; otherwise it shows the content, the member's name and the last update date, and
        // clicking it toggles this row's feedback list.
        if (TextUtils.isEmpty(workOrder.getContent())) {
            feedbackView.setVisibility(View.GONE);
        } else {
            /***
             * 设置最近一条反馈内容
             */
            feedbackView.setVisibility(View.VISIBLE);
            txtFeedbackContent.setText("" + workOrder.getContent());
            txtFeedbackMember.setText("" + workOrder.getMember_id_info().getMember_name());
            txtFeedbackDate.setText("" + workOrder.getLast_update_date());
            feedbackView.setOnClickListener(new OnFeedBackClickListener(position, feedbackListWrapper));
        }
        // The ticket id is an int, so it is turned into a string first; passing the int to setText
        // would be read as a string resource id.
        txtTicketId.setText(String.valueOf(workOrder.getTicket_id()));
        txtContent.setText(workOrder.getTicket_source_content());
        txtFinishTime.setText(workOrder.getTarget_finish_date());
        txtStartTime.setText(workOrder.getAdd_date());
        txtTarget.setText(workOrder.getTarget_address());
        return convertView;
    }

    /**
     * Toggles one row's feedback list. Only the position is stored, and the order and arrow are
     * looked up on each click; both are kept in fields because the animation-end callback reads
     * them later.
     */
    private class OnFeedBackClickListener implements View.OnClickListener {
        private int position;
        private View expandView;
        private WorkOrder workOrder;
        private ImageView imageView;

        public OnFeedBackClickListener(int position, View feedbackView) {
            this.position = position;
            this.expandView = feedbackView;
        }

        @Override
        public void onClick(View v) {
            workOrder = mWorkOrders.get(position);
            // The arrow sits inside the clicked strip, so it is found from v rather than from the
            // whole row.
            imageView = (ImageView) v.findViewById(R.id.work_order_feedback_arrow);
            // Clicks while the arrow is still rotating are ignored, so the expand flag, which is
            // set only when the rotation ends, cannot be toggled twice during one animation.
            if (imageView.getAnimation() != null &&
                    imageView.getAnimation().hasStarted()) {
                return;
            }
            // Expand 0 (collapsed) opens the list and later sets the flag to 1; any other value
            // closes it and sets 0.
            if (workOrder.getExpand() == 0) {
                animateExpand(v, position);
            } else {
                animateCollapse(v, position);
            }
        }

        private void animateExpand(View v, int position) {
            rotateArrow(0, -180, 1, R.drawable.ic_expand_small_holo_light);
            ValueAnimator.ExpandCollapsHelper.expandAnimate(expandView, mListView);
        }

        private void animateCollapse(View v, int position) {
            rotateArrow(0, 180, 0, R.drawable.ic_collapse_small_holo_light);
            ValueAnimator.ExpandCollapsHelper.collapsAnimate(expandView);
        }

        /**
         * Rotates the arrow between the given angles, and when the rotation ends swaps in the
         * final icon and stores the order's expand flag. Example: expanding rotates 0 to -180,
         * then shows ic_expand_small_holo_light and sets expand to 1, which getView reads on the
         * next redraw.
         */
        private void rotateArrow(int fromDegrees, int toDegrees, final int expand, final int imgRes) {
            RotateAnimation rotateAnimition = ValueAnimator.ExpandCollapsHelper.createRotateAnimition(fromDegrees, toDegrees);
            rotateAnimition.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation makes getAnimation return null, so the next click's
                    // hasStarted check lets the click through.
                    imageView.clearAnimation();
                    imageView.setImageResource(imgRes);
                    workOrder.setExpand(expand);
                }
            });
            imageView.startAnimation(rotateAnimition);
        }
    }

    /**
     * Opens the actions menu for one order. The order is captured when getView builds the
     * listener, and the success path of request updates that captured object.
     */
    private class OnOperationClickListener implements View.OnClickListener {
        private int mPosition;
        private WorkOrder mWorkOrder;

        public OnOperationClickListener(int position) {

            this.mPosition = position;
            mWorkOrder = mWorkOrders.get(position);
        }


        @Override
        public void onClick(View v) {
            PopupMenu popupMenu;
            popupMenu = new PopupMenu(mContext, v);
            // A new order (active 0) gets the work_order_operate menu; any other code gets
            // work_order_operate_complete. getView attaches this listener only for codes 0 and 1.
            if (mWorkOrder.getActive() == 0) {
                popupMenu.inflate(R.menu.work_order_operate);
            } else {
                popupMenu.inflate(R.menu.work_order_operate_complete);
            }
            popupMenu.setOnMenuItemClickListener(listener);
            popupMenu.show();
        }

        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Read marks the ticket in progress on the server with empty content. Complete
                // opens the feedback screen with the ticket id in the ticket_id extra, which that
                // screen checks before it submits. Returning true marks the click as handled for
                // every item.
                switch (item.getItemId()) {
                    case R.id.action_read:
                        WorkOrder workOrder = mWorkOrders.get(mPosition);
                        request(workOrder.getTicket_id(), 1, "");
                        break;
                    case R.id.action_complete:
                        Intent intent = new Intent(mContext, WorkOrderFeedbackActivity.class);
                        intent.putExtra("ticket_id", mWorkOrder.getTicket_id());
                        mContext.startActivity(intent);
                        break;
                }
                return true;
            }
        };

        /**
         * Posts a work-order operation and shows the shared progress dialog until a response
         * arrives. Example: reading ticket 42 sends ticket_id=42, active=1 and empty content; a
         * reply with code 0 sets the order to active 1, and the redraw shows the blue in-progress
         * badge and the complete menu.
         */
        private void request(int ticketId, int active, String content) {
            showProgress(mContext.getString(R.string.submiting));
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("token", Login_util.getInstance().getToken(mContext));
            requestParams.addBodyParameter("ticket_id", String.valueOf(ticketId));
            requestParams.addBodyParameter("active", String.valueOf(active));
            requestParams.addBodyParameter("content", content);
            mHttpUtils.configCurrentHttpCacheExpiry(0);
            mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.WORK_ORDER_OPERATE, requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String info) {
                    // A connection failure leaves the order unchanged.
                    Toast.makeText(mContext, R.string.error_connect, Toast.LENGTH_LONG).show();
                    hideProgress();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    // The dialog is dismissed before the body is checked, so it also closes on a
                    // non-200 status or on unparsable JSON, which is only printed.
                    hideProgress();
                    if (info != null && info.statusCode == 200) {
                        Log.i("zj", "WORK_ORDER_OPERATE result=" + info.result);
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            int code = jsonObject.getInt("code");
                            // Code 0 is success: the order is set to in progress whatever active
                            // value was sent, and notifyDataSetChanged rebuilds the rows so the
                            // badge and menu follow. Other codes are passed as strings to
                            // ShowServiceMessage.
                            if (code == 0) {
                                mWorkOrder.setActive(1);
                                notifyDataSetChanged();
                            } else {
                                ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * One dialog per adapter, created on first use and reused for every later request.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The message is updated on each call. A dialog already on screen is dismissed and shown again
     * rather than stacked. It is cancelable, so the user can close it while the request is still
     * in flight.
     */
    protected void showProgress(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(message);
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog.show();
    }

    /**
     * Does nothing if showProgress was never called.
     */
    protected void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}

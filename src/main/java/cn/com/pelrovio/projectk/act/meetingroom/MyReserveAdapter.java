/*
 * Binds the user's meeting-room reservations to list rows that offer edit and cancel actions.
 * getView fills each row from a MeetingDetail, and each button gets a ClickListener for that row.
 * Cancel posts a cancellation request and refreshes the owning MyReserveFragment when the server
 * accepts it. Edit opens CreateRoomActivity with that reservation.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveAdapter extends BaseAdapter {


    private Context mContext;
    private MyReserveFragment mFragment;
    /**
     * Kept as passed in, not copied; getCount and getItem read it directly.
     */
    private List<MeetingDetail> meetingDetails;

    public MyReserveAdapter(Context context, MyReserveFragment fragment, List<MeetingDetail> meetings) {
        mContext = context;
        mFragment = fragment;
        meetingDetails = meetings;
    }

    @Override
    public int getCount() {
        return meetingDetails.size();
    }

    @Override
    public MeetingDetail getItem(int position) {
        return meetingDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; the child views below are
        // looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_reserve_item, null);
        }
        TextView roomName = ViewHolderUtils.get(convertView, R.id.txt_roomname);
        TextView edit = ViewHolderUtils.get(convertView, R.id.txt_edit);
        TextView cancel = ViewHolderUtils.get(convertView, R.id.txt_cancel);
        TextView title = ViewHolderUtils.get(convertView, R.id.txt_title);
        TextView startDate = ViewHolderUtils.get(convertView, R.id.txt_startdate);
        TextView createDate = ViewHolderUtils.get(convertView, R.id.txt_create_date);

        final MeetingDetail room = getItem(position);

        roomName.setText(room.room_name);
        title.setText(room.title);
        startDate.setText(room.start);
        // The reservation's end time is shown in the txt_create_date view.
        createDate.setText(room.end);

        // Reservations with id 0 get no edit or cancel action, and INVISIBLE keeps their space so
        // rows stay aligned. Both branches set visibility because a recycled row may carry the
        // other state.
        if (room.id == 0) {
            edit.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);
        } else {
            edit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        // Each button's listener holds this row's position and reads the item again through
        // getItem when clicked.
        edit.setOnClickListener(new ClickListener(position));
        cancel.setOnClickListener(new ClickListener(position));

        return convertView;
    }


    /**
     * Posts the token and reservation id to the cancel endpoint. The progress dialog shown by the
     * caller is hidden on both failure and success, and a failure shows no message. Code 0 shows a
     * success toast and calls mFragment.refresh() to reload the list; any other code goes to
     * ShowServiceMessage.
     */
    private void cancel(int roomId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(mContext));
        params.addBodyParameter("room_reserve_id", String.valueOf(roomId));
        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_CANCEL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ProgressDialogUtils.hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressDialogUtils.hideProgress();
                try {
                    JSONObject jsonResult = new JSONObject(responseInfo.result);
                    // The integer code is turned into a string, so the check below means the same
                    // as code == 0.
                    String code = jsonResult.getInt("code") + "";
                    if (code.equals("0")) {
                        Toast.makeText(mContext, R.string.cancel_success, Toast.LENGTH_LONG).show();
                        mFragment.refresh();
                    } else {
                        ShowServiceMessage.Show(mContext, jsonResult.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class ClickListener implements View.OnClickListener {

        private int position;
        public ClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txt_cancel:
                    // The progress dialog is shown before sending because cancel's callbacks are
                    // what hide it.
                    ProgressDialogUtils.showProgress(mContext.getString(R.string.operating), mContext);
                    cancel(getItem(position).id);
                    break;
                case R.id.txt_edit:
                    // Editing passes the whole MeetingDetail to CreateRoomActivity under the
                    // "meetingdetail" key.
                    Intent intent = new Intent(mContext,CreateRoomActivity.class);
                    intent.putExtra("meetingdetail",getItem(position));
                    mContext.startActivity(intent);
                    break;
            }

        }
    }

}

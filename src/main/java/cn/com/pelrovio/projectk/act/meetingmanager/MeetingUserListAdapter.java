/*
 * Binds a list of MeetingInfo participants to rows, each showing a display name with a role
 * suffix, an unread-message badge and a voice icon. Meeting-wide data (the admin id, the show id
 * and the unread counts) is read from the RtmpClient singleton on every bind. Tapping a row's
 * voice icon asks RtmpClient to mute that participant, but only when the signed-in member is the
 * meeting admin.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.circleimageview.CircleImageView;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;

public class MeetingUserListAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so addItem and removeItem change it. Neither
     * method calls notifyDataSetChanged, so the owner must call it to refresh the view.
     */
    private ArrayList<MeetingInfo> mUsers;
    private Context mContext;
    private RtmpClient mRtmpClient;
    /**
     * A new listener is created on each bind and holds that row's MeetingInfo. A recycled row's
     * icon therefore always mutes the participant currently shown in it.
     */
    class ClickListener implements View.OnClickListener{

        MeetingInfo user ;
        ClickListener(MeetingInfo user) {
            this.user = user;
        }
        @Override
        public void onClick(View v) {
            // Taps by non-admins do nothing. The admin id comes from the live meeting info at
            // click time, not at bind time.
            if(GlobalVar.UserInfo.member_id.equals(mRtmpClient.getMeetingInfo().mAdmin))
                mRtmpClient.muteSomeBody(user);
            
        }
        
    }
    public MeetingUserListAdapter(ArrayList<MeetingInfo> users, Context context){
        try {
            mUsers = users;
            mContext = context;
            mRtmpClient = RtmpClient.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    @Override
    public int getCount() {
            return mUsers.size();
    }

    @Override
    public MeetingInfo getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_chat_list_item, null);
        }
        CircleImageView iv_user_header = (CircleImageView) ViewHolderUtils.get(convertView, R.id.img_user_header);
        ImageView img_ic_voice = (ImageView) ViewHolderUtils.get(convertView, R.id.img_ic_voice);
        TextView txt_unread_number = (TextView) ViewHolderUtils.get(convertView, R.id.txt_unread_number);
        TextView txt_username = (TextView) ViewHolderUtils.get(convertView, R.id.txt_username);

        MeetingInfo meetingInfo = getItem(position);
        // Counts are keyed by user id, so a user with no entry gets null.
        Integer unReadNum = mRtmpClient.mUnReadNumber.get(meetingInfo.mUserId);
        // Null and 0 hide the badge, while a count of 3 shows "3".
        if (unReadNum == null || unReadNum == 0) {
            txt_unread_number.setText("0");
            txt_unread_number.setVisibility(View.GONE);
        } else {
            txt_unread_number.setText(unReadNum.toString());
            txt_unread_number.setVisibility(View.VISIBLE);
        }
        StringBuffer userNameSB = new StringBuffer();
        // A non-empty pet name wins over the user name. The admin check runs before the show
        // check, so a user who is both is labelled organizer only. For example, pet name Tom on
        // the admin gives "Tom (" plus the organizer string plus ")".
        if (meetingInfo.mUserpetname == null || meetingInfo.mUserpetname.length() == 0) {
            if (meetingInfo.mUserId.equals(mRtmpClient.getMeetingInfo().mAdmin)) {
                userNameSB.append(meetingInfo.mUsername);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.organizer));
                userNameSB.append(")");
            } else if (meetingInfo.mUserId.equals(mRtmpClient.getMeetingInfo().mShowId)) {
                userNameSB.append(meetingInfo.mUsername);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.shower));
                userNameSB.append(")");
            } else {
                userNameSB.append(meetingInfo.mUsername);
            }
        } else {
            if (mRtmpClient.getMeetingInfo().mAdmin.equals(meetingInfo.mUserId)) {
                userNameSB.append(meetingInfo.mUserpetname);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.organizer));
                userNameSB.append(")");
            } else if (mRtmpClient.getMeetingInfo().mShowId.equals(meetingInfo.mUserId)) {
                userNameSB.append(meetingInfo.mUserpetname);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.shower));
                userNameSB.append(")");
            } else {
                userNameSB.append(meetingInfo.mUserpetname);
            }
        }
        txt_username.setText(userNameSB.toString());
        
        try {
            // Any value Boolean.valueOf does not read as true shows the off icon. Any exception
            // here also falls back to off.
            if(Boolean.valueOf(meetingInfo.mUserAudioing)){
                img_ic_voice.setImageResource(R.drawable.notice_on);
            }else{
                img_ic_voice.setImageResource(R.drawable.notice_off);
            }
        } catch (Exception e) {
            img_ic_voice.setImageResource(R.drawable.notice_off);
        }
        
        img_ic_voice.setOnClickListener(new ClickListener(meetingInfo));
        return convertView;
    }

    public void removeItem(MeetingInfo user) {
        if (mUsers.contains(user))
            mUsers.remove(user);
    }

    public void addItem(MeetingInfo user) {
        mUsers.add(user);
    }


}

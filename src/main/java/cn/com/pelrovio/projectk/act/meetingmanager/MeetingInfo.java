/*
 * Holds one participant's view of a meeting, built from JSON by Gson; equality and hashing use
 * only mUserId.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class MeetingInfo implements Serializable{

    public String mId;
    /**会议名称*/
    public String mName;
    /**开始时间*/
    public String mStartTime;
    /*结束时间*/
    public String mEndTime;
    /**最大人数*/
    public String mMax;
    /**是否全体禁言*/
    public boolean mUserAudioing;
    /**管理员用户Id*/
    public String mAdmin;
    /**管理员用户名*/
    public String mAdminName;
    /**参与用户Id*/
    public String mUserId;
    /**参与用户名*/
    public String mUsername;
    /**参与用户昵称*/
    public String mUserpetname;
    /**访问链接地址*/
    public String mURL;
    /**展示者Id*/
    public String mShowId;
    /**展示者名字*/
    public String mShowName;

    /**
     * JSON -> MeetingInfo
     */
    public static MeetingInfo json2Obj(String json){
        // Gson matches JSON keys to these field names exactly, such as mName and mStartTime.
        return new Gson().fromJson(json, MeetingInfo.class);
    }
    
    /**
     * JSON -> List<MeetingInfo>
     */
    public static List<MeetingInfo> json2List(String json){
        // The anonymous TypeToken keeps the element type, so Gson builds MeetingInfo objects, not
        // maps.
        return new Gson().fromJson(json, new TypeToken<List<MeetingInfo>>(){}.getType());
    }

    @Override
    public int hashCode() {
        // The hash is 31 plus mUserId's hash, or 31 when it is null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs the same runtime class, then compares only mUserId, with two nulls counting as
        // equal.
        if (getClass() != obj.getClass())
            return false;
        MeetingInfo other = (MeetingInfo) obj;
        if (mUserId == null) {
            if (other.mUserId != null)
                return false;
        } else if (!mUserId.equals(other.mUserId))
            return false;
        return true;
    }
}

/*
 * Stores app-wide settings in shared preferences through PreferencesUtils, each under its own
 * string key: a default schedule color, a push configuration kept as a JSON string and parsed into
 * a MessageConfig on read, and two meeting switches. Every method is static and takes a Context
 * only to reach the preferences, so the class holds no instance state.
 */
package cn.com.pelrovio.projectk;

import android.content.Context;
import android.graphics.Color;

import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.util.PreferencesUtils;

import com.google.common.base.Strings;

public class AppConfig {
	public static final String MEETING_VOICE_STATUS = "meeting_voice_status";
	public static final String MEETING_TIPS_STATUS = "meeting_tips_status";
	public static final String PUSH_CONFIG="push_config";
	
	public static void setScheduleDefaultColor(Context context,int color){
		PreferencesUtils.putInt(context,KEY_SCHEDULE_COLOR, color);
	}
	/**
	 * A stored 0 counts as unset, so this returns SCHEDULE_DEFAULT_COLOR after
	 * clearScheduleDefaultColor or before any set. Any other stored value is returned as is.
	 */
	public static int getScheduleDefaultColor(Context context){
		if(PreferencesUtils.getInt(context, KEY_SCHEDULE_COLOR, SCHEDULE_DEFAULT_COLOR)==0){
			return SCHEDULE_DEFAULT_COLOR;
		}
		return PreferencesUtils.getInt(context, KEY_SCHEDULE_COLOR, SCHEDULE_DEFAULT_COLOR);
	}
	public static void clearScheduleDefaultColor(Context context){
		PreferencesUtils.putInt(context,KEY_SCHEDULE_COLOR,0);
	}
    public static void setPushConfig(Context context,String data){
    	PreferencesUtils.putString(context, PUSH_CONFIG, data);
    }
    /**
     * Returns null when nothing is stored, when the stored string is empty, or when json2Obj
     * throws, so callers must handle null.
     */
    public static MessageConfig getPushConfig(Context context){
		String s = PreferencesUtils.getString(context, PUSH_CONFIG, "");
		try {
			if (Strings.isNullOrEmpty(s)) {
				return null;
			} else {
				return MessageConfig.json2Obj(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
    	
    }
    
    public static void setMeetingVoiceStauts(Context context,boolean current_status)
    {
    	PreferencesUtils.putBoolean(context, MEETING_VOICE_STATUS, current_status);
    }
    
    public static boolean getMeetingVoiceStatus(Context context)
    {
    	// Defaults to false when never set, while the tips switch below defaults to true.
    	return PreferencesUtils.getBoolean(context, MEETING_VOICE_STATUS, false);
    }
    public static boolean getMeetingTipsStatus(Context context) {
    	return PreferencesUtils.getBoolean(context, MEETING_TIPS_STATUS, true);
	}
    public static void setMeetingTipsStatus(Context context,boolean tips_status){
		
    	PreferencesUtils.putBoolean(context, MEETING_TIPS_STATUS, tips_status);
	}
    
    public static final String KEY_SCHEDULE_COLOR ="key_schedule_color";
	public static final int SCHEDULE_DEFAULT_COLOR = Color.parseColor("#bcbcbc");
}

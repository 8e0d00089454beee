/*
 * Stores and reads app settings in Android SharedPreferences, spread over four private files:
 * "userpreference" for saved account names, per-name passwords, language and the image cache
 * timestamp; "version" for a version code; "setting" for the push switch and track settings; and
 * "userinfo" for user info and feature flags. The class holds no state of its own, and every
 * method reads or writes the files through the given Context. Each write ends with commit, which
 * writes synchronously. Most callers reach it through the lazily created shared instance, but the
 * track-setting pair is static.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserPreferenceUtil {
	private final static String USER_PREFERENCE = "userpreference";
	public final static String USER_PREFERENCE_UN = "UN";
	public final static String USER_PREFERENCE_BG = "BG";
	public final static String USER_PREFERENCE_LAN = "language";
	
	public final static String USER_PREFERENCE_LAN_CN = "CN";
	public final static String USER_PREFERENCE_LAN_TW = "TW";
	public final static String USER_PREFERENCE_LAN_US = "EN";
	public final static String USER_PREFERENCE_TOKEN = "TOKEN";
	public final static String IMAGECAKE_PERIOD = "iamgecake_period";
	public final static String USER_PREFERENCE_UNLIST = "UN_LIST";
	/**
	 * A password is stored under this prefix followed by the trimmed user name, so each saved name
	 * has its own key.
	 */
	private final static String USER_PREFERENCE_PW = "PW_";
	
	private final static String VERSION="version";
	private final static String SETTING="setting";
	private final static String USERINFO="userinfo";
	
	private UserPreferenceUtil(){};
	
	private static UserPreferenceUtil instant = null;
	
	/**
	 * Creation happens inside the class lock, so concurrent first calls still share one instance.
	 */
	public static UserPreferenceUtil getInstance(){
		synchronized (UserPreferenceUtil.class) {
			if(instant == null){
				instant = new UserPreferenceUtil();
			}
		}
		return instant;
	}
	
	public SharedPreferences getUserPreference(Context cxt){
		return cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
	}
	
	/**
	 * Saved names are kept as one string with each name followed by "_". Splitting "alice_bob_"
	 * drops the trailing empty part and gives [alice, bob]. An empty stored value gives a list
	 * holding one empty string.
	 */
	public ArrayList<String> getNameList(Context cxt){
		SharedPreferences sp = cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
		String nameStr =sp.getString(USER_PREFERENCE_UNLIST, "");
		String names[]=null;
		try{
		 names =nameStr.split("_");
		}catch(Exception e){
			
		}
		ArrayList<String> list = new ArrayList<String>();
		for(String s : names){
			list.add(s);
		}
		return list;
	}
	
	/**
	 * The password is written on every call, replacing the old one. The name is appended with its
	 * "_" suffix only when the stored list string does not already contain it.
	 */
	public void setNameList(Context cxt,String userName,String pwd){
		SharedPreferences sp = cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
		String nameStr =sp.getString(USER_PREFERENCE_UNLIST, "");
		Editor ed = sp.edit();
		ed.remove(USER_PREFERENCE_PW + userName.trim());
		ed.putString(USER_PREFERENCE_PW + userName.trim(), pwd.trim());
		if(!nameStr.contains(userName)){
			ed.putString(USER_PREFERENCE_UNLIST, nameStr+userName+"_");
		}
		ed.commit();	
	}
	
	public String getPWbyUM(Context cxt,String userName){
		SharedPreferences sp = cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getString(USER_PREFERENCE_PW + userName.trim(),"");
	}
	
	/**
	 * Wipes the whole "userpreference" file, then writes back the language and image cache
	 * timestamp read beforehand. A missing language comes back as "" and a missing timestamp as 0.
	 */
	public void clearCountData(Context cxt){
		SharedPreferences sp = cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
		String LanSeeting =sp.getString(UserPreferenceUtil.USER_PREFERENCE_LAN,""); //保存下语言设定
		long imagecake_period = sp.getLong(IMAGECAKE_PERIOD, 0); //保存下图片缓存清理时间
		Editor ed = sp.edit();
		ed.clear();
		ed.putString(UserPreferenceUtil.USER_PREFERENCE_LAN, LanSeeting);
		ed.putLong(IMAGECAKE_PERIOD, imagecake_period);
		ed.commit();
	}
	
	/**
	 * Removes one saved account and its password. For example, "alice_bob_" with count "bob"
	 * becomes "alice_".
	 */
	public void clearCountData(Context cxt,String count){
		SharedPreferences sp = cxt.getSharedPreferences(USER_PREFERENCE,Context.MODE_PRIVATE);
		String nameStr =sp.getString(USER_PREFERENCE_UNLIST, "");
		Editor ed = sp.edit();
		nameStr = nameStr.replace(count+"_", "");
		ed.putString(USER_PREFERENCE_UNLIST, nameStr);
		ed.remove(USER_PREFERENCE_PW + count);
		ed.commit();
	}
	
	/**
	 * The first call only records the current time and returns false. Later calls return true, and
	 * restart the period, once the whole days since the stored time exceed 6. At 6.9 days the
	 * integer division gives 6, so the result is false; at 7 days it gives 7, so the result is
	 * true.
	 */
	public boolean isCleanImageCake(Context cxt){
		boolean flag = false;
		SharedPreferences sp = cxt.getSharedPreferences(UserPreferenceUtil.USER_PREFERENCE,Context.MODE_PRIVATE);
		long recodeTime=sp.getLong(UserPreferenceUtil.IMAGECAKE_PERIOD, 0);
		if(recodeTime==0){
			Editor editor=sp.edit();
			editor.putLong(UserPreferenceUtil.IMAGECAKE_PERIOD, System.currentTimeMillis());
			editor.commit();
		}else{
			long currentTime=System.currentTimeMillis();
			if((currentTime-recodeTime)/1000/60/60/24>6){
				Editor editor=sp.edit();
				editor.putLong(UserPreferenceUtil.IMAGECAKE_PERIOD, System.currentTimeMillis());
				editor.commit();
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 读取版本号
	 * 
	 * @param context应用程序上下文
	 * @return版本号，如果无此信息，返回0
	 */
	public int getXMLVersionCode(Context context) {
		// Mode 0 is the value of Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(VERSION, 0);
		int verCode = settings.getInt(VERSION, 0);
		// With no stored code, the current one is recorded for the next call, but this call still
		// reports 0.
		if(verCode == 0 ) {
			writeVersionCode(context);
			return 0;
		}
		return verCode;
	}
	
	/**
	 * 写入当前版本号
	 * @param context
	 */
		public void writeVersionCode(Context context) {
		int currentVerCode = Basic_Util.getAppVersion(context);
		// A zero from Basic_Util.getAppVersion is not written, so the stored value stays absent
		// and later reads keep returning 0.
		if (currentVerCode != 0) {
		Editor editor = context.getSharedPreferences(VERSION, 0).edit();
		editor.putInt(VERSION, currentVerCode);
		editor.commit();
	
	}
	}
		
	
	
	/**
	 * 写入推送开关
	 * @param context
	 * @param isPush
	 */
		public void writePushSetting(Context context,boolean  isPush) {
			Editor editor = context.getSharedPreferences(SETTING, 0).edit();
			editor.putBoolean("push", isPush);
			editor.commit();
		}
		
		/**
		 * 取得推送开关
		 * @param context
		 * @return
		 */
		public boolean getPushSetting(Context context){
			SharedPreferences settings=context.getSharedPreferences(SETTING, 0);
			// Push is treated as on until it is first written.
			boolean isPush=settings.getBoolean("push", true);
			return isPush;
		}
		
	
		
		
		public static cn.com.pelrovio.projectk.act.legwork.TrackSetting getTrackSetting(
				Context context) {

			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SETTING, 0);
			// Missing values fall back to 0, and missing days fall back to null.
			int is_auto_point = sharedPreferences.getInt("is_auto_point", 0);
			long get_start_time = sharedPreferences.getLong("get_start_time", 0);
			long get_end_time = sharedPreferences.getLong("get_end_time", 0);
			Set<String> strSet = sharedPreferences.getStringSet("get_days", null);
			cn.com.pelrovio.projectk.act.legwork.TrackSetting trackSetting = new cn.com.pelrovio.projectk.act.legwork.TrackSetting(
					is_auto_point, get_start_time, get_end_time, strSet);

			return trackSetting;
		}

		public static void writeTrackSetting(Context context,
				cn.com.pelrovio.projectk.act.legwork.TrackSetting trackSetting) {

			Editor edit = context.getSharedPreferences(SETTING, 0).edit();
			edit.putInt("is_auto_point", trackSetting.getIs_auto_point());
			edit.putLong("get_start_time", trackSetting.getGet_start_time());
			edit.putLong("get_end_time", trackSetting.getGet_end_time());
			// When the days are null, the set already stored is left unchanged rather than
			// removed. Otherwise the days are copied into a new HashSet before being stored.
			if (trackSetting.getGet_days() != null) {
				Set<String> strSet = new HashSet<String>(
						trackSetting.getGet_days());
				edit.putStringSet("get_days", strSet);
			}

			edit.commit();
		}
		
		
		
		public void setUserInfo(Context context,String user_info){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
			Editor ed=sharedPreferences.edit();
			ed.putString("user_info", user_info);
			ed.commit();
		}
		
		
		public void saveInstallFuction(Context context,String select_items){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
			Editor ed=sharedPreferences.edit();
			ed.putString("install_fuction", select_items);
			ed.commit();
		}
		
		public String getInstallFuction(Context context){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
		
			// Returns null until saveInstallFuction has been called.
			return sharedPreferences.getString("install_fuction", null);
		}
		
		public String getUserInfo(Context context){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
		
			// Returns null until setUserInfo has been called.
			return sharedPreferences.getString("user_info", null);
		}
		
		public void setWpsDownloaded(Context context){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
			Editor ed=sharedPreferences.edit();
			ed.putBoolean("WPS_ISDOWNLOADED", true);
			ed.commit();
		}
		
		public boolean getIsWpsDownloaded(Context context){
			SharedPreferences sharedPreferences=context.getSharedPreferences(USERINFO, 0);
			// The flag is false until setWpsDownloaded has been called once. No method here sets
			// it back to false.
			return sharedPreferences.getBoolean("WPS_ISDOWNLOADED", false);
		}
		
	
}

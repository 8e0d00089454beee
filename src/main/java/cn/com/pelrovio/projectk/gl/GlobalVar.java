/*
 * Holds process-wide static state for the app: login and refresh flags, numeric codes for load
 * results, and two maps from function id to a tile colour and a Chinese display name. The UserInfo
 * nested class keeps the current user's profile in static fields. Its insertData method fills
 * those fields from a JSON object and reports whether the member id has changed. Two helpers read
 * the screen size and a dimension resource from a Context. None of the state is synchronized;
 * every reader and writer shares the same fields.
 */
package cn.com.pelrovio.projectk.gl;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.http.HttpAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVar {
	/**
	 * Plain static flags that start false and are never reset in this class. Any code that sets
	 * one must clear it itself.
	 */
	public static boolean IS_LOGIN = false;
	public static String USER_EMAIL = "";
	public static final int MICRO_CHAT_SOURCE = 3;
	public static boolean MICRO_CHAT_DETAIL_REFRESH = false;
	public static boolean CLOCKING_EXTRA_WORK_REFRESH = false;
	public static boolean CLOCKING_LEAVE_REFRESH = false;
	public static boolean CLOCKING_OUTWORK_REFRESH = false;
	public static boolean CLOCKING_APPROVED_REFRESH = false;
	public static boolean CLOCKING_WORK_RECORD_REFRESH1 = false;
	public static boolean CLOCKING_WORK_PLAN_REFRESH = false;
	public static boolean CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH=false;
	public static boolean MAINACT_NOTIFICATION_REFRESH=false;
	public static boolean IS_LOGIN_SUCCESS = false;
	/**
	 * A mutable list shared by the whole process. Items added here stay until some code removes
	 * them.
	 */
	public static  ArrayList<Member_id_info> calendarAuthMembers=new ArrayList<Member_id_info>();

    /**
     * Result codes 1 to 5. Each code has its own value, so a caller can switch on it.
     */
    public static final int MESSAGETYPE_SUCESS = 1;//数据加载成功
	public static final int MESSAGETYPE_NO_CONNECT = 2;//网络未连接
	public static final int MESSAGETYPE_NULL_STRING = 3;//不成功，服务器异常
	public static final int MESSAGETYPE_FAIL = 4;//不成功
	public static final int MESSAGETYPE_EXCEPTION = 5;//程序异常

    /**
     * Keys are the integer forms of the Main_Function ids in FunctionList. Values are packed ARGB
     * ints from Color.parseColor, which gives a six-digit "#RRGGBB" string full alpha.
     */
    public static  Map<Integer,Integer> APPCOLORS = new HashMap<Integer, Integer>();
    /**
     * The key set differs from APPCOLORS: 8, 12 and 17 appear only here, and 1 appears only in
     * APPCOLORS. HashMap.get returns null for any key a map lacks.
     */
    public static  Map<Integer,String> APPNAMES = new HashMap<Integer, String>();
	static {
        APPCOLORS.put(1000, Color.parseColor("#4dc885")); //系统公告
        APPCOLORS.put(999,Color.parseColor("#ffc16a")); //私信
        APPCOLORS.put(998,Color.parseColor("#1ae0b7")); //日程
        APPCOLORS.put(997,Color.parseColor("#ffeab6")); //通讯录

        APPCOLORS.put(1, Color.parseColor("#faf3b8"));
        APPCOLORS.put(2, Color.parseColor("#bbcd64")); //学习
        APPCOLORS.put(3, Color.parseColor("#fc997b")); //考勤
        APPCOLORS.put(4, Color.parseColor("#ffaa3f")); //文档
        APPCOLORS.put(5,Color.parseColor("#70cd7f")); //微聊
        APPCOLORS.put(6,Color.parseColor("#fd8557")); //微邮
        APPCOLORS.put(7,Color.parseColor("#fbdc49")); //老板直通车
        APPCOLORS.put(9,Color.parseColor("#5faffe")); //工资条
        APPCOLORS.put(10,Color.parseColor("#ffc16a")); //周报加日报
        APPCOLORS.put(11,Color.parseColor("#abc966")); // 财务报销
        APPCOLORS.put(13, Color.parseColor("#fd8557")); //任务
        APPCOLORS.put(14,Color.parseColor("#1bbc9b")); //会议
        APPCOLORS.put(15,Color.parseColor("#fe2323")); //待办/已办
        APPCOLORS.put(16,Color.parseColor("#fd9595")); //问答
        APPCOLORS.put(18,Color.parseColor("#59d5bc")); //外勤管理
        APPCOLORS.put(21,Color.parseColor("#57a9fa")); //项目管理

        APPCOLORS.put(22,Color.parseColor("#7a9501")); //固定资产
        APPCOLORS.put(23,Color.parseColor("#fc997b")); //考勤专业版

        APPNAMES.put(1000, "公告"); //系统公告
        APPNAMES.put(999,"私信"); //私信
        APPNAMES.put(998,"日程"); //日程
        APPNAMES.put(997,"通讯录"); //通讯录

        APPNAMES.put(2, "学习"); //学习
        APPNAMES.put(3, "考勤标准版"); //考勤
        APPNAMES.put(4, "文档"); //文档
        APPNAMES.put(5,"微聊"); //微聊
        APPNAMES.put(6,"微邮"); //微邮
        APPNAMES.put(7,"老板直通车"); //老板直通车


        APPNAMES.put(8,"导航");
        APPNAMES.put(9,"工资条"); //工资条
        APPNAMES.put(10, "周报日报"); //周报加日报
        APPNAMES.put(11,"财务报销"); //财务报销
        APPNAMES.put(12, "自定义流程"); //自定义流程
        APPNAMES.put(13, "任务"); //任务
        APPNAMES.put(14,"会议"); //会议
        APPNAMES.put(15,"代办"); //待办/已办
        APPNAMES.put(16,"问答"); //问答
        APPNAMES.put(17,"考核成绩");
        APPNAMES.put(18,"外勤管理"); //外勤管理
        APPNAMES.put(21,"项目管理"); //项目管理

        APPNAMES.put(22,"固定资产"); //固定资产
        APPNAMES.put(23,"考勤专业版"); //考勤专业版
	}
	
	/**
	 * All fields are static, so the app holds one user profile at a time. The strings start as ""
	 * rather than null, so the member_id.equals check in insertData works before any data has been
	 * loaded.
	 */
	public static class UserInfo {
		public static String member_id = "", account = "", company_id = "", company_name = "", avatar = "", backgroud = "", member_name = "", nickname = "", sex = "", department_id = "", position_id = "", details = "", exp = "", score = "", email = "", mobile = "", phone = "", qq = "", department_name = "", position_name = "", birthday = "", weibo = "", weixin = "",message_count="",pm_count="",superior_name = "";
		public static int  junior,superior_id,announce_create;
		public static int work_start_time_hour,work_end_time_hour,work_start_time_minute,work_end_time_minute,IS_OUTWROK,IS_KAOQIN_DYNAMICALLY_MEMBER;
		/** 
		* 如果当前登录的是同一个帐号返回true，否则返回false
		  */
		public static boolean  insertData(JSONObject jsonobj) {
			// Stays true if a JSONException or NumberFormatException is thrown before the
			// member_id comparison runs. For example, a missing "avatar" key returns true with no
			// fields changed.
			boolean isSameMember = true;
			try {
				String avatar = jsonobj.getString("avatar");
				// Any value containing "http" is kept as is; otherwise the server base address is
				// prefixed. For example, "/img/a.png" becomes HttpAddress.GL_ADDRESS +
				// "/img/a.png".
				if(avatar.contains("http")){
					UserInfo.avatar = avatar;
				}else {
					UserInfo.avatar = HttpAddress.GL_ADDRESS + avatar;
				}
				UserInfo.birthday = jsonobj.getString("birthday");
				UserInfo.company_id = jsonobj.getString("company_id");
				UserInfo.company_name = jsonobj.getString("company_name");
				UserInfo.department_id = jsonobj.getString("department_id");
				String background=jsonobj.getString("background_images");
				if(background.contains("http")){
					UserInfo.backgroud=background;
				}else{
					UserInfo.backgroud = HttpAddress.GL_ADDRESS +background;
				}
				UserInfo.department_name = jsonobj.getString("department_name");
				UserInfo.account = jsonobj.getString("account");

			    // Fields are written one at a time. If a key is missing partway through, the
			    // fields already assigned keep their new values and the later ones keep the
			    // previous user's values.
			    UserInfo.email = jsonobj.getString("email");
				// The check must come before member_id is overwritten on the next line. On the
				// first load member_id is "", so any non-empty incoming id gives false.
				if(member_id.equals(jsonobj.getString("member_id")))
				{
					isSameMember = true;
				}
				else
				{
					isSameMember = false;
				}
				UserInfo.member_id = jsonobj.getString("member_id");
				UserInfo.member_name = jsonobj.getString("member_name");
				UserInfo.mobile = jsonobj.getString("mobile");
				UserInfo.nickname = jsonobj.getString("nickname");
				UserInfo.phone = jsonobj.getString("phone");
				UserInfo.details = jsonobj.getString("details");
				UserInfo.exp = jsonobj.getString("exp");
				UserInfo.score = jsonobj.getString("score");
				UserInfo.position_id = jsonobj.getString("position_id");
				UserInfo.position_name = jsonobj.getString("position_name");
				UserInfo.qq = jsonobj.getString("qq");
				
				UserInfo.sex = jsonobj.getString("sex");
				UserInfo.weibo = jsonobj.getString("weibo");
				UserInfo.weixin = jsonobj.getString("weixin");
				UserInfo.junior =jsonobj.getInt("junior");
				UserInfo.superior_id =jsonobj.getInt("superior_id");
				JSONArray timeArray =jsonobj.getJSONArray("work_time");
				UserInfo.announce_create=jsonobj.getInt("announce_create");
				if(timeArray!=null){
				// 工作时间以当天的秒数给出
				int work_time_start=Integer.valueOf(timeArray.get(0).toString());
				int work_time_end=Integer.valueOf(timeArray.get(1).toString());
				UserInfo.work_start_time_hour = work_time_start / 3600;
				UserInfo.work_start_time_minute = work_time_start % 3600 == 0 ? 0 : (work_time_start % 3600) / 60;
				UserInfo.work_end_time_hour = work_time_end / 3600;
				UserInfo.work_end_time_minute = (work_time_end % 3600) == 0 ? 0 : (work_time_end % 3600) / 60;
				}
				//特殊外勤人员
				UserInfo.IS_OUTWROK=jsonobj.getInt("is_outwrok");
				//是否动态考勤标识
				UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER=jsonobj.getInt("is_kaoqin_dynamically_member");
				
			} catch (JSONException e) {
				// Both exceptions are only printed. The caller still gets a boolean and cannot
				// tell that parsing stopped early.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return isSameMember;
		}
		
		
	}
	/**
	 * Returns {widthPixels, heightPixels} from the default display's metrics, in that order, as a
	 * new two-element array on each call.
	 */
	public static int [] getSCREEN(Context context){
		int [] s = new int[2];
		DisplayMetrics  dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        s[0] = dm.widthPixels;
        s[1] = dm.heightPixels;
        return s;
	}
	/**
	 * Resources.getDimension returns the public_dimen_dp resource converted to pixels for the
	 * current density. If that resource were 1dp on a screen of density 2.0, the result would be
	 * 2.0.
	 */
	public static float getPx(Context context){
		return  context.getResources().getDimension(R.dimen.public_dimen_dp);
	}

}

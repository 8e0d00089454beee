/*
 * Turns a notification record, given as an integer typeID plus a JSON payload string, into what a
 * message list needs: an icon resource, a category label, a localized line of text and an Intent
 * for the matching screen. The four lookups are stateless and independent of each other. The one
 * exception is getMessage case 47, which reads the global GlobalVar.UserInfo.IS_OUTWROK flag, and
 * all resource text comes through the BaseApplication singleton. getImageRes and getTypeName test
 * the same typeID groups, so a change to one grouping belongs in both. A typeID that a lookup does
 * not handle falls back to 0, an empty string or an Intent with no target.
 */
package cn.com.pelrovio.projectk.gl;

import android.app.Activity;
import android.content.Intent;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.dailyweekly.DayWeekReportDetial;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MainFragmentAct;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_VoteDetail;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chat_detail;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.projectmanager.ProjectDetailActivity;
import cn.com.pelrovio.projectk.act.question.QuestionMainAct;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleBaseActivity;
import cn.com.pelrovio.projectk.act.task2.NewCreatTaskActivity;
import cn.com.pelrovio.projectk.act.task2.TaskDiscussListActivity;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so callers use it without creating an
 * instance.
 */
public class AppMessageID2Str {
	/**
	 * Resolves a string resource through the application singleton rather than a Context argument,
	 * which lets the static methods build text without an Activity; it depends on
	 * BaseApplication.getInstance() returning the running application.
	 */
	public static String getString(int id) {
		return BaseApplication.getInstance().getString(id);
	}

	/**
	 * Maps a typeID to a drawable by testing typeID groups in a fixed order, and the first match
	 * wins. For example, 77 fails the earlier tests, falls in the 75..80 range and returns
	 * icon_msg_kaoqing, while 8 lands in the 5..8 range and returns icon_msg_weiliao.
	 */
	public static int getImageRes(int applicationID, int typeID) {
		int imagid;
		imagid = R.drawable.icon_msg_kaoqing;
		// The chain stops at the first true test, so a typeID listed in two groups takes the icon
		// of the earlier group; reordering the branches can change results.
		if (typeID == 15)
			imagid = R.drawable.icon_msg_gonggao;
		else if (typeID == 20)
			imagid = R.drawable.icon_msg_gongzhi;
		else if (typeID == 26)
			imagid = R.drawable.icon_msg_richen;
		else if (typeID == 16)
			imagid = R.drawable.icon_msg_tongxunlu;
		else if (typeID == 29 || typeID == 31 || typeID == 32 || typeID == 62 || typeID == 33
				|| typeID == 34 || typeID == 106 || typeID == 107 || typeID == 108)
			imagid = R.drawable.icon_msg_renwu;
		else if ((typeID >= 10 && typeID <= 14) || (typeID >= 75 && typeID <= 80) || typeID == 61
				|| typeID == 92)
			imagid = R.drawable.icon_msg_kaoqing;
		else if (typeID == 21 || typeID == 22 || typeID == 82 || typeID == 50)
			imagid = R.drawable.icon_msg_ribao;
		else if (typeID == 17 || typeID == 18)
			imagid = R.drawable.icon_msg_wendang;
		else if (typeID == 38)
			imagid = R.drawable.icon_msg_wenda;
		else if (typeID == 30)
			imagid = R.drawable.icon_msg_daiban;
		else if (typeID == 45 || typeID == 46 || typeID == 47)
			imagid = R.drawable.icon_msg_waiqing;
		else if (typeID == 9)
			imagid = R.drawable.icon_msg_weiyou;
		else if ((typeID >= 5 && typeID < 9) || typeID == 35)
			imagid = R.drawable.icon_msg_weiliao;
		else if ((typeID >= 23 && typeID <= 25) || typeID == 28 || typeID == 56 || typeID == 68)
			imagid = R.drawable.icon_msg_baoxiao;
		else if (typeID == 54 || typeID == 55)
			imagid = R.drawable.icon_msg_xiangmu;
		else if (typeID == 57 || typeID == 58 || typeID == 59 || typeID == 68 || typeID == 60
				|| typeID == 64 || typeID == 63 || typeID == 65 || typeID == 66)
			imagid = R.drawable.icon_msg_zhichan;
		else if (typeID == 83 || typeID == 85 || typeID == 88 || typeID == 89)
			imagid = R.drawable.icon_msg_huiyi;
		else
			imagid = 0;
		// Any typeID outside every group, such as 19, 27 or 99, returns 0, which Android never
		// uses as a valid resource ID, so callers must treat 0 as no icon.
		return imagid;
	}

	/**
	 * Uses the same typeID groups as getImageRes and returns a fixed Chinese category label for
	 * the group the typeID falls in.
	 */
	public static String getTypeName(int applicationID, int typeID) {
		// The empty string is the fallback for every typeID not in a group, for example 19 or 93.
		String name = "";
		// 38 is tested before the attendance ranges here, unlike in getImageRes, but 38 is in no
		// other group, so the different order gives the same results.
		if (typeID == 15)
			name = "公告";
		else if (typeID == 20)
			name = "工资条";
		else if (typeID == 26)
			name = "日程";
		else if (typeID == 16)
			name = "通讯录";
		else if (typeID == 29 || typeID == 31 || typeID == 32 || typeID == 62 || typeID == 33
				|| typeID == 34 || typeID == 106 || typeID == 107 || typeID == 108)
			name = "任务跟催";
		else if (typeID == 38)
			name = "有问有答";
		else if ((typeID >= 10 && typeID <= 14) || (typeID >= 75 && typeID <= 80) || typeID == 61
				|| typeID == 92)
			name = "考勤管理";
		else if (typeID == 21 || typeID == 22 || typeID == 82 || typeID == 50)
			name = "工作报告";
		else if (typeID == 17 || typeID == 18)
			name = "文档管理";
		else if (typeID == 30)
			name = "待办事项";
		else if (typeID == 45 || typeID == 46 || typeID == 47)
			name = "外勤管家";
		else if (typeID == 9)
			name = "微邮";
		else if ((typeID >= 5 && typeID < 9) || typeID == 35)
			name = "微聊";
		else if ((typeID >= 23 && typeID <= 25) || typeID == 28 || typeID == 56 || typeID == 68)
			name = "费用申请";
		else if (typeID == 54 || typeID == 55)
			name = "项目管理";
		else if (typeID == 57 || typeID == 58 || typeID == 59 || typeID == 68 || typeID == 60
				|| typeID == 64 || typeID == 63 || typeID == 65 || typeID == 66)
			name = "固定资产";
		else if (typeID == 83 || typeID == 85 || typeID == 88 || typeID == 89)
			name = "会议管理";
		return name;
	}
	//国际化
	public static String getMessage(int applicationID, int typeID, String MessageJSON) throws JSONException {
		// jobj stays null when the payload is null or empty, and every case below reads it, so a
		// handled typeID with no payload throws NullPointerException; only an unhandled typeID
		// such as 41 returns an empty string without touching jobj.
		JSONObject jobj = null;
		// A non-empty payload that is not a JSON object makes the JSONObject constructor throw
		// JSONException, which propagates to the caller.
		if (MessageJSON != null && !MessageJSON.equals(""))
			jobj = new JSONObject(MessageJSON);
		// The message starts empty, so a typeID with no case, or an inner type with no case and no
		// prefix, returns an empty string.
		String message = "";
		// Two access styles are mixed. optString and optInt return an empty string or 0 for a
		// missing key, while getString, getInt and get throw JSONException. Cases that use only
		// opt* tolerate sparse payloads; the others need every key they read.
		switch (typeID) {
			case 5: // 微聊
				// Cases 5 to 8 differ only in the resource appended after member_name.
				message = jobj.optString("member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_1);
				break;
			case 6: // 微聊
				message = jobj.optString("member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_2);
				break;
			case 7: // 微聊
				message = jobj.optString("member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_3);
				break;
			case 8: // 微聊
				message = jobj.optString("member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_4);
				break;
			case 9: // 微邮
				message = jobj.optString("member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_5);
				break;
			case 10: // 请假
				message = BaseApplication.getInstance().getString(R.string.gl_txt_6);
				// The prefix is set first and the approval state is appended by type 1 to 4. Any
				// other type, including a missing key that optInt reads as 0, leaves just the
				// prefix. For example, type 2 with leave_member_name X gives gl_txt_6 + X +
				// gl_txt_8.
				switch (jobj.optInt("type")){
					case 1:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_7));
						break;
					case 2:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_8));
						break;
					case 3:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.verifying));
						break;
					case 4:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.verify_success));
						break;
				}
				break;
			case 11: // 调休
				message = BaseApplication.getInstance().getString(R.string.gl_txt_9);
				switch (jobj.optInt("type")){
					case 1:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_7));
						break;
					case 2:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.gl_txt_8));
						break;
					case 3:
						message += (jobj.optString("leave_member_name") + BaseApplication.getInstance().getString(R.string.verifying));
						break;
					case 4:
						// The class helper getString resolves the same resource as the longer
						// BaseApplication form used in the sibling branches.
						message += (jobj.optString("leave_member_name") + getString(R.string.verify_success));
						break;
				}
				break;
			case 12: // 补卡
				// This prefix is a literal string rather than a resource, so it stays the same
				// whatever the app language; the type switch below follows the case 10 pattern.
				message = "我的补卡申请已被";
				switch (jobj.optInt("type")){
					case 1:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_7));
						break;
					case 2:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_8));
						break;
					case 3:
						message += (jobj.optString("leave_member_name") + getString(R.string.verifying));
						break;
					case 4:
						message += (jobj.optString("leave_member_name")  + getString(R.string.verify_success));
						break;
				}
				break;
			case 13: // 公出
				message = getString(R.string.gl_txt_10);
				switch (jobj.optInt("type")){
					case 1:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_7));
						break;
					case 2:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_8));
						break;
					case 3:
						message += (jobj.optString("leave_member_name") + getString(R.string.verifying));
						break;
					case 4:
						message += (jobj.optString("leave_member_name")  + getString(R.string.verify_success));
						break;
				}
				break;
			case 14: // 请假
				// Only type 5 is handled here; any other type leaves the message empty.
				switch (jobj.optInt("type")){
					case 5:
						message = jobj.optString("leave_member_name") + getString(R.string.gl_txt_12) + jobj.optString("leave_name") + getString(R.string.gl_txt_11)
								+ getString(R.string.gl_txt_13);
						break;
				}
				break;
			case 15: // 公告
				message = jobj.optString("send_member_name") + getString(R.string.gl_txt_14)
						+ jobj.optString("add_date") + getString(R.string.gl_txt_15) + jobj.optString("title");
				break;
			case 16: // 通迅录
				// get returns the raw JSON value and string concatenation calls its toString, so a
				// numeric add_date or group_name prints as its number; a missing key throws
				// JSONException.
				message = jobj.optString("member_name") + getString(R.string.gl_txt_14)
						+ jobj.get("add_date") + getString(R.string.gl_txt_16) + jobj.get("group_name");
				break;
			case 17: // 文档添加
				// 0为文件 ，1为文件夹
				if (jobj.optInt("is_folde") == 1) {
					message = jobj.getString("member_name") + getString(R.string.gl_txt_17)
							+ jobj.getString("documents_name");
				} else {
					message = jobj.getString("member_name") + getString(R.string.gl_txt_18)
							+ jobj.getString("documents_name");
				}
				break;
			case 18:// 文档编辑
				// Same folder test as case 17, but with the edit resources gl_txt_19 and
				// gl_txt_20.
				if (jobj.optInt("is_folde") == 1) {
					message = jobj.getString("member_name") + getString(R.string.gl_txt_19)
							+ jobj.getString("documents_name");
				} else {
					message = jobj.getString("member_name") + getString(R.string.gl_txt_20)
							+ jobj.getString("documents_name");
				}
				break;
			case 19: // 日程安排
				// Every field here is read with optString, so missing fields become empty text
				// inside the sentence instead of causing a failure.
				message = jobj.optString("send_member_name") + getString(R.string.gl_txt_21)
						+ jobj.optString("add_time") + getString(R.string.gl_txt_22)
						+ jobj.optString("leave_type_name") + jobj.optString("action_start_time") + getString(R.string.to)
						+ jobj.optString("action_end_time") + getString(R.string.meeting_total)
						+ jobj.optString("action_run_time") + getString(R.string.gl_txt_23);
				break;
			case 20: // 工资条
				// getString throws JSONException if member_name or content is absent, so payloads
				// for 20 and 21 must carry both keys.
				message = jobj.getString("member_name") + getString(R.string.gl_txt_24)
						+ jobj.getString("content") + "（" + getString(R.string.notice_title_1) + "）";
				break;
			case 21: // 工作报告添加
				message = jobj.getString("member_name") + getString(R.string.gl_txt_24)
						+ jobj.getString("content") + getString(R.string.gl_txt_25);
				break;
			case 22: // 工作报告评论
				message = jobj.getString("member_name") + getString(R.string.gl_txt_26);
				break;
			case 23: // 费用申请
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_29);
				switch (applicationID) {
					default:
						break;
				}
				break;
			case 24: // 费用申请审批完成
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_30);
				switch (applicationID) {
					default:
						break;
				}
				break;
			case 25: // 费用申请抄送人
				message = jobj.getString("create_member_name") + getString(R.string.gl_txt_21)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_31);
				switch (applicationID) {
					default:
						break;
				}
				break;
			case 26: // 日程提醒所有类型
				// Types 1 to 10 choose the text. Types 5 and 6 leave out the title, and type 10
				// leaves out member_name and wraps start_time and end_time in parentheses. Any
				// other type returns an empty string.
				switch (jobj.optInt("type")) {
					case 1:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_32)
								+ jobj.getString("title");
						break;
					case 2:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_33)
								+ jobj.getString("title");
						break;
					case 3:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_34)
								+ jobj.getString("title");
						break;
					case 4:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_35)
								+ jobj.getString("title");
						break;
					case 5:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_36);
						break;
					case 6:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_37);
						break;
					case 7:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_38)
								+ jobj.getString("title");
						break;
					case 8:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_39)
								+ jobj.getString("title");
						break;
					case 9:
						message = jobj.getString("member_name") + getString(R.string.gl_txt_41)
								+ jobj.getString("title");
						break;
					case 10:
						message = getString(R.string.gl_txt_42)
								+ jobj.getString("title") + "(" + getString(R.string.gl_txt_43)
								+ jobj.getString("start_time") + getString(R.string.gl_txt_44)
								+ jobj.getString("end_time") + ")";
						break;
				}
				break;
			case 27: // 项目模块 ，项目创建者
				// Every type requires member_name and title through getString; types 4 to 6 also
				// read content with optString, so content may be missing. Types outside 1 to 6
				// give an empty string.
				switch (jobj.optInt("type")) {
					case 1:
						message = getString(R.string.gl_txt_45)
								+ jobj.getString("member_name")+ getString(R.string.gl_txt_46)
								+ jobj.getString("title");
						break;
					case 2:
						message = getString(R.string.gl_txt_47)
								+ jobj.getString("member_name")+ getString(R.string.gl_txt_48)
								+ jobj.getString("title");
						break;
					case 3:
						message = getString(R.string.gl_txt_49)
								+ jobj.getString("member_name")+ getString(R.string.gl_txt_50)
								+ jobj.getString("title");
						break;
					case 4: // 根据规则，项目编辑推动
						message = getString(R.string.gl_txt_51)
								+ jobj.getString("member_name")+ getString(R.string.gl_txt_52)
								+ jobj.getString("title")+getString(R.string.gl_txt_53)+jobj.optString("content");
						break;
					case 5: // 根据规则，项目阶段编辑推动
						message = getString(R.string.gl_txt_51)
								+ jobj.getString("member_name")+ getString(R.string.gl_txt_52)
								+ jobj.getString("title")+getString(R.string.gl_txt_54)+jobj.optString("content");
						break;
					case 6: // 根据规则，项目状态编辑推动
						message =getString(R.string.gl_txt_51)
								+ jobj.getString("member_name")+getString(R.string.gl_txt_55)
								+ jobj.getString("title")+jobj.optString("content");
						break;
				}
				break;
			case 28:
				message = jobj.getString("create_member_name") + getString(R.string.gl_txt_21)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.meeting_list_txt4);
				switch (applicationID) {
					default:
						break;
				}
				break;
			case 29: // 任务添加
				// The task-added text requires member_name, content and end_date, and a missing
				// one throws. Cases 31 to 34 read the same kind of keys with optString instead.
				message = jobj.getString("member_name") + getString(R.string.gl_txt_56)
						+ jobj.getString("content") + getString(R.string.gl_txt_57)
						+ jobj.getString("end_date") + getString(R.string.gl_txt_58);
				break;
			case 30: // 工作：代办事项
				message = getString(R.string.gl_txt_59)
						+ jobj.optString("content");
				break;
			case 31: // 任务完成
				message = jobj.optString("member_name") + getString(R.string.gl_txt_60)
						+ jobj.optString("content") + getString(R.string.gl_txt_57)
						+ jobj.optString("end_date") + getString(R.string.gl_txt_58);
				break;
			case 32: // 任务变更
				// The two dates sit between resource fragments. For example, old_end_date a and
				// new_end_date b yield member_name + gl_txt_61 + content + gl_txt_62 + a +
				// gl_txt_63 + b + gl_txt_64.
				message = jobj.optString("member_name") + getString(R.string.gl_txt_61)
						+ jobj.optString("content") + getString(R.string.gl_txt_62)
						+ jobj.optString("old_end_date") + getString(R.string.gl_txt_63)
						+ jobj.optString("new_end_date") + getString(R.string.gl_txt_64);
				break;
			case 33: // 任务-详情-下发给任务执行人
				message = jobj.optString("member_name") + getString(R.string.gl_txt_65)
						+ jobj.optString("content");
				break;
			case 34: // 取消任务
				// The trailing literal is not a resource, and enterToDetial sets no target class
				// for 34.
				message = jobj.optString("member_name") + getString(R.string.gl_txt_61)
						+ jobj.optString("content")
						+ getString(R.string.gl_txt_66) + " (取消任务不能查看)";
				break;
			case 35: // 微聊 收到投票
				message = jobj.optString("member_name") + getString(R.string.gl_txt_67);
				break;
			case 36: // 任务模块 你有一项新任务
				message = jobj.optString("member_name") + getString(R.string.gl_txt_68)
						+ jobj.optString("content") + getString(R.string.gl_txt_69);
				break;
			case 37: // 任务模块 任务到期
				message = jobj.optString("member_name") + getString(R.string.gl_txt_70)
						+ jobj.optString("content") + getString(R.string.gl_txt_71);
				break;
			case 38: // 有问必答 收到回复的提醒
				message = jobj.optString("member_name") + getString(R.string.gl_txt_72)
						+ jobj.optString("content");
				break;
			case 39: // 有问必答 收到评论的提醒
				message = jobj.optString("member_name") + getString(R.string.gl_txt_73);
				break;
			case 40: // 有问必答 收到赞的提醒
				message = jobj.optString("member_name") + getString(R.string.gl_txt_74);
				break;
			case 45: // 外勤 外勤打卡
				message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
						+ jobj.optString("add_date") + getString(R.string.gl_txt_75);
				break;
			case 46: // 外勤 外勤考察
				message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
						+ jobj.optString("add_date") + getString(R.string.gl_txt_76);
				break;
			case 47: // 外勤 下班打卡或者考察
				// Reads the global IS_OUTWROK flag at call time, so the same payload renders
				// differently per user: 0 appends a literal note after ticket_id, and any other
				// value leaves it out. active 1 selects gl_txt_77 and active 2 selects gl_txt_78.
				// Any other active, including a missing one, leaves the message empty.
				if (GlobalVar.UserInfo.IS_OUTWROK == 0) {
					if (jobj.optInt("active") == 1) {
						message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
								+ jobj.optString("add_date") + getString(R.string.gl_txt_77)
								+ jobj.optString("ticket_id")+",非外勤人员只能到web端查看";
					}
					else if (jobj.optInt("active") == 2) {
						message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
								+ jobj.optString("add_date") + getString(R.string.gl_txt_78)
								+ jobj.optString("ticket_id")+",非外勤人员只能到web端查看";
					}
				}
				else {
					if (jobj.optInt("active") == 1) {
						message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
								+ jobj.optString("add_date") + getString(R.string.gl_txt_77)
								+ jobj.optString("ticket_id");
					}
					else if (jobj.optInt("active") == 2) {
						message = jobj.optString("member_name") + getString(R.string.gl_txt_21)
								+ jobj.optString("add_date") + getString(R.string.gl_txt_78)
								+ jobj.optString("ticket_id");
					}
				}
				break;
			case 48: // 其他删除
				message = jobj.optString("member_name")
						+ jobj.optString("delete_date")+getString(R.string.gl_txt_79)
						+jobj.optString("content");
				break;
			case 49: //当多条请假推送以后，点击查看请假列表
				message = getString(R.string.gl_txt_80);
				// Same approval pattern as case 10, with the gl_txt_80 prefix.
				switch (jobj.optInt("type")){
					case 1:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_7));
						break;
					case 2:
						message += (jobj.optString("leave_member_name") + getString(R.string.gl_txt_8));
						break;
					case 3:
						message += (jobj.optString("leave_member_name") + getString(R.string.verifying));
						break;
					case 4:
						message += (jobj.optString("leave_member_name") + getString(R.string.verify_success));
						break;
				}
				break;
			case 50: // 工作报告
				message = jobj.optString("member_name") + getString(R.string.gl_txt_81);
				break;
			case 51: // 工作评论
				message = jobj.optString("member_name") + getString(R.string.gl_txt_82);
				break;
			case 52: // 日报提醒
				message = jobj.optString("report_member_name") + getString(R.string.gl_txt_83);
				break;
			case 53: // 周报提醒
				message = jobj.optString("report_member_name") + getString(R.string.gl_txt_84);
				break;
			case 54: // 项目-审批提醒
				message = jobj.optString("member_name");
				// Every type starts from member_name and picks its connecting resources. The
				// payload key read here is projcet_name, so the sender must use that key. A type
				// outside 1 to 6 leaves just member_name.
				switch (jobj.optInt("type")){
					case 1:
						message += (getString(R.string.gl_txt_21) + jobj.optString("projcet_name") + getString(R.string.gl_txt_85) +
								jobj.optString("title"));
						break;
					case 2:
						message += (getString(R.string.gl_txt_86) + jobj.optString("projcet_name") + getString(R.string.gl_txt_87) +
								jobj.optString("title"));
						break;
					case 3:
						message += (getString(R.string.gl_txt_88) + jobj.optString("projcet_name") + getString(R.string.gl_txt_87) +
								jobj.optString("title"));
						break;
					case 4:
						message +=  (getString(R.string.gl_txt_89) + jobj.optString("projcet_name") + getString(R.string.gl_txt_90) +
								jobj.optString("title"));
						break;
					case 5:
						message +=  (getString(R.string.gl_txt_21) + jobj.optString("projcet_name") + getString(R.string.gl_txt_91) +
								jobj.optString("title"));
						break;
					case 6:
						message +=  (getString(R.string.gl_txt_21) + jobj.optString("projcet_name")+ getString(R.string.gl_txt_92) +
								jobj.optString("title"));
						break;
				}
				break;
			case 55: // 项目-删除
				message = jobj.optString("member_name") + getString(R.string.gl_txt_93) +
						jobj.optString("projcet_name");
				break;
			case 56:
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_94);
				switch (applicationID) {
					default:
						break;
				}
				break;
			case 57: // 固定资产物品入库申请
				// Asset cases 57, 58, 60 and 63 to 66 start with the assets resource between
				// literal asterisks, followed by a literal plus sign; these characters are part of
				// the returned string.
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_29);
				;
				break;
			case 58: // 固定资产物品入库同意或者拒绝
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_30);
				;
				break;
			case 59: // 固定资产物品入库完成推送给抄送人
				// Here the asterisk comes after create_member_name instead of wrapping the assets
				// label.
				message = jobj.getString("create_member_name")  + "*" + getString(R.string.gl_txt_21)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_31);
				;
				break;
			case 60: // 固定资产物品借用同意或者拒绝
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_27)
						+ jobj.getString("add_date")+ getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_95);
				;
				break;
			case 61:
				// Case 92 builds nearly the same text without the asterisk, gl_txt_21 and
				// add_date.
				message = jobj.getString("send_member_name")  + "*" + getString(R.string.gl_txt_21)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_96)
						+ jobj.getString("start_date")+getString(R.string.to)
						+ jobj.getString("end_date")+getString(R.string.gl_txt_97);
				;
				break;
			case 62: // 任务-编辑任务
				message = jobj.getString("member_name") + getString(R.string.gl_txt_98)
						+ jobj.getString("content");
				break;
			case 63: // 固定资产借用: xxx取消了资产【xxx】的借用申请; 负责人（ceo）
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_106)
						+ jobj.getString("member_name")+ getString(R.string.gl_txt_107)
						+ jobj.getString("title");
				;
				break;
			case 64: // 您申请的<资产><名称>借用已被取消 申请人
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_108)
						+ jobj.getString("title");
				;
				break;
			case 65: // 您申请的<资产名称>借用已被拒绝; 申请人
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_99)
						+ jobj.getString("title")
						+ getString(R.string.gl_txt_100);
				;
				break;
			case 66: // 您申请的<资产名称>借用已被同意; 申请人
				message = "*" + getString(R.string.assets)  + "*+" + getString(R.string.gl_txt_99)
						+ jobj.getString("title")
						+ getString(R.string.gl_txt_101);
				;
				break;
			case 67: // 提醒
				message = "*" + getString(R.string.gl_txt_102)  + "*"
						+ jobj.getString("send_date") + getString(R.string.gl_txt_103)
						+ jobj.getString("remind_body");
				;
				break;
			case 68:
				message = "*" + getString(R.string.gl_txt_104)  + "*" + jobj.getString("send_member_name")
						+ getString(R.string.gl_txt_14)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_105);
				;
				break;
			case 69: //您有一份新的【费用申请】
				// Cases 69 to 74 come in pairs: odd IDs end with gl_txt_29 and even IDs end with
				// gl_txt_30, the same two endings used by 23 and 24.
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_29);
				break;
			case 70: // 费用申请审批完成
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_30);
				break;
			case 71: //您有一份新的【工资申请】
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_29);
				break;
			case 72: // 工资申请审批完成
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_30);
				break;
			case 73: //您有一份新的【固定资产申请】
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_29);
				break;
			case 74: // 固定资产申请审批完成
				message = getString(R.string.gl_txt_27)
						+ jobj.getString("add_date") + getString(R.string.gl_txt_28)
						+ jobj.getString("title") + getString(R.string.gl_txt_30);
				break;
			case 75:
				message = getString(R.string.gl_txt_6)
						+ jobj.getString("leave_member_name");
				// Unlike cases 10 to 13, leave_member_name joins the prefix before the switch, and
				// type is read with getInt, so a payload without type throws JSONException instead
				// of returning the prefix. For example, type 3 gives gl_txt_6 + name + verifying.
				switch (jobj.getInt("type")) {
					case 1:
						message = message + getString(R.string.gl_txt_7);
						break;
					case 2:
						message = message + getString(R.string.gl_txt_8);
						break;
					case 3:
						message = message + getString(R.string.verifying);
						break;
					case 4:
						message = message + getString(R.string.verify_success);
						break;
				}
				break;
			case 76:
				// Cases 76 to 79 repeat case 75 with the prefixes gl_txt_110, gl_txt_111,
				// gl_txt_112 and gl_txt_109.
				message = getString(R.string.gl_txt_110)
						+ jobj.getString("leave_member_name");
				switch (jobj.getInt("type")) {
					case 1:
						message = message + getString(R.string.gl_txt_7);
						break;
					case 2:
						message = message + getString(R.string.gl_txt_8);
						break;
					case 3:
						message = message + getString(R.string.verifying);
						break;
					case 4:
						message = message + getString(R.string.verify_success);
						break;
				}
				break;
			case 77:
				message = getString(R.string.gl_txt_111)
						+ jobj.getString("leave_member_name");
				switch (jobj.getInt("type")) {
					case 1:
						message = message + getString(R.string.gl_txt_7);
						break;
					case 2:
						message = message + getString(R.string.gl_txt_8);
						break;
					case 3:
						message = message + getString(R.string.verifying);
						break;
					case 4:
						message = message + getString(R.string.verify_success);
						break;
				}
				break;
			case 78:
				message = getString(R.string.gl_txt_112)
						+ jobj.getString("leave_member_name");
				switch (jobj.getInt("type")) {
					case 1:
						message = message + getString(R.string.gl_txt_7);
						break;
					case 2:
						message = message + getString(R.string.gl_txt_8);
						break;
					case 3:
						message = message + getString(R.string.verifying);
						break;
					case 4:
						message = message + getString(R.string.verify_success);
						break;
				}
				break;
			case 79:
				message = getString(R.string.gl_txt_109)
						+ jobj.getString("leave_member_name");
				switch (jobj.getInt("type")) {
					case 1:
						message = message + getString(R.string.gl_txt_7);
						break;
					case 2:
						message = message + getString(R.string.gl_txt_8);
						break;
					case 3:
						message = message + getString(R.string.verifying);
						break;
					case 4:
						message = message + getString(R.string.verify_success);
						break;
				}
				break;
			case 80:
				// Close to type 5 of case 14 but without gl_txt_11; here leave_member_name and
				// leave_name are required.
				message = jobj.getString("leave_member_name") + getString(R.string.gl_txt_12)
						+ jobj.getString("leave_name") + getString(R.string.gl_txt_13);
				break;
			case 81:
				message = jobj.getString("leave_member_name") + getString(R.string.gl_txt_21) + jobj.getString("add_time") + getString(R.string.gl_txt_22)
						+ jobj.getString("leave_type_name") + getString(R.string.meeting_list_txt4);
				break;

			case 82: // 工作： 岗位下的人员进行评论之后
				message = jobj.getString("member_name") + getString(R.string.gl_txt_113);
				break;
			case 83: // 会议：XXXX给你发来会议通知，点击查看。
				message = jobj.getString("member_name") + getString(R.string.gl_txt_114) + jobj.getString("title");
				break;
			case 84: // 会议：【XXXX会议】你已被指定为预约人；
				// Cases 84 and 86 share the gl_txt_115 join and differ only in the closing
				// resource.
				message = jobj.getString("member_name") + getString(R.string.gl_txt_115) + jobj.getString("title") + getString(R.string.gl_txt_116);
				break;
			case 85: // 会议：xxxx创建的XXX会议；点击分享到微聊
				message = jobj.getString("member_name") + getString(R.string.gl_txt_117) + jobj.getString("title") ;
				break;
			case 86: // 会议：【XXXX会议】已由xxxx转给你；点击查看
				message = jobj.getString("member_name") + getString(R.string.gl_txt_115) + jobj.getString("title") + getString(R.string.meeting_list_txt4);
				break;
			case 87: // 会议 你参加的XXX会议即将开始；
				message = jobj.getString("member_name") + getString(R.string.gl_txt_118) + jobj.getString("title") + getString(R.string.gl_txt_119);
				break;
			case 88: // 会议 你已加入会议【XXXX】；xxxx已加入为“主持人”；点击分享到微聊
				// The title comes before member_name here, the reverse of cases 83 to 87.
				message = getString(R.string.gl_txt_120) + jobj.getString("title")+ getString(R.string.gl_txt_121) +
						jobj.getString("member_name") + getString(R.string.gl_txt_122);
				break;
			case 89: // 会议 【xxxx会议】即将开始,点击查看;
				message = getString(R.string.gl_txt_123) + jobj.getString("title") + getString(R.string.gl_txt_124);
				break;
			case 90: // xxxx 评论了你的日报；
				// Cases 90 and 91 both require member_name, report_member_name and content; 91
				// puts gl_txt_21 between the names where 90 uses gl_txt_125.
				message = jobj.getString("member_name") + getString(R.string.gl_txt_125)+
						jobj.getString("report_member_name") + getString(R.string.gl_txt_126)+ jobj.getString("content");
				break;
			case 91: // xx 点赞你的日报；点击查看
				message = jobj.getString("member_name") + getString(R.string.gl_txt_21)+
						jobj.getString("report_member_name") + getString(R.string.gl_txt_127)+ jobj.getString("content");
				break;
			case 92:
				message = jobj.getString("send_member_name")
						+ getString(R.string.gl_txt_96)
						+ jobj.getString("start_date")
						+ getString(R.string.to)
						+ jobj.getString("end_date") + getString(R.string.gl_txt_97);
				break;
			case 93: // 外勤 打卡&考察
				message = jobj.getString("send_member_name") + getString(R.string.gl_txt_22)
						+ jobj.getString("leave_type_name") + jobj.getString("action_start_time") + getString(R.string.to)
						+ jobj.getString("action_end_time") + getString(R.string.meeting_list_txt4);
				break;
			case 106:
				// Cases 106 to 108 build their text from literal strings instead of resources, so
				// they stay the same whatever the app language.
				message = jobj.getString("member_name") + "评论了"
						+ jobj.getString("from_member_name") + "指派给"
						+ jobj.getString("to_member_name") + "的任务";
				break;
			case 107:
				message = jobj.getString("member_name") + "在"
						+ jobj.getString("from_member_name") + "指派给"
						+ jobj.getString("to_member_name") + "的任务中回复了"
						+ jobj.getString("to_reply_member_name");
				break;
			case 108:
				message = jobj.getString("member_name") + "将指派给您的任务("
						+ jobj.getString("content") + ")设置为未完成";
				break;
		}
		// The result is never null: every assignment is a concatenation or an optString result,
		// and a missing required key throws instead.
		return message;
	}
	/**
	 * Builds an Intent for the screen that shows the notified item but does not start it; the
	 * Activity serves only as the Context for setClass. Branches are tested in order and at most
	 * one runs. For typeIDs such as 19, 27, 34, 84 or 99 no class is set.
	 */
	public static Intent enterToDetial(Activity activity, int applicationID,
			int typeID, String MessageJSON) throws Exception {
		// Parses the payload the same way as getMessage. A null or empty payload leaves jobj null,
		// so any branch that reads it throws NullPointerException, while branches that only set a
		// class, such as 16, 26 or 30, work without a payload.
		JSONObject jobj = null;
		if (MessageJSON != null && !MessageJSON.equals(""))
			jobj = new JSONObject(MessageJSON);
		Intent intent = new Intent();
		// Chat typeIDs 5 to 8 pass a Micro_Chat_bean holding only ichat_id; optInt turns a missing
		// ichat_id into 0 rather than an error.
		if (typeID >= 5 && typeID < 9) {
			Micro_Chat_bean weiliao_bean = new Micro_Chat_bean();
			weiliao_bean.setIchat_id(jobj.optInt("ichat_id"));
			intent.putExtra("microChatBean", weiliao_bean);
			intent.putExtra("WEILIAO_TYPE", 1);
			intent.setClass(activity, Micro_chat_detail.class);
		} else if (typeID == 9) {// 微邮
			// The inbox ID is passed as a string, and emailTYPE is the string "0", not an int.
			intent.putExtra("emailID", jobj.optString("micromail_inbox_id"));
			intent.putExtra("emailTYPE", "0");
			intent.setClass(activity, Act_EmailDetial.class);
		} else if (typeID >= 10 && typeID <= 14) {
			intent.setClass(activity, ClockingAct.class);
			// subId carries the typeID itself, so this ClockingAct receives 10 to 14 unchanged.
			intent.putExtra("subId", typeID);
		} else if (typeID == 15) {
			// The notice bean is filled with getString, so announce_id, add_date, title and
			// send_member_name must all be present or JSONException is thrown; add_date goes into
			// the bean's create date.
			Noticeslist_bean noticesBean = new Noticeslist_bean();
			noticesBean.setAnnounce_id(jobj.getString("announce_id"));
			noticesBean.setCreate_date(jobj.getString("add_date"));
			noticesBean.setTitle(jobj.getString("title"));
			intent.putExtra("NoticeBean", noticesBean);
			intent.putExtra("sendMemberName",
					jobj.getString("send_member_name"));
			intent.setClass(activity, NoticeDetialAct.class);
		} else if (typeID == 16) {// 通迅录
			intent.setClass(activity, ContactsAct.class);
		} else if (typeID == 17 || typeID == 18) {// 文档
			intent.setClass(activity, DcumentAct.class);
			// Both document typeIDs send subId 18, so this extra does not tell 17 apart from 18.
			intent.putExtra("subId", 18);
		} else if (typeID == 19) {// 日程安排

		} else if (typeID == 20) {
			intent.setClass(activity, SalarysheetDetialAct.class);
			intent.putExtra("wage_id", jobj.getString("wage_id"));
		} else if (typeID == 21 || typeID == 22 || typeID == 82) {
			intent.setClass(activity, DayWeekReportDetial.class);
			// tab is 1 for 21, 3 for 22 and 4 for 82, and a missing report_id becomes 0.
			if (typeID == 21)
				intent.putExtra("tab", 1);
			else if (typeID == 22)
				intent.putExtra("tab", 3);
			else
				intent.putExtra("tab", 4);

			intent.putExtra("report_id", jobj.optInt("report_id"));
		} else if ((typeID >= 23 && typeID <= 25) || typeID == 28
				|| typeID == 56 || typeID == 68) {// 审批

			// The approval screen receives the raw typeID in subId; for example, 56 arrives as 56.
			intent.putExtra("subId", typeID);
			intent.setClass(activity, ApproveProcessMainAct.class);
		} else if (typeID == 26) {
			intent.setClass(activity, ScheduleBaseActivity.class);
		} else if (typeID == 30) {
			intent.setClass(activity, ToDoListAct.class);
		} else if (typeID == 34) {// 取消任务
		} else if (typeID == 29 || typeID == 31 || typeID == 32 || typeID == 62
				|| typeID == 33 || typeID == 108) {// 任务详情
			intent.setClass(activity, NewCreatTaskActivity.class);
			// getInt requires task_id in the payload. The extra is named taskId here and task_id
			// in the discussion branch below.
			intent.putExtra("taskId", jobj.getInt("task_id"));
		} else if (typeID == 106 || typeID == 107) {
			intent.setClass(activity, TaskDiscussListActivity.class);
			intent.putExtra("task_id", jobj.getInt("task_id"));
		} else if (typeID == 38) {
			intent.setClass(activity, QuestionMainAct.class);
		} else if (typeID == 35) {
			// Builds the same ichat_id-only bean as the chat branch but targets the vote detail
			// screen.
			Micro_Chat_bean weiliao_bean = new Micro_Chat_bean();
			weiliao_bean.setIchat_id(jobj.optInt("ichat_id"));
			intent.putExtra("WEILIAO_TYPE", 1);
			intent.putExtra("microChatBean", weiliao_bean);
			intent.setClass(activity, Micro_VoteDetail.class);
		} else if (typeID == 45) {
			intent.setClass(activity, LegWorkActivity.class);
			// For 45 and 46 the action extra equals the typeID.
			intent.putExtra("action", 45);
		} else if (typeID == 46) {
			intent.setClass(activity, LegWorkActivity.class);
			intent.putExtra("action", 46);
		} else if (typeID >= 50 && typeID <= 53 || typeID == 90 || typeID == 91) {
			// 50工作报告，51当日工作评论,52日报提醒，53周报提醒
			intent.putExtra("tab", jobj.optInt("tab"));
			// The condition above groups as (50..53) or 90 or 91, because && binds tighter than
			// ||. Unlike the 21/22/82 branch, tab comes from the payload and isShowComment is set;
			// a missing tab or report_id becomes 0.
			intent.putExtra("report_id", jobj.optInt("report_id"));
			intent.putExtra("isShowComment", true);
			intent.setClass(activity, DayWeekReportDetial.class);
		} else if (typeID == 54 || typeID == 55) { // 项目模块
			// A missing project_id becomes 0 through optInt.
			intent.putExtra("project_id", jobj.optInt("project_id"));
			intent.setClass(activity, ProjectDetailActivity.class);
		} else if (typeID == 57 || typeID == 58) { // 固定资产入库
			// Asset typeIDs map to action codes: 57 and 58 to 1, 59 to 5, 63 to 4, 65 to 2 and 66
			// to 3, while 60 and 64 set no action extra.
			intent.putExtra("action", 1);
			intent.setClass(activity, AssetsActivity.class);
		} else if (typeID == 59 || typeID == 68) {// 固定资产入库完成
			intent.putExtra("action", 5);
			intent.setClass(activity, AssetsActivity.class);
		} else if (typeID == 60 || typeID == 64) { // 固定资产借用
			intent.setClass(activity, AssetsActivity.class);
		} else if (typeID == 63) {
			intent.putExtra("action", 4);
			intent.setClass(activity, AssetsActivity.class);
		} else if (typeID == 65) {
			intent.putExtra("action", 2);
			intent.setClass(activity, AssetsActivity.class);
		} else if (typeID == 66) {
			intent.putExtra("action", 3);
			intent.setClass(activity, AssetsActivity.class);
		}
		else if(typeID == 80)
		{
			intent.putExtra("subId", 80);
			// This branch and the attendance branches below use the fully qualified kaoqin
			// ClockingAct, a different class from the imported act.clocking ClockingAct used for
			// 10 to 14.
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 81)
		{
			// No class is set for 81, so the returned Intent carries only the subId extra.
			intent.putExtra("subId", 81);
		}
		else if(typeID == 75)
		{
			intent.putExtra("subId", 75);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 76)
		{
			intent.putExtra("subId", 76);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 77)
		{
			intent.putExtra("subId", 77);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 78)
		{
			intent.putExtra("subId", 78);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 79)
		{
			intent.putExtra("subId", 79);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 61 || typeID == 92)
		{
			// 61 and 92 both send subId 92.
			intent.putExtra("subId", 92);
			intent.setClass(activity, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
		}
		else if(typeID == 83 || typeID == 85 || typeID == 88 || typeID == 89)//会议详情
		{
			// A missing meeting_id becomes 0 through optInt.
			intent.putExtra("meeting_id", jobj.optInt("meeting_id"));
			intent.setClass(activity, MeetingDetialAct.class);
		}
		else if(typeID == 87)//会议列表
		{
			// The meeting list receives subId 87.
			intent.putExtra("subId", typeID);
			intent.setClass(activity, MainFragmentAct.class);
		}
		else if(typeID == 84 || typeID == 86)//预约会议
		{
			// 84 and 86 set only this flag and no class.
			intent.putExtra("isTheSetNoStart", true);
		}
		// The Intent is returned even when no branch matched; it then has neither extras nor a
		// component.
		return intent;
	}
}

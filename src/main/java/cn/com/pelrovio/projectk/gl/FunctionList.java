/*
 * Builds one shared, process-wide list of the main-screen function entries when the class is first
 * loaded, and lets callers reset every entry's unread count. The static block creates each
 * Main_Function, then fills in its id, icon, image tag, target class name, display-name resource,
 * name tag and a starting count of "0". It then appends a chosen subset of them in a fixed order.
 * Nothing copies these objects, so a count changed on an entry is seen by every holder of the list
 * until clearMsg sets it back to "0".
 */
package cn.com.pelrovio.projectk.gl;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Main_Function;

import java.util.ArrayList;
import java.util.List;

public class FunctionList {
	
	/**
	 * Public and mutable: any code can add, remove or reorder entries, and those changes are seen
	 * process-wide. It is filled only once, by the static block below, so its contents depend on
	 * what else has touched it since the class loaded.
	 */
	public static List<Main_Function> fuctionlist = new ArrayList<Main_Function>();
	/**
	 * Runs once, on the first use of FunctionList, before fuctionlist or clearMsg can be reached.
	 * The list order comes from the add calls at the end of the block, not from the order in which
	 * the entries are built here.
	 */
	static
	{
		//系统公告
		Main_Function notice = new Main_Function();
		// Ids are kept as numeric strings. Their integer forms are the keys of GlobalVar.APPCOLORS
		// and GlobalVar.APPNAMES; for example, "1000" here matches key 1000 there.
		notice.setF_id("1000");
		notice.setF_imageId(R.drawable.icon_gonggao);
		notice.setF_image_tag("main_notice");
		// The target is held as a fully qualified class name in a plain string. Renaming or moving
		// that class therefore raises no compile error here, and every such string must be updated
		// by hand.
		notice.setF_invokeTo("cn.com.pelrovio.projectk.act.notice.NoticeAct");
		// F_name takes a string resource id for the label, while F_name_tag holds a plain text
		// key. Each entry sets both.
		notice.setF_name(R.string.main_center_notice);
		notice.setF_name_tag("main_center_notice");
		// The unread count is stored as a string and starts at "0"; clearMsg writes the same value
		// back.
		notice.setF_msnNum("0");

		//私信
		Main_Function pmsg = new Main_Function();
		pmsg.setF_id("999");
		pmsg.setF_imageId(R.drawable.icon_sixin);
		pmsg.setF_image_tag("main_pmsg");
		pmsg.setF_invokeTo("cn.com.pelrovio.projectk.act.person.PersonMessageList");
		pmsg.setF_name(R.string.person_message);
		pmsg.setF_name_tag("person_message");
		pmsg.setF_msnNum("0");

		//日程：
		Main_Function schedule = new Main_Function();
		// String.valueOf(998) yields "998", the same form as the quoted literals used for the
		// other ids.
		schedule.setF_id(String.valueOf(998));
		schedule.setF_imageId(R.drawable.icon_richen);
		schedule.setF_image_tag("schedule");
		schedule.setF_invokeTo("cn.com.pelrovio.projectk.act.schedule2.ScheduleBaseActivity");
		schedule.setF_name(R.string.schedule_);
		schedule.setF_name_tag("schedule");
		schedule.setF_msnNum("0");
		
	   //通讯录：
		Main_Function tongxunlu = new Main_Function();
		tongxunlu.setF_id("997");
		tongxunlu.setF_imageId(R.drawable.icon_tongxunlu);
		tongxunlu.setF_image_tag("main_linkbook");
		tongxunlu.setF_invokeTo("cn.com.pelrovio.projectk.act.contacts.ContactsAct");
		tongxunlu.setF_name(R.string.main_center_users);
		tongxunlu.setF_name_tag("main_center_users");
		tongxunlu.setF_msnNum("0");
		
		//学习
		Main_Function study = new Main_Function();
		study.setF_id("2");
		study.setF_imageId(R.drawable.icon_xuexi);
		study.setF_image_tag("main_study");
		// This target class sits outside the cn.com.pelrovio.projectk package tree. It is also the
		// only entry given a download URL, set just below.
		study.setF_invokeTo("cn.com.bc.pk.sd.act.ActMain");
		study.setF_name(R.string.main_center_study);
		study.setF_name_tag("main_center_study");
		study.setF_msnNum("0");
		study.setDownloadUrl("http://downloads.example/pak/app/study.apk");
		
		//考勤:
		Main_Function clock = new Main_Function();
		clock.setF_id("3");
		clock.setF_imageId(R.drawable.icon_kaoqing);
		clock.setF_image_tag("main_clock");
		clock.setF_invokeTo("cn.com.pelrovio.projectk.act.clocking.ClockingAct");
		clock.setF_name(R.string.main_center_clock);
		clock.setF_name_tag("main_center_clock");
		clock.setF_msnNum("0");
			
	   // 档案
		Main_Function file = new Main_Function();
		file.setF_id("4");
		file.setF_imageId(R.drawable.icon_wendang);
		file.setF_image_tag("main_document");
		file.setF_invokeTo("cn.com.pelrovio.projectk.act.document_center.DcumentAct");
		file.setF_name(R.string.main_center_file);
		file.setF_name_tag("main_center_file");
		file.setF_msnNum("0");
		
		//微聊
		Main_Function weiliao = new Main_Function();
		weiliao.setF_id("5");
		weiliao.setF_imageId(R.drawable.icon_weiliao);
		weiliao.setF_image_tag("main_microblog");
		weiliao.setF_invokeTo("cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct");
		weiliao.setF_name(R.string.main_center_weibo);
		weiliao.setF_name_tag("main_center_weibo");
		weiliao.setF_msnNum("0");
		
		//微邮
		Main_Function email = new Main_Function();
		email.setF_id("6");
		email.setF_imageId(R.drawable.icon_weiyou);
		email.setF_image_tag("main_email");
		email.setF_invokeTo("cn.com.pelrovio.projectk.act.email.Act_EmailEntrance");
		email.setF_name(R.string.wei_email);
		email.setF_name_tag("wei_email");
		email.setF_msnNum("0");
		
		//老板直通车:
		Main_Function write = new Main_Function();
		write.setF_id("7");
		write.setF_imageId(R.drawable.main_center_write_xml);
		write.setF_image_tag("main_center_write_xml");
		write.setF_invokeTo("cn.com.pelrovio.projectk.act.write");
		write.setF_name(R.string.main_center_write);
		write.setF_name_tag("main_center_write");
		write.setF_msnNum("0");
		
		//工资条
		Main_Function SalarySheet = new Main_Function();
		SalarySheet.setF_id("9");
		SalarySheet.setF_imageId(R.drawable.icon_gongzhi);
		SalarySheet.setF_image_tag("main_salarysheet");
		SalarySheet.setF_invokeTo("cn.com.pelrovio.projectk.act.notice.SalarysheetAct");
		SalarySheet.setF_name(R.string.main_center_salarysheet);
		SalarySheet.setF_name_tag("main_center_salarysheet");
		SalarySheet.setF_msnNum("0");
		
		//周报/日报
		Main_Function dayWeekly = new Main_Function();
		dayWeekly.setF_id("10");
		dayWeekly.setF_imageId(R.drawable.icon_ribao);
		dayWeekly.setF_image_tag("main_dailyweekly");
		dayWeekly.setF_invokeTo("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct");
		dayWeekly.setF_name(R.string.main_center_dayweekly);
		dayWeekly.setF_name_tag("main_center_dayweekly");
		dayWeekly.setF_msnNum("0");
		
		//财务报销
		Main_Function approvalprocess = new Main_Function();
		approvalprocess.setF_id("11");
		approvalprocess.setF_imageId(R.drawable.icon_baoxiao);
		approvalprocess.setF_image_tag("main_approvalprocess");
		approvalprocess.setF_invokeTo("cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct");
		approvalprocess.setF_name(R.string.main_center_approvalprocess);
		approvalprocess.setF_name_tag("main_center_approvalprocess");
		approvalprocess.setF_msnNum("0");
		
		//任务:
		Main_Function task = new Main_Function();
		task.setF_id("13");
		task.setF_imageId(R.drawable.icon_renwu);
		task.setF_image_tag("main_task");
		task.setF_invokeTo("cn.com.pelrovio.projectk.act.task2.TaskActivity");
		task.setF_name(R.string.task);
		task.setF_name_tag("task");
		task.setF_msnNum("0");
		
		//会议:
		Main_Function meeting = new Main_Function();
		meeting.setF_id(String.valueOf(14));
		meeting.setF_imageId(R.drawable.icon_huiyi_);
		meeting.setF_image_tag("meeting");
		meeting.setF_invokeTo("cn.com.pelrovio.projectk.act.meetingmanager.MainFragmentAct");
		meeting.setF_name(R.string.meeting);
		meeting.setF_name_tag("meeting");
		meeting.setF_msnNum("0");
		
		//代办/已办
		Main_Function todo = new Main_Function();
		todo.setF_id("15");
		todo.setF_imageId(R.drawable.icon_daiban);
		todo.setF_image_tag("main_daiban");
		todo.setF_invokeTo("cn.com.pelrovio.projectk.act.todo.ToDoListAct");
		todo.setF_name(R.string.main_center_todo);
		todo.setF_name_tag("main_center_todo");
		todo.setF_msnNum("0");
		
		Main_Function question=new Main_Function();
		question.setF_id("16");
		question.setF_imageId(R.drawable.icon_wenda);
		question.setF_image_tag("main_daiban");
		question.setF_invokeTo("cn.com.pelrovio.projectk.act.question.QuestionMainAct");
		question.setF_name(R.string.main_center_question);
		question.setF_name_tag("main_center_question");
		question.setF_msnNum("0");

		Main_Function legwork=new Main_Function();
		legwork.setF_id("18");
		legwork.setF_imageId(R.drawable.icon_waiqing);
		legwork.setF_image_tag("legwork");
		legwork.setF_invokeTo("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity");
		legwork.setF_name(R.string.legwork);
		legwork.setF_name_tag("legwork");
		legwork.setF_msnNum("0");
		
		Main_Function personelManager=new Main_Function();
		personelManager.setF_id("20");
		personelManager.setF_imageId(R.drawable.icon_renshi);
		personelManager.setF_image_tag("legwork");
		personelManager.setF_invokeTo("cn.com.pelrovio.projectk.act.person.personelmanager.PersonelListAct");
		personelManager.setF_name(R.string.main_center_personelmanager);
		personelManager.setF_name_tag("main_center_personelmanager");
		personelManager.setF_msnNum("0");
		
		Main_Function projectManager=new Main_Function();
		projectManager.setF_id("21");
		projectManager.setF_imageId(R.drawable.icon_xiangmu);
		projectManager.setF_image_tag("main_daiban");
		projectManager.setF_invokeTo("cn.com.pelrovio.projectk.act.projectmanager.MainAct");
		projectManager.setF_name(R.string.main_center_projectmanage);
		projectManager.setF_name_tag("main_center_projectmanage");
		projectManager.setF_msnNum("0");
		
		Main_Function assets=new Main_Function();
		assets.setF_id("22");
		assets.setF_imageId(R.drawable.icon_zhichan);
		assets.setF_image_tag("assets");
		assets.setF_invokeTo("cn.com.pelrovio.projectk.act.assets.AssetsActivity");
		assets.setF_name(R.string.assets);
		assets.setF_name_tag("assets");
		assets.setF_msnNum("0");
		
		
		// Reuses the same drawable as the clock entry, so the two tiles look alike and differ only
		// by their name resource.
		Main_Function kaoqin=new Main_Function();
		kaoqin.setF_id("23");
		kaoqin.setF_imageId(R.drawable.icon_kaoqing);
		kaoqin.setF_image_tag("kaoqin");
		kaoqin.setF_invokeTo("cn.com.pelrovio.projectk.act.kaoqin.ClockingAct");
		kaoqin.setF_name(R.string.main_center_kaoqin);
		kaoqin.setF_msnNum("0");
		
		Main_Function meetingRoom=new Main_Function();
		meetingRoom.setF_id("21");
		meetingRoom.setF_imageId(R.drawable.icon_huiyishi);
		meetingRoom.setF_image_tag("meetingroom");
		meetingRoom.setF_invokeTo("cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomActivity");
		meetingRoom.setF_name(R.string.meeting_room);
		meetingRoom.setF_name_tag("meetingroom");
		meetingRoom.setF_msnNum("0");
		
		// Each add call appends to the end of the list, so the list runs in exactly this order,
		// from notice to meetingRoom, 20 entries in all. Moving a line here changes an entry's
		// index for every reader of fuctionlist.
		fuctionlist.add(notice);
        fuctionlist.add(pmsg);
		fuctionlist.add(weiliao);
		fuctionlist.add(clock);
		fuctionlist.add(kaoqin);
		fuctionlist.add(file);
		fuctionlist.add(email);
		fuctionlist.add(study);
		fuctionlist.add(SalarySheet); 
		fuctionlist.add(dayWeekly);
		fuctionlist.add(approvalprocess); 
		fuctionlist.add(todo);
        fuctionlist.add(task);
        fuctionlist.add(meeting);
        fuctionlist.add(legwork);
        fuctionlist.add(question);
        fuctionlist.add(assets);
        fuctionlist.add(personelManager);
        fuctionlist.add(projectManager);
        fuctionlist.add(meetingRoom);
	}
	/**
	 * 清除未读消息的数量
	 * */
	public static void clearMsg()
	{
		// Walks the shared list as it stands at call time, including entries other code has added,
		// and sets each count to "0". On an empty list nothing happens.
		for(Main_Function msgs : fuctionlist)
		{
			msgs.setF_msnNum("0");
		}
	}
	
}

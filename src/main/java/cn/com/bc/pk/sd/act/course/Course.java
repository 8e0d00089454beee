/*
 * Holds one course as Gson parses it: json2Obj reads one object and json2List an array. Fields are
 * matched to JSON keys by name, so renaming a field breaks parsing. Only the like count and like
 * flag have setters, letting a caller update them in place.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程（课程列表、课程详情接口的 data）
 */
public class Course {
	private String course_id;
	private String title;
	private String cover;//封面图片地址
	private String speaker;//讲师
	private String typename;//课程类型名称
	private String content;//课程介绍（html）
	private int joinnum;//参与人数
	private int commendnum;//喜欢（赞）人数
	private int is_commend;//1：我已喜欢
	private int is_course_select;//1：我已选修
	private int is_feedback;//1：有反馈表
	private String feedback_id;
	private int is_exam;//1：有考试
	private String exam_id;
	/**
	 * A String here, while Infomation holds attachment_id as a long.
	 */
	private String attachment_id;//课件 id

	public static Course json2Obj(String json) {
		return new Gson().fromJson(json, Course.class);
	}

	public static List<Course> json2List(String json) {
		// The anonymous TypeToken subclass carries the List<Course> element type, which a plain
		// class literal cannot express.
		return new Gson().fromJson(json, new TypeToken<List<Course>>() {
		}.getType());
	}

	public String getCourse_id() {
		return course_id;
	}
	public String getTitle() {
		return title;
	}
	public String getCover() {
		return cover;
	}
	public String getSpeaker() {
		return speaker;
	}
	public String getTypename() {
		return typename;
	}
	public String getContent() {
		return content;
	}
	public int getJoinnum() {
		return joinnum;
	}
	public int getCommendnum() {
		return commendnum;
	}
	public void setCommendnum(int commendnum) {
		this.commendnum = commendnum;
	}
	public int getIs_commend() {
		return is_commend;
	}
	public void setIs_commend(int is_commend) {
		this.is_commend = is_commend;
	}
	public int getIs_course_select() {
		return is_course_select;
	}
	public int getIs_feedback() {
		return is_feedback;
	}
	public String getFeedback_id() {
		return feedback_id;
	}
	public int getIs_exam() {
		return is_exam;
	}
	public String getExam_id() {
		return exam_id;
	}
	public String getAttachment_id() {
		return attachment_id;
	}
}

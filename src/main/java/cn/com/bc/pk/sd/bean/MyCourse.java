/*
 * Holds one course record as a Serializable bean, so it can be passed whole between components.
 * Every field is package-private, has a getter and setter pair, and is not validated. Ids, times,
 * titles and the yes/no and status flags are stored as strings exactly as supplied, while joinnum
 * and max_score are ints.
 */
package cn.com.bc.pk.sd.bean;

import java.io.Serializable;

public class MyCourse implements Serializable{
	/**
	 * 课程信息
	 */
	private static final long serialVersionUID = 1L;
	String course_id;
	String company_id;
	String createtime;
	String member_id;
	String cover;
	String title;//课程标题
	String is_feedback;//为1时可以反馈，为0时不可以反馈
	String is_exam;//为1时需要考试，为0时不需要考试
	String is_to_test;//1:考试通过  2：考试不通过  0：未考过
	String is_to_feedback;//是否提交反馈内容
	String exam_id;
	String feedback_id;
	String is_learning;//1为学习（已下载成功） 0为未学习
	/**
	 * An int field, so it reads 0 when never set, unlike the string fields, which stay null.
	 */
	int  joinnum;
	String speaker;
	String typename;
	String selection_id;
	/**
	 * Defaults to 0 when not supplied.
	 */
	int max_score;
	public int getMax_score() {
		return max_score;
	}
	public void setMax_score(int max_score) {
		this.max_score = max_score;
	}
	public String getSpeaker() {
		return speaker;
	}
	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}
	
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getJoinnum() {
		return joinnum;
	}
	public void setJoinnum(int joinnum) {
		this.joinnum = joinnum;
	}

	public String getSelection_id() {
		return selection_id;
	}
	public void setSelection_id(String selection_id) {
		this.selection_id = selection_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Returns the flag text unparsed, so callers must compare it with "1" or "0" themselves and
	 * must handle null.
	 */
	public String getIs_feedback() {
		return is_feedback;
	}
	public void setIs_feedback(String is_feedback) {
		this.is_feedback = is_feedback;
	}
	public String getIs_exam() {
		return is_exam;
	}
	public void setIs_exam(String is_exam) {
		this.is_exam = is_exam;
	}
	/**
	 * This flag has three states, so a plain non-zero check cannot tell a pass from a fail;
	 * compare with "1" for a pass.
	 */
	public String getIs_to_test() {
		return is_to_test;
	}
	public void setIs_to_test(String is_to_test) {
		this.is_to_test = is_to_test;
	}
	
	public String getExam_id() {
		return exam_id;
	}
	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}
	public String getIs_to_feedback() {
		return is_to_feedback;
	}
	public void setIs_to_feedback(String is_to_feedback) {
		this.is_to_feedback = is_to_feedback;
	}
	public String getFeedback_id() {
		return feedback_id;
	}
	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}
	/**
	 * Like the other flags, this is returned as raw text and is null until set.
	 */
	public String getIs_learning() {
		return is_learning;
	}
	public void setIs_learning(String is_learning) {
		this.is_learning = is_learning;
	}

	
	
}

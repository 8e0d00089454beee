/*
 * Holds one entry of a member's activity trace: its year and month, a type code, a score, a title,
 * a creation time, a points total and an optional message. All numeric fields are ints and read 0
 * until set. The class is not Serializable, unlike the other beans beside it.
 */
package cn.com.bc.pk.sd.bean;

public class MyLearnPath {
	int trace_id;
	int company_id;
	int member_id;
	/**
	 * Year and month are kept as separate ints, not as one date.
	 */
	int trace_year;
	int trace_month;
	int thetype; //活动类型：1：课程；2：考试；3：讨论；4：签到;5：资讯；
	int score;// 气泡颜色为发布：#36a5e6，成功：#18e2d5；失败：#b5c4cc
	String title; 
	String createtime;
	/**
	 * Defaults to 0 when not supplied.
	 */
	int tota_points;
	String message;
	int message_id;
	

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getTrace_id() {
		return trace_id;
	}
	public void setTrace_id(int trace_id) {
		this.trace_id = trace_id;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public int getMessage_id() {
		return message_id;
	}
	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}
	public int getTrace_year() {
		return trace_year;
	}
	public void setTrace_year(int trace_year) {
		this.trace_year = trace_year;
	}
	public int getTrace_month() {
		return trace_month;
	}
	public void setTrace_month(int trace_month) {
		this.trace_month = trace_month;
	}
	public int getThetype() {
		return thetype;
	}
	public void setThetype(int thetype) {
		this.thetype = thetype;
	}
	/**
	 * Returns the stored int unchanged; any mapping to display colours is left to the caller.
	 */
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getTota_points() {
		return tota_points;
	}
	public void setTota_points(int tota_points) {
		this.tota_points = tota_points;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	
	
}

/*
 * Database row for table Reporter, with annotated columns for member_name, member_id stored as
 * text, and the integers report_type and member_type; the class extends EntityBase.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="Reporter")
public class Reporter extends EntityBase{
	/**
	 * member_name is public, so callers can set it directly as well as through its setter.
	 */
	@Column(column="member_name")
	public
	String member_name; //自己名字
	@Column(column="member_id")
	private String member_id;
	@Column(column="report_type")
	private int report_type;
	@Column(column="member_type")
	private int member_type;
	
	
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public int getReport_type() {
		return report_type;
	}
	public void setReport_type(int report_type) {
		this.report_type = report_type;
	}
	public int getMember_type() {
		return member_type;
	}
	public void setMember_type(int member_type) {
		this.member_type = member_type;
	}
	
}

/*
 * Holds one to-do record and converts JSON into such records with Gson: json2list parses a JSON
 * array into a list, and json2bean parses a single object. The importance, urgency and reminder
 * values each come with a "_c" counterpart and a Boolean flag. Every field is public and also has
 * a getter and setter, so direct access and accessor calls read and write the same state.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, so Gson calls it and fields absent from the JSON
 * keep their initial values: interval_time -1, operateStatue 0 and the three Boolean flags false.
 */
public class Todo_DoEvent implements Serializable{
	public int company_id;// 公司帐号
	/**完成时间*/
	public long finish_time;
	public int todolist_id;// todo ID
	/**重要或紧急变更值*/
	public int interval_time=-1;
	/**重要*/
	public int is_important;
	/**重要变更值*/
	public int is_important_c;
	/**是否监听重要值*/
	public Boolean is_importantChange=false;
	/**紧急*/
	public int is_urgent;
	/**紧急变更值*/
	public int is_urgent_c;
	/**是否监听紧急值*/
	public Boolean is_urgentChange=false;
	public int member_id;// 项目经理责任人ID
	/**状态*/
	public int operateStatue=0;
	/**提醒时间*/
	public long tip_time;
	/**提醒时间变更值*/
	public long tip_time_c;
	/**是否变更提醒时间值*/
	public Boolean is_tip_time=false;
	public int status;
	/**内容*/
	public String content;
	/**创建时间*/
	public long create_time;
	/**json串转化为集合*/
	public static List<Todo_DoEvent> json2list(String json){
		return new Gson().fromJson(json, new TypeToken<List<Todo_DoEvent>>(){}.getType());
	};
	/**json串转化为bean对象*/
	static Todo_DoEvent  json2bean(String json){
		// Package-private, so only code in this package can call it; it parses the same way as
		// json2list, but for a single JSON object.
		return new Gson().fromJson(json, new TypeToken<Todo_DoEvent>(){}.getType());
	};
	public int getTodolist_id() {
		return todolist_id;
	}
	public void setTodolist_id(int todolist_id) {
		this.todolist_id = todolist_id;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getIs_important() {
		return is_important;
	}
	public void setIs_important(int is_important) {
		this.is_important = is_important;
	}
	public int getIs_urgent() {
		return is_urgent;
	}
	public void setIs_urgent(int is_urgent) {
		this.is_urgent = is_urgent;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTip_time() {
		return tip_time;
	}
	public void setTip_time(long tip_time) {
		this.tip_time = tip_time;
	}
	public long getFinish_time() {
		return finish_time;
	}
	public void setFinish_time(long finish_time) {
		this.finish_time = finish_time;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getOperateStatue() {
		return operateStatue;
	}
	public void setOperateStatue(int operateStatue) {
		this.operateStatue = operateStatue;
	}
	public int getIs_important_c() {
		return is_important_c;
	}
	public void setIs_important_c(int is_important_c) {
		this.is_important_c = is_important_c;
	}
	public int getIs_urgent_c() {
		return is_urgent_c;
	}
	public void setIs_urgent_c(int is_urgent_c) {
		this.is_urgent_c = is_urgent_c;
	}
	public Boolean getIs_importantChange() {
		return is_importantChange;
	}
	public void setIs_importantChange(Boolean is_importantChange) {
		this.is_importantChange = is_importantChange;
	}
	public Boolean getIs_urgentChange() {
		return is_urgentChange;
	}
	public void setIs_urgentChange(Boolean is_urgentChange) {
		this.is_urgentChange = is_urgentChange;
	}
	public long getTip_time_c() {
		return tip_time_c;
	}
	public void setTip_time_c(long tip_time_c) {
		this.tip_time_c = tip_time_c;
	}
	/**
	 * The three flags are boxed Booleans, so they can hold null if set that way or if the JSON
	 * carries null, and unboxing a null throws NullPointerException.
	 */
	public Boolean getIs_tip_time() {
		return is_tip_time;
	}
	public void setIs_tip_time(Boolean is_tip_time) {
		this.is_tip_time = is_tip_time;
	}
	/**
	 * Returns -1 until a value is set or parsed, so 0 and -1 are distinct readings.
	 */
	public int getInterval_time() {
		return interval_time;
	}
	public void setInterval_time(int interval_time) {
		this.interval_time = interval_time;
	}
	
}

/*
 * One work order as Gson reads it from the server, plus a local expand flag for the list. Fields
 * keep the server's key names, and only active and expand can change after parsing.
 */
package cn.com.pelrovio.projectk.act.legwork;

import cn.com.pelrovio.projectk.domain.Member_id_info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 工单。active：0 待领取，1 已领取，2 已完成（有反馈 content）；add_time 为秒。
 * expand 只在本地用：反馈列表是否展开（0 折叠）。
 */
public class WorkOrder implements Serializable {

	private int ticket_id;
	private String ticket_source_content;
	private String target_address;
	private String target_finish_date;
	/**
	 * Seconds, not milliseconds, so multiply by 1000 before building a Date.
	 */
	private long add_time;
	private String add_date;
	private int active;
	/** 反馈内容 */
	private String content;
	/** 反馈人 */
	private Member_id_info member_id_info;
	private String last_update_date;
	/**
	 * transient, so both Gson and Java serialization skip it. After parsing, or after passing
	 * through a Serializable extra, it is 0, which means folded.
	 */
	private transient int expand;

	public int getTicket_id() {
		return ticket_id;
	}

	public String getTicket_source_content() {
		return ticket_source_content;
	}

	public String getTarget_address() {
		return target_address;
	}

	public String getTarget_finish_date() {
		return target_finish_date;
	}

	public long getAdd_time() {
		return add_time;
	}

	public String getAdd_date() {
		return add_date;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getContent() {
		return content;
	}

	public Member_id_info getMember_id_info() {
		return member_id_info;
	}

	public String getLast_update_date() {
		return last_update_date;
	}

	public int getExpand() {
		return expand;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public static List<WorkOrder> json2List(String json) {
		// Expects a JSON array of work orders, and the anonymous TypeToken keeps the element type.
		return new Gson().fromJson(json, new TypeToken<List<WorkOrder>>() {
		}.getType());
	}
}

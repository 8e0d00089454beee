/*
 * Holds the track reporting settings, read by Gson from JSON whose keys match the field names.
 */
package cn.com.pelrovio.projectk.act.legwork;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Set;

/**
 * 轨迹上报设置：is_auto_point 为 1 时自动上报；get_start_time、get_end_time 为当天零点起的秒数；
 * get_days 为上报的星期（"1" 周一 … "7" 周日）。
 */
public class TrackSetting implements Serializable {

	private int is_auto_point;
	/**
	 * Seconds from midnight. For example, 08:30 is 30600 and 18:00 is 64800.
	 */
	private long get_start_time;
	private long get_end_time;
	/**
	 * A Set, so a day listed twice in the JSON is kept only once.
	 */
	private Set<String> get_days;

	public TrackSetting(int is_auto_point, long get_start_time, long get_end_time, Set<String> get_days) {
		this.is_auto_point = is_auto_point;
		this.get_start_time = get_start_time;
		this.get_end_time = get_end_time;
		this.get_days = get_days;
	}

	public int getIs_auto_point() {
		return is_auto_point;
	}

	public long getGet_start_time() {
		return get_start_time;
	}

	public long getGet_end_time() {
		return get_end_time;
	}

	public Set<String> getGet_days() {
		return get_days;
	}

	public static TrackSetting json2Obj(String json) {
		return new Gson().fromJson(json, TrackSetting.class);
	}
}

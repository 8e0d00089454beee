/*
 * Gson-mapped check-in record whose equality and hash depend only on record_id, so collections can
 * find or drop duplicate records.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * One check-in (place, time, photo) in the check-in record list. Two beans with the same
 * record_id are the same record.
 */
public class CheckRecordBean implements Serializable {

	private String record_id;
	private String checkin_date;// YYYY-MM-DD hh:mm:ss
	private String checkin_time_format;
	private String address;
	private String img_url;

	public String getRecord_id() {
		return record_id;
	}

	public String getCheckin_date() {
		return checkin_date;
	}

	public String getCheckin_time_format() {
		return checkin_time_format;
	}

	public String getAddress() {
		return address;
	}

	public String getImg_url() {
		return img_url;
	}

	@Override
	public boolean equals(Object o) {
		// A record whose record_id is null equals nothing, not even itself, while its hash is 0;
		// two records with the same id but different times are equal.
		return o instanceof CheckRecordBean && record_id != null
				&& record_id.equals(((CheckRecordBean) o).record_id);
	}

	@Override
	public int hashCode() {
		return record_id == null ? 0 : record_id.hashCode();
	}

	/**
	 * Reads a JSON array into records; null input gives null.
	 */
	public static List<CheckRecordBean> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<CheckRecordBean>>() {
		}.getType());
	}
}

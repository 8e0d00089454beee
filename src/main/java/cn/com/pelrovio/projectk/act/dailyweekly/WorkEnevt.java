/*
 * Work item built while writing a report; the whole list is serialized with Gson for the done or
 * next field of the request.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * One work item of a report being written, sent in done_data / next_data (read back as
 * ReportBean.MyEvent). status: done work 1 finished, 0 unfinished, 2 doing; next work 0 high,
 * 1 medium, 2 low priority.
 */
public class WorkEnevt implements Serializable {

	private String work;
	private String info;
	private int status;

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The items as a JSON array of {"work","info","status"} objects.
	 */
	public static String list2String(List<WorkEnevt> list) {
		// Gson writes the private fields under their own names, so renaming a field changes the
		// key the server receives; a null list becomes the text null.
		return new Gson().toJson(list);
	}
}

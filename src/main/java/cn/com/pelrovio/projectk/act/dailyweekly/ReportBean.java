/*
 * Holds one report as read by json2bean from a JSON object. Scalar fields come from optInt,
 * optString and optLong, and done and next work items are parsed by Gson into MyEvent lists.
 * Recipient names and ids are split into lists, and attached files are mapped onto DayWeekBean
 * objects. Each list stays null when its source field is absent or empty.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBean implements Serializable{

	int company_id;
	String department_name;
	String create_datetime;
	int year;
	int is_del;
	int source;
	int member_id;
	String report_date;
	long createtime;
	String start_date;
	int month;
	String member_name;
	String position_name;
	String needhelp;
	List<MyEvent> doneEvents;
	List<MyEvent> nextEvents;
	List<String> sendsList;
	List<String> ccsList;
	
	List<String> sendsIdList;
	List<String> ccsIdList;

	List<DayWeekBean> files;

	/**
	 * Missing keys give 0 or an empty string instead of an error; a JSONException comes from
	 * malformed top-level text or a files entry that is not an object, while bad done or next text
	 * raises Gson's own exception.
	 */
	static ReportBean json2bean(String json) throws JSONException{
		
		ReportBean b = new ReportBean();
		JSONObject obj = new JSONObject(json);
		b.member_id = obj.optInt("member_id");
		b.member_name = obj.optString("member_name");
		b.report_date = obj.optString("report_date");
		b.year = obj.optInt("year");
		b.month = obj.optInt("month");
		b.company_id = obj.optInt("company_id");
		b.needhelp = obj.optString("needhelp");
		b.source = obj.optInt("source");
		b.createtime = obj.optLong("createtime");
		b.create_datetime = obj.optString("create_datetime");
		b.is_del = obj.optInt("is_del");
		b.position_name = obj.optString("position_name");  //职位
		b.department_name = obj.optString("department_name"); //部门
		b.start_date = obj.optString("start_date");
		// optString also returns a nested array as its JSON text, so done_data and next_data parse
		// whether they arrive as text or as arrays.
		String done = obj.optString("done_data");
		String next = obj.optString("next_data");
		if(done != null && !done.equals("")){
			// The TypeToken subclass keeps the generic List of MyEvent type that Gson needs to
			// build MyEvent elements.
			Type type = new TypeToken<List<MyEvent>>(){}.getType();
			Gson gson = new Gson();
			b.doneEvents = gson.fromJson(done, type);
		}
		
		if(next != null && !next.equals("")){
			Type type = new TypeToken<List<MyEvent>>(){}.getType();
			Gson gson = new Gson();
			b.nextEvents = gson.fromJson(next, type);
		}
		// Names are split on semicolons while the id fields below use commas; split drops trailing
		// empty parts, so "a;b;" gives [a, b], and Arrays.asList makes fixed-size lists.
		String sends = obj.optString("sends");
		if(sends != null && !sends.equals("")){
			b.sendsList = Arrays.asList(sends.split(";"));
		}
		String ccs = obj.optString("ccs");
		if(ccs!=null && !ccs.equals("")){
			b.ccsList = Arrays.asList(ccs.split(";"));
		}
		
		String sendId = obj.optString("send_ids");
		if(sendId != null && !sendId.equals("")){
			b.sendsIdList = Arrays.asList(sendId.split(","));
		}
		
		String ccsId = obj.optString("cc_ids");
		if(ccsId!=null && !ccsId.equals("")){
			b.ccsIdList = Arrays.asList(ccsId.split(","));
		}
		
		// Each file entry reuses DayWeekBean, putting file_name into subject and name into
		// member_names.
		JSONArray jaraay = obj.optJSONArray("files");
		if(jaraay!=null && jaraay.length()>0)
		{
			b.files = new ArrayList<DayWeekBean>();
			for(int i = 0;i<jaraay.length();i++)
			{
				DayWeekBean fileBean = new DayWeekBean();
				JSONObject job = jaraay.getJSONObject(i);
				fileBean.setSubject(job.optString("file_name")); //文件名字
				fileBean.setMember_names(job.optString("name")); //文件的url
				b.files.add(fileBean);
			}
		}
		return b;
	}
	
	/**
	 * One work item of the done or next list, filled by Gson from fields whose names match the
	 * JSON keys.
	 */
	class MyEvent implements Serializable{
		private int status;
		private int type;
		private String info;
		private int report_daily_id;
		private String work;
		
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
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getReport_daily_id() {
			return report_daily_id;
		}
		public void setReport_daily_id(int report_daily_id) {
			this.report_daily_id = report_daily_id;
		}
		
	}
}

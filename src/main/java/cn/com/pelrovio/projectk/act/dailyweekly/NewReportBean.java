/*
 * Serializable holder of package-visible fields for a new report: type, two dates, send_to and
 * send_cc values with their names, and content JSON text.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import java.io.Serializable;

public class NewReportBean implements Serializable{

	int report_type;
	String report_date;
	String start_date;
	String send_to;
	String content_json;
	String send_cc;
	String send_to_name;
	String send_cc_name;
}

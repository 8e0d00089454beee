/*
 * Serializable holder for one project to-do or approval item. It keeps the ids of the project, the
 * executor and the delegate, a title, the item type and its delegation status, and the creation,
 * start and end times, each stored both as a string and as a long timestamp, plus an all-day flag.
 * The fields are package-private, so classes in this package can reach them without the accessors.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import java.io.Serializable;

public class ProjectTaskListBean implements Serializable{

	   /**
	    * Id of the to-do item itself; project_id links it to its project.
	    */
	   int   id;// 	int	是	待办任务id
       int   project_id;// 	int	是	项目id
       /**
        * The executor id is a long, while the delegate id below is an int.
        */
       long  member_id;//	long	是	任务执行人
       int   to_member_id;// 	Int	否	委派给用户id
       String   title;//	String	是	标题
       String   to_member_name;//	String	是	委派给用户姓名
       /**
        * 0 marks an item awaiting approval and 1 a to-do task.
        */
       int task_type;//	Int	是	0:待审批；1：待办任务
       int	status;//Int	是	0：否 1：是 委派后的操作
       String	create_time;//	String	是	创建时间
       /**
        * Each time is held twice, as a display string and as a timestamp; the setters are
        * independent, so nothing keeps a pair in step.
        */
       long create_timestamp;//Long	是	创建时间时间戳
       String  start;//	String	是	开始时间
       long start_timestamp;//	Long	是	开始时间时间戳
       String  end;//	String	是	结束时间
       long end_timestamp;//	Long	是	结束时间时间戳
       /**
        * Follows the isAllDay/setAllDay naming for boolean bean properties.
        */
       boolean	allDay;//Boolean	是	是否为全天
	
       	public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getProject_id() {
			return project_id;
		}
		public void setProject_id(int project_id) {
			this.project_id = project_id;
		}
		public long getMember_id() {
			return member_id;
		}
		public void setMember_id(long member_id) {
			this.member_id = member_id;
		}
		public int getTo_member_id() {
			return to_member_id;
		}
		public void setTo_member_id(int to_member_id) {
			this.to_member_id = to_member_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTo_member_name() {
			return to_member_name;
		}
		public void setTo_member_name(String to_member_name) {
			this.to_member_name = to_member_name;
		}
		public int getTask_type() {
			return task_type;
		}
		public void setTask_type(int task_type) {
			this.task_type = task_type;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public long getCreate_timestamp() {
			return create_timestamp;
		}
		public void setCreate_timestamp(long create_timestamp) {
			this.create_timestamp = create_timestamp;
		}
		public String getStart() {
			return start;
		}
		public void setStart(String start) {
			this.start = start;
		}
		public long getStart_timestamp() {
			return start_timestamp;
		}
		public void setStart_timestamp(long start_timestamp) {
			this.start_timestamp = start_timestamp;
		}
		public String getEnd() {
			return end;
		}
		public void setEnd(String end) {
			this.end = end;
		}
		public long getEnd_timestamp() {
			return end_timestamp;
		}
		public void setEnd_timestamp(long end_timestamp) {
			this.end_timestamp = end_timestamp;
		}
		public boolean isAllDay() {
			return allDay;
		}
		public void setAllDay(boolean allDay) {
			this.allDay = allDay;
		}


	
}

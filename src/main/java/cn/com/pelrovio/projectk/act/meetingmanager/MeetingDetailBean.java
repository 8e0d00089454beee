/*
 * Holds the full record of one meeting as a serializable data object: scalar fields for times,
 * people, location, type and flags, plus nested lists of documents and receipts and a summary.
 * Every method is a plain getter or setter that reads or assigns one field with no validation,
 * conversion or cross-field checks. A caller that changes one half of a related pair, such as a
 * date string and its timestamp, must update the other itself. Unset int and long fields read as
 * 0, and unset objects and lists read as null.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;

import java.io.Serializable;
import java.util.List;

/**
 * Fields reference types from MeetingListItemBean and MeetingDetail, so Java serialization of a
 * populated instance succeeds only if those types are Serializable too.
 */
public class MeetingDetailBean implements Serializable {

    private int company_id;
    private int member_id;
    private String start_date;
    private String start_time;
    /**
     * Kept alongside start_date and start_time, and each has its own setter, so nothing here keeps
     * the timestamp and the strings in agreement; the end values work the same way.
     */
    private long start_timetamp;
    private String end_time;
    private long end_timetamp;
    private String title;
    private String content;
    private int meeting_id;
    private int emcee_id;
    private int noter_id;
    private int type_id;
    private String remind;
    private int project_id;
    private String project;
    private int meeting_room_id;
    private String meeting_address;
    private String meeting_code;
    private int meeting_type;
    /**
     * Stored as a single String next to meeting_members_info; the two are set separately and
     * neither is derived from the other.
     */
    private String meeting_members;
    private int meeting_status;
    private long last_delay_time;
    private long cancel_time;
    private long create_time;
    private String type_name;
    private int type_tagging;
    private int can_receipt;
    private int status;
    private int is_draft;
    private int is_del;
    private int is_creator;
    private int is_noter;
    /**
     * Null until setDocuments is called, and the list is held by reference, so later changes the
     * caller makes to that list show through getDocuments.
     */
    private List<Document> documents;
    private List<MeetingListItemBean.Members_info> meeting_members_info;
    /**
     * Single-person entries that reuse the member type from the meeting list bean; emcee_info and
     * noter_info are set independently of emcee_id and noter_id, and the class never compares
     * them.
     */
    private MeetingListItemBean.Members_info member_info;
    private MeetingListItemBean.Members_info noter_info;
    private MeetingListItemBean.Members_info emcee_info;
    private MeetingDetail.Loop meeting_loop;// 循环会议的信息
    /**
     * One summary per meeting, which holds its own document list separate from the top-level
     * documents field.
     */
    private Summary summary;
    private String meeting_type_name;
    private String end_date;
    private String remind_name;
    private int receipt_id;// 回执id有则表示该会议有回执，没有则不需要回执
    private int receipt_status;// 自己的回执情况
    private List<Receipt> receipts;// 回执

    /**
     * Static nested type, so it can be created without a MeetingDetailBean and serializes without
     * one; its fields have package access, and the accessors below are the public way in.
     */
    static class Receipt implements Serializable {
        int receipt_status;
        String receipt_content;
        MeetingListItemBean.Members_info receiver_info;

        public int getReceipt_status() {
            return receipt_status;
        }

        public void setReceipt_status(int receipt_status) {
            this.receipt_status = receipt_status;
        }

        public String getReceipt_content() {
            return receipt_content;
        }

        public void setReceipt_content(String receipt_content) {
            this.receipt_content = receipt_content;
        }

        /**
         * Reads and writes receiver_info, so property-based access sees this value as audit_info
         * while field-based access sees receiver_info.
         */
        public MeetingListItemBean.Members_info getAudit_info() {
            return receiver_info;
        }

        public void setAudit_info(MeetingListItemBean.Members_info receiver_info) {
            this.receiver_info = receiver_info;
        }
    }

    /**
     * Non-static inner class: each instance holds a hidden reference to an enclosing
     * MeetingDetailBean, must be created through one (bean.new Summary()), and Java serialization
     * writes that enclosing bean along with it.
     */
    class Summary implements Serializable {
        /**
         * summary_id and content are public while documents is private, so only the list is
         * restricted to its accessors.
         */
        public int summary_id;
        public String content;
        private List<Document> documents;

        public int getSummary_id() {
            return summary_id;
        }

        public void setSummary_id(int summary_id) {
            this.summary_id = summary_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<Document> getDocuments() {
            return documents;
        }

        public void setDocuments(List<Document> documents) {
            this.documents = documents;
        }
    }

    /**
     * Also a non-static inner class, so the same enclosing-instance rule as Summary applies; this
     * one type serves both the top-level documents list and the summary's list.
     */
    class Document implements Serializable {
        private int document_id;// 文档id
        private int permission;// 权限
        private String name;// 名字
        private String path;
        /**
         * Held as a long so values past the int limit of about 2.1 billion still fit.
         */
        private long size;
        private int view;// 是否可预览

        public int getDocument_id() {
            return document_id;
        }

        public void setDocument_id(int document_id) {
            this.document_id = document_id;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getView() {
            return view;
        }

        public void setView(int view) {
            this.view = view;
        }
    }

    public int getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(int meeting_id) {
        this.meeting_id = meeting_id;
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

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public long getStart_timetamp() {
        return start_timetamp;
    }

    public void setStart_timetamp(long start_timetamp) {
        this.start_timetamp = start_timetamp;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public long getEnd_timetamp() {
        return end_timetamp;
    }

    public void setEnd_timetamp(long end_timetamp) {
        this.end_timetamp = end_timetamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEmcee_id() {
        return emcee_id;
    }

    public void setEmcee_id(int emcee_id) {
        this.emcee_id = emcee_id;
    }

    public int getNoter_id() {
        return noter_id;
    }

    public void setNoter_id(int noter_id) {
        this.noter_id = noter_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public int getMeeting_room_id() {
        return meeting_room_id;
    }

    public void setMeeting_room_id(int meeting_room_id) {
        this.meeting_room_id = meeting_room_id;
    }

    public String getMeeting_address() {
        return meeting_address;
    }

    public void setMeeting_address(String meeting_address) {
        this.meeting_address = meeting_address;
    }

    public String getMeeting_code() {
        return meeting_code;
    }

    public void setMeeting_code(String meeting_code) {
        this.meeting_code = meeting_code;
    }

    public int getMeeting_type() {
        return meeting_type;
    }

    public void setMeeting_type(int meeting_type) {
        this.meeting_type = meeting_type;
    }

    public String getMeeting_members() {
        return meeting_members;
    }

    public void setMeeting_members(String meeting_members) {
        this.meeting_members = meeting_members;
    }

    public int getMeeting_status() {
        return meeting_status;
    }

    public void setMeeting_status(int meeting_status) {
        this.meeting_status = meeting_status;
    }

    /**
     * Like cancel_time and create_time, a long returned exactly as set; no ordering against the
     * start or end values is enforced.
     */
    public long getLast_delay_time() {
        return last_delay_time;
    }

    public void setLast_delay_time(long last_delay_time) {
        this.last_delay_time = last_delay_time;
    }

    public long getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(long cancel_time) {
        this.cancel_time = cancel_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getType_tagging() {
        return type_tagging;
    }

    public void setType_tagging(int type_tagging) {
        this.type_tagging = type_tagging;
    }

    public int getCan_receipt() {
        return can_receipt;
    }

    public void setCan_receipt(int can_receipt) {
        this.can_receipt = can_receipt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * is_draft, is_del, is_creator and is_noter are ints rather than booleans, and the class
     * defines no constants for their values, so callers compare raw numbers.
     */
    public int getIs_draft() {
        return is_draft;
    }

    public void setIs_draft(int is_draft) {
        this.is_draft = is_draft;
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public int getIs_creator() {
        return is_creator;
    }

    public void setIs_creator(int is_creator) {
        this.is_creator = is_creator;
    }

    public int getIs_noter() {
        return is_noter;
    }

    public void setIs_noter(int is_noter) {
        this.is_noter = is_noter;
    }

    /**
     * Returns the stored list itself, not a copy, or null if no list was ever set.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public List<MeetingListItemBean.Members_info> getMeeting_members_info() {
        return meeting_members_info;
    }

    public void setMeeting_members_info(List<MeetingListItemBean.Members_info> meeting_members_info) {
        this.meeting_members_info = meeting_members_info;
    }

    public MeetingListItemBean.Members_info getMember_info() {
        return member_info;
    }

    public void setMember_info(MeetingListItemBean.Members_info member_info) {
        this.member_info = member_info;
    }

    public MeetingListItemBean.Members_info getNoter_info() {
        return noter_info;
    }

    public void setNoter_info(MeetingListItemBean.Members_info noter_info) {
        this.noter_info = noter_info;
    }

    public MeetingListItemBean.Members_info getEmcee_info() {
        return emcee_info;
    }

    public void setEmcee_info(MeetingListItemBean.Members_info emcee_info) {
        this.emcee_info = emcee_info;
    }

    public MeetingDetail.Loop getMeeting_loop() {
        return meeting_loop;
    }

    /**
     * The bean stores the Loop as given and never reads its contents.
     */
    public void setMeeting_loop(MeetingDetail.Loop meeting_loop) {
        this.meeting_loop = meeting_loop;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getMeeting_type_name() {
        return meeting_type_name;
    }

    public void setMeeting_type_name(String meeting_type_name) {
        this.meeting_type_name = meeting_type_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getRemind_name() {
        return remind_name;
    }

    public void setRemind_name(String remind_name) {
        this.remind_name = remind_name;
    }

    public int getReceipt_id() {
        return receipt_id;
    }

    public void setReceipt_id(int receipt_id) {
        this.receipt_id = receipt_id;
    }

    /**
     * This meeting-level value is separate from the receipt_status inside each Receipt, and the
     * class does not link it to the receipts list.
     */
    public int getReceipt_status() {
        return receipt_status;
    }

    public void setReceipt_status(int receipt_status) {
        this.receipt_status = receipt_status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    /**
     * Stores the caller's list by reference; passing null clears the field.
     */
    public void setReceipts(List<Receipt> receipts) {
        this.receipts = receipts;
    }
}

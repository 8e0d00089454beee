/*
 * Holds one question entry parsed from server JSON. The class is Serializable so it can travel
 * between screens as the "QuestionBean" intent extra. getBean builds an instance by reading each
 * field from the JSON key of the same name using the lenient opt* accessors. Because of this, a
 * missing or unparseable number becomes 0 and a missing string becomes "". Apart from getBean, the
 * class is plain getters and setters with no checks, and the list screen changes the answer count
 * after a detail screen returns.
 */
package cn.com.pelrovio.projectk.act.question;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 问答实体
 * <p/>
 * file name : QuestionBean.java
 * package name: cn.com.pelrovio.projectk.act.question
 */
public class QuestionBean implements Serializable {
    private int question_id;                       //"question_id": "124",
    private int company_id;                       //"company_id": "2",
    private int member_id;                        //"member_id": "4",
    private int category_id;                       //"category_id": "0",
    private int parent_id;                        //"parent_id": "0",
    private int commendnum;                   //"commendnum": "0",
    /**
     * Shown as the answer count; the list screen overwrites it with the reply number returned from
     * the detail screen when that number is non-zero.
     */
    private int answernum;                     //"answernum": "5",
    /**
     * The list screen picks its detail-screen branch from this value: 2, 3, or anything else.
     */
    private int thetype;                     //"thetype": "0",
    private int status;                             //"status": "0",
    private int is_essence;                     //"is_essence": "0",
    private int source;                          //"source": "0",
    private int mfav;                           //"mfav": "0",
    private long createtime;              //"createtime": "1407711102",
    private long updatetime;              //"updatetime": "1407711102",
    private String title;                      //"title": "test",
    private String content;                 //"content": "test",
    private String avatar;                 //"avatar": "",
    private String member_name;//"member_name"
    /**
     * Ready-made display text from the server, kept as received rather than derived from
     * createtime.
     */
    private String create_datetime;//"create_datetime": "一分钟前",
    private int reply_num;                       //"reply_num": "0",
    private int is_commend;                       //"is_commend": 1,
    private int is_fav;                       //"is_fav": 1,
    /**
     * The explicit 0 only matters for beans built directly; getBean always overwrites it, with 0
     * again when the key is absent.
     */
    private int reply_id = 0;                    //"reply_id": "0"  代表是回复,或@的数据detail;

    private int mention_id;               //"mention_id": "4"
    private int message_id;               //"message_id": "4"
    private int from_member_id;               //"from_member_id": "4"
    private int to_member_id;               //"to_member_id": "4"


    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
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

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getCommendnum() {
        return commendnum;
    }

    public void setCommendnum(int commendnum) {
        this.commendnum = commendnum;
    }

    public int getAnswernum() {
        return answernum;
    }

    /**
     * Used by the list screen after a detail result to update the answer count in place before the
     * adapter is refreshed.
     */
    public void setAnswernum(int answernum) {
        this.answernum = answernum;
    }

    public int getThetype() {
        return thetype;
    }

    public void setThetype(int thetype) {
        this.thetype = thetype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_essence() {
        return is_essence;
    }

    public void setIs_essence(int is_essence) {
        this.is_essence = is_essence;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getMfav() {
        return mfav;
    }

    public void setMfav(int mfav) {
        this.mfav = mfav;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getCreate_datetime() {
        return create_datetime;
    }

    public void setCreate_datetime(String create_datetime) {
        this.create_datetime = create_datetime;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getIs_commend() {
        return is_commend;
    }

    public void setIs_commend(int is_commend) {
        this.is_commend = is_commend;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getMention_id() {
        return mention_id;
    }

    public void setMention_id(int mention_id) {
        this.mention_id = mention_id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getFrom_member_id() {
        return from_member_id;
    }

    public void setFrom_member_id(int from_member_id) {
        this.from_member_id = from_member_id;
    }

    public int getTo_member_id() {
        return to_member_id;
    }

    public void setTo_member_id(int to_member_id) {
        this.to_member_id = to_member_id;
    }

    /**
     * job must be non-null. Every key is optional: the opt accessors coerce numeric strings and
     * return defaults instead of throwing, so this never fails on a missing field and never
     * returns null.
     */
    public static QuestionBean getBean(JSONObject job) {
        QuestionBean bean = new QuestionBean();
        // The server sends numbers as strings; "answernum": "5" becomes 5, while a missing or
        // non-numeric value becomes 0.
        bean.setAnswernum(job.optInt("answernum"));
        bean.setAvatar(job.optString("avatar"));
        bean.setCategory_id(job.optInt("category_id"));
        bean.setCommendnum(job.optInt("commendnum"));
        bean.setCompany_id(job.optInt("company_id"));
        bean.setContent(job.optString("content"));
        bean.setCreate_datetime(job.optString("create_datetime"));
        // Timestamps are read with optLong, so "1407711102" becomes 1407711102L and a missing key
        // becomes 0.
        bean.setCreatetime(job.optLong("createtime"));
        bean.setIs_essence(job.optInt("is_essence"));
        bean.setMember_id(job.optInt("member_id"));
        bean.setMember_name(job.optString("member_name"));
        bean.setMfav(job.optInt("mfav"));
        bean.setParent_id(job.optInt("parent_id"));
        bean.setQuestion_id(job.optInt("question_id"));
        bean.setSource(job.optInt("source"));
        bean.setStatus(job.optInt("status"));
        bean.setThetype(job.optInt("thetype"));
        // optString returns "" for a missing title, so the display code does not get null from a
        // missing key.
        bean.setTitle(job.optString("title"));
        bean.setReply_num(job.optInt("reply_num"));
        bean.setUpdatetime(job.optLong("updatetime"));
        bean.setReply_id(job.optInt("reply_id"));
        bean.setIs_commend(job.optInt("is_commend"));
        bean.setIs_fav(job.optInt("is_fav"));
        // The mention, message and member-link ids default to 0 when the entry does not carry
        // them.
        bean.setMention_id(job.optInt("mention_id"));
        bean.setMessage_id(job.optInt("message_id"));
        bean.setFrom_member_id(job.optInt("from_member_id"));
        bean.setTo_member_id(job.optInt("to_member_id"));
        return bean;
    }
}

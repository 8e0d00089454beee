/*
 * Holds one question or reply record for the knowledge-base and discussion areas. Numeric ids and
 * counts are longs, and status, thetype, is_essence and is_fav are int codes. The nested answer
 * and parent_data values are untyped HashMaps from String to Object. Because the class is
 * Serializable, anything stored in those maps must itself be serializable for Java serialization
 * of the whole object to succeed.
 */
package cn.com.bc.pk.sd.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 问题类
 */
public class Question implements Serializable{

	/**
	 * Explicit version id; altering it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = -6595622101983886159L;
	private long log_id;
	private long company_id;//公司ID
	private long member_id;
	private long reply_id;
	private long question_id;
	private int status;//状态：0待回复，1已回复
	private String createtime;
	private String avatar;
	private String member_name;
	/**
	 * A second time text kept alongside createtime; the two are stored independently.
	 */
	private String create_datetime;
	private String title;
	private String content;
	private String source;
	private int thetype;//类型：1：知识库；2：讨论区
	/**
	 * Unlike createtime, which is text, this is a long.
	 */
	private long updatetime;
	private long answernum;//回复总数
	private long commendnum;//点赞总数
	/**
	 * Reads 0 when unset, since the field is a primitive long.
	 */
	private long parent_id;
	private int is_essence;
	/**
	 * A count kept separately from commendnum; the bean does not keep the two in sync.
	 */
	private long mfav;//赞数量
	private int is_fav;// 0：表示未赞过(默认); 1：表示已赞过（拥有赞取消样式）;
	
	public long getLog_id() {
		return log_id;
	}
	public void setLog_id(long log_id) {
		this.log_id = log_id;
	}
	public long getCompany_id() {
		return company_id;
	}
	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}
	public long getMember_id() {
		return member_id;
	}
	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}
	public long getReply_id() {
		return reply_id;
	}
	public void setReply_id(long reply_id) {
		this.reply_id = reply_id;
	}
	public long getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getThetype() {
		return thetype;
	}
	public void setThetype(int thetype) {
		this.thetype = thetype;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public long getAnswernum() {
		return answernum;
	}
	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}
	public long getCommendnum() {
		return commendnum;
	}
	public void setCommendnum(long commendnum) {
		this.commendnum = commendnum;
	}
	/**
	 * Declared among the accessors; it holds the nested answer as raw key-value pairs and is null
	 * until set.
	 */
	private HashMap<String,Object> answer;
	public long getParent_id() {
		return parent_id;
	}
	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	public int getIs_essence() {
		return is_essence;
	}
	public void setIs_essence(int is_essence) {
		this.is_essence = is_essence;
	}
	public long getMfav() {
		return mfav;
	}
	public void setMfav(long mfav) {
		this.mfav = mfav;
	}
	/**
	 * Returns the stored map itself, so changes made by the caller appear in this object.
	 */
	public HashMap<String, Object> getAnswer() {
		return answer;
	}
	public void setAnswer(HashMap<String, Object> answer) {
		this.answer = answer;
	}
	/**
	 * Same untyped map form as answer, used for the parent record's data; null until set.
	 */
	private HashMap<String,Object> parent_data;
	public HashMap<String, Object> getParent_data() {
		return parent_data;
	}
	public void setParent_data(HashMap<String, Object> parent_data) {
		this.parent_data = parent_data;
	}
	/**
	 * Returns the stored int code as is; values other than 0 and 1 are not rejected.
	 */
	public int getIs_fav() {
		return is_fav;
	}
	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}
	
}

/*
 * Pairs a saved question with one answer nested under the JSON key qanswer; content can be set but
 * not read here.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 我收藏的问答：问题和它的一个答案
 */
public class QAInfo {
	private long question_id;
	private String title;
	private String content;
	private String createtime;
	/**
	 * Null when the JSON carries no answer for the item, so check before reading it.
	 */
	private Answer qanswer;//答案

	public long getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public Answer getQanswer() {
		return qanswer;
	}
	public void setQanswer(Answer qanswer) {
		this.qanswer = qanswer;
	}
}

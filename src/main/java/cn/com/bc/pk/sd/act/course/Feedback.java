/*
 * Holds a feedback form and its questions as Gson parses them, and is Java-serialized whole
 * between screens, so every field type must stay serializable. Unlike an exam question, a feedback
 * question has no correct answer or score; only the chosen options are recorded, through
 * setResults.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 课程反馈表（课程反馈接口的 data）；作为 Serializable 从反馈说明页传给答题页
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;
	private String feedback_id;
	private String title;
	private String content;//反馈表说明
	private int partnum;//已参与人数
	private int subjectnum;//题目数
	private int is_write_feedback;//0：已提交过
	/**
	 * Null when the JSON lacks feedback_list.
	 */
	private ArrayList<Question> feedback_list;//题目

	public static Feedback json2Obj(String json) {
		return new Gson().fromJson(json, Feedback.class);
	}

	public String getFeedback_id() {
		return feedback_id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public int getPartnum() {
		return partnum;
	}
	public int getSubjectnum() {
		return subjectnum;
	}
	public int getIs_write_feedback() {
		return is_write_feedback;
	}
	public ArrayList<Question> getFeedback_list() {
		return feedback_list;
	}

	/**
	 * 反馈表的一道题：选项，以及作答时记下的所选序号
	 */
	public static class Question implements Serializable {

		private static final long serialVersionUID = 1L;
		private String stem_id;
		private String title;
		private int status;//0：单选 1：多选
		private String[] opt;//选项
		/**
		 * Indices start at 1, so option n is opt[n - 1]; null until set or filled from JSON.
		 */
		private LinkedList<Integer> results;//所选选项序号（从 1 起）

		public String getStem_id() {
			return stem_id;
		}
		public String getTitle() {
			return title;
		}
		public int getStatus() {
			return status;
		}
		public String[] getOpt() {
			return opt;
		}
		public LinkedList<Integer> getResults() {
			return results;
		}
		public void setResults(LinkedList<Integer> results) {
			this.results = results;
		}
	}
}

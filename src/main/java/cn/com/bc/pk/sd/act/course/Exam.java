/*
 * Holds an exam and its questions as Gson parses them. The whole object, questions included, is
 * Java-serialized when passed between screens, so every field type must stay serializable.
 * ArrayList, LinkedList, String arrays and the nested Question all are. Only time, pass flag and
 * score have setters on the exam, and only is_right, score and results on a question, so those are
 * the parts a caller can change.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 课程考试（在线考试接口的 data）；作为 Serializable 从考试说明页传给答题页
 */
public class Exam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String exam_id;
	private String title;
	private String content;//考试说明
	private int partnum;//已参与人数
	private int subjectnum;//题目数
	private int exam_time;//考试时长（分钟）
	private int exam_num;//允许考试次数，0 为不限
	private int exam_number;//我已考试次数
	private int pass_score;//及格分
	private int is_pass;//1：通过
	private int total;//得分
	/**
	 * Null when the JSON has no exam_list, so check before iterating.
	 */
	private ArrayList<Question> exam_list;//试题

	public static Exam json2Obj(String json) {
		return new Gson().fromJson(json, Exam.class);
	}

	public String getExam_id() {
		return exam_id;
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
	public int getExam_time() {
		return exam_time;
	}
	public void setExam_time(int exam_time) {
		this.exam_time = exam_time;
	}
	public int getExam_num() {
		return exam_num;
	}
	public int getExam_number() {
		return exam_number;
	}
	public int getPass_score() {
		return pass_score;
	}
	public int getIs_pass() {
		return is_pass;
	}
	public void setIs_pass(int is_pass) {
		this.is_pass = is_pass;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<Question> getExam_list() {
		return exam_list;
	}

	/**
	 * 一道试题：选项、正确答案（选项序号，多选用逗号分开，如 "1,3"），以及作答时记下的所选序号、对错和得分
	 */
	public static class Question implements Serializable {

		private static final long serialVersionUID = 1L;
		private String test_id;
		private String title;
		private int status;//0：单选 1：多选
		private String[] answers;//选项
		private String answer;//正确答案
		private int subject_score;//本题分值
		private String is_right;//"1" 对 "0" 错，null 未答
		private int score;//本题得分
		/**
		 * Indices start at 1, so option n is answers[n - 1]; e.g. results [1, 3] picks answers[0]
		 * and answers[2]. Null until setResults is called or the JSON fills it.
		 */
		private LinkedList<Integer> results;//所选选项序号（从 1 起）

		public String getTest_id() {
			return test_id;
		}
		public String getTitle() {
			return title;
		}
		public int getStatus() {
			return status;
		}
		public String[] getAnswers() {
			return answers;
		}
		public String getAnswer() {
			return answer;
		}
		public int getSubject_score() {
			return subject_score;
		}
		public String getIs_right() {
			return is_right;
		}
		public void setIs_right(String is_right) {
			this.is_right = is_right;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public LinkedList<Integer> getResults() {
			return results;
		}
		public void setResults(LinkedList<Integer> results) {
			this.results = results;
		}
	}
}

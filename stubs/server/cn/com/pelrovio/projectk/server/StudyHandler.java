/*
 * Backend stand-in, the learning module (cn.com.bc.pk.sd): course types (COURSE_TYPE), courses by type
 * (COURSES) and a course's detail (COURSES_DETAIL), praising a course (COURSE_COMMEND_DO,
 * CANCEL_COMMEND), choosing it (COURSE_CHOOSE) and the member's electives (MYCLASS_ELECTIVE), its
 * courseware (COURSE_PLAY, with the slides' pages), the discussion (DISCUSSION_LIST, ANSWER_QUESTION_DO, DISCUSSION_DETAIL),
 * and its files (for downloading), the information centre (INFOMATION_LIST) with favourites (FAV_DO, CANCEL_FAV)
 * listed under my favourites (MYCOLLECT_QA_DOC), the member's discussions under my messages (MYMSG_QA), the exam (EXAMINFO,
 * EXAM_ANSWER: the score is computed here from the answer key), the feedback form (FEEDBACK,
 * FEEDBACK_ANSWER), the member's learning path (PERSION_MOVING), and the questions and answers: a
 * question's answers (REPLY_QUESTION_LIST), answering (QUESTION_DO), an answer's detail with its
 * comments (ANSWER_DETAILS), commenting (REPLY_QUESTION_DO), praising an answer (COMMEND_DO,
 * CANCEL_COMMEND), favourite questions (FAV_DO, CANCEL_FAV, listed under my favourites), and the member's
 * questions under my messages (MYMSG_QA).
 * State is the "study" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.bc.pk.sd.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyHandler {
	/** The handler of the running server, whose state tests read. */
	public static StudyHandler running;
	private final Store store;
	private final JSONObject seed;
	/** Discussions (topics have parent_id 0), exam and feedback answers, the members' traces, newest first. */
	public final List<JSONObject> discussions = new ArrayList<JSONObject>(), examAnswers = new ArrayList<JSONObject>(),
			feedbackAnswers = new ArrayList<JSONObject>(), traces = new ArrayList<JSONObject>();
	/** Q&A questions, and their answers (parent_reply_id 0) and comments on answers, oldest first. */
	public final List<JSONObject> questions = new ArrayList<JSONObject>(), replies = new ArrayList<JSONObject>();
	/** "member_id:course_id" chosen and praised, "member_id:type:message_id" favourites, "member_id:reply_id" praised answers. */
	public final Set<String> selected = new HashSet<String>(), commended = new HashSet<String>(), favs = new HashSet<String>(),
			praised = new HashSet<String>();
	private int nextId = 1000;

	StudyHandler(Store store) {
		this.store = store;
		seed = store.seed.optJSONObject("study");
		seeded("discussions", discussions);
		seeded("traces", traces);
		seeded("questions", questions);
		seeded("replies", replies);
		for (int i = 0; i < seed.optJSONArray("selected").length(); i++) {
			selected.add(seed.optJSONArray("selected").optString(i));
		}
	}

	/** Adds the items of the seed's list name to into. */
	private void seeded(String name, List<JSONObject> into) {
		for (int i = 0; i < seed.optJSONArray(name).length(); i++) {
			into.add(seed.optJSONArray(name).optJSONObject(i));
		}
	}

	void register(BackendServer server) {
		running = this;
		server.route(HttpAddress.COURSE_TYPE, true, request -> BackendServer.ok(seed.getJSONArray("types")));
		server.route(HttpAddress.COURSES, true, request -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject course : list("courses")) {
				if (request.getInt("type", 0) == 0 || request.getInt("type", 0) == course.getInt("type")) {
					found.add(course(course, request.member));
				}
			}
			return BackendServer.ok(page(found, request));
		});
		server.route(HttpAddress.COURSES_DETAIL, true, request -> BackendServer.ok(course(find("courses", "course_id", request.get("course_id")), request.member)));
		server.route(HttpAddress.COURSE_COMMEND_DO, true, request -> {
			commended.add(key(request, find("courses", "course_id", request.get("course_id")).getString("course_id")));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.CANCEL_COMMEND, true, request -> {
			// type 2: a course; 1: an answer
			(request.getInt("type", 2) == 1 ? praised : commended).remove(key(request, request.get("message_id")));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.COURSE_CHOOSE, true, request -> {
			JSONObject course = find("courses", "course_id", request.get("course_id"));
			if (selected.add(key(request, course.getString("course_id")))) {
				trace(request.member, 1, "选修了课程《" + course.getString("title") + "》");
			}
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.MYCLASS_ELECTIVE, true, request -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject course : list("courses")) {
				if (selected.contains(key(request, course.getString("course_id")))) {
					JSONObject item = new JSONObject(course(course, request.member).toString());
					JSONObject result = examResult(request.member, course.getString("exam_id"));
					for (String flag : new String[] { "is_feedback", "is_exam" }) {
						item.put(flag, item.get(flag).toString());
					}
					mine.add(item.put("member_id", request.member.getString("member_id")).put("selection_id", course.getString("course_id"))
							.put("is_to_test", result == null ? "0" : result.getInt("is_pass") == 1 ? "1" : "2")
							.put("max_score", result == null ? 0 : result.getInt("total"))
							.put("is_to_feedback", feedbackDone(request.member, course.getString("feedback_id")) ? "1" : "0")
							.put("is_learning", "0"));
				}
			}
			return BackendServer.ok(page(mine, request));
		});
		server.route(HttpAddress.COURSE_PLAY, true, request -> BackendServer.ok(find("attachments", "attachment_id", request.get("attachment_id"))));
		// The courseware files: the stand-in holds no media, so a file's bytes are its attachment record.
		for (JSONObject attachment : list("attachments")) {
			server.route(HttpAddress.GL_ADDRESS + attachment.optJSONObject("data").optString("path"), false, request -> attachment);
			// slides: each page a plain picture, the talk (if any) again the record
			JSONObject config = attachment.optJSONObject("learning_config");
			String folder = HttpAddress.GL_ADDRESS + attachment.optString("learning_path");
			for (int i = 0; config != null && i < config.optJSONArray("data").length(); i++) {
				JSONArray names = config.optJSONArray("data").optJSONArray(i);
				for (int j = 0; j < (names == null ? 1 : names.length()); j++) {
					String page = names == null ? config.optJSONArray("data").optJSONObject(i).optString("page") + "." + config.optString("image_ext") : names.optString(j);
					server.route(folder + page, false, request -> new BackendServer.FileAnswer(slide()));
				}
			}
			if (config != null && !config.optString("audio_name").isEmpty()) {
				server.route(folder + config.optString("audio_name"), false, request -> attachment);
			}
		}
		server.route(HttpAddress.DISCUSSION_LIST, true, request -> {
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject item : discussions) {
				if (item.getInt("parent_id") == 0 && item.getString("course_id").equals(request.get("course_id"))) {
					topics.add(discussion(item));
				}
			}
			return BackendServer.ok(new JSONObject().put("result", page(topics, request)));
		});
		server.route(HttpAddress.ANSWER_QUESTION_DO, true, request -> {
			discussions.add(0, new JSONObject().put("question_id", nextId++).put("course_id", request.get("course_id"))
					.put("member_id", request.member.getString("member_id")).put("parent_id", request.getInt("parent_id", 0))
					.put("content", request.get("content")).put("createtime", now()));
			trace(request.member, 3, "参与了课程讨论：" + request.get("content"));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.DISCUSSION_DETAIL, true, request -> {
			JSONObject topic = null;
			List<JSONObject> answers = new ArrayList<JSONObject>();
			for (JSONObject item : discussions) {
				if (item.getInt("question_id") == request.getInt("question_id", 0)) {
					topic = discussion(item);
				} else if (item.getInt("parent_id") == request.getInt("question_id", 0)) {
					answers.add(0, discussion(item));
				}
			}
			if (topic == null) {
				throw new BackendServer.ApiError(40004);
			}
			return BackendServer.ok(topic.put("answer", page(answers, request)));
		});
		server.route(HttpAddress.INFOMATION_LIST, true, request -> {
			JSONArray found = new JSONArray();
			for (JSONObject item : list("informations")) {
				if (item.getString("course_id").equals(request.get("course_id"))) {
					found.put(new JSONObject(item.toString()).put("is_fav", favs.contains(key(request, "2:" + item.getString("attachment_id"))) ? 1 : 0));
				}
			}
			return BackendServer.ok(found);
		});
		server.route(HttpAddress.FAV_DO, true, request -> {
			favs.add(key(request, request.get("type") + ":" + request.get("message_id")));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.CANCEL_FAV, true, request -> {
			// my favourites' questions name the kind thetype, the other screens type
			String type = request.get("type").isEmpty() ? request.get("thetype") : request.get("type");
			favs.remove(key(request, type + ":" + request.get("message_id")));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.MYCOLLECT_QA_DOC, true, request -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			// thetype 1: questions, each with its newest answer (the list shows answered ones); 2: documents
			for (JSONObject item : request.getInt("thetype", 2) == 1 ? questions : new ArrayList<JSONObject>()) {
				if (favs.contains(key(request, "1:" + item.optString("question_id")))) {
					List<JSONObject> answers = answers(item.optString("question_id"));
					JSONArray answer = answers.isEmpty() ? new JSONArray() : new JSONArray().put(reply(answers.get(answers.size() - 1)));
					mine.add(question(item, request).put("commendnum", 0).put("answer", answer));
				}
			}
			for (JSONObject item : list("informations")) {
				if (favs.contains(key(request, request.get("thetype") + ":" + item.getString("attachment_id")))) {
					mine.add(new JSONObject(item.toString()).put("file_type_name", item.getString("file_type")));
				}
			}
			return BackendServer.ok(page(mine, request));
		});
		server.route(HttpAddress.MYMSG_QA, true, request -> {
			// thetype 1: the member's questions, Q&A ones (item thetype 0) and discussion topics (item thetype 1);
			// 2: the questions the member answered
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject item : questions) {
				boolean answered = false;
				for (JSONObject reply : answers(item.optString("question_id"))) {
					answered |= reply.getString("member_id").equals(request.member.getString("member_id"));
				}
				if (request.getInt("thetype", 1) == 1 ? item.getString("member_id").equals(request.member.getString("member_id")) : answered) {
					mine.add(0, question(item, request));
				}
			}
			for (JSONObject item : discussions) {
				if (item.getString("member_id").equals(request.member.getString("member_id"))
						&& item.getInt("parent_id") == 0 && request.getInt("thetype", 1) == 1) {
					mine.add(discussion(item).put("thetype", 1).put("title", find("courses", "course_id", item.getString("course_id")).getString("title")));
				}
			}
			return BackendServer.ok(page(mine, request));
		});
		server.route(HttpAddress.QUESTION_DO, true, request -> {
			JSONObject question = find(questions, "question_id", request.get("parent_id"));
			replies.add(new JSONObject().put("reply_id", nextId++).put("question_id", question.getInt("question_id")).put("parent_reply_id", 0)
					.put("member_id", request.member.getString("member_id")).put("content", request.get("content")).put("createtime", now()));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.REPLY_QUESTION_LIST, true, request -> {
			List<JSONObject> answers = new ArrayList<JSONObject>();
			for (JSONObject reply : answers(request.get("question_id"))) {
				answers.add(0, reply(reply));
			}
			return BackendServer.ok(new JSONObject().put("total", answers.size()).put("answer_data", page(answers, request)));
		});
		server.route(HttpAddress.ANSWER_DETAILS, true, request -> {
			JSONObject answer = reply(find(replies, "reply_id", request.get("reply_id")));
			JSONObject question = find(questions, "question_id", answer.optString("question_id"));
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject reply : replies) {
				if (reply.optString("parent_reply_id").equals(request.get("reply_id"))) {
					comments.add(0, reply(reply));
				}
			}
			return BackendServer.ok(new JSONObject().put("answer", answer).put("question", question(question, request))
					.put("button", new JSONObject().put("commendnum", answer.getInt("commendnum")).put("reply_num", answer.getInt("reply_num"))
							.put("is_commend", praised.contains(key(request, request.get("reply_id"))) ? 1 : 0)
							.put("is_fav", favs.contains(key(request, "1:" + question.optString("question_id"))) ? 1 : 0))
					.put("reply_list", page(comments, request)));
		});
		server.route(HttpAddress.REPLY_QUESTION_DO, true, request -> {
			JSONObject answer = find(replies, "reply_id", request.get("reply_id"));
			replies.add(new JSONObject().put("reply_id", nextId++).put("question_id", answer.getInt("question_id"))
					.put("parent_reply_id", answer.getInt("reply_id")).put("member_id", request.member.getString("member_id"))
					.put("content", request.get("content")).put("createtime", now()));
			return BackendServer.ok("评论成功");
		});
		server.route(HttpAddress.COMMEND_DO, true, request -> {
			praised.add(key(request, find(replies, "reply_id", request.get("reply_id")).optString("reply_id")));
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.EXAMINFO, true, request -> {
			JSONObject exam = new JSONObject(find("exams", "exam_id", request.get("exam_id")).toString());
			Set<String> members = new HashSet<String>();
			int mine = 0;
			for (JSONObject answer : examAnswers) {
				if (answer.getString("exam_id").equals(exam.getString("exam_id"))) {
					members.add(answer.getString("member_id"));
					mine += answer.getString("member_id").equals(request.member.getString("member_id")) ? 1 : 0;
				}
			}
			JSONObject last = examResult(request.member, exam.getString("exam_id"));
			return BackendServer.ok(exam.put("partnum", members.size()).put("subjectnum", exam.getJSONArray("exam_list").length())
					.put("exam_number", mine).put("total", last == null ? 0 : last.getInt("total"))
					.put("is_pass", last == null ? 0 : last.getInt("is_pass")));
		});
		server.route(HttpAddress.EXAM_ANSWER, true, request -> {
			JSONObject sent = new JSONObject(request.get("json_answer"));
			JSONObject exam = find("exams", "exam_id", sent.getString("exam_id"));
			JSONArray answers = sent.getJSONArray("answer_list");
			int total = 0;
			for (int i = 0; i < answers.length(); i++) {
				JSONObject test = find(exam.getJSONArray("exam_list"), "test_id", answers.getJSONObject(i).getString("test_id"));
				if (options(test.getString("answer")).equals(options(answers.getJSONObject(i).getString("answer")))) {
					total += test.getInt("subject_score");
				}
			}
			JSONObject result = new JSONObject().put("member_id", request.member.getString("member_id")).put("exam_id", exam.getString("exam_id"))
					.put("course_id", sent.optString("course_id")).put("answer_list", answers).put("total", total)
					.put("is_pass", total >= exam.getInt("pass_score") ? 1 : 0);
			examAnswers.add(0, result);
			trace(request.member, 2, "参加了考试《" + exam.getString("title") + "》，得" + total + "分");
			return BackendServer.ok(new JSONObject().put("total", total).put("is_pass", result.getInt("is_pass")));
		});
		server.route(HttpAddress.FEEDBACK, true, request -> {
			JSONObject feedback = new JSONObject(find("feedbacks", "feedback_id", request.get("feedback_id")).toString());
			Set<String> members = new HashSet<String>();
			for (JSONObject answer : feedbackAnswers) {
				if (answer.getString("feedback_id").equals(feedback.getString("feedback_id"))) {
					members.add(answer.getString("member_id"));
				}
			}
			// is_write_feedback 0: the member has sent this form already
			return BackendServer.ok(feedback.put("partnum", members.size()).put("subjectnum", feedback.getJSONArray("feedback_list").length())
					.put("is_write_feedback", feedbackDone(request.member, feedback.getString("feedback_id")) ? 0 : 1));
		});
		server.route(HttpAddress.FEEDBACK_ANSWER, true, request -> {
			JSONObject sent = new JSONObject(request.get("json_answer"));
			JSONObject feedback = find("feedbacks", "feedback_id", sent.getString("feedback_id"));
			feedbackAnswers.add(0, sent.put("member_id", request.member.getString("member_id")));
			trace(request.member, 1, "提交了《" + feedback.getString("title") + "》");
			return BackendServer.ok("success");
		});
		server.route(HttpAddress.PERSION_MOVING, true, request -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject trace : traces) {
				if (trace.getString("member_id").equals(request.member.getString("member_id"))) {
					mine.add(trace);
				}
			}
			return BackendServer.ok(page(mine, request));
		});
	}

	/** A course as the lists and the detail read it, with the member's praise and choice. */
	private JSONObject course(JSONObject course, JSONObject member) throws JSONException {
		int commendnum = 0, joinnum = course.getInt("joinnum");
		for (String done : commended) {
			commendnum += done.endsWith(":" + course.getString("course_id")) ? 1 : 0;
		}
		for (String done : selected) {
			joinnum += done.endsWith(":" + course.getString("course_id")) ? 1 : 0;
		}
		String mine = member.getString("member_id") + ":" + course.getString("course_id");
		return new JSONObject(course.toString()).put("commendnum", commendnum).put("joinnum", joinnum)
				.put("is_commend", commended.contains(mine) ? 1 : 0).put("is_course_select", selected.contains(mine) ? 1 : 0);
	}

	/** A discussion with its author and reply count. */
	private JSONObject discussion(JSONObject item) throws JSONException {
		JSONObject author = store.members.get(item.getString("member_id"));
		int answernum = 0;
		for (JSONObject other : discussions) {
			answernum += other.getInt("parent_id") == item.getInt("question_id") ? 1 : 0;
		}
		return new JSONObject(item.toString()).put("company_id", store.company.getString("company_id"))
				.put("comment_member_id", 0).put("member_name", author.getString("member_name")).put("nickname", author.getString("nickname"))
				.put("avatar", author.getString("avatar")).put("source", "3").put("status", 1).put("mfav", 0)
				.put("answernum", answernum).put("updatetime", 0);
	}

	/** A Q&A question as the lists read it: its asker, and answered (status 1) once it has an answer. */
	private JSONObject question(JSONObject item, BackendServer.Request request) throws JSONException {
		JSONObject author = store.members.get(item.getString("member_id"));
		int answernum = answers(item.optString("question_id")).size();
		return new JSONObject(item.toString()).put("company_id", store.company.getString("company_id"))
				.put("member_name", author.getString("member_name")).put("avatar", author.getString("avatar")).put("source", "手机")
				.put("thetype", 0).put("status", answernum > 0 ? 1 : 0).put("answernum", answernum)
				.put("is_fav", favs.contains(key(request, "1:" + item.optString("question_id"))) ? 1 : 0);
	}

	/** The question's answers (its replies with parent_reply_id 0), oldest first. */
	private List<JSONObject> answers(String questionId) throws JSONException {
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (JSONObject reply : replies) {
			if (reply.optString("question_id").equals(questionId) && reply.getInt("parent_reply_id") == 0) {
				answers.add(reply);
			}
		}
		return answers;
	}

	/** An answer or a comment with its author, comments and praise counts. */
	private JSONObject reply(JSONObject item) throws JSONException, BackendServer.ApiError {
		JSONObject author = store.members.get(item.getString("member_id"));
		int replyNum = 0, commendnum = 0;
		for (JSONObject other : replies) {
			replyNum += other.getInt("parent_reply_id") == item.getInt("reply_id") ? 1 : 0;
		}
		for (String done : praised) {
			commendnum += done.endsWith(":" + item.optString("reply_id")) ? 1 : 0;
		}
		return new JSONObject(item.toString()).put("company_id", store.company.getString("company_id"))
				.put("member_name", author.getString("member_name")).put("avatar", author.getString("avatar")).put("source", "手机")
				.put("create_datetime", item.getString("createtime")).put("images", "").put("parent_id", item.getInt("question_id"))
				.put("status", 1).put("title", find(questions, "question_id", item.optString("question_id")).getString("title"))
				.put("reply_num", replyNum).put("commendnum", commendnum);
	}

	/** The member's last result of the exam, or null. */
	private JSONObject examResult(JSONObject member, String examId) throws JSONException {
		for (JSONObject answer : examAnswers) {
			if (answer.getString("exam_id").equals(examId) && answer.getString("member_id").equals(member.getString("member_id"))) {
				return answer;
			}
		}
		return null;
	}

	private boolean feedbackDone(JSONObject member, String feedbackId) throws JSONException {
		for (JSONObject answer : feedbackAnswers) {
			if (answer.getString("feedback_id").equals(feedbackId) && answer.getString("member_id").equals(member.getString("member_id"))) {
				return true;
			}
		}
		return false;
	}

	private void trace(JSONObject member, int thetype, String message) throws JSONException {
		traces.add(0, new JSONObject().put("trace_id", nextId++).put("member_id", member.getString("member_id"))
				.put("thetype", thetype).put("message", message).put("createtime", now()));
	}

	private static Set<String> options(String answer) {
		return new HashSet<String>(Arrays.asList(answer.replace(" ", "").split(",")));
	}

	private static String key(BackendServer.Request request, String rest) throws JSONException {
		return request.member.getString("member_id") + ":" + rest;
	}

	private List<JSONObject> list(String name) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < seed.optJSONArray(name).length(); i++) {
			items.add(seed.optJSONArray(name).optJSONObject(i));
		}
		return items;
	}

	/** The item of the seed's list whose field is value; none is refused with 40004 (记录不存在). */
	private JSONObject find(String name, String field, String value) throws BackendServer.ApiError {
		return find(seed.optJSONArray(name), field, value);
	}

	private static JSONObject find(List<JSONObject> items, String field, String value) throws BackendServer.ApiError {
		return find(new JSONArray(items), field, value);
	}

	private static JSONObject find(JSONArray items, String field, String value) throws BackendServer.ApiError {
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString(field).equals(value)) {
				return items.optJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(40004);
	}

	private static JSONArray page(List<JSONObject> items, BackendServer.Request request) {
		JSONArray page = new JSONArray();
		int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
		for (int i = offset; i < items.size() && i < offset + perPage; i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** A plain picture: a slide's page, or a seeded micro chat picture. */
	static byte[] slide() {
		java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(page, "png", png);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

/*
 * Backend stand-in, Q&A: the categories (QUESTION_CATEGORYS), questions newest first by category or
 * essence (QUESTION_LIST), asking, answering and commenting on an answer (QUESTION_SUBMIT), a
 * question's or an answer's detail (QUESTION_QDETIAL, QUESTION_ADETIAL) and the replies under it
 * (QUESTION_COMMENTLIST), praising a reply (QUESTION_PRAISE) and collecting a question
 * (QUESTION_COLLECT), and the member's own lists (QUESTION_MY: tab 6 asked, 7 answered, 9 collected,
 * 5 what @mentions the member by name). State is the "question" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionHandler {
	/** The handler of the running server, whose state tests read. */
	public static QuestionHandler running;
	private final Store store;
	private final JSONArray categories;
	/** Questions and replies (answers have parent_id 0, comments the answer's reply_id), newest first. */
	public final List<JSONObject> questions = new ArrayList<JSONObject>(), replies = new ArrayList<JSONObject>();
	/** "member_id:reply_id" praised, "member_id:question_id" collected. */
	public final Set<String> praised = new HashSet<String>(), collected = new HashSet<String>();
	private int nextId = 1;

	QuestionHandler(Store store) {
		this.store = store;
		JSONObject seed = store.seed.optJSONObject("question");
		categories = seed.optJSONArray("categories");
		for (String name : new String[] { "questions", "replies" }) {
			JSONArray list = seed.optJSONArray(name);
			for (int i = 0; i < list.length(); i++) {
				(name.equals("questions") ? questions : replies).add(list.optJSONObject(i));
				nextId = Math.max(nextId, list.optJSONObject(i).optInt(name.equals("questions") ? "question_id" : "reply_id") + 1);
			}
		}
		for (int i = 0; i < seed.optJSONArray("praised").length(); i++) {
			praised.add(seed.optJSONArray("praised").optString(i));
		}
		for (int i = 0; i < seed.optJSONArray("collected").length(); i++) {
			collected.add(seed.optJSONArray("collected").optString(i));
		}
	}

	void register(BackendServer server) {
		running = this;
		server.route(HttpAddress.QUESTION_CATEGORYS, true, request -> BackendServer.ok(categories));
		server.route(HttpAddress.QUESTION_LIST, true, request -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject question : questions) {
				if ((request.getInt("category_id", 0) == 0 || request.getInt("category_id", 0) == question.getInt("category_id"))
						&& (request.getInt("type", 0) == 0 || question.optInt("is_essence") == 1)) {
					found.add(questionItem(question, request.member));
				}
			}
			return BackendServer.ok(page(found, request, "per_page"));
		});
		server.route(HttpAddress.QUESTION_SUBMIT, true, request -> {
			JSONObject item = new JSONObject().put("member_id", request.member.getString("member_id"))
					.put("content", request.get("content")).put("createtime", System.currentTimeMillis() / 1000);
			int id = nextId++;
			if (request.getInt("question_id", 0) == 0) {
				questions.add(0, item.put("question_id", id).put("category_id", request.getInt("category_id", 0)).put("is_essence", 0));
			} else {
				replies.add(0, item.put("reply_id", id).put("question_id", request.getInt("question_id", 0))
						.put("parent_id", request.getInt("parent_id", 0)));
			}
			return BackendServer.ok(item).put("id", id);
		});
		// A detail's createtime is the time as the screen shows it.
		server.route(HttpAddress.QUESTION_QDETIAL, true, request -> BackendServer.ok(detail(questionItem(
				find(questions, "question_id", request.getInt("question_id", 0)), request.member))));
		server.route(HttpAddress.QUESTION_ADETIAL, true, request -> BackendServer.ok(detail(replyItem(
				find(replies, "reply_id", request.getInt("reply_id", 0)), request.member))));
		server.route(HttpAddress.QUESTION_COMMENTLIST, true, request -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject reply : replies) {
				if (reply.getInt("question_id") == request.getInt("question_id", 0) && reply.getInt("parent_id") == request.getInt("reply_id", 0)) {
					found.add(replyItem(reply, request.member));
				}
			}
			return BackendServer.ok(page(found, request, "per_page"));
		});
		server.route(HttpAddress.QUESTION_PRAISE, true, request -> toggle(praised, request.member.getString("member_id") + ":" + request.get("reply_id")));
		server.route(HttpAddress.QUESTION_COLLECT, true, request -> toggle(collected, request.member.getString("member_id") + ":" + request.get("message_id")));
		server.route(HttpAddress.QUESTION_MY, true, request -> {
			String me = request.member.getString("member_id"), mention = "@" + request.member.getString("member_name");
			int tab = request.getInt("tab", 6);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject question : questions) {
				if (tab == 6 && question.getString("member_id").equals(me) || tab == 9 && collected.contains(me + ":" + question.getInt("question_id"))
						|| tab == 5 && question.getString("content").contains(mention)) {
					found.add(questionItem(question, request.member).put("thetype", 3));
				}
			}
			for (JSONObject reply : replies) {
				if (tab == 7 && reply.getString("member_id").equals(me) && reply.getInt("parent_id") == 0
						|| tab == 5 && reply.getString("content").contains(mention)) {
					found.add(replyItem(reply, request.member).put("thetype", reply.getInt("parent_id") == 0 ? 1 : 2));
				}
			}
			found.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
			return BackendServer.ok(page(found, request, "perpage"));
		});
	}

	private static JSONObject find(List<JSONObject> list, String key, int id) throws JSONException {
		for (JSONObject item : list) {
			if (item.getInt(key) == id) {
				return item;
			}
		}
		throw new JSONException("no " + key + " " + id);
	}

	private static JSONObject detail(JSONObject item) throws JSONException {
		return item.put("createtime", item.getString("create_datetime"));
	}

	private static JSONArray page(List<JSONObject> found, BackendServer.Request request, String perPage) {
		JSONArray page = new JSONArray();
		for (int i = request.getInt("offset", 0); i < found.size() && page.length() < request.getInt(perPage, 10); i++) {
			page.put(found.get(i));
		}
		return page;
	}

	private static JSONObject toggle(Set<String> marks, String mark) throws JSONException {
		if (!marks.remove(mark)) {
			marks.add(mark);
		}
		return BackendServer.ok(new JSONObject().put("status", marks.contains(mark) ? 1 : 0));
	}

	/** item's fields with its author's name and avatar and its time as the list shows it. */
	private JSONObject withAuthor(JSONObject item) throws JSONException {
		JSONObject author = store.members.get(item.getString("member_id"));
		return new JSONObject(item.toString()).put("member_name", author.getString("member_name"))
				.put("avatar", author.getString("avatar")).put("company_id", store.company.getString("company_id"))
				.put("create_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.getLong("createtime") * 1000)));
	}

	private JSONObject questionItem(JSONObject question, JSONObject member) throws JSONException {
		int id = question.getInt("question_id"), answers = 0, favs = 0;
		for (JSONObject reply : replies) {
			answers += reply.getInt("question_id") == id && reply.getInt("parent_id") == 0 ? 1 : 0;
		}
		for (String mark : collected) {
			favs += mark.endsWith(":" + id) ? 1 : 0;
		}
		return withAuthor(question).put("answernum", answers).put("mfav", favs)
				.put("is_fav", collected.contains(member.getString("member_id") + ":" + id) ? 1 : 0);
	}

	private JSONObject replyItem(JSONObject reply, JSONObject member) throws JSONException {
		int id = reply.getInt("reply_id"), comments = 0, praises = 0;
		for (JSONObject other : replies) {
			comments += other.getInt("parent_id") == id ? 1 : 0;
		}
		for (String mark : praised) {
			praises += mark.endsWith(":" + id) ? 1 : 0;
		}
		return withAuthor(reply).put("reply_num", comments).put("commendnum", praises)
				.put("is_commend", praised.contains(member.getString("member_id") + ":" + id) ? 1 : 0);
	}
}

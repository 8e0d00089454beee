/*
 * Backend stand-in, micro chat (微聊): the feed by tab, newest first and paged by offset
 * (MICRO_CHAT_LIST: 0 all, 1 hot, 3 what @mentions the member, 4 published, 5 forwarded, 6 commented
 * by the member, 7 the member's posts commented by others, 8 favourites, 11 a #topic#), one post
 * (MICRO_CHAT_WEILIAO) and its replies (MICRO_CHAT_DETAIL), publishing and forwarding
 * (MICRO_NEWCHAT_PUBLISH), pictures and a voice or video uploaded before (MICRO_PHOTOUPLOAD,
 * MICRO_MEDIAUPLOAD; each picture, and each seeded one, served at the path answered), replying (MICRO_CHAT_REPLY),
 * praise and favourites and their cancelling, deleting one's own post, and voting (VOTE).
 * State is the "microchat" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroChatHandler {
	/** Codes: deleting another member's post; an upload without a file; voting twice. */
	public static final int NOT_OWN_POST = 51001, UPLOAD_EMPTY = 51002, VOTED = 51003;
	/** The handler of the running server, whose state tests read. */
	public static MicroChatHandler running;
	private final Store store;
	/** Posts newest first, replies in the order given, votes by vote_id (with "voters": member_id -> option ids). */
	public final List<JSONObject> posts = new ArrayList<JSONObject>(), replies = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> votes = new HashMap<String, JSONObject>();
	/** "member_id:ichat_id" praised or favoured. */
	public final Set<String> praised = new HashSet<String>(), favoured = new HashSet<String>();
	/** Uploaded pictures by the path answered. */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** Uploaded voices and videos: the path answered -> the feed's media_type (1 video, 2 voice). */
	public final Map<String, Integer> media = new HashMap<String, Integer>();
	private int nextId = 1;

	MicroChatHandler(Store store) {
		this.store = store;
		try {
			load(store.seed.getJSONObject("microchat"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws JSONException {
		for (String name : new String[] { "posts", "replies", "votes" }) {
			JSONArray list = seed.getJSONArray(name);
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				if (name.equals("votes")) {
					votes.put(item.getString("vote_id"), item);
				} else {
					(name.equals("posts") ? posts : replies).add(item);
					nextId = Math.max(nextId, item.optInt(name.equals("posts") ? "ichat_id" : "reply_id") + 1);
				}
			}
		}
		for (String key : new String[] { "praised", "favoured" }) {
			for (int i = 0; i < seed.getJSONArray(key).length(); i++) {
				(key.equals("praised") ? praised : favoured).add(seed.getJSONArray(key).getString(i));
			}
		}
	}

	void register(BackendServer server) {
		running = this;
		// the seeded posts' pictures: one plain picture for all
		byte[] plain = StudyHandler.slide();
		for (JSONObject post : posts) {
			for (int i = 0; i < post.optJSONArray("images").length(); i++) {
				serve(server, post.optJSONArray("images").optJSONObject(i).optString("images"), plain);
			}
		}
		server.route(HttpAddress.MICRO_CHAT_LIST, true, request -> {
			String me = request.member.getString("member_id");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject post : posts) {
				if (inTab(post, request.getInt("tab", 0), me, request.get("topic"))) {
					found.add(post);
				}
			}
			if (request.getInt("tab", 0) == 1) {
				found.sort((a, b) -> count(replies, b) + count(praised, b) - count(replies, a) - count(praised, a));
			}
			JSONArray page = new JSONArray();
			for (int i = request.getInt("offset", 0); i < found.size() && page.length() < 10; i++) {
				page.put(view(found.get(i), me));
			}
			return BackendServer.ok(page);
		});
		server.route(HttpAddress.MICRO_CHAT_WEILIAO, true, request -> {
			JSONObject post = post(request.get("ichat_id"));
			return BackendServer.ok(post == null ? null : view(post, request.member.getString("member_id")));
		});
		server.route(HttpAddress.MICRO_CHAT_DETAIL, true, request -> {
			JSONArray page = new JSONArray();
			int seen = 0;
			for (JSONObject reply : replies) {
				if (reply.getString("ichat_id").equals(request.get("ichat_id")) && seen++ >= request.getInt("offset", 0) && page.length() < 10) {
					page.put(withAuthor(new JSONObject(reply.toString())));
				}
			}
			return BackendServer.ok(page);
		});
		server.route(HttpAddress.MICRO_PHOTOUPLOAD, true, request -> {
			Map.Entry<String, byte[]> file = request.files.get("Filedata");
			if (file == null || file.getValue().length == 0) {
				throw new BackendServer.ApiError(UPLOAD_EMPTY);
			}
			String path = "uploads/micro/" + (pictures.size() + 1) + "_" + file.getKey();
			serve(server, path, file.getValue());
			return BackendServer.ok(new JSONObject().put("file_path", path));
		});
		server.route(HttpAddress.MICRO_MEDIAUPLOAD, true, request -> {
			Map.Entry<String, byte[]> file = request.files.get("filedata");
			if (file == null || file.getValue().length == 0) {
				throw new BackendServer.ApiError(UPLOAD_EMPTY);
			}
			String path = "uploads/micro/media/" + (media.size() + 1) + "_" + file.getKey();
			media.put(path, request.getInt("is_audio", 0) == 1 ? 2 : 1);
			return new JSONObject().put("code", 0).put("path", path);
		});
		server.route(HttpAddress.MICRO_NEWCHAT_PUBLISH, true, request -> {
			JSONObject post = new JSONObject().put("ichat_id", nextId++).put("member_id", request.member.getString("member_id"))
					.put("content", request.get("content")).put("create_time", System.currentTimeMillis() / 1000)
					.put("address", request.get("address")).put("parent_id", request.getInt("parent_id", 0))
					.put("userlist", request.get("userlist")).put("images", new JSONArray());
			if (!request.get("imagetmp").isEmpty()) {
				JSONArray files = new JSONArray(request.get("imagetmp"));
				for (int i = 0; i < files.length(); i++) {
					String path = files.getJSONObject(i).getString("file_path");
					post.getJSONArray("images").put(new JSONObject().put("images", path).put("images_small", path));
				}
			}
			if (media.containsKey(request.get("video_src"))) {
				post.put("media", request.get("video_src")).put("media_type", media.get(request.get("video_src")));
			}
			posts.add(0, post);
			return BackendServer.ok(new JSONObject().put("ichat_id", post.getInt("ichat_id")));
		});
		server.route(HttpAddress.MICRO_CHAT_REPLY, true, request -> {
			if (post(request.get("ichat_id")) == null) {
				throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
			}
			JSONObject reply = new JSONObject().put("reply_id", nextId++).put("ichat_id", request.get("ichat_id"))
					.put("parent_id", request.getInt("parent_id", 0)).put("member_id", request.member.getString("member_id"))
					.put("content", request.get("content")).put("create_date", now());
			replies.add(0, reply);
			return BackendServer.ok(new JSONObject().put("reply_id", reply.getInt("reply_id")));
		});
		mark(server, HttpAddress.MICRO_CHAT_PRAISE, praised, true);
		mark(server, HttpAddress.MICRO_CHAT_PRAISE_CANCEL, praised, false);
		mark(server, HttpAddress.MICRO_CHAT_FAVORITES, favoured, true);
		mark(server, HttpAddress.MICRO_CHAT_FAVORITES_CANCEL, favoured, false);
		server.route(HttpAddress.MICRO_CHAT_DELETE, true, request -> {
			JSONObject post = post(request.get("ichat_id"));
			if (post == null) {
				throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
			}
			if (!post.getString("member_id").equals(request.member.getString("member_id"))) {
				throw new BackendServer.ApiError(NOT_OWN_POST);
			}
			posts.remove(post);
			return BackendServer.ok(new JSONObject().put("ichat_id", post.getInt("ichat_id")));
		});
		server.route(HttpAddress.VOTE, true, request -> {
			JSONObject vote = votes.get(request.get("vote_id"));
			String me = request.member.getString("member_id");
			if (vote == null) {
				throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
			}
			if (vote.getJSONObject("voters").has(me)) {
				throw new BackendServer.ApiError(VOTED);
			}
			vote.getJSONObject("voters").put(me, new JSONArray(Arrays.asList(request.get("option_ids").split("\\|\\|"))));
			JSONObject counted = voteData(vote, me), info = new JSONObject().put("vote_num", counted.getString("vote_num"));
			JSONArray options = new JSONArray();
			for (int i = 0; i < counted.getJSONArray("options").length(); i++) {
				JSONObject option = counted.getJSONArray("options").getJSONObject(i);
				options.put(new JSONObject().put("option_id", option.getString("vote_option_id")).put("vote_num", option.getInt("vote_num"))
						.put("percentage", (int) Math.round(option.getDouble("percentage"))));
			}
			return new JSONObject().put("code", 0).put("info", info.put("options", options));
		});
	}

	/** Keeps a picture and serves it at its path. */
	private void serve(BackendServer server, String path, byte[] bytes) {
		pictures.put(path, bytes);
		server.route(HttpAddress.GL_ADDRESS + path, false, request -> new BackendServer.FileAnswer(pictures.get(path)));
	}

	/** Praise or favour (on) and cancel it (off) by the calling member. */
	private void mark(BackendServer server, String address, Set<String> marks, boolean on) {
		server.route(address, true, request -> {
			if (post(request.get("ichat_id")) == null) {
				throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
			}
			String key = request.member.getString("member_id") + ":" + request.get("ichat_id");
			if (on) {
				marks.add(key);
			} else {
				marks.remove(key);
			}
			return BackendServer.ok(new JSONObject().put("ichat_id", request.get("ichat_id")));
		});
	}

	private boolean inTab(JSONObject post, int tab, String me, String topic) throws JSONException {
		String id = post.getString("ichat_id");
		boolean mine = post.getString("member_id").equals(me);
		switch (tab) {
		case 3:
			return Arrays.asList(post.optString("userlist").split(",")).contains(me)
					|| post.getString("content").contains("@" + store.members.get(me).getString("member_name"));
		case 4:
			return mine;
		case 5:
			return mine && post.optInt("parent_id") != 0;
		case 6:
		case 7:
			for (JSONObject reply : replies) {
				if (reply.getString("ichat_id").equals(id) && (tab == 6 ? reply.getString("member_id").equals(me) : mine && !reply.getString("member_id").equals(me))) {
					return true;
				}
			}
			return false;
		case 8:
			return favoured.contains(me + ":" + id);
		case 11:
			return post.getString("content").contains("#" + topic + "#");
		default:
			return true;
		}
	}

	private JSONObject post(String ichatId) throws JSONException {
		for (JSONObject post : posts) {
			if (post.getString("ichat_id").equals(ichatId)) {
				return post;
			}
		}
		return null;
	}

	private int count(Object marks, JSONObject post) {
		int n = 0;
		if (marks instanceof Set) {
			for (Object key : (Set<?>) marks) {
				n += key.toString().endsWith(":" + post.optString("ichat_id")) ? 1 : 0;
			}
		} else {
			for (JSONObject reply : replies) {
				n += reply.optString("ichat_id").equals(post.optString("ichat_id")) ? 1 : 0;
			}
		}
		return n;
	}

	/** A post as the member sees it: author, counts, own marks, pictures and vote as the app's parsers read them. */
	private JSONObject view(JSONObject post, String me) throws JSONException {
		JSONObject shown = withAuthor(new JSONObject(post.toString()));
		String key = me + ":" + post.getString("ichat_id");
		int transnum = 0;
		for (JSONObject other : posts) {
			transnum += other.optInt("parent_id") == post.getInt("ichat_id") ? 1 : 0;
		}
		shown.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(post.getLong("create_time") * 1000)))
				.put("isDiged", praised.contains(key) ? 1 : 0).put("isFaved", favoured.contains(key) ? 1 : 0)
				.put("mdig", count(praised, post)).put("mfav", count(favoured, post)).put("mreply", count(replies, post))
				.put("transnum", transnum).put("images", post.getJSONArray("images").toString());
		if (post.optInt("expand_type") == 1) {
			shown.put("vote_data", voteData(votes.get(post.getString("expand_id")), me).toString());
		}
		JSONObject parent = post(post.optString("parent_id"));
		if (parent != null) {
			shown.put("parent", view(parent, me));
		}
		return shown;
	}

	private JSONObject withAuthor(JSONObject item) throws JSONException {
		JSONObject author = store.members.get(item.getString("member_id"));
		return item.put("member_name", author.getString("member_name")).put("nickname", author.getString("nickname"))
				.put("avatar", author.getString("avatar"));
	}

	/** The vote with its counts: how many voted, per option how many chose it and their share. */
	private JSONObject voteData(JSONObject vote, String me) throws JSONException {
		JSONObject data = new JSONObject(vote.toString());
		JSONObject voters = data.remove("voters") == null ? null : vote.getJSONObject("voters");
		boolean over = data.getString("end_date").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
		data.put("vote_num", String.valueOf(voters.length())).put("is_over", over).put("can_vote", !over && !voters.has(me))
				.put("member_name", store.members.get(data.getString("member_id")).getString("member_name"));
		for (int i = 0; i < data.getJSONArray("options").length(); i++) {
			JSONObject option = data.getJSONArray("options").getJSONObject(i);
			int n = 0;
			for (java.util.Iterator<String> voter = voters.keys(); voter.hasNext();) {
				n += voters.getJSONArray(voter.next()).toString().contains("\"" + option.getString("vote_option_id") + "\"") ? 1 : 0;
			}
			option.put("vote_num", n).put("percentage", voters.length() == 0 ? 0.0 : 100.0 * n / voters.length());
		}
		return data;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}

/*
 * Backend stand-in, private letters: the member's conversations, newest first (MINE, paged by
 * max_time / min_time and n), one conversation's letters, newest first (CHAT by relation_id or
 * to_member_id, paged by max_id / min_id and n), writing a letter (SEND_LETTER; to oneself it is
 * refused with code 40002), marking a conversation read (MESSAGE_SET_READED) and deleting one
 * (DELETE_ALL); the company's score ranking, highest first (RANKINGSCORE, paged by offset and
 * perpage, with the member's own score and place); personnel: a member's card, position changes and
 * wage changes (PERSONELMANAGER_CARD, _POSITIONCHANGE, _WAGECHANGE by view_member_id; a member with no
 * card is refused with code 40006); the company's picture sets for avatars and page backgrounds
 * (PERSON_PEREF_AVATAR, PERSON_PEREF_BG) and setting one as the member's (SETTING_AVATAR,
 * SETTING_BACKGROUND by imageUrl, or by an uploaded imageData file, which is then served: the
 * member's profile then carries it). Its data is the "person"
 * section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonHandler {
	/** Codes: a letter to oneself; a member with no personnel card. */
	public static final int LETTER_TO_ONESELF = 40002, NO_CARD = 40006;

	private final Store store;
	/** Every letter, oldest first: private_message_id, sender, receiver, content, send_time (ms), read. */
	public final List<JSONObject> letters = new ArrayList<JSONObject>();
	private int lastId;
	/** member_id -> personnel card: its fields, position_change_record and wage_change_record. */
	private JSONObject cards;
	/** The picture sets: "avatars" and "backgrounds", each a list of {type, list: [{img_uri, thumb}]}. */
	private JSONObject pictures;

	/** The handler of the running stand-in, whose state tests look at. */
	public static PersonHandler running;

	PersonHandler(Store store) {
		this.store = store;
		running = this;
		try {
			cards = store.seed.getJSONObject("person").getJSONObject("cards");
			pictures = store.seed.getJSONObject("person").getJSONObject("pictures");
			JSONArray seeded = store.seed.getJSONObject("person").getJSONArray("letters");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject letter = seeded.getJSONObject(i);
				lastId = letter.getInt("private_message_id");
				letters.add(letter);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	void register(final BackendServer server) {
		server.route(HttpAddress.RANKINGSCORE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				List<JSONObject> ranking = new ArrayList<JSONObject>(store.members.values());
				ranking.sort((a, b) -> {
					int byScore = Integer.parseInt(b.optString("score", "0")) - Integer.parseInt(a.optString("score", "0"));
					return byScore != 0 ? byScore : a.optString("member_id").compareTo(b.optString("member_id"));
				});
				int offset = request.getInt("offset", 0), perPage = request.getInt("perpage", 10);
				JSONArray top = new JSONArray();
				for (int i = offset; i < ranking.size() && i < offset + perPage; i++) {
					JSONObject member = ranking.get(i);
					top.put(new JSONObject().put("member_id", member.getLong("member_id"))
							.put("member_name", member.getString("member_name")).put("avatar", member.getString("avatar"))
							.put("score", member.getString("score")).put("position", member.getString("position_name")));
				}
				return BackendServer.ok(new JSONObject().put("top", top).put("myScore", request.member.getString("score"))
						.put("myRankingScore", String.valueOf(ranking.indexOf(request.member) + 1)));
			}
		});
		server.route(HttpAddress.PERSONELMANAGER_CARD, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject info = new JSONObject(card(request).toString());
				info.remove("position_change_record");
				info.remove("wage_change_record");
				JSONObject member = store.publicInfo(store.members.get(request.get("view_member_id")));
				info.put("department_name", member.getString("department_name")).put("position_name", member.getString("position_name"))
						.put("birthday", member.getString("birthday"));
				return BackendServer.ok(new JSONObject().put("member_info", info));
			}
		});
		for (final String record : new String[] { "position_change_record", "wage_change_record" }) {
			server.route(record.startsWith("position") ? HttpAddress.PERSONELMANAGER_POSITIONCHANGE : HttpAddress.PERSONELMANAGER_WAGECHANGE,
					true, new BackendServer.Route() {
						@Override
						public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
							return BackendServer.ok(new JSONObject().put(record, card(request).getJSONArray(record)));
						}
					});
		}
		for (final String set : new String[] { "avatars", "backgrounds" }) {
			server.route(set.equals("avatars") ? HttpAddress.PERSON_PEREF_AVATAR : HttpAddress.PERSON_PEREF_BG, true,
					new BackendServer.Route() {
						@Override
						public JSONObject answer(BackendServer.Request request) throws JSONException {
							return BackendServer.ok(pictures.getJSONArray(set));
						}
					});
			server.route(set.equals("avatars") ? HttpAddress.SETTING_AVATAR : HttpAddress.SETTING_BACKGROUND, true,
					new BackendServer.Route() {
						@Override
						public JSONObject answer(BackendServer.Request request) throws JSONException {
							// the app sends the picture's whole address; the profile keeps it relative to the server
							String picture = request.get("imageUrl").replace(HttpAddress.GL_ADDRESS, "");
							final Map.Entry<String, byte[]> upload = request.files.get("imageData");
							if (upload != null) {
								// a picture from the phone: kept here and served at its own address
								picture = "static/upload/" + set + "/" + request.member.getString("member_id") + "_"
										+ System.currentTimeMillis() + "_" + upload.getKey();
								server.route(HttpAddress.GL_ADDRESS + picture, false, new BackendServer.Route() {
									@Override
									public JSONObject answer(BackendServer.Request request) {
										return new BackendServer.FileAnswer(upload.getValue());
									}
								});
							}
							request.member.put(set.equals("avatars") ? "avatar" : "background_images", picture);
							return BackendServer.ok(new JSONObject().put("image_url", picture));
						}
					});
		}
		server.route(HttpAddress.MINE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				Map<String, List<JSONObject>> talks = new LinkedHashMap<String, List<JSONObject>>();
				for (int i = letters.size() - 1; i >= 0; i--) {
					JSONObject letter = letters.get(i);
					if (letter.getString("sender").equals(me) || letter.getString("receiver").equals(me)) {
						String relation = relation(letter.getString("sender"), letter.getString("receiver"));
						if (!talks.containsKey(relation)) {
							talks.put(relation, new ArrayList<JSONObject>());
						}
						talks.get(relation).add(letter);
					}
				}
				long max = parse(request.get("max_time")), min = parse(request.get("min_time"));
				JSONArray list = new JSONArray();
				for (Map.Entry<String, List<JSONObject>> talk : talks.entrySet()) {
					JSONObject last = talk.getValue().get(0);
					long time = last.getLong("send_time") / 1000;
					if ((max > 0 && time <= max) || (min > 0 && time >= min) || list.length() >= request.getInt("n", 10)) {
						continue;
					}
					int unread = 0;
					for (JSONObject letter : talk.getValue()) {
						unread += letter.getString("receiver").equals(me) && !letter.optBoolean("read") ? 1 : 0;
					}
					list.put(new JSONObject().put("company_id", Integer.parseInt(store.company.getString("company_id")))
							.put("member_id", Integer.parseInt(me)).put("last_send_time", time)
							.put("last_send_date", date(last)).put("last_content_id", last.getString("private_message_id"))
							.put("receiver_member_id", last.getString("receiver")).put("sender_member_id", last.getString("sender"))
							.put("total_num", String.valueOf(talk.getValue().size())).put("unread_total_num", String.valueOf(unread))
							.put("relation_id", talk.getKey()).put("content", last.getString("content"))
							.put("receiver_member_id_info", info(last.getString("receiver")))
							.put("sender_member_id_info", info(last.getString("sender")))
							.put("pm_main_id", last.getInt("private_message_id")));
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.CHAT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String me = request.member.getString("member_id");
				String relation = request.get("relation_id");
				if (relation.isEmpty()) {
					if (request.get("to_member_id").equals(me)) {
						throw new BackendServer.ApiError(LETTER_TO_ONESELF);
					}
					relation = relation(me, request.get("to_member_id"));
				}
				long max = parse(request.get("max_id")), min = parse(request.get("min_id"));
				JSONArray list = new JSONArray();
				for (int i = letters.size() - 1; i >= 0 && list.length() < request.getInt("n", 10); i--) {
					JSONObject letter = letters.get(i);
					long id = letter.getLong("private_message_id");
					if (relation(letter.getString("sender"), letter.getString("receiver")).equals(relation)
							&& !(max > 0 && id <= max) && !(min > 0 && id >= min)) {
						list.put(new JSONObject().put("private_message_id", letter.getString("private_message_id"))
								.put("relation_id", relation).put("content", letter.getString("content"))
								.put("thumb_img_url", "").put("send_time", letter.getLong("send_time"))
								.put("send_date", date(letter)).put("send_status", 0)
								.put("sender_member_id", letter.getString("sender"))
								.put("sender_member_id_info", info(letter.getString("sender"))));
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.SEND_LETTER, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String me = request.member.getString("member_id"), to = request.get("to_member_id");
				if (to.equals(me)) {
					throw new BackendServer.ApiError(LETTER_TO_ONESELF);
				}
				JSONObject letter = new JSONObject().put("private_message_id", ++lastId).put("sender", me).put("receiver", to)
						.put("content", request.get("content")).put("send_time", System.currentTimeMillis()).put("read", false);
				letters.add(letter);
				return BackendServer.ok(new JSONObject().put("private_message_id", lastId).put("relation_id", relation(me, to)));
			}
		});
		server.route(HttpAddress.MESSAGE_SET_READED, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				for (JSONObject letter : letters) {
					if (letter.getString("receiver").equals(me)
							&& relation(letter.getString("sender"), me).equals(request.get("relation_id"))) {
						letter.put("read", true);
					}
				}
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.DELETE_ALL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				for (int i = letters.size() - 1; i >= 0; i--) {
					JSONObject letter = letters.get(i);
					if (relation(letter.getString("sender"), letter.getString("receiver")).equals(request.get("relation_id"))) {
						letters.remove(i);
					}
				}
				return BackendServer.ok(null);
			}
		});
	}

	private JSONObject card(BackendServer.Request request) throws BackendServer.ApiError {
		JSONObject card = cards.optJSONObject(request.get("view_member_id"));
		if (card == null) {
			throw new BackendServer.ApiError(NO_CARD);
		}
		return card;
	}

	/** A conversation's id: its two members' ids, the smaller first. */
	static String relation(String a, String b) {
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}

	private static long parse(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String date(JSONObject letter) throws JSONException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(letter.getLong("send_time")));
	}

	private JSONObject info(String memberId) throws JSONException {
		JSONObject member = store.members.get(memberId);
		return new JSONObject().put("member_id", Integer.parseInt(memberId)).put("member_name", member.getString("member_name"))
				.put("avatar", member.getString("avatar")).put("mobile", member.getString("mobile"));
	}
}

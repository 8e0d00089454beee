/*
 * Holds one vote option: its text, id, image addresses in three sizes, vote count, percentage and
 * a local checked flag. str2List turns a JSON array string into a list of options in array order.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteOption {
	String text;
	String vote_option_id;
	String image;
	String image_small;
	String image_large;
	int vote_num;
	double percentage;
	/**
	 * Not read from JSON, so it is false after str2List until setCheck changes it.
	 */
	boolean isCheck;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVote_option_id() {
		return vote_option_id;
	}

	public void setVote_option_id(String vote_option_id) {
		this.vote_option_id = vote_option_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getVote_num() {
		return vote_num;
	}

	public void setVote_num(int vote_num) {
		this.vote_num = vote_num;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public String getImage_small() {
		return image_small;
	}

	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}

	public String getImage_large() {
		return image_large;
	}

	public void setImage_large(String image_large) {
		this.image_large = image_large;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Each array element must carry all seven keys; a missing or unconvertible value throws
	 * JSONException and ends the parse without a partial list. An empty array "[]" gives an empty
	 * list.
	 */
	public static List<VoteOption> str2List(String jsonStr) throws JSONException {
		List<VoteOption> list = new ArrayList<VoteOption>();
		VoteOption opt;
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			opt = new VoteOption();
			opt.text = obj.getString("text");
			opt.vote_option_id = obj.getString("vote_option_id");
			opt.image = obj.getString("image");
			opt.image_small = obj.getString("image_small");
			opt.image_large = obj.getString("image_large");
			opt.vote_num = obj.getInt("vote_num");
			opt.percentage = obj.getDouble("percentage");
			list.add(opt);
		}
		return list;
	}
}

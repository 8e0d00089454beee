/*
 * A mutable bean for a micro chat post. str2List fills it from JSON, and setters update it as the
 * user acts on the post. A forwarded post nests the original as parent, which is the same type, so
 * forwards can nest further. The counters (mdig, mfav, mreply, transnum, viewnum) and the isDiged
 * and isFaved flags are plain ints. Nothing here ties a flag to its count, so code that toggles
 * one must update the other itself.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A micro chat post, or a reply to one (str2List); parent is the forwarded post.
 */
public class Micro_Chat_bean implements Serializable {

	private int ichat_id;
	private int reply_id;
	/**
	 * parent_id and company_id have setters only; this class never reads them.
	 */
	private int parent_id;
	private int company_id;
	private int member_id;
	private String member_name;
	private String nickname;
	/**
	 * Defaults to an empty string when the JSON lacks the field; an explicit JSON null still
	 * replaces it with null.
	 */
	private String avatar = "";
	private String content;
	private String create_date;
	/**
	 * A numeric time kept next to the create_date string; only the string has a getter, and
	 * nothing keeps the two in agreement.
	 */
	private long create_time;
	/**
	 * images and media stay raw strings; nothing here splits or parses them.
	 */
	private String images;
	private String media;
	private int media_type;
	private int isDiged;
	private int isFaved;
	private int mdig;
	private int mfav;
	private int mreply;
	private int transnum;
	private int viewnum;
	private String address;
	private String source;
	private int expand_type;
	private int expand_id;
	/**
	 * Raw vote JSON text, not parsed here.
	 */
	private String vote_data;
	/**
	 * Null unless set or present in the JSON; Java serialization of this bean also writes the
	 * whole parent chain.
	 */
	private Micro_Chat_bean parent;

	public int getIchat_id() {
		return ichat_id;
	}

	public void setIchat_id(int ichat_id) {
		this.ichat_id = ichat_id;
	}

	public int getReply_id() {
		return reply_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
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

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public int getMedia_type() {
		return media_type;
	}

	public void setMedia_type(int media_type) {
		this.media_type = media_type;
	}

	public int getIsDiged() {
		return isDiged;
	}

	public void setIsDiged(int isDiged) {
		this.isDiged = isDiged;
	}

	public int getIsFaved() {
		return isFaved;
	}

	public void setIsFaved(int isFaved) {
		this.isFaved = isFaved;
	}

	public int getMdig() {
		return mdig;
	}

	public void setMdig(int mdig) {
		this.mdig = mdig;
	}

	public int getMfav() {
		return mfav;
	}

	public void setMfav(int mfav) {
		this.mfav = mfav;
	}

	public int getMreply() {
		return mreply;
	}

	public void setMreply(int mreply) {
		this.mreply = mreply;
	}

	public int getTransnum() {
		return transnum;
	}

	public void setTransnum(int transnum) {
		this.transnum = transnum;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getExpand_type() {
		return expand_type;
	}

	public void setExpand_type(int expand_type) {
		this.expand_type = expand_type;
	}

	public void setExpand_id(int expand_id) {
		this.expand_id = expand_id;
	}

	public String getVote_data() {
		return vote_data;
	}

	public void setVote_data(String vote_data) {
		this.vote_data = vote_data;
	}

	public Micro_Chat_bean getParent() {
		return parent;
	}

	public void setParent(Micro_Chat_bean parent) {
		this.parent = parent;
	}

	public static ArrayList<Micro_Chat_bean> str2List(String str) {
		// Null or empty text gives null; a JSON object in place of an array throws
		// JsonSyntaxException, which is not caught here.
		return new Gson().fromJson(str, new TypeToken<ArrayList<Micro_Chat_bean>>() {
		}.getType());
	}
}

/*
 * Holds one document or folder entry parsed from JSON, and str2List turns a JSON array into a list
 * of these entries through Gson. Gson matches JSON keys to the field names exactly as written, so
 * renaming a field changes which key fills it. Entries can nest through childsBeans, which gives a
 * tree of folders and their contents. isOnfold is a client-side flag kept next to the parsed data.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document_bean implements Serializable {

	public int getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(int is_auth) {
		this.is_auth = is_auth;
	}

	/**
	 * is_auth stays 0 when its key is missing, because Gson builds these beans through the
	 * implicit no-argument constructor and leaves absent fields at their defaults.
	 */
	private int is_auth;// 是否有权限
	private long documents_id;
	private int is_folder;// 是否是文件夹 默认0 1 是文件夹
	private String documents_name;
	private String create_time;
	private int is_share;
	private long group_id;
	private long auth_member_id;
	private long department_id;
	private int is_favorite;
	private String dir_path;
	private long file_size;
	private long member_id;
	private long last_update_member_id;
	private String last_update_time;
	private String last_update_member_name;
	private String member_name;
	private String file_ext;
	private String file_type;
	private int file_read;
	/**
	 * Building through that constructor also runs this initializer, so 1000 stays whenever the
	 * JSON has no download_auth key; any explicit value replaces it, 0 included.
	 */
	private int download_auth = 1000;
	private int comment_totle;
	/**
	 * Child entries of the same type, which lets a folder carry its whole subtree. It is null when
	 * the JSON lacks the key, so a tree walk must check for null as well as for an empty list.
	 */
	private List<Document_bean> childsBeans;
	
	/**
	 * Gson reads and writes this field under its own name, isOnfold, not through isOnfold() or
	 * setOnfold(), so that is its JSON key.
	 */
	private boolean isOnfold = false;
	
	public boolean isOnfold() {
		return isOnfold;
	}

	public void setOnfold(boolean isOnfold) {
		this.isOnfold = isOnfold;
	}

	public long getDocuments_id() {
		return documents_id;
	}

	public void setDocuments_id(long documents_id) {
		this.documents_id = documents_id;
	}

	public int getIs_folder() {
		return is_folder;
	}

	public void setIs_folder(int is_folder) {
		this.is_folder = is_folder;
	}

	public String getDocuments_name() {
		return documents_name;
	}

	public void setDocuments_name(String documents_name) {
		this.documents_name = documents_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getIs_share() {
		return is_share;
	}

	public void setIs_share(int is_share) {
		this.is_share = is_share;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public long getAuth_member_id() {
		return auth_member_id;
	}

	public void setAuth_member_id(long auth_member_id) {
		this.auth_member_id = auth_member_id;
	}

	public long getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(long department_id) {
		this.department_id = department_id;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getDir_path() {
		return dir_path;
	}

	public void setDir_path(String dir_path) {
		this.dir_path = dir_path;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public long getLast_update_member_id() {
		return last_update_member_id;
	}

	public void setLast_update_member_id(long last_update_member_id) {
		this.last_update_member_id = last_update_member_id;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getLast_update_member_name() {
		return last_update_member_name;
	}

	public void setLast_update_member_name(String last_update_member_name) {
		this.last_update_member_name = last_update_member_name;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getFile_ext() {
		return file_ext;
	}

	public void setFile_ext(String file_ext) {
		this.file_ext = file_ext;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public int getFile_read() {
		return file_read;
	}

	public void setFile_read(int file_read) {
		this.file_read = file_read;
	}

	public int getDownload_auth() {
		return download_auth;
	}

	public void setDownload_auth(int download_auth) {
		this.download_auth = download_auth;
	}

	public int getComment_totle() {
		return comment_totle;
	}

	public void setComment_totle(int comment_totle) {
		this.comment_totle = comment_totle;
	}

	public List<Document_bean> getChildsBeans() {
		return childsBeans;
	}

	public void setChildsBeans(List<Document_bean> childsBeans) {
		this.childsBeans = childsBeans;
	}

	/**
	 * Parses a JSON array of entries, nested childsBeans included. For a List type token Gson
	 * builds an ArrayList, which is why the result can be returned as ArrayList. A null or empty
	 * string yields null, "[]" yields an empty list, and malformed text or a top-level object
	 * throws JsonSyntaxException. Example: [{"documents_id":5,"is_folder":1}] gives one entry with
	 * documents_id 5, is_folder 1 and download_auth 1000.
	 */
	public static ArrayList<Document_bean> str2List(String str) {
		Gson gson = new Gson();
		ArrayList<Document_bean> list = gson.fromJson(str,
				new TypeToken<List<Document_bean>>() {
				}.getType());
		return list;
	}
}

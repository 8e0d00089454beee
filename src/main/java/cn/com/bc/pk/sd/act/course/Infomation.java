/*
 * Holds one course material item as Gson parses it; json2List reads a JSON array into a list.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程资料（资料列表接口的 data）
 */
public class Infomation {
	private long attachment_id;
	private String title;
	private String path;//文件地址，相对地址时前面加服务器地址
	private String file_type;//文件类型图标地址
	private String createtime;
	private int is_fav;//0：未收藏 1：已收藏

	public static List<Infomation> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Infomation>>() {
		}.getType());
	}

	public long getAttachment_id() {
		return attachment_id;
	}
	public String getTitle() {
		return title;
	}
	public String getPath() {
		return path;
	}
	public String getFile_type() {
		return file_type;
	}
	public String getCreatetime() {
		return createtime;
	}
	public int getIs_fav() {
		return is_fav;
	}
	/**
	 * The only setter, so a caller can flip the favourite flag in place between 0 and 1.
	 */
	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}
}

/*
 * Describes one function module entry: its id, icon resource, display name and badge count. It has
 * only fields with plain getters and setters, so nothing here parses or checks the values.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

public class Main_Function implements Serializable {
	String f_id;//模块ID
	int f_imageId;//模块默认资源文件
	String f_invokeTo;//模块上传图片保存在SharedPreferenced中的字段
	/**
	 * Holds an int resource id rather than text. getF_name_str returns a separate free-text name,
	 * and this class never derives either one from the other.
	 */
	int f_name;//模块名称－>对应值为string.xml中string[id]
	String f_name_str;//模块名称自定义
	String f_msnNum;//右上角小红点数量
	String f_name_tag;
	String f_image_tag;
	String packgeName;
	String downloadUrl;
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public int getF_imageId() {
		return f_imageId;
	}
	public void setF_imageId(int f_imageId) {
		this.f_imageId = f_imageId;
	}
	public String getF_invokeTo() {
		return f_invokeTo;
	}
	public void setF_invokeTo(String f_invokeTo) {
		this.f_invokeTo = f_invokeTo;
	}
	public int getF_name() {
		return f_name;
	}
	public void setF_name(int f_name) {
		this.f_name = f_name;
	}
	public String getF_name_str() {
		return f_name_str;
	}
	/**
	 * Although the parameter is named f_name, this writes f_name_str and leaves the int f_name
	 * unchanged.
	 */
	public void setF_name_str(String f_name) {
		this.f_name_str = f_name;
	}
	public String getF_msnNum() {
		return f_msnNum;
	}
	public void setF_msnNum(String f_msnNum) {
		this.f_msnNum = f_msnNum;
	}
	public String getF_name_tag() {
		return f_name_tag;
	}
	public void setF_name_tag(String f_name_tag) {
		this.f_name_tag = f_name_tag;
	}
	public String getF_image_tag() {
		return f_image_tag;
	}
	public void setF_image_tag(String f_image_tag) {
		this.f_image_tag = f_image_tag;
	}
	public String getPackgeName() {
		return packgeName;
	}
	public void setPackgeName(String packgeName) {
		this.packgeName = packgeName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}

/*
 * Describes a background choice as a type flag plus image entries, each holding a full path and a
 * thumbnail path.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

public class Person_bgBean implements Serializable {

	List<ImagePath> list;
	String type;// 0：默认背景 1：自定义背景,id是图片id
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ImagePath> getList() {
		return list;
	}

	public void setList(List<ImagePath> list) {
		this.list = list;
	}
	/**
	 * As a non-static inner class, each ImagePath holds a reference to its enclosing
	 * Person_bgBean, and Java serialization writes that enclosing object out with it.
	 */
	public class ImagePath implements Serializable{
		
		String img_uri;// ：图片原始路径
		String thumb;// ：图片缩略图路径
		
		public String getImg_uri() {
			return img_uri;
		}

		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		
	}
}

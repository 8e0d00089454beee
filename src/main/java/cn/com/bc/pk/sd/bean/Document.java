/*
 * Read-only holder with getters only, so its fields are filled by Gson from JSON keys of the same
 * names.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 我收藏的文档（资料）
 */
public class Document {
	private long attachment_id;
	private String title;
	private String path;//文件地址，相对地址时前面加服务器地址
	private String file_type_name;//文件类型图标地址
	private String createtime;//收藏时间

	public long getAttachment_id() {
		return attachment_id;
	}
	public String getTitle() {
		return title;
	}
	public String getPath() {
		return path;
	}
	public String getFile_type_name() {
		return file_type_name;
	}
	public String getCreatetime() {
		return createtime;
	}
}

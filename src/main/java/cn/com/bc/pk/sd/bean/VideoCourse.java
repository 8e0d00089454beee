/*
 * Plain mutable record with a getter and setter for every field.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 课件下载记录：课程 id、下载地址、本地保存路径、下载状态和进度；由 DownloadManager 存在本地数据库里
 */
public class VideoCourse {
	private int id;//数据库主键
	private int courseId;
	private String title;
	private String url;
	private String path;//本地保存路径
	/**
	 * Stored as text, so reading it back means looking up the State constant by this name.
	 */
	private String state;//HttpHandler.State 的名字
	/**
	 * Together with fileLength it gives the share done, e.g. 512000 of 2048000 bytes is 25
	 * percent; check fileLength for 0 before dividing.
	 */
	private long progress;//已下载字节数
	private long fileLength;//文件总字节数

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}

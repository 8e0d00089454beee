/*
 * Plain holder for one grid cell, filled through setters; isClickable can be set but has no getter
 * in this class.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 课程详情页九宫格的一格：文字、图标，以及是否可点（1 为不可用，显示灰色图标）
 */
public class CourseDetailAction {
	String text;
	int resourcesID;
	int isClickable;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getResourcesID() {
		return resourcesID;
	}
	public void setResourcesID(int resourcesID) {
		this.resourcesID = resourcesID;
	}
	public void setIsClickable(int isClickable) {
		this.isClickable = isClickable;
	}
}

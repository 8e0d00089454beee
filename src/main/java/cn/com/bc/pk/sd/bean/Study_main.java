/*
 * Holds one page entry: an image URL, a page number, a play time and a flag for preloading the
 * image; each reads its default until set.
 */
package cn.com.bc.pk.sd.bean;

public class Study_main {
	String image_url;
	int pageNum;
	int PlayTime;
	
	boolean ispreLoadImg;
	
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getPlayTime() {
		return PlayTime;
	}
	/**
	 * The parameter name differs from the field in case, so the assignment needs no this.
	 */
	public void setPlayTime(int playTime) {
		PlayTime = playTime;
	}
	public boolean isIspreLoadImg() {
		return ispreLoadImg;
	}
	public void setIspreLoadImg(boolean ispreLoadImg) {
		this.ispreLoadImg = ispreLoadImg;
	}
	
	
}

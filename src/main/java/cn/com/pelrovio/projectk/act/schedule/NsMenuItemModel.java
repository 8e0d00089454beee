/*
 * Holds a menu item's public int and boolean fields. The three-argument constructor delegates to
 * the full one with isHeader set to false.
 */
package cn.com.pelrovio.projectk.act.schedule;

public class NsMenuItemModel {

	public int title;
	public boolean isHeader;
	public int _id;
	public int colorSquare;
	
	public NsMenuItemModel(int title, int colorSquare, int id) {
		this(title, colorSquare, false, id);
	}
	public NsMenuItemModel(int title, int colorSquare, boolean isHeader, int id) {
		this.title = title;
		this.colorSquare = colorSquare;
		this.isHeader = isHeader;
		this._id = id;
	}
	
}

/*
 * Shows a member's profile card as an expandable list of sections with localized titles, and also
 * drives the pinned header of the GroupListView it is given. Each child is one string from
 * childDatas split on "&&&". In groups 0 to 5 the two parts are a label and a value, drawn as a
 * key/value row. Group 6 holds files as size and path pairs, drawn as a document row with a type
 * icon. Group titles are set once in the constructor, and the header callbacks use the same titles
 * and child counts as the list rows.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;

import com.androidquery.AQuery;

import java.util.List;

public class PersonelCardAdapter extends BaseExpandableListAdapter implements
		GroupListView.HeaderInterface {
	private List<List<String>> childDatas;
	private Context context;
	private GroupListView listView;
	private String[] titles;

	/**
	 * childDatas is kept by reference, so the caller can refill it in place and then call
	 * notifyDataSetChanged. With exactly six groups there are six titles; with any other count
	 * there are seven, and the seventh uses the same string as the sixth to label the file group.
	 */
	public PersonelCardAdapter(Context context, GroupListView listView,
			List<List<String>> childDatas) {
		this.context = context;
		this.listView = listView;
		this.childDatas = childDatas;
		if (childDatas.size() == 6) {
			String[] titles = { context.getString(R.string.person_list_item_1),
					context.getString(R.string.person_list_item_2),
					context.getString(R.string.person_list_item_3),
					context.getString(R.string.person_list_item_4),
					context.getString(R.string.person_list_item_5),
					context.getString(R.string.person_list_item_6), };
			this.titles = titles;
		} else {
			String[] titles = { context.getString(R.string.person_list_item_1),
					context.getString(R.string.person_list_item_2),
					context.getString(R.string.person_list_item_3),
					context.getString(R.string.person_list_item_4),
					context.getString(R.string.person_list_item_5),
					context.getString(R.string.person_list_item_6),
					context.getString(R.string.person_list_item_6), };
			this.titles = titles;
		}

	}

	@Override
	public int getGroupCount() {
		// The group count comes from titles, so it stays at the six or seven chosen in the
		// constructor even if childDatas later changes size.
		return titles.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return titles[groupPosition];
	}

	@Override
	public String[] getChild(int groupPosition, int childPosition) {
		// Splits the stored entry on the literal "&&&": for example "Phone&&&123" gives
		// {"Phone","123"}, and an entry with no separator gives a one-element array.
		return childDatas.get(groupPosition).get(childPosition).split("&&&");
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new group row is inflated only when no recycled view is passed in; the hides and the
		// icon update below run on every call, so a reused row is fully reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_group_title_addapter, null);
		}
		ImageView iv = ((ImageView) convertView
				.findViewById(R.id.contact_org_addapter_t_image));
		(convertView.findViewById(R.id.contact_org_addapter_image))
				.setVisibility(View.GONE);
		// The arrow follows the expanded state: icon_daojiao when the group is open and icon_jiao
		// when it is closed.
		if (isExpanded)
			iv.setImageResource(R.drawable.icon_daojiao);
		else
			iv.setImageResource(R.drawable.icon_jiao);
		((TextView) convertView.findViewById(R.id.contact_org_addapter_name))
				.setText(getGroup(groupPosition));
		(convertView.findViewById(R.id.contact_org_addapter_t_time))
				.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is not used here; a new row is inflated on every call, with one layout for
		// group 6 and another for all other groups.
		View view = null;
		final String[] Strs = getChild(groupPosition, childPosition);
		if (groupPosition != 6) {
			view = LayoutInflater.from(context).inflate(
					R.layout.personel_frag_card_item, null);
			TextView mTxtKey = (TextView) view.findViewById(R.id.txt_key);
			TextView mTxtValue = (TextView) view.findViewById(R.id.txt_value);
			// A two-part entry fills both key and value. The value turns light_blue when it equals
			// the person_card_txt_1 text and #333333 otherwise, and a literal "null" shows as
			// empty. "Name&&&" splits to one element because split drops trailing empty strings,
			// so only the label shows.
			if (Strs.length == 2) {
				mTxtKey.setText(Strs[0]);
				if (Strs[1].equals(context.getString(R.string.person_card_txt_1))) {
					mTxtValue.setTextColor(context.getResources().getColor(
							R.color.light_blue));
				} else {
					mTxtValue.setTextColor(Color.parseColor("#333333"));
				}
				if (Strs[1].equals("null")) {
					mTxtValue.setText("");
				} else {
					mTxtValue.setText(Strs[1]);
				}

			} else {
				mTxtKey.setText(Strs[0]);
				mTxtValue.setText("");
			}
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.document_item,
					null);
			view.findViewById(R.id.doc_filedir_layout).setVisibility(View.GONE);
			view.findViewById(R.id.doc_file_layout_fav).setVisibility(View.GONE);
			view.findViewById(R.id.doc_file_layout).setVisibility(
					View.VISIBLE);
			AQuery mAquery = new AQuery(view);
			// For "2048&&&/docs/plan.pdf" the name after the last slash is "plan.pdf". A path with
			// no slash is used whole, because lastIndexOf returns -1 and substring then starts at
			// 0.
			String fileName = Strs[1].substring(Strs[1].lastIndexOf("/") + 1);
			// Extensions are tested in a fixed order, and the first match picks the icon; a name
			// that matches none of them gets icon_file.
			if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
				mAquery.id(R.id.doc_file_layout_image).image(
						R.drawable.icon_excel);
			} else {
				if (fileName.endsWith("txt")) {
					mAquery.id(R.id.doc_file_layout_image).image(
							R.drawable.icon_txt);
				} else {
					if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
						mAquery.id(R.id.doc_file_layout_image).image(
								R.drawable.icon_word);
					} else {
						if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
							mAquery.id(R.id.doc_file_layout_image).image(
									R.drawable.icon_ppt);
						} else {
							if (fileName.endsWith("pdf")) {
								mAquery.id(R.id.doc_file_layout_image).image(
										R.drawable.icon_pdf);
							} else {
								if (fileName.endsWith("jpg")
										|| fileName.endsWith("jpeg")
										|| fileName.endsWith("png")
										|| fileName.endsWith("bmp")) {
									mAquery.id(R.id.doc_file_layout_image)
											.image(R.drawable.icon_pic);
								} else {
									if (fileName.endsWith("wav")
											|| fileName.endsWith("mp3")
											|| fileName.endsWith("wma")
											|| fileName.endsWith("amr")) {
										mAquery.id(R.id.doc_file_layout_image)
												.image(R.drawable.icon_audio);
									} else {
										if (fileName.endsWith("avi")
												|| fileName.endsWith("3gp")
												|| fileName.endsWith("mp4")
												|| fileName.endsWith("mpg")
												|| fileName.endsWith("mpeg")
												|| fileName.endsWith("rm")
												|| fileName.endsWith("rmvb")
												|| fileName.endsWith("wmv")
												|| fileName.endsWith("dat")
												|| fileName.endsWith("ts")
												|| fileName.endsWith("asx")) {
											mAquery.id(
													R.id.doc_file_layout_image)
													.image(R.drawable.icon_vedio);
										} else {
											if (fileName.endsWith("rar")
													|| fileName.endsWith("zip")) {
												mAquery.id(
														R.id.doc_file_layout_image)
														.image(R.drawable.icon_rar);
											} else {
												mAquery.id(
														R.id.doc_file_layout_image)
														.image(R.drawable.icon_file);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			mAquery.id(R.id.doc_file_layout_text).text(fileName);
			mAquery.id(R.id.doc_file_layout_publisher).visibility(View.GONE);
			// The size is shown in whole kilobytes by integer division, so 2048 shows 2KB and 1500
			// shows 1KB; Long.valueOf throws NumberFormatException if the first part is not a
			// number.
			mAquery.id(R.id.doc_file_layout_filesize).text(
					context.getString(R.string.document_file_size)
							+ Long.valueOf(Strs[0]) / 1024 + "KB");
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		// 2: header pushed up, 0: header hidden, 1: header visible
		int childCount = getChildrenCount(groupPosition);
		// With 3 children, child 2 returns 2 and child 0 returns 1. The group row (position -1)
		// returns 0 when the group is collapsed and 1 when it is expanded. For an empty group, -1
		// equals childCount - 1, so the group row returns 2.
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only the title text is set, looked up from the group index; alpha and childPosition are not
	 * used.
	 */
	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.contact_org_addapter_name))
				.setText(titles[groupPosition]);
	}

}

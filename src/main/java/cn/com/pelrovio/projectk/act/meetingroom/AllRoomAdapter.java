/*
 * Binds each meeting room in a list to a row that shows its text fields, a grid of image
 * thumbnails and two buttons. getView fills the text fields, using a fallback string for missing
 * values, and then has addThumbImage inflate one wrapper per image file and load it through the
 * application's image loader. Each listener keeps the row position and reads the room from mRooms
 * only when clicked. A thumbnail click opens the gallery with all of that room's file paths.
 * Reserve opens room creation with the room's name and id, and check hands the position to the
 * owning fragment.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AllRoomAdapter extends BaseAdapter {

	/**
	 * Start layer for the fade in fadeInDisplay; it is static, so every transition shares this one
	 * drawable.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	private AllRoomFragment fragment;
	/**
	 * The constructor replaces this empty list with the caller's list, held by reference rather
	 * than copied.
	 */
	private List<MeetingRoom> mRooms = Lists.newArrayList();
	private Context mContext;

	public AllRoomAdapter(Context context, AllRoomFragment fragment, List<MeetingRoom> listRooms) {
		mContext = context;
		mRooms = listRooms;
		this.fragment = fragment;
	}
	@Override public int getCount() {
		return mRooms.size();
	}
	@Override public MeetingRoom getItem(int position) {
		return mRooms.get(position);
	}
	/**
	 * Ids are just positions, so they change whenever rooms are inserted or removed ahead of a
	 * row.
	 */
	@Override public long getItemId(int position) {
		return position;
	}
	/**
	 * Rows are recycled, so every view and listener is set again on each bind to match the current
	 * position.
	 */
	@Override public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.all_room_list_item, null);
		}
		TextView txtName = ViewHolderUtils.get(view, R.id.txt_meeting_room);
		TextView txtArea = ViewHolderUtils.get(view, R.id.txt_area);
		TextView txtDevice = ViewHolderUtils.get(view, R.id.txt_device);
		TextView txtTel = ViewHolderUtils.get(view, R.id.txt_tel);
		TextView txtAddress = ViewHolderUtils.get(view, R.id.txt_address);
		TextView txtContent = ViewHolderUtils.get(view, R.id.txt_content);
		GridLayout gridThumb = ViewHolderUtils.get(view, R.id.img_thumb_gridlayout);
		Button btnReserve = ViewHolderUtils.get(view, R.id.btn_reserve);
		Button btnCheck = ViewHolderUtils.get(view, R.id.btn_check);

		MeetingRoom room = getItem(position);

		txtName.setText(room.getRoom_name());
		txtContent.setText(room.getRoom_content());
		// Area text is built as area, then the meeting_allroom_txt string, then the max member
		// count and the 人 suffix. An empty area shows only the fallback, even when a member count
		// exists.
		if (room.getRoom_area() != null && !"".equals(room.getRoom_area())) {
			txtArea.setText(room.getRoom_area() + mContext.getString(R.string.meeting_allroom_txt) + room.getRoom_max_member() + "人");
		} else {
			txtArea.setText(R.string.nothing);
		}
		// Only the device field is trimmed, so a device value of only whitespace also shows the
		// fallback.
		if (room.getRoom_device() != null && !"".equals(room.getRoom_device().trim())) {
			txtDevice.setText(room.getRoom_device());
		} else {
			txtDevice.setText(R.string.nothing);
		}
		if (room.getRoom_tel() != null && !"".equals(room.getRoom_tel())) {
			txtTel.setText(room.getRoom_tel());
		} else {
			txtTel.setText(R.string.nothing);
		}
		if (room.getRoom_address() != null && !"".equals(room.getRoom_address())) {
			txtAddress.setText(room.getRoom_address());
		} else {
			txtAddress.setText(R.string.nothing);
		}
		addThumbImage(gridThumb, room.getRoom_file(), position);

		btnReserve.setOnClickListener(new BtnClickListener(position));
		btnCheck.setOnClickListener(new BtnClickListener(position));

		return view;
	}
	private void addThumbImage(GridLayout layout, List<MeetingRoom.ImageFile> files, int position) {
		// A recycled row still holds the previous room's thumbnails; clearing them first keeps
		// them from piling up.
		layout.removeAllViews();
		if (files == null || files.size() == 0) {
			return;
		}
		// four thumbnails are laid out as a 2x2 grid, otherwise three per row
		if (files.size() == 4) {
			layout.setColumnCount(2);
		} else {
			layout.setColumnCount(3);
		}
		int size = files.size();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout parent = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.room_thumb_wrapper, null);
			parent.setLayoutParams(params);
			ImageView imgThumb = (ImageView) parent.findViewById(R.id.img_thumb);
			imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(parent);
			// The thumbnail URL is the GL_ADDRESS prefix joined to the file's stored path.
			setImageview(imgThumb, HttpAddress.GL_ADDRESS + files.get(i).getFile_path(), position);
		}
	}
	private void setImageview(ImageView img, String imgPath, int position) {
		// The ofm_photo_icon drawable is the placeholder while loading, and the click listener is
		// attached right after.
		BaseApplication.getImageLoader().displayImage(imgPath, img, BaseApplication.getImageOptions(R.drawable.ofm_photo_icon));
		checkOriginalImage(img, position);
	}
	private void checkOriginalImage(View img, final int position) {
		img.setOnClickListener(new ViewOriginalImageListener(position));
	}
	/**
	 * Created only for rooms that have at least one file, since addThumbImage returns early
	 * otherwise; onClick relies on that.
	 */
	class ViewOriginalImageListener implements View.OnClickListener {
		int position;
		public ViewOriginalImageListener(int position) {
			super();
			this.position = position;
		}
		@Override public void onClick(View v) {
			Intent intent = new Intent(mContext, GalleryActivity.class);
			List<MeetingRoom.ImageFile> files = mRooms.get(position).getRoom_file();
			ArrayList<String> imgList = new ArrayList<String>();
			for (int i = 0; i < files.size(); i++) {
				// The gallery gets the paths as stored, without the address prefix used for
				// thumbnails.
				imgList.add(files.get(i).getFile_path());
			}
			intent.putExtra("img_list", imgList);
			mContext.startActivity(intent);
		}
	}

	class BtnClickListener implements View.OnClickListener {
		private int position;
		public BtnClickListener(int position) {
			super();
			this.position = position;
		}
		@Override public void onClick(View v) {
			// One listener class serves both buttons and picks the action by the clicked view's
			// id.
			switch (v.getId()) {
			case R.id.btn_reserve:
				Intent i = new Intent(mContext, CreateRoomActivity.class);
				MeetingRoom room = mRooms.get(position);
				i.putExtra("room_name", room.getRoom_name());
				// CreateRoomActivity receives the room under the keys room_name and room_id.
				i.putExtra("room_id", room.getMeeting_room_id());
				mContext.startActivity(i);
				break;

			case R.id.btn_check:
				check(position);
				break;
			}
		}
	}
	private void check(int position) {
		// The fragment resolves the position against its own data to show details.
		fragment.checkDetail(position);
	}
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from transparent to the bitmap over 300 ms.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(300);
	}
}

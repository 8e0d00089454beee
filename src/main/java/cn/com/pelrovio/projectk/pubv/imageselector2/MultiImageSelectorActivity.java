/*
 * Lists every image in external media storage, newest first, keeping only paths that exist as
 * files, and shows them three to a row in a grid built in code, with an optional camera cell at
 * the front. Taps change mSelected: in single mode the tapped path returns at once, while multi
 * mode toggles it up to mMaxCount and the bottom button returns the list. A camera photo goes to a
 * new file in DCIM, is sent to the media scanner and is returned at once. Every return goes
 * through finishWithResult, which sends mSelected, including any preset paths from the intent.
 */
package cn.com.pelrovio.projectk.pubv.imageselector2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;

import cn.com.pelrovio.projectk.act.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 从图库选图（可拍照）。传入：show_camera、max_select_count、select_count_mode（0 单选，1 多选）、
 * default_list（已选的路径）；返回：select_result，为全部已选图片的路径。
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private boolean mShowCamera;
	private int mMaxCount;
	private int mMode;
	private ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private File mCameraFile;
	private Button mBtnDone;
	private int mCellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to showing the camera, a limit of 9 images, and multi mode.
		mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			// Preset paths count toward the limit and are returned with the new picks, even when a
			// path is not among the grid images.
			mSelected.addAll(defaults);
		}
		// Images are loaded before the adapter exists, so its first getCount already includes
		// them.
		loadImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A third of the screen width per cell, matching the three columns; a 1080-pixel-wide
		// screen gives 360-pixel squares, which is also the width AQuery loads images at.
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final ImageAdapter adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = adapter.getItem(position);
				// A null item is the camera cell, which exists only when mShowCamera is true.
				if (path == null) {
					openCamera();
				} else if (mMode == MODE_SINGLE) {
					mSelected.clear();
					mSelected.add(path);
					finishWithResult();
				} else if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= mMaxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, getString(R.string.gl_txt_129) + "(" + mMaxCount + ")"
							+ getString(R.string.gl_txt_130), Toast.LENGTH_SHORT).show();
				} else {
					mSelected.add(path);
				}
				// Redrawing the whole grid makes the check boxes follow mSelected, and the button
				// count is refreshed with it.
				adapter.notifyDataSetChanged();
				updateDoneButton();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Always created so updateDoneButton can use it, but only added to the screen in multi
		// mode.
		mBtnDone = new Button(this);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		if (mMode == MODE_MULTI) {
			root.addView(mBtnDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		setContentView(root);
		// With 2 presets and a limit of 9 the button reads the OK text followed by (2/9) and
		// starts enabled.
		updateDoneButton();
	}

	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose path is null, or whose file is missing at load time, are left out of the
			// grid.
			if (path != null && new File(path).exists()) {
				mImages.add(path);
			}
		}
		cursor.close();
	}

	private void updateDoneButton() {
		mBtnDone.setText(getString(android.R.string.ok) + "(" + mSelected.size() + "/" + mMaxCount + ")");
		// Disabled at zero, so the button never returns an empty list.
		mBtnDone.setEnabled(mSelected.size() > 0);
	}

	private void openCamera() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		// The current time in milliseconds makes each photo a new file, and mCameraFile keeps it
		// for onActivityResult.
		mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed capture into mCameraFile is handled here; the file is sent to the media
		// scanner so later media listings include it.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null) {
			// 未超上限时，拍的照片加进已选，直接返回
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mCameraFile)));
			if (mMode == MODE_SINGLE) {
				// Single mode replaces any earlier choice with the photo.
				mSelected.clear();
			} else if (mSelected.size() >= mMaxCount) {
				Toast.makeText(this, getString(R.string.gl_txt_129) + "(" + mMaxCount + ")"
						+ getString(R.string.gl_txt_130), Toast.LENGTH_SHORT).show();
				// At the limit the photo stays on disk but is not selected, and the picker stays
				// open.
				return;
			}
			mSelected.add(mCameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// Sends mSelected itself, in selection order with presets first.
		data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera when it is shown, so 40 images give 41 cells.
			return mImages.size() + (mShowCamera ? 1 : 0);
		}

		/** 拍照格返回 null */
		@Override
		public String getItem(int position) {
			if (mShowCamera) {
				// With the camera cell first, grid position p maps to image p-1, so position 1 is
				// the newest image.
				return position == 0 ? null : mImages.get(position - 1);
			}
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is built on every call and convertView is not reused; AQuery loads the
			// file scaled to the cell width.
			FrameLayout cell = new FrameLayout(MultiImageSelectorActivity.this);
			cell.setLayoutParams(new GridView.LayoutParams(mCellSize, mCellSize));
			ImageView image = new ImageView(MultiImageSelectorActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			String path = getItem(position);
			if (path == null) {
				image.setScaleType(ImageView.ScaleType.CENTER);
				image.setBackgroundColor(Color.DKGRAY);
				image.setImageResource(android.R.drawable.ic_menu_camera);
				return cell;
			}
			new AQuery(image).image(new File(path), mCellSize);
			if (mMode == MODE_MULTI) {
				CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
				check.setChecked(mSelected.contains(path));
				// The check box only shows the state and takes no clicks or focus, so a tap
				// reaches the grid's item listener.
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			return cell;
		}
	}
}

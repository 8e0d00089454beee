// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser, not served by any
// registry): takes a photo with the camera (type 294) or picks one from the gallery (type 291)
// for an activity, copies it into a folder of external storage and makes two smaller copies
// (at most 640 and 240 pixels a side) as thumbnails.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private static final int REQUEST_PICK_PICTURE = 291;
	private static final int REQUEST_CAPTURE_PICTURE = 294;

	private final Activity mActivity;
	private final int mType;
	private final boolean mThumbnails;
	private String mFolderName;
	private ImageChooserListener mListener;
	/** where the camera writes the photo being taken */
	private String mCapturePath;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		mActivity = activity;
		mType = type;
		mFolderName = folderName;
		mThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		mListener = listener;
	}

	private File folder() {
		File dir = new File(Environment.getExternalStorageDirectory(), mFolderName);
		dir.mkdirs();
		return dir;
	}

	/** starts the camera or the gallery; the answer comes to the activity's onActivityResult */
	public void choose() {
		Intent intent;
		if (mType == REQUEST_CAPTURE_PICTURE) {
			mCapturePath = new File(folder(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturePath)));
		} else if (mType == REQUEST_PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			throw new IllegalArgumentException("Cannot choose an image of type " + mType);
		}
		mActivity.startActivityForResult(intent, mType);
	}

	/**
	 * After the activity was made anew: takes the newest photo in the folder as the one the
	 * camera was writing.
	 */
	public void reinitialize(String folderName) {
		mFolderName = folderName;
		File newest = null;
		File[] files = folder().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".jpg") && !f.getName().contains("_thumb")
						&& (newest == null || f.lastModified() > newest.lastModified())) {
					newest = f;
				}
			}
		}
		mCapturePath = newest != null ? newest.getAbsolutePath() : null;
	}

	/** handles the activity result for the chooser's request on a background thread */
	public void submit(final int requestCode, final Intent data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String original;
					if (requestCode == REQUEST_CAPTURE_PICTURE) {
						original = mCapturePath;
					} else {
						original = new File(folder(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
						InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
						OutputStream out = new FileOutputStream(original);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						in.close();
						out.close();
					}
					if (original == null || !new File(original).exists()) {
						mListener.onError("No image was taken");
						return;
					}
					String thumb = original;
					String small = original;
					if (mThumbnails) {
						thumb = scaled(original, 640, "_thumb");
						small = scaled(original, 240, "_thumb_small");
					}
					mListener.onImageChosen(new ChosenImage(original, thumb, small));
				} catch (IOException e) {
					mListener.onError(e.getMessage());
				}
			}
		}).start();
	}

	/** a JPEG copy of the image at most max pixels a side, beside it with the suffix */
	private static String scaled(String path, int max, String suffix) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= max || opts.outHeight / (sample * 2) >= max) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("Cannot read the image " + path);
		}
		float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		String out = path.substring(0, path.lastIndexOf('.')) + suffix + ".jpg";
		OutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		return out;
	}
}

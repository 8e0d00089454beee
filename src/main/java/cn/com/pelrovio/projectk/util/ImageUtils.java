/*
 * Decodes, scales, rotates and writes images as JPEG files. createImageThumbnail first reads only
 * the bounds, then decodes with a power-of-two sample size, then scales to an exact width with
 * scaleImageSize. rotateImage fixes a photo in place by chaining a decode, rotaingImageView and
 * saveImageToSD; readPictureDegree supplies the angle from the Exif tag.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、缩放、旋转与保存
 */
public class ImageUtils {

	/**
	 * 把 largeImagePath 的图片缩到宽 squareSize（保持比例，原图更窄时不放大），按 quality 存成 JPEG 到 thumbfilePath
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels, so a
		// missing or unreadable file is caught before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(largeImagePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("can not decode " + largeImagePath);
		}
		int sample = 1;
		// Picks the largest power of two that keeps the decoded width at or above squareSize. For
		// width 3000 and size 400, 1500 and 750 pass, and 375 < 400 stops the loop at sample 4, so
		// about 750 px is decoded.
		while (opts.outWidth / (sample * 2) >= squareSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Null here means the full decode failed even though the bounds were read.
		Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath, opts);
		if (bitmap == null) {
			throw new IOException("can not decode " + largeImagePath);
		}
		int[] size = scaleImageSize(new int[] { bitmap.getWidth(), bitmap.getHeight() }, squareSize);
		Bitmap thumb = bitmap;
		// The image is rescaled only when the width changed; a narrower image is written at its
		// decoded size.
		if (size[0] != bitmap.getWidth()) {
			thumb = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
		}
		// A failure to open or write the file propagates as IOException, and the finally block
		// closes the stream either way.
		FileOutputStream out = new FileOutputStream(thumbfilePath);
		try {
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 宽大于 squareSize 时等比缩到宽 squareSize
	 */
	public static int[] scaleImageSize(int[] imgSize, int squareSize) {
		if (imgSize[0] <= squareSize) {
			return imgSize;
		}
		// The height keeps the aspect ratio and is truncated: 750x1000 scaled to 400 gives ratio
		// 0.5333 and height 533.
		double ratio = squareSize / (double) imgSize[0];
		return new int[] { squareSize, (int) (imgSize[1] * ratio) };
	}

	/**
	 * 照片的 Exif 旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL. Flipped and all other values also fall
			// through and leave 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file is logged and treated as not rotated.
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns the same Bitmap for a null input or angle 0. Otherwise it returns a new rotated
		// Bitmap whose width and height swap at 90 and 270.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把文件里的图片旋转 degree 度后写回原文件
	 */
	public static void rotateImage(String path, int degree) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		// Always re-encodes as JPEG at quality 100 over the original file, even when degree is 0.
		saveImageToSD(path, rotaingImageView(degree, bitmap), 100);
	}

	public static Bitmap getBitmapByPath(String filePath, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFile(filePath, opts);
	}

	public static Bitmap getBitmapByFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 按 quality 存成 JPEG
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) {
		File file = new File(filePath);
		// Creates missing parent directories first. Write failures below are only logged, so the
		// caller gets no signal that saving failed.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 缩放到给定宽高
	 */
	public static Bitmap reSizeBitmap(Bitmap bitmap, float newWidth, float newHeight) {
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio can change: 200x100 resized to
		// 100x100 scales x by 0.5 and y by 1.
		matrix.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 视频文件的缩略图
	 */
	public static Bitmap createAlbumThumbnail(String filePath) {
		// MINI_KIND asks for the smaller thumbnail size. The result may be null when no frame can
		// be taken from the file.
		return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 把图片缩到 w x h 以内的缩略图
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Both sides must still reach w and h after halving, so sampling alone never takes either
		// side below the target size.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales the bitmap and centre-crops it to exactly w x h.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}
}

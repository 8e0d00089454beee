package cn.com.pelrovio.projectk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SelectImageUtils {

    public static final String SAVE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/ProjectK/upload/";
    public static File mImgfile;
    public static Uri mImageUri;
    public static final int REQUEST_CODE_CAMERA = 0x02;
    public static final int REQUEST_CODE_GALLERY = 0x04;

    public SelectImageUtils() {
    }

    public static void showSelectImageDialog(final Activity activity,
                                             boolean isMultiSelect, final int max) {
        ListItemDialog listDialog = new ListItemDialog(activity);
        listDialog.setNoTitle();
        String[] items = {activity.getString(R.string.person_dialog_item2),
                activity.getString(R.string.gl_txt_134)};
        listDialog.setItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(activity,
                                    R.string.toast_selectImage_no_sd,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        selectImageFromCamera(activity);
                        break;
                    case 1:

                        // Multi-select starts the picker with request code 8080 and breaks before
                        // dismiss, so the dialog stays open on that path.
                        if (isMultiSelect) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ImgSelectorActivity.class);
                            intent.putExtra("MAX_SELECTNUM_STRING", max);
                            activity.startActivityForResult(intent, 8080);
                            break;
                        }
                        selectImageFromPhoto(activity);
                        break;
                }
                // Runs after the camera or single gallery choice; the no-storage branch returns
                // earlier and leaves the dialog shown.
                listDialog.dismiss();
            }
        });
        listDialog.show();

    }

    private static void compressImage(Context context, String oldPath,
                                      String newPath, int compressWidth) throws IOException {
        ImageUtils.createImageThumbnail(context, oldPath, newPath,
                compressWidth, 85);
    }

    public static String getPhotoImagePath(Context context, Intent data,
                                           int compressWidth) {
        String imagePath = null;
        Uri originalUri = data.getData();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(originalUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(column_index);
            // getColumnIndex returns -1 if the orientation column is absent, and getInt with -1
            // fails.
            int degree = cursor
                    .getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            try {
                // Compresses in place at quality 85, overwriting the chosen original; rotation
                // runs after, only when the stored orientation is non-zero.
                compressImage(context, imagePath, imagePath, compressWidth);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The cursor stays open if compression throws something other than IOException.
            cursor.close();
            if (imagePath != null && degree != 0) {
                ImageUtils.rotateImage(imagePath, degree);
            }
        }
        return imagePath;
    }

    public static String getCameraImagePath(Context context, Intent data,
                                            int compressWidth) {
        // mImageUri is static and set when the camera starts; it is only taken from the result
        // intent if the app was restarted and lost it. It is never reset here, so later calls
        // reuse the old uri.
        if (mImageUri == null) {
            mImageUri = data.getData();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(mImageUri, null, null, null, null);
        String imagePath = null;
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(column_index);
            cursor.close();
            // Orientation is read from the file before compression, since rewriting the file may
            // drop that metadata.
            int degree = ImageUtils.readPictureDegree(imagePath);
            try {
                compressImage(context, imagePath, imagePath, compressWidth);
                if (degree != 0) {
                    ImageUtils.rotateImage(imagePath, degree);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    public static void selectImageFromPhoto(Activity activity) {
        Intent photoIntent = new Intent();
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        photoIntent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(photoIntent, REQUEST_CODE_GALLERY);
    }

    public static void selectImageFromCamera(Activity activity) {
        String timpStamp = DateTools.getFormatDateTime(new Date(),
                "yyyyMMddHHmmss");
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, timpStamp);
        // The output uri is created in MediaStore before capture, so the camera writes the photo
        // there under a timestamp name like 20240101123000 format yyyyMMddHHmmss.
        mImageUri = activity.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }


}

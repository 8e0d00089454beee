/*
 * Shows an image file whose path comes in the "path" extra and lets the user rotate it by -90, 90
 * or 180 degrees. Each rotation calls ImageUtils.rotateImage on the same path and then decodes the
 * file again, so the view shows the file as it now is. Both title buttons finish with RESULT_OK
 * and a boolean "rotate" extra: false for title_left and true for title_right.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ImageUtils;

public class ImagePhotoAct extends Activity implements View.OnClickListener {

    private ImageView mImageView;

    public static final String IMAGE_KEY = "image_key";

    private String mImagePath;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_photo_layout);
        initWidgets();
    }

    private void initWidgets() {
        mImageView = (ImageView) findViewById(R.id.image_photo_img);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras or no path, nothing is loaded and the rotate buttons do nothing.
            mImagePath = bundle.getString("path", null);
            if (mImagePath != null) {
                setImage();
            }
        }

    }

    private void setImage() {
        // decodeFile returns null for a missing or undecodable file. In that case the view keeps
        // whatever it showed before.
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_left:
                intent.putExtra("rotate", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.title_right:
                intent.putExtra("rotate", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rotate_left:
                if (mImagePath != null) {
                    ImageUtils.rotateImage(mImagePath, -90);
                    setImage();
                }
                break;
            case R.id.rotate_right:
                if (mImagePath != null) {
                    // The reload runs only after rotateImage returns, so it reads whatever that
                    // call left at the path.
                    ImageUtils.rotateImage(mImagePath, 90);
                    setImage();
                }
                break;
            case R.id.rotate_half_turn:
                if (mImagePath != null) {
                    ImageUtils.rotateImage(mImagePath, 180);
                    setImage();
                }
                break;
            default:
                break;
        }
    }

}

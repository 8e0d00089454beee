/*
 * Keeps the parent check-in fragment's location and submit flow and intercepts only the photo tap.
 * It copies the parent's location flag into a same-named field after each inherited call, because
 * a field declared here hides the parent's field rather than sharing it.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import com.baidu.location.BDLocation;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;

import java.io.File;

/**
 * 外勤打卡 (第一版考勤): 定位与提交同考勤第二版的外勤打卡, 拍照改由 ClockingAct.takePicture2
 * 的图片选择器完成, 结果回到本类。
 */
public class OutworkCheckInFragment extends cn.com.pelrovio.projectk.act.kaoqin.OutworkCheckInFragment implements
		ImageChooserListener {

	/** 与父类的定位状态同步, 供同包的 ClockingAct 读取 */
	protected boolean IS_LOCATION_SUCCESS = false;

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		IS_LOCATION_SUCCESS = super.IS_LOCATION_SUCCESS;
	}

	@Override
	public void onClick(View v) {
		// The photo tap returns before super.onClick, so the parent's own photo handling never
		// runs and the flag is not re-copied.
		if (v.getId() == R.id.check_in_step_two_userhead) {
			((ClockingAct) getActivity()).takePicture2();
			return;
		}
		super.onClick(v);
		IS_LOCATION_SUCCESS = super.IS_LOCATION_SUCCESS;
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// Runs on the UI thread because it sets a view's image and shows a Toast.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null image leaves the previous mImageFile in place.
				if (image != null) {
					// 上传的是小缩略图
					mImageFile = new File(image.getFileThumbnailSmall().toString());
					Toast.makeText(getActivity(), R.string.toast_check_prompt_2, Toast.LENGTH_LONG).show();
					((ImageView) getView().findViewById(R.id.check_in_step_two_userhead)).setImageURI(Uri.fromFile(mImageFile));
				}
			}
		});
	}

	@Override
	public void onError(final String reason) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}
}

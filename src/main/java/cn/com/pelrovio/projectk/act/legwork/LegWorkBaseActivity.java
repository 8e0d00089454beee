/*
 * Base class for the module's activities. onCreate sets the layout from getContentView, wires the
 * optional title bar, and then calls initVariable, initView, initData and initListener in that
 * fixed order, so each hook can rely on the ones before it. The title bar parts are looked up by
 * id and skipped when the layout lacks them. It also owns one lazily built, non-cancelable
 * progress dialog that showProgress, setProgressMessage and hideProgress share.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 页面基类：显示子类的 getContentView() 布局，布局里的标题栏（左按钮 head_left、标题 head_title、
 * 右按钮 head_right）由子类给出图标、文字和点击处理；再依次调用 initVariable、initView、initData、initListener。
 */
public abstract class LegWorkBaseActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		// This runs after setContentView so the title bar ids can be found, and before the hooks
		// so subclasses find the bar already set up.
		initActionBar(getWindow().getDecorView());
		initVariable();
		initView();
		initData();
		initListener();
	}

	/**
	 * 布局里有标题栏（head_left、head_title、head_right）时填好图标、标题和点击事件
	 */
	private void initActionBar(View rootView) {
		ImageView left = (ImageView) rootView.findViewById(R.id.head_left);
		ImageView right = (ImageView) rootView.findViewById(R.id.head_right);
		TextView title = (TextView) rootView.findViewById(R.id.head_title);
		if (left != null) {
			setActionBarImage(left, getActionBarLeftImageResource());
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarLeftClick();
				}
			});
		}
		if (right != null) {
			setActionBarImage(right, getActionBarRightImageResource());
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarRightClick();
				}
			});
		}
		if (title != null) {
			setActionBarTitle(title);
		}
	}

	/**
	 * 图标为 0 时隐藏该按钮
	 */
	static void setActionBarImage(ImageView imageView, int resId) {
		if (resId == 0) {
			// INVISIBLE keeps the button's space in the layout instead of removing it.
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setImageResource(resId);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, and the caller's variable type decides T. A wrong type fails with
		// ClassCastException at the call site.
		return (T) findViewById(id);
	}

	protected void showProgress(String message) {
		if (mProgressDialog == null) {
			// The dialog is built once and reused. It cannot be cancelled, so only hideProgress
			// closes it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/**
	 * 更新进度框的文字（进度框显示着时）
	 */
	protected void setProgressMessage(String message) {
		// Before the first showProgress there is no dialog, and this does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	protected void hideProgress() {
		// Does nothing when no dialog exists or the dialog is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected abstract void initView();

	protected abstract void initVariable();

	protected abstract void initData();

	protected abstract void initListener();

	protected abstract void onActionBarLeftClick();

	protected abstract void onActionBarRightClick();

	protected abstract void setActionBarTitle(TextView headView);

	/** 左按钮图标，0 表示不显示 */
	protected abstract int getActionBarLeftImageResource();

	/** 右按钮图标，0 表示不显示 */
	protected abstract int getActionBarRightImageResource();

	protected abstract int getContentView();
}

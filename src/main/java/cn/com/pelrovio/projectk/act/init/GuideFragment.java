/*
 * A single guide page built by newInstance, which puts the image resource and the first and last
 * flags into the arguments. Once the view exists, it finds the child views, reads those arguments,
 * sets the start tap and applies the flags. The first page shows the next-page prompt, the last
 * page swaps the next arrows for the start image, and the arrow's frame animation is started.
 * Tapping start opens the main screen when GlobalVar marks a successful login and the login screen
 * otherwise, then finishes the host activity.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;

public class GuideFragment extends Fragment {
	private int resId;
	private boolean isFirst;
	private boolean isEnd;
	private ImageView mImgBg;
	private ImageView mImgSkip;
	private ImageView mImgStart;
	private ImageView mImgNext;
	private ImageView mImgNextPrompt;

	public static GuideFragment newInstance(int res, boolean isFirst, boolean isEnd) {
		Bundle bundle = new Bundle();
		bundle.putInt("res_id", res);
		bundle.putBoolean("first", isFirst);
		bundle.putBoolean("end", isEnd);
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.guide_fragment_layout, null);
		return mRootView;
	}

	private View mRootView;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must come first, because initListener and setView use the views it finds.
		initView();
		initVariable();
		initListener();
		setView();
	}

	private void initListener() {
		mImgStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalVar.IS_LOGIN_SUCCESS) {
					redirectToMain();
				} else {
					redirectToLogin();
				}
			}
		});
	}

	private void initVariable() {
		Bundle bundle = getArguments();
		// getArguments is non-null only when the fragment was made through newInstance.
		resId = bundle.getInt("res_id");
		isFirst = bundle.getBoolean("first");
		isEnd = bundle.getBoolean("end");
	}

	private void initView() {
		mImgBg = (ImageView) mRootView.findViewById(R.id.img_guide);
		mImgSkip = (ImageView) mRootView.findViewById(R.id.img_skip);
		mImgStart = (ImageView) mRootView.findViewById(R.id.img_start);
		mImgNext = (ImageView) mRootView.findViewById(R.id.img_next);
		mImgNextPrompt = (ImageView) mRootView.findViewById(R.id.img_next_prompt);
	}

	private void setView() {

		mImgBg.setImageResource(resId);

		// If both flags are set, only the first-page branch runs.
		if (isFirst) {
			mImgNextPrompt.setVisibility(View.VISIBLE);
		} else if (isEnd) {
			mImgNext.setVisibility(View.GONE);
			mImgNextPrompt.setVisibility(View.GONE);
			mImgStart.setVisibility(View.VISIBLE);
		}

		// The next arrow's drawable must be an AnimationDrawable, or this cast throws; the
		// animation starts even on the last page, where the arrow is hidden.
		AnimationDrawable animationDrawable = (AnimationDrawable) mImgNext.getDrawable();
		animationDrawable.start();
	}

	private void redirectToMain() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MainActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		// Finishing the host activity keeps the back button from returning to the guide.
		getActivity().finish();
	}

	private void redirectToLogin() {
		// redirect to login
		startActivity(new Intent(getActivity(), Login.class));
		getActivity().overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		getActivity().finish();
	}
}

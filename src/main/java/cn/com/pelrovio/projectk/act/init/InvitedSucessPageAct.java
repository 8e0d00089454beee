/*
 * Last registration step: shows how many colleagues were invited, then lets the user set their
 * leaders or sign in with the account and password passed along the flow.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;

/**
 * 注册流程: 邀请同事成功。显示邀请的人数, 可以接着为他们设置领导 (Register_SetLeaderAct),
 * 或者直接登录进入应用。
 */
public class InvitedSucessPageAct extends RegisterBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_invitedsucess);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_invited_sucess));
		// um and pw are fields of RegisterBaseActivity; both buttons read them, so they must be
		// set before either click.
		um = getIntent().getStringExtra("userName");
		pw = getIntent().getStringExtra("password");

		ArrayList<SortModel> members = (ArrayList<SortModel>) getIntent().getSerializableExtra("updatedMembers");
		// A missing members extra counts as 0 instead of failing.
		int count = members == null ? 0 : members.size();
		((TextView) findViewById(R.id.init_invitedsucess_txt)).setText(getString(R.string.invited_sucess_count, count));

		findViewById(R.id.init_invitedsucess_setleader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Register_SetLeaderAct.class);
				intent.putExtra("userName", um);
				intent.putExtra("password", pw);
				// The token is read from this screen's intent and passed on as it is.
				intent.putExtra("token", getIntent().getStringExtra("token"));
				startActivity(intent);
			}
		});
		findViewById(R.id.init_invitedsucess_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signs in with an empty company id and no progress dialog, then finish_all closes
				// the registration screens.
				Login_util.getInstance().login(um, pw, "", getActivity(), false);
				finish_all(getActivity());
			}
		});
	}
}

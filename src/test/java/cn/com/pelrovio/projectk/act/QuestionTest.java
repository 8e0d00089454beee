package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;


import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	static String texts(View view) {
		return StartApp.texts(view, new StringBuilder()).toString();
	}

	@Test
	public void questionsByCategory() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		Activity qa = AppRun.openFunction(home, "问答");
		ListView list = ((PullToRefreshListView) qa.findViewById(R.id.public_listview)).getRefreshableView();
		AppRun.waitUntil(() -> list.getAdapter().getCount() > 3);
		System.out.println("count " + list.getAdapter().getCount() + " " + cn.com.pelrovio.projectk.server.QuestionHandler.running.questions);
		qa.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		qa.getWindow().getDecorView().layout(0, 0, 480, 800);
		System.out.println(texts(qa.getWindow().getDecorView()));
	}
}

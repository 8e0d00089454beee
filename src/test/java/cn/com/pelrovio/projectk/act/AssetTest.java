package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.server.AssetHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fixed assets (固定资产): sign in, open the home grid's entry, and work its lists, application and audits. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

	/** The shown fragment's view. */
	static View content(Activity screen) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no fragment shown");
	}

	static String shown(View view) {
		return StartApp.texts(view, new StringBuilder()).toString();
	}

	@Test
	public void myDevices() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("lina"), "固定资产");
		AppRun.waitUntil(() -> shown(content(assets)).contains("ZC-2024-002"));
		System.out.println(shown(content(assets)));
	}
}

/*
 * Shows a warning screen by filling the hooks of LegWorkBaseActivity: the layout id, the action
 * bar title and back icon, and a WebView loading a page bundled in the app's assets. Of the action
 * bar buttons, only the left one does anything: it closes the screen.
 */
package cn.com.pelrovio.projectk.act.main;

import android.webkit.WebView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;

/**
 * 网络报错时调用该Activity
 * 
 */
public class NetworkWarningActivity extends LegWorkBaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initData() {
	((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/network_warning.htm");
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActionBarLeftClick() {
	finish();
    }

    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected void setActionBarTitle(TextView headView) {
	headView.setText("网络不可用");
    }

    @Override
    protected int getActionBarLeftImageResource() {
	return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
	return 0;
    }

    @Override
    protected int getContentView() {
	return R.layout.network_warning_layout;
    }

}

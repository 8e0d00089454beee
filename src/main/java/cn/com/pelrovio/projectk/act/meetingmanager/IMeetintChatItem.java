/*
 * Contract for a chat row that reports its view type and builds its View.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.view.LayoutInflater;
import android.view.View;

public interface IMeetintChatItem {
	int getItemViewType();
	View getView(LayoutInflater layoutInflater, View v);
	
}

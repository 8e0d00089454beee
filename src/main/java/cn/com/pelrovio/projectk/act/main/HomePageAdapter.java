/*
 * Binds notification items to home-page rows. Each row shows a type label and a colour looked up
 * by app id, an unread marker, a message built from the app id, type id and content, and a
 * relative or plain send time. The constructor keeps the caller's list itself, so changes to that
 * list show after notifyDataSetChanged. getView also rewrites the app id on some items, after
 * their message has already been built with the old id.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.DateTools;

import hirondelle.date4j.DateTime;

import java.util.List;

import org.json.JSONException;

public class HomePageAdapter extends BaseAdapter {
    List<Newsbean> listDatas;
    Activity act;

    public HomePageAdapter(List<Newsbean> listDatas, Activity act) {
        super();
        this.listDatas = listDatas;
        this.act = act;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Newsbean getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(act).inflate(R.layout.main_home_item, null);
        }
        Newsbean bean = getItem(position);
        String content = bean.getContent();
        int AppID = bean.getApp_id();
        int subID = bean.getType_id();
        String message = "";
        // If a JSONException occurs, the trace is printed and message stays empty, so the default
        // prompt text is shown below.
        try {
            message = AppMessageID2Str.getMessage(AppID, subID, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The remap runs after getMessage, so it changes only the label and colour lookup. It is
        // stored on the bean and so persists on later binds: for example, type id 26 makes the
        // label use app id 998.
        if (subID == 15) {
            bean.setApp_id(1000);
        } else if (subID == 16) {
            bean.setApp_id(997);
        } else if (subID == 16) {
            bean.setApp_id(997);
        } else if (subID == 26) {
            bean.setApp_id(998);
        }
        TextView time = (TextView) convertView.findViewById(R.id.home_item_txt_date);
        TextView type = (TextView) convertView.findViewById(R.id.home_item_txt_type);
        TextView title = (TextView) convertView.findViewById(R.id.home_item_txt_content);
        type.setVisibility(View.VISIBLE);
        // If either lookup raises a NullPointerException, the label is made invisible but keeps
        // its place in the layout.
        try {
            type.setText(GlobalVar.APPNAMES.get(bean.getApp_id()));
            type.setBackgroundColor(GlobalVar.APPCOLORS.get(bean.getApp_id()));
        } catch (NullPointerException e) {
            type.setVisibility(View.INVISIBLE);
        }
        // A status of 0 shows the prompt image, and any other status hides it.
        if (bean.getStatus() == 0) {
            convertView.findViewById(R.id.home_item_img_prompt).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.home_item_img_prompt).setVisibility(View.GONE);
        }
        if (null == message || message.equals("")) {
            title.setText(R.string.toast_main_prompt_3);
        } else {
            title.setText(message);
        }
        DateTime date = new DateTime(DateTools.getCurrentDateTime());
        /**
         * 事件发生的时间
         */
        DateTime currentDate = new DateTime(bean.getSend_time());
        // For example, if today is day 100 of the year and the item was sent on day 99, the
        // difference is 1 and the row shows the yesterday text plus hour:minute. Numbers are not
        // padded, so 09:05 appears as "9:5". On the same day and in the same hour, 14:20 against
        // 14:05 shows 15 followed by main_txt_1.
        if (date.getYear().equals(currentDate.getYear()) && date.getDayOfYear() - currentDate.getDayOfYear() < 3) {
            if (date.getDayOfYear() - currentDate.getDayOfYear() == 2) {// 前天
                time.setText(act.getString(R.string.main_before_yesterday) + " " + currentDate.getHour() + ":" + currentDate.getMinute());
            } else if (date.getDayOfYear() - currentDate.getDayOfYear() == 1) {// 昨天
                time.setText(act.getString(R.string.main_yesterday) + " " + currentDate.getHour() + ":" + currentDate.getMinute());
            } else if (date.getDayOfYear() - currentDate.getDayOfYear() == 0) {// 发生在当天
                if (date.getHour() == currentDate.getHour()) {// 同一小时
                    time.setText((date.getMinute() - currentDate.getMinute()) + act.getString(R.string.main_txt_1));
                } else {// 不同小时
                    time.setText((date.getHour() - currentDate.getHour()) + act.getString(R.string.main_txt_2));
                }
            }
        } else {
            // Shows the text before the first space of send_time. send_time must contain a space,
            // because with none indexOf returns -1 and substring throws.
            time.setText(bean.getSend_time().substring(0, bean.getSend_time().indexOf(" ")));
        }
        return convertView;
    }

}

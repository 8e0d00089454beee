/*
 * Binds a list of to-do events to rows of a drag-sort list and picks one of three row layouts from
 * each event's operate status: a read-only summary, an editor for importance, urgency and reminder
 * time, or a row of delete, edit and complete buttons. Editor clicks change the event in place,
 * keep its earlier value once in the "_c" fields under a change flag, and call
 * notifyDataSetChanged so the row is rebuilt from the new data. Submit clears those flags, turns
 * the row back into a summary and sends the event through SetServerChange. Delete and complete
 * remove the row through the list view and then report to the server. Reminder choices store the
 * tip time in seconds, either as a fixed offset from now or as a value from a date-time picker.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ToDoListAdp extends BaseAdapter {
    /**
     * The caller's list is kept and changed in place. getCount reports 0 when it is null, so the
     * list view asks for no rows.
     */
    List<Todo_DoEvent> mListdata = null;
    Activity           act;
    /**
     * Used only by the delete and complete handlers to take a row out of the list.
     */
    DragSortListView   mListView;

    public ToDoListAdp(List<Todo_DoEvent> mListdata, Activity act, DragSortListView mListView){
        this.mListdata = mListdata;
        this.mListView = mListView;
        this.act = act;
    }

    @Override
    public int getCount(){
        return mListdata != null ? mListdata.size() : 0;
    }

    @Override
    public Todo_DoEvent getItem(int position){
        return mListdata.get(position);
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    /**
     * convertView is never reused, because the three layouts differ. Each call inflates a fresh
     * view for the event's operate status. For a status other than 0, 1 or 2 the passed-in view is
     * returned unchanged.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        Todo_DoEvent doEvent = getItem(position);
        if (doEvent.getOperateStatue() == 0){// 不是编辑状态
            convertView = LayoutInflater.from(act).inflate(R.layout.todo_list_item, null);
            AQuery aq = new AQuery(convertView);
            aq.id(R.id.content).text(doEvent.getContent());
            if (doEvent.is_important == 1){
                aq.id(R.id.thing_isimportent).text(act.getString(R.string.importent));
                aq.id(R.id.thing_isimportent).textColorId(R.color.red_1);
            }else{
                aq.id(R.id.thing_isimportent).text(act.getString(R.string.no_import));
                aq.id(R.id.thing_isimportent).textColorId(R.color.centry_green);
            }
            if (doEvent.is_urgent == 1){
                aq.id(R.id.thing_ishurry).text(act.getString(R.string.urgent));
                aq.id(R.id.thing_ishurry).textColorId(R.color.red_1);
            }else{
                aq.id(R.id.thing_ishurry).text(act.getString(R.string.no_urgent));
                aq.id(R.id.thing_ishurry).textColorId(R.color.centry_green);
            }
            // Status 0 rows get a gradient background from their position. Any other status, which
            // the complete handler sets to 1, shows struck-through text on gray with the status
            // layout hidden.
            if (doEvent.getStatus() == 0){
                aq.id(R.id.dragfield).getView().setBackgroundColor(getitemColor(position, getCount()));
                aq.id(R.id.statue_lay).visibility(View.VISIBLE);
            }else{
                // Paint.setFlags replaces the whole flag set, so the paint keeps only the
                // strike-through flag.
                aq.id(R.id.content).getTextView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                aq.id(R.id.dragfield).backgroundColorId(R.color.gray);
                aq.id(R.id.statue_lay).visibility(View.GONE);
            }
        }else if (doEvent.getOperateStatue() == 1){
            convertView = LayoutInflater.from(act).inflate(R.layout.todo_list_operate_item, null);
            AQuery aq = new AQuery(convertView);
            // 根据数据初始化
            if (doEvent.is_important == 1){
                aq.id(R.id.todo_list_operate_important_yes).image(R.drawable.botton_danxuan_press);
                aq.id(R.id.todo_list_operate_important_no).image(R.drawable.botton_danxuan);
            }else{
                aq.id(R.id.todo_list_operate_important_no).image(R.drawable.botton_danxuan_press);
                aq.id(R.id.todo_list_operate_important_yes).image(R.drawable.botton_danxuan);
            }
            // 根据数据初始时间
            if (doEvent.getTip_time() != 0){
                // Tip time is kept in seconds, so it is multiplied by 1000 to give the
                // milliseconds Date expects. A tip time of 0 means no reminder and hides the text.
                Date date = new Date(doEvent.getTip_time() * 1000);
                aq.id(R.id.todo_list_operate_time_txt).visibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                aq.id(R.id.todo_list_operate_time_txt).text(sdf.format(date));
            }else{
                aq.id(R.id.todo_list_operate_time_txt).visibility(View.GONE);
            }
            // end 时间
            if (doEvent.is_urgent == 1){
                aq.id(R.id.todo_list_operate_urgency_yes).image(R.drawable.botton_danxuan_press);
                aq.id(R.id.todo_list_operate_urgency_no).image(R.drawable.botton_danxuan);
            }else{
                aq.id(R.id.todo_list_operate_urgency_no).image(R.drawable.botton_danxuan_press);
                aq.id(R.id.todo_list_operate_urgency_yes).image(R.drawable.botton_danxuan);
            }
            // 是否紧急
            aq.id(R.id.todo_list_operate_urgency_yes).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    // Each handler reads the event again by the captured position instead of using
                    // the local from getView.
                    Todo_DoEvent doEvent = getItem(position);
                    int erg = doEvent.getIs_urgent();
                    // Nothing happens when the value is already urgent, so a repeated click
                    // neither records a change nor refreshes the list.
                    if (erg != 1){
                        // The earlier value is saved only on the first change. Example: urgent 0,
                        // click yes gives urgent_c=0 and urgent=1; a later click on no sets urgent
                        // back to 0 while urgent_c stays 0.
                        if (!doEvent.getIs_urgentChange()){
                            doEvent.setIs_urgent_c(erg);
                            doEvent.setIs_urgentChange(true);
                        }
                        doEvent.setIs_urgent(1);
                        notifyDataSetChanged();
                    }
                }
            });
            aq.id(R.id.todo_list_operate_urgency_no).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    Todo_DoEvent doEvent = getItem(position);
                    int erg = doEvent.getIs_urgent();
                    if (erg == 1){
                        if (!doEvent.getIs_urgentChange()){
                            doEvent.setIs_urgent_c(erg);
                            doEvent.setIs_urgentChange(true);
                        }
                        doEvent.setIs_urgent(0);
                        notifyDataSetChanged();
                    }
                }
            });
            // 结束紧急判断
            // 是否重要
            aq.id(R.id.todo_list_operate_important_yes).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    // Same pattern as urgency, using the importance fields and flag.
                    Todo_DoEvent doEvent = getItem(position);
                    int imp = doEvent.getIs_important();
                    if (imp != 1){
                        if (!doEvent.getIs_importantChange()){
                            doEvent.setIs_important_c(imp);
                            doEvent.setIs_importantChange(true);
                        }
                        doEvent.setIs_important(1);
                        notifyDataSetChanged();
                    }
                }
            });
            aq.id(R.id.todo_list_operate_important_no).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    Todo_DoEvent doEvent = getItem(position);
                    int imp = doEvent.getIs_important();
                    if (imp == 1){
                        if (!doEvent.getIs_importantChange()){
                            doEvent.setIs_important_c(imp);
                            doEvent.setIs_importantChange(true);
                        }
                        doEvent.setIs_important(0);
                        notifyDataSetChanged();
                    }
                }
            });
            // 结束重要判断
            // 提交改变
            aq.id(R.id.todo_list_operate_submit).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    Todo_DoEvent doEvent = getItem(position);
                    // Clearing the three change flags lets the next edit record a fresh earlier
                    // value. Operate status 0 is set before the refresh so the row redraws as a
                    // summary, and then the event is sent to the server.
                    doEvent.setIs_importantChange(false);
                    doEvent.setIs_urgentChange(false);
                    doEvent.setIs_tip_time(false);
                    doEvent.setOperateStatue(0);
                    notifyDataSetChanged();
                    SetServerChange.setEvent(act, doEvent);
                }
            });
            // 设置提醒
            aq.id(R.id.todo_list_operate_time_lay).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    // The position is passed on so the dialog handlers change the same event.
                    showTimeSetDialog(position);
                }
            });
            // end 设置提醒
        }else if (doEvent.getOperateStatue() == 2){
            convertView = LayoutInflater.from(act).inflate(R.layout.todo_list_operate1_item, null);
            AQuery aq = new AQuery(convertView);
            // 删除
            aq.id(R.id.todo_list_operate_delete).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    // The row is removed from the list view before the server request is sent.
                    mListView.removeItem(position);
                    SetServerChange.deleteEvent(act, getItem(position).getTodolist_id());
                }
            });
            aq.id(R.id.todo_list_operate_edit).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                }
            });
            aq.id(R.id.todo_list_operate_complete).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    mListView.removeItem(position);
                    getItem(position).setStatus(1);
                    SetServerChange.changeEvent(act, getItem(position).getTodolist_id(), true);
                }
            });
        }
        return convertView;
    }

    /**
     * A completed event whose operate status is not 0 is moved to the end instead of dropped.
     * Example: [A,B,C] with B at status 1 and operate status 2, removeItem(1) gives [A,C,B]. Any
     * other event is simply removed. Either way the list is refreshed.
     */
    public void removeItem(int position){
        Todo_DoEvent bean = mListdata.get(position);
        if ((bean.getStatus() == 1) && (bean.getOperateStatue() != 0)){
            mListdata.remove(position);
            mListdata.add(bean);
        }else{
            mListdata.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * 通过颜色渐变，来为Item设置颜色。
     *
     * @param itemIndex
     *        当前Item
     * @param total
     *        Item总数
     * @return
     */
    private int getitemColor(int itemIndex, int total){
        // Starts at red 255, green 0, blue 20, with scale = index/(total-1). Red falls by up to
        // 200 and green rises by up to 255 as the index grows. Example: total 5, index 2 gives
        // scale 0.5, R=155, G=127, B=20, so #9b7f14. The last row gets #37ff14. With a single row,
        // 0/0f is NaN, which casts to 0, so the row stays #ff0014.
        int R = 255, G = 0, B = 20, increment_R, increment_G, increment_B;
        // total - 1,
        // 是因为一共有n条item，它们之间只有n-1个间隔。比如上面有两条线，它们中间只有1个间隔。而它们之间的间隔就是我们要求的增量increment_G，
        // 也就是最小的是颜色的变化度。
        // 这比较关键、重要。
        float scale = itemIndex / Float.valueOf((total - 1 == 0) ? 0 : (total - 1));
        // R减少200，G增加255，B不变
        increment_R = -(int) (200 * scale);
        increment_G = (int) (255 * scale);
        increment_B = (int) (0 * scale);
        G = G + increment_G;
        R = R + increment_R;
        B = B + increment_B;
        if (R > 255){ R = 255; }
        if (G > 255){ G = 255; }
        if (B > 255){ B = 255; }
        String strG = Integer.toHexString(G);
        String strR = Integer.toHexString(R);
        String strB = Integer.toHexString(B);
        // Single-digit hex values get a leading zero so the string is always #RRGGBB for
        // Color.parseColor.
        if (strG.length() == 1){
            strG = "0" + strG;
        }
        if (strR.length() == 1){
            strR = "0" + strR;
        }
        if (strB.length() == 1){
            strB = "0" + strB;
        }
        String colorStr = "#" + strR + strG + strB;
        int color = Color.parseColor(colorStr);
        return color;
    }

    /**
     * Holds the label of the last picked reminder option. Only the dialog's click handler reads
     * it.
     */
    String                 mTimeSt = "无提醒";
    /**
     * Kept as a field so the item listener can dismiss the dialog it belongs to.
     */
    ListItemDialog         listDialog;

    /**
     * 时间设置对话框
     *
     * @param position
     */
    private void showTimeSetDialog(final int position){
        listDialog = new ListItemDialog(act);
        listDialog.setTitle(act.getString(R.string.remind_set_time));
        listDialog.setItems(act.getResources().getStringArray(R.array.todo_string), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int witch, long id){
                mTimeSt = act.getString(R.string.no_reminder);
                mTimeSt = act.getResources().getStringArray(R.array.todo_string)[witch];
                // The current tip time is copied to tip_time_c and the tip flag is set on every
                // pick, even one that matches no label. A second pick therefore overwrites the
                // saved value, unlike the urgency and importance handlers.
                getItem(position).setTip_time_c(getItem(position).getTip_time());
                getItem(position).setIs_tip_time(true);
                // Options are matched by comparing the picked label with string resources, so the
                // array entries must equal those strings exactly.
                if (mTimeSt.equals(act.getString(R.string.specify_time))){// 指定时间
                    // The picker sets the tip time later, when its positive button is pressed.
                    // Here only the interval is reset to 0.
                    showTimeDialog(position);
                    getItem(position).setInterval_time(0);
                }else if (mTimeSt.equals(act.getString(R.string.no_reminder))){// 无提醒就是0
                    // 0 is the value getView reads as no reminder and hides.
                    getItem(position).setTip_time(0);
                    notifyDataSetChanged();
                }else if (mTimeSt.equals(act.getString(R.string.after_half_hour))){// 半小时后
                    // Interval is stored in minutes (30), and the tip time is now plus 1,800,000
                    // ms, divided into seconds.
                    getItem(position).setInterval_time(30);
                    getItem(position).setTip_time((System.currentTimeMillis() + 1800000) / 1000);
                    notifyDataSetChanged();
                }else if (mTimeSt.equals(act.getString(R.string.after_a_hour))){// 一个小时后
                    // 60 minutes matches the 3,600,000 ms offset.
                    getItem(position).setInterval_time(60);
                    getItem(position).setTip_time((System.currentTimeMillis() + 3600000) / 1000);
                    notifyDataSetChanged();
                }else if (mTimeSt.equals(act.getString(R.string.this_time_tomorrow))){// 明天这个时间
                    // 1440 minutes is one day, matching the 86,400,000 ms offset.
                    getItem(position).setInterval_time(1440);
                    getItem(position).setTip_time((System.currentTimeMillis() + 86400000) / 1000);
                    notifyDataSetChanged();
                }
                // Reached for every pick, so the list closes even when no label matched.
                listDialog.dismiss();
            }
        });// 弹出提醒时间列表选择
        listDialog.show();
    }

    /**
     * 提醒的时间对话框
     *
     * @param position
     *        要设置提醒时间的Item
     */
    private void showTimeDialog(final int position){
        DateTimePicker timePicker = new DateTimePicker(act, new DateTimePicker.OnPositiveButtonClickListener() {

            @Override
            public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker){
                // DatePicker gives a 0-based month, which is what the Date constructor below
                // expects along with the year minus 1900. The result is read in the device's local
                // time zone.
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                Log.e("=================", "" + hour);
                int minute = timePicker.getCurrentMinute();
                Date date = new Date(year - 1900, month, day, hour, minute);
                // Divided by 1000 to store seconds, the same unit getView multiplies back when it
                // shows the time.
                getItem(position).setTip_time(date.getTime() / 1000);
                notifyDataSetChanged();
            }
        }, true);
        timePicker.show();
    }
}

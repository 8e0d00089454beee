/*
 * Serializable model of one meeting booking and its repeat rule. json2List builds these from a
 * JSON array through Gson, which fills the public fields by name. The nested Loop, LoopDay,
 * LoopWeek and LoopMonth objects are created along with their parent, so parts missing from the
 * JSON keep these defaults rather than null. Every nested class implements Serializable, so a
 * whole MeetingDetail can travel as an Intent extra, as CheckRoomActivity reads it.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * meeting info
 */
public class MeetingDetail implements Serializable {

    public int id;
    public String title;
    /**
     * Start and end are Unix seconds; CheckRoomActivity multiplies them by 1000 before use.
     */
    public long start_time;
    public long end_time;
    public boolean allDay;
    public String member_id;
    public String member_name;
    public int meeting_room_id;
    public String room_name;
    public String create_time;
    public String className;
    public String start;
    public String end;

    public Loop loop = new Loop();

    public static class Loop implements Serializable {

        public String loop_type;//循环类型，1-按天循环，2-按星期，3-按月
        public String start_date;
        public String end_date;//结束日期
        public String end_time;
        public String start_time;
        public long start_datetamp;//范围开始循环时间戳
        public long end_datetamp;//范围结束循环时间戳
        public LoopDay loop_day = new LoopDay();
        public LoopWeek loop_week = new LoopWeek();
        public LoopMonth loop_month = new LoopMonth();

        public static class LoopDay implements Serializable {
            public int day_data;//每隔几天
            public int day_value;//是不是每个工作日 值2是，值1不是
        }

        public static class LoopWeek implements Serializable {
            public int week_value;//每多少周
            /**
             * Each entry's id picks a weekday name in CheckRoomActivity, in list order.
             */
            public List<LoopWeekData> week_data = Lists.newArrayList();

            public static class LoopWeekData implements Serializable {
                public int id;//周，1-7

                public LoopWeekData(int id) {
                    this.id = id;
                }
            }
        }

        public static class LoopMonth implements Serializable {
            public int month_type;//1-一个月几号,2-第几个星期几
            public int month_day_value;//几个月
            public String month_day_data;//哪一天
            public int month_week_value;//几个月
            /**
             * Read only when month_type is not 1.
             */
            public LoopMonthData month_week_data = new LoopMonthData();

            public static class LoopMonthData implements Serializable {
                public int month_data;//星期值
                public int month_value;//是第几周
            }
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the element type List<MeetingDetail>, which a plain
     * List.class would erase, so Gson builds MeetingDetail objects rather than maps.
     */
    public static List<MeetingDetail> json2List(String json) {
        Gson gson = new Gson();
        List<MeetingDetail> ret = gson.fromJson(json, new TypeToken<List<MeetingDetail>>() {
        }.getType());
        return ret;
    }
}

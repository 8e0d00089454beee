/*
 * Serializable holder for a cached report draft: report type, dates, title, department and
 * position names, recipient and copy sets, current and next work-item lists, and help text.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/**
 * 缓存草稿
 */
public class CacheReportBean implements Serializable {

    int report_type;
    String report_date;
    String start_date;
    String title;

    String department_name;
    String position_name;
    HashSet<SortModel> sendList;
    HashSet<SortModel> copyList;
    List<WorkEnevt> curList;
    String help;
    List<WorkEnevt> nextList;
}

/*
 * Serializable data record for one attendance day: the record id, date and member id, plus start
 * and end of work times, each with a 0/1 status and a description. json4List maps a JSON array
 * onto a list of these with Gson.
 */
package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkRecord implements Serializable {
    private int id;// 考勤表id,
    private String date;// 考勤时间
    private int member_id;// 记录人id,
    private String workTime;
    private String quittingTime;
    private int workTimeStatus;//0正常 1.异常
    private int quittingTimeStatus;//0正常 1.异常
    private String workTimeContent;//描述
    private String quittingTimeContent;//描述

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getQuittingTime() {
        return quittingTime;
    }

    public void setQuittingTime(String quittingTime) {
        this.quittingTime = quittingTime;
    }

    public int getWorkTimeStatus() {
        return workTimeStatus;
    }

    public void setWorkTimeStatus(int workTimeStatus) {
        this.workTimeStatus = workTimeStatus;
    }

    public int getQuittingTimeStatus() {
        return quittingTimeStatus;
    }

    public void setQuittingTimeStatus(int quittingTimeStatus) {
        this.quittingTimeStatus = quittingTimeStatus;
    }

    public String getWorkTimeContent() {
        return workTimeContent;
    }

    public void setWorkTimeContent(String workTimeContent) {
        this.workTimeContent = workTimeContent;
    }

    public String getQuittingTimeContent() {
        return quittingTimeContent;
    }

    public void setQuittingTimeContent(String quittingTimeContent) {
        this.quittingTimeContent = quittingTimeContent;
    }

    /**
     * Gson fills the private fields by name through reflection, so JSON keys must match these
     * field names exactly (member_id, workTime, ...). Gson's default List type is ArrayList, which
     * lets the result be returned as one. A null or empty string gives null.
     */
    public static ArrayList<WorkRecord> json4List(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<WorkRecord>>() {
        }.getType());
    }

}

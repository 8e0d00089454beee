/*
 * Serializable data holder for one asset flow record, with plain getters and setters over
 * snake_case fields. Two collections start non-null: contents as an empty ArrayList, and
 * audit_process as an empty LinkedHashMap whose insertion order sets the order in which
 * ApplyRecordAdapter prints audit stages. The inner Member and Process classes keep
 * package-private fields that the adapter reads directly, and Member.status drives the suffixes
 * and colors it shows.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AssetRecord implements Serializable{
    public static final String ROOT_ELEMENT = "flow_list";

    private int flow_action_id;//资产流程标示

    private int flow_audit_id;//资产流程审核ID

    private int flow_type;

    private int member_id;//申请人

    private int goods_id;//资产ID

    private String add_time;

    private String member_name;

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getT_member_name() {
        return t_member_name;
    }

    public void setT_member_name(String t_member_name) {
        this.t_member_name = t_member_name;
    }

    private String t_member_name;

    private int flow_type_id;

    private int type_id;

    private int subtype_id;

    /**
     * ApplyRecordAdapter reads 0, 1 and 2 here to choose the badge text and which per-member
     * suffixes appear.
     */
    private int active;

    private int flow_active;

    /**
     * JSON text that the adapter parses, expecting is_long, remark and return_date keys.
     */
    private String content;

    private String brand;

    private String assets_number;

    private String type;

    private String subtype;

    private String remark;

    private String current_audit_process;

    private int audit_begin;

    /**
     * Starts as an empty list, so getContents returns null only after setContents is given null.
     */
    private List<ApplyMember> contents = new ArrayList<>();

    /**
     * Keyed by stage number; the adapter labels key 0 with its own string and keys 1 to 9 with
     * numerals, in this map's iteration order.
     */
    private LinkedHashMap<Integer,Process> audit_process = Maps.newLinkedHashMap();

    public int getFlow_action_id() {
        return flow_action_id;
    }

    public void setFlow_action_id(int flow_action_id) {
        this.flow_action_id = flow_action_id;
    }

    public int getFlow_audit_id() {
        return flow_audit_id;
    }

    public void setFlow_audit_id(int flow_audit_id) {
        this.flow_audit_id = flow_audit_id;
    }

    public int getFlow_type() {
        return flow_type;
    }

    public void setFlow_type(int flow_type) {
        this.flow_type = flow_type;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getFlow_type_id() {
        return flow_type_id;
    }

    public void setFlow_type_id(int flow_type_id) {
        this.flow_type_id = flow_type_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getSubtype_id() {
        return subtype_id;
    }

    public void setSubtype_id(int subtype_id) {
        this.subtype_id = subtype_id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getFlow_active() {
        return flow_active;
    }

    public void setFlow_active(int flow_active) {
        this.flow_active = flow_active;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ApplyMember> getContents() {
        return contents;
    }

    public void setContents(List<ApplyMember> contents) {
        this.contents = contents;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrent_audit_process() {
        return current_audit_process;
    }

    public void setCurrent_audit_process(String current_audit_process) {
        this.current_audit_process = current_audit_process;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAssets_number() {
        return assets_number;
    }

    public void setAssets_number(String assets_number) {
        this.assets_number = assets_number;
    }

    public int getAudit_begin() {
        return audit_begin;
    }

    public void setAudit_begin(int audit_begin) {
        this.audit_begin = audit_begin;
    }

    /**
     * Returns the field itself, so a caller's changes to the map show in this record.
     */
    public LinkedHashMap<Integer,Process> getAudit_process() {
        return audit_process;
    }

    public void setAudit_process(LinkedHashMap<Integer,Process> audit_process) {
        this.audit_process = audit_process;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing AssetRecord,
     * and serializing one also serializes that record; Member and Process are built the same way.
     */
    class ApplyMember implements Serializable{
        public int member_id;
        public String member_name;
        public String add_date;
        public String content;
        public int type;
    }

    /**
     * status follows the comment beside it, and ApplyRecordAdapter reacts only to the values 0, 1
     * and 2.
     */
    class Member implements Serializable{
        int member_id;
        String name;
        int status;//0:待审核,1:通过,2:不通过
        int id;
    }

    /**
     * One audit stage, whose members are shown in list order.
     */
    public class Process implements Serializable{
        List<Member> audit_members = Lists.newArrayList();
        int type;

        @Override
        public String toString() {

            // Each name is followed by a comma, so members A and B give "A,B," and an empty stage
            // gives an empty string.
            StringBuffer memberNames = new StringBuffer();
            for (Member member : audit_members) {
                memberNames.append(member.name+",");
            }
            return memberNames.toString();
        }
    }

}

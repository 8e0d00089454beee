/*
 * Each group getter builds a fresh list on every call, so callers may change it freely. Labels are
 * fixed text joined to their values by the separator in a set order, so each row's position within
 * a group never changes. The two list-backed groups return an empty list when the JSON leaves them
 * out. hide reads a string resource through the application instance, so that instance must be set
 * up before the private rows are built.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member's personnel card ("member_info"), filled by Gson. The get*Info methods give the rows
 * of one group of the card as "label&&&value" (PersonelCardAdapter splits them); a missing value
 * comes out as "null", which the adapter shows empty. The record and recruitment groups are
 * private: unless showHideInfo is set their values are replaced by person_card_txt_1, which
 * asks for the card's view password (profile_view_password, MD5).
 */
public class PersonCardBean implements Serializable {
	/**
	 * The adapter splits rows on this same text, so changing it here alone breaks the card.
	 */
	private static final String SEPARATOR = "&&&";

	private String profile_view_password;
	// 职位信息
	private String department_name;
	private String position_name;
	private String job_number;
	private String entry_date;
	private String work_status;
	// 学历信息
	private String education;
	private String graduate_school;
	private String major;
	private String graduation_date;
	// 档案信息（隐私）
	private String id_card;
	private String birthday;
	private String native_place;
	private String address;
	// 招聘信息（隐私）
	private String recruitment_channel;
	private String contract_start_date;
	private String contract_end_date;
	// 紧急联系人
	private String emergency_contact;
	private String emergency_relation;
	private String emergency_phone;
	private List<ExtraField> extra_field_infos;
	private List<MemberFile> member_files;

	public String getProfile_view_password() {
		return profile_view_password;
	}

	public List<String> getPositionInfo() {
		List<String> rows = new ArrayList<String>();
		// String concatenation turns a null field into the text null, giving for example
		// 部门&&&null.
		rows.add("部门" + SEPARATOR + department_name);
		rows.add("职位" + SEPARATOR + position_name);
		rows.add("工号" + SEPARATOR + job_number);
		rows.add("入职日期" + SEPARATOR + entry_date);
		rows.add("在职状态" + SEPARATOR + work_status);
		return rows;
	}

	public List<String> getGraduationInfo() {
		List<String> rows = new ArrayList<String>();
		rows.add("学历" + SEPARATOR + education);
		rows.add("毕业院校" + SEPARATOR + graduate_school);
		rows.add("专业" + SEPARATOR + major);
		rows.add("毕业时间" + SEPARATOR + graduation_date);
		return rows;
	}

	public List<String> getRecordInfo(boolean showHideInfo) {
		List<String> rows = new ArrayList<String>();
		// With showHideInfo false, every value in this group reads the same prompt text, whatever
		// the field holds, null included.
		rows.add("身份证号" + SEPARATOR + hide(id_card, showHideInfo));
		rows.add("出生日期" + SEPARATOR + hide(birthday, showHideInfo));
		rows.add("籍贯" + SEPARATOR + hide(native_place, showHideInfo));
		rows.add("住址" + SEPARATOR + hide(address, showHideInfo));
		return rows;
	}

	public List<String> getRecruitmentInfo(boolean showHideInfo) {
		List<String> rows = new ArrayList<String>();
		rows.add("招聘渠道" + SEPARATOR + hide(recruitment_channel, showHideInfo));
		rows.add("合同开始" + SEPARATOR + hide(contract_start_date, showHideInfo));
		rows.add("合同到期" + SEPARATOR + hide(contract_end_date, showHideInfo));
		return rows;
	}

	public List<String> getRelationInfo() {
		List<String> rows = new ArrayList<String>();
		rows.add("紧急联系人" + SEPARATOR + emergency_contact);
		rows.add("关系" + SEPARATOR + emergency_relation);
		rows.add("联系电话" + SEPARATOR + emergency_phone);
		return rows;
	}

	/**
	 * The company's own extra fields, one row each.
	 */
	public List<String> getExtra_field_infos() {
		List<String> rows = new ArrayList<String>();
		if (extra_field_infos != null) {
			for (ExtraField field : extra_field_infos) {
				// Labels here come from the server, not from fixed text; a null name or value
				// becomes null in the row.
				rows.add(field.field_name + SEPARATOR + field.field_value);
			}
		}
		return rows;
	}

	/**
	 * The member's files as "size&&&path", size in bytes.
	 */
	public List<String> getMemberFiles() {
		List<String> rows = new ArrayList<String>();
		if (member_files != null) {
			for (MemberFile file : member_files) {
				// Size comes first here, the reverse of the label-first rows, for example
				// 2048&&&/path; a missing size reads 0 because a long field defaults to zero.
				rows.add(file.file_size + SEPARATOR + file.file_path);
			}
		}
		return rows;
	}

	private String hide(String value, boolean showHideInfo) {
		// The prompt is looked up on every call, so it follows the current resources.
		return showHideInfo ? value : BaseApplication.getInstance().getString(R.string.person_card_txt_1);
	}

	/**
	 * Field names match the JSON keys inside each list entry, which Gson fills by reflection
	 * without getters.
	 */
	static class ExtraField implements Serializable {
		String field_name;
		String field_value;
	}

	static class MemberFile implements Serializable {
		long file_size;
		String file_path;
	}
}

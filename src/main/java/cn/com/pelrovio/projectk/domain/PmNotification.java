/*
 * Represents a private-message notification. json2Obj fills it from a JSON string using org.json,
 * and the Parcelable methods pass it between Android components. writeToParcel and the Parcel
 * constructor must list the fields in the same order, because a Parcel is read back by position.
 */
package cn.com.pelrovio.projectk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PmNotification implements Parcelable {

	private String content;// 内容

	private String relation_id;// 有就传，回复需要返回

	private String file_list;// 文件们

	private String from_member_id;

	private String from_member_name;

	private String send_date;// 发送日期

	private String to_member_id;// 接收人们

	public PmNotification() {
		super();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public String getFile_list() {
		return file_list;
	}

	public void setFile_list(String file_list) {
		this.file_list = file_list;
	}

	public String getFrom_member_id() {
		return from_member_id;
	}

	public void setFrom_member_id(String from_member_id) {
		this.from_member_id = from_member_id;
	}

	public String getFrom_member_name() {
		return from_member_name;
	}

	public void setFrom_member_name(String from_member_name) {
		this.from_member_name = from_member_name;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public String getTo_member_id() {
		return to_member_id;
	}

	public void setTo_member_id(String to_member_id) {
		this.to_member_id = to_member_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(relation_id);
		dest.writeString(file_list);
		dest.writeString(from_member_id);
		dest.writeString(from_member_name);
		dest.writeString(send_date);
		dest.writeString(to_member_id);
	}

	public static final Parcelable.Creator<PmNotification> CREATOR = new Creator<PmNotification>() {

		@Override
		public PmNotification[] newArray(int size) {
			return new PmNotification[size];
		}

		@Override
		public PmNotification createFromParcel(Parcel source) {
			return new PmNotification(source);
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
	 * shifts every later value into the wrong field.
	 */
	public PmNotification(Parcel in) {
		content = in.readString();
		relation_id = in.readString();
		file_list = in.readString();
		from_member_id = in.readString();
		from_member_name = in.readString();
		send_date = in.readString();
		to_member_id = in.readString();

	}

	/**
	 * Never returns null. A null json gives an object with every field null. A JSONException stops
	 * parsing but the object is still returned: fields set before the failing key keep their
	 * values and later ones stay null. content, from_member_id, from_member_name, send_date and
	 * to_member_id are required by getString, while relation_id falls back to null.
	 */
	public static PmNotification json2Obj(String json) {
		PmNotification pmNotification = new PmNotification();
		try {
			if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				String content = jsonObject.getString("content");
				pmNotification.setContent(content);

				String relation_id = jsonObject.optString("relation_id", null);
				pmNotification.setRelation_id(relation_id);

				// only the first attached file is kept
				if (jsonObject.get("file_list") != null && !"".equals(jsonObject.get("file_list").toString()) && !"[]".equals(jsonObject.get("file_list").toString())) {
					// jsonObject.get throws when file_list is absent, which skips every field set
					// after it. A JSON null is neither "" nor "[]", so getJSONArray throws in that
					// case as well. For ["a.txt","b.txt"] the stored value is "a.txt"; for [] it
					// is "".
					String file_list = jsonObject.getJSONArray("file_list").get(0).toString();
					pmNotification.setFile_list(file_list);
				} else {
					pmNotification.setFile_list("");
				}
				String from_member_id = jsonObject.getString("from_member_id");
				pmNotification.setFrom_member_id(from_member_id);

				String from_member_name = jsonObject.getString("from_member_name");
				pmNotification.setFrom_member_name(from_member_name);

				String send_date = jsonObject.getString("send_date");
				pmNotification.setSend_date(send_date);

				String to_member_id = jsonObject.getString("to_member_id");
				pmNotification.setTo_member_id(to_member_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pmNotification;
	}
}

/*
 * Carries message connection settings, a host, a port and channel and id strings, which arrive as
 * JSON through json2Obj and pass between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same field order, because a Parcel is read back by
 * position, not by name.
 */
package cn.com.pelrovio.projectk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class MessageConfig implements Parcelable {

	private String host;

	private String port;

	private String message_channel;

	private String message_id;

	private String pm_id;

	private String pm_channel;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMessage_channel() {
		return message_channel;
	}

	public void setMessage_channel(String message_channel) {
		this.message_channel = message_channel;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getPm_id() {
		return pm_id;
	}

	public void setPm_id(String pm_id) {
		this.pm_id = pm_id;
	}

	public String getPm_channel() {
		return pm_channel;
	}

	public void setPm_channel(String pm_channel) {
		this.pm_channel = pm_channel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(port);
		// message_id is written before message_channel, the reverse of their declaration order.
		// The constructor reads them in this same order, so the two must change together.
		dest.writeString(message_id);
		dest.writeString(message_channel);
		dest.writeString(pm_id);
		dest.writeString(pm_channel);
	}

	public static final Parcelable.Creator<MessageConfig> CREATOR = new Creator<MessageConfig>() {

		@Override
		public MessageConfig[] newArray(int size) {
			return new MessageConfig[size];
		}

		@Override
		public MessageConfig createFromParcel(Parcel source) {
			return new MessageConfig(source);
		}
	};

	private MessageConfig(Parcel in) {
		host = in.readString();
		port = in.readString();
		message_id = in.readString();
		message_channel = in.readString();
		pm_id = in.readString();
		pm_channel = in.readString();
	}

	/**
	 * Returns null for a null or empty string and throws JsonSyntaxException on malformed JSON.
	 * Keys missing from the JSON leave their fields null.
	 */
	public static MessageConfig json2Obj(String json) {
		Gson gson = new Gson();
		MessageConfig config = gson.fromJson(json, new TypeToken<MessageConfig>() {
		}.getType());
		return config;
	}

}

/*
 * Holds check-in settings parsed from JSON by Gson: a list of places with coordinates, an allowed
 * check-in distance and a photo flag. Address and its inner Place can both be written with Java
 * serialization. Each Place is a non-static inner class and so belongs to an enclosing Address.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Address implements Serializable
{
	/**
	 * Starts as an empty list, so getPlace_list returns a list rather than null unless null is set
	 * or parsed.
	 */
	private ArrayList<Place> place_list = new ArrayList<Place>();
	private int checkin_distance;
	private int need_take_photo;

	public ArrayList<Place> getPlace_list() {
		return place_list;
	}

	public void setPlace_list(ArrayList<Place> place_list) {
		this.place_list = place_list;
	}

	public class Place implements Serializable
	{
		private String checkin_place_id;
		private String company_id;
		private String title;
		private String address;
		private double longitude;
		private double latitude;
		private String last_edit_time;
		private String last_edit_date;
		/**
		 * Stays 10000 until setmDistance stores a computed value, so an unmeasured place reads as
		 * 10000.
		 */
		private float distance = 10000;
		/**
		 * Defaults to false; json2Obj sets it only if the JSON has an isSelected key.
		 */
		private boolean isSelected;

		public String getCheckin_place_id() {
			return checkin_place_id;
		}

		public void setCheckin_place_id(String checkin_place_id) {
			this.checkin_place_id = checkin_place_id;
		}

		public String getCompany_id() {
			return company_id;
		}

		public void setCompany_id(String company_id) {
			this.company_id = company_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public String getLast_edit_time() {
			return last_edit_time;
		}

		public void setLast_edit_time(String last_edit_time) {
			this.last_edit_time = last_edit_time;
		}

		public String getLast_edit_date() {
			return last_edit_date;
		}

		public void setLast_edit_date(String last_edit_date) {
			this.last_edit_date = last_edit_date;
		}

		public float getDistance() {
			return distance;
		}

		public void setmDistance(float distance) {
			this.distance = distance;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

	}

	public int getCheckin_distance() {
		return checkin_distance;
	}

	public void setCheckin_distance(int checkin_distance) {
		this.checkin_distance = checkin_distance;
	}
    public int getNeed_take_photo() {
		return need_take_photo;
	}

	public void setNeed_take_photo(int need_take_photo) {
		this.need_take_photo = need_take_photo;
	}
	/**
	 * Gson fills the fields whose names match the JSON keys; malformed JSON throws Gson's
	 * JsonSyntaxException.
	 */
	public static Address json2Obj(String gsonStr) {
		return new Gson().fromJson(gsonStr, Address.class);
	}
}

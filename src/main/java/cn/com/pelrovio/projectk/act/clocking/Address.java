/*
 * Gson reads one reply into an Address that holds the allowed check-in places and the check-in
 * rules. Each Place also carries state that the screens set afterwards: the distance from the
 * current position, whether the place is chosen, and spelling keys for sorting.
 */
package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson mapping for the check-in places and rules (field names match the JSON keys). Unlike
 * kaoqin.Address it also carries the field-work photo rule, and its places can be listed A-Z
 * (firstSpell, fullSpell and sortLetters are worked out locally from the address).
 */
public class Address implements Serializable {
	/**
	 * Starts as an empty list, so a reply without place_list gives no places rather than null.
	 */
	private ArrayList<Place> place_list = new ArrayList<Place>();
	private int checkin_distance;
	private int need_take_photo;
	private int outwork_need_take_photo;

	public ArrayList<Place> getPlace_list() {
		return place_list;
	}

	public int getCheckin_distance() {
		return checkin_distance;
	}

	public int getNeed_take_photo() {
		return need_take_photo;
	}

	public int getOutwork_need_take_photo() {
		return outwork_need_take_photo;
	}

	/**
	 * A check-in place; distance is the distance from the current position once it is known.
	 */
	public static class Place implements Serializable {
		private String checkin_place_id;
		private String title;
		private String address;
		private double longitude;
		private double latitude;
		/**
		 * Stays at 10000 until setmDistance stores a measured value, so a place that was never
		 * measured has a large distance rather than 0.
		 */
		private float distance = 10000;
		/**
		 * Not part of the reply; CheckInStepOneListAdapter reads it to tick the row.
		 */
		private boolean isSelected;
		private String firstSpell;
		private String fullSpell;
		private String sortLetters;

		public String getCheckin_place_id() {
			return checkin_place_id;
		}

		public String getTitle() {
			return title;
		}

		public String getAddress() {
			return address;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getLatitude() {
			return latitude;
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

		public String getFirstSpell() {
			return firstSpell;
		}

		public void setFirstSpell(String firstSpell) {
			this.firstSpell = firstSpell;
		}

		public String getFullSpell() {
			return fullSpell;
		}

		public void setFullSpell(String fullSpell) {
			this.fullSpell = fullSpell;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}

	public static Address json2Obj(String gsonStr) {
		// Keys the class does not declare are ignored, and missing ones keep their defaults.
		return new Gson().fromJson(gsonStr, Address.class);
	}
}

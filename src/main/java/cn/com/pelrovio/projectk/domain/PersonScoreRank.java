/*
 * A score ranking result read by Gson, with no setters. Scores and ranks stay strings, so they are
 * shown as sent, and top is null when the JSON lacks it.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The score ranking page: the top list and the user's own score and rank, filled by Gson.
 */
public class PersonScoreRank implements Serializable {

	private ArrayList<Rank> top;
	private String myScore;
	private String myRankingScore;

	public ArrayList<Rank> getTop() {
		return top;
	}

	public String getMyScore() {
		return myScore;
	}

	public String getMyRankingScore() {
		return myRankingScore;
	}

	/**
	 * Static nested, so Gson can build it without an outer PersonScoreRank instance.
	 */
	public static class Rank implements Serializable {
		private long member_id;
		private String member_name;
		private String avatar;
		/**
		 * A string, so ordering by score would need parsing; the list order is used as given.
		 */
		private String score;
		private String position;

		public long getMember_id() {
			return member_id;
		}

		public String getMember_name() {
			return member_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getScore() {
			return score;
		}

		public String getPosition() {
			return position;
		}
	}
}

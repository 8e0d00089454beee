/*
 * Data holder for a vote: identifiers, subject and content, time fields, voting flags and its
 * VoteOption list.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import java.util.List;

public class Vote {
	String vote_id;
	String vote_num;
	String member_name;
	String subject;
	String content;
	String endtime;
	String starttime;
	int option_type;
	String member_id;
	String company_id;
	String end_date;
	String vote_type;
	String result_see_type;
	boolean can_vote;
	boolean is_over;
	List<VoteOption> optionsList;
}

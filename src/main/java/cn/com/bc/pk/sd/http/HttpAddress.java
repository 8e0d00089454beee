/*
 * Builds every server endpoint URL by appending a fixed path to a base address, which is copied
 * from another class's GL_ADDRESS during class initialization. The token and source values travel
 * alongside as request parameters, as DownVideoService shows. The endpoints are final strings
 * computed once, so changing GL_ADDRESS afterwards leaves the URLs as they were.
 */
package cn.com.bc.pk.sd.http;

public class HttpAddress {
	
	/**
	 * Sent as the "source" request parameter by DownVideoService.
	 */
	public static final String SOURSE = "3";
	/**
	 * Not final, so it can be replaced at runtime; DownVideoService reads the current value each
	 * time it builds a request.
	 */
	public static String TOKEN = "YOUR_API_TOKEN";
	
	public static String GL_ADDRESS;
	
	static{
		// Static initializers and field initializers run in textual order, so this block must stay
		// above the endpoint constants. If it were moved below them, they would be built while
		// GL_ADDRESS is still null and would start with "null".
		GL_ADDRESS = cn.com.pelrovio.projectk.http.HttpAddress.GL_ADDRESS;
	}
	
	/**
	 * Paths carry no leading slash, so the base must end with one: a base of "B/" yields
	 * "B/api/account/login".
	 */
	public static final String LOGIN = GL_ADDRESS + "api/account/login";//登录接口地址
	public static final String COURSES = GL_ADDRESS + "api/learning/courses/index";//公开课接口
	public static final String QUESTIONS_INDEX = GL_ADDRESS + "api/learning/questions/index";//问答首页接口
	public static final String QUESTION_DETAILES = GL_ADDRESS + "api/learning/questions/question_details";//问题详情接口
	public static final String REPLY_QUESTION_LIST = GL_ADDRESS + "api/learning/questions/reply_question_list";//回复列表接口
	public static final String QUESTION_DO = GL_ADDRESS + "api/learning/questions/question_do";//发表白话真知接口
	/**
	 * Builds the same URL as MYCOLLECT_CANCEL below.
	 */
	public static final String CANCEL_FAV = GL_ADDRESS + "api/learning/questions/cancel_fav";//取消收藏接口
	public static final String FAV_DO = GL_ADDRESS + "api/learning/questions/fav_do";//收藏白话真知接口
	public static final String ANSWER_DETAILS = GL_ADDRESS + "api/learning/questions/answer_details";//回复详情接口
	public static final String REPLY_QUESTION_DO = GL_ADDRESS + "api/learning/questions/reply_question_do";//回复白话真知接口
	public static final String PERSION_INFO = GL_ADDRESS + "api/member/getUserinfo";//获取个人信息接口
	public static final String PERSION_MOVING = GL_ADDRESS + "api/learning/userinfo/mytrace";//我的动态接口
	public static final String MYCLASS_ELECTIVE = GL_ADDRESS + "api/learning/courses/mycourse";//我的选修接口
	public static final String MYCOLLECT_QA_DOC = GL_ADDRESS + "api/learning/userinfo/getmyfav";//我的收藏接口
	public static final String MYCOLLECT_CANCEL = GL_ADDRESS + "api/learning/questions/cancel_fav";//取消收藏接口
	public static final String MYMSG_ME = GL_ADDRESS + "api/learning/userinfo/mention_member";//@我的 列表接口
	public static final String MYMSG_QA = GL_ADDRESS + "api/learning/userinfo/getmyquestion";//我的白话真知接口
	public static final String COURSE_TYPE = GL_ADDRESS + "api/learning/options/get_type";//课程类型
	public static final String COURSES_DETAIL = GL_ADDRESS + "api/learning/courses/courses_details";//课程详情
	public static final String COLLEAGUE_LIST = GL_ADDRESS + "api/learning/courses/participants_list";//同事圈 同事列表
	public static final String DISCUSSION_LIST = GL_ADDRESS + "api/learning/courses/answer_questions";//同事圈 列表
	public static final String ANSWER_QUESTION_DO = GL_ADDRESS + "api/learning/courses/answer_question_do";//同事圈 提问
	public static final String DISCUSSION_DETAIL = GL_ADDRESS + "api/learning/courses/discuss_details";//课程讨论详情
	public static final String INFOMATION_LIST = GL_ADDRESS + "api/learning/courses/get_information_list";//信息中心 列表
	public static final String COURSE_CHOOSE = GL_ADDRESS + "api/learning/courses/myCourseSelection";//课程选修
	public static final String EXAMINFO = GL_ADDRESS + "api/learning/exam/index";//在线考试列表
	public static final String FEEDBACK = GL_ADDRESS + "api/learning/coursesfeedback/index";//课程反馈
	public static final String FEEDBACK_ANSWER = GL_ADDRESS + "api/learning/coursesfeedback/feedback_answer";//课程反馈
	/**
	 * DownVideoService posts attachment_id here and reads the file's server path and size from the
	 * reply.
	 */
	public static final String COURSE_PLAY = GL_ADDRESS + "api/learning/courses/course_play";//接口获取课件地址
	public static final String EXAM_ANSWER = GL_ADDRESS + "api/learning/exam/exam_answer";
	public static final String COMMEND_DO = GL_ADDRESS + "api/learning/questions/commend_do";//问答添加赞
	public static final String COURSE_COMMEND_DO = GL_ADDRESS + "api/learning/courses/course_commend_do";//课程添加赞
	public static final String CANCEL_COMMEND = GL_ADDRESS + "api/learning/questions/cancel_commend";//取消赞
}

/*
 * Keeps app-wide state in static fields that any class can read or reassign: screen size, the
 * dp-to-px factor, the login flag, token and email. It also holds fixed broadcast action names and
 * the result codes 1 to 5 for request outcomes.
 */
package cn.com.bc.pk.sd.constant;

/**
 * 存放全局变量
 **/
public class GlobalVar
{

    //屏幕宽度
    public static int SCREEN_WIDTH = 0;
    //屏幕高度
    public static int SCREEN_HIGHT = 0;
    //Dp 与 px的 转换因子
    public static int DP_2_PX = 0;
    //判断用户是否登录
    public static boolean IS_LOGIN = false;
    //登录后的Token
    public static String LOGIN_TOKEN = "YOUR_LOGIN_TOKEN";
    //登陆后的email
    public static String USER_EMAIL = "";
    /**
     * A receiver's filter must use the identical string to catch these broadcasts.
     */
    public final static String ACTION_DOC = "cn.com.pelrovio.projectk.docDownLoad";
    public final static String ACTION_PERSONINFO = "cn.com.pelrovio.projectk.personInfo";


	/*成功*/
    public final static int MESSAGETYPE_SUCESS = 1;

	/*失败网络没连通！*/

    public final static int MESSAGETYPE_NO_CONNECT = 2;
	/*失败数据为空！*/

    public final static int MESSAGETYPE_NULL_STRING = 3;
	/*失败*/

    public final static int MESSAGETYPE_FAIL = 4;
	/*失败异常*/

    public final static int MESSAGETYPE_EXCEPTION = 5;


}

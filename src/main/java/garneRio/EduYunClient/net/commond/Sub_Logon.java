/*
 * Holds the sub-command codes for login and account requests: password checks, dynamic-code
 * sending and checking, password and profile edits, real-name verification and one-tap login. A
 * caller sends one of these ints as the sub-command of a request. The values are plain constants
 * with no behavior, so each must stay unique within the class and match the server's numbering.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Logon {

	public static final int VERIFY_PASSWORD = 1;						    //验证用户名密码
	public static final int GET_USERINFO =2;		 					    //获取用户信息
	public static final int SEND_VILADATECODE =5; 					  	    //发送灵动密码
	public static final int CHECK_VILATECODE =6; 					  	    //验证灵动密码
	public static final int EDIT_PWD =7;								//修改或者重置密码
	public static final int GET_PUSH_SETTING =14;					  	    //获取推送设置
	/**
	 * Declared out of numeric order, between 14 and 30, because the codes here are not sorted;
	 * check every value before adding a new one so it does not repeat.
	 */
	public static final int SET_PUSH_TYPE =12;
	public static final int EDIT_REGEST = 30;					        //完善注册信息
	public static final int DLE_TERMIN_BASE_BIND =23;				    //上传基站信息
	public static final int ADD_AGENT_MESSAGE = 35;						//添加个人经纪人
	public static final int COMPLETED_PROFILE = 36;						//完善个人资料
	public static final int EDIT_PROFILE = 37;                          //编辑个人资料
	public static final int ACCUSATION = 38;							//投诉
	public static final int SCAN_PERSON = 40;					        //扫描二维码
	public static final int GET_IMEI_CHILD_INFO = 41;					//根据imei唯一标识码，获取终端所绑定的孩子信息
	public static final int ADVERT_PAGE_SCHOOL_ID = 43;					//广告根据学校id
	public static final int PHONE_VERSION_RECORD = 44;					//手机安装终端系版本记录
	public static final int EDIT_PROFILE_V4 = 46;                       //编辑个人资料V4（家长和老师）
	public static final int EDIT_CHILD_PROFILE_V4 = 47;                 //编辑个人资料V4（小孩）
	public static final int CHILD_GET_UNDONE_PRACTICE = 48;             //小孩未完成联系
	public static final int SECURITY_VALI_SEND = 49;                    //安全验证发送
	public static final int SECURITY_VALI_CHECK = 50;                   //安全验证验证
	public static final int CHECK_TEL_EXISTS = 53;                      //检测电话是否存在
	public static final int UNBUNDING_AUTH = 54;                        //身份证实名解绑
	public static final int SEND_VALIDATECODE_AUTH = 55;                //实名验证发送
	public static final int CHECK_USER_EXISTS = 56;                     //检测用户是否存在
	/**
	 * 52 falls between 50 and 53 but is listed last, another case of the unsorted order.
	 */
	public static final int ONE_BTN_LOGIN = 52;                         //一键登录
}

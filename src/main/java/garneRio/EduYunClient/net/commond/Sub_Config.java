/*
 * Holds int codes for configuration sub-operations, mostly about watch terminals and the accounts
 * around them: number lists, alarms, silence times, fences, bindings, messages, schedules, ring,
 * volume and WiFi switches, module settings and reminders. Each field is a public static final
 * compile-time constant, so its value is copied into callers at compile time, and they need
 * recompiling after a change. Values are distinct within the class and run from 5 to 116 with
 * gaps.
 */
package garneRio.EduYunClient.net.commond;

/**
 * Some names recur in other classes with other values: DELETE_FRIEND is 56 here and 24 in
 * Sub_ClassChat, and GET_USER_IDENTITY is 76 here and 35 in Sub_HomeSchool.
 */
public class Sub_Config {
    /**
     * In the four number lists, each add/edit code is its get code plus nine: family 5 to 14,
     * white 6 to 15, exigent 7 to 16, monitor 8 to 17.
     */
    public static final int GET_MT_FAMILY = 5;//获取亲情号
    public static final int GET_MT_WHITE = 6;//获取白名单信息
    public static final int GET_MT_EXIGENT = 7;//获取紧急号码
    public static final int GET_MT_MONITOR = 8;//获取监听号码
    public static final int ADD_MT_FAMILY = 14;//添加编辑 亲情号
    public static final int ADD_MT_WHITE = 15;//添加编辑白名单
    public static final int ADD_MT_EXIGENT = 16;//添加编辑紧急号
    public static final int ADD_MT_MONITOR = 17;//添加编辑监听号
    public static final int UPDATE_MT_STATUS_HF = 19;//更新宏帆终端状态信息
    public static final int ADD_MT_ALARM = 22;//添加编辑闹铃


    /**
     * Alarm, silence and fence codes instead pair get and add on adjacent values (21/22, 25/26,
     * 29/30), with the alarm add declared before its get.
     */
    public static final int GET_MT_ALARM = 21;//获取手表闹铃
    public static final int GET_MT_SILENCE = 25;//获取静默时间
    public static final int ADD_MT_SILENCE = 26;//添加编辑静默时间

    public static final int GET_MT_FENCE = 29;//查询电子围栏
    public static final int ADD_MT_FENCE = 30;//添加编辑电子围栏
    /**
     * The fence alarm setter, at 50, sits well apart from the fence get and add pair.
     */
    public static final int SET_MT_FENCE_ALARM = 50;//设置电子围栏报警

    public static final int SEL_CARE = 43;//根据关系查询亲情号码
    public static final int SEL_CARE_WITH_CLASS = 60;//根据班级查询亲情号码
    public static final int GET_FAMILY_COUNT = 49;//获取亲情号数量
    public static final int SET_RELATION = 58;//设置终端与学生的绑定关系
    public static final int ADD_CARE = 38;//添加亲情号
    public static final int GET_MT_NOUPDATE = 33;//查询不想更新的终端

    public static final int UNBIND_TERMINAL = 41;//解除绑定
    public static final int ADD_TERMINAL_BIND = 39;//作为家长添加绑定参数
    public static final int ADD_TERMINAL_BIND_TO_CHILD = 40;//作为家长解绑之后添加绑定参数
    public static final int GET_ALL_TERMINAL = 45;//获取终端
    public static final int DEL_CHILD = 46;//删除孩子
    public static final int GET_COMMON_CARE = 62;//获取常用联系人

    public static final int DELETE_CHNOTICE = 54;//删除消息留言
    public static final int SAVE_CHNOTICE = 51;//增加消息留言
    public static final int UPDATE_CHNOTICE = 53;//修改消息留言
    public static final int GET_CHNOTICE = 52;//获取所有消息记录

    /**
     * Schedule codes run 87 add, 88 get, 89 edit, 90 delete, though they are declared in the order
     * 87, 88, 90, 89.
     */
    public static final int ADD_CHEDULE = 87;//添加日程

    public static final int GET_CHEDULE = 88;//获取日程列表

    public static final int DEL_CHEDULE = 90;//删除日程列表

    public static final int EDIT_CHEDULE = 89;//编辑和添加日程

    public static final int REMOTE_START_OR_STOP = 59;//手表远程开关机

    public static final int START_MONITOR = 61;//开启对话

    public static final int SET_RING_PATTERN = 63;//设置震铃模式

    public static final int GET_RING_PATTERN = 68;//获取震铃模式

    public static final int EDIT_IMEI_TEL = 69;//编辑IMEI对应的号码

    public static final int SCAN_TERMINAL = 70;//扫一扫获取手表IMEI.

    public static final int FIND_WATCH = 71;//获取CDMA手表微信客户端ID

    public static final int GET_CDMA_WATCH_TEL = 72;

    public static final int SET_CDMA_WATCH_TEL = 73;//设置新的监听号码

    public static final int SET_IMEI_DEFAULT = 74;//设置一个默认的IMEI.

    public static final int GET_USER_IDENTITY = 76;//判断用户是老师还是家长

    public static final int IS_INTERNET_PHONE_OPEN = 79;//终端是否具有插入蓝牙耳机功能

    /**
     * Volume and WiFi each pair a set code with the next value for get: 80/81 and 82/83.
     */
    public static final int VOLUME_SET = 80;//设置蓝牙全音量

    public static final int VOLUME_GET = 81;//获取蓝牙全音量

    public static final int WIFI_SET = 82;//设置WIFI定位开关

    public static final int WIFI_GET = 83;//获取WIFI定位开关

    public static final int MANDATORY_WATCH_OFF = 84;//手表客户端开关强制开关

    /**
     * Here the order flips: the get code 86 is declared before set 85.
     */
    public static final int BANNED_WATCH_OFF_GET = 86;//查询手表客户端禁用状态

    public static final int BANNED_WATCH_OFF_SET = 85;//设置手表客户端禁用状态

    public static final int UPLOAD_HEAD_URL = 78;//上传头像的URL

    public static final int GET_FRIENDS = 55;//获取常用联系人列表

    public static final int DELETE_FRIEND = 56;//删除常用联系人接口

    public static final int UPDATE_FRIEND = 57;//修改常用联系人

    public static final int SET_NO_DISTURB = 91;//是否设置勿扰

    /**
     * Shares its description with SET_NO_DISTURB, so the two are told apart only by name and by
     * value, 92 versus 91.
     */
    public static final int GET_NO_DISTURB = 92;//是否设置勿扰

    public static final int GET_HOME_TUTOR_ENUM = 93;//获取家教宝筛选条件枚举

    public static final int GET_FILTER_ENUM = 94;//获取家校联系筛选条件枚举

    public static final int GET_HOME_PAGE_HOME_SCHOOL_MODULE = 95;//获取首页家校模块

     public static final int GET_REST_OF_ARTICLE = 96;//根据班级得到剩余文章条数

    public static final int SET_MODE_TO_EMERGENCY = 97;//手表紧急模式设置

    public static final int GET_USING_WIFI = 98;//获取WIFI位置信息以及基站位置信息

    public static final int EDIT_PAY_PWD = 99;//修改支付密码

    public static final int GET_MODULE_CONFIG = 100;//获取后台模块配置数据

    public static final int SET_MODULE_CONFIG = 101;//设置后台模块配置数据

    public static final int GET_MODULE_CONFIG_BY_STUDENT = 102;//根据班级获取后台模块配置数据

    /**
     * Values jump from 102 to 105 and then to 115, leaving 103, 104 and 106 to 114 unused in this
     * class.
     */
    public static final int GET_PROTOCOLS = 105;

    public static final int GET_PUSH_WEBURL = 115;

    public static final int RECORD_USER_MODULE = 116;//记录用户点击

    /**
     * 提醒事项接口
     */
    public static final int UPD_REMINDS = 65;
    public static final int ADD_REMINDS = 66;
    public static final int DEL_REMINDS = 67;
    /**
     * Reminder codes fill 64 to 67: get 64, update 65, add 66, delete 67, with get declared last.
     */
    public static final int GET_REMINDS = 64;


}

package garneRio.EduYunClient.net.commond;

public class Sub_SchoolLive {

    public static int HOME_PAGE_RSC = 0x01;  //返回开房页资源
    public static int HOME_PAGE = 0x02;//获取房间清单
    public static int LIVE_DETAIL = 0x03;//获取房间详细信息
    public static int APPLY_FOR_LIVE = 0x04;//申请直播
    public static int CREATE_RECORD = 0x05;//开始录制
    public static int START_LIVE = 0x06;//开始直播
    public static int END_LIVE = 0x07;//结束直播
    public static int AMAZING = 0x08;//点赞
    public static int LIVING_MEMBER = 0X09;//直播中用户列表(人数)
    public static int USER_INFO = 0X0A;//直播中用户信息
    public static int MUTE = 0x0B;//禁言
    public static int KICK = 0X0C;//踢人
    public static int GET_RANK = 0X0D;//单独获取一个厂区直播排名
    public static int CONCERN = 0X0E;//关注
    public static int SEND_GIFT = 0X0F;//打赏送礼
    public static int MY_FANS = 0X10;//我的粉丝
    public static int MY_CONCERN = 0X11;//我关注的
    public static int MY_AUDIO = 0X12;//我的音频
    public static int MY_VIEW = 0X13;//我的视频
    public static int MY_APPLY = 0X15;//我的申请
    public static int DELETE_MY_AUDIO = 0X16;//删除我的录音
    public static int DELETE_MY_VIEW = 0X17;//删除我的视频
    public static int ACCUSATION = 0X18;//举报
    public static int GIFT_LIST = 0X19;//礼物清单
    public static int SCORE_LIST = 0X1A;//评分主页
    public static int PERSONAL_CENTER = 0X1B;//个人中心
    public static int CANCEL_ANCHOR = 0X1C;//取消直播主播
    public static int ACCUSATION_TYPE = 0X1D;//举报类型
    public static int GET_RECORD_COMMENT = 0X1E;//获取录播视频评论
    public static int COMMENT = 0X1F;//评论
    public static int CANCEL_MUTE = 0X20;//取消禁言
    public static int QUIT_LIVE = 0X21;//观众退出直播
    public static int CREATE_VEDIO_NAME = 0x22;   //生产录播视频名称
    public static int SHARE_CALLBACK = 0x23;   //分享回调
}

/*
 * Sub-command codes for video requests, such as list, detail, play and likes. They also cover a
 * contest flow: entering, audition lists, voting, semifinal lists, sharing and withdrawing an
 * entry.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Movies {
    /**
     * Listed before 2, 3 and 4, because the codes are not in numeric order; check the whole list
     * when adding one.
     */
    public static final int MOVIES_VOTE = 6;  // 视频点赞和取消点赞
    public static final int GET_MOVIES_LIST = 2;  // 获取当前视频列表
    public static final int GET_MOVIES_DTL = 3;   // 查看视频详情
    public static final int MOVIES_PLAY = 4;  //播放视频
    public static final int MOVIES_VOTE_ENUM = 7;  // 哪些人为这个视频点赞
    public static final int MOVIES_AMAZING_ADD = 8;

    public static final int FIEL_REVIEW_COMPETED = 10;  //参赛
    public static final int FIEL_REVIEW_GET_COMPETED =11;         //获取参赛列表
    public static final int FIEL_REVIEW_GET_TYPE_AND_ADDRESS_LIST = 12;      //获取类型以及地址
    public static final int FIEL_REVIEW_LIST = 13;   // 海选列表
    public static final int FIEL_REVIEW_ARTICLE_DETAILS = 14;  // 读取单篇文章
    public static final int FIEL_REVIEW_VOTE = 15;   // 海选投票
    public static final int FIEL_REVIEW_MEGAGAME_LIST = 16;  // 半决赛列表
    public static final int FIEL_REVIEW_SHARE_CALLBACK = 17; // 分享
    public static final int FIEL_REVIEW_RECALL = 18;        //撤回
    public static final int FIEL_REVIEW_MY_COMPETED_LIST = 19; // 我的参赛海选
}

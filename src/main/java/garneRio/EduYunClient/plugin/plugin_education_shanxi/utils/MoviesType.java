package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

// 影片类型
public class MoviesType {
    // 动画大赛
    public static final int MEGAGAME = 1;

    // 欣赏与解说
    public static final int APPRECIATE_AND_ANALYCE = 2;
    // 幻灯片
    public static final int ISLIDE = 3;

}

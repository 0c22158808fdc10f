package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * The module ids the education lists are asked for, the same as the home modules' ids.
 */
public class FuncType {
    /** 电影教育 */
    public static final int MOVIES_EDU = 34;
    /** 安全教育 */
    public static final int SAFETY_EDU = 35;
}

/*
 * Only nests the AnimationState enum; the class has no fields or methods.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

public class PlusOneAnimUtils {
    public enum AnimationState {   //表示当前的状态是否是显示状态
        STATE_SHOW, STATE_HIDDEN
    }


}

package garneRio.EduYunClient.ui.edunews.utils;

/**
 * Maps the app's news module ids to the article module the server files them under.
 */
public class EduNewsUtils {

    /** The app's education news module. */
    public static final int MODULE_EDU_NEWS = 15;
    /** The app's party building module. */
    public static final int MODULE_DANGJIAN = 53;

    /** 1 for education news, 2 for party building; other ids are sent as they are. */
    public static int getTransformModuleId(int moduleId) {
        switch (moduleId) {
            case MODULE_EDU_NEWS:
                return 1;
            case MODULE_DANGJIAN:
                return 2;
            default:
                return moduleId;
        }
    }
}

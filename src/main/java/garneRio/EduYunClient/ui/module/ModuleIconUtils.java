/*
 * Caches module icon drawables for three icon sets, common, Shanxi and student, each keyed by
 * module id in its own SparseArray. getInstance keeps one instance in the application cache, so
 * callers that go through it share the same arrays. Each public getter passes its own array to
 * getModuleDrawableFromArray. That method returns a cached drawable, or maps the id through the
 * switch for that array, loads the resource and stores it. getTopModuleResId maps ids to top
 * images on its own and returns a resource id with no caching.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * 功能模块图标容器
 */
public class ModuleIconUtils {
    /**
     * Taken from the context given when the instance is first built; later getInstance calls reuse
     * it whatever context they pass.
     */
    private Resources mResources;
    private final SparseArray<Drawable> commonArray = new SparseArray<>();//通用模块图片
    private final SparseArray<Drawable> shanxiArray = new SparseArray<>();//陕西模块图片
    private final SparseArray<Drawable> studentArray = new SparseArray<>();//学生模块图片
    private ModuleIconUtils(Context context) {
        mResources = context.getResources();
    }

    /**
     * Returns the application-cached object when it is a ModuleIconUtils; otherwise it builds one
     * and stores it, so later calls get that same object.
     */
    public static ModuleIconUtils getInstance(Context context) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object cache = app.getAppCache(ModuleIconUtils.class);
        if (cache instanceof ModuleIconUtils) {
            return (ModuleIconUtils) cache;
        } else {
            ModuleIconUtils util = new ModuleIconUtils(context);
            app.setAppCache(util);
            return util;
        }
    }

    public Drawable getModuleDrawable(int moduleId) {
        return getModuleDrawableFromArray(moduleId,commonArray);
    }

    public Drawable getShanxiModuleDrawable(int moduleId) {
        return getModuleDrawableFromArray(moduleId,shanxiArray);
    }
    public Drawable getStudentModuleDrawable(int moduleId) {
        return getModuleDrawableFromArray(moduleId,studentArray);
    }

    /**
     * The array reference picks the id mapping. The student and Shanxi maps always return a
     * fallback resource. The common map returns 0 for unknown ids, and here 0 becomes
     * home_icon_more; for example, common id 99 gives rid 0, loads home_icon_more and caches it
     * under 99.
     */
    private Drawable getModuleDrawableFromArray(int moduleId,SparseArray<Drawable> array){
        Drawable icon = array.get(moduleId, null);
        if (icon != null){
            return icon;
        }
        int rid;
        // Compared by reference, so only the three fields select a mapping; any other array takes
        // the common branch.
        if (array == studentArray){
            rid = getStudentModuleResId(moduleId);
        }else if (array == shanxiArray){
            rid = getShanxiModuleResId(moduleId);
        }else {
            rid = getModuleResId(moduleId);
            if (rid == 0){
                icon = mResources.getDrawable(R.drawable.home_icon_more);
            }
        }
        // Skipped only when the common fallback already loaded an icon; in every other path rid
        // comes from a switch and is nonzero.
        if (icon == null){
            icon = mResources.getDrawable(rid);
        }
        // Caching means later calls for this id return the same Drawable object, shared by every
        // view that uses it.
        array.put(moduleId,icon);
        return icon;
    }
    //获取模块的图标，未知模块返回0
    private int getModuleResId(int module_id) {
        switch (module_id) {
            case 15:
                return R.drawable.home_icon_jiaoyuzixun;
            case 16:
                return R.drawable.home_icon_shangcheng;
            case 2:
                return R.drawable.home_icon_xiaowutongzhi;
            case 6:
                return R.drawable.home_icon_chengzhangzuji;
            case 14:
                return R.drawable.home_icon_kechengbiao;
            case 7:
                return R.drawable.home_icon_location;
            case 30:
                return R.drawable.home_icon_xiaoyuanzhibo;
            case 19:
                return R.drawable.home_icon_xiaoyuanhuodong;
            case 17:
                return R.drawable.home_icon_xiangce;
            case 22:
            // Ids 22 and 28 share the dictionary icon.
            case 28:
                return R.drawable.home_icon_zidian;
            case 29:
                return R.drawable.home_icon_cidian;
            case 55:
                return R.drawable.home_icon_kaoqingzhongxin;
            case 35:
                return R.drawable.home_icon_safetyeducation;
            case 34:
                return R.drawable.home_icon_filmandtveducation;
            case 1:
                return R.drawable.home_icon_homeschoolcommunication;
            case 45:
                return R.drawable.home_icon_shangbanqingdao;
            case 46:
                return R.drawable.home_icon_zaixianxuanke;
            case 40:
                return R.drawable.home_icon_xiaoyuanbangong;
            case 61:
                return R.drawable.home_icon_yingping;
            case 62:
                return R.drawable.home_icon_weijuben;
        }
        return 0;
    }

    private int getShanxiModuleResId(int module_id){
        switch (module_id){
            case 1:
                return R.drawable.home_icon_homeschoolcommunication;
            case 34:
                return R.drawable.home_icon_filmandtveducation;
            case 35:
                return R.drawable.home_icon_safetyeducation;
        }
        // Every id other than 1, 34 and 35 gets the puzzle-paradise icon, so this map never
        // returns 0.
        return R.drawable.home_icon_puzzleparadise;
    }

    private int getStudentModuleResId(int module_id){
        switch (module_id){
            case 8:
                return R.drawable.stu_syn_class;
            case 3:
                return R.drawable.stu_attendence;
            case 9:
                return R.drawable.stu_practise;
            case 18:
                return R.drawable.stu_examscore;
            case 20:
                return R.drawable.stu_writing;
            case 21:
                return R.drawable.stu_idiom;
            case 22:
                return R.drawable.stu_dictionary;
            case 19:
                return R.drawable.stu_activity;
            case 2:
                return R.drawable.stu_notice;
        }
        // Unmatched student ids fall back to the homework icon.
        return R.drawable.stu_homework;
    }

    /**
     * Maps an id to one of four top images, for example 18 gives home_top_image_1 and 5 gives
     * home_top_image_4; the result is not cached.
     */
    public int getTopModuleResId(int moduleResid){
        switch (moduleResid){
            case 18:
                return R.drawable.home_top_image_1;
            case 56:
                return R.drawable.home_top_image_2;
            case 64:
                return R.drawable.home_top_image_3;
            default:
                return R.drawable.home_top_image_4;
        }
    }
}

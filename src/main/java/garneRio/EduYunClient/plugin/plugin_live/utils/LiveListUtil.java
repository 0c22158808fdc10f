/*
 * Compares two lists of certification entries field by field and reports whether they hold the
 * same content in the same order. One method handles education entries and the other handles
 * reward entries. Both apply the same null check, then the size check, then the element check.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;

public class LiveListUtil {
    public static boolean isEspEquals(List<EducationSpResult> list1, List<EducationSpResult> list2){
        // Two null lists count as equal, and a null list never equals a non-null one.
        if(list1==null){
            if(list2!=null)
                return false;
            return true;
        }
        if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        // Elements are matched by index, so the same entries in a different order give false; for
        // example, [A, B] against [B, A] fails at index 0 when A and B differ in begin, end or
        // desc.
        for(int i=0;i<list1.size();i++){
            EducationSpResult esp1=list1.get(i);
            EducationSpResult esp2=list2.get(i);
            if(!esp1.begin.equals(esp2.begin))
                return false;
            if(!esp1.end.equals(esp2.end))
                return false;
            if(!esp1.desc.equals(esp2.desc))
                return false;
        }
        return true;
    }

    public static boolean isRewEquals(List<RewardResult> list1, List<RewardResult> list2){
        if(list1==null){
            if(list2!=null)
                return false;
            return true;
        }
        if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        // For reward entries, equal here means equal desc and pic at each index.
        for(int i=0;i<list1.size();i++){
            RewardResult reward1=list1.get(i);
            RewardResult reward2=list2.get(i);
            if(!reward1.desc.equals(reward2.desc))
                return false;
            if(!reward1.pic.equals(reward2.pic))
                return false;
        }
        return true;
    }
}

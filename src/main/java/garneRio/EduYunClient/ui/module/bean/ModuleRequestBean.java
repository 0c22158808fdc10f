/*
 * Holds module beans grouped into all, mine and other lists, plus an ids string.
 */
package garneRio.EduYunClient.ui.module.bean;

import java.util.ArrayList;
import java.util.List;

public class ModuleRequestBean {

    public List<ModuleBean> allList = new ArrayList<>();
    public List<ModuleBean> myList = new ArrayList<>();
    public List<ModuleBean> elseList = new ArrayList<>();
    public String ids;
}

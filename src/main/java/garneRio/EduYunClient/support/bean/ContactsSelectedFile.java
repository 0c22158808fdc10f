package garneRio.EduYunClient.support.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * A saved contact selection (see ContactsSelectedUtils): the people by selection key, and the class,
 * school and send type they were picked for. Written to a file for a batch message and handed back
 * as a picker result.
 */
public class ContactsSelectedFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public LinkedHashMap<String, PersonData> selectedData = new LinkedHashMap<>();
    public int mClassId;
    public int mSchoolId;
    public int mSendType;
}

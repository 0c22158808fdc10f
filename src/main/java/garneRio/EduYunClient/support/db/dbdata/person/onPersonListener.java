package garneRio.EduYunClient.support.db.dbdata.person;

/**
 * Hears the result of a person lookup (FriendImpl): the relation to the person (null when it could
 * not be had) and the extra profile data (null when it was not asked for or failed).
 */
public interface onPersonListener {
    void result(RelationData relation, PersonEx extend);
}

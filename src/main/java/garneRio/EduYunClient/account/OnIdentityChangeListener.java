package garneRio.EduYunClient.account;

/**
 * Told when the user switches to another identity (school, class, role or child).
 */
public interface OnIdentityChangeListener {
    void onIdentityChange(IdentityBean identity);
}

package garneRio.EduYunClient.net;

/**
 * The answer of one TcpClient request: its main and sub command, whether the server answered,
 * the answer's context (or the reason of the failure) and the caller's extend object.
 */
public class TcpResult {
    private final int maincommond;
    private final int subcommond;
    private final boolean successed;
    private final String content;
    private final Object extend;

    public TcpResult(int maincommond, int subcommond, boolean successed, String content, Object extend) {
        this.maincommond = maincommond;
        this.subcommond = subcommond;
        this.successed = successed;
        this.content = content;
        this.extend = extend;
    }

    public int getMaincommond() {
        return maincommond;
    }

    public int getSubcommond() {
        return subcommond;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public String getContent() {
        return content;
    }

    public Object getExtend() {
        return extend;
    }
}

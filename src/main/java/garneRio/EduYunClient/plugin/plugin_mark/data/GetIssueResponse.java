package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The kinds of problem a paper can be flagged with.
 */
public class GetIssueResponse extends BaseResponse {
    public IssueTypeData result;

    public static class IssueTypeData {
        public IssueType[] data;
    }

    public static class IssueType {
        public int id;
        public String name;

        @Override
        public String toString() {
            return name == null ? "" : name;
        }
    }
}

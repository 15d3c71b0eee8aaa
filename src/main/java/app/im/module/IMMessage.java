package app.im.module;

/**
 * Holder of the structured contents that IM messages carry.
 */
public class IMMessage {
    private IMMessage() {
    }

    /**
     * Content of an approval notice: who applied for which workflow, its status ("accepted",
     * "rejected", "processing", "someone_accepted") and who acted on it. Callers name it as
     * ApprovalNoticeInfo<*>, hence the unused type parameter.
     */
    public static class ApprovalNoticeInfo<T> {
        private String author;
        private String workflowdefineid;
        private String status;
        private String operator;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public void setWorkflowdefineid(String workflowdefineid) {
            this.workflowdefineid = workflowdefineid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }
}

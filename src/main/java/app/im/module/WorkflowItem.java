package app.im.module;

/**
 * One workflow kind inside a Workflow group.
 */
public class WorkflowItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }
}

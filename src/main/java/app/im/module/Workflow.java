/*
 * Holds one workflow group and its kinds. name and items have getters but no setters, and stay
 * null until they are filled.
 */
package app.im.module;

import java.util.List;

/**
 * A group of workflow kinds offered when applying.
 */
public class Workflow {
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

    private List<WorkflowItem> items;

    public List<WorkflowItem> getItems() {
        return items;
    }
}
